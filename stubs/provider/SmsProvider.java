// Stand-in for the phone's SMS store (authority "sms"), kept in an in-memory database:
// content://sms (all), content://sms/inbox (type 1), content://sms/sent (type 2) and content://sms/<id>.
package provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class SmsProvider extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = inMemory(getContext(), "CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT,"
				+ " date INTEGER, body TEXT, type INTEGER NOT NULL DEFAULT 1, read INTEGER NOT NULL DEFAULT 0)");
		return true;
	}

	// A database in memory, made with the given table
	static SQLiteDatabase inMemory(Context context, final String table) {
		return new SQLiteOpenHelper(context, null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL(table);
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
	}

	private static String box(Uri uri) {
		return uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
	}

	// The type of a box, or null for a message id.
	private static String type(String box) {
		// Only inbox and sent map to a type here; any other first segment, such as outbox or
		// draft, which the system provider serves as boxes, is taken as a message id.
		return box.equals("inbox") ? "1" : box.equals("sent") ? "2" : null;
	}

	// The caller's selection, within the URI's box or message.
	private static String where(Uri uri, String selection) {
		String box = box(uri);
		return DatabaseUtils.concatenateWhere(box.isEmpty() ? null : type(box) != null ? "type = ?" : "_id = ?", selection);
	}

	private static String[] args(Uri uri, String[] selectionArgs) {
		String box = box(uri);
		return box.isEmpty() ? selectionArgs : DatabaseUtils.appendSelectionArgs(
				new String[] { type(box) != null ? type(box) : box }, selectionArgs == null ? new String[0] : selectionArgs);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return db.query("sms", projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		values = new ContentValues(values);
		if (type(box(uri)) != null)
			values.put("type", type(box(uri)));
		if (!values.containsKey("date"))
			values.put("date", System.currentTimeMillis());
		return ContentUris.withAppendedId(Uri.parse("content://sms"), db.insert("sms", null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update("sms", values, where(uri, selection), args(uri, selectionArgs));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete("sms", where(uri, selection), args(uri, selectionArgs));
	}

	@Override
	public String getType(Uri uri) {
		// Gives no MIME type, unlike the system SMS provider, which names one for the URIs it
		// serves.
		return null;
	}
}
