/*
 * Redraws every placed instance of this widget whenever the provider gets an update, TEXT_CHANGED
 * or SMS_DELETED. Each redraw reads all inbox and sent messages, groups them into conversations by
 * address, and draws one page of them into a single RemoteViews that every instance receives. The
 * page start, row count, theme, sizes and transparency come from a shared preferences file, and
 * the redraw writes the conversation count back to it as totalSMS. Each filled row gets a click
 * that opens ViewSMS with that conversation's lists as extras. The paging buttons open Clicked,
 * and the settings button opens Settings.
 */
package com.valbelia.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;

/**
 * The home-screen widget: a page of conversations, newest first, with buttons to page and to open
 * Settings. It reloads and redraws on every update, TEXT_CHANGED and SMS_DELETED.
 */
public class ValbeliaSMSViewdget extends AppWidgetProvider {

	/**
	 * These arrays run in parallel by row slot, so a page never draws more than five rows,
	 * whatever totalLines holds.
	 */
	static final int[] ROWS = { R.id.row0, R.id.row1, R.id.row2, R.id.row3, R.id.row4 };
	static final int[] PHOTOS = { R.id.photo0, R.id.photo1, R.id.photo2, R.id.photo3, R.id.photo4 };
	static final int[] NAMES = { R.id.name0, R.id.name1, R.id.name2, R.id.name3, R.id.name4 };
	static final int[] MESSAGES = { R.id.sms0, R.id.sms1, R.id.sms2, R.id.sms3, R.id.sms4 };
	// Background and text colour of each theme, by spinner position: Dark, Light, Red
	static final int[] BACKGROUNDS = { 0x000000, 0xFFFFFF, 0x8B0000 };
	/**
	 * This array is indexed by the same theme position as BACKGROUNDS, so wTheme must stay within
	 * 0..2 for both lookups.
	 */
	static final int[] TEXT_COLOURS = { Color.WHITE, Color.BLACK, Color.WHITE };
	/**
	 * Each name pairs by index with BUTTONS and is sent as the CLICKED extra to Clicked.
	 */
	static final String[] CLICKS = { "first", "pre", "next", "last" };
	static final int[] BUTTONS = { R.id.button_first, R.id.button_pre, R.id.button_next, R.id.button_last };

	@Override
	public void onReceive(Context context, Intent intent) {
		// The base class runs first so standard widget updates still reach onUpdate. The two
		// custom actions then force a redraw as well.
		super.onReceive(context, intent);
		if ("com.valbelia.widget.TEXT_CHANGED".equals(intent.getAction())
				|| "com.valbelia.widget.SMS_DELETED".equals(intent.getAction())) {
			AppWidgetManager manager = AppWidgetManager.getInstance(context);
			// Asking for the ids of this provider's component returns every placed instance, so
			// one broadcast refreshes all of them.
			onUpdate(context, manager, manager.getAppWidgetIds(new ComponentName(context, ValbeliaSMSViewdget.class)));
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager manager, int[] ids) {
		SharedPreferences preferences = context.getSharedPreferences(
				"com.valbelia.widget.Viewdget.preference_file_key", Context.MODE_PRIVATE);
		// Conversations are reloaded from the SMS store on each redraw and never cached. commit()
		// writes totalSMS synchronously, before anything can read it for paging.
		ArrayList<SmsList> conversations = loadConversations(context);
		preferences.edit().putInt("totalSMS", conversations.size()).commit();
		// first is the index of the conversation in the top row. It is not clamped here; slots
		// past the end are drawn empty below.
		int first = preferences.getInt("first", 0);
		// Stored totalLines is a spinner position, so a page holds totalLines+1 rows.
		int lines = preferences.getInt("totalLines", 2) + 1;
		int theme = preferences.getInt("wTheme", 0);
		float density = context.getResources().getDisplayMetrics().density;
		// The side is in pixels: 24dp plus 2dp per size position, truncated. For example, position
		// 3 at density 2.0 gives (24 + 6) * 2 = 60.
		int photoSide = (int) ((24 + 2 * preferences.getInt("wImageSize", 0)) * density);

		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
		// Each transparency position takes 20% of the opacity.
		int alpha = 255 - 51 * preferences.getInt("smsTransparency", 0);
		// The alpha goes in the top byte over the theme's RGB. For example, transparency 2 gives
		// 255 - 102 = 153 (0x99), so the Red theme becomes 0x998B0000, and transparency 5 gives
		// alpha 0.
		views.setInt(R.id.widget, "setBackgroundColor", alpha << 24 | BACKGROUNDS[theme]);
		for (int row = 0; row < ROWS.length; row++) {
			// i is the conversation's index in the full list. It also suffixes every extra key for
			// this row.
			int i = first + row;
			// With the default totalLines position 2, rows 0-2 show and rows 3-4 are GONE.
			views.setViewVisibility(ROWS[row], row < lines ? View.VISIBLE : View.GONE);
			views.setTextColor(NAMES[row], TEXT_COLOURS[theme]);
			views.setTextColor(MESSAGES[row], TEXT_COLOURS[theme]);
			// Text size in sp is 9 plus the stored position, so the default position 5 gives 14sp.
			views.setTextViewTextSize(NAMES[row], TypedValue.COMPLEX_UNIT_SP, 9 + preferences.getInt("nameSize", 5));
			views.setTextViewTextSize(MESSAGES[row], TypedValue.COMPLEX_UNIT_SP, 9 + preferences.getInt("smsSize", 5));
			// Slots past the last conversation lose their text, photo and click target. For
			// example, first=6 with 7 conversations leaves rows 1-4 empty.
			if (i >= conversations.size()) {
				views.setTextViewText(NAMES[row], "");
				views.setTextViewText(MESSAGES[row], "");
				views.setImageViewBitmap(PHOTOS[row], null);
				views.setOnClickPendingIntent(ROWS[row], null);
				continue;
			}
			SmsList conversation = conversations.get(i);
			// contact[0] is shown as the name. contact[1] goes to photo, where "NA" means no
			// contact.
			String[] contact = ViewSMS.lookupContact(context, conversation.threadAddress);
			views.setTextViewText(NAMES[row], contact[0]);
			// Bodies run from oldest to newest, so the last element is the message shown in the
			// row.
			views.setTextViewText(MESSAGES[row], (String) conversation.bodies.get(conversation.bodies.size() - 1));
			views.setImageViewBitmap(PHOTOS[row], photo(context, contact[1], photoSide));

			ArrayList<String> times = new ArrayList<String>();
			// Times are formatted in the default locale with a SHORT date and time, giving a list
			// parallel to bodies.
			for (Object time : conversation.timestamps)
				times.add(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date((Long) time)));
			Intent intent = new Intent(context, ViewSMS.class);
			// number carries the row slot, while the list keys carry the conversation index i. On
			// the first page the two are equal.
			intent.putExtra("number", row);
			intent.putStringArrayListExtra("body" + i, conversation.bodies);
			intent.putStringArrayListExtra("sTime" + i, times);
			intent.putExtra("address" + i, conversation.threadAddress);
			intent.putStringArrayListExtra("aAddress" + i, conversation.senders);
			intent.putStringArrayListExtra("sID" + i, conversation.ids);
			intent.putIntegerArrayListExtra("read" + i, conversation.readFlags);
			intent.putIntegerArrayListExtra("receivedSent" + i, conversation.types);
			// Intents that differ only in extras count as the same PendingIntent, so the row is
			// used as the request code to keep each row's click separate. FLAG_UPDATE_CURRENT then
			// refreshes the extras on each redraw.
			views.setOnClickPendingIntent(ROWS[row],
					PendingIntent.getActivity(context, row, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		}
		for (int b = 0; b < BUTTONS.length; b++) {
			Intent intent = new Intent(context, Clicked.class).putExtra("com.valbelia.widget.CLICKED", CLICKS[b]);
			// Button request codes run from 5 to 8 and settings uses 9, so none collides with the
			// row codes 0-4.
			views.setOnClickPendingIntent(BUTTONS[b],
					PendingIntent.getActivity(context, ROWS.length + b, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		}
		// Settings passes its extras on with its broadcasts, so it gets some.
		Intent settings = new Intent(context, Settings.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		views.setOnClickPendingIntent(R.id.button_settings, PendingIntent.getActivity(context,
				ROWS.length + BUTTONS.length, settings, PendingIntent.FLAG_UPDATE_CURRENT));
		// Every instance gets the same views, so all instances show the same page.
		for (int id : ids)
			manager.updateAppWidget(id, views);
	}

	// Conversations newest first, each running from its oldest message to its newest
	static ArrayList<SmsList> loadConversations(Context context) {
		// Rows from both boxes are gathered into one list, each tagged with the box it came from.
		ArrayList<ContentValues> messages = new ArrayList<ContentValues>();
		for (String box : new String[] { "inbox", "sent" }) {
			Cursor cursor = context.getContentResolver().query(Uri.parse("content://sms/" + box),
					new String[] { "_id", "address", "date", "body", "type", "read" }, null, null, null);
			// A null cursor is treated as an empty box.
			while (cursor != null && cursor.moveToNext()) {
				ContentValues message = new ContentValues();
				DatabaseUtils.cursorRowToContentValues(cursor, message);
				message.put("box", box);
				messages.add(message);
			}
			if (cursor != null)
				cursor.close();
		}
		// Newest first by date. Collections.sort is stable, so messages with equal dates keep
		// inbox-before-sent order.
		Collections.sort(messages, new Comparator<ContentValues>() {
			@Override
			public int compare(ContentValues a, ContentValues b) {
				return b.getAsLong("date").compareTo(a.getAsLong("date"));
			}
		});
		// A conversation's newest message makes it; its older messages go in before.
		LinkedHashMap<String, SmsList> conversations = new LinkedHashMap<String, SmsList>();
		// The walk runs newest to oldest. The first message seen for an address creates its
		// conversation, so the map's insertion order is newest-conversation first. For example,
		// inbox +1 at 1000, inbox +2 at 2000 and sent +1 at 3000 give conversations +1 then +2,
		// with +1's bodies as [Hi, Hello back].
		for (ContentValues m : messages) {
			String address = m.getAsString("address");
			SmsList conversation = conversations.get(address);
			if (conversation == null)
				conversations.put(address, new SmsList(address, address, m.getAsString("_id"), m.getAsLong("date"),
						m.getAsString("body"), m.getAsInteger("type"), m.getAsString("box"), m.getAsInteger("read")));
			else if (m.getAsInteger("type") == 1)
				conversation.prependMessage(address, m.getAsString("_id"), m.getAsLong("date"),
						m.getAsString("body"), 1, m.getAsString("box"));
			else
				conversation.insertSorted(address, m.getAsString("_id"), m.getAsLong("date"),
						m.getAsString("body"), m.getAsInteger("type"), m.getAsString("box"));
		}
		// The values are copied into a list that keeps the map's insertion order.
		return new ArrayList<SmsList>(conversations.values());
	}

	// The contact's photo with the given side, or null when it has none
	static Bitmap photo(Context context, String contactId, int side) {
		// "NA" marks an address with no contact, so no photo lookup is made.
		if (contactId.equals("NA"))
			return null;
		// try-with-resources accepts a null stream and skips closing it. A decode that fails also
		// yields null.
		try (InputStream stream = Contacts.openContactPhotoInputStream(context.getContentResolver(),
				Uri.withAppendedPath(Contacts.CONTENT_URI, contactId))) {
			Bitmap bitmap = stream == null ? null : BitmapFactory.decodeStream(stream);
			// The bitmap is scaled to a side-by-side square without filtering, so its aspect ratio
			// is not kept.
			return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, side, side, false);
		} catch (IOException e) {
			// A read failure leaves the row without a photo instead of failing the whole redraw.
			return null;
		}
	}
}
