/*
 * Collects static helpers: timestamp-to-text formatting, a two-item summary of a feed for list
 * display, file and URI helpers, analytics lifecycle hooks, and the login and sign-up flows that
 * store credentials, enable push, refresh the push token and open the next screen. Both
 * friendly-time methods pass a timestamp through the offset adjustment, then choose text by
 * comparing it with the clock and with isYesterday and isThisYear. The only shared state is a
 * cached profile photo URL used when building a draft feed.
 */
package com.jalmevik.teamie.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.google.gson.Gson;
import com.jalmevik.teamie.TeamieApplication;
import com.jalmevik.teamie.activity.MainActivity2;
import com.jalmevik.teamie.activity.SelectInterestedCategoryActivity;
import com.jalmevik.teamie.database.UsersDatabase;
import com.jalmevik.teamie.manager.LocalNotificationManager;
import com.jalmevik.teamie.model.FeedContentModel;
import com.jalmevik.teamie.model.FeedModel;
import com.jalmevik.teamie.model.TeamModel;
import com.jalmevik.teamie.model.UserModel;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class CommonUtil {
    /**
     * Set on the first getToPostFeed call from the stored user info and reused for every later
     * draft in the process, since nothing in this class clears it.
     */
    private static String mProfilePhotoUrl;

    /**
     * Formats in the device's default time zone, so the same millis can show a different day on
     * devices in other zones.
     */
    public static String getDate(long milliSeconds) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

    /**
     * Today's times become relative text by whole-unit division: a delta of 150,000 ms gives "2
     * 分钟前" and 7,200,000 ms gives "2 小时前"; other days fall back to "昨天", then "MM-dd" within this
     * year, else "yyyy-MM".
     */
    public static String getFriendlyShortTime(long timeInGmt8) {
        long localTimeMilliseconds = getTimeInCurrentTimeZone(timeInGmt8);
        long currentMilliseconds = System.currentTimeMillis();
        long delta = currentMilliseconds - localTimeMilliseconds;

        String s;

        // The inner if/else chain ends in an else, so the following else-if binds to the isToday
        // test; a time later today gives a negative delta and therefore "刚刚".
        if (DateUtils.isToday(localTimeMilliseconds))
            if (delta < 1000 * 60)
                s = "刚刚";
            else if (delta < 3600 * 1000)
                s = (delta / 60000) + " 分钟前";
            else
                s = (delta / 3600000) + " 小时前";
        else if (isYesterday(localTimeMilliseconds)) {
            s = "昨天";
        } else if (isThisYear(localTimeMilliseconds)) {
            Date date = new Date(localTimeMilliseconds);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd");
            s = simpleDateFormat.format(date);
        } else {
            Date date = new Date(localTimeMilliseconds);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM");
            s = simpleDateFormat.format(date);
        }

        return s;
    }

    /**
     * Same thresholds as getFriendlyShortTime, but yesterday and this year also show the clock
     * time, and older years show the full date.
     */
    public static String getFriendlyTime(long timeInGmt8) {
        long localTimeMilliseconds = getTimeInCurrentTimeZone(timeInGmt8);
        long currentMilliseconds = System.currentTimeMillis();
        long delta = currentMilliseconds - localTimeMilliseconds;

        String s;

        if (DateUtils.isToday(localTimeMilliseconds))
            if (delta < 1000 * 60)
                s = "刚刚";
            else if (delta < 3600 * 1000)
                s = (delta / 60000) + " 分钟前";
            else
                s = (delta / 3600000) + " 小时前";
        else if (isYesterday(localTimeMilliseconds)) {
            Date date = new Date(localTimeMilliseconds);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("昨天 HH:mm");
            s = simpleDateFormat.format(date);
        } else if (isThisYear(localTimeMilliseconds)) {

            Date date = new Date(localTimeMilliseconds);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm");
            s = simpleDateFormat.format(date);
        } else {
            Date date = new Date(localTimeMilliseconds);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            s = simpleDateFormat.format(date);
        }

        return s;
    }

    /**
     * After setting the Calendar's zone to GMT+8 it subtracts that zone's raw offset and any
     * daylight saving, then adds the raw offset and daylight saving of the zone the calendar holds
     * at that moment, and returns the resulting millis.
     */
    private static long getTimeInCurrentTimeZone(long timeInGmt8) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInGmt8);
        // 首先对新实例设置从 GMT+8 到设定时区的偏移增量
        TimeZone fromTimeZone = TimeZone.getTimeZone("GMT+8");
        calendar.setTimeZone(fromTimeZone);
        calendar.add(Calendar.MILLISECOND, fromTimeZone.getRawOffset() * -1);
        if (fromTimeZone.inDaylightTime(calendar.getTime())) {
            calendar.add(Calendar.MILLISECOND, calendar.getTimeZone().getDSTSavings() * -1);
        }

        // 任何被转换的时间仍然显示在目标时刻
        TimeZone toTimeZone = calendar.getTimeZone();
        calendar.add(Calendar.MILLISECOND, toTimeZone.getRawOffset());
        if (toTimeZone.inDaylightTime(calendar.getTime())) {
            calendar.add(Calendar.MILLISECOND, toTimeZone.getDSTSavings());
        }
        return calendar.getTimeInMillis();
    }

    private static Boolean isYesterday(long timeMilliseconds) {
        Calendar targetTime = Calendar.getInstance();
        int tmpYear = targetTime.get(Calendar.YEAR);
        int tmpMonth = targetTime.get(Calendar.MONTH);
        int tmpDayOfMonth = targetTime.get(Calendar.DAY_OF_MONTH);
        // 把当前日期时间规整到当天0点
        Calendar todayBegin = Calendar.getInstance();
        // Passing 0, 0, 0 clears hour, minute and second, and the next line clears milliseconds,
        // giving local midnight.
        todayBegin.set(tmpYear, tmpMonth, tmpDayOfMonth, 0, 0, 0);
        todayBegin.set(Calendar.MILLISECOND, 0);
        long todayBeginMilliseconds = todayBegin.getTimeInMillis();
        // 昨天的日期范围
        long yesterdayBeginMilliseconds = todayBeginMilliseconds - 60 * 60 * 24 * 1000;

        // The window is open at its start and closed at midnight, so exactly midnight today counts
        // as yesterday here; the friendly-time callers test isToday first, so that value never
        // reaches this branch from them.
        if (timeMilliseconds > yesterdayBeginMilliseconds
                && timeMilliseconds <= todayBeginMilliseconds) {
            return true;
        } else {
            return false;

        }
    }

    /**
     * Compares calendar years in the default zone, so 31 December and the next 1 January count as
     * different years.
     */
    private static Boolean isThisYear(long timeMilliseconds) {
        Calendar timeCal = Calendar.getInstance();
        timeCal.setTimeInMillis(timeMilliseconds);
        int timeYear = timeCal.get(Calendar.YEAR);

        Calendar currCal = Calendar.getInstance();
        currCal.setTimeInMillis(System.currentTimeMillis());
        int currYear = currCal.get(Calendar.YEAR);

        return currYear == timeYear;
    }

    /**
     * 检查SD卡是否正常
     */
    public static boolean isSDCardOK() {
        // Only MEDIA_MOUNTED passes; a card mounted read-only gives false.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * 吐司提示
     */
    public static void showToast(Context context, String text) {
        ToastUtil.show(context, text);
    }

    public static boolean isImage(String str) {
        // The suffix test is case-sensitive, so "a.JPG" is not treated as an image.
        return str.endsWith(".jpg") || str.endsWith(".jpeg") || str.endsWith(".png");
    }

    /**
     * 得到简介形态
     */
    public static List<String> getConciseDisplay(FeedModel feedModel) {
        List<String> stringList = new ArrayList<>();
        switch (feedModel.getFeedType()) {
            case 1:
                stringList.add(getContent(feedModel.getFeedContent()));
                // 这一类型没有图片，添加空字符以补齐第二项
                stringList.add("");
                break;
            case 2:
                FeedContentModel.ImageTextPair[] imageTextPairs =
                        new Gson().fromJson(feedModel.feedContent, FeedContentModel.ImageTextPair[].class);
                // Takes the text of the first pair with non-empty text and stops, so later pairs
                // are ignored.
                for (FeedContentModel.ImageTextPair imageTextPair : imageTextPairs) {
                    if (imageTextPair.txt != null && (!imageTextPair.txt.equals(""))) {
                        stringList.add(imageTextPair.txt);
                        break;
                    }
                }
                if (stringList.size() == 0)
                    stringList.add("[分享图片]");
                // The image always comes from the first pair, even when the text came from a later
                // one; an empty array makes this index throw.
                stringList.add(imageTextPairs[0].img);
                break;
            case 3:
                FeedContentModel.PictureFeedContentModel pictureContent =
                        new Gson().fromJson(feedModel.feedContent, FeedContentModel.PictureFeedContentModel.class);
                stringList.add(getContent(pictureContent.txt));
                // Text is cut to its first line before this test, so only an entirely empty txt
                // gets the placeholder; "\nabc" leaves an empty summary.
                if (pictureContent.txt.equals(""))
                    stringList.set(0, "[分享图片]");
                stringList.add(pictureContent.imgList.get(0));
                break;
            case 4:
                FeedContentModel.ArticleBriefFeedContentModel articleContent =
                        new Gson().fromJson(feedModel.feedContent, FeedContentModel.ArticleBriefFeedContentModel.class);
                stringList.add(articleContent.title);
                stringList.add(articleContent.cover);
                break;
            default:
                stringList.add("当前版本暂不支持该类型");
                stringList.add("");
                break;
        }
        return stringList;
    }

    /**
     * 取得文件大小，文件不存在时创建该文件
     * @throws Exception
     */
    public static long getFileSize(File file) throws Exception
    {
        // Size comes from FileInputStream.available(), with the stream closed in finally; a
        // missing file is created empty and 0 is returned, and a failing createNewFile throws to
        // the caller.
        long size = 0;
        if (file.exists()){
            FileInputStream fis = null;
            fis = new FileInputStream(file);
            try {
                size = fis.available();
            } finally {
                fis.close();
            }
        }
        else{
            file.createNewFile();
            Log.e("获取文件大小","文件不存在!");
        }
        return size;
    }

    public static void whenOnCreate(Context context) {
    }

    public static void whenOnResume(Activity activity)  {
        // Forwards the resume to both MobclickAgent and TCAgent; pairs with whenOnPause below.
        MobclickAgent.onResume(activity);
        TCAgent.onResume(activity);
    }

    public static void whenOnPause(Activity activity)  {
        MobclickAgent.onPause(activity);
        TCAgent.onPause(activity);
    }


    // 判断两条feed是否是同一套点赞，评论的
    public static boolean isSameFeedInFeedList(FeedModel feedModel1, FeedModel feedModel2) {
        // Two feeds match only when neither is null and feed id, comment count, like count and
        // liked user id are all equal, so a new like or comment makes them differ.
        return feedModel1 != null &&  feedModel2 != null &&
                feedModel1.getFeedId() == feedModel2.getFeedId() &&
                feedModel1.getCommentSum() == feedModel2.getCommentSum() &&
                feedModel1.getLikeSum() == feedModel2.getLikeSum() &&
                feedModel1.getLikedUserId() == feedModel2.getLikedUserId();
    }

    public static void whenPostFeed(Activity activity, TeamModel team, FeedModel feedPosted) {
        // The school flag is set only when the team belongs to the current school, but the post
        // broadcast is sent in every case.
        if (PreferenceUtil.getCurrentSchoolId() == team.getSchoolId())
            PreferenceUtil.setPostOneFeedToSchool();
        LocalNotificationManager.sendPostFeedBroadCast(activity, feedPosted);
    }

    public static String getContent(String content) {
        // Returns text before the first newline: "ab\ncd" gives "ab", text without a newline comes
        // back whole, and "" gives "".
        char[] content1 = content.toCharArray();
        int j = content.length();
        for (int i = 0; i < content.length(); i++) {
            if (content1[i] == '\n') {
                j = i;
                break;
            }
        }
        String result = content.substring(0, j);
        return result;
    }

    public static boolean afterKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static int getSDKVersionNumber() {

        int sdkVersion;
        try {
            // Build.VERSION.SDK is the API level as a string; a value that does not parse gives 0.
            sdkVersion = Integer.valueOf(android.os.Build.VERSION.SDK);
        } catch (NumberFormatException e) {
           sdkVersion = 0;
        }
        return sdkVersion;
    }

    /**
     * 通过uri获取文件的绝对路径
     */
    public static String getFilePath(Context context, Uri uri) {
        // A null uri gives null; no scheme or the file scheme returns the path as is; the content
        // scheme reads the DATA column of the first row; any other scheme, an empty cursor or a
        // missing column leaves null.
        String filePath = null;
        if (uri != null) {
            String scheme = uri.getScheme();
            if (scheme == null)
                filePath = uri.getPath();
            else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                filePath = uri.getPath();
            } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                Cursor cursor = context.getContentResolver().query(uri, new String[]{
                        MediaStore.Images.ImageColumns.DATA
                }, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int index = cursor
                                .getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                        if (index > -1) {
                            filePath = cursor.getString(index);
                        }
                    }
                    cursor.close();
                }
            }
        }
        return filePath;
    }


    void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only when the soft input mode is not SOFT_INPUT_STATE_HIDDEN and a
        // view has focus, since the focused view supplies the window token.
        if (activity.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (activity.getCurrentFocus() != null) {
                inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    public static void InitWhenLogin(Activity activity, UserModel userModel) {
        // Looper.prepare throws if the calling thread already has a Looper, which includes the
        // main thread, so this flow must run on a worker thread and only once per thread.
        Looper.prepare();
        DialogUtil.finishDialog();
        JurisdictionUtil.setJustLogIn();
        UsersDatabase.InsertUserInfoToDataBase(activity, userModel);
        PreferenceUtil.setCurrentUserId(userModel.getUserId());
        PreferenceUtil.setCurrentPassword(userModel.getPassword());
        PreferenceUtil.setCurrentToken(userModel.getToken());
        PreferenceUtil.setCurrentSchoolId(userModel.getSchoolId());
        //注册推送服务
        PushAgent mPushAgent = PushAgent.getInstance(activity.getApplication());
        mPushAgent.enable(TeamieApplication.mRegisterCallback);
        ApnsTokenUtil.UpdateToken(activity);
        Intent intent = new Intent(activity, MainActivity2.class);
        intent.putExtra("login", 1);
        // CLEAR_TOP plus finish() removes the login screen, and MainActivity2 receives the "login"
        // extra set to 1.
        activity.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        activity.finish();
    }

    /**
     * Follows the login flow but skips the school id, sets the select-category flag and opens the
     * interest picker without finishing the current activity.
     */
    public static void initWhenSignUp(Activity activity, UserModel userModel) {
        Looper.prepare();
        DialogUtil.finishDialog();
        JurisdictionUtil.setJustLogIn();
        UsersDatabase.InsertUserInfoToDataBase(activity, userModel);
        PreferenceUtil.setCurrentUserId(userModel.getUserId());
        PreferenceUtil.setCurrentPassword(userModel.getPassword());
        PreferenceUtil.setCurrentToken(userModel.getToken());
        //注册推送服务
        PushAgent mPushAgent = PushAgent.getInstance(activity.getApplication());
        mPushAgent.enable(TeamieApplication.mRegisterCallback);
        ApnsTokenUtil.UpdateToken(activity);
        // 当注册时，进入选取兴趣界面
        PreferenceUtil.setGoToSelectCategory();
        Intent intent = new Intent(activity, SelectInterestedCategoryActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Builds a local draft owned by the current user: review time equals create time, team fields
     * come from the given team, and the photo URL comes from the cached field.
     */
    public static FeedModel getToPostFeed(TeamModel mTeamModel) {
        FeedModel toPostFeed = new FeedModel();
        toPostFeed.setUserId(PreferenceUtil.getCurrentUserId());
        toPostFeed.setCreateTime(System.currentTimeMillis());
        toPostFeed.setReviewTime(toPostFeed.getCreateTime());
        toPostFeed.setTeamId(mTeamModel.getTeamId());
        toPostFeed.setTeamName(mTeamModel.getTeamName());
        toPostFeed.setTeamLogoUrl(mTeamModel.getLogoUrl());
        if (mProfilePhotoUrl == null)
            mProfilePhotoUrl = PreferenceUtil.getCurrentUserInfo().getProfilePhotoUrl();
        toPostFeed.setUserProfilePhotoUrl(mProfilePhotoUrl);
        return toPostFeed;
    }
}
