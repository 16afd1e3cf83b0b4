/*
 * Tracks a schema version number in a version table inside the shared "teamie" file and brings
 * older installs up to CURRENT_NEWEST_VERSION. DataBaseUpdate reads the stored number, treating an
 * empty table as 0. When that number differs from the newest, it runs the cumulative ALTER steps
 * in updateDatabase, which touch the users table and each saved user's "teamie_<displayId>" badge
 * file, and then records the new number.
 */
package com.jalmevik.teamie.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalmevik.teamie.TeamieApplication;
import com.jalmevik.teamie.model.UserModel;

import java.util.ArrayList;
import java.util.List;

public class DatabaseVersionManager {
	/**
	 * Raising this needs a matching "oldVersion < N" step in updateDatabase; installs already at
	 * this number skip all migration work.
	 */
	private static final int CURRENT_NEWEST_VERSION = 4;

	public static final String VERSION_TABLE_NAME = "version";

	public static final String DATA_BASE_NAME = "teamie";

	public static final String USER_TABLE_NAME = "users";

	public static void DataBaseUpdate(Context context) {
		int databaseVersion = getDatabaseVersion();
		if (databaseVersion != CURRENT_NEWEST_VERSION) {
			boolean hasUserTable;
			try {
				hasUserTable = userTableExist();
			} catch (RuntimeException e) {
				// the version stays unrecorded, so the next start tries again
				return;
			}
			// without a users table there is nothing to migrate, only the version is recorded
			if (hasUserTable) {
				updateDatabase(databaseVersion, context);
			} else {
				updateDatabaseVersion(context, databaseVersion, CURRENT_NEWEST_VERSION);
			}
		}
	}

	private static void updateDatabase(int oldVersion, Context context) {
		// Read once, before any ALTER runs, so every badge step iterates the same list of saved
		// users.
		List<UserModel> mSavedUsers = UsersDatabase.SearchAllUserDisplayIdFromDataBase(context);
		// The steps are cumulative. From stored version 2, only the "< 3" and "< 4" blocks run:
		// the users table is altered, then noticeBadge is added to each user's badge file.
		if (oldVersion < 1) {
			UsersDatabase.AlterUserTable_0_8_0(context);
		}
		if (oldVersion < 2) {
			for (int i = 0; i < mSavedUsers.size(); i++) {
				BadgeDatabase.AlterBadgeTable_0_10_0(context, DATA_BASE_NAME + "_" + mSavedUsers.get(i).getUserDisplayId());
			}
		}
		if (oldVersion < 3) {
			UsersDatabase.AlterUserTable_0_10_0(context);
		}
		if (oldVersion < 4) {
			for (int i = 0; i < mSavedUsers.size(); i++) {
				BadgeDatabase.AlterBadgeTable_0_10_1(context, DATA_BASE_NAME + "_" + mSavedUsers.get(i).getUserDisplayId());
			}
		}
		updateDatabaseVersion(context, oldVersion, CURRENT_NEWEST_VERSION);
	}

	private static void updateDatabaseVersion(Context context, int oldVersion, int newVersion) {
		ContentValues values = new ContentValues();
		values.put("version", newVersion);
		versionDatabaseHelper dbHelper = new versionDatabaseHelper(context, DATA_BASE_NAME, null, 1);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Version 0 means the table had no row, so one is inserted; otherwise the single row
		// holding the old number is rewritten in place.
		if (oldVersion == 0) {
			db.insert(VERSION_TABLE_NAME, null, values);
		} else {
			db.update(VERSION_TABLE_NAME, values, "version = ?", new String[] { oldVersion + "" });
		}
		db.close();
	}

	private static int getDatabaseVersion() {
		SQLiteDatabase db = TeamieApplication.getAppContext().openOrCreateDatabase(DATA_BASE_NAME,
				Context.MODE_PRIVATE, null);
		String createVersionTable = "CREATE TABLE IF NOT EXISTS version(version INTEGER)";
		db.execSQL(createVersionTable);
		String searchFromTable = "SELECT * FROM version";
		Cursor cursor = db.rawQuery(searchFromTable, new String[0]);
		List<Integer> versionList = new ArrayList<Integer>();
		while (cursor.moveToNext()) {
			versionList.add(cursor.getInt(cursor.getColumnIndex("version")));
		}
		db.close();
		cursor.close();//不需要判空
		// Only the first row counts; an empty table yields 0, which makes updateDatabaseVersion
		// insert a row rather than update one.
		return (versionList.size() != 0) ? versionList.get(0) : 0;
	}

	/**
	 * Checks sqlite_master for the users table; any error is passed on to the caller.
	 */
	public static boolean userTableExist() {
		boolean result = false;
		try {
			SQLiteDatabase db = TeamieApplication.getAppContext().openOrCreateDatabase(
					DATA_BASE_NAME, Context.MODE_PRIVATE, null);
			// count(*) always returns one row, holding a value above 0 only when a table named
			// users exists.
			String sql = "select count(*) as c from sqlite_master where type ='table' and name ='"
					+ USER_TABLE_NAME.trim() + "' ";
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return result;
	}

	public static class versionDatabaseHelper extends SQLiteOpenHelper {
		public versionDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
				int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			String createVersionTable = "CREATE TABLE IF NOT EXISTS version(version INTEGER)";
			db.execSQL(createVersionTable);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
