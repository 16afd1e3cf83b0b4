/*
 * Keeps user records in one SQLite table, "users", inside the "teamie" database. Each UserModel
 * field maps to a column of the same name, except enableSchoolMode, which is stored as
 * enableLeagueMode. Writes go through UsersDatabaseHelper, while reads and column additions open
 * the file directly with openOrCreateDatabase. The read methods first run CREATE TABLE IF NOT
 * EXISTS, so a read on a fresh install returns an empty list instead of failing. Insertion is an
 * upsert: it looks the id up with SearchUserInfoFromDataBase and hands off to
 * UpdateUserInfoToDataBase when a row already exists. Each static method opens and closes its own
 * connection, so no handle is shared between calls.
 */
package com.jalmevik.teamie.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalmevik.teamie.model.UserModel;

import java.util.ArrayList;
import java.util.List;

// Local store of user records, including the login password column.
public class UsersDatabase {

    /**
     * Insert, update and the search and column-adding methods all name this file, so changing it
     * moves every user read and write to a different database at once.
     */
    public static final String DATA_BASE_NAME = "teamie";
    public static final String USER_TABLE_NAME = "users";

    /**
     * Acts as an upsert keyed on userId: one lookup decides between UPDATE and INSERT, so calling
     * it twice with the same id leaves a single row holding the second call's values. A null
     * userInfo throws at the lookup, because userInfo.userId is read before any null check.
     */
    public static void InsertUserInfoToDataBase(Context context, UserModel userInfo) {
        // The lookup also creates the table if it is missing, so by the time the helper opens the
        // file below, the table already exists on this path.
        if (SearchUserInfoFromDataBase(context, userInfo.userId).size() > 0) {
            UpdateUserInfoToDataBase(context, userInfo);
        } else {
            ContentValues values = new ContentValues();

            // The caller's id is written explicitly into the AUTOINCREMENT primary key, so rows
            // keep the ids they were given instead of getting generated ones; for example, userId
            // 42 is stored as _userId 42.
            values.put("_userId", userInfo.userId);
            values.put("userDisplayId", userInfo.userDisplayId);
            values.put("userName", userInfo.userName);
            values.put("email", userInfo.email);
            values.put("phoneCountryCode", userInfo.phoneCountryCode);
            values.put("phoneNumber", userInfo.phoneNumber);
            values.put("createTime", userInfo.createTime);
            values.put("whatsUp", userInfo.whatsUp);
            values.put("gender", userInfo.gender);
            values.put("profilePhotoUrl", userInfo.profilePhotoUrl);
            values.put("locatedRegion", userInfo.locatedRegion);
            values.put("password", userInfo.password);
            values.put("updateTime", userInfo.updateTime);
            values.put("token", userInfo.token);
            values.put("tokenExpireTime", userInfo.tokenExpireTime);
            values.put("wbUId", userInfo.wbUId);
            values.put("timeStamp", userInfo.timeStamp);
            values.put("randomNum", userInfo.randomNum);
            values.put("relationType", userInfo.relationType);
            values.put("teamId", userInfo.teamId);
            values.put("joinedTeamsSum", userInfo.joinedTeamsSum);
            values.put("followedTeamsSum", userInfo.followedTeamsSum);
            values.put("postedFeedsSum", userInfo.postedFeedsSum);
            values.put("beingLikedSum", userInfo.beingLikedSum);
            values.put("schoolId", userInfo.schoolId);
            values.put("departmentId", userInfo.departmentId);
            values.put("enrollmentYear", userInfo.enrollmentYear);
            values.put("schoolName", userInfo.schoolName);
            values.put("departmentName", userInfo.departmentName);
            // The model's enableSchoolMode is stored under the column name enableLeagueMode; the
            // update and both full read methods use the same pairing, and all four places must
            // change together if either name changes.
            values.put("enableLeagueMode", userInfo.enableSchoolMode);

            // create or open a database
            UsersDatabaseHelper dbHelper = new UsersDatabaseHelper(context,
                    DATA_BASE_NAME, null, 1);
            if (dbHelper != null) {
                // On a file whose stored version is still 0, which is what files opened only
                // through openOrCreateDatabase have, getWritableDatabase calls the helper's
                // onCreate. The IF NOT EXISTS in onCreate keeps that from failing when the table
                // is already there.
                SQLiteDatabase db = dbHelper.getWritableDatabase();

                // insert data
                db.insert(USER_TABLE_NAME, null, values);

                // clean up
                db.close();
            }
        }
    }

    /**
     * Overwrites every column except _userId on the row whose id equals userInfo.userId. If no row
     * matches, zero rows change and nothing signals it. A null userInfo makes the method do
     * nothing.
     */
    public static void UpdateUserInfoToDataBase(Context context, UserModel userInfo) {
        ContentValues values = new ContentValues();

        if (userInfo != null) {
            // _userId is left out of the values on purpose, so the primary key itself is never
            // rewritten; the id is used only in the WHERE clause below.
            values.put("userDisplayId", userInfo.userDisplayId);
            values.put("userName", userInfo.userName);
            values.put("email", userInfo.email);
            values.put("phoneCountryCode", userInfo.phoneCountryCode);
            values.put("phoneNumber", userInfo.phoneNumber);
            values.put("createTime", userInfo.createTime);
            values.put("whatsUp", userInfo.whatsUp);
            values.put("gender", userInfo.gender);
            values.put("profilePhotoUrl", userInfo.profilePhotoUrl);
            values.put("locatedRegion", userInfo.locatedRegion);
            values.put("password", userInfo.password);
            values.put("updateTime", userInfo.updateTime);
            values.put("token", userInfo.token);
            values.put("tokenExpireTime", userInfo.tokenExpireTime);
            values.put("wbUId", userInfo.wbUId);
            values.put("timeStamp", userInfo.timeStamp);
            values.put("randomNum", userInfo.randomNum);
            values.put("relationType", userInfo.relationType);
            values.put("teamId", userInfo.teamId);
            values.put("joinedTeamsSum", userInfo.joinedTeamsSum);
            values.put("followedTeamsSum", userInfo.followedTeamsSum);
            values.put("postedFeedsSum", userInfo.postedFeedsSum);
            values.put("beingLikedSum", userInfo.beingLikedSum);
            values.put("schoolId", userInfo.schoolId);
            values.put("departmentId", userInfo.departmentId);
            values.put("enrollmentYear", userInfo.enrollmentYear);
            values.put("schoolName", userInfo.schoolName);
            values.put("departmentName", userInfo.departmentName);
            values.put("enableLeagueMode", userInfo.enableSchoolMode);

            // create or open a database
            try {
                // Built with version 1 like the insert path, so the helper's onUpgrade is never
                // triggered from here.
                UsersDatabaseHelper dbHelper = new UsersDatabaseHelper(context,
                        DATA_BASE_NAME, null, 1);
                SQLiteDatabase db = dbHelper.getWritableDatabase();

                /** update data
                 + look for a database row with a particular id
                 */
                db.update(USER_TABLE_NAME, values, "_userId = ?", new String[]{""+userInfo.userId});

                // clean up
                db.close();
            }
            catch(NullPointerException e)
            {
                // A NullPointerException raised while opening or updating is printed and
                // swallowed, so the caller returns normally with no indication that the row was
                // not written.
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns one fully populated UserModel per row, in the order SQLite returns the rows, and an
     * empty list when the table has no rows.
     */
    public static List<UserModel> SearchAllUserFromDataBase(Context context) {
        // create or open a database
        SQLiteDatabase db = context.openOrCreateDatabase(
                DATA_BASE_NAME, Context.MODE_PRIVATE, null);

        // create table
        String createUsersTable = "CREATE TABLE IF NOT EXISTS " + USER_TABLE_NAME + "(" +
                "_userId INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "userDisplayId VARCHAR, " +
                "userName VARCHAR," +
                "email VARCHAR, " +
                "phoneCountryCode INTEGER, " +
                "phoneNumber VARCHAR," +
                "createTime INTEGER, " +
                "whatsUp VARCHAR, " +
                "gender INTEGER," +
                "profilePhotoUrl VARCHAR, " +
                "locatedRegion VARCHAR, " +
                "password VARCHAR," +
                "updateTime INTEGER, " +
                "token VARCHAR, " +
                "tokenExpireTime INTEGER," +
                "wbUId VARCHAR, " +
                "timeStamp INTEGER, " +
                "randomNum INTEGER," +
                "relationType INTEGER, " +
                "teamId INTEGER, " +
                "joinedTeamsSum INTEGER," +
                "followedTeamsSum INTEGER, " +
                "postedFeedsSum INTEGER, " +
                "beingLikedSum INTEGER," +
                "schoolId INTEGER, " +
                "departmentId INTEGER, " +
                "enrollmentYear INTEGER, " +
                "schoolName VARCHAR, " +
                "departmentName VARCHAR, " +
                "enableLeagueMode INTEGER" +
                ")";
        // Creating the table here lets reads work even if nothing has been inserted yet. This
        // schema must stay identical to the three other copies in this file; the column list
        // already includes the columns that the two ALTER methods add.
        db.execSQL(createUsersTable);

        // search all the users from the db
        String searchUserFromTable =	"SELECT * " +
                "FROM " + USER_TABLE_NAME;

        List<UserModel> mUserList = new ArrayList<UserModel>();

        // An empty selection-args array is passed because the query has no placeholders.
        Cursor cursor = db.rawQuery(searchUserFromTable, new String[] {});
        while(cursor.moveToNext())
        {
            UserModel UserInfo = new UserModel();
            // getColumnIndex looks each column up by name, so the copy does not depend on column
            // order in the table, which can differ after ALTER TABLE appends columns. The
            // time-like columns are read with getLong, and the counters and ids with getInt.
            UserInfo.userId = cursor.getInt(cursor.getColumnIndex("_userId"));
            UserInfo.userDisplayId = cursor.getString(cursor.getColumnIndex("userDisplayId"));
            UserInfo.userName = cursor.getString(cursor.getColumnIndex("userName"));
            UserInfo.email = cursor.getString(cursor.getColumnIndex("email"));
            UserInfo.phoneCountryCode = cursor.getInt(cursor.getColumnIndex("phoneCountryCode"));
            UserInfo.phoneNumber = cursor.getString(cursor.getColumnIndex("phoneNumber"));
            UserInfo.createTime = cursor.getLong(cursor.getColumnIndex("createTime"));
            UserInfo.whatsUp = cursor.getString(cursor.getColumnIndex("whatsUp"));
            UserInfo.gender = cursor.getInt(cursor.getColumnIndex("gender"));
            UserInfo.profilePhotoUrl = cursor.getString(cursor.getColumnIndex("profilePhotoUrl"));
            UserInfo.locatedRegion = cursor.getString(cursor.getColumnIndex("locatedRegion"));
            UserInfo.password = cursor.getString(cursor.getColumnIndex("password"));
            UserInfo.updateTime = cursor.getLong(cursor.getColumnIndex("updateTime"));
            UserInfo.token = cursor.getString(cursor.getColumnIndex("token"));
            UserInfo.tokenExpireTime = cursor.getLong(cursor.getColumnIndex("tokenExpireTime"));
            UserInfo.wbUId = cursor.getString(cursor.getColumnIndex("wbUId"));
            UserInfo.timeStamp = cursor.getLong(cursor.getColumnIndex("timeStamp"));
            UserInfo.randomNum = cursor.getLong(cursor.getColumnIndex("randomNum"));
            UserInfo.relationType = cursor.getInt(cursor.getColumnIndex("relationType"));
            UserInfo.teamId = cursor.getInt(cursor.getColumnIndex("teamId"));
            UserInfo.joinedTeamsSum = cursor.getInt(cursor.getColumnIndex("joinedTeamsSum"));
            UserInfo.followedTeamsSum = cursor.getInt(cursor.getColumnIndex("followedTeamsSum"));
            UserInfo.postedFeedsSum = cursor.getInt(cursor.getColumnIndex("postedFeedsSum"));
            UserInfo.beingLikedSum = cursor.getInt(cursor.getColumnIndex("beingLikedSum"));
            UserInfo.schoolId = cursor.getInt(cursor.getColumnIndex("schoolId"));
            UserInfo.departmentId = cursor.getInt(cursor.getColumnIndex("departmentId"));
            UserInfo.enrollmentYear = cursor.getInt(cursor.getColumnIndex("enrollmentYear"));
            UserInfo.schoolName = cursor.getString(cursor.getColumnIndex("schoolName"));
            UserInfo.departmentName = cursor.getString(cursor.getColumnIndex("departmentName"));
            // This reads the enableLeagueMode column into enableSchoolMode, the reverse of the
            // name mapping used when writing.
            UserInfo.enableSchoolMode = cursor.getInt(cursor.getColumnIndex("enableLeagueMode"));

            mUserList.add(UserInfo);
        }

        db.close();

        if (db != null){
            cursor.close();
        }

        // Each element is a new UserModel built in the loop above.
        return mUserList;
    }

    // reads only the id and display id of every stored user
    public static List<UserModel> SearchAllUserDisplayIdFromDataBase(Context context) {
        // create or open a database
        SQLiteDatabase db = context.openOrCreateDatabase(
                DATA_BASE_NAME, Context.MODE_PRIVATE, null);

        // create table
        String createUsersTable = "CREATE TABLE IF NOT EXISTS " + USER_TABLE_NAME + "(" +
                "_userId INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "userDisplayId VARCHAR, " +
                "userName VARCHAR," +
                "email VARCHAR, " +
                "phoneCountryCode INTEGER, " +
                "phoneNumber VARCHAR," +
                "createTime INTEGER, " +
                "whatsUp VARCHAR, " +
                "gender INTEGER," +
                "profilePhotoUrl VARCHAR, " +
                "locatedRegion VARCHAR, " +
                "password VARCHAR," +
                "updateTime INTEGER, " +
                "token VARCHAR, " +
                "tokenExpireTime INTEGER," +
                "wbUId VARCHAR, " +
                "timeStamp INTEGER, " +
                "randomNum INTEGER," +
                "relationType INTEGER, " +
                "teamId INTEGER, " +
                "joinedTeamsSum INTEGER," +
                "followedTeamsSum INTEGER, " +
                "postedFeedsSum INTEGER, " +
                "beingLikedSum INTEGER," +
                "schoolId INTEGER, " +
                "departmentId INTEGER, " +
                "enrollmentYear INTEGER, " +
                "schoolName VARCHAR, " +
                "departmentName VARCHAR, " +
                "enableLeagueMode INTEGER" +
                ")";
        // Runs the same CREATE TABLE IF NOT EXISTS as the full read, so this lighter query also
        // works on an empty install.
        db.execSQL(createUsersTable);

        // search all the users from the db
        String searchUserFromTable =	"SELECT * " +
                "FROM " + USER_TABLE_NAME;

        List<UserModel> mUserList = new ArrayList<UserModel>();

        // The query still selects every column, but only two of them are copied into each model
        // below.
        Cursor cursor = db.rawQuery(searchUserFromTable, new String[] {});
        while(cursor.moveToNext())
        {
            UserModel UserInfo = new UserModel();
            UserInfo.userId = cursor.getInt(cursor.getColumnIndex("_userId"));
            // All other fields stay as a newly constructed UserModel leaves them, so callers must
            // not rely on them being filled.
            UserInfo.userDisplayId = cursor.getString(cursor.getColumnIndex("userDisplayId"));

            mUserList.add(UserInfo);
        }

        db.close();

        if (db != null){
            cursor.close();
        }

        return mUserList;
    }

    /**
     * Returns a list with at most one element, because _userId is the primary key, and an empty
     * list when the id is unknown. InsertUserInfoToDataBase relies on that size to choose between
     * update and insert.
     */
    public static List<UserModel> SearchUserInfoFromDataBase(Context context, int userId) {
        // create or open a database
        SQLiteDatabase db = context.openOrCreateDatabase(
                DATA_BASE_NAME, Context.MODE_PRIVATE, null);

        // create table
        String createUsersTable = "CREATE TABLE IF NOT EXISTS " + USER_TABLE_NAME + "(" +
                "_userId INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "userDisplayId VARCHAR, " +
                "userName VARCHAR," +
                "email VARCHAR, " +
                "phoneCountryCode INTEGER, " +
                "phoneNumber VARCHAR," +
                "createTime INTEGER, " +
                "whatsUp VARCHAR, " +
                "gender INTEGER," +
                "profilePhotoUrl VARCHAR, " +
                "locatedRegion VARCHAR, " +
                "password VARCHAR," +
                "updateTime INTEGER, " +
                "token VARCHAR, " +
                "tokenExpireTime INTEGER," +
                "wbUId VARCHAR, " +
                "timeStamp INTEGER, " +
                "randomNum INTEGER," +
                "relationType INTEGER, " +
                "teamId INTEGER, " +
                "joinedTeamsSum INTEGER," +
                "followedTeamsSum INTEGER, " +
                "postedFeedsSum INTEGER, " +
                "beingLikedSum INTEGER," +
                "schoolId INTEGER, " +
                "departmentId INTEGER, " +
                "enrollmentYear INTEGER, " +
                "schoolName VARCHAR, " +
                "departmentName VARCHAR, " +
                "enableLeagueMode INTEGER" +
                ")";
        // This table creation is what makes the first InsertUserInfoToDataBase call safe, because
        // it runs before the helper ever opens the file.
        db.execSQL(createUsersTable);

        // search the user from the database
        String searchUserFromTable =	"SELECT * " +
                "FROM " + USER_TABLE_NAME + " " +
                "WHERE _userid = ?";

        List<UserModel> mUserList = new ArrayList<UserModel>();

        // The id is bound as a string, for example 42 becomes "42". SQLite compares it against the
        // INTEGER key by type affinity, and column names match case-insensitively, so _userid in
        // the query refers to _userId.
        Cursor cursor = db.rawQuery(searchUserFromTable, new String[] {""+userId});
        while(cursor.moveToNext())
        {
            UserModel UserInfo = new UserModel();
            // The mapping is identical to SearchAllUserFromDataBase; a column added to the schema
            // needs a line in both loops.
            UserInfo.userId = cursor.getInt(cursor.getColumnIndex("_userId"));
            UserInfo.userDisplayId = cursor.getString(cursor.getColumnIndex("userDisplayId"));
            UserInfo.userName = cursor.getString(cursor.getColumnIndex("userName"));
            UserInfo.email = cursor.getString(cursor.getColumnIndex("email"));
            UserInfo.phoneCountryCode = cursor.getInt(cursor.getColumnIndex("phoneCountryCode"));
            UserInfo.phoneNumber = cursor.getString(cursor.getColumnIndex("phoneNumber"));
            UserInfo.createTime = cursor.getLong(cursor.getColumnIndex("createTime"));
            UserInfo.whatsUp = cursor.getString(cursor.getColumnIndex("whatsUp"));
            UserInfo.gender = cursor.getInt(cursor.getColumnIndex("gender"));
            UserInfo.profilePhotoUrl = cursor.getString(cursor.getColumnIndex("profilePhotoUrl"));
            UserInfo.locatedRegion = cursor.getString(cursor.getColumnIndex("locatedRegion"));
            UserInfo.password = cursor.getString(cursor.getColumnIndex("password"));
            UserInfo.updateTime = cursor.getLong(cursor.getColumnIndex("updateTime"));
            UserInfo.token = cursor.getString(cursor.getColumnIndex("token"));
            UserInfo.tokenExpireTime = cursor.getLong(cursor.getColumnIndex("tokenExpireTime"));
            UserInfo.wbUId = cursor.getString(cursor.getColumnIndex("wbUId"));
            UserInfo.timeStamp = cursor.getLong(cursor.getColumnIndex("timeStamp"));
            UserInfo.randomNum = cursor.getLong(cursor.getColumnIndex("randomNum"));
            UserInfo.relationType = cursor.getInt(cursor.getColumnIndex("relationType"));
            UserInfo.teamId = cursor.getInt(cursor.getColumnIndex("teamId"));
            UserInfo.joinedTeamsSum = cursor.getInt(cursor.getColumnIndex("joinedTeamsSum"));
            UserInfo.followedTeamsSum = cursor.getInt(cursor.getColumnIndex("followedTeamsSum"));
            UserInfo.postedFeedsSum = cursor.getInt(cursor.getColumnIndex("postedFeedsSum"));
            UserInfo.beingLikedSum = cursor.getInt(cursor.getColumnIndex("beingLikedSum"));
            UserInfo.schoolId = cursor.getInt(cursor.getColumnIndex("schoolId"));
            UserInfo.departmentId = cursor.getInt(cursor.getColumnIndex("departmentId"));
            UserInfo.enrollmentYear = cursor.getInt(cursor.getColumnIndex("enrollmentYear"));
            UserInfo.schoolName = cursor.getString(cursor.getColumnIndex("schoolName"));
            UserInfo.departmentName = cursor.getString(cursor.getColumnIndex("departmentName"));
            UserInfo.enableSchoolMode = cursor.getInt(cursor.getColumnIndex("enableLeagueMode"));

            mUserList.add(UserInfo);
        }

        db.close();

        if (db != null){
            cursor.close();
        }

        return mUserList;
    }

    /**
     * Appends five school-related columns to an existing users table. It assumes the table exists
     * and that none of the columns is present yet: ADD of an existing column makes execSQL throw,
     * and it stops before the later columns are added.
     */
    public static void AlterUserTable_0_8_0(Context context) {
        // create or open a database
        SQLiteDatabase db = context.openOrCreateDatabase(
                DATA_BASE_NAME, Context.MODE_PRIVATE, null);

        // add new extra schools columns
        String sql = "ALTER TABLE " + USER_TABLE_NAME + " ADD schoolId INTEGER";
        // Each ALTER runs as a separate statement with no transaction, so a failure partway
        // through leaves the earlier columns added.
        db.execSQL(sql);
        sql = "ALTER TABLE " + USER_TABLE_NAME + " ADD departmentId INTEGER";
        db.execSQL(sql);
        sql = "ALTER TABLE " + USER_TABLE_NAME + " ADD enrollmentYear INTEGER";
        db.execSQL(sql);
        sql = "ALTER TABLE " + USER_TABLE_NAME + " ADD schoolName VARCHAR";
        db.execSQL(sql);
        sql = "ALTER TABLE " + USER_TABLE_NAME + " ADD departmentName VARCHAR";
        db.execSQL(sql);

        // clean up
        db.close();
    }

    /**
     * Appends the enableLeagueMode column to an existing users table, and must run at most once
     * for the same reason as the five-column method above.
     */
    public static void AlterUserTable_0_10_0(Context context) {
        // create or open a database
        SQLiteDatabase db = context.openOrCreateDatabase(
                DATA_BASE_NAME, Context.MODE_PRIVATE, null);

        // add the league mode column
        String sql = "ALTER TABLE " + USER_TABLE_NAME + " ADD enableLeagueMode INTEGER";
        // Rows that already exist get NULL in the new column, which getInt later reads back as 0.
        db.execSQL(sql);

        // clean up
        db.close();
    }

    /**
     * Opens the database for the insert and update paths. The only constructor simply forwards
     * name, factory and version to SQLiteOpenHelper.
     */
    public static class UsersDatabaseHelper extends SQLiteOpenHelper {
        public UsersDatabaseHelper(Context context, String name,
                                   SQLiteDatabase.CursorFactory factory, int version) {
            // Both callers pass version 1 and a null cursor factory, so SQLite's default cursors
            // are used.
            super(context, name, factory, version);
        }

        /**
         * Runs only when SQLiteOpenHelper finds the file's stored version at 0. It then creates
         * the same schema as the read methods, and the helper records version 1 afterwards.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            // create table
            String createUsersTable = "CREATE TABLE IF NOT EXISTS " + USER_TABLE_NAME + "(" +
                    "_userId INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "userDisplayId VARCHAR, " +
                    "userName VARCHAR," +
                    "email VARCHAR, " +
                    "phoneCountryCode INTEGER, " +
                    "phoneNumber VARCHAR," +
                    "createTime INTEGER, " +
                    "whatsUp VARCHAR, " +
                    "gender INTEGER," +
                    "profilePhotoUrl VARCHAR, " +
                    "locatedRegion VARCHAR, " +
                    "password VARCHAR," +
                    "updateTime INTEGER, " +
                    "token VARCHAR, " +
                    "tokenExpireTime INTEGER," +
                    "wbUId VARCHAR, " +
                    "timeStamp INTEGER, " +
                    "randomNum INTEGER," +
                    "relationType INTEGER, " +
                    "teamId INTEGER, " +
                    "joinedTeamsSum INTEGER," +
                    "followedTeamsSum INTEGER, " +
                    "postedFeedsSum INTEGER, " +
                    "beingLikedSum INTEGER," +
                    "schoolId INTEGER, " +
                    "departmentId INTEGER, " +
                    "enrollmentYear INTEGER, " +
                    "schoolName VARCHAR, " +
                    "departmentName VARCHAR, " +
                    "enableLeagueMode INTEGER" +
                    ")";

            // SQLiteOpenHelper always passes an open database here, so this branch always runs
            // when called through the helper.
            if (db != null) {
                db.execSQL(createUsersTable);
            }
        }

        /**
         * Because every shown construction passes version 1, this method is never reached; schema
         * changes are made instead through the separate ALTER methods.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
