/*
 * Robolectric tests of the widget and the activities its views open. A widget is placed through
 * ShadowAppWidgetManager, its inflated views are read back, and clicks start the resulting
 * activity intents with Robolectric. Tests check the drawn rows, paging, settings, reloading, the
 * stored totalSMS and the launcher entry. The providers are reset in setUp, and each test puts in
 * its own contacts and messages.
 */
package com.valbelia.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
	ShadowAppWidgetManager widgets;
	/**
	 * Set by place(), this is the id that text and click look up.
	 */
	int widget;

	@Before
	public void setUp() {
		Phone.setUp();
		widgets = shadowOf(AppWidgetManager.getInstance(Phone.context()));
	}

	static SharedPreferences preferences() {
		return Phone.context().getSharedPreferences("com.valbelia.widget.Viewdget.preference_file_key", 0);
	}

	// Conversations with +1555000<n>, newest first: conversation n's message is n minutes old.
	static void conversations(int count) {
		// Conversation 0 is the newest, and each later one is a minute older, with addresses
		// +15550000 upward.
		for (int n = 0; n < count; n++)
			Phone.sms("inbox", "+1555000" + n, 1000000 - n * 60000, "Message " + n, 1);
	}

	View place() {
		// Creating the widget runs onUpdate, so the returned view is already drawn.
		widget = widgets.createWidget(ValbeliaSMSViewdget.class, R.layout.widget);
		return widgets.getViewFor(widget);
	}

	String text(int id) {
		// The view is fetched again on every read because each redraw replaces it.
		return ((TextView) widgets.getViewFor(widget).findViewById(id)).getText().toString();
	}

	// Clicks a view of the widget and runs the activity it starts.
	<T extends Activity> T click(int id, Class<T> activity) {
		widgets.getViewFor(widget).findViewById(id).performClick();
		Intent intent = shadowOf(Phone.context()).getNextStartedActivity();
		assertEquals(activity.getName(), intent.getComponent().getClassName());
		T started = Robolectric.buildActivity(activity, intent).setup().get();
		// Running the looper delivers any broadcasts the started activity sent, so the widget is
		// redrawn before the test asserts.
		shadowOf(Looper.getMainLooper()).idle();
		return started;
	}

	@Test
	public void listsConversationsNewestFirst() throws Exception {
		Phone.contact("Alice", "+15550001");
		Phone.sms("inbox", "+15550001", 1000, "Hi", 0);
		Phone.sms("inbox", "+15550002", 2000, "Other", 0);
		Phone.sms("sent", "+15550001", 3000, "Hello back", 1);
		View view = place();
		assertEquals("Alice", text(R.id.name0));
		assertEquals("Hello back", text(R.id.sms0));
		// Alice's stored photo yields a bitmap. The unknown number below yields none.
		assertNotNull(((BitmapDrawable) ((ImageView) view.findViewById(R.id.photo0)).getDrawable()).getBitmap());
		assertEquals("+15550002", text(R.id.name1));
		assertNull(((BitmapDrawable) ((ImageView) view.findViewById(R.id.photo1)).getDrawable()).getBitmap());
		// With the default of three rows, row 2 is visible but empty and row 3 is GONE.
		assertEquals("", text(R.id.name2));
		assertEquals(View.GONE, view.findViewById(R.id.row3).getVisibility());
		// Two addresses make two conversations.
		assertEquals(2, preferences().getInt("totalSMS", 0));

		view.findViewById(R.id.row0).performClick();
		Intent row = shadowOf(Phone.context()).getNextStartedActivity();
		// Bodies and types are listed oldest to newest: Hi (received, type 1), then Hello back
		// (sent, type 2).
		assertEquals("[Hi, Hello back]", row.getStringArrayListExtra("body0").toString());
		assertEquals("[1, 2]", row.getIntegerArrayListExtra("receivedSent0").toString());
		ViewSMS sms = Robolectric.buildActivity(ViewSMS.class, row).setup().get();
		assertEquals(2, ((ListView) sms.findViewById(R.id.list_view_sms)).getAdapter().getCount());
	}

	@Test
	public void pagesThroughClicked() {
		conversations(7);
		place();
		click(R.id.button_next, Clicked.class);
		// With 7 conversations and 3 rows, next moves first to 3. last moves it to 6, which is
		// alone on its page.
		assertEquals("+15550003", text(R.id.name0));
		click(R.id.button_last, Clicked.class);
		assertEquals("+15550006", text(R.id.name0));
		assertEquals("", text(R.id.name1));
	}

	int firstAfter(String click, int first, int total) {
		preferences().edit().putInt("first", first).putInt("totalSMS", total).commit();
		// Only create is run, since the click is handled in onCreate.
		Robolectric.buildActivity(Clicked.class, new Intent().putExtra("com.valbelia.widget.CLICKED", click)).create();
		return preferences().getInt("first", -1);
	}

	@Test
	public void clickedKeepsToExistingPages() {
		// pre at 0 stays at 0. next at 6 of 7 has no page after it. last with 6 conversations
		// starts the last page at 3.
		assertEquals(0, firstAfter("pre", 0, 7));
		assertEquals(6, firstAfter("next", 6, 7));
		assertEquals(3, firstAfter("last", 0, 6));
	}

	@Test
	public void settingsRedrawTheWidget() {
		conversations(5);
		View view = place();
		assertEquals(View.GONE, view.findViewById(R.id.row4).getVisibility());
		Settings settings = click(R.id.button_settings, Settings.class);
		((Spinner) settings.findViewById(R.id.total_lines_spin)).setSelection(4);
		shadowOf(Looper.getMainLooper()).idle();
		view = widgets.getViewFor(widget);
		assertEquals(View.VISIBLE, view.findViewById(R.id.row4).getVisibility());
		assertEquals("+15550004", text(R.id.name4));

		((Spinner) settings.findViewById(R.id.w_theme_spin)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		view = widgets.getViewFor(widget);
		// Light theme at transparency 0: alpha 255 over 0xFFFFFF gives 0xFFFFFFFF, with black
		// text.
		assertEquals(0xFFFFFFFF, ((ColorDrawable) view.findViewById(R.id.widget).getBackground()).getColor());
		assertEquals(0xFF000000, ((TextView) view.findViewById(R.id.name0)).getCurrentTextColor());
	}

	@Test
	public void configurationChangeReloads() {
		conversations(1);
		place();
		// The new message is newer than every other, so after the reload it must be in row 0.
		Phone.sms("inbox", "+15559999", 2000000, "Just now", 0);
		Phone.context().onConfigurationChanged(new Configuration());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Just now", text(R.id.sms0));
	}

	@Test
	public void launcherEntryClosesAtOnce() {
		Intent launcher = Phone.context().getPackageManager().getLaunchIntentForPackage("com.valbelia.widget");
		assertEquals(Clean.class.getName(), launcher.getComponent().getClassName());
		// The launcher entry is Clean, which is finishing straight after create.
		assertTrue(Robolectric.buildActivity(Clean.class, launcher).create().get().isFinishing());
	}
}
