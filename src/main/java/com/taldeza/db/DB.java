/*
 * Records Bluetooth encounters in the enc table of the SQLite database named hi, one row per
 * sighting with device address, name, type, phone number, user name, location, start and end times
 * and a stat value. insertInfo adds a row with stat "0" and both times set to now;
 * getLastBtInfoByAddr returns the newest row id and bye_time for an address, and updateBtByeTime
 * moves a row's bye_time to now. getAllInfos serialises every row whose stat is not 1, getUnReadBt
 * counts those same rows, and updateInfoStat sets a row's stat. Each method gets the database from
 * the helper and closes it before returning.
 */
package com.taldeza.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.taldeza.util.DateTimeHelper;
import com.taldeza.util.VeDate;

public class DB {

	public static final String KEY_ROWID = "_id";
	public static final String KEY_BTADDR = "btaddr";
	public static final String KEY_BTNAME = "btname";
	public static final String KEY_BTTYPE = "bttype";
	public static final String KEY_MOBILENO = "mobileno";
	public static final String KEY_USERNAME = "username";
	public static final String KEY_ENC_TIME = "enc_time";
	public static final String KEY_LATITUDE = "latitude";
	public static final String KEY_LONGITUDE = "longitude";
	public static final String KEY_BYE_TIME = "bye_time";
	public static final String KEY_STAT = "stat";

	private static final String TAG = "DB";
	private static final String DATABASE_NAME = "hi";
	private static final String DATABASE_TABLE = "enc";
	private static final int DATABASE_VERSION = 1;

	private DatabaseHelper DBHelper;
	private SQLiteDatabase db;

	private static final String DATABASE_CREATE1 = "create table enc (_id integer primary key autoincrement, "
																+ "btaddr char(32), "
																+ "btname char(32), "
																+ "bttype char(16), "
																+ "mobileno char(16), "
																+ "username char(64), "
																+ "enc_time date, "
																+ "latitude char(32), "
																+ "longitude char(32), "
																+ "bye_time date,"
																+ "uid integer, "
																+ "stat int(1));";

	private final Context context;

	private static class DatabaseHelper extends SQLiteOpenHelper {
		
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.d(TAG, "db create" + DATABASE_CREATE1);
			db.execSQL(DATABASE_CREATE1);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			// Dropping first lets onCreate's plain create table run without failing on an existing
			// table.
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(db);
		}
	}

	public DB(Context ctx) {
		this.context = ctx;
		DBHelper = new DatabaseHelper(context);
		Log.d(TAG, "db init");
	}

	public DB open() throws SQLException {
		Log.d(TAG, "db open");
		db = DBHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		Log.d(TAG, "db close");
		DBHelper.close();
	}

	/**
	 * Returns {_id, bye_time} of the row with the highest _id for this address, which is the most
	 * recently inserted one, or null when the address has no rows.
	 */
	public String [] getLastBtInfoByAddr(String btaddr){
		String ret [] = null;
		SQLiteDatabase db = DBHelper.getWritableDatabase();
		Cursor mCursor = db.query(DATABASE_TABLE, new String[] { KEY_ROWID, KEY_BTADDR, KEY_ENC_TIME, KEY_BYE_TIME }, 
				KEY_BTADDR + "=?", new String[] { String.valueOf(btaddr) }, null, null, KEY_ROWID + " DESC","1");
		if (mCursor.getCount() != 0) {
				mCursor.moveToFirst();
				String last = mCursor.getString(3);
				String id = mCursor.getString(0);
				ret = new String[2];
				ret [0] = id;
				ret [1] = last;
				mCursor.close();
				db.close();
		}else{
			mCursor.close();
			db.close();
		}
		return ret;
	}
	
	/**
	 * Sets bye_time to the current time string from VeDate; returns true only when a row with this
	 * _id exists and was changed.
	 */
	public boolean updateBtByeTime(long rowId) {
		SQLiteDatabase db = DBHelper.getWritableDatabase();
		Log.d(TAG, "updateBtByeTime:" + rowId);
		ContentValues args = new ContentValues();
		args.put(KEY_BYE_TIME, VeDate.getStringDate());
		boolean ret = db.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
		db.close();
		return ret;
	}

	public long insertInfo(String btaddr, String btname, String bttype, String mobileno, String username, String latitude, String longitude) {
		Log.d(TAG, "insertInfo");
		SQLiteDatabase db = DBHelper.getWritableDatabase();
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_BTADDR, btaddr);
		initialValues.put(KEY_BTNAME, btname);
		initialValues.put(KEY_BTTYPE, bttype);
		initialValues.put(KEY_MOBILENO, mobileno);
		initialValues.put(KEY_USERNAME, username);
		initialValues.put(KEY_LONGITUDE, longitude);
		initialValues.put(KEY_LATITUDE, latitude);
		initialValues.put(KEY_STAT, "0");
		// One timestamp is used for both columns, so a new row has equal start and end times until
		// updateBtByeTime runs.
		String now = VeDate.getStringDate();
		initialValues.put(KEY_ENC_TIME, now);
		initialValues.put(KEY_BYE_TIME, now);
		long ret = db.insert(DATABASE_TABLE, null, initialValues);
		db.close();
		return ret;
	}
	
	/**
	 * Returns true only when a row with this _id exists and its stat was written.
	 */
	public boolean updateInfoStat(long rowId, String status) {
		SQLiteDatabase db = DBHelper.getWritableDatabase();
		Log.d(TAG, "updateInfoStat:" + rowId);
		ContentValues args = new ContentValues();
		args.put(KEY_STAT, status);
		boolean ret = db.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
		db.close();
		return ret;
	}
	
	/**
	 * Builds one line per row whose stat is not 1, fields joined by "|" in the order _id, btaddr,
	 * bttype, btname, mobileno, enc_time, stat, bye_time, latitude, longitude, which puts type
	 * before name unlike the projection. NULL fields print as "null", trim drops the final
	 * newline, and with no rows the result is "". Rows with a NULL stat are skipped too, since
	 * NULL!=1 is not true in SQL.
	 */
	public String getAllInfos(){
		SQLiteDatabase db = DBHelper.getWritableDatabase();
		Log.d(TAG, "db getAllInfos");
		Cursor mCursor = db.query(true, DATABASE_TABLE, new String[] { KEY_ROWID, KEY_BTADDR, KEY_BTNAME, KEY_BTTYPE, KEY_MOBILENO, KEY_ENC_TIME, KEY_STAT ,KEY_BYE_TIME, KEY_LATITUDE, KEY_LONGITUDE }, "stat!=1" , null, null, null, null, null);
		String feeds = "";
		if (mCursor.getCount() != 0) {
			mCursor.moveToFirst();
			do {
				String rid = mCursor.getString(0);
				String btaddr = mCursor.getString(1);
				String btname = mCursor.getString(2);
				String bttype = mCursor.getString(3);
				String mobile = mCursor.getString(4);
				String enc_time = mCursor.getString(5);
				String stat = mCursor.getString(6);
				String bye_time = mCursor.getString(7);
				String latitude = mCursor.getString(8);
				String longitude = mCursor.getString(9);
				
				Log.d(TAG, "UPLOAD:" + rid + "|" + btaddr + "|" + bttype + "|" + btname + "|" + mobile + "|" + enc_time + "|" + stat + "|" + bye_time+ "|" + latitude+ "|" + longitude );
				feeds +=   rid + "|" + btaddr + "|" + bttype + "|" + btname + "|" + mobile + "|" + enc_time + "|" + stat + "|" + bye_time+ "|" + latitude+ "|" + longitude + "\n";
			} while (mCursor.moveToNext());
		}
		mCursor.close();
		db.close();
		return feeds.trim();
	}

	/**
	 * Counts rows with enc_time at or after the string from DateTimeHelper.getTodayFull(); the
	 * comparison runs in SQLite on the stored values, so it matches today's rows only while that
	 * string and VeDate.getStringDate() use a format that sorts in time order.
	 */
	public int getAllBtForToday(){
		int ret = 0;
		SQLiteDatabase db = DBHelper.getWritableDatabase();
		Cursor mCursor = db.query(DATABASE_TABLE, new String[] { KEY_ROWID}, "enc_time>='" + DateTimeHelper.getTodayFull() + "'", null, null, null, null, null);
		ret = mCursor.getCount();
		mCursor.close();
		db.close();
		return ret;
	}

	/**
	 * Uses the same stat!=1 filter as getAllInfos, so the count equals the number of lines that
	 * method returns.
	 */
	public int getUnReadBt(){
		int ret = 0;
		SQLiteDatabase db = DBHelper.getWritableDatabase();
		Cursor mCursor = db.query(DATABASE_TABLE, new String[] { KEY_ROWID}, "stat!=1" , null, null, null, null);
		ret = mCursor.getCount();
		mCursor.close();
		db.close();
		return ret;
	}

}
