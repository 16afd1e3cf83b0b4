/*
 * Wraps a single private SharedPreferences file, opened each time through the application context,
 * with static getters and setters for stored settings. These cover login identity, update and
 * sign-up flags, notification switches, theme, school counters and authority JSON. Several values
 * are also cached in static fields whose sentinel (-1000, -1 or null) means not yet loaded. Their
 * getters read storage once and keep the result, and their setters update the cache before
 * writing, so reads see a new value at once. Some setters write in the background with apply and
 * others synchronously with commit. School counters work in pairs: updateSchoolInfo stores a
 * baseline and getSchoolNewInfoSum reports growth since it.
 */
package com.jalmevik.teamie.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalmevik.teamie.TeamieApplication;
import com.jalmevik.teamie.database.UsersDatabase;
import com.jalmevik.teamie.model.SchoolModel;
import com.jalmevik.teamie.model.UserModel;

import java.util.List;

/**
 * 本工具类用于保存sharePreference的KEY值，和实现SP插入，获取值的便利函数
 */

public class PreferenceUtil {
    /**
     * Key names inside PREFERENCE_FILE; renaming one leaves values saved under the old name
     * unreadable by these methods.
     */
    public static final String THEME_ID = "theme";
    /**
     * Every method opens this one file in private mode, so all keys below share one namespace.
     */
    public static final String PREFERENCE_FILE = "MyPreferenceFile";
    public static final String CURRENT_USER_KEY = "CurrentUser";
    public static final String CURRENT_PASSWORD_KEY = "CurrentPassword";
    public static final String CURRENT_TOKEN_KEY = "CurrentKey";
    public static final String FEED_SENDING_STATUS = "isSendingFeed";

    public static final String ENABLE_LEAGUE_MODE = "enableLeagueMode";
    public static final String FORCE_UPDATE_STATUS = "ForceUpdate";
    public static final String FIRST_LOGIN_STATUS = "FirstLogin";
    public static final String SIGN_UP_SETTING_STATUS = "SignUpSetting";
    public static final String LOCAL_VERSION = "LocalVersion";
    public static final String DEVICE_TOKEN = "DeviceToken";
    public static final String ENABLE_VIBRATION = "enableVibration";
    public static final String ENABLE_BELL = "enableBell";

    public static final String SCHOOL_ID = "SchoolId";
    public static final String TEAM_SUM = "teamSum";
    public static final String FEED_SUM = "feedSum";
    public static final String USER_SUM = "userSum";



    public static final String LOG_IN_CHANNEL = "loginChannel";
    /**
     * -1000 means not loaded yet. getCurrentUserId then reads CURRENT_USER_KEY, defaulting to -1,
     * and caches even that -1 so storage is not read again.
     */
    private static int mUserId = -1000;
    /**
     * Same -1000 sentinel; getLoginChannel falls back to 0 when nothing is stored.
     */
    private static int mLoginChannel = -1000;
    /**
     * Same sentinel for the school id, whose stored default is 0.
     */
    private static int mSchoolId = -1000;
    /**
     * null means not loaded. When no token is stored the read returns null again, so each
     * getCurrentToken call goes back to storage until a token is set.
     */
    private static String mToken = null;
    /**
     * -1 means not loaded for both switches; when absent from storage they read as 1.
     */
    private static int BellStatus = -1;
    private static int VibrationStatus = -1;
    /**
     * Starts at 0 rather than -1000, so getFeedSendingStatus answers from memory (false) until a
     * setter changes it, without reading FEED_SENDING_STATUS.
     */
    private static int mFeedSendingStatus = 0;


    /*
    ============================
            用户相关
    ============================
     */
    public static void setCurrentUserId(int userID) {
        // The cache is set before the background apply, so getCurrentUserId returns the new id at
        // once even if the disk write has not finished.
        mUserId = userID;
        SharedPreferences sp = TeamieApplication.getAppContext().getSharedPreferences(PREFERENCE_FILE, TeamieApplication.getAppContext().MODE_PRIVATE);
        SharedPreferences.Editor edt = sp.edit();
        edt.putInt(CURRENT_USER_KEY, userID);
        edt.apply();
    }

    /**
     * Same as the no-argument form but opens the file through the caller's context. Both share the
     * mUserId cache, so whichever loads first fixes the value for both.
     */
    public static int getCurrentUserId(Context context) {
        if (mUserId != -1000) {
            return mUserId;
        } else {
            mUserId = context.getSharedPreferences(PREFERENCE_FILE, context.MODE_PRIVATE).getInt(CURRENT_USER_KEY, -1);
            return mUserId;
        }
    }

    public static int getCurrentUserId() {
        if (mUserId != -1000) {
            return mUserId;
        } else {
            mUserId = TeamieApplication.getAppContext().getSharedPreferences(PREFERENCE_FILE, TeamieApplication.getAppContext().MODE_PRIVATE).getInt(CURRENT_USER_KEY, -1);
            return mUserId;
        }
    }


    /**
     * Not cached: getCurrentPassword reads the file on every call and returns null if nothing was
     * saved.
     */
    public static void setCurrentPassword(String password) {
        SharedPreferences sp = TeamieApplication.getAppContext().getSharedPreferences(PREFERENCE_FILE, TeamieApplication.getAppContext().MODE_PRIVATE);
        SharedPreferences.Editor edt = sp.edit();
        edt.putString(CURRENT_PASSWORD_KEY, password);
        edt.apply();
    }

    public static String getCurrentPassword() {
        return TeamieApplication.getAppContext().getSharedPreferences(PREFERENCE_FILE, TeamieApplication.getAppContext().MODE_PRIVATE).getString(CURRENT_PASSWORD_KEY,null);
    }

    public static void setCurrentToken(String value) {
        mToken = value;
        SharedPreferences sp = TeamieApplication.getAppContext().getSharedPreferences(PREFERENCE_FILE, TeamieApplication.getAppContext().MODE_PRIVATE);
        SharedPreferences.Editor edt = sp.edit();
        edt.putString(CURRENT_TOKEN_KEY, value);
        edt.apply();
    }

    public static String getCurrentToken() {
        if (mToken != null) {
            return mToken;
        } else {
            mToken = TeamieApplication.getAppContext().getSharedPreferences(PREFERENCE_FILE, TeamieApplication.getAppContext().MODE_PRIVATE).getString(CURRENT_TOKEN_KEY,null);
            return mToken;
        }
    }

    /**
     * Looks up the current id with UsersDatabase.SearchUserInfoFromDataBase and returns the first
     * row. When the search finds nothing, it returns a new empty UserModel instead of null.
     */
    public static UserModel getCurrentUserInfo(Context context) {
        UserModel currentUserInfo = new UserModel();
        List<UserModel> mUserSearchList = UsersDatabase.SearchUserInfoFromDataBase(context, getCurrentUserId());
        if (mUserSearchList.size() > 0)
            currentUserInfo = mUserSearchList.get(0);
        return currentUserInfo;
    }

    /**
     * Same lookup, using the application context.
     */
    public static UserModel getCurrentUserInfo() {
        UserModel currentUserInfo = new UserModel();
        List<UserModel> mUserSearchList = UsersDatabase.SearchUserInfoFromDataBase(TeamieApplication.getAppContext(), getCurrentUserId());
        if (mUserSearchList.size() > 0)
            currentUserInfo = mUserSearchList.get(0);
        return currentUserInfo;
    }
    /*
    ============================
            是否是强制更新
    ============================
     */
    public static void setForceUpdate() {
        // commit writes synchronously, so the flag is on disk before this returns, unlike the
        // apply-based setters.
        SharedPreferences sp = TeamieApplication.getAppContext().getSharedPreferences(PREFERENCE_FILE, TeamieApplication.getAppContext().MODE_PRIVATE);
        SharedPreferences.Editor edt = sp.edit();
        edt.putInt(FORCE_UPDATE_STATUS, 1);
        edt.commit();
    }

    public static void resetForceUpdate() {
        // The force-update dialog is dismissed before the flag is cleared.
        UpdateAPKUtil.dismissForceUpdateDialog();
        SharedPreferences sp = TeamieApplication.getAppContext().getSharedPreferences(PREFERENCE_FILE, TeamieApplication.getAppContext().MODE_PRIVATE);
        SharedPreferences.Editor edt = sp.edit();
        edt.putInt(FORCE_UPDATE_STATUS, 0);
        edt.commit();
    }

    public static boolean getForceUpdateStatus() {
        int status = TeamieApplication.getAppContext().getSharedPreferences(PREFERENCE_FILE, TeamieApplication.getAppContext().MODE_PRIVATE).getInt(FORCE_UPDATE_STATUS, 0);
        // Any positive stored value counts as set; a missing key reads as 0 and gives false.
        return status > 0 ? true : false;
    }

    /*
    ============================
            是否是第一次启动
    ============================
     */
    public static void setHaveFirstLogin() {
        // Stores 1 to mark that the first launch has happened; getFirstLogin inverts it, returning
        // true while the key is missing or 0.
        SharedPreferences sp = TeamieApplication.getAppContext().getSharedPreferences(PREFERENCE_FILE, TeamieApplication.getAppContext().MODE_PRIVATE);
        SharedPreferences.Editor edt = sp.edit();
        edt.putInt(FIRST_LOGIN_STATUS, 1);
        edt.commit();
    }

    public static boolean getFirstLogin() {
        int status = TeamieApplication.getAppContext().getSharedPreferences(PREFERENCE_FILE, TeamieApplication.getAppContext().MODE_PRIVATE).getInt(FIRST_LOGIN_STATUS, 0);
        return status == 0 ? true : false;
    }
    /*
    ============================
            注册设置相关
    ============================
     */

    public static void setJustSignUp() {
        // SIGN_UP_SETTING_STATUS holds a step number: 1 after setJustSignUp, 2 after
        // setGoToSelectCategory, 0 after setDoneSignUpSetting.
        SharedPreferences sp = TeamieApplication.getAppContext().getSharedPreferences(PREFERENCE_FILE, TeamieApplication.getAppContext().MODE_PRIVATE);
        SharedPreferences.Editor edt = sp.edit();
        edt.putInt(SIGN_UP_SETTING_STATUS, 1);
        edt.commit();
    }

    public static void setGoToSelectCategory() {
        SharedPreferences sp = TeamieApplication.getAppContext().getSharedPreferences(PREFERENCE_FILE, TeamieApplication.getAppContext().MODE_PRIVATE);
        SharedPreferences.Editor edt = sp.edit();
        edt.putInt(SIGN_UP_SETTING_STATUS, 2);
        edt.commit();
    }

    public static void setDoneSignUpSetting() {
        SharedPreferences sp = TeamieApplication.getAppContext().getSharedPreferences(PREFERENCE_FILE, TeamieApplication.getAppContext().MODE_PRIVATE);
        SharedPreferences.Editor edt = sp.edit();
        edt.putInt(SIGN_UP_SETTING_STATUS, 0);
        edt.commit();
    }

    public static int getSignUpSettingStatus() {
        // A missing key reads as 0, the same value setDoneSignUpSetting writes, so a fresh install
        // looks like a finished sign-up.
        int status = TeamieApplication.getAppContext().getSharedPreferences(PREFERENCE_FILE, TeamieApplication.getAppContext().MODE_PRIVATE).getInt(SIGN_UP_SETTING_STATUS, 0);
        return status;
    }

    /*
    ============================
            用户机设置个性化的数据
    ============================
     */
    public static String getLocalVersion() {
        // Local version and device token are plain strings: uncached, null until set, and written
        // with commit.
        return TeamieApplication.getAppContext().getSharedPreferences(PREFERENCE_FILE, TeamieApplication.getAppContext().MODE_PRIVATE).getString(LOCAL_VERSION,null);
    }

    public static void setLocalVersion(String value) {
        SharedPreferences sp = TeamieApplication.getAppContext().getSharedPreferences(PREFERENCE_FILE, TeamieApplication.getAppContext().MODE_PRIVATE);
        SharedPreferences.Editor edt = sp.edit();
        edt.putString(LOCAL_VERSION, value);
        edt.commit();
    }

    public static String getDeviceToken() {
        return TeamieApplication.getAppContext().getSharedPreferences(PREFERENCE_FILE, TeamieApplication.getAppContext().MODE_PRIVATE).getString(DEVICE_TOKEN,null);
    }

    public static void setDeviceToken(String Device_Token) {
        SharedPreferences sp = TeamieApplication.getAppContext().getSharedPreferences(PREFERENCE_FILE, TeamieApplication.getAppContext().MODE_PRIVATE);
        SharedPreferences.Editor edt = sp.edit();
        edt.putString(DEVICE_TOKEN, Device_Token);
        edt.commit();
    }

    public static int getCurrentSchoolId() {
        if (mSchoolId != -1000) {
            return mSchoolId;
        } else {
            mSchoolId = TeamieApplication.getAppContext().getSharedPreferences(PREFERENCE_FILE, TeamieApplication.getAppContext().MODE_PRIVATE).getInt(SCHOOL_ID, 0);
            return mSchoolId;
        }
    }

    public static void setCurrentSchoolId(int schoolId) {
        mSchoolId = schoolId;
        SharedPreferences sp = TeamieApplication.getAppContext().getSharedPreferences(PREFERENCE_FILE, TeamieApplication.getAppContext().MODE_PRIVATE);
        SharedPreferences.Editor edt = sp.edit();
        edt.putInt(SCHOOL_ID, schoolId);
        edt.apply();
    }

    /**
     * Returns how many teams, feeds and users were added since the baseline stored by
     * updateSchoolInfo. A null argument yields a fresh SchoolModel with no fields set here, and a
     * school other than the current one yields all zeros. Example: a model with feedSum 15 against
     * a stored FEED_SUM of 12 gives feedSum 3.
     */
    public static SchoolModel getSchoolNewInfoSum(SchoolModel schoolModel) {
        SchoolModel unreadSchoolModel = new SchoolModel();
        if (schoolModel != null) {
            SharedPreferences sp = TeamieApplication.getAppContext().getSharedPreferences(PREFERENCE_FILE, TeamieApplication.getAppContext().MODE_PRIVATE);
            // The comparison uses getCurrentSchoolId, which answers from its cache once loaded;
            // updateSchoolInfo writes SCHOOL_ID to the file without touching that cache.
            if (schoolModel.getSchoolId() != getCurrentSchoolId()) {
                unreadSchoolModel.setTeamSum(0);
                unreadSchoolModel.setFeedSum(0);
                unreadSchoolModel.setUserSum(0);
            } else {
                unreadSchoolModel.setTeamSum(schoolModel.getTeamSum() - sp.getInt(TEAM_SUM, 0));
                unreadSchoolModel.setFeedSum(schoolModel.getFeedSum() - sp.getInt(FEED_SUM, 0));
                unreadSchoolModel.setUserSum(schoolModel.getUserSum() - sp.getInt(USER_SUM, 0));
            }
        }
        return unreadSchoolModel;
    }



    /**
     * Raises the stored FEED_SUM baseline by one so a feed the user just posted does not show as
     * new. For example, with baseline 12 and a server total of 13, unread feeds go from 1 to 0.
     */
    public static void setPostOneFeedToSchool() {
        SharedPreferences sp = TeamieApplication.getAppContext().getSharedPreferences(PREFERENCE_FILE, TeamieApplication.getAppContext().MODE_PRIVATE);
        int formerFeedSum = sp.getInt(FEED_SUM, 0);
        SharedPreferences.Editor edt = sp.edit();
        edt.putInt(FEED_SUM, formerFeedSum + 1);
        edt.apply();

    }
    /**
     * Replaces the baseline with the given model's school id and totals in one synchronous commit;
     * a null model writes nothing.
     */
    public static void updateSchoolInfo(SchoolModel schoolModel){
        SharedPreferences sp = TeamieApplication.getAppContext().getSharedPreferences(PREFERENCE_FILE, TeamieApplication.getAppContext().MODE_PRIVATE);
        SharedPreferences.Editor edt = sp.edit();
        if (schoolModel != null) {
            edt.putInt(SCHOOL_ID, schoolModel.getSchoolId());
            edt.putInt(TEAM_SUM, schoolModel.getTeamSum());
            edt.putInt(FEED_SUM,schoolModel.getFeedSum());
            edt.putInt(USER_SUM,schoolModel.getUserSum());
            edt.commit();
        }
    }

    /**
     * Theme is uncached and defaults to 0 when never set.
     */
    public static int getCurrentTheme() {
        return TeamieApplication.getAppContext().getSharedPreferences(PREFERENCE_FILE, TeamieApplication.getAppContext().MODE_PRIVATE).getInt(THEME_ID, 0);
    }

    public static void SetCurrentTheme(int theme) {
        SharedPreferences sp = TeamieApplication.getAppContext().getSharedPreferences(PREFERENCE_FILE, TeamieApplication.getAppContext().MODE_PRIVATE);
        SharedPreferences.Editor edt = sp.edit();
        edt.putInt(THEME_ID, theme);
        edt.apply();
    }

    public static int getVibrationStatus() {
        if (VibrationStatus != -1) {
            return VibrationStatus;
        } else {
            // Reads 1 when nothing is stored and caches whatever was read.
            VibrationStatus = TeamieApplication.getAppContext().getSharedPreferences(PREFERENCE_FILE, TeamieApplication.getAppContext().MODE_PRIVATE).getInt(ENABLE_VIBRATION, 1);
            return VibrationStatus;
        }
    }

    public static void SetVibrationStatus(int vibrationStatus) {
        // Caches first, then persists with apply, the same way SetBellStatus does.
        VibrationStatus = vibrationStatus;
        SharedPreferences sp = TeamieApplication.getAppContext().getSharedPreferences(PREFERENCE_FILE, TeamieApplication.getAppContext().MODE_PRIVATE);
        SharedPreferences.Editor edt = sp.edit();
        edt.putInt(ENABLE_VIBRATION, VibrationStatus);
        edt.apply();
    }

    /**
     * Same pattern as getVibrationStatus, for the ENABLE_BELL key.
     */
    public static int getBellStatus() {
        if (BellStatus != -1) {
            return BellStatus;
        } else {
            BellStatus = TeamieApplication.getAppContext().getSharedPreferences(PREFERENCE_FILE, TeamieApplication.getAppContext().MODE_PRIVATE).getInt(ENABLE_BELL, 1);
            return BellStatus;
        }
    }

    public static void SetBellStatus(int bellStatus) {
        BellStatus = bellStatus;
        SharedPreferences sp = TeamieApplication.getAppContext().getSharedPreferences(PREFERENCE_FILE, TeamieApplication.getAppContext().MODE_PRIVATE);
        SharedPreferences.Editor edt = sp.edit();
        edt.putInt(ENABLE_BELL, BellStatus);
        edt.apply();
    }

    public static void setLoginChannel(int loginChannel) {
        // Cache and file both hold the channel; getLoginChannel reads storage only while the cache
        // is -1000, defaulting to 0.
        mLoginChannel = loginChannel;
        SharedPreferences sp = TeamieApplication.getAppContext().getSharedPreferences(PREFERENCE_FILE, TeamieApplication.getAppContext().MODE_PRIVATE);
        SharedPreferences.Editor edt = sp.edit();
        edt.putInt(LOG_IN_CHANNEL, loginChannel);
        edt.apply();
    }

    public static int getLoginChannel() {
        if (mLoginChannel != -1000) {
            return mLoginChannel;
        } else {
            mLoginChannel = TeamieApplication.getAppContext().getSharedPreferences(PREFERENCE_FILE, TeamieApplication.getAppContext().MODE_PRIVATE).getInt(LOG_IN_CHANNEL, 0);
            return mLoginChannel;
        }
    }

    public static void setFeedSendingStart() {
        // Marks a feed upload as in progress with 1, while setFeedSendingFinish writes 0. The
        // in-memory value is what getFeedSendingStatus reports.
        mFeedSendingStatus = 1;
        SharedPreferences sp = TeamieApplication.getAppContext().getSharedPreferences(PREFERENCE_FILE, TeamieApplication.getAppContext().MODE_PRIVATE);
        SharedPreferences.Editor edt = sp.edit();
        edt.putInt(FEED_SENDING_STATUS, mFeedSendingStatus);
        edt.apply();
    }

    public static void setFeedSendingFinish() {
        mFeedSendingStatus = 0;
        SharedPreferences sp = TeamieApplication.getAppContext().getSharedPreferences(PREFERENCE_FILE, TeamieApplication.getAppContext().MODE_PRIVATE);
        SharedPreferences.Editor edt = sp.edit();
        edt.putInt(FEED_SENDING_STATUS, mFeedSendingStatus);
        edt.apply();
    }

    public static boolean getFeedSendingStatus() {
        if (mFeedSendingStatus != -1000) {
            // True only when the status is exactly 1; any other number reads as false.
            return mFeedSendingStatus == 1 ? true : false;
        } else {
            mFeedSendingStatus = TeamieApplication.getAppContext().getSharedPreferences(PREFERENCE_FILE, TeamieApplication.getAppContext().MODE_PRIVATE).getInt(FEED_SENDING_STATUS, 0);
            return mFeedSendingStatus == 1 ? true : false;
        }
    }
    /**
     * Key for an authority JSON string kept as raw text; the getter returns null until
     * setAuthorityJsonData has stored one.
     */
    public static final String AUTHORITY_JSON_DATA="authorityJson";
    public static void setAuthorityJsonData(String jsonData) {
        SharedPreferences sp = TeamieApplication.getAppContext().getSharedPreferences(PREFERENCE_FILE, TeamieApplication.getAppContext().MODE_PRIVATE);
        SharedPreferences.Editor edt = sp.edit();
        edt.putString(AUTHORITY_JSON_DATA, jsonData);
        edt.apply();
    }
    public static String  getAuthorityJsongData()
    {
        return  TeamieApplication.getAppContext().getSharedPreferences(PREFERENCE_FILE, TeamieApplication.getAppContext().MODE_PRIVATE).getString(AUTHORITY_JSON_DATA,null);
    }
}
