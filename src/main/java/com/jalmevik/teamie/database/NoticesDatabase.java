/*
 * Mirrors the read and handled state of user notifications in a SQLite file named after the
 * current user id, in a table keyed by notification object id. UpdateStatusFromDataBase is the
 * main entry point. It marks a fetched list as unread or read based on the badge count, overlays
 * any stored state, and writes new ids back through InsertNoticeToDataBase, which updates an
 * existing row or inserts a new one. Every method rebuilds DATA_BASE_NAME from the current user
 * and opens and closes its own connection, so calls made after a user change reach that user's
 * file. The static formerSize and isCreating fields carry state between successive fetches.
 */
package com.jalmevik.teamie.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalmevik.teamie.model.notification.user.UserNotificationBaseModel;
import com.jalmevik.teamie.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class NoticesDatabase {
    public static String DATA_BASE_NAME;

    private static int mDBUnreadSum;
	public static final String NOTIFICATION_TABLE_NAME = "notifications";

	private static int formerSize = 0;	// 每次登录后的前一个size
	/**
	 * Set when a fetch returned more items than formerSize; while it is true, the next
	 * UpdateStatusFromDataBase call takes the first-fetch path again even though the table already
	 * has rows.
	 */
	private static boolean isCreating = false;
	
	/**
	 * Writes each model's id and flags through InsertNoticeToDataBase, so ids already stored are
	 * overwritten rather than duplicated; each element opens its own connections.
	 */
	public static void InsertNoticeListToDataBase(Context context, List<UserNotificationBaseModel> noticeList) {
		for (int i = 0; i < noticeList.size(); i++) {
			InnerNotification notice = new InnerNotification();
			notice.objectId = noticeList.get(i).getObjectId();
			notice.unRead = noticeList.get(i).getUnread();
			notice.unTreated = noticeList.get(i).getUntreated();
			InsertNoticeToDataBase(context, notice);
		}
	}
	
	/**
	 * Fills in the unread and untreated flags of noticeList in place and returns the same list.
	 * Once the table holds rows, stored flags win; otherwise the first currentBadge items are
	 * marked unread and everything is saved.
	 */
	public static List<UserNotificationBaseModel> UpdateStatusFromDataBase(Context context, 
			List<UserNotificationBaseModel> noticeList, int currentBadge) {
		int unReadSum = 0;
		if (!isEmptyTable(context) && !isCreating) {
			for (int i = 0; i < noticeList.size(); i++) {
				// Up to currentBadge items default to unread; unReadSum counts them, and a stored
				// row that is already read gives its slot back. Example: with badge 2 and list A,
				// B, C where A is stored as read, A takes and returns the slot, then B and C
				// become unread and are inserted, so two stay unread.
				if (unReadSum < currentBadge) {
					noticeList.get(i).setUnread(1);
					noticeList.get(i).setUntreated(1);
					unReadSum++;
					InnerNotification notice = new InnerNotification();
					notice.objectId = noticeList.get(i).getObjectId();
					notice.unRead = noticeList.get(i).getUnread();
					notice.unTreated = noticeList.get(i).getUntreated();
					List<InnerNotification> searchList = SearchNoticeFromDataBase(context, notice.objectId);
					if (searchList.size() > 0) {
						noticeList.get(i).setUnread(searchList.get(0).unRead);
						noticeList.get(i).setUntreated(searchList.get(0).unTreated);
						if (noticeList.get(i).getUnread() == 0)
							unReadSum--;
					} else {
						// Ids not yet stored are saved with the default flags just set, so later
						// fetches read them back.
						InsertNoticeToDataBase(context, notice);
					}
				} else {
					// Past the badge quota an item defaults to read but untreated, unless a stored
					// row says otherwise.
					noticeList.get(i).setUnread(0);
					noticeList.get(i).setUntreated(1);
					InnerNotification notice = new InnerNotification();
					notice.objectId = noticeList.get(i).getObjectId();
					notice.unRead = noticeList.get(i).getUnread();
					notice.unTreated = noticeList.get(i).getUntreated();
					List<InnerNotification> searchList = SearchNoticeFromDataBase(context, notice.objectId);
					if (searchList.size() > 0) {
						noticeList.get(i).setUnread(searchList.get(0).unRead);
						noticeList.get(i).setUntreated(searchList.get(0).unTreated);
					} else {
						InsertNoticeToDataBase(context, notice);
					}
				}
			}
		} else {
			// ** 拉取的第一次
			if (formerSize < noticeList.size()) {
				isCreating = true;
				formerSize = noticeList.size();
			} else {
				isCreating = false;
			}
			
			// Both bounds keep the loop inside the list when currentBadge exceeds its size; in
			// that case the second loop does not run.
			for (int i = 0; i < currentBadge && i < noticeList.size(); i++) {
				noticeList.get(i).setUnread(1);
				noticeList.get(i).setUntreated(1);
			}
			for (int i = currentBadge; i < noticeList.size(); i++) {
				noticeList.get(i).setUnread(0);
				noticeList.get(i).setUntreated(0);
			}
			// Stores every item, overwriting rows that already exist, so the table is no longer
			// empty on the next call.
			InsertNoticeListToDataBase(context, noticeList);
		}
		return noticeList;
	}
	
	/**
	 * Updates only an existing row for the model's id; if none matches, update changes zero rows
	 * and nothing is inserted.
	 */
	public static void UpdateStatusToDataBase(Context context, UserNotificationBaseModel noticeModel) {
		  DATA_BASE_NAME = "teamie_" + PreferenceUtil.getCurrentUserId();
		  ContentValues values = new ContentValues(); 
	      values.put("_objectId", noticeModel.getObjectId());
	      values.put("unRead", noticeModel.getUnread());   
	      values.put("unTreated", noticeModel.getUntreated());   
	      NoticesDatabaseHelper notificationDatabaseHelper = 
      			new NoticesDatabaseHelper(context,
    	    	         DATA_BASE_NAME, null, 1);
	      SQLiteDatabase db = notificationDatabaseHelper.getWritableDatabase();
		  if (db != null) {
			  db.update(NOTIFICATION_TABLE_NAME, values, "_objectId = ?", new String[] {noticeModel.getObjectId()});
			  db.close();
		  }
	}
	
	public static void InsertNoticeToDataBase(Context context, InnerNotification notice) {
		  DATA_BASE_NAME = "teamie_" + PreferenceUtil.getCurrentUserId();
		  // The search also creates the table if it is missing, so the insert below has a table to
		  // write to.
		  List<InnerNotification> searchList = SearchNoticeFromDataBase(context, notice.objectId);
		  // Acts as an upsert: because _objectId is the primary key, inserting a stored id would
		  // fail, so existing rows are updated instead.
		  if (searchList.size() > 0) {
        	  UpdateNoticeToDataBase(context, notice);
          } else {
		      ContentValues values = new ContentValues(); 
		      values.put("_objectId", notice.objectId);
		      values.put("unRead", notice.unRead);  
		      values.put("unTreated", notice.unTreated);  
		      NoticesDatabaseHelper notificationDatabaseHelper = 
        			new NoticesDatabaseHelper(context,
      	    	         DATA_BASE_NAME, null, 1);
		      SQLiteDatabase db = notificationDatabaseHelper.getWritableDatabase();
			  if (db != null) {
				  db.insert(NOTIFICATION_TABLE_NAME, null, values);
				  db.close();
			  }
          }
	}
	
	private static void UpdateNoticeToDataBase(Context context, InnerNotification notice) {
		  DATA_BASE_NAME = "teamie_" + PreferenceUtil.getCurrentUserId();
	      ContentValues values = new ContentValues(); 
	      values.put("_objectId", notice.objectId);
	      values.put("unRead", notice.unRead);   
	      values.put("unTreated", notice.unTreated);   
	      NoticesDatabaseHelper notificationDatabaseHelper = 
     			new NoticesDatabaseHelper(context,
   	    	         DATA_BASE_NAME, null, 1);
	      SQLiteDatabase db = notificationDatabaseHelper.getWritableDatabase();
		  if (db != null) {
			  db.update(NOTIFICATION_TABLE_NAME, values, "_objectId = ?", new String[] {notice.objectId});
			  db.close();
		  }
	}
	
	/**
	 * Returns at most one row, since _objectId is the primary key; an unknown id gives an empty
	 * list. It opens the file directly and creates the table if needed, which the insert path
	 * relies on.
	 */
	private static List<InnerNotification> SearchNoticeFromDataBase(Context context, String objectId) {
		DATA_BASE_NAME = "teamie_" + PreferenceUtil.getCurrentUserId();
		
		SQLiteDatabase db = context.openOrCreateDatabase(DATA_BASE_NAME, Context.MODE_PRIVATE, null);
		String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + NOTIFICATION_TABLE_NAME
                + "(_objectId VARCHAR PRIMARY KEY, unRead INTEGER, unTreated INTEGER)";
        db.execSQL(CREATE_TABLE);
        String SEARCH_TABLE = "SELECT * FROM " + NOTIFICATION_TABLE_NAME 
        		+ " WHERE _objectId = ?";
        Cursor cur = db.rawQuery(SEARCH_TABLE, new String[]{objectId});
        List<InnerNotification> mNoticeList = new ArrayList<InnerNotification>();
        while(cur.moveToNext()){  
           InnerNotification notification = new InnerNotification();
           notification.objectId = cur.getString(cur.getColumnIndex("_objectId"));
           notification.unRead = cur.getInt(cur.getColumnIndex("unRead"));
           notification.unTreated = cur.getInt(cur.getColumnIndex("unTreated"));
           mNoticeList.add(notification);
         }
        db.close();
        cur.close();
        return mNoticeList;
	}
	
	/**
	 * Counts rows whose unRead is 1 for the current user; if opening the file throws
	 * SQLiteDatabaseLockedException, it reports 0 instead.
	 */
	public static int getUnreadSumFromDataBase(Context context) {
	  	int unReadSum = 0;
	  	DATA_BASE_NAME = "teamie_" + PreferenceUtil.getCurrentUserId();
	  	SQLiteDatabase db;
	  	try {
			db = context.openOrCreateDatabase(DATA_BASE_NAME, Context.MODE_PRIVATE, null);
	  	} catch (SQLiteDatabaseLockedException e) {
	  		return unReadSum;
	  	}
		String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + NOTIFICATION_TABLE_NAME
                + "(_objectId VARCHAR PRIMARY KEY, unRead INTEGER, unTreated INTEGER)";
	  	db.execSQL(CREATE_TABLE);
	  	String SEARCH_TABLE = "SELECT * FROM " + NOTIFICATION_TABLE_NAME 
	  			+ " WHERE unRead = ?";
	  	Cursor cur = db.rawQuery(SEARCH_TABLE, new String[]{"1"});
	  	List<InnerNotification> mNoticeList = new ArrayList<InnerNotification>();
	  	while(cur.moveToNext()){  
	  		InnerNotification notification = new InnerNotification();
	  		notification.objectId = cur.getString(cur.getColumnIndex("_objectId"));
	  		notification.unRead = cur.getInt(cur.getColumnIndex("unRead"));
	  		notification.unTreated = cur.getInt(cur.getColumnIndex("unTreated"));
	  		mNoticeList.add(notification);
	  	}
	  	db.close();
	  	cur.close();
	  	unReadSum = mNoticeList.size();
	  	return unReadSum;
  }

   /**
    * Reports whether the notifications table has no rows, creating the table first if needed, so a
    * fresh file counts as empty.
    */
   private static boolean isEmptyTable(Context context) {
	   boolean isEmptyDB = false; 
	   DATA_BASE_NAME = "teamie_" + PreferenceUtil.getCurrentUserId();
	   
	   SQLiteDatabase db = context.openOrCreateDatabase(DATA_BASE_NAME, Context.MODE_PRIVATE, null);
	   String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + NOTIFICATION_TABLE_NAME
               + "(_objectId VARCHAR PRIMARY KEY, unRead INTEGER, unTreated INTEGER)";
       db.execSQL(CREATE_TABLE);
       String SEARCH_TABLE = "SELECT * FROM " + NOTIFICATION_TABLE_NAME;
       Cursor cur = db.rawQuery(SEARCH_TABLE, new String[]{});
       List<InnerNotification> mNoticeList = new ArrayList<InnerNotification>();
       while(cur.moveToNext()){  
    	   InnerNotification notification = new InnerNotification();
 		   notification.objectId = cur.getString(cur.getColumnIndex("_objectId"));
 		   notification.unRead = cur.getInt(cur.getColumnIndex("unRead"));
 		   notification.unTreated = cur.getInt(cur.getColumnIndex("unTreated"));
 		   mNoticeList.add(notification);
        }
       db.close();
       if(db != null) {
    	   cur.close();
       }
       // an empty table means the database has just been created
       if (mNoticeList.size() == 0) {
    	   isEmptyDB = true;
       }
       return isEmptyDB;
   }
   
	public static class NoticesDatabaseHelper extends SQLiteOpenHelper {

        public NoticesDatabaseHelper(
                Context context,
                String name,
                SQLiteDatabase.CursorFactory factory,
                int version) {
           super(context,name,factory,version);
        }

        /**
         * IF NOT EXISTS is needed because the table may already exist from the direct
         * openOrCreateDatabase calls, which leave the file's version at 0, so this helper still
         * runs onCreate on its first open.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
           String UsersTableCreationSQL = "CREATE TABLE IF NOT EXISTS " + NOTIFICATION_TABLE_NAME
                   + "(_objectId VARCHAR PRIMARY KEY, unRead INTEGER, unTreated INTEGER)";
           db.execSQL(UsersTableCreationSQL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
     }
	
	/**
	 * Plain holder for one row, with fields matching the three columns; the flags hold 1 for set
	 * and 0 for clear.
	 */
	public static class InnerNotification{
		public String objectId;
		public int unRead;
		public int unTreated;
	}
}
