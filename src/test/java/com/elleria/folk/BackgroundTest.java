/*
 * Robolectric tests for the code that runs outside the month and day screens: the settings screen
 * and its colour pickers, the daily FolkService check, the home-screen widget and the no-ads
 * purchase check. The tests share the default SharedPreferences and the static flags and colours
 * in FolkApplication. Each test therefore writes the preferences it depends on, and the before and
 * after hooks reset the purchase state. Date strings are built with the default DateFormat, which
 * the assertions show is the format the service writes to strDate.
 */
package com.elleria.folk;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.onepf.oms.OpenIabHelper;
import org.onepf.oms.appstore.googleUtils.Purchase;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, daily notifications, the widget and the no-ads purchase. Tests run on 7 January 2027. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
	/**
	 * The test application, used as the Context for every preference, service and notification
	 * lookup.
	 */
	final Application app = RuntimeEnvironment.getApplication();
	final String today = DateFormat.getDateInstance().format(new Date());
	/**
	 * Fixed to the day before the run date. When strDate holds this value the service sees a new
	 * day, but it only means yesterday when the suite runs on the date the class comment names.
	 */
	final String yesterday = DateFormat.getDateInstance().format(new GregorianCalendar(2027, 0, 6).getTime());

	/**
	 * The purchase flags are static, so without this reset one test's answer would carry into the
	 * next.
	 */
	@Before
	public void unanswered() {
		FolkApplication.mAsked = false;
		FolkApplication.mNoAdvertising = false;
	}

	/**
	 * Removes any owned purchase placed through OpenIabHelper, so the next test starts with none.
	 */
	@After
	public void emptyStore() {
		OpenIabHelper.placeOwnedPurchase(null);
	}

	SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app);
	}

	List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void settingsListThePreferencesPickColoursAndStartTheService() {
		PrefencesActivity settings = Robolectric.buildActivity(PrefencesActivity.class).setup().get();
		assertEquals(6, settings.getListView().getAdapter().getCount());
		// Both colours are first set to 0, so the later asserts show that the dialogs' OK buttons
		// wrote the default scheme's colours rather than finding them already stored.
		prefs().edit().putInt("cl_bkg", 0).putInt("cl_txt", 0).commit();
		settings.findViewById(R.id.bnBackGround).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settings.findViewById(R.id.bnForeGround).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Drains tasks posted to the main looper, so anything the clicks queued has run before the
		// preferences are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getResources().getColor(R.color.bkg0), prefs().getInt("cl_bkg", 0));
		assertEquals(app.getResources().getColor(R.color.txt0), prefs().getInt("cl_txt", 0));

		// Only the preference is written here. The started FolkService shows that the settings
		// screen reacts to the Service key changing.
		prefs().edit().putBoolean("Service", true).commit();
		assertEquals(FolkService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void colourSchemeReplacesBothColoursAndTextFallsBackToTheFirst() {
		Robolectric.buildActivity(PrefencesActivity.class).setup();
		// Choosing scheme 2 sets both colours at once. The background goes to the static
		// FolkApplication.cl_bkg and the text colour to the cl_txt preference, and a freshly built
		// month view paints with the static pair.
		prefs().edit().putString("ColorScheme", "2").commit();
		assertEquals(app.getResources().getColor(R.color.bkg2), FolkApplication.cl_bkg);
		assertEquals(app.getResources().getColor(R.color.txt2), prefs().getInt("cl_txt", 0));
		FolkActivity month = Robolectric.buildActivity(FolkActivity.class).setup().get();
		assertEquals(FolkApplication.cl_bkg, ((ColorDrawable) month.findViewById(R.id.form_folk).getBackground()).getColor());
		assertEquals(FolkApplication.cl_txt, ((TextView) month.findViewById(R.id.hHeader)).getCurrentTextColor());

		// A scheme value that is not a number falls back to scheme 0's colours instead of failing.
		prefs().edit().putString("ColorScheme", "x").commit();
		assertEquals(app.getResources().getColor(R.color.bkg0), prefs().getInt("cl_bkg", 0));
	}

	@Test
	public void serviceStartedByTheMonthViewNotifiesTodaysEntriesOnANewDay() {
		// Because strDate holds yesterday, today counts as a new day for the service. The month
		// view starts the service itself, because Service is true.
		prefs().edit().putBoolean("Service", true).putString("strDate", yesterday).commit();
		Robolectric.buildActivity(FolkActivity.class).setup();
		Intent start = shadowOf(app).getNextStartedService();
		FolkService service = Robolectric.buildService(FolkService.class, start).create().get();
		// DateTest runs directly on the test thread instead of through the service's executor, so
		// its effects are visible on the next line.
		service.new DateTest().run();
		Set<String> heads = new HashSet<String>();
		// Each notification's content intent opens ShowDay for one of today's entries. The heads
		// go into a set because the order of posting is not checked.
		for (Notification notification : notifications()) {
			Intent open = shadowOf(notification.contentIntent).getSavedIntent();
			assertEquals(ShowDay.class.getName(), open.getComponent().getClassName());
			assertEquals(today, open.getStringExtra("com.elleria.folk.Date"));
			heads.add(open.getStringExtra("com.elleria.folk.Head"));
		}
		// Two entries fall on the run date, so there are two notifications, and afterwards strDate
		// has moved on to today.
		assertEquals(2, notifications().size());
		assertTrue(heads.contains("Christmas") && heads.contains("Koliada: the carol singers"));
		assertEquals(today, prefs().getString("strDate", ""));
	}

	@Test
	public void serviceFirstRunStoresTodayAndSwitchedOffItStops() throws Exception {
		prefs().edit().putBoolean("Service", true).commit();
		// No strDate is stored yet, so this is a first run: it records today and posts nothing.
		FolkService service = Robolectric.setupService(FolkService.class);
		service.new DateTest().run();
		assertEquals(today, prefs().getString("strDate", ""));
		assertEquals(0, notifications().size());
		assertFalse(shadowOf(service).isStoppedBySelf());

		// With Service switched off, the check stops the service before anything else. strDate
		// keeps yesterday and nothing is posted, even though the day has changed.
		prefs().edit().putBoolean("Service", false).putString("strDate", yesterday).commit();
		service.new DateTest().run();
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertEquals(0, notifications().size());
		assertEquals(yesterday, prefs().getString("strDate", ""));
		service.onDestroy();
		// The executor is a private field named service. It is read by reflection to show that
		// onDestroy shut it down.
		Field executor = FolkService.class.getDeclaredField("service");
		executor.setAccessible(true);
		assertTrue(((ExecutorService) executor.get(service)).isShutdown());
	}

	/**
	 * Returns the drawable resource id that the widget's background image was created from, which
	 * shows the effect of the frame preference.
	 */
	static int frame(View widget) {
		return shadowOf(((ImageView) widget.findViewById(R.id.backgroundImage)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void widgetUpdateShowsTodayAndTapOpensIt() {
		// One widget id is enough. The provider answers the update broadcast by starting
		// UpdateService rather than building the views itself.
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, FolkWidget.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { 1 }));
		// Broadcasts are delivered on the main looper, so it must be idled before the started
		// service can be read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent update = shadowOf(app).getNextStartedService();
		FolkWidget.UpdateService service = Robolectric.buildService(FolkWidget.UpdateService.class, update)
				.create().startCommand(0, 1).get();
		assertTrue(shadowOf(service).isStoppedBySelf());
		// Robolectric's AppWidgetManager keeps no views sent by provider name: apply what the service sends.
		View widget = service.buildUpdate(app).apply(app, new FrameLayout(app));
		assertEquals(today, ((TextView) widget.findViewById(R.id.widget_date)).getText().toString());
		assertEquals("Koliada: the carol singers", ((TextView) widget.findViewById(R.id.widget_text)).getText().toString());
		// Of today's two entries the widget shows the second, and tapping it opens ShowDay on that
		// same entry.
		widget.findViewById(R.id.widget).performClick();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(ShowDay.class.getName(), open.getComponent().getClassName());
		assertEquals("Koliada: the carol singers", open.getStringExtra("com.elleria.folk.Head"));
	}

	@Test
	public void widgetFramePreference() {
		FolkWidget.UpdateService service = Robolectric.setupService(FolkWidget.UpdateService.class);
		// Value 1 selects the alternative frame. The values 0, out-of-range 7 and non-number x all
		// keep the default frame.
		String[] values = { "0", "1", "7", "x" };
		int[] frames = { R.drawable.frame, R.drawable.framet, R.drawable.frame, R.drawable.frame };
		for (int i = 0; i < values.length; i++) {
			prefs().edit().putString("Widget", values[i]).commit();
			View widget = service.buildUpdate(app).apply(app, new FrameLayout(app));
			assertEquals(values[i], frames[i], frame(widget));
			// A non-number returns early, but the tap still opens ShowDay.
			assertTrue(values[i], widget.findViewById(R.id.widget).hasOnClickListeners());
		}
	}

	@Test
	public void payloadIsTheFirstGoogleAccountAndOnlyItVerifies() {
		// Robolectric starts with no accounts, so the payload is empty until one is added.
		assertEquals("", UserEmailFetcher.getPayload(app));
		shadowOf(AccountManager.get(app)).addAccount(new Account("user@x.org", "com.google"));
		assertEquals("user@x.org", UserEmailFetcher.getPayload(app));
		assertTrue(UserEmailFetcher.verifyDeveloperPayload(app, new Purchase(FolkActivity.SKU_NOADVERTISING, "user@x.org")));
		assertFalse(UserEmailFetcher.verifyDeveloperPayload(app, new Purchase(FolkActivity.SKU_NOADVERTISING, "other@x.org")));
	}

	@Test
	public void adAreaHidesOnlyForAVerifiedPurchase() {
		shadowOf(AccountManager.get(app)).addAccount(new Account("user@x.org", "com.google"));
		// This owned purchase's payload does not match the first Google account, so the month view
		// keeps its ad area visible.
		OpenIabHelper.placeOwnedPurchase(new Purchase(FolkActivity.SKU_NOADVERTISING, "other@x.org"));
		FolkActivity month = Robolectric.buildActivity(FolkActivity.class).setup().get();
		assertEquals(View.VISIBLE, month.findViewById(R.id.Adf).getVisibility());

		// mAsked is cleared before the matching purchase is placed, so the next screens read the
		// new purchase. Both ShowDay and a new month view then hide their ad areas.
		FolkApplication.mAsked = false;
		OpenIabHelper.placeOwnedPurchase(new Purchase(FolkActivity.SKU_NOADVERTISING, "user@x.org"));
		Intent intent = new Intent().putExtra("com.elleria.folk.Text", "x");
		ShowDay day = Robolectric.buildActivity(ShowDay.class, intent).setup().get();
		assertEquals(View.GONE, day.findViewById(R.id.Ad).getVisibility());
		month = Robolectric.buildActivity(FolkActivity.class).setup().get();
		assertEquals(View.GONE, month.findViewById(R.id.Adf).getVisibility());
	}
}
