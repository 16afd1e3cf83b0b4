/*
 * Exercises search, club discovery, the campus screens, sharing and invite codes through the app's
 * screens under Robolectric, against a local TeamieServer. setUp leaves two users at school 1: the
 * owner, who has a Chess Club, and the signed-in user me, and it sets the app's current school to
 * match. Tests act through taps, then wait with waitFor either for shown text (via texts or
 * rowTexts) or for server records such as relations. started() checks which screen was launched
 * without running it. keepPictureFetchesLocal changes JVM proxy properties, which tearDown clears
 * along with stopping the server.
 */
package com.jalmevik.teamie.activity;

import static com.jalmevik.teamie.TestSupport.next;
import static com.jalmevik.teamie.TestSupport.pullToRefresh;
import static com.jalmevik.teamie.TestSupport.call;
import static com.jalmevik.teamie.TestSupport.signIn;
import static com.jalmevik.teamie.TestSupport.signUp;
import static com.jalmevik.teamie.TestSupport.startServer;
import static com.jalmevik.teamie.TestSupport.tap;
import static com.jalmevik.teamie.TestSupport.tapRow;
import static com.jalmevik.teamie.TestSupport.texts;
import static com.jalmevik.teamie.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.TestSupport;
import com.jalmevik.teamie.fragment.CampusConcernFeedFragment;
import com.jalmevik.teamie.fragment.CampusFollowFeedFragment;
import com.jalmevik.teamie.fragment.CampusFollowFragment;
import com.jalmevik.teamie.fragment.CampusHomeFragment;
import com.jalmevik.teamie.fragment.CampusNewestFragment;
import com.jalmevik.teamie.fragment.CampusSquareClubFragment;
import com.jalmevik.teamie.fragment.CampusSquareFragment;
import com.jalmevik.teamie.fragment.CampusSquareStudentFragment;
import com.jalmevik.teamie.fragment.DiscoveryFragment;
import com.jalmevik.teamie.model.FeedModel;
import com.jalmevik.teamie.server.TeamieServer;
import com.jalmevik.teamie.util.PreferenceUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Search, browsing clubs, discovery, the campus ("league") screens and invite codes (jobs 79-82, 90-98). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class DiscoveryTest {
    /**
     * One server per test, started in setUp and stopped in tearDown.
     */
    private TeamieServer server;
    /**
     * The signed-in user; both users are put in school 1 in setUp.
     */
    private JsonObject me;
    private JsonObject owner;
    /**
     * Team id of Chess Club, read from the create reply and used to check follows and opened
     * intents.
     */
    private int chessId;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        owner = signUp(server, "13800000011", "secret1");
        // Posts the owner's userId with schoolId 1; the discovery header later counts both users
        // under that school.
        call(owner, 213, "{\"userId\":" + owner.get("userId") + ",\"schoolId\":1}");
        // The create reply's results[0].teamId is kept as chessId.
        chessId = call(owner, 104, "{\"teamDisplayId\":\"\",\"logoUrl\":\"\",\"backgroundUrl\":\"\",\"teamName\":\"Chess Club\",\"slogan\":\"Think\",\"category1\":1,\"category2\":0,\"reviewType\":0}")
                .getAsJsonArray("results").get(0).getAsJsonObject().get("teamId").getAsInt();
        me = signUp(server, "13800000012", "secret2");
        call(me, 213, "{\"userId\":" + me.get("userId") + ",\"schoolId\":1}");
        // me signs in last, and follows made through the UI are then expected as relations for me,
        // as relation(me, chessId) checks.
        signIn(me, "secret2");
        // The app's stored current school must match me's school; tests that move me to school 3
        // set both again.
        PreferenceUtil.setCurrentSchoolId(1);
    }

    @After
    public void tearDown() throws InterruptedException {
        // Requests still running finish first; the proxy properties are cleared so that a test
        // which set them does not affect the next one.
        TestSupport.finishRequests();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
    }

    /** Waits for the next screen the app starts and returns its intent, without starting it. */
    private static Intent started(Class<?> type) throws InterruptedException {
        // A one-element array, so the anonymous Condition can hand the intent out.
        final Intent[] intent = new Intent[1];
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                // getNextStartedActivity removes the intent it returns, so each poll sees the next
                // launch; polling stops at the first one.
                intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return intent[0] != null;
            }
        });
        // Fails if the first screen launched is of another class, even if the wanted one comes
        // later.
        assertEquals(type.getName(), intent[0].getComponent().getClassName());
        return intent[0];
    }

    /** Waits until the screen shows the text. */
    private static void waitForText(final Activity activity, final String text) throws InterruptedException {
        try {
            waitFor(new TestSupport.Condition() {
                @Override
                public boolean done() {
                    return texts(activity).contains(text);
                }
            });
        } catch (AssertionError e) {
            // Rethrows with the shown texts, since a bare timeout says nothing about what the
            // screen held.
            throw new AssertionError("no " + text + " in " + texts(activity));
        }
    }

    /** The list row (a direct child of the list) that shows the text. */
    private static View row(AbsListView list, String text) {
        // Only laid-out children are scanned, and the first whose texts contain the text wins;
        // contains matches substrings, so "Chess" would also find a "Chess Club" row.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (rowTexts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    private static String rowTexts(View view) {
        // Depth-first, and each TextView adds its text plus "|": a row with "Chess Club" above
        // "Think" gives "Chess Club|Think|". ViewGroups add only their children's texts.
        String out = view instanceof TextView ? ((TextView) view).getText() + "|" : "";
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out += rowTexts(((ViewGroup) view).getChildAt(i));
            }
        }
        return out;
    }

    private static void clickRow(AbsListView list, String text) {
        View row = row(list, text);
        // getPositionForView maps the child back to its adapter position, headers included, which
        // is what tapRow takes.
        int position = list.getPositionForView(row);
        tapRow(list, position);
    }

    private static void search(Activity activity, String key) {
        TextView box = (TextView) activity.findViewById(R.id.edtTextSearch);
        box.setText(key);
        // Fires the IME search action, the same path as the keyboard's search key.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private int relation(JsonObject user, int teamId) {
        // Scans every relation record; the first one for this user and team decides, and 0 is
        // returned when none exists.
        for (JsonObject r : server.records("relations")) {
            if (r.get("teamId").getAsInt() == teamId && r.get("userId").getAsInt() == user.get("userId").getAsInt()) {
                return r.get("relationType").getAsInt();
            }
        }
        return 0;
    }

    /** Waits until the server holds that I follow the chess club. */
    private void waitUntilFollowingChess() throws InterruptedException {
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                // 1 is the relationType that the follow buttons are expected to leave.
                return relation(me, chessId) == 1;
            }
        });
    }

    private static void tapSearchBar(SearchActivity hub) {
        // Only the visible tab's fragment is tapped; the first row of its list holds the search
        // bar.
        for (android.support.v4.app.Fragment fragment : hub.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                AbsListView list = (AbsListView) fragment.getView().findViewById(R.id.commonTeamList);
                tap(list.getChildAt(0).findViewById(R.id.parentLayout));
            }
        }
        // Runs main-looper work posted up to 250 ms ahead, so a delayed launch from the tap
        // happens before started() looks.
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
    }

    @Test
    public void searchHubUserTabOpensUserSearchAndClubTabOpensClubSearch() throws Exception {
        // The hub starts on its user tab, so its search bar opens user search.
        SearchActivity hub = Robolectric.buildActivity(SearchActivity.class).setup().get();
        tapSearchBar(hub);
        started(SearchUserActivity2.class);

        // Switching tabs and then idling lets the fragment change commit before the bar of the now
        // visible tab is tapped.
        tap(hub.findViewById(R.id.btnSearchClub));
        ShadowLooper.idleMainLooper();
        tapSearchBar(hub);
        started(SearchClubActivity2.class);

        tap(hub.findViewById(R.id.btnSearchUser));
        ShadowLooper.idleMainLooper();
        tapSearchBar(hub);
        started(SearchUserActivity2.class);
    }

    @Test
    public void searchClubsFollowsFromTheResultsAndOpensTheClub() throws Exception {
        final SearchClubActivity2 screen = Robolectric.buildActivity(SearchClubActivity2.class).setup().get();
        search(screen, "Chess");
        waitForText(screen, "Chess Club");
        AbsListView list = (AbsListView) screen.findViewById(R.id.commonTeamList);

        // The follow button inside the result row; the server relation turning to 1 is the check,
        // not the icon.
        tap(row(list, "Chess Club").findViewById(R.id.btnFollowTeam_commonTeamList));
        waitUntilFollowingChess();
        clickRow(list, "Chess Club");
        // The club row opens TeamActivity with this club's teamId.
        assertEquals(chessId, started(TeamActivity.class).getIntExtra("teamId", 0));
    }

    @Test
    public void aFollowThatFailsLeavesTheSearchedClubUnfollowed() throws Exception {
        SearchClubActivity2 screen = Robolectric.buildActivity(SearchClubActivity2.class).setup().get();
        search(screen, "Chess");
        waitForText(screen, "Chess Club");
        // 没有更多了 (no more) marks the list as done loading, so no late reply rebinds the row after
        // the failed follow.
        waitForText(screen, "没有更多了");
        AbsListView list = (AbsListView) screen.findViewById(R.id.commonTeamList);

        // With the server stopped, the follow request fails.
        server.stop();
        tap(row(list, "Chess Club").findViewById(R.id.btnFollowTeam_commonTeamList));
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                // ERROR is the toast expected when the follow fails.
                return "ERROR".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        ShadowLooper.idleMainLooper();
        View club = row(list, "Chess Club");
        // After the failure, the row's spinner is hidden and the icon is the follow drawable
        // again, as before the tap.
        assertEquals(View.INVISIBLE, club.findViewById(R.id.loading_icon_change_relation).getVisibility());
        ImageView icon = (ImageView) club.findViewById(R.id.iconFollow_commonTeamList);
        assertEquals(R.drawable.relation_btn_follow, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void searchUsersOpensTheHomepageOfTheUserFound() throws Exception {
        // The controller is kept so the screen can be taken through to destroy, after which the
        // search event is checked.
        final ActivityController<SearchUserActivity2> controller = Robolectric.buildActivity(SearchUserActivity2.class).setup();
        SearchUserActivity2 screen = controller.get();
        search(screen, "User13800000011");
        final AbsListView list = (AbsListView) screen.findViewById(R.id.commonTeamList);
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                // Reads the whole list's texts, since rows may not exist yet for row() to scan.
                return rowTexts(list).contains("User13800000011");
            }
        });
        clickRow(list, "User13800000011");
        assertEquals(owner.get("userId").getAsInt(), started(UserHomepageActivity.class).getIntExtra("userId", 0));
        // The screen's lifecycle is ended before the check; the searchUser event is expected to be
        // recorded by then.
        controller.pause().stop().destroy();
        assertTrue(MobclickAgent.EVENTS.toString().contains("searchUser"));
    }

    @Test
    public void searchUsersWithAnEmptyKeywordListsEveryoneButIsNotCountedAsASearch() throws Exception {
        // Events from earlier tests in the same process are cleared, so only this screen's events
        // count.
        MobclickAgent.EVENTS.clear();
        final ActivityController<SearchUserActivity2> controller = Robolectric.buildActivity(SearchUserActivity2.class).setup();
        SearchUserActivity2 screen = controller.get();
        // An empty keyword still lists users, both the owner and me.
        search(screen, "");
        waitForText(screen, "User13800000011");
        assertTrue(texts(screen).contains("User13800000012"));
        controller.pause().stop().destroy();
        // No searchUser event is recorded for an empty keyword.
        assertFalse(MobclickAgent.EVENTS.toString().contains("searchUser"));
    }
    /** Opens the main screen's discovery tab and waits for its recommended clubs. */
    private DiscoveryFragment discovery() throws Exception {
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        // Tab item 2 opens discovery; idling commits the fragment before the manager is searched.
        tap(main.findViewById(R.id.id_layoutTabItem2));
        ShadowLooper.idleMainLooper();
        // Returns the first DiscoveryFragment among the top-level fragments; callers wait for its
        // content with waitForText.
        for (android.support.v4.app.Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DiscoveryFragment) {
                return (DiscoveryFragment) fragment;
            }
        }
        throw new AssertionError("no discovery page");
    }

    private static void waitForText(final android.support.v4.app.Fragment fragment, final String text) throws InterruptedException {
        try {
            waitFor(new TestSupport.Condition() {
                @Override
                public boolean done() {
                    // Reads the fragment's whole view tree, not a single list.
                    return rowTexts(fragment.getView()).contains(text);
                }
            });
        } catch (AssertionError e) {
            throw new AssertionError("no " + text + " in " + rowTexts(fragment.getView()));
        }
    }

    @Test
    public void browseClubsByCategoryFromTheDiscoveryGridAndFollowOne() throws Exception {
        DiscoveryFragment page = discovery();
        // The grid item labelled 分类 Club opens the categories screen.
        clickRow((AbsListView) page.getView().findViewById(R.id.discoveryGrid), "分类 Club");
        DiscoveryTeamActivity categories = next(DiscoveryTeamActivity.class).get();
        waitForText(categories, "Sports");
        clickRow((AbsListView) categories.findViewById(R.id.discovery_team_category_list), "Sports");
        DisplayTeamCategoryActivity clubs = next(DisplayTeamCategoryActivity.class).get();
        waitForText(clubs, "Chess Club");
        // The clubs screen also names the category it lists.
        assertTrue(texts(clubs).contains("Sports"));

        tap(row((AbsListView) clubs.findViewById(R.id.commonTeamList), "Chess Club").findViewById(R.id.btnFollowTeam_commonTeamList));
        waitUntilFollowingChess();
    }

    @Test
    public void discoveryHomeShowsMyCampusAndRecommendedClubsToFollow() throws Exception {
        DiscoveryFragment page = discovery();
        waitForText(page, "Chess Club");
        waitForText(page, "North Lake University");
        // The count for school 1: one club (Chess Club), no posts yet, and two people, the owner
        // and me.
        assertTrue(rowTexts(page.getView()).contains("1 Clubs · 0 贴 · 2 人"));

        // The recommended Chess Club card's relation button follows it.
        tap(row((AbsListView) page.getView().findViewById(R.id.discoveryGrid), "Chess Club").findViewById(R.id.btn_relation));
        waitUntilFollowingChess();
    }

    @Test
    public void discoveryHeaderTellsWhenMyCampusHasNoLeagueYet() throws Exception {
        // me moves to school 3 both on the server and in the app's current school; with only me
        // there, the header counts 1 person against the 100 it needs.
        call(me, 213, "{\"userId\":" + me.get("userId") + ",\"schoolId\":3}");
        PreferenceUtil.setCurrentSchoolId(3);
        DiscoveryFragment page = discovery();
        waitForText(page, "South Coast Institute of Technology");
        assertTrue(rowTexts(page.getView()).contains("该校有 1 人注册 Club  ·  达到 100 人才能开通"));
    }
    /** Waits until the list has loaded its feeds, then checks that it holds each feed once. */
    private static void assertEachFeedOnce(final ListView list, int feeds) throws InterruptedException {
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                // text2 is the pending row of an endless list; once it is gone, the last page has
                // loaded.
                return list.findViewById(R.id.text2) == null;
            }
        });
        // Half a second and a looper idle let any late page land, so a page added twice would show
        // up in the ids.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        List<Integer> ids = new ArrayList<Integer>();
        // Only FeedModel items count; other rows, such as headers, are skipped.
        for (int n = 0; n < list.getAdapter().getCount(); n++) {
            if (list.getAdapter().getItem(n) instanceof FeedModel) {
                ids.add(((FeedModel) list.getAdapter().getItem(n)).getFeedId());
            }
        }
        // The size checks the count and the set size checks uniqueness: ids [7, 7] with feeds 2
        // pass the first check and fail the second.
        assertEquals(ids.toString(), feeds, ids.size());
        assertEquals(ids.toString(), feeds, new HashSet<Integer>(ids).size());
    }

    /** Opens my campus from the discovery page's school header, as the user does. */
    private ClubLeagueActivity campus() throws Exception {
        DiscoveryFragment page = discovery();
        waitForText(page, "North Lake University");
        // The school header row holds the campus button.
        tap(row((AbsListView) page.getView().findViewById(R.id.discoveryGrid), "North Lake University")
                .findViewById(R.id.buttonCampusPage));
        ClubLeagueActivity campus = next(ClubLeagueActivity.class).get();
        // Idles so the campus tabs are attached before callers look up fragments.
        ShadowLooper.idleMainLooper();
        return campus;
    }

    @Test
    public void myCampusOpensWithFourTabsAndItsBellOpensTheNotices() throws Exception {
        ClubLeagueActivity campus = campus();
        // Tab buttons and their pages are paired by index.
        int[] tabs = {R.id.buttonCampusSquare, R.id.buttonCampusNewest, R.id.buttonCampusFollow, R.id.buttonCampusHome};
        Class<?>[] pages = {CampusSquareFragment.class, CampusNewestFragment.class, CampusFollowFragment.class, CampusHomeFragment.class};
        for (int n = 0; n < tabs.length; n++) {
            tap(campus.findViewById(tabs[n]));
            ShadowLooper.idleMainLooper();
            for (android.support.v4.app.Fragment fragment : campus.getSupportFragmentManager().getFragments()) {
                // Only top-level fragments whose class name starts with the package plus ".Campus"
                // are checked; nested ones, such as the square's club and student lists, have a
                // parent and are skipped.
                if (fragment.getClass().getName().startsWith(CampusHomeFragment.class.getPackage().getName() + ".Campus")
                        && fragment.getParentFragment() == null) {
                    // Each such page must be visible exactly when it belongs to the tapped tab.
                    assertEquals(fragment.getClass() == pages[n], fragment.isVisible());
                }
            }
        }
        View bell = campus.getActionBar().getCustomView().findViewById(R.id.buttonRight);
        // The bell stays hidden until a notice push arrives.
        assertEquals(View.INVISIBLE, bell.getVisibility());

        UMessage push = new UMessage();
        // A push whose custom field is "3" is delivered after the agent is enabled, and it is
        // expected to make the bell visible.
        push.custom = "3";
        PushAgent.getInstance(campus).enable(null);
        PushAgent.getInstance(campus).deliver(push);
        ShadowLooper.idleMainLooper();
        bell = campus.getActionBar().getCustomView().findViewById(R.id.buttonRight);
        assertEquals(View.VISIBLE, bell.getVisibility());
        tap(bell);
        // The bell opens NotificationActivity.
        next(NotificationActivity.class);
    }
    /** A text feed the user posts in a team. */
    private void post(JsonObject user, int teamId, String text) throws Exception {
        // The reply is ignored; tests that need the feed id read it from their own call or from
        // server.records.
        call(user, 3, "{\"teamId\":" + teamId + ",\"userId\":" + user.get("userId") + ",\"feedType\":1,\"feedContent\":\""
                + text + "\",\"latitude\":0.0,\"longitude\":0.0,\"locationName\":\"\"}");
    }

    private static CampusHomeFragment home(ClubLeagueActivity campus) {
        for (android.support.v4.app.Fragment fragment : campus.getSupportFragmentManager().getFragments()) {
            // Returns the first CampusHomeFragment at the top level, or fails.
            if (fragment instanceof CampusHomeFragment) {
                return (CampusHomeFragment) fragment;
            }
        }
        throw new AssertionError("no campus home");
    }

    @Test
    public void campusHomeShowsNoticesHotFeedsAndHotClubsWithTheirMoreScreens() throws Exception {
        // A second club, Campus Office, whose feed becomes the school's notice.
        int office = call(owner, 104, "{\"teamDisplayId\":\"\",\"logoUrl\":\"\",\"backgroundUrl\":\"\",\"teamName\":\"Campus Office\",\"category1\":5,\"category2\":0,\"reviewType\":0}")
                .getAsJsonArray("results").get(0).getAsJsonObject().get("teamId").getAsInt();
        // Sets noticeTeamId on the first school record, so this team's posts show as campus
        // notices.
        server.records("schools").get(0).addProperty("noticeTeamId", office);
        post(owner, office, "Library closes at ten");
        post(owner, chessId, "Opening match tonight");

        ClubLeagueActivity campus = campus();
        CampusHomeFragment home = home(campus);
        // The home page must show the notice, the hot feed and the hot club.
        waitForText(home, "Library closes at ten");
        waitForText(home, "Opening match tonight");
        waitForText(home, "Chess Club");

        clickRow(home.getListView(), "近期热议");
        SchoolHotFeedListActivity feeds = next(SchoolHotFeedListActivity.class).get();
        waitForText(feeds, "Opening match tonight");
        // Two feeds were posted, the notice and the match, and the hot list must hold both, each
        // once.
        assertEachFeedOnce((ListView) feeds.findViewById(R.id.feedList), 2);

        // The 热门 Club row opens the hot clubs grid.
        clickRow(home.getListView(), "热门 Club");
        SchoolHotTeamGridActivity clubs = next(SchoolHotTeamGridActivity.class).get();
        waitForText(clubs, "Chess Club");
        tap(row((AbsListView) clubs.findViewById(R.id.gridViewSchoolHotTeam), "Chess Club").findViewById(R.id.btn_relation));
        waitUntilFollowingChess();
    }

    /** Opens the campus's hot feeds from the campus home, as the user does. */
    private ActivityController<SchoolHotFeedListActivity> hotFeeds() throws Exception {
        // Goes through the campus home's 近期热议 row; the controller is returned so a test can pause
        // and resume the screen.
        CampusHomeFragment home = home(campus());
        waitForText(home, "近期热议");
        clickRow(home.getListView(), "近期热议");
        return next(SchoolHotFeedListActivity.class);
    }

    @Test
    public void hotFeedsShownAgainAfterANewPostHoldEachFeedOnce() throws Exception {
        post(owner, chessId, "Opening match tonight");
        post(owner, chessId, "Bring your own board");
        ActivityController<SchoolHotFeedListActivity> feeds = hotFeeds();
        ListView list = (ListView) feeds.get().findViewById(R.id.feedList);
        assertEachFeedOnce(list, 2);

        post(owner, chessId, "Results are up");
        // Pausing and resuming makes the screen load again; the new post must appear, and the
        // reload must not double any feed.
        feeds.pause().resume();
        waitForText(feeds.get(), "Results are up");
        assertEachFeedOnce(list, 3);
    }

    @Test
    public void hotFeedsPulledDownAfterTheLastIsDeletedShowTheBlankPage() throws Exception {
        int feedId = call(owner, 3, "{\"teamId\":" + chessId + ",\"userId\":" + owner.get("userId") + ",\"feedType\":1,"
                + "\"feedContent\":\"Opening match tonight\",\"latitude\":0.0,\"longitude\":0.0,\"locationName\":\"\"}")
                .getAsJsonArray("results").get(0).getAsJsonObject().get("feedId").getAsInt();
        SchoolHotFeedListActivity feeds = hotFeeds().get();
        final ListView list = (ListView) feeds.findViewById(R.id.feedList);
        assertEachFeedOnce(list, 1);

        // Deletes the only feed on the server, with the owner as operator.
        call(owner, 4, "{\"feedId\":" + feedId + ",\"operatorId\":" + owner.get("userId") + ",\"teamId\":" + chessId + "}");
        // Pulling to refresh must replace the list with the blank page rather than keep the
        // deleted feed.
        pullToRefresh((android.support.v4.widget.SwipeRefreshLayout) feeds.findViewById(R.id.swipeRefreshLayout));
        TestSupport.waitForBlankPage(feeds);
        ShadowLooper.idleMainLooper();
        assertFalse(texts(list).contains("Opening match tonight"));
    }

    @Test
    public void hotFeedsNextPageWithTheServerDownSaysSo() throws Exception {
        // Eleven posts, Round 0 to Round 10.
        for (int n = 0; n < 11; n++) {
            post(owner, chessId, "Round " + n);
        }
        final ListView list = (ListView) hotFeeds().get().findViewById(R.id.feedList);
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                // 12 rows: the 11 feeds plus one more row at the end.
                return list.getAdapter().getCount() == 12;
            }
        });
        server.stop();
        // Clears earlier toasts, so only a toast from this request can match.
        ShadowToast.reset();
        // Binding the last row, index 11, asks for the next page, now with the server stopped.
        list.getAdapter().getView(11, null, list);
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                // 网络超时 (network timeout) is the toast expected.
                return "网络超时".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private static <T extends android.support.v4.app.Fragment> T fragment(ClubLeagueActivity campus, Class<T> type) {
        // Searches the top-level fragments, then one level of their children; a null entry fails
        // isInstance and is passed over by the null check.
        for (android.support.v4.app.Fragment top : campus.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(top)) {
                return type.cast(top);
            }
            if (top != null && top.getChildFragmentManager().getFragments() != null) {
                for (android.support.v4.app.Fragment child : top.getChildFragmentManager().getFragments()) {
                    if (type.isInstance(child)) {
                        return type.cast(child);
                    }
                }
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Waits until an endless list has loaded its last page (its pending row is gone). */
    private static void loaded(final android.support.v4.app.Fragment list) throws InterruptedException {
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                return list.getView().findViewById(R.id.text2) == null;
            }
        });
    }

    /** Picks one order in the campus square's sort dialog (the square bar's right button). */
    private static void sortBy(ClubLeagueActivity campus, String order) {
        // The square's sort button is the action bar's right button.
        tap(campus.getActionBar().getCustomView().findViewById(R.id.buttonRight));
        pick(order);
    }

    /** Picks an item of the dialog on screen. */
    private static void pick(String order) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        CharSequence[] items = shadowOf(dialog).getItems();
        // Clicks every item whose label equals the order; if none matches, nothing is clicked and
        // only the looper is idled.
        for (int n = 0; n < items.length; n++) {
            if (items[n].toString().equals(order)) {
                shadowOf(dialog).clickOnItem(n);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void campusSquareListsClubsAndStudentsInTheOrderPicked() throws Exception {
        // A short pause, so Go Club's creation time is later than Chess Club's from setUp and the
        // order is fixed.
        Thread.sleep(5);
        call(owner, 104, "{\"teamDisplayId\":\"\",\"logoUrl\":\"\",\"backgroundUrl\":\"\",\"teamName\":\"Go Club\",\"category1\":1,\"category2\":0,\"reviewType\":0}");
        post(owner, chessId, "Opening match tonight");
        // me likes the owner's only feed.
        final int feedId = server.records("feeds").get(0).get("feedId").getAsInt();
        call(me, 20, "{\"feedId\":" + feedId + ",\"userId\":" + me.get("userId") + "}");
        ClubLeagueActivity campus = campus();
        tap(campus.findViewById(R.id.buttonCampusSquare));
        ShadowLooper.idleMainLooper();

        CampusSquareClubFragment clubs = fragment(campus, CampusSquareClubFragment.class);
        waitForText(clubs, "Chess Club");
        String shown = rowTexts(clubs.getView());
        // The default order lists Go Club, created later, before Chess Club.
        assertTrue(shown.indexOf("Go Club") < shown.indexOf("Chess Club"));
        // Sorting waits for the list to finish loading, so a late page cannot overwrite the new
        // order.
        loaded(clubs);
        sortBy(campus, "按最早创建排序");
        waitForText(clubs, "Go Club");
        shown = rowTexts(clubs.getView());
        // 按最早创建排序 (earliest created first) puts Chess Club first.
        assertTrue(shown.indexOf("Chess Club") < shown.indexOf("Go Club"));
        clickRow(clubs.getListView(), "Chess Club");
        assertEquals(chessId, started(TeamActivity.class).getIntExtra("teamId", 0));

        tap(fragment(campus, CampusSquareFragment.class).getView().findViewById(R.id.btn_student));
        ShadowLooper.idleMainLooper();
        CampusSquareStudentFragment students = fragment(campus, CampusSquareStudentFragment.class);
        waitForText(students, "User13800000011");
        shown = rowTexts(students.getView());
        // The default student order lists me (…12) before the owner (…11).
        assertTrue(shown.indexOf("User13800000012") < shown.indexOf("User13800000011"));
        loaded(students);
        sortBy(campus, "按人气最高排序");
        waitForText(students, "User13800000012");
        shown = rowTexts(students.getView());
        // 按人气最高排序 (most popular first) reverses that, putting the owner first.
        assertTrue(shown.indexOf("User13800000011") < shown.indexOf("User13800000012"));
        clickRow((AbsListView) students.getView().findViewById(android.R.id.list), "User13800000011");
        assertEquals(owner.get("userId").getAsInt(), started(UserHomepageActivity.class).getIntExtra("userId", 0));
    }

    @Test
    public void campusSquareStudentsByPopularityShowANewcomerAfterPullToRefresh() throws Exception {
        // Nine more students, phone numbers 13800000020 to 13800000028, all at school 1; n = 20
        // gives "138000000" + 20.
        for (int n = 20; n < 29; n++) {
            JsonObject student = signUp(server, "138000000" + n, "secret");
            call(student, 213, "{\"userId\":" + student.get("userId") + ",\"schoolId\":1}");
        }
        ClubLeagueActivity campus = campus();
        tap(campus.findViewById(R.id.buttonCampusSquare));
        ShadowLooper.idleMainLooper();
        tap(fragment(campus, CampusSquareFragment.class).getView().findViewById(R.id.btn_student));
        ShadowLooper.idleMainLooper();
        CampusSquareStudentFragment students = fragment(campus, CampusSquareStudentFragment.class);
        waitForText(students, "User13800000011");
        loaded(students);
        sortBy(campus, "按人气最高排序");
        // After sorting by popularity, the last-added student must be listed once the list has
        // loaded.
        waitForText(students, "User13800000028");
        loaded(students);

        // The newcomer joins after the list has loaded, so only the pull to refresh can bring them
        // in.
        JsonObject newcomer = signUp(server, "13800000029", "secret");
        call(newcomer, 213, "{\"userId\":" + newcomer.get("userId") + ",\"schoolId\":1}");
        pullToRefresh((android.support.v4.widget.SwipeRefreshLayout) students.getView()
                .findViewById(R.id.SwipeRefreshLayout_in_campus_square_student));
        waitForText(students, "User13800000029");
        loaded(students);

        // The picked order lasts for the process; back to the default one for the next test.
        sortBy(campus, "按最近活跃排序");
        waitForText(students, "User13800000011");
        loaded(students);
    }

    @Test
    public void campusNewestListsTheSchoolsFeedsNewestFirst() throws Exception {
        post(owner, chessId, "Opening match tonight");
        // The pause keeps the two posts' times apart, so the newest-first order is fixed.
        Thread.sleep(5);
        post(owner, chessId, "Second round tomorrow");
        ClubLeagueActivity campus = campus();
        tap(campus.findViewById(R.id.buttonCampusNewest));
        ShadowLooper.idleMainLooper();
        CampusNewestFragment newest = fragment(campus, CampusNewestFragment.class);
        waitForText(newest, "Opening match tonight");
        String shown = rowTexts(newest.getView());
        assertTrue(shown.indexOf("Second round tomorrow") < shown.indexOf("Opening match tonight"));
        // The first and last index are equal, so the older feed is shown only once.
        assertEquals(shown.indexOf("Opening match tonight"), shown.lastIndexOf("Opening match tonight"));
    }

    @Test
    public void campusMineShowsOnlyThisSchoolsFollowedAndJoinedFeedsAlsoAfterPullToRefresh() throws Exception {
        JsonObject rower = signUp(server, "13800000013", "secret3");
        // A third user, at school 2, owns River Rowing.
        call(rower, 213, "{\"userId\":" + rower.get("userId") + ",\"schoolId\":2}");
        int rowing = call(rower, 104, "{\"teamDisplayId\":\"\",\"logoUrl\":\"\",\"backgroundUrl\":\"\",\"teamName\":\"River Rowing\",\"category1\":1,\"category2\":0,\"reviewType\":0}")
                .getAsJsonArray("results").get(0).getAsJsonObject().get("teamId").getAsInt();
        // Requests carrying me's userId and a teamId, which make me follow chess and rowing.
        call(me, 13, "{\"userId\":" + me.get("userId") + ",\"teamId\":" + chessId + "}");
        call(me, 13, "{\"userId\":" + me.get("userId") + ",\"teamId\":" + rowing + "}");
        post(owner, chessId, "Opening match tonight");
        post(rower, rowing, "Race on the river");
        // me creates Go Club and posts in it, so its feed belongs in the joined tab.
        int go = call(me, 104, "{\"teamDisplayId\":\"\",\"logoUrl\":\"\",\"backgroundUrl\":\"\",\"teamName\":\"Go Club\",\"category1\":1,\"category2\":0,\"reviewType\":0}")
                .getAsJsonArray("results").get(0).getAsJsonObject().get("teamId").getAsInt();
        post(me, go, "Go problems tonight");
        ClubLeagueActivity campus = campus();
        tap(campus.findViewById(R.id.buttonCampusFollow));
        ShadowLooper.idleMainLooper();

        final CampusFollowFeedFragment followed = fragment(campus, CampusFollowFeedFragment.class);
        waitForText(followed, "Opening match tonight");
        // Exactly two feeds, each once.
        assertEachFeedOnce(followed.getListView(), 2);
        pullToRefresh((android.support.v4.widget.SwipeRefreshLayout) followed.getView().findViewById(R.id.swipeRefreshLayout));
        // Pulling to refresh must neither duplicate nor add feeds.
        assertEachFeedOnce(followed.getListView(), 2);
        // River Rowing is at school 2, so its feed stays out even though me follows the club.
        assertFalse(rowTexts(followed.getView()).contains("Race on the river"));

        // The concern button switches to the joined list.
        tap(fragment(campus, CampusFollowFragment.class).getView().findViewById(R.id.btn_concern));
        ShadowLooper.idleMainLooper();
        CampusConcernFeedFragment joined = fragment(campus, CampusConcernFeedFragment.class);
        waitForText(joined, "Go problems tonight");
        assertEachFeedOnce(joined.getListView(), 1);
        // The chess feed, which me only follows, is not in the joined list.
        assertFalse(rowTexts(joined.getView()).contains("Opening match tonight"));
    }

    @Test
    public void otherCampusesListTheOpenLeaguesAndOpenOne() throws Exception {
        DiscoveryFragment page = discovery();
        // The grid item Club 联盟 opens the list of leagues.
        clickRow((AbsListView) page.getView().findViewById(R.id.discoveryGrid), "Club 联盟");
        ClubLeagueListActivity leagues = next(ClubLeagueListActivity.class).get();
        waitForText(leagues, "East River Normal University");
        // South Coast, whose header elsewhere says it is not yet open, is not listed.
        assertFalse(texts(leagues).contains("South Coast Institute of Technology"));
        tap(row(leagues.getListView(), "East River Normal University")
                .findViewById(R.id.buttonCampusPage));
        next(ClubLeagueActivity.class);
        // The league opened is kept in the static mLeagueId, which is 2 for East River.
        assertEquals(2, ClubLeagueActivity.mLeagueId);
    }
    /**
     * Shares fetch their picture from a fixed remote URL; the test JVM sends plain http through a
     * proxy address on localhost where nothing listens, so the fetch fails at once and the app
     * falls back to its own default picture without reaching any other host.
     */
    private void keepPictureFetchesLocal() throws Exception {
        // Port 0 lets the OS pick a free port; closing the socket leaves that port with no
        // listener, so proxy connections are refused.
        ServerSocket free = new ServerSocket(0);
        free.close();
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", "" + free.getLocalPort());
    }

    /** Waits for the next WeChat share and returns its message. */
    private static WXMediaMessage wechatShare(final int before) throws InterruptedException {
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                // before is the number of share requests taken before the tap, so the new request
                // sits at that index.
                return WXAPIFactory.requests.size() > before;
            }
        });
        return ((SendMessageToWX.Req) WXAPIFactory.requests.get(before)).message;
    }

    private static String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the first item of the primary clip, which fails if nothing was copied.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void shareMySchoolToWeChatAndCopyTheDownloadLink() throws Exception {
        keepPictureFetchesLocal();
        // me moves to school 3, whose header row holds the invite button used here.
        call(me, 213, "{\"userId\":" + me.get("userId") + ",\"schoolId\":3}");
        PreferenceUtil.setCurrentSchoolId(3);
        DiscoveryFragment page = discovery();
        waitForText(page, "South Coast Institute of Technology");
        View invite = row((AbsListView) page.getView().findViewById(R.id.discoveryGrid), "South Coast Institute of Technology")
                .findViewById(R.id.btnInvite);

        // Share requests are counted before the tap, so wechatShare picks the one this tap makes.
        int shares = WXAPIFactory.requests.size();
        tap(invite);
        // 微信朋友圈 (WeChat Moments) in the invite dialog.
        pick("微信朋友圈");
        WXMediaMessage message = wechatShare(shares);
        assertEquals("来 Club 加入 South Coast Institute of Technology 吧！", message.title);

        tap(invite);
        // The second pick copies the download link, and the 复制成功 (copied) toast confirms it.
        pick("复制 Club 下载地址");
        assertEquals("http://app-download.example", clipboard());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void inviteCodesOpenFromTheirPushAndAreCopiedSharedOrShowTheirInvitee() throws Exception {
        keepPictureFetchesLocal();
        List<String> codes = new ArrayList<String>();
        // Collects the codes the server holds for me, in record order; the test needs at least
        // three of them.
        for (JsonObject c : server.records("inviteCodes")) {
            if (c.get("userId").getAsInt() == me.get("userId").getAsInt()) {
                codes.add(c.get("inviteCode").getAsString());
            }
        }
        // The first call carries only the friend's phone; the second passes the server's last
        // verify code for that phone with me's first invite code, registering the friend, whose
        // reply gives the userId.
        call(me, 78, "{\"phoneCountryCode\":86,\"phoneNum\":\"13800000014\",\"inviteCode\":\"\"}");
        JsonObject friend = call(me, 226, "{\"phoneCountryCode\":86,\"phoneNum\":\"13800000014\",\"smsVerifyCode\":\""
                + server.lastVerifyCode("13800000014") + "\",\"inviteCode\":\"" + codes.get(0) + "\",\"password\":\"x\"}")
                .getAsJsonArray("results").get(0).getAsJsonObject();

        Application app = RuntimeEnvironment.getApplication();
        // A push with custom "11" posts a notification; sending its content intent opens the main
        // screen, which then opens InviteCodeActivity.
        PushAgent.getInstance(app).enable(null);
        UMessage push = new UMessage();
        push.custom = "11";
        PushAgent.getInstance(app).deliver(push);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(notifications).getAllNotifications().get(0).contentIntent.send();
        next(MainActivity2.class);
        InviteCodeActivity screen = next(InviteCodeActivity.class).get();
        // The screen lists my codes, and 已使用 (used) appears now that the first one has been used.
        waitForText(screen, codes.get(2));
        assertTrue(texts(screen).contains(codes.get(0)));
        assertTrue(texts(screen).contains("已使用"));

        clickRow(screen.getListView(), codes.get(0));
        // A used code opens the homepage of the friend who used it.
        assertEquals(friend.get("userId").getAsInt(), started(UserHomepageActivity.class).getIntExtra("userId", 0));

        // An unused code opens a dialog, and 复制 (copy) puts the code on the clipboard.
        clickRow(screen.getListView(), codes.get(1));
        pick("复制");
        assertEquals(codes.get(1), clipboard());

        int shares = WXAPIFactory.requests.size();
        clickRow(screen.getListView(), codes.get(1));
        pick("分享到微信朋友圈");
        // The share title ends with the shared code.
        assertEquals("上Club，找组织！Club 邀请码 " + codes.get(1), wechatShare(shares).title);
    }
}
