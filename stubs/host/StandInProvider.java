// Stands in for the content providers of other apps on the device that the agent reads and
// writes: contacts, calendar, SMS, the launcher favourites and the kids-mode parental control.
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

/**
 * A working provider that keeps rows in an in-memory SQLite database, one table per first path
 * segment, created on the first insert with the columns seen (columns added as new ones come).
 * content://auth/table[/id] addresses a table or one row, content://auth/id a row of any table
 * (as content://sms/id does). A supplied _id is kept; an insert with an existing _id replaces the
 * row. Query parameters are ignored. For contacts, "contacts" lists each raw contact as a contact
 * (lookup key = its _id) and deleting contacts/lookup/key removes the raw contact and its data.
 * Register it under each authority with Robolectric.setupContentProvider.
 */
public class StandInProvider extends ContentProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		String table = uri.getPathSegments().get(0);
		if (!hasTable(table)) {
			db.execSQL("CREATE TABLE " + quote(table) + " (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
		}
		List<String> columns = columns(table);
		for (String key : values.keySet()) {
			if (!columns.contains(key)) {
				db.execSQL("ALTER TABLE " + quote(table) + " ADD COLUMN " + quote(key) + type(values.get(key)));
			}
		}
		long id = db.insertWithOnConflict(quote(table), "_id", values, SQLiteDatabase.CONFLICT_REPLACE);
		return id < 0 ? null : ContentUris.withAppendedId(
				uri.buildUpon().path(table).clearQuery().build(), id);
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		List<String> segments = uri.getPathSegments();
		if (segments.size() == 1 && "contacts".equals(segments.get(0)) && isContacts(uri)) {
			if (!hasTable("raw_contacts")) {
				return new MatrixCursor(projection != null ? projection : new String[] { "_id", "lookup" });
			}
			return db.query("(SELECT _id, CAST(_id AS TEXT) AS lookup FROM raw_contacts)", projection,
					selection, selectionArgs, null, null, sortOrder);
		}
		for (String table : tables(uri)) {
			Where where = new Where(uri, selection, selectionArgs);
			Cursor c = db.query(quote(table), projection, where.selection, where.args, null, null, sortOrder);
			if (!isId(segments.get(0)) || c.getCount() > 0) {
				return c;
			}
			c.close();
		}
		return new MatrixCursor(projection != null ? projection : new String[0]);
	}

	@Override
	public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = 0;
		for (String table : tables(uri)) {
			Where where = new Where(uri, selection, selectionArgs);
			count += db.update(quote(table), values, where.selection, where.args);
		}
		return count;
	}

	@Override
	public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
		List<String> segments = uri.getPathSegments();
		if (isContacts(uri) && segments.size() == 3 && "lookup".equals(segments.get(1))) {
			String key = segments.get(2);
			if (hasTable("data")) {
				db.delete("data", "raw_contact_id=?", new String[] { key });
			}
			return hasTable("raw_contacts") ? db.delete("raw_contacts", "_id=?", new String[] { key }) : 0;
		}
		int count = 0;
		for (String table : tables(uri)) {
			Where where = new Where(uri, selection, selectionArgs);
			count += db.delete(quote(table), where.selection, where.args);
		}
		return count;
	}

	private static boolean isContacts(Uri uri) {
		return ContactsContract.AUTHORITY.equals(uri.getAuthority());
	}

	/** The existing tables the uri addresses: its first segment, or all tables for content://auth/id. */
	private List<String> tables(Uri uri) {
		List<String> tables = new ArrayList<String>();
		String first = uri.getPathSegments().get(0);
		if (isId(first)) {
			Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'"
					+ " AND name NOT LIKE 'sqlite_%' AND name!='android_metadata'", null);
			while (c.moveToNext()) {
				tables.add(c.getString(0));
			}
			c.close();
		} else if (hasTable(first)) {
			tables.add(first);
		}
		return tables;
	}

	private boolean hasTable(String table) {
		Cursor c = db.rawQuery("SELECT 1 FROM sqlite_master WHERE type='table' AND name=?", new String[] { table });
		boolean found = c.getCount() > 0;
		c.close();
		return found;
	}

	private List<String> columns(String table) {
		List<String> columns = new ArrayList<String>();
		Cursor c = db.rawQuery("PRAGMA table_info(" + quote(table) + ")", null);
		while (c.moveToNext()) {
			columns.add(c.getString(c.getColumnIndex("name")));
		}
		c.close();
		return columns;
	}

	/** The column type for the first value seen, so that "col=?" with a string arg matches numbers. */
	private static String type(Object value) {
		if (value instanceof Number || value instanceof Boolean) {
			return value instanceof Float || value instanceof Double ? " REAL" : " INTEGER";
		}
		return value instanceof byte[] ? " BLOB" : value instanceof String ? " TEXT" : "";
	}

	private static boolean isId(String segment) {
		return segment.matches("\\d+");
	}

	private static String quote(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	/** The caller's selection, narrowed to one _id when the uri ends in one. */
	private static class Where {
		String selection;
		String[] args;

		Where(Uri uri, String selection, String[] selectionArgs) {
			this.selection = selection;
			this.args = selectionArgs;
			String last = uri.getLastPathSegment();
			if (last != null && isId(last)) {
				this.selection = "_id=?" + (selection == null ? "" : " AND (" + selection + ")");
				this.args = new String[1 + (selectionArgs == null ? 0 : selectionArgs.length)];
				this.args[0] = last;
				if (selectionArgs != null) {
					System.arraycopy(selectionArgs, 0, this.args, 1, selectionArgs.length);
				}
			}
		}
	}
}
