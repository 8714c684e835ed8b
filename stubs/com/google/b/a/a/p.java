// Stand-in for the analytics library's tracker: no network, it records each screen's start and stop.
package com.google.b.a.a;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class p {
	private static final Tracker tracker = new Tracker();

	// the app's tracker
	public static Tracker a(Context context) {
		return tracker;
	}

	public static class Tracker {
		public final List<String> hits = new ArrayList<String>();

		// a screen starts
		public void a(Activity activity) {
			hits.add("start " + activity.getClass().getSimpleName());
		}

		// a screen stops
		public void b(Activity activity) {
			hits.add("stop " + activity.getClass().getSimpleName());
		}
	}
}
