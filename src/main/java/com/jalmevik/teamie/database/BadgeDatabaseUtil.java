/*
 * Keeps per-user badge counters in a local SQLite table inside a database file named from the
 * signed-in user's display id. InsertBadgeDataBase first looks the row up through
 * SearchBadgeDataBase, which also creates the table when it is missing, and then either updates
 * that row or inserts a new one through BadgeDatabaseHelper. Each public method opens and closes
 * the database itself, so no connection is held between calls. The two Alter methods add newer
 * badge columns to a table that already exists.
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

public class BadgeDatabaseUtil {

    public static final String BADGES_TABLE_NAME = "badges";
    /**
     * Recomputed at the start of each read or write from PreferenceUtil's current user, so a call
     * after a user switch targets a different file; a display id of "42" gives "teamie_42".
     * ContactsDatabaseUtil builds the same name, so both tables share one file per user.
     */
    public static String DATA_BASE_NAME;

    /**
     * 执行插入badge的动作
     */
    public static void InsertBadgeDataBase(Context ctx, BadgeModel mBadgeModel) {
        // Runs before the store is touched, on both the update and the insert branch.
        IconBadgeManager.setIconBadge(ctx);
        String userDisplayId = PreferenceUtil.getCurrentUserInfo(ctx).getUserDisplayId();
        DATA_BASE_NAME = "teamie_" + userDisplayId;

        // The lookup also runs CREATE TABLE IF NOT EXISTS, so the table exists before either
        // branch writes; a hit on userId turns the insert into an update, which keeps one row per
        // user id.
        if (SearchBadgeDataBase(ctx, mBadgeModel.userId) != null) {
            UpdateBadgeDataBase(ctx, mBadgeModel);
        } else {
            ContentValues values = new ContentValues();
            values.put("_userId", mBadgeModel.userId);
            values.put("likeBadge", mBadgeModel.likeBadge);
            values.put("commentBadge", mBadgeModel.commentBadge);
            values.put("totalBadge", mBadgeModel.totalBadge);
            values.put("newFollowerBadge", mBadgeModel.newFollowerBadge);
            values.put("newMemberBadge", mBadgeModel.newMemberBadge);
            values.put("noticeBadge", mBadgeModel.noticeBadge);

            BadgeDatabaseHelper helper = new BadgeDatabaseHelper(ctx, DATA_BASE_NAME);
            SQLiteDatabase db = helper.getWritableDatabase();
            // _userId is supplied explicitly, so AUTOINCREMENT does not choose the key for this
            // row.
            db.insert(BADGES_TABLE_NAME, null, values);
            db.close();
        }
    }

    /**
     * 执行更新badge的动作
     */
    public static void UpdateBadgeDataBase(Context ctx, BadgeModel mBadgeModel) {
        String userDisplayId = PreferenceUtil.getCurrentUserInfo(ctx).getUserDisplayId();
        DATA_BASE_NAME = "teamie_" + userDisplayId;
        ContentValues values = new ContentValues();
        values.put("_userId", mBadgeModel.userId);
        values.put("likeBadge", mBadgeModel.likeBadge);
        values.put("commentBadge", mBadgeModel.commentBadge);
        values.put("totalBadge", mBadgeModel.totalBadge);
        values.put("newFollowerBadge", mBadgeModel.newFollowerBadge);
        values.put("newMemberBadge", mBadgeModel.newMemberBadge);
        values.put("noticeBadge", mBadgeModel.noticeBadge);

        BadgeDatabaseHelper helper = new BadgeDatabaseHelper(ctx, DATA_BASE_NAME);
        SQLiteDatabase db = helper.getWritableDatabase();
        // Matches on the primary key; when no row has this userId the update changes nothing and
        // no row is added.
        db.update(BADGES_TABLE_NAME, values, "_userId = ?", new String[]{mBadgeModel.userId + ""});
        db.close();
    }

    /**
     * 通过UserID进行badge查询,返回badgeModel
     */
    public static BadgeModel SearchBadgeDataBase(Context ctx, int _userID) {
        String userDisplayId = PreferenceUtil.getCurrentUserInfo(ctx).getUserDisplayId();
        DATA_BASE_NAME = "teamie_" + userDisplayId;
        BadgeModel mBadgeModel = null;

        // openOrCreateDatabase bypasses the helper, so a new file made here gets no onCreate call;
        // the CREATE IF NOT EXISTS below makes the table ready for this query and for later
        // writes.
        SQLiteDatabase db = ctx.openOrCreateDatabase(DATA_BASE_NAME, Context.MODE_PRIVATE, null);
        String createUsersTable = "CREATE TABLE IF NOT EXISTS " + BADGES_TABLE_NAME + "("
                + "_userId INTEGER PRIMARY KEY AUTOINCREMENT, " + "likeBadge INTEGER, "
                + "commentBadge INTEGER, " + "totalBadge INTEGER, " + "newFollowerBadge INTEGER, " + "newMemberBadge INTEGER, " + "noticeBadge INTEGER)";
        db.execSQL(createUsersTable);

        String searchBadgeModelFromTable = "SELECT * FROM " + BADGES_TABLE_NAME + " WHERE _userid = ?";
        Cursor cursor = db.rawQuery(searchBadgeModelFromTable, new String[]{_userID + ""});
        // _userId is the primary key, so at most one row matches; with no match the loop never
        // runs and null comes back, which InsertBadgeDataBase reads as not yet stored.
        while (cursor.moveToNext()) {
            mBadgeModel = new BadgeModel();
            mBadgeModel.setUserId(cursor.getInt(cursor.getColumnIndex("_userId")));
            mBadgeModel.setCommentBadge(cursor.getInt(cursor.getColumnIndex("commentBadge")));
            mBadgeModel.setLikeBadge(cursor.getInt(cursor.getColumnIndex("likeBadge")));
            mBadgeModel.setTotalBadge(cursor.getInt(cursor.getColumnIndex("totalBadge")));
            mBadgeModel.setNewFollowerBadge(cursor.getInt(cursor.getColumnIndex("newFollowerBadge")));
            mBadgeModel.setNewMemberBadge(cursor.getInt(cursor.getColumnIndex("newMemberBadge")));
            mBadgeModel.setNoticeBadge(cursor.getInt(cursor.getColumnIndex("noticeBadge")));
        }
        db.close();
        if (db != null) {
            cursor.close();
        }

        return mBadgeModel;
    }


    /**
     * 修改数据库，添加badge表新字段
     */
    public static void AlterBadgeTable_0_10_0(Context ctx, String _dataBaseName) {
        // ALTER TABLE ADD raises an SQL exception when the column already exists, so this must run
        // only against a table lacking both columns; if the second statement fails, the first
        // column stays added.
        SQLiteDatabase db = ctx.openOrCreateDatabase(_dataBaseName, Context.MODE_PRIVATE, null);
        String strAddNewFollowerBadge = "ALTER TABLE " + BADGES_TABLE_NAME + " ADD newFollowerBadge INTEGER";
        db.execSQL(strAddNewFollowerBadge);
        String strAddNewMemberBadge = "ALTER TABLE " + BADGES_TABLE_NAME + " ADD newMemberBadge INTEGER";
        db.execSQL(strAddNewMemberBadge);
        db.close();
    }

    /**
     * Same pattern for the noticeBadge column, and it likewise throws when that column is already
     * present.
     */
    public static void AlterBadgeTable_0_10_1(Context ctx, String _dataBaseName) {
        SQLiteDatabase db = ctx.openOrCreateDatabase(_dataBaseName, Context.MODE_PRIVATE, null);
        String strAddNoticeBadge = "ALTER TABLE " + BADGES_TABLE_NAME + " ADD noticeBadge INTEGER";
        db.execSQL(strAddNoticeBadge);
        db.close();
    }

    /**
     * badge表的数据库帮助类.
     */
    public static class BadgeDatabaseHelper extends SQLiteOpenHelper {
        public BadgeDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        public BadgeDatabaseHelper(Context context, String name, int version) {
            this(context, name, null, version);
        }

        /**
         * Opens at version 1; since onUpgrade is empty, a higher version passed through the other
         * constructors would mark the file upgraded without changing its schema.
         */
        public BadgeDatabaseHelper(Context context, String name) {
            this(context, name, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            String createUsersTable = "CREATE TABLE IF NOT EXISTS " + BADGES_TABLE_NAME + "("
                    + "_userId INTEGER PRIMARY KEY AUTOINCREMENT, " + "likeBadge INTEGER, "
                    + "commentBadge INTEGER, " + "totalBadge INTEGER, " + "newFollowerBadge INTEGER, " + "newMemberBadge INTEGER, " + "noticeBadge INTEGER)";
            db.execSQL(createUsersTable);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
