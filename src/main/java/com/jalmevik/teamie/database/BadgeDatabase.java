/*
 * Stores one row of badge counters per user id in a SQLite file named after the signed-in user.
 * InsertBadgeDataBase performs an insert-or-update: it looks the id up with SearchBadgeDataBase,
 * which also creates the badges table when it is missing, and then either updates that row or
 * inserts a new one through BadgeDatabaseHelper. The two Alter methods add the columns that later
 * schema versions introduced, and DatabaseVersionManager calls them once per saved user's file.
 */
package com.jalmevik.teamie.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalmevik.teamie.manager.IconBadgeManager;
import com.jalmevik.teamie.model.BadgeModel;
import com.jalmevik.teamie.util.PreferenceUtil;

public class BadgeDatabase {

	public static final String BADGES_TABLE_NAME = "badges";

	/**
	 * Recomputed at the start of each read or write from the current user id, so with user id 7
	 * every call works on the file "teamie_7"; between calls it holds whatever the last call set.
	 */
	public static String DATA_BASE_NAME;

	public static void InsertBadgeDataBase(Context context,
			BadgeModel badgeModel) {
		// Runs before every insert-or-update, whether or not a row already exists.
		IconBadgeManager.setIconBadge(context);
		DATA_BASE_NAME = "teamie" + "_"
				+ PreferenceUtil.getCurrentUserId();
		// A non-null result means a row with this user id is present, so its counters are
		// overwritten instead of a second row being inserted.
		if (SearchBadgeDataBase(context, badgeModel.userId) != null) {
			UpdateBadgeDataBase(context, badgeModel);
		} else {
			ContentValues values = new ContentValues();
			values.put("_userId", badgeModel.userId);
			values.put("likeBadge", badgeModel.likeBadge);
			values.put("commentBadge", badgeModel.commentBadge);
			values.put("totalBadge", badgeModel.totalBadge);
			values.put("newFollowerBadge", badgeModel.newFollowerBadge);
			values.put("newMemberBadge", badgeModel.newMemberBadge);
			values.put("noticeBadge", badgeModel.noticeBadge);
			// Helper version 1 with an empty onUpgrade means opening never runs migration code;
			// onCreate only builds the table in a brand-new file.
			BadgeDatabaseHelper notificationDatabaseHelper = new BadgeDatabaseHelper(
					context, DATA_BASE_NAME, 1);
			SQLiteDatabase db = notificationDatabaseHelper.getWritableDatabase();
			db.insert("badges", null, values);
			db.close();
		}
	}

	public static void UpdateBadgeDataBase(Context context,
			BadgeModel badgeModel) {
		DATA_BASE_NAME = "teamie" + "_"
				+ PreferenceUtil.getCurrentUserId();
		ContentValues values = new ContentValues();
		values.put("_userId", badgeModel.userId);
		values.put("likeBadge", badgeModel.likeBadge);
		values.put("commentBadge", badgeModel.commentBadge);
		values.put("totalBadge", badgeModel.totalBadge);
		values.put("newFollowerBadge", badgeModel.newFollowerBadge);
		values.put("newMemberBadge", badgeModel.newMemberBadge);
		values.put("noticeBadge", badgeModel.noticeBadge);
		BadgeDatabaseHelper notificationDatabaseHelper = new BadgeDatabaseHelper(
				context, DATA_BASE_NAME, 1);
		SQLiteDatabase db = notificationDatabaseHelper.getWritableDatabase();
		// Only the row whose _userId equals the model's id is changed; when there is no such row,
		// nothing is written.
		db.update("badges", values, "_userId = ?", new String[] { badgeModel.userId
				+ "" });
		db.close();
	}

	public static BadgeModel SearchBadgeDataBase(Context context, int userId) {
		DATA_BASE_NAME = "teamie" + "_"
				+ PreferenceUtil.getCurrentUserId();
		BadgeModel badgeModel = null;
		// Opened directly rather than through the helper, and the table is created here when
		// missing, so a lookup on a new file returns null instead of failing.
		SQLiteDatabase db = context.openOrCreateDatabase(DATA_BASE_NAME,
				Context.MODE_PRIVATE, null);
		String createUsersTable = "CREATE TABLE IF NOT EXISTS badges(_userId INTEGER PRIMARY KEY AUTOINCREMENT, likeBadge INTEGER, commentBadge INTEGER, totalBadge INTEGER, newFollowerBadge INTEGER, newMemberBadge INTEGER, noticeBadge INTEGER)";
		db.execSQL(createUsersTable);
		String searchBadgeModelFromTable = "SELECT * FROM badges WHERE _userid = ?";
		Cursor cursor = db.rawQuery(searchBadgeModelFromTable, new String[] { userId + "" });
		// _userId is the primary key, so at most one row matches; with no match, badgeModel stays
		// null and null is returned.
		while (cursor.moveToNext()) {
			badgeModel = new BadgeModel();
			badgeModel.setUserId(cursor.getInt(cursor.getColumnIndex("_userId")));
			badgeModel.setCommentBadge(cursor.getInt(cursor.getColumnIndex("commentBadge")));
			badgeModel.setLikeBadge(cursor.getInt(cursor.getColumnIndex("likeBadge")));
			badgeModel.setTotalBadge(cursor.getInt(cursor.getColumnIndex("totalBadge")));
			badgeModel.setNewFollowerBadge(cursor.getInt(cursor.getColumnIndex("newFollowerBadge")));
			badgeModel.setNewMemberBadge(cursor.getInt(cursor.getColumnIndex("newMemberBadge")));
			badgeModel.setNoticeBadge(cursor.getInt(cursor.getColumnIndex("noticeBadge")));
		}
		db.close();
		if (db != null) {
			cursor.close();
		}
		return badgeModel;
	}

	public static void AlterBadgeTable_0_10_0(Context context,
			String dataBaseName) {
		SQLiteDatabase db = context.openOrCreateDatabase(dataBaseName,
				Context.MODE_PRIVATE, null);
		// Precondition: neither column may exist yet, since SQLite rejects a duplicate column
		// name. Rows that already exist get NULL in the added columns.
		db.execSQL("ALTER TABLE badges ADD newFollowerBadge INTEGER");
		db.execSQL("ALTER TABLE badges ADD newMemberBadge INTEGER");
		db.close();
	}
	
	public static void AlterBadgeTable_0_10_1(Context context,
			String dataBaseName) {
		SQLiteDatabase db = context.openOrCreateDatabase(dataBaseName,
				Context.MODE_PRIVATE, null);
		// Same rule as the earlier step: noticeBadge must not exist yet, and existing rows get
		// NULL in it.
		db.execSQL("ALTER TABLE badges ADD noticeBadge INTEGER");
		db.close();
	}

	public static class BadgeDatabaseHelper extends SQLiteOpenHelper {
		public BadgeDatabaseHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		public BadgeDatabaseHelper(Context context, String name, int version) {
			this(context, name, null, version);
		}

		public BadgeDatabaseHelper(Context context, String name) {
			this(context, name, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			String createUsersTable = "CREATE TABLE IF NOT EXISTS badges(_userId INTEGER PRIMARY KEY AUTOINCREMENT, likeBadge INTEGER, commentBadge INTEGER, totalBadge INTEGER, newFollowerBadge INTEGER, newMemberBadge INTEGER, noticeBadge INTEGER)";
			db.execSQL(createUsersTable);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
