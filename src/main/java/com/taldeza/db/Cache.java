/*
 * Keeps a local SQLite cache of feed items and user profiles in two tables, feed and user, of the
 * database named cache. DatabaseHelper creates both tables on first use and drops and recreates
 * them when the version changes. Each query method gets the database from the helper, runs its
 * query and closes it before returning, so none of them depends on open() having been called
 * first. Users are looked up and upserted by uid and handed back as a JSONObject. Feeds are
 * inserted once per feedid and read back by feedid, largest first, either as the newest single row
 * or as a page of JSONObjects.
 */
package com.taldeza.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Cache {

	/**
	 * Column names of the feed table, used both as ContentValues keys and in query projections;
	 * KEY_ROWID and KEY_UID are also used against the user table, which has columns of the same
	 * names.
	 */
	public static final String KEY_ROWID = "_id";
	public static final String KEY_ID = "feedid";
	public static final String KEY_UID = "uid";
	public static final String KEY_TID = "tid";
	public static final String KEY_NICK = "nick";
	public static final String KEY_TNICK = "tnick";
	public static final String KEY_CONTENT = "content";
	public static final String KEY_DATE = "feed_date";
	public static final String KEY_ICON = "icon";
	public static final String KEY_CPHOTO = "c_photo";
	public static final String KEY_UNIVERCITY = "univercity";
	public static final String KEY_STAT = "stat";

	private static final String TAG = "Cache";
	private static final String DATABASE_NAME = "cache";
	private static final String DATABASE_TABLE = "feed";
	private static final String DATABASE_TABLE2 = "user";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade, which discards every cached feed and
	 * user row.
	 */
	private static final int DATABASE_VERSION = 1;

	private DatabaseHelper DBHelper;
	/**
	 * Set by open(); the query methods below each use their own local handle from the helper
	 * instead.
	 */
	private SQLiteDatabase db;

	/**
	 * SQLite does not enforce the char(n) lengths, so longer strings are stored whole.
	 */
	private static final String DATABASE_CREATE1 = "create table feed (_id integer primary key autoincrement, "
																+ "feedid integer NULL, "
																+ "uid integer NULL, "
																+ "tid integer NULL,"
																+ "nick char(32) NULL, "
																+ "tnick char(32) NULL, "
																+ "content char(256) NULL, "
																+ "feed_date date NULL, "
																+ "icon char(32) NULL, "
																+ "c_photo char(128) NULL, "
																+ "univercity char(128) NULL,"
																+ "stat int(1));";
	/**
	 * The schema puts no unique constraint on uid; one row per uid is kept only because
	 * editOrSaveUser looks for an existing row before inserting.
	 */
	private static final String DATABASE_CREATE2 = "create table user (_id integer primary key autoincrement,"
																+ "uid integer NULL, "
																+ "username char(64) NULL, "
			 													+ " c_sex int(1), "
																+ "c_name char(64) NULL, "
																+ "c_desciption char(64) NULL, "
																+ "c_photo char(64) NULL,"
																+ "c_photo1 char(64) NULL, "
																+ "c_photo2 char(64) NULL, "
																+ "c_url char(64) NULL, "
																+ "c_birthday char(64) NULL,"
																+ "common_friends_list char(128) NULL,"
																+ "c_city char(64) NULL, "
																+ "c_followers_f INTEGER, "
																+ "c_followers_t INTEGER, "
																+ "uc_feeds INTEGER,"
																+ "up_pm_h INTEGER, "
																+ "enc_count INTEGER, "
																+ "common_friends INTEGER, "
																+ "friend_flag INTEGER, "
																+ "universityin_desc char(256) NULL,"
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
			db.execSQL(DATABASE_CREATE2);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			// Both tables are dropped before onCreate, because its plain create table statements
			// would fail on a table that still exists.
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE2);
			onCreate(db);
		}
	}

	public Cache(Context ctx) {
		this.context = ctx;
		DBHelper = new DatabaseHelper(context);
		Log.d(TAG, "db init");
	}

	/**
	 * Returns this so it can be chained after the constructor; the first getWritableDatabase call
	 * creates the file and runs onCreate, and throws if the database cannot be opened.
	 */
	public Cache open() throws SQLException {
		Log.d(TAG, "db open");
		db = DBHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Closes the helper's database, the same instance the per-method getWritableDatabase calls
	 * return.
	 */
	public void close() {
		Log.d(TAG, "db close");
		DBHelper.close();
	}

	/**
	 * Reads the row whose uid equals the argument and copies its columns into a JSONObject keyed
	 * by column name, returning null when no row matches or a put fails. The projection order
	 * fixes the cursor indexes below, so a column added to or moved in this list must be moved in
	 * the getString calls as well.
	 */
	public JSONObject getUser(String uid) {
		JSONObject user = null;
		SQLiteDatabase db = DBHelper.getWritableDatabase();
		Cursor mCursor = db.query(DATABASE_TABLE2, 
				new String[] { KEY_ROWID, "uid", "username", "c_sex","c_name", "c_desciption", "c_photo", "c_photo1", "c_photo2", "c_url", "c_birthday", "c_city", "c_followers_f","c_followers_t", "uc_feeds", "up_pm_h", "enc_count", "common_friends", "friend_flag", "universityin_desc", "common_friends_list" }, 
				"uid=?", new String[] { String.valueOf(uid) }, null, null, null, null);
		if (mCursor.getCount() > 0) {
			// If several rows share the uid, only the first one the cursor returns is used.
			mCursor.moveToFirst();
			String id = mCursor.getString(0);
			String i_uid = mCursor.getString(1);
			String  u_username = mCursor.getString(2);
			String  u_sex = mCursor.getString(3);
			String  u_name = mCursor.getString(4);
			String u_desc = mCursor.getString(5);
			String u_photo = mCursor.getString(6);
			String u_photo1 = mCursor.getString(7);
			String u_photo2 = mCursor.getString(8);
			String u_url = mCursor.getString(9);
			String u_birthday = mCursor.getString(10);
			String u_city = mCursor.getString(11);
			String u_fs_f  = mCursor.getString(12);
			String u_fs_t = mCursor.getString(13); 
			String u_feeds = mCursor.getString(14);
			String u_ups = mCursor.getString(15);
			String u_encount =  mCursor.getString(16);
			String u_itcount = mCursor.getString(17); 
			String u_isfriend = mCursor.getString(18);
			String u_univercity = mCursor.getString(19);
			String u_friendlist = mCursor.getString(20);
			
			// The cursor and database are closed before the JSON is built, so the catch below can
			// return without leaving them open.
			mCursor.close();
			db.close();
			// JSONObject.put with a null value leaves the key out. NULL columns therefore drop out
			// of the result, except the seven below, which are mapped to "" (the profile reads them all).
			user = new JSONObject();
			try {
				user.put("uid", i_uid);
				user.put("username", u_username);
				user.put("c_sex", u_sex);
				user.put("c_name", u_name);
				user.put("c_desciption", u_desc == null?"":u_desc);
				user.put("c_photo", u_photo == null?"":u_photo);
				user.put("c_photo1", u_photo1 == null?"":u_photo1);
				user.put("c_photo2", u_photo2 == null?"":u_photo2);
				user.put("c_url", u_url);
				user.put("c_birthday", u_birthday == null?"":u_birthday);
				user.put("c_city", u_city);
				user.put("c_followers_f", u_fs_f);
				user.put("c_followers_t", u_fs_t);
				user.put("uc_feeds", u_feeds);
				user.put("up_pm_h", u_ups);
				user.put("enc_count", u_encount);
				user.put("common_friends", u_itcount);
				user.put("friend_flag", u_isfriend);
				user.put("universityin_desc", u_univercity == null?"":u_univercity);
				user.put("common_friends_list", u_friendlist == null?"":u_friendlist);

			} catch (JSONException e) {
				e.printStackTrace();
				Log.d(TAG, "error when get user:" + e.getMessage());
				return null;
			}
			Log.d(TAG, "db getUser:" + uid + "|ok|"+ u_friendlist);
		}else{
			db.close();
			Log.d(TAG, "db getUser:" + uid + "|null");
			user = null;
		}
		return user;
	}
	
	/** Inserts the user, or updates the existing row; returns the new row id or the stored uid. */
	public long editOrSaveUser(String i_uid, String u_username, String u_sex, String u_name, String u_desc, String u_photo, String u_photo1, String u_photo2, String u_url, String u_birthday, String u_city,
			String u_fs_f, String u_fs_t, String u_feeds, String u_ups, String u_encount, String u_itcount, String u_isfriend,String u_univercity,String u_friendlist){
		
		// Null and empty arguments are left out of the values, so on update those columns keep
		// their stored value and on insert they stay NULL; uid is always put. For example, passing
		// "" for u_city updates the other fields and leaves the old city in place.
		SQLiteDatabase db = DBHelper.getWritableDatabase();
		ContentValues initialValues = new ContentValues();
		initialValues.put("uid", i_uid);
		if(u_username != null && !u_username.equals(""))
			initialValues.put("username", u_username);
		if(u_sex != null && !u_sex.equals(""))
			initialValues.put("c_sex", u_sex);
		if(u_name != null && !u_name.equals(""))
			initialValues.put("c_name", u_name);
		if(u_desc != null && !u_desc.equals(""))
			initialValues.put("c_desciption", u_desc);
		if(u_photo != null && !u_photo.equals(""))
			initialValues.put("c_photo", u_photo);
		if(u_photo1 != null && !u_photo1.equals(""))
			initialValues.put("c_photo1", u_photo1);
		if(u_photo2 != null && !u_photo2.equals(""))
			initialValues.put("c_photo2", u_photo2);
		if(u_url != null && !u_url.equals(""))
			initialValues.put("c_url", u_url);
		if(u_birthday != null && !u_birthday.equals(""))
			initialValues.put("c_birthday", u_birthday);
		if(u_city != null && !u_city.equals(""))
			initialValues.put("c_city", u_city);
		if(u_fs_f != null && !u_fs_f.equals(""))
			initialValues.put("c_followers_f", u_fs_f);
		if(u_fs_t != null && !u_fs_t.equals(""))
			initialValues.put("c_followers_t", u_fs_t);
		if(u_feeds != null && !u_feeds.equals(""))
			initialValues.put("uc_feeds", u_feeds);
		if(u_ups != null && !u_ups.equals(""))
			initialValues.put("up_pm_h", u_ups);
		if(u_encount != null && !u_encount.equals(""))
			initialValues.put("enc_count", u_encount);
		if(u_itcount != null && !u_itcount.equals(""))
			initialValues.put("common_friends", u_itcount);
		if(u_isfriend != null && !u_isfriend.equals(""))
			initialValues.put("friend_flag", u_isfriend);
		if(u_univercity != null && !u_univercity.equals(""))
			initialValues.put("universityin_desc", u_univercity);
		if(u_friendlist != null && !u_friendlist.equals(""))
			initialValues.put("common_friends_list", u_friendlist);
		
		
		// Looks up the row for this uid to choose between insert and update.
		Cursor mCursor = db.query(DATABASE_TABLE2, new String[] { KEY_ROWID, KEY_UID }, KEY_UID + "=?", new String[] { String.valueOf(i_uid) }, null, null, null, null);
		long ret = 0;
		if (mCursor.getCount() == 0) {
			// insert gives the new _id, or -1 if SQLite rejects the row.
			ret = db.insert(DATABASE_TABLE2, null, initialValues);
			Log.d(TAG, "save user:" + i_uid + "-ret:" + ret);
		}else{
			mCursor.moveToFirst();
			String xid =  mCursor.getString(1);
			// Updates by the _id of the first matching row; the count of changed rows is not used,
			// so the uid is returned either way.
			if (db.update(DATABASE_TABLE2, initialValues, KEY_ROWID + "=" + mCursor.getString(0), null) > 0) {
			}
			// On update the result is the stored uid parsed as a long, not a row id; this throws
			// NumberFormatException when the stored uid is not a decimal number.
			ret = Long.parseLong(xid);
			Log.d(TAG, "update user:" + i_uid + "-ret:" + ret + "-xid:" + xid);
		}	
			
		mCursor.close();
		db.close();
		return ret;
		
	}

	/**
	 * Inserts a feed row only when no row has the same feedid, returning the new _id, -1 if the
	 * insert fails, or 0 when the feedid is already cached, in which case the existing row is left
	 * unchanged.
	 */
	public long insertFeed(String id, String uid,String tid,String nick, String tnick, String content,
			String date, String icon, String cphoto,String univercity, String stat) {

		SQLiteDatabase db = DBHelper.getWritableDatabase();
		Cursor mCursor = db.query(DATABASE_TABLE, new String[] { KEY_ROWID, KEY_ID }, KEY_ID + "=?", new String[] { String.valueOf(id) }, null, null, null, null);
		
		if (mCursor.getCount() == 0) {
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_ID, id);
			initialValues.put(KEY_UID, uid);
			initialValues.put(KEY_TID, tid);
			initialValues.put(KEY_NICK, nick);
			initialValues.put(KEY_TNICK, tnick);
			initialValues.put(KEY_CONTENT, content);
			initialValues.put(KEY_DATE, date);
			initialValues.put(KEY_ICON, icon);
			initialValues.put(KEY_CPHOTO, cphoto);
			initialValues.put(KEY_UNIVERCITY, univercity);
			initialValues.put(KEY_STAT, stat);
			
			long ret = db.insert(DATABASE_TABLE, null, initialValues);
			Log.d(TAG, "INSERT FEED (" + ret + "):" + id + "|" + uid + "|" + tid +"|"+ nick + "|" + tnick + "|" + content + "|" + date + "|" + icon + "|" + cphoto + "|" + univercity + "|" + stat );
		
			mCursor.close();
			db.close();
			return ret;
		}else{
			Log.d(TAG, "FEED EXISTS:" + id );
			mCursor.close();
			db.close();
		}
		return 0;
		
	}
	
	/**
	 * Finds the row where the user is either uid or tid with the largest feedid and returns {_id,
	 * feedid} as strings, or null when there is none. feedid has integer affinity, so numeric ids
	 * compare as numbers and 100 sorts above 99.
	 */
	public String [] getLastFeed(String uid){
		String ret [] = null;
		SQLiteDatabase db = DBHelper.getWritableDatabase();
		Cursor mCursor = db.query(DATABASE_TABLE, new String[] { KEY_ROWID, KEY_ID }, 
				"uid=? OR tid=?", new String[] { String.valueOf(uid), String.valueOf(uid) }, null, null, KEY_ID + " DESC","1");
		if (mCursor.getCount() != 0) {
				mCursor.moveToFirst();
				String id = mCursor.getString(1);
				String rid = mCursor.getString(0);
				ret = new String[2];
				ret[0] = rid;
				ret[1] = id;
				mCursor.close();
				db.close();
				Log.d(TAG, "db getLastFeed:" + uid + "|" + ret[0] + "-" + ret[1] );
		}else{
			mCursor.close();
			db.close();
			Log.d(TAG, "db getLastFeed:" + uid + "|null" );
		}
		return ret;
	}
	
	/**
	 * Returns one page of the rows whose uid is the user, largest feedid first, as JSONObjects;
	 * rows where the user is only tid are not included, and the list is empty when nothing
	 * matches.
	 */
	public List<JSONObject> getFeeds(String uid,String reqtype, int limit,int offset) {
		List<JSONObject> feedsList = new ArrayList<JSONObject>();
		SQLiteDatabase db = DBHelper.getWritableDatabase();
		
		Log.d(TAG, "db getFeeds:" + limit + "-" + offset);
		String where = KEY_UID + "=?";
		// reqtype "2" narrows the page to rows whose icon is 'encounter'; any other value, null
		// included, returns all of the user's rows.
		if(reqtype != null && reqtype.equals("2"))
			where = where + "AND "+ KEY_ICON +"=\'encounter\'";
		// The limit string is "offset,limit", SQLite's LIMIT offset, count form: offset 20 and
		// limit 10 give "20,10", the 21st to 30th rows. distinct is set, but _id is in the
		// projection, so no two rows merge.
		Cursor mCursor = db.query(true, DATABASE_TABLE, new String[] { KEY_ROWID, KEY_ID, KEY_UID, KEY_TID, KEY_NICK ,KEY_TNICK ,KEY_CONTENT, KEY_DATE, KEY_ICON, KEY_CPHOTO, KEY_UNIVERCITY, KEY_STAT }, where , new String[] { String.valueOf(uid) }, null, null, KEY_ID + " DESC",offset + "," + limit);
		
		if (mCursor.getCount() != 0) {
			mCursor.moveToFirst();
			do {
				JSONObject feed = new JSONObject();
				String id = mCursor.getString(0);
				String aid = mCursor.getString(1);
				String u_id = mCursor.getString(2);
				String tid = mCursor.getString(3);
				String a_nick = mCursor.getString(4);
				String t_nick = mCursor.getString(5);
				String content = mCursor.getString(6);
				String date = mCursor.getString(7);
				String icon = mCursor.getString(8);
				String cphoto = mCursor.getString(9);
				String univercity = mCursor.getString(10);
				String stat = mCursor.getString(11);
				
				try {
					feed.put("id", id);
					feed.put("feedid", aid);
					feed.put("uid", u_id);
					feed.put("tid", tid);
					feed.put("nick", a_nick);
					feed.put("tnick", t_nick);
					feed.put("content", content);
					// The date gets a "(c)" suffix; a NULL date becomes "null(c)" through string
					// concatenation.
					feed.put("date", date+"(c)");
					feed.put("icon", icon);	
					feed.put("c_photo", cphoto);
					feed.put("univercity", univercity);
					feed.put("stat", stat);
					
					feedsList.add(feed);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.d(TAG, "FEED:" + id + "|" + aid + "|" + u_id + "|" + tid +"|"+ a_nick + "|" + t_nick + "|" + content + "|" + date + "|" + icon + "|" + cphoto + "|" + univercity + "|" + stat ); 
			} while (mCursor.moveToNext());
		}
		mCursor.close();
		db.close();
		return feedsList;
	}
	

}
