package com.dorvario.core;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.caltelin.tabgame.R;
import com.dorvario.core.models.DorvarioDate;
import com.dorvario.core.utils.StringHelper;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The core library's date conversion and text parsing. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CoreRulesTest {

	@Test
	public void serverDatesAndStoredDatesConvert() {
		// "yyyy-MM-dd HH:mm:ss" as the server sends check-in times and the app sends its check time
		DorvarioDate checkIn = new DorvarioDate();
		checkIn.setDate("2024-05-01 10:15:30");
		// A date in server format comes back as the same text.
		assertEquals("2024-05-01 10:15:30", checkIn.getStringDate());
		// "0" is "not checked in"; a timestamp string is taken as it is
		DorvarioDate none = new DorvarioDate();
		none.setDate("0");
		assertEquals(0, none.getDateLong());
		DorvarioDate stamp = new DorvarioDate();
		stamp.setDate("1714558530000");
		// The L suffix is needed because the value is beyond the int range.
		assertEquals(1714558530000L, stamp.getDateLong());

		// ObjectBox: stored and read back unchanged; a missing value reads as "not set", never null
		DorvarioDate.DorvarioDateConverter converter = new DorvarioDate.DorvarioDateConverter();
		assertEquals(checkIn.getDateLong(), converter.convertToEntityProperty(converter.convertToDatabaseValue(checkIn)).getDateLong());
		// A missing database value gives a date of 0, never a null object.
		assertEquals(0, converter.convertToEntityProperty(null).getDateLong());
	}

	@Test
	public void serverErrorCodesResolveToTheirTexts() {
		Application context = RuntimeEnvironment.getApplication();
		// The code is looked up by name among the app's strings. The English text is expected
		// because the tests run with the default locale.
		assertEquals("The event was not found.", StringHelper.getErrorCodeString(context, "no_event_found", R.string.class));
		// a code without a text is shown as it is
		assertEquals("some_new_code", StringHelper.getErrorCodeString(context, "some_new_code", R.string.class));
	}

	@Test
	public void mediaTagsAreFoundOneByOne() {
		// as DorvarioWebView looks for autoplaying videos
		String html = "<p>a</p><video src=\"1.mp4\">\n</video><p>b</p><video autoplay=\"autoplay\" src=\"2.mp4\"></video>";
		// Each match runs through its end tag, newlines included, and the text between matches is
		// left out.
		assertEquals(Arrays.asList("<video src=\"1.mp4\">\n</video>", "<video autoplay=\"autoplay\" src=\"2.mp4\"></video>"),
				StringHelper.findFromStartToEndString(html, "<video ", "</video>"));
	}

	@Test
	public void bbcodeBecomesHtmlAndHtmlBecomesText() {
		// The tags are matched without regard to case, so [B] is closed by [/b].
		assertEquals("<b>bold <i>and</i></b> <a href=\"http://x.org\">link</a>",
				StringHelper.bbcode("[B]bold [i]and[/i][/b] [url=http://x.org]link[/url]"));
		String text = StringHelper.removeHtmlTags("<p class=\"x\">Find&nbsp;the<br/>\n<b\n>gate</b></p>");
		// &nbsp; becomes a plain space. <br/> and the newline after it give one newline, and a tag
		// broken over lines is still removed.
		assertEquals("Find the\ngate", text);
	}
}
