package com.valbelia.widget;

import android.content.ContentValues;
import android.app.Application;
import android.net.Uri;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import provider.ContactsProvider;
import provider.SmsProvider;

/** The phone's part in the tests and the example: its SMS and contacts stand-ins, filled through their providers. */
class Phone {
	static Application context() {
		return RuntimeEnvironment.getApplication();
	}

	static void setUp() {
		Robolectric.setupContentProvider(SmsProvider.class, "sms");
		Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
	}

	// Puts a message in the box ("inbox" or "sent") and returns its id.
	static String sms(String box, String address, long date, String body, int read) {
		ContentValues values = new ContentValues();
		values.put("address", address);
		values.put("date", date);
		values.put("body", body);
		values.put("read", read);
		return context().getContentResolver().insert(Uri.parse("content://sms/" + box), values).getLastPathSegment();
	}

	// Puts in a contact with the app's received-bubble image as its photo.
	static void contact(String name, String number) throws Exception {
		ContentValues values = new ContentValues();
		values.put("display_name", name);
		values.put("number", number);
		values.put("photo", context().getResources().openRawResource(R.drawable.received).readAllBytes());
		context().getContentResolver().insert(Uri.parse("content://com.android.contacts/contacts"), values);
	}
}
