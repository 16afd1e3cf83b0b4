/*
 * Robolectric tests for the app's feed screens, run against a local TeamieServer that every test
 * starts fresh. setUp signs up an owner and a reader, creates a club as the owner and has the
 * reader follow it. Each test posts feeds, likes or comments straight to the server through send,
 * then opens screens with Robolectric. It checks them through list adapters, dialogs, toasts, the
 * clipboard and the server's stored records. Loads finish later than the taps that start them, so
 * the helpers poll with waitFor rather than asserting at once.
 */
package com.jalmevik.teamie.activity;

import static com.jalmevik.teamie.TestSupport.next;
import static com.jalmevik.teamie.TestSupport.shownRow;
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

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.TestSupport;
import com.jalmevik.teamie.common.Constant;
import com.jalmevik.teamie.database.ShieldDatabase;
import com.jalmevik.teamie.fragment.HomeFragment;
import com.jalmevik.teamie.model.CreateTeamModel;
import com.jalmevik.teamie.model.FeedModel;
import com.jalmevik.teamie.model.TeamModel;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestCreateFeedComment;
import com.jalmevik.teamie.protocol.request.RequestCreateFeedLike;
import com.jalmevik.teamie.protocol.request.RequestCreateFeedText;
import com.jalmevik.teamie.protocol.request.RequestDeleteFeed;
import com.jalmevik.teamie.protocol.request.RequestCreateTeam;
import com.jalmevik.teamie.protocol.request.RequestFollowTeam;
import com.jalmevik.teamie.server.TeamieServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;


/** Reading feeds: the home feeds, a feed's page, its pictures, a user's feeds and links in feeds. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {
    /**
     * Started in setUp and stopped in tearDown, so each test sees only the users, club and feeds
     * it creates.
     */
    private TeamieServer server;
    /** A club's owner, who posts, and a reader who follows the club. */
    private JsonObject owner;
    private JsonObject reader;
    /**
     * Id of the club created in setUp, read from the first element of the create reply's results
     * array; every post goes to this club.
     */
    private int teamId;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        // The shielded-feed list is a static field, so it is emptied here; otherwise feeds
        // shielded in an earlier test would stay hidden in this one.
        ShieldDatabase.mShieldFeedList.clear();
        owner = signUp(server, "13900000001", "owner1");
        reader = signUp(server, "13900000002", "reader2");
        CreateTeamModel team = new CreateTeamModel();
        team.teamName = "Chess Club";
        team.teamDisplayId = "chess";
        teamId = send(owner, 104, new RequestCreateTeam(team)).getAsJsonArray("results").get(0)
                .getAsJsonObject().get("teamId").getAsInt();
        // The reader follows the club so its posts reach the reader's followed feed, which most
        // tests open as the reader.
        send(reader, 13, new RequestFollowTeam(reader.get("userId").getAsInt(), teamId));
    }

    @After
    public void tearDown() throws InterruptedException {
        TestSupport.finishRequests();
        server.stop();
    }

    /** Sends a request to the backend stand-in as a user, as the app's NetworkUtil does. */
    static JsonObject send(JsonObject user, int code, Object request) throws Exception {
        // Request codes are passed through unchanged; each test pairs a code with its request
        // object.
        return TestSupport.post(user, code, request);
    }

    /** Posts text feeds to the club as its owner, a few milliseconds apart; returns the last id. */
    private int post(String... texts) throws Exception {
        // Stays 0 when called with no texts, since the loop then never runs.
        int feedId = 0;
        for (String text : texts) {
            // The short sleep keeps feeds posted in one call from sharing a millisecond; the tests
            // rely on a fixed newest-first order.
            Thread.sleep(3);
            feedId = send(owner, 3, new RequestCreateFeedText(teamId, owner.get("userId").getAsInt(), 1, text, 0, 0, ""))
                    .getAsJsonArray("results").get(0).getAsJsonObject().get("feedId").getAsInt();
        }
        return feedId;
    }

    /** Waits until a feed list holds this many feeds; returns the feeds' texts. */
    private static List<String> waitForFeeds(final ListView list, final int feeds) throws InterruptedException {
        // Filled by the condition and returned once it holds, so the caller gets the texts seen on
        // the final successful check.
        final List<String> shown = new ArrayList<String>();
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                // Cleared on every check because the condition may be evaluated many times;
                // without this, texts from earlier checks would pile up.
                shown.clear();
                for (int n = 0; n < list.getAdapter().getCount(); n++) {
                    // Only FeedModel items count; other rows in the adapter, such as a loading
                    // row, are skipped.
                    if (list.getAdapter().getItem(n) instanceof FeedModel) {
                        shown.add(((FeedModel) list.getAdapter().getItem(n)).getFeedContent());
                    }
                }
                // Only when feeds are still missing and a non-feed row sits at the end is that
                // last row laid out. For example, 10 feeds plus one more row, waiting for 12, lays
                // out position 10.
                if (shown.size() < feeds && list.getAdapter().getCount() > shown.size()) {
                    // The hidden window lays nothing out: show the pending row as a scroll would.
                    list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
                }
                // Exact equality, so a list that holds more feeds than asked for never satisfies
                // the wait.
                return shown.size() == feeds;
            }
        });
        return shown;
    }


    /** Opens the main screen as a signed-in user; returns its followed-feed list. */
    private ListView followedFeed(JsonObject user, String password) throws Exception {
        signIn(user, password);
        Robolectric.buildActivity(MainActivity2.class).setup();
        // Read from a static field on HomeFragment, so it refers to the list of the main screen
        // built just above; calling this again replaces it with a new screen's list.
        return HomeFragment.mHomeFollowedFeedFragment.getListView();
    }

    /** Taps the feed card at a position of a feed list and returns the feed page it opens. */
    private static FeedActivity open(ListView list, int position) throws Exception {
        tapRow(list, position);
        // The feed page is the next activity started by the row tap, taken from TestSupport.next.
        final FeedActivity feed = next(FeedActivity.class).get();
        return feed;
    }

    /** Picks an item of the latest list dialog (e.g. a "…" menu). */
    private static void pick(String item) {
        // Works on whichever alert dialog was shown last, so it must be called right after the tap
        // that opens the menu.
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        CharSequence[] items = dialog.getItems();
        for (int n = 0; n < items.length; n++) {
            // Items are matched by exact text; a missing item fails with the list of items
            // actually offered.
            if (items[n].toString().equals(item)) {
                dialog.clickOnItem(n);
                return;
            }
        }
        throw new AssertionError(item + " not in " + java.util.Arrays.toString(items));
    }

    /** Waits until the latest toast is this text. */
    private static void waitForToast(final String text) throws InterruptedException {
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                // Compares against the latest toast only, so an earlier toast with the same text
                // would already satisfy the wait.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** The texts of every row of a list, as its adapter makes them. */
    static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int n = 0; n < list.getAdapter().getCount(); n++) {
            // Each row is built fresh with getView and a null convert view, so this reads what the
            // adapter produces now, not what is on screen.
            out.append(texts(list.getAdapter().getView(n, null, list))).append(" | ");
        }
        return out.toString();
    }

    private static String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads only the first item of the primary clip; if nothing was copied, getPrimaryClip
        // returns null and this throws.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private int uid(JsonObject user) {
        return user.get("userId").getAsInt();
    }

    @Test
    public void followedFeedShowsTheFollowedClubsFeedsPageByPage() throws Exception {
        String[] texts = new String[12];
        for (int n = 0; n < texts.length; n++) {
            texts[n] = "move " + n;
        }
        post(texts);
        signIn(reader, "reader2");
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        ListView list = HomeFragment.mHomeFollowedFeedFragment.getListView();
        // Feeds come newest first, ten to a page: of "move 0" to "move 11", the first page holds
        // "move 11" down to "move 2", so position 9 is "move 2".
        assertEquals("move 2", waitForFeeds(list, 10).get(9));
        assertTrue(texts(main).contains("move 11"));
        assertTrue(texts(main).contains("Chess Club"));

        // Laying out the last row, as a scroll to the end would, asks for the second page, which
        // adds "move 1" and "move 0".
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertEquals("move 0", waitForFeeds(list, 12).get(11));
    }

    @Test
    public void hotFeedRanksFeedsByLikes() throws Exception {
        // Likes per feed: "quiet" gets 1, "liked" gets 2 and "newest" gets 0, so the hot ranking
        // is liked, quiet, newest, unlike the newest-first followed feed.
        int quiet = post("quiet");
        int liked = post("liked");
        post("newest");
        send(reader, 20, new RequestCreateFeedLike(uid(reader), quiet));
        send(owner, 20, new RequestCreateFeedLike(uid(owner), liked));
        send(reader, 20, new RequestCreateFeedLike(uid(reader), liked));
        followedFeed(reader, "reader2");
        HomeFragment home = (HomeFragment) HomeFragment.mHomeFollowedFeedFragment.getParentFragment();

        tap(home.getView().findViewById(R.id.btn_hot_feed));
        // Runs the tab switch posted to the main looper before the hot fragment's visibility is
        // checked.
        ShadowLooper.idleMainLooper();
        assertTrue(HomeFragment.mHomeHotFeedFragment.isVisible());
        assertEquals(Arrays.asList("liked", "quiet", "newest"),
                waitForFeeds(HomeFragment.mHomeHotFeedFragment.getListView(), 3));
    }

    @Test
    public void campusFeedTabIsHiddenSoItsPageNeverShows() throws Exception {
        post("campus news");
        followedFeed(reader, "reader2");
        HomeFragment home = (HomeFragment) HomeFragment.mHomeFollowedFeedFragment.getParentFragment();
        assertEquals(View.GONE, home.getView().findViewById(R.id.btn_campus).getVisibility());
        // Passes whether the campus fragment was never created or exists but is not visible.
        assertFalse(HomeFragment.mHomeCampusFeedFragment != null && HomeFragment.mHomeCampusFeedFragment.isVisible());
    }

    @Test
    public void feedPageShowsTheFeedItsCommentsAndLikes() throws Exception {
        int feedId = post("opening theory tonight");
        // One comment from the reader and one like from the owner, so the page's like and comment
        // counters should each read 1.
        send(reader, 18, new RequestCreateFeedComment(uid(reader), feedId, 0, "count me in"));
        send(owner, 20, new RequestCreateFeedLike(uid(owner), feedId));
        ListView list = followedFeed(reader, "reader2");
        waitForFeeds(list, 1);

        FeedActivity page = open(list, 0);
        final ListView rows = (ListView) page.findViewById(R.id.feed_activity_listview);
        // The comment rows arrive after the page opens, so the wait is on the comment text before
        // the feed text and counters are checked.
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                return rows(rows).contains("count me in");
            }
        });
        assertTrue(rows(rows).contains("opening theory tonight"));
        assertEquals("赞 1", ((TextView) page.findViewById(R.id.likeText_in_feed_activity)).getText().toString());
        assertEquals("评论 1", ((TextView) page.findViewById(R.id.buttonComment_in_feed_activity)).getText().toString());
    }

    @Test
    public void feedPageOfADeletedFeedSaysSoAndCloses() throws Exception {
        int feedId = post("gone soon");
        send(owner, 4, new RequestDeleteFeed(feedId, uid(owner), teamId));
        signIn(reader, "reader2");
        // Opened by id with no list behind it, so the page must fetch the feed itself and finds it
        // already deleted.
        FeedActivity page = Robolectric.buildActivity(FeedActivity.class,
                new Intent().putExtra("feedId", feedId)).setup().get();
        waitForToast("您查看的内容已被删除");
        assertTrue(page.isFinishing());
    }

    @Test
    public void ownerDeletesAFeedFromItsPage() throws Exception {
        post("keep");
        post("typo");
        ListView list = followedFeed(owner, "owner1");
        waitForFeeds(list, 2);
        // Newest first, so position 0 is "typo"; after the delete only "keep" remains in the
        // server's feeds.
        FeedActivity page = open(list, 0);

        tap(page.findViewById(R.id.buttonRight));
        pick("删除");
        // Deleting asks for a confirmation dialog; its positive button carries out the delete.
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        waitForToast("删除成功");
        assertTrue(page.isFinishing());
        assertEquals(1, server.records("feeds").size());
        assertEquals("keep", server.records("feeds").get(0).get("feedContent").getAsString());
    }

    @Test
    public void adminPinsAndUnpinsAFeedFromItsPage() throws Exception {
        int feedId = post("club rules");
        ListView list = followedFeed(owner, "owner1");
        waitForFeeds(list, 1);
        FeedActivity page = open(list, 0);

        tap(page.findViewById(R.id.buttonRight));
        pick("设置置顶");
        waitForToast("置顶成功");
        // The club is the only team on the server, so its record is the first; pinning stores this
        // feed's id, and unpinning below sets it back to 0.
        assertEquals(feedId, server.records("teams").get(0).get("topFeedId").getAsInt());

        tap(page.findViewById(R.id.buttonRight));
        pick("取消置顶");
        waitForToast("取消置顶成功");
        assertEquals(0, server.records("teams").get(0).get("topFeedId").getAsInt());
    }

    @Test
    public void feedTextAndShareLinkAreCopied() throws Exception {
        int feedId = post("e4 e5 Nf3");
        ListView list = followedFeed(reader, "reader2");
        waitForFeeds(list, 1);
        FeedActivity page = open(list, 0);

        tap(page.findViewById(R.id.buttonRight));
        pick("复制");
        assertEquals("e4 e5 Nf3", clipboard());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());

        tap(page.findViewById(R.id.buttonShare_in_feed_activity));
        pick("复制分享链接");
        // The share link is the constant prefix followed by the feed's id.
        assertEquals(Constant.SHARE_FEED_LINK + feedId, clipboard());
    }

    @Test
    public void shieldedFeedLeavesTheListAndShowsInTheShieldListUntilUnshielded() throws Exception {
        post("spoiler");
        post("fine");
        ListView list = followedFeed(reader, "reader2");
        waitForFeeds(list, 2);

        // Posted in the order "spoiler" then "fine", the list shows "fine" at 0 and "spoiler" at
        // 1; the row's menu icon opens the shield item.
        tap(shownRow(list, 1).findViewById(R.id.imageViewIconVMenu));
        pick("屏蔽");
        assertEquals(Arrays.asList("fine"), waitForFeeds(list, 1));

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        tap(settings.findViewById(R.id.btnFeedShield));
        final FeedShieldActivity shield = next(FeedShieldActivity.class).get();
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                return texts(shield).contains("spoiler");
            }
        });

        ListView shielded = (ListView) shield.findViewById(R.id.feedList);
        // The buttonLike view of the shield list's row is tapped to lift the shield; afterwards
        // the shield list is empty and a freshly opened followed feed shows both feeds again.
        tap(shownRow(shielded, 0).findViewById(R.id.buttonLike));
        assertEquals(0, waitForFeeds(shielded, 0).size());
        assertEquals(Arrays.asList("fine", "spoiler"), waitForFeeds(followedFeed(reader, "reader2"), 2));
    }

    @Test
    public void shieldListKeepsItsFirstPageWhenTheNextPagesFeedsAreGone() throws Exception {
        // The reader signs in before the shield records are inserted, so they are stored under the
        // reader.
        signIn(reader, "reader2");
        int feedId = 0;
        for (int n = 0; n < 21; n++) {
            feedId = post("spoiler " + n);
            ShieldDatabase.InsertShieldFeed(RuntimeEnvironment.getApplication(), feedId);
        }
        // The last posted feed is deleted, so of the 21 shielded ids only 20 feeds still exist on
        // the server.
        send(owner, 4, new RequestDeleteFeed(feedId, owner.get("userId").getAsInt(), teamId));

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        tap(settings.findViewById(R.id.btnFeedShield));
        final ListView shielded = (ListView) next(FeedShieldActivity.class).get().findViewById(R.id.feedList);
        waitForFeeds(shielded, 20);
        // Laying out position 21, past the 20 feeds, asks for the next page of shielded feeds,
        // which finds no feed still on the server.
        shielded.getAdapter().getView(21, null, shielded);
        // 20 feeds and the list's footer: the loading row is gone and nothing was cleared.
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                return shielded.getAdapter().getCount() == 21;
            }
        });
    }

    @Test
    public void aFeedOneUserShieldedStillShowsForTheNextUserToSignIn() throws Exception {
        post("spoiler");
        post("fine");
        ListView list = followedFeed(reader, "reader2");
        waitForFeeds(list, 2);
        tap(shownRow(list, 1).findViewById(R.id.imageViewIconVMenu));
        pick("屏蔽");
        assertEquals(Arrays.asList("fine"), waitForFeeds(list, 1));

        // Shielding is stored on the device while the reader is signed in, yet the owner signing
        // in next still sees both feeds.
        assertEquals(Arrays.asList("fine", "spoiler"), waitForFeeds(followedFeed(owner, "owner1"), 2));
    }

    @Test
    public void feedPageByIdClosesWhenTheServerIsDownButAFeedOpenedFromTheListStays() throws Exception {
        int feedId = post("board is set");
        ListView list = followedFeed(reader, "reader2");
        waitForFeeds(list, 1);
        // Stopping the server makes every later request fail, both for the page opened by id and
        // for the one opened from the already loaded list.
        server.stop();

        final FeedActivity byId = Robolectric.buildActivity(FeedActivity.class,
                new Intent().putExtra("feedId", feedId)).setup().get();
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                return byId.isFinishing();
            }
        });
        assertEquals("网络超时", ShadowToast.getTextOfLatestToast());

        // Counted here so the next wait needs a new toast, not the timeout toast the first page
        // already showed.
        final int toasts = ShadowToast.shownToastCount();
        FeedActivity page = open(list, 0);
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                return ShadowToast.shownToastCount() > toasts;
            }
        });
        assertEquals("网络超时", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
        // The page opened from the list still shows the feed's text from the list even though its
        // own request timed out.
        assertTrue(rows((ListView) page.findViewById(R.id.feed_activity_listview)).contains("board is set"));
    }

    @Test
    public void reportNeedsAReasonThenSendsIt() throws Exception {
        int feedId = post("buy followers here");
        ListView list = followedFeed(reader, "reader2");
        waitForFeeds(list, 1);
        FeedActivity page = open(list, 0);

        tap(page.findViewById(R.id.buttonRight));
        pick("举报");
        ReportActivity report = next(ReportActivity.class).get();
        // Reporting with no reason picked only shows a toast and sends nothing, as the empty
        // reports record confirms.
        tap(report.findViewById(R.id.btnReport));
        assertEquals("请选择举报原因", ShadowToast.getTextOfLatestToast());
        assertTrue(server.records("reports").isEmpty());

        tap(report.findViewById(R.id.btnWasteMarketing));
        tap(report.findViewById(R.id.btnReport));
        waitForToast("举报成功！\n感谢您帮助我们维护 Club 环境！");
        // The stored report keeps the request code, the feed's id and the chosen reason as its
        // description.
        JsonObject sent = server.records("reports").get(0);
        assertEquals(109, sent.get("code").getAsInt());
        assertEquals(feedId, sent.get("feedId").getAsInt());
        assertEquals("垃圾营销", sent.get("description").getAsString());
    }

    @Test
    public void profileOpensTheUsersPostedFeedsPageByPage() throws Exception {
        String[] texts = new String[11];
        for (int n = 0; n < texts.length; n++) {
            texts[n] = "note " + n;
        }
        post(texts);
        signIn(owner, "owner1");
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        tap(main.findViewById(R.id.id_layoutTabItem4));
        ShadowLooper.idleMainLooper();
        tap(main.findViewById(R.id.layoutPosted));
        PostedFeedListActivity posted = next(PostedFeedListActivity.class).get();
        ListView list = (ListView) posted.findViewById(R.id.feedList);
        // Eleven notes, ten to a page, newest first: the first page ends at "note 1" and the next
        // page adds "note 0".
        assertEquals("note 1", waitForFeeds(list, 10).get(9));
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertEquals("note 0", waitForFeeds(list, 11).get(10));
    }

    @Test
    public void linksInAFeedOpenTheFeedTheClubOrTheBrowser() throws Exception {
        String page = "https://" + NetworkUtil.TEAMIE_SERVER_ADDR + "/pic/0.jpg";
        // Three links: one to feed 1, one to the club by its display id "chess", and one to a
        // picture on the app's own server.
        post("see http://socialsite.example/feed/1 and http://socialsite.example/club/chess or " + page);
        ListView list = followedFeed(reader, "reader2");
        waitForFeeds(list, 1);
        FeedActivity feed = open(list, 0);
        ListView rows = (ListView) feed.findViewById(R.id.feed_activity_listview);
        TextView text = (TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.textViewFeedContent);
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(3, links.length);

        links[0].onClick(text);
        // The first link opens the feed page with the id taken from the link, here 1.
        assertEquals(1, next(FeedActivity.class).get().getIntent().getIntExtra("feedId", 0));
        links[1].onClick(text);
        TeamActivity team = next(TeamActivity.class).get();
        // The club link resolves the display id "chess" to the club made in setUp and passes it as
        // a TeamModel extra.
        assertEquals(teamId, ((TeamModel) team.getIntent().getSerializableExtra("team")).getTeamId());
        links[2].onClick(text);
        WebBrowserActivity browser = next(WebBrowserActivity.class).get();
        // The link to the app's own server opens the in-app browser, whose WebView loads the full
        // URL.
        assertEquals(page, shadowOf((WebView) browser.findViewById(R.id.mWebView)).getLastLoadedUrl());
    }
}
