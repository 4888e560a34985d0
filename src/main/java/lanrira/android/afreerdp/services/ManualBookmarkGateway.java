/*
 * Keeps manual RDP bookmarks in a private SQLite database and returns them as ManualBookmark
 * objects. The nested helper creates the table the first time the database is opened. Each gateway
 * method opens the database through that helper and runs one query, insert, update or delete keyed
 * by _id, with rows mapped through getContentValues and getBookmarkFromCursor. The owner columns
 * are written only by insert and used only as the filter in findByGatewayUser, so a bookmark
 * object never carries them.
 */
package lanrira.android.afreerdp.services;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import lanrira.android.afreerdp.domain.BookmarkBase;
import lanrira.android.afreerdp.domain.ManualBookmark;

/**
 * The stored manual bookmarks, in the table manual_bookmarks of the database bookmarks.db. Each
 * row belongs to one BYOD server and user, the owner given when it was inserted.
 */
public class ManualBookmarkGateway {

	private static final String DB_NAME = "bookmarks.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "manual_bookmarks";
	private static final String COL_ID = "_id";
	private static final String COL_LABEL = "label";
	private static final String COL_HOSTNAME = "hostname";
	private static final String COL_PORT = "port";
	private static final String COL_USERNAME = "username";
	private static final String COL_PASSWORD = "password";
	private static final String COL_GATEWAY_SERVER = "gateway_server";
	private static final String COL_GATEWAY_USER = "gateway_user";
	/**
	 * The owner columns are left out on purpose, and the order here fixes the indices that
	 * getBookmarkFromCursor reads; adding a column means changing both.
	 */
	private static final String[] COLUMNS = {COL_ID, COL_LABEL, COL_HOSTNAME, COL_PORT, COL_USERNAME, COL_PASSWORD};

	private BookmarkDB bookmarkDB;

	public ManualBookmarkGateway(Context context) {
		// Creating the helper neither opens nor creates the database; that happens on the first
		// getReadableDatabase or getWritableDatabase call.
		bookmarkDB = new BookmarkDB(context);
	}

	/**
	 * The bookmarks of the user on the server, in the order they were stored. Never null.
	 */
	public ArrayList<BookmarkBase> findByGatewayUser(String server, String user) {
		ArrayList<BookmarkBase> bookmarks = new ArrayList<BookmarkBase>();
		// Sorting by _id gives insertion order, because AUTOINCREMENT ids only grow; rows stored
		// as 3, 7 and 8 come back in that order even after row 5 was deleted.
		Cursor cursor = bookmarkDB.getReadableDatabase().query(TABLE, COLUMNS,
				COL_GATEWAY_SERVER + " = ? AND " + COL_GATEWAY_USER + " = ?", new String[]{server, user},
				null, null, COL_ID);
		while (cursor.moveToNext()) {
			bookmarks.add(getBookmarkFromCursor(cursor));
		}
		cursor.close();
		return bookmarks;
	}

	/**
	 * Null when no bookmark has the id.
	 */
	public ManualBookmark findById(long id) {
		ManualBookmark bookmark = null;
		Cursor cursor = bookmarkDB.getReadableDatabase().query(TABLE, COLUMNS,
				COL_ID + " = ?", new String[]{String.valueOf(id)}, null, null, null);
		if (cursor.moveToFirst()) {
			bookmark = getBookmarkFromCursor(cursor);
		}
		cursor.close();
		return bookmark;
	}

	/**
	 * Stores the bookmark for the user on the server and sets its new id, which is also returned
	 * (-1 on failure).
	 */
	public long insert(ManualBookmark bookmark, String server, String user) {
		ContentValues values = getContentValues(bookmark);
		values.put(COL_GATEWAY_SERVER, server);
		values.put(COL_GATEWAY_USER, user);
		// When the insert fails, -1 is returned and is still written into the bookmark as its id.
		long id = bookmarkDB.getWritableDatabase().insert(TABLE, null, values);
		bookmark.setId(id);
		return id;
	}

	/**
	 * Rewrites the stored row with the bookmark's id; the owner is kept. Returns whether a row
	 * was changed.
	 */
	public boolean update(ManualBookmark bookmark) {
		// The owner columns are not in getContentValues, so an update never moves a row to another
		// owner; an id with no row, such as -1, changes nothing and gives false.
		return bookmarkDB.getWritableDatabase().update(TABLE, getContentValues(bookmark),
				COL_ID + " = ?", new String[]{String.valueOf(bookmark.getId())}) > 0;
	}

	/**
	 * Returns whether a row was removed.
	 */
	public boolean delete(long id) {
		return bookmarkDB.getWritableDatabase().delete(TABLE, COL_ID + " = ?",
				new String[]{String.valueOf(id)}) > 0;
	}

	private ContentValues getContentValues(ManualBookmark bookmark) {
		ContentValues values = new ContentValues();
		values.put(COL_LABEL, bookmark.getLabel());
		values.put(COL_HOSTNAME, bookmark.getHostname());
		// port, label and hostname are NOT NULL in the table, so a null label or hostname breaks
		// the schema's rule.
		values.put(COL_PORT, bookmark.getPort());
		values.put(COL_USERNAME, bookmark.getUsername());
		values.put(COL_PASSWORD, bookmark.getPassword());
		return values;
	}

	/**
	 * The cursor must hold COLUMNS in that order.
	 */
	private ManualBookmark getBookmarkFromCursor(Cursor cursor) {
		ManualBookmark bookmark = new ManualBookmark();
		bookmark.setId(cursor.getLong(0));
		bookmark.setLabel(cursor.getString(1));
		bookmark.setHostname(cursor.getString(2));
		bookmark.setPort(cursor.getInt(3));
		bookmark.setUsername(cursor.getString(4));
		bookmark.setPassword(cursor.getString(5));
		return bookmark;
	}

	private static class BookmarkDB extends SQLiteOpenHelper {

		BookmarkDB(Context context) {
			// A null factory makes the helper use the default cursor factory.
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when the database file does not exist yet; existing installs skip it, so a
			// schema change needs a higher DB_VERSION and real onUpgrade code.
			db.execSQL("CREATE TABLE " + TABLE + " ("
					+ COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ COL_LABEL + " TEXT NOT NULL, "
					+ COL_HOSTNAME + " TEXT NOT NULL, "
					+ COL_PORT + " INTEGER NOT NULL, "
					+ COL_USERNAME + " TEXT, "
					+ COL_PASSWORD + " TEXT, "
					+ COL_GATEWAY_SERVER + " TEXT NOT NULL, "
					+ COL_GATEWAY_USER + " TEXT NOT NULL)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Only version 1 exists.
		}
	}
}
