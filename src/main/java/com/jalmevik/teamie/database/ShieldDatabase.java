/*
 * Records which feed ids the current user has shielded, in a shield_feed table inside the same
 * per-user file that holds the notifications table. InsertShieldFeed and DeleteShieldFeedFromDB
 * change both the static list and the table. Both call GetShieldFeedList first, so the list
 * belongs to the current user before it is edited. GetShieldFeed answers membership from that
 * list.
 */
package com.jalmevik.teamie.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalmevik.teamie.TeamieApplication;
import com.jalmevik.teamie.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the ids of shielded feeds both in the per-user SQLite file and in an in-memory list.
 * Lookups use the list, which is loaded from the file once per user.
 */
public class ShieldDatabase {
	public static String DATA_BASE_NAME;
	public static final String SHIELD_FEED_TABLE_NAME = "shield_feed";
	public static List<Integer> mShieldFeedList = new ArrayList<Integer>();
	/**
	 * Together with mLoadedDataBaseName, this flag decides whether GetShieldFeedList must reload;
	 * both are set only there.
	 */
	private static boolean getFeedListFromDB2Memroy = false;
	private static String mLoadedDataBaseName;
	
	public static void InsertShieldFeed(Context context, int objectId) {
		DATA_BASE_NAME = "teamie_" + PreferenceUtil.getCurrentUserId();
		// The check loads the current user's list first, so an id already stored is skipped
		// instead of hitting the feedId primary key.
		if (!GetShieldFeed(objectId)) { 
			mShieldFeedList.add(objectId);
			ContentValues values = new ContentValues(); 
		      values.put("feedId", objectId);   
		      ShieldDatabaseHelper notificationDatabaseHelper = 
		      			new ShieldDatabaseHelper(context,
		    	    	         DATA_BASE_NAME, null, 1);
		      SQLiteDatabase db = notificationDatabaseHelper.getWritableDatabase();
		      db.insert(SHIELD_FEED_TABLE_NAME, null, values);
		      db.close();
		}
	}
	
	/**
	 * Loads the list from the file on first use for each user. It then answers from memory only,
	 * so rows written by other means are not seen.
	 */
	public static boolean GetShieldFeed(int feedId) {
		GetShieldFeedList();
		
		boolean getShieldOrnot = false;
		for (int i = 0; i < mShieldFeedList.size(); i++) {
			// feedId is an int, so the Integer element is unboxed and compared by value.
			if (mShieldFeedList.get(i) == feedId) {
				getShieldOrnot = true;
				break;
			}
		}
		return getShieldOrnot;
	}
	
	public static void GetShieldFeedList() {
		String currentDataBaseName = "teamie_" + PreferenceUtil.getCurrentUserId();
		// Reloads on first use or when the user id has changed. Example: after loading teamie_5, a
		// switch to user 7 clears the list and reads teamie_7.
		if (!getFeedListFromDB2Memroy || !currentDataBaseName.equals(mLoadedDataBaseName)) { 
			mLoadedDataBaseName = currentDataBaseName;
			mShieldFeedList.clear();
			getFeedListFromDB2Memroy = true;
			DATA_BASE_NAME = "teamie_" + PreferenceUtil.getCurrentUserId();
			SQLiteDatabase db = TeamieApplication.getAppContext().openOrCreateDatabase(DATA_BASE_NAME, Context.MODE_PRIVATE, null);
			String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + SHIELD_FEED_TABLE_NAME
		                + "(feedId INTEGER PRIMARY KEY)";
			db.execSQL(CREATE_TABLE);
			String Search_TABLE = "SELECT * FROM " + SHIELD_FEED_TABLE_NAME;
		    Cursor cur = db.rawQuery(Search_TABLE,new String[]{});
		    while(cur.moveToNext()){    
		    	mShieldFeedList.add(cur.getInt(cur.getColumnIndex("feedId")));
		    }
		    db.close();
			cur.close();
		}
	}
	
	public static void DeleteShieldFeedFromDB(int feedId) {
		// Loads the list from the file if needed, so the id can be removed from it as well.
		GetShieldFeedList();
		DATA_BASE_NAME = "teamie_" + PreferenceUtil.getCurrentUserId();
		SQLiteDatabase db = TeamieApplication.getAppContext().openOrCreateDatabase(DATA_BASE_NAME, Context.MODE_PRIVATE, null);
		String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + SHIELD_FEED_TABLE_NAME
	                + "(feedId INTEGER PRIMARY KEY)";
		db.execSQL(CREATE_TABLE);
		for (int i = 0; i < mShieldFeedList.size(); i++) {
			if (mShieldFeedList.get(i) == feedId) {
				// i is an int, so this removes by position, not by value; the break stops after
				// the first match, since insertion keeps ids unique.
				mShieldFeedList.remove(i);
				break;
			}
		}
		// If no row has this id, nothing is deleted, and the list was left unchanged above.
		db.delete(SHIELD_FEED_TABLE_NAME, "feedId =" + feedId, null);
	}
	
	public static class ShieldDatabaseHelper extends SQLiteOpenHelper {

        public ShieldDatabaseHelper(Context context, String name,
              SQLiteDatabase.CursorFactory factory, int version) {
           super(context, name, factory, version);
        }

        /**
         * These shorter constructors fill in a null cursor factory and version 1.
         */
        public ShieldDatabaseHelper(Context context, String name, int version) {
           this(context, name, null, version);
        }

        public ShieldDatabaseHelper(Context context, String name) {
           this(context, name, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
           // Runs only when the file's version is 0; if NoticesDatabaseHelper opened the file
           // first, this is skipped. GetShieldFeedList therefore also creates the table, and
           // InsertShieldFeed calls it before writing.
           String ShieldTableCreationSQL =
                 "CREATE TABLE IF NOT EXISTS " + SHIELD_FEED_TABLE_NAME
                   + "(feedId INTEGER PRIMARY KEY)";
           db.execSQL(ShieldTableCreationSQL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
     }
}
