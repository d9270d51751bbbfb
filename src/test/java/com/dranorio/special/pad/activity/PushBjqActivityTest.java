/*
 * Drives PushBjqActivity, the class circle post screen, through picture and video posts against
 * StandInServer. Picker screens are never run: pick reads the intent the screen started and hands
 * back the result a picker would, and the single-picture and video-play screens pass their results
 * back through receiveResult. The checks cover uploaded bytes and the saved post's fields,
 * removing a picture or a video, the empty-post and failed-upload dialogs, and a seek-bar drag
 * after the player's surface was destroyed and the activity restarted. picture, tap, drag,
 * surfaceGone and dialogText are shared helpers.
 */
package com.dranorio.special.pad.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dranorio.special.pad.Host;
import com.dranorio.special.pad.R;
import com.dranorio.special.pad.photopicker.PhotoPickerActivity;
import com.dranorio.special.pad.photopicker.VideoPickerActivity;
import com.dranorio.special.pad.util.DialogFactory;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubs.StandInServer;

/** Job 19, the class circle post: pictures or a video uploaded to Qiniu's stand-in, the post saved on the portal. */
@RunWith(RobolectricTestRunner.class)
public class PushBjqActivityTest {

	@Test
	public void picturesChosenFromMainArePostedToTheClass() throws Exception {
		StandInServer server = Host.start();
		Host.logIn(server);
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		Host.settle(1000);
		main.findViewById(R.id.btn_push_bjq_entry).performClick();
		Host.settle(200);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_push_pic).performClick();
		// The screen is reached as a user reaches it: Main's entry button opens a dialog whose
		// picture option starts the push screen, and Host.follow returns that started activity.
		Activity push = Host.follow(main);
		Host.settle(500);

		GridView grid = (GridView) push.findViewById(R.id.pic_gridview);
		tap(grid, "add");
		File a = picture("bjq-a.jpg"), b = picture("bjq-b.jpg"), c = picture("bjq-c.jpg");
		pick(push, PhotoPickerActivity.class, a.getPath(), b.getPath(), c.getPath());
		// Three picked pictures plus the trailing "add" cell make 4 items.
		assertEquals(4, grid.getAdapter().getCount());

		tap(grid, b.getPath());
		Activity single = Host.follow(push);
		single.findViewById(R.id.btn_delete_pic).performClick();
		// The single-picture screen's intent, result code and result intent are handed to push by
		// hand, so the grid drops from 4 to 3 only if the deletion is carried in that result.
		shadowOf(push).receiveResult(single.getIntent(), shadowOf(single).getResultCode(), shadowOf(single).getResultIntent());
		assertEquals(3, grid.getAdapter().getCount());

		int posts = server.received("posts").size();
		push.findViewById(R.id.btn_push_confirm).performClick();
		Host.settle(3000);
		// b was deleted from the grid, so only a and c are checked, byte for byte against the
		// files written by picture.
		assertArrayEquals(Files.readAllBytes(a.toPath()), server.uploads.get("bjq-a.jpg"));
		assertArrayEquals(Files.readAllBytes(c.toPath()), server.uploads.get("bjq-c.jpg"));
		assertEquals(posts + 1, server.received("posts").size());
		JSONObject post = server.received("posts").get(posts);
		// The fields are joined into one string so one assertion shows them all: urls is expected
		// to hold the uploaded names joined by "~" in pick order, and ctype 0 is what this picture
		// post should carry.
		assertEquals("bjq-a.jpg~bjq-c.jpg 0 c1 t1", post.getString("urls") + " " + post.getString("ctype") + " "
				+ post.getString("default_class") + " " + post.getString("userId"));
		// No text was typed, so the saved content is expected to equal the
		// edit_text_advance_text_0 string.
		assertEquals(push.getString(R.string.edit_text_advance_text_0), post.getString("content"));

		Dialog done = ShadowDialog.getLatestDialog();
		assertEquals("班级圈发布成功!", ((TextView) done.findViewById(R.id.title_text)).getText().toString());
		done.findViewById(R.id.btn_normal_confirm).performClick();
		// Confirming the success dialog is expected to finish the screen.
		assertTrue(push.isFinishing());
	}

	@Test
	public void aRemovedVideoAndNoTextLeaveNothingToPost() throws Exception {
		StandInServer server = Host.start();
		Host.logIn(server);
		// open builds the push screen directly with the video flag, skipping Main and its dialog.
		Activity push = open(DialogFactory.OptionListener.VIDEO_OPTION_FLAG);
		push.findViewById(R.id.btn_add_video).performClick();
		File video = new File(RuntimeEnvironment.getApplication().getFilesDir(), "bjq.mp4");
		// The file only has to exist at the path handed to the screen; its 64 zero bytes are not
		// checked anywhere in this test.
		Files.write(video.toPath(), new byte[64]);
		pick(push, VideoPickerActivity.class, video.getPath());
		View cover = push.findViewById(R.id.video_cover_layout);
		assertEquals(View.VISIBLE, cover.getVisibility());

		cover.performClick();
		Activity play = Host.follow(push);
		assertEquals("内容编辑", ((TextView) play.findViewById(R.id.back_btn_text)).getText().toString());
		play.findViewById(R.id.btn_video_option_confirm).performClick();
		// A null result intent is passed, so hiding the cover can rest only on the player's result
		// code.
		shadowOf(push).receiveResult(play.getIntent(), shadowOf(play).getResultCode(), null);
		assertEquals(View.GONE, cover.getVisibility());

		((EditText) push.findViewById(R.id.content_input_edittext)).setText("");
		// With the text cleared and the video removed, the confirm click is expected to give the
		// empty-post dialog and leave the post count unchanged.
		int posts = server.received("posts").size();
		push.findViewById(R.id.btn_push_confirm).performClick();
		Host.settle(500);
		assertEquals("文字和视频不能同时为空", dialogText());
		assertEquals(posts, server.received("posts").size());
	}

	@Test
	public void theVideoSeekBarIsDraggedAfterTheScreenWasAway() throws Exception {
		Host.logIn(Host.start());
		Activity push = open(DialogFactory.OptionListener.VIDEO_OPTION_FLAG);
		push.findViewById(R.id.btn_add_video).performClick();
		File video = new File(RuntimeEnvironment.getApplication().getFilesDir(), "bjq-away.mp4");
		Files.write(video.toPath(), new byte[64]);
		pick(push, VideoPickerActivity.class, video.getPath());
		// Registers a MediaInfo for this path with ShadowMediaPlayer: 60000 ms duration and a
		// preparation delay of 0, so a player opened on this file sees a 60-second video.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
		push.findViewById(R.id.video_cover_layout).performClick();
		// The player is built from the intent push started, so the controller can drive its pause,
		// stop, restart and resume itself.
		ActivityController<BJQVideoPlayActivity> play = Robolectric.buildActivity(BJQVideoPlayActivity.class,
				shadowOf(push).getNextStartedActivity()).setup();
		play.get().findViewById(R.id.ivPre).performClick();
		Host.settle(200);

		// the screen goes to the background, which takes its surface away, and comes back
		play.pause().stop();
		// Between stop and restart the surface callbacks are told the surface is destroyed, as
		// happens when the screen leaves.
		surfaceGone(play.get());
		play.restart().resume();
		// After the restart the window is laid out at 1280x800 so the seek bar has a real width
		// for drag's touch points; with a width of 0 both points would sit at x 0.
		Host.layOut(play.get().getWindow().getDecorView(), 1280, 800);
		drag(play.get().findViewById(R.id.sb_progress));
		play.get().findViewById(R.id.ivPre).performClick();
		Host.settle(200);
		drag(play.get().findViewById(R.id.sb_progress));
		assertEquals("paused by the drag", View.VISIBLE, play.get().findViewById(R.id.tvTips).getVisibility());
		play.pause().stop();
		surfaceGone(play.get()); // which also ends the seek bar's polling thread
		play.destroy();
	}

	/** What the system does to a screen's video surface when the screen leaves. */
	private static void surfaceGone(Activity play) {
		SurfaceView surface = play.findViewById(R.id.gplayer_surfaceview);
		// Calls surfaceDestroyed on every callback registered on the shadow's fake surface holder,
		// passing the view's own holder.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceDestroyed(surface.getHolder());
		}
	}

	private static void drag(View seekBar) {
		long now = SystemClock.uptimeMillis();
		float y = seekBar.getHeight() / 2f;
		// A down at a quarter of the width and a move to half, both at mid-height and with one
		// timestamp; no up follows, so the bar is left mid-drag. With a width of 400 the touch
		// goes from x 100 to x 200.
		seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, seekBar.getWidth() / 4f, y, 0));
		seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, seekBar.getWidth() / 2f, y, 0));
	}

	@Test
	public void aPictureGoneBeforeUploadFailsThePost() throws Exception {
		StandInServer server = Host.start();
		Host.logIn(server);
		Activity push = open(DialogFactory.OptionListener.PIC_OPTION_FLAG);
		GridView grid = (GridView) push.findViewById(R.id.pic_gridview);
		tap(grid, "add");
		File gone = picture("bjq-gone.jpg");
		pick(push, PhotoPickerActivity.class, gone.getPath());
		// The file is deleted after it was picked and before confirm, so it is missing only when
		// the upload is attempted.
		assertTrue(gone.delete());

		int posts = server.received("posts").size();
		push.findViewById(R.id.btn_push_confirm).performClick();
		Host.settle(1000);
		assertEquals(push.getString(R.string.upload_fail_text), dialogText());
		assertEquals(posts, server.received("posts").size());
		// No bytes are expected under the deleted picture's name, and the grid should still end
		// with its "add" cell.
		assertEquals(null, server.uploads.get("bjq-gone.jpg"));
		assertEquals("add", grid.getAdapter().getItem(grid.getAdapter().getCount() - 1));
	}

	/** PushBjqActivity with the extra Main's push button gives it. */
	private static Activity open(int flag) throws Exception {
		// flag is PIC_OPTION_FLAG or VIDEO_OPTION_FLAG from DialogFactory.OptionListener in these
		// tests; the screen is returned after Host.settle(500).
		Activity push = Robolectric.buildActivity(PushBjqActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				PushBjqActivity.class).putExtra(PushBjqActivity.KEY_OPTION_FLAG, flag)).setup().get();
		Host.settle(500);
		return push;
	}

	/** Delivers the result the picker that push started gives: a list of paths, or one video's path. */
	private static void pick(Activity push, Class<?> picker, String... paths) {
		Intent asked = shadowOf(push).getNextStartedActivity();
		// Checks the started intent targets the expected picker first, so a wrong picker fails
		// here rather than in a later assertion.
		assertEquals(picker.getName(), asked.getComponent().getClassName());
		// Both results use the "select_result" extra: a single String holding only the first path
		// for the video picker, a String ArrayList of all paths for the photo picker.
		Intent result = picker == VideoPickerActivity.class ? new Intent().putExtra("select_result", paths[0])
				: new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(paths)));
		// The result is delivered with RESULT_OK against the intent the screen itself started.
		shadowOf(push).receiveResult(asked, Activity.RESULT_OK, result);
	}

	private static void tap(GridView grid, String uri) {
		// Clicks a view the adapter makes for the first item equal to uri, a file path or "add";
		// if no item matches it throws an AssertionError naming uri.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (uri.equals(grid.getAdapter().getItem(i))) {
				grid.getAdapter().getView(i, null, grid).performClick();
				return;
			}
		}
		throw new AssertionError(uri + " is not in the grid");
	}

	/** A small real JPEG under the app's files folder. */
	private static File picture(String name) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		// An 8x8 RGB image with pixel (0,0) set from the name's hash, so pictures written under
		// different names are likely to differ in bytes.
		BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, name.hashCode());
		// ImageIO.write returns false when no writer handles "jpg", which fails the test here.
		assertTrue(ImageIO.write(image, "jpg", file));
		return file;
	}

	private static String dialogText() {
		// Reads the content_text view of the most recent dialog.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content_text)).getText().toString();
	}
}
