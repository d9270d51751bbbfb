package com.dranorio.special.pad;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dranorio.special.pad.activity.LaunchNewActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): the stand-ins up, then a launcher activity in Robolectric (LaunchNewActivity, or
 * the one named by -Dstart.activity), followed to the screen it reaches; prints that screen's visible
 * texts and draws it to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Host.start();
		// The property must name an Activity subclass: an unknown name throws
		// ClassNotFoundException and any other class throws ClassCastException.
		Class<? extends Activity> launcher = Class.forName(System.getProperty("start.activity",
				LaunchNewActivity.class.getName())).asSubclass(Activity.class);
		Activity screen = Robolectric.buildActivity(launcher).setup().get();
		Host.settle(1500);
		// Each screen gets 1500 ms to start the next one. The loop ends at the first screen that
		// starts none, so a screen that always starts another would never end it.
		for (Activity next; (next = Host.follow(screen)) != null;) {
			screen = next;
			Host.settle(1500);
		}
		View root = screen.getWindow().getDecorView();
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		for (String text : Host.texts(root)) {
			System.out.println("  " + text);
		}
		// Laid out at the bitmap's own size so the whole screen fits the 1280x800 picture. Drawing
		// real pixels needs the NATIVE graphics mode set on the class.
		Host.layOut(root, 1280, 800);
		Bitmap bitmap = Bitmap.createBitmap(1280, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and target/ must already exist or the
		// stream fails to open.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Drawn: target/start.png");
	}
}
