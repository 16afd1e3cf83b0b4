/*
 * Saves unsent feed drafts in a feed_drafts table kept in a per-user database and rebuilds them as
 * FeedModel objects. Both static methods first set the shared DATA_BASE_NAME to "teamie_" plus the
 * current user id, so the file used depends on who is logged in at call time; for user 7 it is
 * teamie_7. Inserts go through DraftDatabaseHelper, while reading opens the file through the
 * application context and creates the table if it is missing.
 */
package com.jalmevik.teamie.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalmevik.teamie.TeamieApplication;
import com.jalmevik.teamie.model.FeedModel;
import com.jalmevik.teamie.model.TeamModel;
import com.jalmevik.teamie.util.CommonUtil;
import com.jalmevik.teamie.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no instance state; the only mutable state is the static DATA_BASE_NAME, which each method
 * overwrites before opening a database.
 */
public class feedDraftDatabase {
    // database name and table name
    public static String DATA_BASE_NAME;
    /**
     * The table name is the same in every per-user file; only the database file name changes from
     * user to user.
     */
    public final static String FEED_DRAFT_TABLE_NAME = "feed_drafts";

    /**
     *  Save this feed as a draft for a later post
     */
    public static void InsertFeedDraft(Context context, FeedModel feedModel) {
        // assign db name for corresponding user
        DATA_BASE_NAME = "teamie_" + PreferenceUtil.getCurrentUserId();

        // get feed content fields
        ContentValues values = new ContentValues();
        // feedId is not set here, so SQLite assigns it through AUTOINCREMENT; the feed's creation
        // time is stored in the timeStamp column.
        values.put("teamId", feedModel.getTeamId());
        values.put("teamName", feedModel.getTeamName());
        values.put("teamLogo", feedModel.getTeamLogoUrl());
        values.put("feedType", feedModel.getFeedType());
        values.put("feedContent", feedModel.getFeedContent());
        values.put("timeStamp", feedModel.getCreateTime());

        // create or open a database
        DraftDatabaseHelper notificationDatabaseHelper = new DraftDatabaseHelper(context, DATA_BASE_NAME, null, 1);

        // insert data
        SQLiteDatabase db = notificationDatabaseHelper.getWritableDatabase();
        // Each call adds a new row, so saving the same feed twice stores two drafts.
        db.insert(FEED_DRAFT_TABLE_NAME, null, values);

        // clean up
        db.close();
    }

    /**
     *  Get all the feed drafts for specific user
     *
     */
    public static List<FeedModel> GetFeedFromDatabase() {
        // assign db name for corresponding user
        DATA_BASE_NAME = "teamie_" + PreferenceUtil.getCurrentUserId();

        // Uses the application context instead of a caller's context, which is why this method
        // takes no parameters.
        List<FeedModel> mFeedDraftList = new ArrayList<>();

        // create or open a database
        SQLiteDatabase db = TeamieApplication.getAppContext().openOrCreateDatabase(DATA_BASE_NAME, Context.MODE_PRIVATE, null);

        // create table for feed draft
        String createTable = "CREATE TABLE IF NOT EXISTS " + FEED_DRAFT_TABLE_NAME + "(" +
            "feedId INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "teamId INTEGER, " +
            "feedType INTEGER, " +
            "teamName VARCHAR, " +
            "teamLogo VARCHAR, " +
            "feedContent VARCHAR, " +
            "timeStamp INTEGER" +
        ")";

        // Lets reading work before any draft has been saved; this schema has to match the one in
        // DraftDatabaseHelper.onCreate.
        db.execSQL(createTable);

        // search feed drafts from the database
        String searchBadgeModelFromTable = "SELECT * FROM " + FEED_DRAFT_TABLE_NAME;

        // query the db table
        Cursor cursor = db.rawQuery(searchBadgeModelFromTable, new String[] {});

        // convert each row into a model
        while (cursor.moveToNext()) {
            // A TeamModel holding just the id, name and logo is built so CommonUtil.getToPostFeed
            // can seed the feed from it; the remaining fields are then overwritten from the row.
            TeamModel teamModel = new TeamModel();
            teamModel.setTeamId(cursor.getInt(cursor.getColumnIndex("teamId")));
            teamModel.setTeamName(cursor.getString(cursor.getColumnIndex("teamName")));
            teamModel.setLogoUrl(cursor.getString(cursor.getColumnIndex("teamLogo")));

            FeedModel feedModel = CommonUtil.getToPostFeed(teamModel);
            // The stored feedId is not read back, so every loaded draft carries feedId 0 whatever
            // its row key is.
            feedModel.setFeedId(0);
            feedModel.setFeedType(cursor.getInt(cursor.getColumnIndex("feedType")));
            feedModel.setFeedContent(cursor.getString(cursor.getColumnIndex("feedContent")));
            feedModel.setCreateTime(cursor.getLong(cursor.getColumnIndex("timeStamp")));
            // The review time is set equal to the saved creation time, for example 1000 for both
            // when timeStamp is 1000.
            feedModel.setReviewTime(feedModel.getCreateTime());

            // store the draft in the list
            mFeedDraftList.add(feedModel);
        }

        // close db after operation
        db.close();
        cursor.close();

        // Returns an empty list when the user has no drafts.
        return mFeedDraftList;
    }

    /**
     * Opens the per-user draft database on the insert path and creates the draft table the first
     * time the file is opened.
     */
    public static class DraftDatabaseHelper extends SQLiteOpenHelper {
        public DraftDatabaseHelper(Context context, String name,
                                   SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        /**
         * This constructor and the next one fill in a null cursor factory, and the next one also
         * fills in version 1.
         */
        public DraftDatabaseHelper(Context context, String name,int version) {
            this(context, name, null, version);
        }

        public DraftDatabaseHelper(Context context, String name) {
            this(context, name, null, 1);
        }

        /**
         * Uses IF NOT EXISTS because GetFeedFromDatabase may already have created the table in a
         * file whose stored version is still 0.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            // create table
            String createTable = "CREATE TABLE IF NOT EXISTS " + FEED_DRAFT_TABLE_NAME + "(" +
                "feedId INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "teamId INTEGER, " +
                "feedType INTEGER, " +
                "teamName VARCHAR, " +
                "teamLogo VARCHAR, " +
                "feedContent VARCHAR, " +
                "timeStamp INTEGER" +
            ")";

            db.execSQL(createTable);
        }

        /**
         * Every shown construction uses version 1, so this method is never called.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
