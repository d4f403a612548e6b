/*
 * Robolectric tests for ShowDay, the screen for one entry, and for ShowURL. Entry text uses a
 * markup of dashes and signs, which ShowDay turns into HTML for its WebView and into plain text
 * for copy and share. The constants hold samples, and the tests compare the produced page or
 * string. Links, menus, the ad area and the logged ad and analytics calls are checked through the
 * intents started and through the log.
 */
package com.elleria.folk;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ShowDay and the in-app page: the day's text, its links, copy, share, menus, ads and analytics. */
@RunWith(RobolectricTestRunner.class)
public class ShowDayTest {
	/**
	 * A centred bold title, a line break written as three dashes and a picture; used to check the
	 * page, the font tag and the colours.
	 */
	static final String CHRISTMAS = "-c+-b+Christ is born!-b--c-Families sit down at the table when the first "
			+ "star comes out.---On the table stand kutia, uzvar and twelve meatless dishes."
			+ "-p+file:///android_asset/star.png-p-";
	/**
	 * One sample of every markup form, each placed so that it turns into a known span of HTML and
	 * of plain text.
	 */
	static final String ALL_MARKUP = "a---b ~c -v-q-v- -b+B-b- -c+C-c- -l+L-l- -r+R-r- "
			+ "-w+http://x.org/-w!X-w- -p+file:///android_asset/star.png-p-";

	@Before
	public void unanswered() {
		FolkApplication.mAsked = false;
		FolkApplication.mNoAdvertising = false;
	}

	/**
	 * Adv 0 is passed with every day; the other extras fill the date, title and text views.
	 */
	static ActivityController<ShowDay> day(String text) {
		Intent intent = new Intent().putExtra("com.elleria.folk.Date", "07.01 Thu")
				.putExtra("com.elleria.folk.Head", "Christmas").putExtra("com.elleria.folk.Text", text)
				.putExtra("com.elleria.folk.Adv", "0");
		return Robolectric.buildActivity(ShowDay.class, intent).setup();
	}

	static String page(ShowDay activity) {
		// The page is read from the last loadDataWithBaseURL call, which holds the whole generated
		// HTML.
		return shadowOf((WebView) activity.findViewById(R.id.tText)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void showsTheDayWithFontSizeAndColoursReappliedOnResume() {
		ActivityController<ShowDay> controller = day(CHRISTMAS);
		ShowDay activity = controller.get();
		assertEquals("07.01 Thu", ((TextView) activity.findViewById(R.id.tDate)).getText().toString());
		assertEquals("Christmas", ((TextView) activity.findViewById(R.id.tHead)).getText().toString());
		assertEquals(activity.getResources().getColor(R.color.bkg0),
				((ColorDrawable) activity.findViewById(R.id.form_showday).getBackground()).getColor());
		// With default settings the text sits in a size 3 Arial font tag in the default scheme's
		// text colour. A centred block closes the current paragraph and reopens a justified one
		// after it.
		assertTrue(page(activity).contains("<font size=\"3\" face=\"arial\" color=\"#3e2723\">"
				+ "</p><p align=\"center\"><b>Christ is born!</b></p><p align=\"justify\">Families sit"));
		assertTrue(page(activity).contains("comes out.<br>On the table"));

		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("FontSize", "6")
				.putInt("cl_txt", 0xFF123456).commit();
		// Pausing and resuming rebuilds the page with the new font size and text colour. The
		// colour's alpha byte is dropped in the HTML, so 0xFF123456 gives #123456.
		controller.pause().resume();
		assertTrue(page(activity).contains("<font size=\"6\" face=\"arial\" color=\"#123456\">"));
		assertEquals(0xFF123456, ((TextView) activity.findViewById(R.id.tHead)).getCurrentTextColor());
	}

	@Test
	public void markupBecomesHtmlWithPicturesInlineOrAsLinks() {
		// In this sample, three dashes become a br tag, a tilde becomes a bullet entity and -v- a
		// quote entity. -b+ makes bold, and -c+, -l+ and -r+ make aligned paragraphs that return
		// to justified. -w+ makes a link whose address and text are split by -w!.
		String html = "a<br>b &#8226c &#34;q&#34; <b>B</b> </p><p align=\"center\">C</p><p align=\"justify\"> "
				+ "</p><p align=\"left\">L</p><p align=\"justify\"> </p><p align=\"right\">R</p><p align=\"justify\"> "
				+ "<a href=\"http://x.org/\">X</a> ";
		assertTrue(page(day(ALL_MARKUP).get()).contains(html + "<img src=\"file:///android_asset/star.png\"></p>"));
		// Turning the Ikons preference off replaces the inline picture with a link labelled
		// Picture to the same file.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("Ikons", false).commit();
		assertTrue(page(day(ALL_MARKUP).get()).contains(html + "<a href=\"file:///android_asset/star.png\">Picture</a></p>"));
	}

	@Test
	public void httpLinksOpenTheInAppPageAndOthersGoToTheSystem() {
		ShowDay activity = day(CHRISTMAS).get();
		WebView text = (WebView) activity.findViewById(R.id.tText);
		// http addresses are caught and sent to ShowURL. Returning true keeps the day's WebView
		// from loading them itself.
		assertTrue(shadowOf(text).getWebViewClient().shouldOverrideUrlLoading(text, "http://x.org/page"));
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShowURL.class.getName(), page.getComponent().getClassName());
		assertEquals("http://x.org/page", page.getStringExtra("com.elleria.folk.url"));

		// Any other scheme goes to the system as an ACTION_VIEW intent with the address as its
		// data.
		shadowOf(text).getWebViewClient().shouldOverrideUrlLoading(text, "mailto:folk@x.org");
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, mail.getAction());
		assertEquals("mailto:folk@x.org", mail.getDataString());
	}

	@Test
	public void inAppPageShowsTheGivenAddress() {
		Intent intent = new Intent().putExtra("com.elleria.folk.url", "http://x.org/page");
		ShowURL activity = Robolectric.buildActivity(ShowURL.class, intent).setup().get();
		WebView page = (WebView) activity.findViewById(R.id.webView);
		assertEquals("http://x.org/page", shadowOf(page).getLastLoadedUrl());
		// ShowURL's plain WebViewClient returns false, so further pages load inside the same view.
		assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://x.org/next"));
	}

	/**
	 * The expected copy and share text: date, title and body separated by blank CRLF lines, with
	 * markup stripped. A link becomes its address followed by its text, and a picture becomes its
	 * path.
	 */
	static final String PLAIN = "07.01 Thu\r\n\r\nChristmas\r\n\r\na\r\nb c \"q\" B C L R http://x.org/X "
			+ "file:///android_asset/star.png";

	@Test
	public void copyPutsPlainTextOnTheClipboard() {
		ShowDay activity = day(ALL_MARKUP).get();
		shadowOf(activity).clickMenuItem(ShowDay.IDM_COPY);
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(PLAIN, clipboard.getText().toString());
		assertEquals("Copied", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareSendsTitleAndPlainText() {
		ShowDay activity = day(ALL_MARKUP).get();
		shadowOf(activity).clickMenuItem(ShowDay.IDM_SHARE);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// Share wraps an ACTION_SEND intent in a chooser. The subject is the title, and the text
		// is the same plain form as for copy.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Christmas", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(PLAIN, send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void menusOpenAnotherMonthAndSettingsAndBackFinishes() {
		ShowDay activity = day(CHRISTMAS).get();
		shadowOf(activity).clickMenuItem(ShowDay.IDM_SET);
		assertEquals(PrefencesActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		shadowOf(activity).clickMenuItem(ShowDay.IDM_MONTH);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(Calendar.OCTOBER);
		Intent month = shadowOf(activity).getNextStartedActivity();
		assertEquals(FolkActivity.class.getName(), month.getComponent().getClassName());
		assertEquals(Calendar.OCTOBER, ((Calendar) month.getSerializableExtra("Date")).get(Calendar.MONTH));
		// Opening another month also finishes the day screen.
		assertTrue(activity.isFinishing());

		activity = day(CHRISTMAS).get();
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void buyAnswersUnpaidAndTheAdAreaStays() {
		ShowDay activity = day(CHRISTMAS).get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.Ad).getVisibility());
		// Buying does not set mNoAdvertising here, so the ad area stays visible.
		shadowOf(activity).clickMenuItem(ShowDay.IDM_BUY);
		assertFalse(FolkApplication.mNoAdvertising);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.Ad).getVisibility());
	}

	/**
	 * Collects, in order, the messages Robolectric's ShadowLog holds for one tag.
	 */
	static List<String> log(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			messages.add(item.msg);
		return messages;
	}

	@Test
	public void bothScreensLoadAnAd() {
		day(CHRISTMAS);
		Robolectric.buildActivity(FolkActivity.class).setup();
		// One loadAd per screen, as the AdView logs each request it gets.
		assertEquals(2, log("Ads").size());
		assertTrue(log("Ads").get(0).startsWith("loadAd"));
	}

	@Test
	public void showDayReportsItsScreenAndStartAndStop() {
		day(CHRISTMAS).stop();
		List<String> analytics = log("GAv4");
		// The day screen logs its screen view, then its start and stop reports, then a dispatch of
		// local hits.
		assertTrue(analytics.get(0).endsWith("screen ShowDay {&t=screenview}"));
		assertEquals("activity start ShowDay", analytics.get(1));
		assertEquals("activity stop ShowDay", analytics.get(2));
		assertEquals("dispatch", analytics.get(3));
	}
}
