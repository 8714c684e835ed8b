/*
 * Runs on its own thread to fill in the conversation screen: it looks up the contact for the
 * thread's address, posts the name and a scaled photo to the UI thread, installs the list's click
 * listener, and marks unread received and sent messages as read. It works on the lists ViewSMS
 * read from its intent and sets ViewSMS.messagesMarkedRead so onDestroy can broadcast afterwards.
 * When that work is done it parks in a Looper loop until quit is called; looper and quit are
 * shared with quit() under the object's lock, so a quit that comes before the loop starts is not
 * lost.
 */
package com.valbelia.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.ContactsContract.Contacts;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.InputStream;

//Contact loader for ListView

class ContactLoader implements Runnable {
	final ViewSMS sms;
	final ListView listView;
	final AlertDialog.Builder builder;
	final Activity activity;
	final SmsListAdapter adapter;
	/**
	 * Stored by run under the lock once its looper exists; while it is null, quit can only record
	 * the flag.
	 */
	private Looper looper;
	private boolean quit;

	ContactLoader(ViewSMS sms, ListView listView,
			AlertDialog.Builder deleteDialogueController, Activity activity,
			SmsListAdapter adapter) {
		this.sms = sms;
		this.listView = listView;
		this.builder = deleteDialogueController;
		this.activity = activity;
		this.adapter = adapter;
	}

	// Ends the loader's loop; the screen calls it when it is destroyed.
	synchronized void quit() {
		// The flag covers a quit that arrives before run has stored its looper, because run checks
		// it under the same lock before looping.
		quit = true;
		if (looper != null)
			looper.quit();
	}

	@Override
	@SuppressLint("NewApi")
	public void run() {
		// Preparing a Looper lets this background thread call Toast.makeText in the catch blocks
		// below, which needs a Looper on the calling thread.
		Looper.prepare();

		String[] contactName;
		try {
			TextView person_name = (TextView) sms.findViewById(R.id.lvname1);
			// The key suffix is the same offset plus position the screen used to read its lists;
			// for example, offset 2 and position 3 read "address5". No matching contact gives the
			// number and "NA".
			contactName = ViewSMS.lookupContact(sms, sms.getIntent().getExtras()
					.getString("address" + (sms.offset + sms.position)));
			
			
			// Views are touched on the screen's own thread only.
			sms.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					person_name.setText(contactName[0]);
				}
			});
			
			// The listener gets the whole name array so its dialogs can title themselves with the
			// resolved name.
			listView.setOnItemClickListener(new MessageClickListener(this, contactName));

			ImageView imageView = (ImageView) sms.findViewById(R.id.person_image);
			try {
				// A photo is tried when a contact id was found, and on levels before Gingerbread
				// even when the id is "NA".
				if (!contactName[1].equals("NA") || Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {

					String contactId = contactName[1];
					Uri contactUri = Uri.withAppendedPath(
							Contacts.CONTENT_URI,
							Uri.encode(contactId));

					InputStream photo_stream = Contacts
							.openContactPhotoInputStream(
									sms.context.getContentResolver(),
									contactUri);
					// From Ice Cream Sandwich on, the first stream is closed and reopened with
					// preferHighres true, asking for the larger photo.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						if (photo_stream != null)
							photo_stream.close();
						photo_stream = Contacts
								.openContactPhotoInputStream(
										sms.context.getContentResolver(),
										contactUri, true);
					}

					BufferedInputStream buf = new BufferedInputStream(
							photo_stream);

					Bitmap my_btmp;
					// Only Jelly Bean decodes through the buffered wrapper; other levels decode
					// the raw stream. Closing buf closes the underlying stream in both cases.
					if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN)
						my_btmp = BitmapFactory.decodeStream(buf);
					else
						my_btmp = BitmapFactory.decodeStream(photo_stream);
					buf.close();

					if (my_btmp != null) {
						// The photo is scaled to a 64 dp square; for example, density 2.0 gives
						// 128 by 128 pixels.
						my_btmp = Bitmap.createScaledBitmap(my_btmp,
								(int) (64 * sms.getResources()
										.getDisplayMetrics().density),
								(int) (64 * sms.getResources()
										.getDisplayMetrics().density), false);

						final Bitmap photo = my_btmp;
						if (photo != null)
							sms.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									imageView.setImageBitmap(photo);
								}
							});
					}
				}
			} catch (Exception ex) {
				// A photo failure only shows a toast, and the read marking below still runs.
				Toast.makeText(sms.context,
						"Error in setting Image.\n" + ex,
						Toast.LENGTH_LONG).show();
			}
			ContentResolver contentResolver = sms.context.getContentResolver();
			ContentValues values = new ContentValues();
			values.put("read", true);

			try {
				// The three lists are read by the same index, so they must stay the same length
				// and order. Flag 1 with read 0 is an unread received message, updated through the
				// inbox URI; flag 2 with read 0 is an unread sent message, updated through the
				// sent URI.
				for (int i = 0; i < sms.messageIds.size(); i++) {
					if ((Integer) sms.receivedSentFlags.get(i) == 1
							&& (Integer) sms.readFlags.get(i) == 0) {
						sms.messagesMarkedRead = true;
						contentResolver.update(Uri
								.parse("content://sms/inbox/"), values,
								"_id=?", new String[] { String.valueOf(sms.messageIds.get(i)) });
					}
					if ((Integer) sms.receivedSentFlags.get(i) == 2
							&& (Integer) sms.readFlags.get(i) == 0) {
						sms.messagesMarkedRead = true;
						contentResolver.update(
								Uri.parse("content://sms/sent/"), values,
								"_id=?", new String[] { String.valueOf(sms.messageIds.get(i)) });
					}
				}
			} catch (Exception ex) {
				Toast.makeText(sms.context,
						"Error in setting Read SMS" + "\n"
						+ ex, Toast.LENGTH_LONG).show();
			}
		} catch (Exception ex) {
			Toast.makeText(sms.context, "Error in setting Read SMS" + "\n"
					+ "0" + "\n" + ex,
					Toast.LENGTH_LONG).show();
		}
		// If quit was already called, the looper is ended here, so Looper.loop below returns at
		// once.
		synchronized (this) {
			looper = Looper.myLooper();
			if (quit)
				looper.quit();
		}
		Looper.loop();
		looper.quit();
	}
}
