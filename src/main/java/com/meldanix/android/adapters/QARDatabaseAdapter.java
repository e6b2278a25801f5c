/*
 * Stores QAR objects in one SQLite table, turning each into strings with QAR's implode methods and
 * rebuilding it with the explode methods. open must be called before any other method and close
 * after, since all of them use the db field it sets. Rows are found either by the autoincrement
 * _id or by qarcodeid. removeQAR only clears the active flag, while deleteQAR drops the row.
 */
package com.meldanix.android.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenvolio.library.android.Util;
import com.meldanix.android.model.QAR;

public class QARDatabaseAdapter {

	public static final String KEY_ID			= "_id";
	public static final String KEY_QARCODEID	= "qarcodeid";
	public static final String KEY_DATA			= "data";
	public static final String	KEY_IS_FAVORITE	= "is_favorite";
	public static final String KEY_NOTE			= "note";
	public static final String KEY_NOTE_IMAGES	= "note_images";
	public static final String KEY_ACTIVE		= "active";
	public static final String KEY_LAST_VIEWED	= "last_viewed";

	/**
	 * These indexes match the projection order used by every query below, with _id at 0;
	 * reordering a projection means updating them.
	 */
	public static final int QARCODEID_COLUMN	= 1;
	public static final int DATA_COLUMN			= 2;
	public static final int IS_FAVORITE_COLUMN	= 3;
	public static final int NOTE_COLUMN			= 4;
	public static final int NOTE_IMAGES_COLUMN	= 5;
	public static final int ACTIVE_COLUMN		= 6;
	public static final int LAST_VIEWED_COLUMN	= 7;

	private static final String DATABASE_NAME	= "qarList.db";
	private static final String DATABASE_TABLE	= "qars";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade, which drops every stored row.
	 */
	private static final int DATABASE_VERSION	= 1;

	private SQLiteDatabase	db;
	private qarDBOpenHelper	dbHelper;

	private final Context context;

	public QARDatabaseAdapter(Context _context) {
		context = _context;
		dbHelper = new qarDBOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * If a writable database cannot be opened, it falls back to a read-only one, and any later
	 * insert, update or delete will then fail.
	 */
	public void open() throws SQLiteException {
		try {
			db = dbHelper.getWritableDatabase();
		} catch (SQLiteException ex) {
			db = dbHelper.getReadableDatabase();
		}
	}

	public void close() {
		db.close();	
	}

	/**
	 * Returns the new row id, or -1 when SQLiteDatabase.insert fails; new rows always start
	 * active.
	 */
	public long insertQAR(QAR _qar) {
		ContentValues newValues = new ContentValues();
		newValues.put(KEY_QARCODEID,	Integer.valueOf(_qar.getQarCodeId()));
		newValues.put(KEY_DATA,			QAR.ImplodeQAR(_qar, true));
		newValues.put(KEY_IS_FAVORITE,	(_qar.isFavorite() ? 1 : 0));
		newValues.put(KEY_NOTE,			_qar.getNote());
		newValues.put(KEY_NOTE_IMAGES,	QAR.ImplodeNoteImages(_qar));
		newValues.put(KEY_ACTIVE,		1);
		// Stored as epoch milliseconds, which getAllQarsCursor sorts on.
		newValues.put(KEY_LAST_VIEWED,	_qar.getLastViewed().getTime());
		return db.insert(DATABASE_TABLE, null, newValues);
	}

	/**
	 * Only the active flag is cleared; the row stays and is still returned by getAllQarsCursor and
	 * getQar. Returns true when at least one row matched.
	 */
	public boolean removeQAR(long _rowIndex, QAR _qar) {
		ContentValues newValue = new ContentValues();
		newValue.put(KEY_ACTIVE,		0);
		return db.update(DATABASE_TABLE, newValue, KEY_ID + "=" + _rowIndex, null) > 0;
	}

	/**
	 * Removes the row for good; returns false when no row has that _id.
	 */
	public boolean deleteQAR(long _rowIndex) {
		return db.delete(DATABASE_TABLE, KEY_ID + "=" + _rowIndex, null) > 0;
	}

	/**
	 * Rewrites every stored field except qarcodeid and sets active back to 1, so updating a
	 * removed QAR brings it back.
	 */
	public boolean updateQAR(long _rowIndex, QAR _qar) {
		ContentValues newValue = new ContentValues();
		newValue.put(KEY_ACTIVE,		1);
		newValue.put(KEY_DATA,			QAR.ImplodeQAR(_qar, true));
		newValue.put(KEY_IS_FAVORITE,	_qar.isFavorite());
		newValue.put(KEY_NOTE,			_qar.getNote());
		newValue.put(KEY_NOTE_IMAGES,	QAR.ImplodeNoteImages(_qar));
		newValue.put(KEY_LAST_VIEWED,	_qar.getLastViewed().getTime());
		return db.update(DATABASE_TABLE, newValue, KEY_ID + "=" + _rowIndex, null) > 0;
	}

	/**
	 * Returns every row, inactive ones included, most recently viewed first; the caller owns the
	 * cursor and must close it.
	 */
	public Cursor getAllQarsCursor() {
		return db.query(DATABASE_TABLE, 
				new String[] {
					KEY_ID,
					KEY_QARCODEID,
					KEY_DATA,
					KEY_IS_FAVORITE,
					KEY_NOTE,
					KEY_NOTE_IMAGES,
					KEY_ACTIVE,
					KEY_LAST_VIEWED
				}, null, null, null, null, KEY_LAST_VIEWED + " DESC");
	}

	/**
	 * The returned cursor is already on the matching row; with no match the cursor is closed and
	 * an SQLException is thrown.
	 */
	public Cursor setCursorToQar(long _rowIndex) throws SQLException {
		Cursor result = db.query(true, DATABASE_TABLE, 
				new String[] {
					KEY_ID,
					KEY_QARCODEID,
					KEY_DATA,
					KEY_IS_FAVORITE,
					KEY_NOTE,
					KEY_NOTE_IMAGES,
					KEY_ACTIVE,
					KEY_LAST_VIEWED
				}, KEY_ID + "=" + _rowIndex, null, null, null, null, null);
		if ((result.getCount() == 0) || !result.moveToFirst()) {
			result.close();
			throw new SQLException("No items found for row: " + _rowIndex);
		}
		return result;
	}

	/**
	 * All needed columns are read before the cursor is closed; favourite is true only for a stored
	 * value of 1.
	 */
	public QAR getQar(long _rowIndex) throws SQLException {
		Cursor cursor = db.query(true, DATABASE_TABLE, 
				new String[] {
					KEY_ID,
					KEY_QARCODEID,
					KEY_DATA,
					KEY_IS_FAVORITE,
					KEY_NOTE,
					KEY_NOTE_IMAGES,
					KEY_ACTIVE,
					KEY_LAST_VIEWED
				}, KEY_ID + "=" + _rowIndex, null, null, null, null, null);
		if ((cursor.getCount() == 0) || !cursor.moveToFirst()) {
			cursor.close();
			throw new SQLException("No items found for row: " + _rowIndex);
		}
		String	dataString		= cursor.getString(DATA_COLUMN);
		boolean	isFavorite		= (cursor.getInt(IS_FAVORITE_COLUMN) == 1);
		long	lastViewed		= cursor.getLong(LAST_VIEWED_COLUMN);
		String	dataString_note			= cursor.getString(NOTE_COLUMN);
		String	dataString_noteImages	= cursor.getString(NOTE_IMAGES_COLUMN);
		cursor.close();
		QAR result = new QAR();
		QAR.ExplodeQAR(result, dataString, true);
		result.setFavorite(isFavorite);
		result.setLastViewed(lastViewed);
		result.setNote(dataString_note);
		QAR.ExplodeNoteImages(result, dataString_noteImages);
		return result;
	}

	/**
	 * Works like getQar but matches on qarcodeid; if several rows share that id, the first one the
	 * query returns is used.
	 */
	public QAR getQarFromId(long _qarId) throws SQLException {
		Cursor cursor = db.query(true, DATABASE_TABLE, 
				new String[] { 
					KEY_ID,
					KEY_QARCODEID,
					KEY_DATA,
					KEY_IS_FAVORITE,
					KEY_NOTE,
					KEY_NOTE_IMAGES,
					KEY_ACTIVE,
					KEY_LAST_VIEWED
				}, KEY_QARCODEID + "=" + _qarId, null, null, null, null, null);
		if ((cursor.getCount() == 0) || !cursor.moveToFirst()) {
			cursor.close();
			throw new SQLException("No items found for row: " + _qarId);
		}
		String dataString 	= cursor.getString(DATA_COLUMN);
		boolean isFavorite	= (cursor.getInt(IS_FAVORITE_COLUMN) == 1);
		long lastViewed		= cursor.getLong(LAST_VIEWED_COLUMN);
		String dataString_note			= cursor.getString(NOTE_COLUMN);
		String dataString_noteImages	= cursor.getString(NOTE_IMAGES_COLUMN);
		cursor.close();
		QAR result = new QAR();
		QAR.ExplodeQAR(result, dataString, true);
		result.setFavorite(isFavorite);
		result.setLastViewed(lastViewed);
		result.setNote(dataString_note);
		QAR.ExplodeNoteImages(result, dataString_noteImages);
		return result;
	}

	public int getDBIdFromId(long _qarId) throws SQLException {
		Cursor cursor = db.query(true, DATABASE_TABLE, 
				new String[] { 
					KEY_ID,
					KEY_QARCODEID,
					KEY_DATA,
					KEY_IS_FAVORITE,
					KEY_NOTE,
					KEY_NOTE_IMAGES,
					KEY_ACTIVE,
					KEY_LAST_VIEWED
				}, KEY_QARCODEID + "=" + _qarId, null, null, null, null, null);
		if ((cursor.getCount() == 0) || !cursor.moveToFirst()) {
			cursor.close();
			throw new SQLException("No items found for row: " + _qarId);
		}
		// Column 0 is _id in the projection; it is read as an int, so an id above
		// Integer.MAX_VALUE would not fit.
		int qarId = cursor.getInt(0);
		cursor.close();
		return qarId;
	}

	private static class qarDBOpenHelper extends SQLiteOpenHelper {

		/**
		 * note and note_images are declared not null, so a QAR whose note or imploded images are
		 * null cannot be inserted.
		 */
		private static final String DATABASE_CREATE = "create table " +				// Table
				DATABASE_TABLE + " (" + 
				KEY_ID + " integer primary key autoincrement, " +
				KEY_QARCODEID + " integer, " +
				KEY_DATA + " blob not null, " +
				KEY_IS_FAVORITE + " integer, " +
				KEY_NOTE + " blob not null, " +
				KEY_NOTE_IMAGES + " blob not null, " + 
				KEY_ACTIVE + " integer, " +
				KEY_LAST_VIEWED + " long" +
				");";

		public qarDBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase _db) {
			_db.execSQL(DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase _db, int _oldVersion, int _newVersion) {
			// Any version change drops the table and recreates it empty, whatever the old and new
			// numbers are.
			Util.l(Util.Type.w, "Database", 
					"upgrading from version " +
					_oldVersion + " to " +
					_newVersion + ", which will destroy all old data");
			_db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(_db);
		}
	}

}
