package com.vallaria.activat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.dranorio.special.pad.Host;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Device activation against the stand-in licence server, which refuses every device and code:
 * the refusal reaches the listener.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivateTest {

	private final BlockingQueue<String> results = new ArrayBlockingQueue<>(4);
	private final ActiveListener listener = results::add;

	@Test
	public void refusalReachesTheListener() throws Exception {
		Host.start();

		Activate.activeDevice("pad-0001", "A1B2C3", listener);
		JSONObject activation = next();
		assertEquals("1", activation.getString("resultcode"));
		assertEquals("您输入的激活码错误，请重新输入", activation.getString("msg"));

		// Another device: nothing stored for it locally, so the server's answer decides.
		Activate.isDevieActive("pad-0002", listener);
		assertEquals("1", next().getString("resultcode"));
	}

	private JSONObject next() throws Exception {
		String result = results.poll(30, TimeUnit.SECONDS);
		assertNotNull("the listener heard nothing", result);
		return new JSONObject(result);
	}
}
