/*
 * Hosts the four main tabs as fragments that are added once and then only shown or hidden, so each
 * keeps its state while the user switches. onCreate and onNewIntent both read the intent's "Flag":
 * the forced-logout value closes the screen, and any push value goes through route, which either
 * sets a notification mode and tab or starts another screen. Three network checks (school,
 * admin-team news, app version) fill static fields. Their callbacks touch the red-dot views only
 * while those views are set, and onDestroy nulls them.
 */
package com.jalmevik.teamie.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.TeamieApplication;
import com.jalmevik.teamie.database.TeamNewsDatabase;
import com.jalmevik.teamie.fragment.DiscoveryFragment;
import com.jalmevik.teamie.fragment.HomeFragment;
import com.jalmevik.teamie.fragment.NotificationFragment;
import com.jalmevik.teamie.fragment.ProfileFragment;
import com.jalmevik.teamie.manager.BadgeDisplayManager;
import com.jalmevik.teamie.manager.ThemeManager;
import com.jalmevik.teamie.manager.VersionUpgradeManager;
import com.jalmevik.teamie.model.SchoolModel;
import com.jalmevik.teamie.model.TeamModel;
import com.jalmevik.teamie.model.TeamNewsModel;
import com.jalmevik.teamie.model.TeamRedDotModel;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestCheckAndroidAppVersion;
import com.jalmevik.teamie.protocol.request.RequestGetFollowedTeamNewsTimeByUserId;
import com.jalmevik.teamie.protocol.request.RequestGetJoinedTeams;
import com.jalmevik.teamie.protocol.request.RequestGetSchoolInfoBySchoolId;
import com.jalmevik.teamie.protocol.response.ResponseCheckAndroidAppVersion;
import com.jalmevik.teamie.protocol.response.ResponseGetFollowedTeamNewsTimeByUserId;
import com.jalmevik.teamie.protocol.response.ResponseGetJoinedTeams;
import com.jalmevik.teamie.protocol.response.ResponseGetSchoolInfoBySchoolId;
import com.jalmevik.teamie.util.AuthorityUtil;
import com.jalmevik.teamie.util.CommonUtil;
import com.jalmevik.teamie.util.IntentType;
import com.jalmevik.teamie.util.PreferenceUtil;
import com.jalmevik.teamie.util.UpdateAPKUtil;
import com.jalmevik.teamie.view.base.TMITextView;

import org.apache.http.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: the tabs home (feeds), discovery, notifications and profile, with the post
 * button between them. It keeps the red dots, flags and version fields that the other screens read,
 * and routes the "Flag" it is opened with (push or forced logout) to the tab or screen it names.
 */
public class MainActivity2 extends FragmentActivity {

    /**
     * Public static, so reachable without an instance; set in onCreate and nulled in onDestroy, so
     * any reader must check for null, as the callbacks here do.
     */
    public static TMITextView textViewNotificationRedDot;
    public static ImageView imageViewDiscoveryRedDot;
    public static ImageView imageViewProfileRedDot;
    /**
     * The discovery dot shows when either flag is true: myClubRedDot from the admin-team news
     * check, mySchoolRedDot from the school's unread sums.
     */
    public static boolean myClubRedDot = false;
    public static boolean mySchoolRedDot = false;
    /**
     * Replaced by TeamNewsDatabase's list only when the check finds a red dot; on false the
     * previous list stays.
     */
    public static List<TeamRedDotModel> mTeamRedDotList = new ArrayList<TeamRedDotModel>();
    /**
     * Set from the first result of request 192; null until that reply arrives.
     */
    public static SchoolModel mSchoolModel;
    /**
     * Static, unlike the other three fragments, and replaced by a new instance on each onCreate.
     */
    public static DiscoveryFragment discoveryFragment;
    /** 1: home, 2: discovery, 3: notifications, 4: profile */
    public static int mMode = 1;
    /**
     * clientVersion is the installed versionName; getVersion and updateMessage come from request
     * 115's reply, and getNewVersion is true when VersionUpgradeManager judges getVersion newer
     * than clientVersion.
     */
    public static String clientVersion;
    public static String getVersion;
    public static String updateMessage;
    public static boolean getNewVersion = false;

    /**
     * Created once per onCreate and handed to changeTab in tab order 1 to 4.
     */
    private HomeFragment mHomeFragment;
    private NotificationFragment mNotificationFragment;
    private ProfileFragment mProfileFragment;
    /**
     * Index i holds the icon and label of tab i+1; changeTab dims and recolors the unselected
     * ones.
     */
    private ImageView[] tabImages = new ImageView[4];
    private TMITextView[] tabTexts = new TMITextView[4];

    /**
     * checkDiscoveryRedDot resets both lists to null, which means "reply not yet in";
     * startRedDotTask acts only once both are set again.
     */
    private List<TeamNewsModel> mTeamNewsList = new ArrayList<TeamNewsModel>();
    private List<TeamModel> mJoinedTeamList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and before any view is inflated, so the
        // layout is built with it.
        ThemeManager.setCurrentTheme(this);
        super.onCreate(savedInstanceState);
        // A forced logout opens this screen only to close it: the welcome screen follows.
        if (getFlag(getIntent()) == IntentType.ResetMainPages.getValue()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_main2);

        textViewNotificationRedDot = (TMITextView) findViewById(R.id.id_dotTabBar3);
        imageViewDiscoveryRedDot = (ImageView) findViewById(R.id.id_dotTabBar2);
        imageViewProfileRedDot = (ImageView) findViewById(R.id.id_dotTabBar4);
        // Parallel arrays: position i in each is the clickable area, icon and label of tab i+1.
        int[] items = {R.id.id_layoutTabItem1, R.id.id_layoutTabItem2, R.id.id_layoutTabItem3, R.id.id_layoutTabItem4};
        int[] images = {R.id.id_imageViewTabBar1, R.id.id_imageViewTabBar2, R.id.id_imageViewTabBar3, R.id.id_imageViewTabBar4};
        int[] texts = {R.id.id_textViewTabBarText1, R.id.id_textViewTabBarText2, R.id.id_textViewTabBarText3, R.id.id_textViewTabBarText4};
        for (int i = 0; i < 4; i++) {
            // A final copy per pass, so each listener keeps its own tab number, 1 to 4.
            final int mode = i + 1;
            tabImages[i] = (ImageView) findViewById(images[i]);
            tabTexts[i] = (TMITextView) findViewById(texts[i]);
            findViewById(items[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeTab(mode);
                }
            });
        }
        // With no extras the post screen lets the user pick the team.
        findViewById(R.id.id_layoutTabItemPost).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity2.this, SelectPostFeedTypeActivity.class));
            }
        });

        // The fragments must exist before changeTab, which indexes them.
        mHomeFragment = new HomeFragment();
        discoveryFragment = new DiscoveryFragment();
        mNotificationFragment = new NotificationFragment();
        mProfileFragment = new ProfileFragment();
        // After a theme change the user comes back to the profile tab, where the switch is.
        changeTab(getIntent().getIntExtra("changeTheme", 0) == 1 ? 4 : 1);

        TeamieApplication.GetNotification(this);
        BadgeDisplayManager.updateAllBadge(this);
        // The three checks run asynchronously and may answer after onDestroy, which is why their
        // callbacks test the static views for null.
        getSchoolInfo();
        checkDiscoveryRedDot();
        checkUpdate();
        // route runs after the default tab is shown, so a push tab overrides it and a started
        // screen opens above this one.
        route(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent, not the one that first created
        // the screen.
        setIntent(intent);
        if (getFlag(intent) == IntentType.ResetMainPages.getValue()) {
            finish();
            return;
        }
        // A fresh login returns to home and reloads notifications and badges, as onCreate does.
        if (intent.getIntExtra("login", 0) == 1) {
            changeTab(1);
            TeamieApplication.GetNotification(this);
            BadgeDisplayManager.updateAllBadge(this);
        }
        route(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonUtil.whenOnResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        CommonUtil.whenOnPause(this);
    }

    /**
     * SplashActivity opens this screen again on every resume, so back leaves the app instead of
     * returning to the splash.
     */
    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling the static views drops references to this destroyed screen and makes pending
        // callbacks skip their view updates.
        textViewNotificationRedDot = null;
        imageViewDiscoveryRedDot = null;
        imageViewProfileRedDot = null;
    }

    /** TeamieApplication puts the flag as an int, JurisdictionUtil as a short. */
    private static int getFlag(Intent intent) {
        // Any Number is accepted, so int and short both reduce through intValue; a missing or
        // non-numeric flag gives 0.
        Object flag = intent.getExtras() == null ? null : intent.getExtras().get("Flag");
        return flag instanceof Number ? ((Number) flag).intValue() : 0;
    }

    /** Ids may arrive as int or, from push messages, as String. */
    private static int getId(Intent intent, String key) {
        // String.valueOf then parseInt handles both forms: 42 and "42" both give 42; a missing key
        // gives 0, and non-numeric text throws NumberFormatException.
        Object id = intent.getExtras().get(key);
        return id == null ? 0 : Integer.parseInt(String.valueOf(id));
    }

    private void route(Intent intent) {
        // The flag is narrowed to short for IntentType.valueOf; when valueOf gives null, nothing
        // is routed.
        IntentType type = IntentType.valueOf((short) getFlag(intent));
        if (type == null) {
            return;
        }
        Intent target = null;
        switch (type) {
            case ApnsToCommentPage:
                target = new Intent(this, CommentDetailActivity.class);
                target.putExtra("feedId", getId(intent, "feedId"));
                target.putExtra("commentId", getId(intent, "commentId"));
                break;
            case ApnsToLikePage:
                // NotificationFragment.mMode must be set before changeTab, which passes it to
                // showMode when the fragment is already added.
                NotificationFragment.mMode = 6;
                changeTab(3);
                break;
            case ApnsToNotificationPage:
                NotificationFragment.mMode = 2;
                changeTab(3);
                break;
            case ApnsHXNotification:
                NotificationFragment.mMode = 1;
                changeTab(3);
                break;
            case ApnsToInviteCodePage:
                target = new Intent(this, InviteCodeActivity.class);
                break;
            case ApnsToNewFollowerPage:
                target = new Intent(this, TeamActivity.class);
                target.putExtra("teamId", getId(intent, "teamId"));
                target.putExtra("jumpFragment", 1);
                break;
            case ApnsToNewMemberPage:
                target = new Intent(this, TeamMembersActivity.class);
                target.putExtra("teamId", getId(intent, "teamId"));
                target.putExtra("teamName", intent.getStringExtra("teamName"));
                break;
            case ApnsToTeamPage:
                target = new Intent(this, TeamActivity.class);
                target.putExtra("teamId", getId(intent, "teamId"));
                break;
            case ApnsToFeedPage:
                target = new Intent(this, FeedActivity.class);
                target.putExtra("feedId", getId(intent, "feedId"));
                break;
            default:
                break;
        }
        // Cases that only switch tabs leave target null, so no screen is started.
        if (target != null) {
            startActivity(target);
        }
    }

    private void changeTab(int mode) {
        // Same order as the tabs: mode 1 selects index 0. A mode outside 1 to 4 throws
        // ArrayIndexOutOfBoundsException.
        Fragment[] fragments = {mHomeFragment, discoveryFragment, mNotificationFragment, mProfileFragment};
        Fragment toFragment = fragments[mode - 1];
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        // Other added fragments are hidden rather than removed, so their views and state survive
        // the switch.
        for (Fragment fragment : fragments) {
            if (fragment != toFragment && fragment.isAdded()) {
                trans.hide(fragment);
            }
        }
        // The fragment is added only on its first show; after that it is just shown.
        if (!toFragment.isAdded()) {
            trans.add(R.id.layoutMainFragment, toFragment);
        }
        // commitAllowingStateLoss lets the switch run even after the activity's state has been
        // saved; that change may then be lost if the activity is recreated.
        trans.show(toFragment).commitAllowingStateLoss();
        // commit is asynchronous, so on the first show of the notifications tab isAdded is still
        // false here and showMode is not called.
        if (mode == 3 && toFragment.isAdded()) {
            mNotificationFragment.showMode(NotificationFragment.mMode);
        }
        mMode = mode;
        // The selected tab gets full opacity and the selected color, the others half opacity: mode
        // 3 highlights index 2.
        for (int i = 0; i < 4; i++) {
            tabTexts[i].setTextColor(getResources().getColor(i == mode - 1 ? R.color.tabbar_item_selected : R.color.tabbar_item_unselected));
            tabImages[i].setAlpha(i == mode - 1 ? 1f : 0.5f);
        }
    }

    /** The school header of the discovery tab and the school red dot. */
    private void getSchoolInfo() {
        NetworkUtil.asyncGet(192, new RequestGetSchoolInfoBySchoolId(PreferenceUtil.getCurrentUserId(),
                PreferenceUtil.getCurrentSchoolId()).getParams(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                ResponseGetSchoolInfoBySchoolId resp = new Gson().fromJson(new String(responseBody), ResponseGetSchoolInfoBySchoolId.class);
                // Only the first school is used; an empty or missing result leaves mSchoolModel
                // and the dot as they were.
                if (resp != null && resp.results != null && resp.results.size() > 0) {
                    mSchoolModel = resp.results.get(0);
                    SchoolModel unread = PreferenceUtil.getSchoolNewInfoSum(mSchoolModel);
                    // The dot shows when the unread team, feed and user counts sum above zero: 0 +
                    // 2 + 0 gives true.
                    mySchoolRedDot = unread.getTeamSum() + unread.getFeedSum() + unread.getUserSum() > 0;
                    showDiscoveryRedDot();
                }
            }

            // A failed request changes nothing.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }

    /**
     * Asks for the news times of the followed teams (93) and the joined teams (28); when both have
     * come, the news of the teams the user runs decide the "my clubs" red dot.
     */
    public void checkDiscoveryRedDot() {
        // Both lists go back to null, marking both replies as pending. Each callback fills its own
        // list and calls startRedDotTask, which acts only after the second reply. If either
        // request fails, that list stays null and the dot is not recomputed.
        mJoinedTeamList = null;
        mTeamNewsList = null;
        NetworkUtil.asyncGet(93, new RequestGetFollowedTeamNewsTimeByUserId(PreferenceUtil.getCurrentUserId()).getParams(),
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        ResponseGetFollowedTeamNewsTimeByUserId resp = new Gson().fromJson(new String(responseBody),
                                ResponseGetFollowedTeamNewsTimeByUserId.class);
                        // A reply without results counts as an empty list, so startRedDotTask can
                        // still run.
                        mTeamNewsList = resp != null && resp.results != null ? resp.results : new ArrayList<TeamNewsModel>();
                        startRedDotTask();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    }
                });
        NetworkUtil.asyncGet(28, new RequestGetJoinedTeams(PreferenceUtil.getCurrentUserId()).getParams(),
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        ResponseGetJoinedTeams resp = new Gson().fromJson(new String(responseBody), ResponseGetJoinedTeams.class);
                        mJoinedTeamList = resp != null && resp.results != null ? resp.results : new ArrayList<TeamModel>();
                        startRedDotTask();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    }
                });
    }

    private void startRedDotTask() {
        if (mTeamNewsList == null || mJoinedTeamList == null) {
            return;
        }
        // Keeps only news whose teamId matches a joined team where the user has admin rights:
        // joined teams 5 (admin) and 7 (member), with news for 5, 7 and 9, keep only the news for
        // 5.
        final List<TeamNewsModel> adminNews = new ArrayList<TeamNewsModel>();
        for (TeamModel team : mJoinedTeamList) {
            if (AuthorityUtil.getTeamAdminAuthority(team.getRelationType())) {
                for (TeamNewsModel news : mTeamNewsList) {
                    if (news.teamId == team.getTeamId()) {
                        adminNews.add(news);
                    }
                }
            }
        }
        // The database check runs off the UI thread; onPostExecute then sets the fields and the
        // view on the UI thread.
        new AsyncTask<Void, Integer, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return TeamNewsDatabase.needDisplayRedDot(MainActivity2.this, adminNews);
            }

            @Override
            protected void onPostExecute(Boolean redDot) {
                myClubRedDot = redDot;
                if (redDot) {
                    mTeamRedDotList = TeamNewsDatabase.getTeamRedDotList();
                }
                showDiscoveryRedDot();
            }
        }.execute();
    }

    private void showDiscoveryRedDot() {
        // Either flag shows the dot; INVISIBLE hides it but keeps its space in the layout.
        if (imageViewDiscoveryRedDot != null) {
            imageViewDiscoveryRedDot.setVisibility(myClubRedDot || mySchoolRedDot ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /** Asks the server for the latest version (115); a forced update blocks the app with a dialog. */
    private void checkUpdate() {
        // Stays empty if the package lookup fails; clientVersion then keeps its earlier value,
        // which is null on a first run.
        String sourceChannel = "";
        try {
            clientVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            sourceChannel = appInfo.metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Sent without the login token, with the device model, build display id, OS release and
        // install channel.
        NetworkUtil.asyncGetWithoutToken(115, new RequestCheckAndroidAppVersion(clientVersion, android.os.Build.MODEL,
                "android", android.os.Build.DISPLAY, android.os.Build.VERSION.RELEASE, sourceChannel).getParams(),
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        ResponseCheckAndroidAppVersion resp = new Gson().fromJson(new String(responseBody), ResponseCheckAndroidAppVersion.class);
                        // All three fields must be present, or the reply is ignored.
                        if (resp != null && resp.getLatestAndroidVersion() != null && resp.getUpdateContent() != null) {
                            getVersion = resp.getLatestAndroidVersion();
                            updateMessage = resp.getUpdateContent();
                            getNewVersion = VersionUpgradeManager.isNewVersion(clientVersion, getVersion);
                            if (imageViewProfileRedDot != null) {
                                imageViewProfileRedDot.setVisibility(getNewVersion ? View.VISIBLE : View.INVISIBLE);
                            }
                            // Any positive value forces the update: the flag is stored and the
                            // dialog shown; otherwise any stored flag is cleared.
                            if (resp.getShouldForceUpdate() > 0) {
                                PreferenceUtil.setForceUpdate();
                                UpdateAPKUtil.setupForceUpdateDialog(MainActivity2.this, clientVersion, getVersion, updateMessage);
                            } else {
                                PreferenceUtil.resetForceUpdate();
                            }
                        }
                    }

                    // A failed check leaves the version fields and the profile dot unchanged.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    }
                });
    }
}
