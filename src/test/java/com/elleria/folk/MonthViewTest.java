/*
 * Robolectric tests for MainActivity's choice of first screen and for FolkActivity, the month
 * list: its rows, their order, leap days, colours, taps, flings and menus. The helpers build a
 * month view from a Calendar passed as the Date extra and flatten its adapter into one line per
 * row, so expectations are plain strings. Month changes are checked through the intent the
 * activity starts, since each change opens a new FolkActivity.
 */
package com.elleria.folk;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher and the month view. The build runs the tests on 7 January 2027, a Thursday. */
@RunWith(RobolectricTestRunner.class)
public class MonthViewTest {
	@Before
	public void unanswered() {
		FolkApplication.mAsked = false;
		FolkApplication.mNoAdvertising = false;
	}

	/**
	 * Writes one string preference with commit, so it is stored before the next activity is built.
	 */
	static void setPref(String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(key, value).commit();
	}

	/**
	 * The month index is zero-based, as with Calendar.JANUARY, and the day is always the first.
	 */
	static FolkActivity month(int year, int month) {
		Intent intent = new Intent().putExtra("Date", new GregorianCalendar(year, month, 1));
		return Robolectric.buildActivity(FolkActivity.class, intent).setup().get();
	}

	/**
	 * Each row becomes its date, a space, its holiday and a newline, for example "07.01 Thu
	 * Christmas". A whole month compares as one string, and a month without entries gives the
	 * empty string.
	 */
	static String rows(FolkActivity activity) {
		ListAdapter adapter = ((ListView) activity.findViewById(R.id.hList)).getAdapter();
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			Map<?, ?> row = (Map<?, ?>) adapter.getItem(i);
			rows.append(row.get("date")).append(' ').append(row.get("holi")).append('\n');
		}
		return rows.toString();
	}

	static Calendar shownMonth(Intent intent) {
		return (Calendar) intent.getSerializableExtra("Date");
	}

	@Test
	public void launchOpensMonthViewByDefaultAndTodaysEntriesWithStartOne() {
		// With no Start preference the launcher opens the month view and finishes itself.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(FolkActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());

		// Start 1 instead opens one ShowDay for each of today's entries, here Christmas and then
		// Koliada, each with today's date.
		setPref("Start", "1");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The most recent start comes out first.
		Intent last = shadowOf(main).getNextStartedActivity();
		Intent first = shadowOf(main).getNextStartedActivity();
		assertEquals(ShowDay.class.getName(), first.getComponent().getClassName());
		assertEquals("Christmas", first.getStringExtra("com.elleria.folk.Head"));
		assertEquals("Koliada: the carol singers", last.getStringExtra("com.elleria.folk.Head"));
		assertEquals(DateFormat.getDateInstance().format(new Date()),
				last.getStringExtra("com.elleria.folk.Date"));
		// There is no third activity, so only today's entries were opened.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertTrue(main.isFinishing());
	}

	@Test
	public void monthViewListsTheMonthInDayOrderInTheUsersColours() {
		// Built with no Date extra, the month view shows the current month.
		FolkActivity activity = Robolectric.buildActivity(FolkActivity.class).setup().get();
		assertEquals("January", ((TextView) activity.findViewById(R.id.hHeader)).getText().toString());
		// The arrays hold 19, 7, 7 and 14 January in that order.
		assertEquals("07.01 Thu Christmas\n07.01 Thu Koliada: the carol singers\n"
				+ "14.01 Thu Old New Year\n19.01 Tue Vodokreshche\n", rows(activity));
		ListView list = (ListView) activity.findViewById(R.id.hList);
		// getView with a null convertView builds the first row, whose text colour must follow the
		// default scheme.
		View row = list.getAdapter().getView(0, null, list);
		int text = activity.getResources().getColor(R.color.txt0);
		assertEquals(text, ((TextView) row.findViewById(R.id.hHoli)).getCurrentTextColor());
		assertEquals(activity.getResources().getColor(R.color.bkg0),
				((ColorDrawable) activity.findViewById(R.id.form_folk).getBackground()).getColor());

		assertEquals("June", ((TextView) month(2027, Calendar.JUNE).findViewById(R.id.hHeader)).getText().toString());
		// A month with no entries gives an empty list rather than an error.
		assertEquals("", rows(month(2027, Calendar.JUNE)));
	}

	@Test
	public void twentyNinthOfFebruaryShowsInLeapYearsOnly() {
		// 29.02 is dropped in a non-leap year, and the weekday is computed for the shown year:
		// 15.02 is a Tuesday in 2028 and a Monday in 2027.
		assertEquals("15.02 Tue Stritennia\n29.02 Tue Kasian\n", rows(month(2028, Calendar.FEBRUARY)));
		assertEquals("15.02 Mon Stritennia\n", rows(month(2027, Calendar.FEBRUARY)));
	}

	@Test
	public void dateHelpersPadAndCountSundayAsZero() {
		FolkActivity activity = month(2027, Calendar.MARCH);
		assertEquals("01.03", FolkApplication.MakeDate(new GregorianCalendar(2027, Calendar.MARCH, 1)));
		assertEquals("25.12", FolkApplication.MakeDate(new GregorianCalendar(2027, Calendar.DECEMBER, 25)));
		// 3 January 2027 is a Sunday and DayOfWeek gives 0, one less than Calendar.SUNDAY, which
		// is 1.
		assertEquals(0, activity.DayOfWeek(new GregorianCalendar(2027, Calendar.JANUARY, 3)));
	}

	@Test
	public void tappingARowOpensThatEntry() {
		FolkActivity activity = Robolectric.buildActivity(FolkActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.hList);
		// Position 2 is the third row in day order, 14.01. This shows that the tapped position
		// indexes the sorted list, not the source arrays.
		list.performItemClick(null, 2, 2);
		Intent day = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShowDay.class.getName(), day.getComponent().getClassName());
		// Only the first nine characters are compared: the date and the weekday.
		assertEquals("14.01 Thu", day.getStringExtra("com.elleria.folk.Date").substring(0, 9));
		assertEquals("Old New Year", day.getStringExtra("com.elleria.folk.Head"));
		assertTrue(day.getStringExtra("com.elleria.folk.Text").startsWith("The New Year of the old calendar"));
	}

	static void fling(View view, float fromX, float toX) {
		// A down, a move halfway and an up, 40 ms in all at a fixed height, make a quick
		// horizontal swipe of 350 pixels in either direction.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	@Test
	public void flingsTurnTheMonthWithinTheYear() {
		FolkActivity activity = Robolectric.buildActivity(FolkActivity.class).setup().get();
		// Swiping from right to left opens the next month and finishes the current view.
		fling(activity.findViewById(R.id.hList), 400, 50);
		Calendar next = shownMonth(shadowOf(activity).getNextStartedActivity());
		assertEquals(Calendar.FEBRUARY, next.get(Calendar.MONTH));
		assertTrue(activity.isFinishing());

		activity = Robolectric.buildActivity(FolkActivity.class).setup().get();
		// Swiping left to right from January wraps to December of the same year, not the year
		// before.
		fling(activity.findViewById(R.id.hList), 50, 400);
		Calendar previous = shownMonth(shadowOf(activity).getNextStartedActivity());
		assertEquals(Calendar.DECEMBER, previous.get(Calendar.MONTH));
		assertEquals(2027, previous.get(Calendar.YEAR));
	}

	@Test
	public void monthMenuOpensTheChosenMonth() {
		FolkActivity activity = Robolectric.buildActivity(FolkActivity.class).setup().get();
		shadowOf(activity).clickMenuItem(FolkActivity.IDM_MONTH);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Choose a month", shadowOf(dialog).getTitle().toString());
		assertEquals(12, dialog.getListView().getAdapter().getCount());
		// Clicking the item at Calendar.MAY's index opens May, so the list runs from January to
		// December.
		shadowOf(dialog).clickOnItem(Calendar.MAY);
		Intent chosen = shadowOf(activity).getNextStartedActivity();
		assertEquals(FolkActivity.class.getName(), chosen.getComponent().getClassName());
		assertEquals(Calendar.MAY, shownMonth(chosen).get(Calendar.MONTH));
		assertEquals("May", ((TextView) Robolectric.buildActivity(FolkActivity.class, chosen).setup().get()
				.findViewById(R.id.hHeader)).getText().toString());

		// Starting on the 31st checks that choosing February still lands in February. A lenient
		// Calendar whose month alone is set on that day would roll into March.
		Intent lastDay = new Intent().putExtra("Date", new GregorianCalendar(2027, Calendar.JANUARY, 31));
		activity = Robolectric.buildActivity(FolkActivity.class, lastDay).setup().get();
		shadowOf(activity).clickMenuItem(FolkActivity.IDM_MONTH);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(Calendar.FEBRUARY);
		assertEquals(Calendar.FEBRUARY, shownMonth(shadowOf(activity).getNextStartedActivity()).get(Calendar.MONTH));
	}

	@Test
	public void settingsMenuAndBackKey() {
		FolkActivity activity = Robolectric.buildActivity(FolkActivity.class).setup().get();
		shadowOf(activity).clickMenuItem(FolkActivity.IDM_SET);
		assertEquals(PrefencesActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}
}
