/*
 * Checks PhotoPickerActivity in multi-select mode with a limit of two. Pictures are inserted into
 * the media store, and the grid must offer only rows whose file exists and whose size is not zero.
 * A tap beyond the limit is refused with a toast, and the done button finishes the activity with
 * the chosen paths, in tap order, under select_result.
 */
package com.dranorio.special.pad.photopicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import com.dranorio.special.pad.R;
import com.dranorio.special.pad.photopicker.intent.PhotoPickerIntent;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Pictures go in through Robolectric's own media provider, which chooses each row's file path. */
@RunWith(RobolectricTestRunner.class)
public class PhotoPickerActivityTest {

	@Test
	public void multiModeReturnsTheFirstChosenWithinTheLimit() throws Exception {
		// Three offerable pictures, one row of size 0 and one whose file is never created; the
		// last two must stay out of the grid.
		String a = addPicture("a.jpg", 10, true), b = addPicture("b.jpg", 10, true);
		String c = addPicture("c.jpg", 10, true);
		addPicture("empty.jpg", 0, true);
		addPicture("gone.jpg", 10, false);

		PhotoPickerIntent intent = new PhotoPickerIntent(RuntimeEnvironment.getApplication());
		intent.setSelectModel(SelectModel.MULTI);
		intent.setMaxTotal(2);
		try (ActivityController<PhotoPickerActivity> controller =
				Robolectric.buildActivity(PhotoPickerActivity.class, intent).setup()) {
			PhotoPickerActivity activity = controller.get();
			GridView grid = (GridView) activity.findViewById(R.id.picker_grid);
			assertEquals("empty and missing files are not offered", 3, grid.getCount());

			// c and then a fill the limit of 2, so tapping b is refused with the toast and b stays
			// unselected.
			tap(grid, c);
			tap(grid, a);
			tap(grid, b);
			assertEquals("最多只能选择2张图片", ShadowToast.getTextOfLatestToast());
			TextView done = (TextView) activity.findViewById(R.id.picker_done);
			assertEquals("完成(2/2)", done.getText().toString());

			done.performClick();
			assertTrue(activity.isFinishing());
			assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
			// The result follows tap order, c before a, not the order in which the rows were
			// inserted.
			assertEquals(Arrays.asList(c, a),
					shadowOf(activity).getResultIntent().getStringArrayListExtra("select_result"));
		}
	}

	/** Inserts a row and, when asked, creates the file at the path the provider gave it. */
	private static String addPicture(String name, int size, boolean onDisk) throws Exception {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		values.put(MediaStore.Images.Media.SIZE, size);
		// The provider chooses the row's DATA path, and the test reads it back so that the file is
		// created exactly where the picker will look.
		Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		try (Cursor cursor = resolver.query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
			assertTrue(cursor.moveToFirst());
			File file = new File(cursor.getString(0));
			if (onDisk) {
				file.getParentFile().mkdirs();
				// createNewFile leaves every file at zero bytes on disk, yet a, b and c are
				// offered; so the empty row is told apart by its SIZE column of 0, not by the
				// file's length.
				assertTrue(file.createNewFile());
			}
			return file.getPath();
		}
	}

	/**
	 * Clicks the grid position whose item equals path, and fails if the picker did not offer that
	 * path.
	 */
	private static void tap(GridView grid, String path) {
		for (int i = 0; i < grid.getCount(); i++) {
			if (path.equals(grid.getItemAtPosition(i))) {
				grid.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError(path + " is not offered");
	}
}
