package com.jalmevik.teamie.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalmevik.teamie.model.TeamNewsModel;
import com.jalmevik.teamie.model.TeamRedDotModel;
import com.jalmevik.teamie.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps, in the per-user file "teamie_" plus the user id, the newest join application, feed under
 * review and team message time the user has seen for each team, and turns the server's newest
 * times into red dots.
 */
public class TeamNewsDatabase {
    public static final String TEAM_NEWS_TABLE_NAME = "team_news";

    /**
     * Static and shared by every caller. Each needDisplayRedDot call replaces it as a whole.
     */
    private static List<TeamRedDotModel> mTeamRedDotList = new ArrayList<TeamRedDotModel>();

    /**
     * Builds one red-dot entry per team of teamNewsList, in the same order, for getTeamRedDotList.
     * A category has a dot when the server's newest time is later than the seen time (0 for a team
     * never seen). Returns true when any dot is on.
     */
    public static boolean needDisplayRedDot(Context context, List<TeamNewsModel> teamNewsList) {
        List<TeamRedDotModel> redDotList = new ArrayList<TeamRedDotModel>();
        boolean needRedDot = false;
        SQLiteDatabase db = new TeamNewsDatabaseHelper(context).getWritableDatabase();
        for (int i = 0; i < teamNewsList.size(); i++) {
            TeamNewsModel teamNews = teamNewsList.get(i);
            long applySeenTime = 0;
            long reviewSeenTime = 0;
            long messageSeenTime = 0;
            // _teamId is the primary key, so at most one row matches.
            Cursor cursor = db.rawQuery("SELECT * FROM " + TEAM_NEWS_TABLE_NAME + " WHERE _teamId = ?",
                    new String[]{"" + teamNews.getTeamId()});
            // With no row, all three seen times stay 0, so any positive server time makes a dot.
            if (cursor.moveToNext()) {
                applySeenTime = cursor.getLong(cursor.getColumnIndex("applySeenTime"));
                reviewSeenTime = cursor.getLong(cursor.getColumnIndex("reviewSeenTime"));
                messageSeenTime = cursor.getLong(cursor.getColumnIndex("messageSeenTime"));
            }
            cursor.close();
            TeamRedDotModel redDot = new TeamRedDotModel();
            redDot.setTeamId(teamNews.getTeamId());
            // Strictly later only. With seen 1500, a server time of 1500 gives no dot and 1600
            // gives one.
            redDot.setApplyRedDot(teamNews.getApplyJoinTeamMessageTopNewTime() > applySeenTime);
            redDot.setReviewRedDot(teamNews.getReviewingFeedTopNewTime() > reviewSeenTime);
            redDot.setMessageRedDot(teamNews.getTeamMessageTopNewTime() > messageSeenTime);
            redDot.setTeamRedDot(redDot.isApplyRedDot() || redDot.isReviewRedDot() || redDot.isMessageRedDot());
            needRedDot = needRedDot || redDot.isTeamRedDot();
            redDotList.add(redDot);
        }
        db.close();
        // Assigned after the loop, so getTeamRedDotList never returns a half-built list.
        mTeamRedDotList = redDotList;
        return needRedDot;
    }

    /**
     * The list built by the last needDisplayRedDot call.
     */
    public static List<TeamRedDotModel> getTeamRedDotList() {
        return mTeamRedDotList;
    }

    /**
     * Records the times of teamNews as seen for its team. A time of 0 leaves that category's seen
     * time as it was, so a screen can mark one category seen.
     */
    public static void updateSeenTime(Context context, TeamNewsModel teamNews) {
        ContentValues values = new ContentValues();
        values.put("_teamId", teamNews.getTeamId());
        if (teamNews.getApplyJoinTeamMessageTopNewTime() > 0) {
            values.put("applySeenTime", teamNews.getApplyJoinTeamMessageTopNewTime());
        }
        if (teamNews.getReviewingFeedTopNewTime() > 0) {
            values.put("reviewSeenTime", teamNews.getReviewingFeedTopNewTime());
        }
        if (teamNews.getTeamMessageTopNewTime() > 0) {
            values.put("messageSeenTime", teamNews.getTeamMessageTopNewTime());
        }
        SQLiteDatabase db = new TeamNewsDatabaseHelper(context).getWritableDatabase();
        // Update first, insert when no row exists. Columns left out of values take their default
        // 0, so a first call with only a review time stores apply and message as 0.
        if (db.update(TEAM_NEWS_TABLE_NAME, values, "_teamId = ?", new String[]{"" + teamNews.getTeamId()}) == 0) {
            db.insert(TEAM_NEWS_TABLE_NAME, null, values);
        }
        db.close();
    }

    /**
     * Opens the current user's file. Other classes may have created that file at version 1
     * already, so the table is made on every open rather than in onCreate.
     */
    public static class TeamNewsDatabaseHelper extends SQLiteOpenHelper {

        public TeamNewsDatabaseHelper(Context context) {
            // The file name carries the user id, so each user has separate seen times. The version
            // stays 1 and onUpgrade does nothing.
            super(context, "teamie_" + PreferenceUtil.getCurrentUserId(), null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TEAM_NEWS_TABLE_NAME + "(_teamId INTEGER PRIMARY KEY, "
                    + "applySeenTime INTEGER DEFAULT 0, reviewSeenTime INTEGER DEFAULT 0, messageSeenTime INTEGER DEFAULT 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
