/*
 * Parses ActiveResource, Teacher and Classes from JSON and checks the values derived from it: the
 * resource type from fileType and the address's extension, download paths, defaults for missing
 * fields, and Teacher's result for text that is not JSON. resource builds a JSON object holding
 * only fileType and address.
 */
package com.dranorio.special.pad.data.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dranorio.special.pad.Constant;
import com.dranorio.special.pad.data.bean.ActiveResource.ResourceType;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BeanParsingTest {

	@Test
	public void resourceTypeComesFromFileTypeAndImageExtension() throws Exception {
		// The extension match ignores case and the query string: "A.JPEG?v=2" gives IMG_JPG.
		assertEquals(ResourceType.IMG_JPG, resource("6", "http://h/p/A.JPEG?v=2").getResourceType());
		assertEquals(ResourceType.IMG_PNG, resource("6", "http://h/p/a.png").getResourceType());
		assertEquals(ResourceType.IMG_GIF, resource("6", "http://h/p/a.gif").getResourceType());
		ActiveResource bmp = resource("6", "http://h/p/a.bmp");
		// A bmp with fileType 6 falls back to the plain IMAGE type, named [图片].
		assertEquals(ResourceType.IMAGE, bmp.getResourceType());
		assertEquals("[图片]", bmp.getResourceTypeName());

		// fileType 4 gives VIDEO even for a .gif address, so the extension does not override
		// fileType.
		ActiveResource video = resource("4", "http://h/p/a.gif");
		assertEquals(ResourceType.VIDEO, video.getResourceType());
		assertEquals("[视频]", video.getResourceTypeName());

		ActiveResource unknown = resource("9", "http://h/p/a.mp4");
		// fileType 9 gives a null type and the name [未知].
		assertNull(unknown.getResourceType());
		assertEquals("[未知]", unknown.getResourceTypeName());
	}

	@Test
	public void downloadPathsUseTheAddressFileNameOrElseFileName() throws Exception {
		ActiveResource res = ActiveResource.createFromJson(new JSONObject(
				"{id:'r1',fileName:'儿歌',address:'http://h/res/2017/song.mp3',fileType:'5'}"));
		// The name is the address's last path segment, song.mp3, placed under
		// DOWNLOAD_SUCCESS_PATH when saved and DOWNLOAD_PATH while downloading.
		assertEquals(Constant.DOWNLOAD_SUCCESS_PATH + "song.mp3", res.getDownloadedPath());
		assertEquals(Constant.DOWNLOAD_PATH + "song.mp3", res.getDownloadPath());
		// fileSize and feedbackTemplateId are missing from the JSON and read as "0".
		assertEquals("0", res.getFileSize());
		assertEquals("0", res.getFeedbackTemplateId());

		ActiveResource bare = ActiveResource.createFromJson(new JSONObject("{fileName:'儿歌',address:'song'}"));
		// With address "song" the path is built from fileName instead, giving
		// DOWNLOAD_SUCCESS_PATH plus 儿歌.
		assertEquals(Constant.DOWNLOAD_SUCCESS_PATH + "儿歌", bare.getDownloadedPath());
	}

	@Test
	public void teacherReadsItsClassesAndSurvivesBadJson() {
		// org.json accepts unquoted keys and single-quoted strings, which these literals rely on.
		Teacher teacher = Teacher.createFromJson("{id:'t1',name:'王老师',phone:'13800000001',headUrl:'',"
				+ "classes:[{classId:'c1',className:'小一班',schoolId:'s1',schoolName:'阳光幼儿园'},"
				+ "{classId:'c2',className:'中二班',schoolId:'s1',schoolName:'阳光幼儿园'}]}");
		assertEquals("t1", teacher.getId());
		assertEquals("王老师", teacher.getName());
		assertEquals(2, teacher.getClasses().size());
		Classes second = teacher.getClasses().get(1);
		assertEquals("c2", second.classId);
		assertEquals("中二班", second.name);
		assertEquals("阳光幼儿园", second.schoolName);
		// Writing a Classes with toJsonStr and reading it back with createFromJsonStr must give an
		// equal object.
		assertEquals(second, Classes.createFromJsonStr(second.toJsonStr()));

		// "<html>" is not JSON; createFromJson is expected to return a Teacher with an empty id
		// and no classes rather than throw.
		Teacher bad = Teacher.createFromJson("<html>");
		assertEquals("", bad.getId());
		assertTrue(bad.getClasses().isEmpty());
	}

	private static ActiveResource resource(String fileType, String address) throws Exception {
		JSONObject json = new JSONObject();
		json.put("fileType", fileType);
		json.put("address", address);
		return ActiveResource.createFromJson(json);
	}
}
