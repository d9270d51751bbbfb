/*
 * Checks with Robolectric that ThemeListParser reads Theme objects only when rltcode is 0, mapping
 * name and classId into name and classesId. It also checks that ActiveGroupParser returns an empty
 * list for a successful reply that has no object.
 */
package com.dranorio.special.pad.data.bean.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dranorio.special.pad.data.bean.Theme;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThemeListParserTest {

	@Test
	public void readsThemesOnlyFromASuccessfulReply() {
		ArrayList<Theme> themes = ThemeListParser.parseJsonToThemeListl(
				"{rltcode:0,object:{specials:[{id:'7',name:'春天',classId:'3'}]}}");
		assertEquals(1, themes.size());
		assertEquals("春天", themes.get(0).name);
		assertEquals("3", themes.get(0).classesId);

		// A nonzero rltcode gives an empty list even though specials holds an entry.
		assertTrue(ThemeListParser.parseJsonToThemeListl(
				"{rltcode:1,object:{specials:[{id:'7'}]}}").isEmpty());
	}

	@Test
	public void aSuccessfulReplyWithoutObjectHasNoActiveGroups() {
		assertTrue(ActiveGroupParser.parseJsonToActiveGroup("{rltcode:0}").isEmpty());
	}
}
