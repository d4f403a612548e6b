/*
 * Runs the app rather than checking it: resolves the package's launcher activity and runs it under
 * Robolectric. It then builds whatever screen that activity started and prints either the screen's
 * header and rows or its date, head and text. It asserts nothing, so it passes whenever nothing
 * throws.
 */
package com.elleria.folk;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command, kept out of the default test run (README): starts the app from its launcher
 * intent as the launcher does, follows the screen that MainActivity opens and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void start() throws Exception {
		// The launcher intent names the activity class, so the start follows the manifest rather
		// than a fixed class.
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.elleria.folk");
		Activity main = Robolectric.buildActivity(
				Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher)
				.setup().get();
		Intent next = shadowOf(main).getNextStartedActivity();
		// The launcher may start nothing, in which case there is no screen to print.
		if (next == null) {
			System.out.println("Nothing opens today.");
			return;
		}
		Activity screen = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup().get();
		// Only two kinds of screen are expected. The month view prints its header and every row;
		// anything else is read as a day screen.
		if (screen instanceof FolkActivity) {
			System.out.println(((TextView) screen.findViewById(R.id.hHeader)).getText());
			ListAdapter rows = ((ListView) screen.findViewById(R.id.hList)).getAdapter();
			for (int i = 0; i < rows.getCount(); i++) {
				Map<?, ?> row = (Map<?, ?>) rows.getItem(i);
				System.out.println("  " + row.get("date") + "  " + row.get("holi"));
			}
		} else {
			System.out.println(((TextView) screen.findViewById(R.id.tDate)).getText());
			System.out.println(((TextView) screen.findViewById(R.id.tHead)).getText());
			System.out.println(next.getStringExtra("com.elleria.folk.Text"));
		}
	}
}
