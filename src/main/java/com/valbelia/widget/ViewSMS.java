/*
 * Shows one conversation opened from the widget. onCreate reads that entry's message lists from
 * the launching intent, binds them to the list, starts ContactLoader on a new thread and loads the
 * ads. The other classes here read and change the lists and fields kept on this activity, and the
 * sent and delivery receivers registered in onResume report on replies started by sendMessage.
 * Each onStart runs a thread that creates the text-to-speech engine on its own looper and onStop
 * ends it, while onDestroy stops the loader and broadcasts if messages were marked read.
 */
package com.valbelia.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.b.a.a.p;

import java.io.File;
import java.util.ArrayList;

public class ViewSMS extends Activity implements TextToSpeech.OnInitListener, Runnable {

	/**
	 * Set to this activity in onCreate; the other classes use it for toasts and the content
	 * resolver.
	 */
	Context context;
	/**
	 * Parallel lists filled from the intent, where index i in each list describes the same
	 * message, so a delete must remove i from all six.
	 */
	ArrayList bodies, sendTimes, addresses, messageIds, readFlags,
			receivedSentFlags;
	int ttsStatus, offset, position;
	TextToSpeech tts;
	String address, lastMessage;
	/**
	 * Set by ContactLoader when it marks any message read; onDestroy then sends the SMS_DELETED
	 * broadcast.
	 */
	boolean messagesMarkedRead = false;
	ContentValues pendingValues;
	private AdView bannerAd;
	private InterstitialAd interstitialAd;
	/**
	 * speaker is the only thread allowed to create tts, and looper is that thread's loop, which
	 * onStop quits.
	 */
	private Looper looper;
	private Thread speaker;
	private ContactLoader contactLoader;
	private SentStatusReceiver sentStatusReceiver;
	private DeliveryStatusReceiver deliveryStatusReceiver;

	// Deletes the app's cache directory

	public static void clearCache(Context context) {
		try {
			File dir = context.getCacheDir();
			if (dir != null && dir.isDirectory()) {
				deleteRecursive(dir);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Children are deleted depth first, stopping with false at the first failure, so a directory
	 * is only deleted once it is empty. A plain file is simply deleted.
	 */
	public static boolean deleteRecursive(File dir) {
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteRecursive(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}

	// Counts views and shows the interstitial from the third view on, once it is loaded
	public void recordView() {
		SharedPreferences sh = this.getSharedPreferences(
				"com.valbelia.widget.Viewdget.preference_file_key",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = sh.edit();
		// The count rises by one per call and goes back to 0 only when the interstitial branch
		// runs; for example, a stored 2 becomes 3, or 0 if that branch runs.
		int number = sh.getInt("smsViewedTime", 0) + 1;
		if (interstitialAd.a() && number >= 3) {
			interstitialAd.b();
			number = 0;
		}
		editor.putInt("smsViewedTime", number);
		editor.commit();
	}
	
	// Returns the contact's display name and id, or the number and "NA"

	public static String[] lookupContact(Context context, String number) {
		// The filter URI matches the number against contacts' phone numbers, and only the first
		// matching row is read.
		Uri contactUri = Uri.withAppendedPath(
				PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		Cursor cursor = context.getContentResolver().query(contactUri,
				new String[] { Contacts._ID, Contacts.DISPLAY_NAME }, null,
				null, null);
		// Callers get two entries either way, and "NA" in the second tells ContactLoader that no
		// contact matched.
		String[] contactName = { number, "NA" };
		try {
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToNext();
					contactName[0] = cursor
							.getString(cursor
									.getColumnIndex(Contacts.DISPLAY_NAME));
					contactName[1] = cursor.getString(cursor
							.getColumnIndex(Contacts._ID));
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return contactName;
	}

	public void close(View view) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			context = this;
			// finish only schedules the close and onCreate carries on, so without extras the reads
			// below throw and the empty catch ends setup.
			if (getIntent().getExtras() == null)
				synchronized (this) {
				finish();
			}
			setContentView(R.layout.list_view_sms_layout);
			
			
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
				setContentView(R.layout.list_view_sms_layout_close);

			EditText edit = (EditText) findViewById(R.id.reply);
			Button replyButton = (Button) findViewById(R.id.send_message);

			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
				edit.setText("Reply");
				edit.setEnabled(false);
				replyButton.setEnabled(false);
			}

			ListView list = (ListView) findViewById(R.id.list_view_sms);

			SharedPreferences sh = getSharedPreferences(
					"com.valbelia.widget.Viewdget.preference_file_key",
					MODE_PRIVATE);
			// offset comes from the stored "first" value and position from the intent, and their
			// sum picks the keys; for example, offset 2 and position 3 read "body5", "sTime5" and
			// so on.
			offset = sh.getInt("first", 0);

			// Reads data received from bundle

			position = getIntent().getExtras().getInt("number");
			bodies = getIntent().getExtras().getStringArrayList(
					"body" + (offset + position));
			sendTimes = getIntent().getExtras().getStringArrayList(
					"sTime" + (offset + position));
			address = getIntent().getExtras().getString(
					"address" + (offset + position));
			addresses = getIntent().getExtras().getStringArrayList(
					"aAddress" + (offset + position));
			messageIds = getIntent().getExtras().getStringArrayList(
					"sID" + (offset + position));
			readFlags = getIntent().getExtras().getIntegerArrayList(
					"read" + (offset + position));
			receivedSentFlags = getIntent().getExtras()
					.getIntegerArrayList(
							"receivedSent" + (offset + position));

			if (bodies == null)
				synchronized (this) {
				finish();
				wait(100);
			}
			// Sets data for list
			SmsListAdapter list_adapter = new SmsListAdapter(this, this,
					R.layout.list_view_sms_row_received, bodies, sendTimes,
					addresses, receivedSentFlags, messageIds);
			list.setAdapter(list_adapter);

			AlertDialog.Builder delete_diag_ctr = new AlertDialog.Builder(
					this);

			// Thread to load contacts
			contactLoader = new ContactLoader(this, list,
					delete_diag_ctr, this, list_adapter);
			// Started once the adapter and dialog builder exist, since the loader's click and
			// delete path uses both.
			Thread t = new Thread(contactLoader);
			t.start();

			list.setSelection(bodies.size());

			LinearLayout sms_view = (LinearLayout) findViewById(R.id.sms_view);

			ViewGroup.LayoutParams layoutParams = sms_view.getLayoutParams();

			
			bannerAd = new AdView(this);
			// The width is the sms_view width turned from pixels into dp; a fixed 720 px at
			// density 2.0 gives a 360 by 50 ad size.
			bannerAd.setAdSize(new AdSize((int) (layoutParams.width / getResources()
					.getDisplayMetrics().density), 50));

			bannerAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

			LinearLayout ll = (LinearLayout) findViewById(R.id.banner_ad);
			ll.addView(bannerAd);
			ll.setBackgroundResource(R.drawable.ad_background);

			AdRequest bannerRequest = new AdRequest.Builder().b(AdRequest.a).a();
			bannerAd.loadAd(bannerRequest);

			interstitialAd = new InterstitialAd(this);
			interstitialAd
					.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
			AdRequest intersRequest = new AdRequest.Builder().a();
			interstitialAd.loadAd(intersRequest);

		} catch (Exception error) {
		}
	}

	@Override
	public void onDestroy() {
		if (tts != null) {
			tts.stop();
			tts.shutdown();
		}
		if (bannerAd != null) {
			bannerAd.a();
			// Views are counted only when the banner was created, that is, when onCreate got that
			// far.
			recordView();
		}
		// onResume creates and registers the two receivers as a pair, so both are unregistered
		// here together.
		if (sentStatusReceiver != null) {
			unregisterReceiver(sentStatusReceiver);
			unregisterReceiver(deliveryStatusReceiver);
		}
		if (contactLoader != null)
			contactLoader.quit();
		super.onDestroy();
		if (messagesMarkedRead) {
			Intent i = new Intent("com.valbelia.widget.SMS_DELETED");
			context.sendBroadcast(i);
		}
	}

	// Function on text to speech init
	@Override
	public void onInit(int status) {
		ttsStatus = status;
		if (ttsStatus == TextToSpeech.SUCCESS)
			tts.setLanguage(tts.getLanguage());

	}

	@Override
	public void onPause() {
		if (bannerAd != null)
			bannerAd.b();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (bannerAd != null)
			bannerAd.c();
		try {
			// Registered on the first resume only; onDestroy unregisters them.
			if (sentStatusReceiver == null) {
				sentStatusReceiver = new SentStatusReceiver(
						this);
				deliveryStatusReceiver = new DeliveryStatusReceiver(
						this);
				registerReceiver(sentStatusReceiver, new IntentFilter(
						"SMS_SENT"));
				registerReceiver(deliveryStatusReceiver, new IntentFilter(
						"SMS_DELIVERED"));
			}
		} catch (Exception ex) {
			Toast.makeText(getBaseContext(), "Error\n" + ex,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onStart() {
		// Each start gets a fresh thread, and storing it in speaker under the lock lets run tell
		// whether a stop or a later start has replaced it.
		Thread t = new Thread(this);
		synchronized (this) {
			speaker = t;
		}
		t.start();
		super.onStart();
		p.a(this).a(this);
	}

	// Analytics
	@Override
	public void onStop() {
		super.onStop();
		p.a(this).b(this);
		// The speech engine and its thread end with each stop; onStart makes new ones.
		synchronized (this) {
			speaker = null;
			if (tts != null)
				tts.shutdown();
			// Quitting the looper makes Looper.loop in run return; if run has not stored it yet,
			// the cleared speaker makes run return before it creates an engine.
			if (looper != null)
				looper.quit();
		}
		// Clear Cache
		try {
			ViewSMS.clearCache(this);
		} catch (Exception e) {

		}
	}

	@Override
	public void run() {
		try {
			Looper.prepare();
			synchronized (this) {
				// A stop that came before this thread ran has ended its start.
				if (speaker != Thread.currentThread())
					return;
				// tts and looper are set under the same lock onStop takes, so a stop sees either
				// both or neither.
				tts = new TextToSpeech(this, this);
				looper = Looper.myLooper();
			}
			Looper.loop();
			looper.quit();
		} catch (Exception ex) {
		}
	}

	// Function on send button on view sms
	public void sendMessage(View view) {

		EditText edit = (EditText) findViewById(R.id.reply);
		final String message = edit.getText().toString();
		// Empty text shows a prompt instead of the dialog, while text of only spaces still counts
		// as a message.
		if (!message.equals(""))
			try {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						this);

				// Setting Dialog Message
				alertDialogBuilder.setMessage("Send message?");

				// Setting Dialog Title
				alertDialogBuilder.setTitle("Confirm!");

				// The listener keeps the text and the field so it can send the text and clear the
				// field once the user confirms.
				alertDialogBuilder.setPositiveButton("Send",
						new SendConfirmListener(this, message, edit));
				alertDialogBuilder.setNegativeButton("Cancel", null);
				// Showing Alert Message
				alertDialogBuilder.setCancelable(true);
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();

			} catch (Exception e) {
				Toast.makeText(getApplicationContext(),
						"SMS failed, please try again later!",
						Toast.LENGTH_LONG).show();
			}
		else
			Toast.makeText(getApplicationContext(), "Type something...",
					Toast.LENGTH_LONG).show();
	}
}
