// Stand-in for the phone's contacts (authority "com.android.contacts"), kept in an in-memory database.
// Contacts go in through content://com.android.contacts/contacts (display_name, number, photo); it answers
// the phone lookup (phone_lookup/<number>: _id, display_name) and a contact's photo (contacts/<id>/photo).
package provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.List;

public class ContactsProvider extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SmsProvider.inMemory(getContext(), "CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " display_name TEXT, number TEXT, photo BLOB)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String> path = uri.getPathSegments();
		if (path.size() == 2 && path.get(0).equals("phone_lookup"))
			return db.query("contacts", projection, "number = ?", new String[] { path.get(1) }, null, null, sortOrder);
		if (path.size() == 3 && path.get(0).equals("contacts") && path.get(2).equals("photo"))
			return db.rawQuery("SELECT photo AS data15 FROM contacts WHERE _id = ? AND photo IS NOT NULL",
					new String[] { path.get(1) });
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert("contacts", null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Changes nothing and always reports zero rows, unlike the system contacts provider, which
		// updates matching rows.
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Deletes nothing and returns zero, unlike the system provider.
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type here, where the system provider names one.
		return null;
	}
}
