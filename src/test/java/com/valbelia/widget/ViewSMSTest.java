/*
 * Robolectric tests of ViewSMS, opened the way a widget row opens it, with conversation 0
 * described by extras suffixed with 0. Before each test, the providers get contact Alice, an
 * unread received message at 1000 and a sent one at 2000. The contact loader works on its own
 * thread, so await drives the main looper until a condition holds. thread() finds worker threads
 * by their stack frames so tests can check that those threads end when the screen stops. tap and
 * delete drive the message dialogs. Other tests cover reading aloud, replying, ad counting,
 * tracking, cache clearing and read flags.
 */
package com.valbelia.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.telephony.SmsManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.b.a.a.p;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ViewSMSTest {
	/**
	 * The same number serves as the contact's number and the conversation address, so the lookup
	 * resolves it to Alice.
	 */
	static final String ALICE = "+15550001";
	/**
	 * These ids come back from the provider and are used to check read flags and deletion.
	 */
	String receivedId, sentId;

	@Before
	public void setUp() throws Exception {
		Phone.setUp();
		Phone.contact("Alice", ALICE);
		// Stored unread (read 0), so opening the conversation must mark it read.
		receivedId = Phone.sms("inbox", ALICE, 1000, "Lunch at www.example.com?", 0);
		sentId = Phone.sms("sent", ALICE, 2000, "Yes", 1);
	}

	@SafeVarargs
	static <T> ArrayList<T> list(T... items) {
		// The list is copied because Arrays.asList has a fixed size, and the extras need an
		// ArrayList.
		return new ArrayList<T>(Arrays.asList(items));
	}

	// ViewSMS started as a widget row starts it: row 0 of the first page, conversation 0.
	static ActivityController<ViewSMS> open(ArrayList<String> ids, ArrayList<Integer> types, ArrayList<Integer> reads,
			String... bodies) {
		// One time and one sender are added per body, so every list stays parallel to the bodies.
		ArrayList<String> times = new ArrayList<String>(), senders = new ArrayList<String>();
		for (String body : bodies) {
			times.add("1/1/26, 10:00");
			senders.add(ALICE);
		}
		// Suffix 0 matches number 0: row 0 of the first page shows conversation 0.
		Intent intent = new Intent(Phone.context(), ViewSMS.class).putExtra("number", 0)
				.putStringArrayListExtra("body0", list(bodies)).putExtra("address0", ALICE)
				.putStringArrayListExtra("sTime0", times)
				.putStringArrayListExtra("aAddress0", senders).putStringArrayListExtra("sID0", ids)
				.putIntegerArrayListExtra("read0", reads).putIntegerArrayListExtra("receivedSent0", types);
		// setup() takes the activity through create, start and resume, so its views exist on
		// return.
		return Robolectric.buildActivity(ViewSMS.class, intent).setup();
	}

	ActivityController<ViewSMS> openConversation() {
		// Types are 1 for received and 2 for sent. The read flags run parallel to the ids.
		return open(list(receivedId, sentId), list(1, 2), list(0, 2), "Lunch at www.example.com?", "Yes");
	}

	// Runs the main looper until the condition holds: the contact loader works on a thread of its own.
	static void await(Callable<Boolean> condition) throws Exception {
		// The loop allows up to 500 rounds of about 10ms, so a condition gets roughly five
		// seconds.
		for (int i = 0; i < 500 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// The final call makes a condition that never came true fail the test.
		assertTrue(condition.call());
	}

	// The message's read flag, or -1 when it is gone
	static int read(String id) {
		// The query uses the message's own URI. An empty cursor gives -1, which tells the tests
		// the message was deleted.
		Cursor cursor = Phone.context().getContentResolver().query(Uri.parse("content://sms/" + id),
				new String[] { "read" }, null, null, null);
		int read = cursor.moveToFirst() ? cursor.getInt(0) : -1;
		cursor.close();
		return read;
	}

	// The thread, started after "before" was taken, that runs this class's run method
	static Thread thread(Class<?> owner, Set<Thread> before) {
		// A thread matches if it was absent from before and any of its frames is owner's run
		// method. The first match is returned, or null.
		for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet())
			for (StackTraceElement frame : entry.getValue())
				if (!before.contains(entry.getKey()) && frame.getClassName().equals(owner.getName())
						&& frame.getMethodName().equals("run"))
					return entry.getKey();
		return null;
	}

	static View row(ListView list, int position) {
		// A fresh row view is built straight from the adapter, so no layout pass is needed.
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void opensConversation() throws Exception {
		// The snapshot is taken before opening so that thread() only finds threads this screen
		// starts.
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		ActivityController<ViewSMS> controller = openConversation();
		ViewSMS sms = controller.get();
		ListView list = (ListView) sms.findViewById(R.id.list_view_sms);
		assertEquals(2, list.getAdapter().getCount());
		// The name, the photo and the read flag are all set by the loader thread, so the test
		// waits for all three.
		await(() -> ((TextView) sms.findViewById(R.id.lvname1)).getText().toString().equals("Alice")
				&& ((ImageView) sms.findViewById(R.id.person_image)).getDrawable() != null && read(receivedId) == 1);
		View received = row(list, 0), sent = row(list, 1);
		// The sender label is the position counted from 1, then the address.
		assertEquals("1. " + ALICE, ((TextView) received.findViewById(R.id.list_view_sName_row_txt)).getText().toString());
		assertEquals("1/1/26, 10:00", ((TextView) received.findViewById(R.id.list_view_sTime_row_txt)).getText().toString());
		TextView text = (TextView) sent.findViewById(R.id.list_view_sms_row_txt);
		assertEquals("Yes", text.getText().toString());
		assertEquals(R.drawable.sent, shadowOf(text.getBackground()).getCreatedFromResId());

		Thread loader = thread(ContactLoader.class, before);
		controller.pause().stop().destroy();
		// Closing the screen is expected to broadcast SMS_DELETED, which makes the widget redraw.
		assertEquals("com.valbelia.widget.SMS_DELETED", shadowOf(Phone.context()).getBroadcastIntents().get(0).getAction());
		loader.join(5000);
		// The loader thread must end within five seconds of destroy.
		assertFalse(loader.isAlive());
	}

	@Test
	public void readsMessageAloud() throws Exception {
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		ActivityController<ViewSMS> controller = openConversation();
		ViewSMS sms = controller.get();
		// The speech engine is created asynchronously, so the test waits for it first.
		await(() -> sms.tts != null);
		row((ListView) sms.findViewById(R.id.list_view_sms), 0).findViewById(R.id.read_loud).performClick();
		assertEquals("Lunch at www.example.com?", shadowOf(sms.tts).getLastSpokenText());

		// Each start has its own engine and thread, and they end when the screen stops.
		TextToSpeech engine = sms.tts;
		// The speaking thread is found through a run frame in ViewSMS itself.
		Thread speaker = thread(ViewSMS.class, before);
		controller.pause().stop();
		assertTrue(shadowOf(engine).isShutdown());
		speaker.join(5000);
		assertFalse(speaker.isAlive());
		controller.restart().resume();
		// The check compares identity: restarting must create a new engine, not reuse the
		// shut-down one.
		await(() -> sms.tts != engine);
		row((ListView) sms.findViewById(R.id.list_view_sms), 1).findViewById(R.id.read_loud).performClick();
		assertEquals("Yes", shadowOf(sms.tts).getLastSpokenText());
	}

	// Taps the message at this position, once the contact loader has set the list's listener.
	static AlertDialog tap(ListView list, int position) throws Exception {
		// The loader sets the item listener, so a tap made earlier would do nothing.
		await(() -> list.getOnItemClickListener() != null);
		// getChildAt takes an index relative to the first visible position, hence the subtraction.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void showsMessageWithLinks() throws Exception {
		AlertDialog dialog = tap((ListView) openConversation().get().findViewById(R.id.list_view_sms), 0);
		assertEquals("Alice", shadowOf(dialog).getTitle().toString());
		TextView text = (TextView) shadowOf(dialog).getView();
		assertEquals(1, ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class).length);
		assertEquals("Delete", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("Cancel", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
	}

	// Delete, then Delete again in the confirmation; the row fades out before it goes.
	static void delete(ListView list, int position) throws Exception {
		tap(list, position).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The confirmation dialog only appears after the main looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The confirmation numbers messages from 1, so position 1 reads "no 2".
		assertEquals("Delete message no " + (position + 1) + "?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// One second of looper time lets the fade finish and the row be removed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void deletesMessagesAndClosesWhenNoneIsLeft() throws Exception {
		ViewSMS sms = openConversation().get();
		ListView list = (ListView) sms.findViewById(R.id.list_view_sms);
		delete(list, 1);
		assertEquals(1, list.getAdapter().getCount());
		// Deleting the sent message removes it from the store, so read() returns -1.
		assertEquals(-1, read(sentId));
		assertEquals("com.valbelia.widget.SMS_DELETED", shadowOf(Phone.context()).getBroadcastIntents().get(0).getAction());
		assertFalse(sms.isFinishing());
		delete(list, 0);
		// Deleting the last message finishes the screen.
		assertTrue(sms.isFinishing());
	}

	@Test
	public void repliesThroughTheDisabledSendPath() {
		ActivityController<ViewSMS> controller = openConversation();
		ViewSMS sms = controller.get();
		EditText reply = (EditText) sms.findViewById(R.id.reply);
		Button send = (Button) sms.findViewById(R.id.send_message);
		assertEquals("Reply", reply.getText().toString());
		// performClick calls the listener whether or not the view is enabled, so the send handlers
		// still run below.
		assertFalse(reply.isEnabled() || send.isEnabled());

		reply.setText("");
		send.performClick();
		assertEquals("Type something...", ShadowToast.getTextOfLatestToast());
		reply.setText("On my way");
		send.performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Send message?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The shadow SmsManager records the last text sent, with its destination.
		ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals(ALICE, sent.getDestinationAddress());
		assertEquals("On my way", sent.getText());
		assertEquals("", reply.getText().toString());

		// Leaving the screen and coming back still stores the sent message once.
		controller.pause().resume();
		Phone.context().sendOrderedBroadcast(new Intent("SMS_SENT"), null, null, null, Activity.RESULT_OK, null, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("SMS has been sent", ShadowToast.getTextOfLatestToast());
		Cursor box = Phone.context().getContentResolver().query(Uri.parse("content://sms/sent"), new String[] { "body" },
				"body = ?", new String[] { "On my way" }, null);
		assertEquals(1, box.getCount());
		box.close();
		Phone.context().sendOrderedBroadcast(new Intent("SMS_DELIVERED"), null, null, null, Activity.RESULT_OK, null, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("SMS Delivered", ShadowToast.getTextOfLatestToast());

		// A closed screen hears no more results.
		controller.pause().stop().destroy();
		ShadowToast.reset();
		Phone.context().sendOrderedBroadcast(new Intent("SMS_DELIVERED"), null, null, null, Activity.RESULT_OK, null, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ShadowToast.shownToastCount());
	}

	static int viewedTimes() {
		// The default of -1 reports that the key was never written.
		return Phone.context().getSharedPreferences("com.valbelia.widget.Viewdget.preference_file_key", 0)
				.getInt("smsViewedTime", -1);
	}

	@Test
	public void showsBannerAndInterstitialFromTheThirdView() {
		InterstitialAd interstitial = null;
		// Each of three opens shows a banner. The stored count goes 1, 2 and then back to 0 on the
		// third open, when the interstitial is shown.
		for (int view = 1; view <= 3; view++) {
			ActivityController<ViewSMS> controller = openConversation();
			LinearLayout banner = (LinearLayout) controller.get().findViewById(R.id.banner_ad);
			assertTrue(banner.getChildAt(0) instanceof AdView);
			// Reflection reads the private field so the show count can be checked after the loop.
			interstitial = ReflectionHelpers.getField(controller.get(), "interstitialAd");
			controller.pause().stop().destroy();
			assertEquals(view == 3 ? 0 : view, viewedTimes());
		}
		// Across the three opens, the interstitial is shown exactly once.
		assertEquals(1, interstitial.shown);
	}

	@Test
	public void recordViewCountsOnUntilTheInterstitialIsLoaded() {
		ViewSMS sms = openConversation().get();
		InterstitialAd interstitial = ReflectionHelpers.getField(sms, "interstitialAd");
		// The interstitial is marked not loaded so that the third view cannot show it. The count
		// keeps rising instead.
		interstitial.loaded = false;
		for (int view = 0; view < 3; view++)
			sms.recordView();
		assertEquals(3, viewedTimes());
		assertEquals(0, interstitial.shown);
	}

	@Test
	public void tracksStartAndStop() {
		ActivityController<ViewSMS> controller = openConversation();
		controller.pause().stop();
		List<String> hits = p.a(controller.get()).hits;
		// Only the last two hits are compared, so any earlier ones don't matter.
		assertEquals(Arrays.asList("start ViewSMS", "stop ViewSMS"), hits.subList(hits.size() - 2, hits.size()));
	}

	@Test
	public void clearsCacheOnStop() throws Exception {
		ActivityController<ViewSMS> controller = openConversation();
		// A file is made under images in the cache directory so the test can check that stopping
		// removes it.
		File cached = new File(controller.get().getCacheDir(), "images/photo.png");
		cached.getParentFile().mkdirs();
		assertTrue(cached.createNewFile());
		controller.pause().stop();
		assertFalse(cached.exists());
	}

	@Test
	public void marksOnlyUnreadMessagesRead() throws Exception {
		// The list's read flags decide: a received one flagged read stays as the store has it.
		String olderUnread = Phone.sms("inbox", ALICE, 500, "Older", 0);
		String sentUnread = Phone.sms("sent", ALICE, 3000, "Draft", 0);
		// olderUnread is flagged read (1) in the list, so its stored 0 stays. sentUnread is
		// flagged 0, so it gets marked read even though it was sent.
		open(list(olderUnread, receivedId, sentId, sentUnread), list(1, 1, 2, 2), list(1, 0, 2, 0), "Older",
				"Lunch at www.example.com?", "Yes", "Draft");
		await(() -> read(receivedId) == 1 && read(sentUnread) == 1);
		assertEquals(0, read(olderUnread));
	}
}
