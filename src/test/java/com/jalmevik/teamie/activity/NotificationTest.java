/*
 * Robolectric tests of the notifications tab and its push messages, run against a local test
 * server started fresh for each test. Each test has the signed-up users act on each other's club
 * and post through server calls, then opens a tab, list screen or pushed notification. It waits
 * until the expected row text or toast appears, taps the row and checks the Intent it starts. Last
 * it polls the server's badge, relation, notice or message records until the app's read marks and
 * answers have reached them. The helpers share the server, the two users, the club and its post
 * set up in setUp.
 */
package com.jalmevik.teamie.activity;

import static com.jalmevik.teamie.TestSupport.call;
import static com.jalmevik.teamie.TestSupport.next;
import static com.jalmevik.teamie.TestSupport.signIn;
import static com.jalmevik.teamie.TestSupport.signUp;
import static com.jalmevik.teamie.TestSupport.startServer;
import static com.jalmevik.teamie.TestSupport.tap;
import static com.jalmevik.teamie.TestSupport.texts;
import static com.jalmevik.teamie.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.TestSupport;
import com.jalmevik.teamie.fragment.NotificationFragment;
import com.jalmevik.teamie.fragment.NotificationNoticeFragment;
import com.jalmevik.teamie.manager.BadgeManager;
import com.jalmevik.teamie.model.notification.user.UserNotificationBaseModel;
import com.jalmevik.teamie.server.TeamieServer;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The notifications tab (chats, notices, news, newcomers), the push messages and the badges. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class NotificationTest {
    /**
     * Replaced in every setUp and stopped in tearDown; badge(), relation(), allRead() and the
     * notice lookups read its stored records directly.
     */
    private TeamieServer server;
    /**
     * The user the app signs in as; every badge and list checked belongs to this user.
     */
    private JsonObject me;
    /**
     * The second user, whose actions on me's club and post produce the rows and counters under
     * test.
     */
    private JsonObject other;
    /**
     * Id of the club "Chess" that me owns, made by teamOf in setUp.
     */
    private int team;
    /**
     * Id of the post "Opening night" that me puts in that club; the comments and likes in the
     * tests target it.
     */
    private int feed;

    @Before
    public void setUp() throws Exception {
        // each test is a fresh start of the app, whose static state Robolectric keeps between tests
        ReflectionHelpers.setStaticField(BadgeManager.class, "mBadgeModel", null);
        NotificationNoticeFragment.mNoticeList = new ArrayList<UserNotificationBaseModel>();
        // Pinned to the same value before every test, so the tab's starting state does not depend
        // on which test ran before.
        NotificationFragment.mMode = 2;
        server = startServer();
        // The number doubles as the display name the app shows, as "User13800000022" in the
        // expected rows proves for other.
        me = signUp(server, "13800000021", "secret");
        other = signUp(server, "13800000022", "secret");
        team = teamOf(me, "Chess");
        // Request 3 is sent with me's session; the post's id is read from the first element of the
        // "results" array in the reply.
        feed = call(me, 3, "{\"teamId\":" + team + ",\"userId\":" + id(me) + ",\"feedType\":1,\"feedContent\":\"Opening night\"}")
                .getAsJsonArray("results").get(0).getAsJsonObject().get("feedId").getAsInt();
    }

    @After
    public void tearDown() throws InterruptedException {
        // Runs before server.stop(), so pending requests are wound down while the server still
        // answers.
        TestSupport.finishRequests();
        server.stop();
    }

    private static int id(JsonObject user) {
        return user.get("userId").getAsInt();
    }

    /**
     * Linear scan of the "badges" records for me's userId; returns null when none exists, and
     * callers dereference the result directly, so they rely on the server holding a badge record
     * for me.
     */
    private JsonObject badge() {
        for (JsonObject b : server.records("badges")) {
            if (b.get("userId").getAsInt() == id(me)) {
                return b;
            }
        }
        return null;
    }

    /**
     * Returns the relationType of the first record matching both club and user, or 0 when there is
     * none; the tests read 0 as "not in the club" and 2 after an accepted invitation or request.
     */
    private int relation(int teamId, JsonObject user) {
        for (JsonObject r : server.records("relations")) {
            if (r.get("teamId").getAsInt() == teamId && r.get("userId").getAsInt() == id(user)) {
                return r.get("relationType").getAsInt();
            }
        }
        return 0;
    }

    /**
     * Request 104 runs under the owner's session with an empty teamDisplayId; the new club's id is
     * taken from the first result.
     */
    private static int teamOf(JsonObject owner, String name) throws Exception {
        return call(owner, 104, "{\"teamName\":\"" + name + "\",\"teamDisplayId\":\"\"}").getAsJsonArray("results").get(0)
                .getAsJsonObject().get("teamId").getAsInt();
    }

    /** Starts the app signed in as me and opens the notifications tab on the given sub-tab button. */
    private MainActivity2 openTab(int button) throws Exception {
        // Signing in first lets SplashActivity go on to MainActivity2, which next() then fetches
        // as the next started screen.
        signIn(me, "secret");
        Robolectric.buildActivity(SplashActivity.class).setup();
        MainActivity2 main = next(MainActivity2.class).get();
        tap(main.findViewById(R.id.id_layoutTabItem3));
        // Idling after each tap runs the work the tap posted, so the sub-tab button exists and its
        // list is loading before the next step.
        ShadowLooper.idleMainLooper();
        tap(main.findViewById(button));
        ShadowLooper.idleMainLooper();
        return main;
    }

    /**
     * Matches by substring on every poll, after a fresh layout, so rows the list added since the
     * last poll are counted.
     */
    private static void waitForText(final Activity main, final String text) throws Exception {
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                layOut(main);
                return texts(main).contains(text);
            }
        });
    }

    /**
     * Compares only the latest toast, and the whole text must be equal, so a later toast with
     * other text hides an earlier match.
     */
    private static void waitForToast(final String text) throws Exception {
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Lays the screen out again, as a frame would: the windows here stay hidden, so lists add no new rows. */
    private static void layOut(Activity main) {
        View decor = main.getWindow().getDecorView();
        // Measures and lays out at the decor's current size, both EXACTLY; the h800dp qualifier
        // gives the screen enough height for several rows.
        decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, decor.getWidth(), decor.getHeight());
    }

    /** Taps the row of the shown list whose texts hold the given text; returns the screen it starts. */
    private static Intent tapRow(Activity main, String text) {
        // Empties the queue of already started screens, so the Intent returned below is the one
        // this tap starts.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // screens started before this tap
        }
        ListView list = null;
        // The last shown ListView in tree order wins; if none is shown, list stays null and the
        // loop below throws NullPointerException.
        for (ListView l : visibleLists(main.getWindow().getDecorView())) {
            list = l;
        }
        for (int n = 0; n < list.getChildCount(); n++) {
            if (rowTexts(list.getChildAt(n)).contains(text)) {
                // Child indexes count only laid-out rows, so the adapter position adds the first
                // visible position: with first visible 4 and child 2 the tap goes to position 6.
                int position = list.getFirstVisiblePosition() + n;
                TestSupport.tapRow(list, position);
                // Null when the tap starts no screen, as with the join request, which opens a
                // dialog instead.
                return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
        }
        throw new AssertionError("no row with " + text);
    }

    /**
     * Depth-first; a shown ListView is collected without looking inside it, and a hidden one is
     * skipped while its children are still searched.
     */
    private static List<ListView> visibleLists(View view) {
        List<ListView> out = new ArrayList<ListView>();
        if (view instanceof ListView && view.isShown()) {
            out.add((ListView) view);
        } else if (view instanceof ViewGroup) {
            for (int n = 0; n < ((ViewGroup) view).getChildCount(); n++) {
                out.addAll(visibleLists(((ViewGroup) view).getChildAt(n)));
            }
        }
        return out;
    }

    /**
     * Joins every TextView's text, each followed by " | ", in depth-first order; a row with name,
     * verb and club name gives "name | verb | club | ", and views with no text add nothing.
     */
    private static String rowTexts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " | ";
        }
        String out = "";
        if (view instanceof ViewGroup) {
            for (int n = 0; n < ((ViewGroup) view).getChildCount(); n++) {
                out += rowTexts(((ViewGroup) view).getChildAt(n));
            }
        }
        return out;
    }

    @Test
    public void newsListsInteractionsAndItsRowsOpenTheTeamAndTheFeed() throws Exception {
        // Three actions by other on me's club and post; the assertion below pins the server's
        // totalBadge for me at 3 after them.
        call(other, 13, "{\"userId\":" + id(other) + ",\"teamId\":" + team + "}");
        call(other, 18, "{\"userId\":" + id(other) + ",\"feedId\":" + feed + ",\"commentContent\":\"Count me in\",\"replyFloor\":0}");
        call(other, 20, "{\"userId\":" + id(other) + ",\"feedId\":" + feed + "}");
        assertEquals(3, badge().get("totalBadge").getAsInt());

        MainActivity2 main = openTab(R.id.btnNews);
        // The like row serves as the sign that the list has loaded; the comment and follow rows
        // are then checked on the same snapshot.
        waitForText(main, "赞了你");
        String shown = texts(main);
        assertTrue(shown, shown.contains("User13800000022 评论了你 | Countmein | Chess"));
        assertTrue(shown, shown.contains("User13800000022 关注了 | Chess"));

        // Rows are tapped in turn; tapRow drains earlier screens each time, so each Intent belongs
        // to its own row.
        Intent follower = tapRow(main, "关注了");
        assertEquals(TeamActivity.class.getName(), follower.getComponent().getClassName());
        assertEquals(team, follower.getIntExtra("teamId", 0));
        assertEquals(1, follower.getIntExtra("jumpFragment", 0));
        Intent comment = tapRow(main, "评论了你");
        assertEquals(FeedActivity.class.getName(), comment.getComponent().getClassName());
        assertEquals(feed, comment.getIntExtra("feedId", 0));
        // Opening the rows must bring the server's total back to 0; polled because the read marks
        // reach the server asynchronously.
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                return badge().get("totalBadge").getAsInt() == 0;
            }
        });
    }

    @Test
    public void noticesShowAnInvitationAndAJoinRequestWhichTheUserAnswers() throws Exception {
        // other makes a second club so an invitation to it and a join request for me's club are
        // two separate notices, giving the noticeBadge of 2.
        final int go = teamOf(other, "Go Club");
        call(other, 68, "{\"teamId\":" + go + ",\"inviterUserId\":" + id(other) + ",\"inviteeUserId\":" + id(me) + ",\"message\":\"Join us\"}");
        call(other, 227, "{\"teamId\":" + team + ",\"applicantId\":" + id(other) + ",\"applyReason\":\"Let me in\"}");
        assertEquals(2, badge().get("noticeBadge").getAsInt());

        MainActivity2 main = openTab(R.id.btnNotice);
        waitForText(main, "申请加入");
        Intent invite = tapRow(main, "Go Club");
        // The tapped row only queues the Intent, so the detail screen is built from it here to
        // press Accept.
        InviteDetailActivity detail = Robolectric.buildActivity(InviteDetailActivity.class, invite).setup().get();
        tap(detail.findViewById(R.id.buttonAccept));
        waitForToast("已接受 TA 的邀请！");
        assertEquals(2, relation(go, me));
        assertTrue(detail.isFinishing());

        // The join-request row opens a dialog rather than a screen; item 0 accepts, and item 1
        // refuses in the refusal test.
        tapRow(main, "申请加入");
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        waitForToast("已接受TA加入你的Club");
        assertEquals(2, relation(team, other));
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                return badge().get("noticeBadge").getAsInt() == 0;
            }
        });
    }

    /** Waits until the server's badge counter of me has come down to zero. */
    private void waitForZero(final String counter) throws Exception {
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                return badge().get(counter).getAsInt() == 0;
            }
        });
    }

    @Test
    public void commentsToMeOpenTheCommentInItsFeed() throws Exception {
        // The comment's id is kept to compare with the extras of the detail screen the row opens.
        int comment = call(other, 18, "{\"userId\":" + id(other) + ",\"feedId\":" + feed + ",\"commentContent\":\"Count me in\",\"replyFloor\":0}")
                .getAsJsonArray("results").get(0).getAsJsonObject().get("commentId").getAsInt();
        MainActivity2 main = openTab(R.id.btnNews);
        // The comments list inside the news tab is reached by its view tag, not by an id.
        tap(main.getWindow().getDecorView().findViewWithTag("comments"));
        waitForText(main, "User13800000022  |  评论了你 | Openingnight | Chess");

        Intent detail = tapRow(main, "评论了你");
        assertEquals(CommentDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(comment, detail.getIntExtra("commentId", 0));
        assertEquals(feed, detail.getIntExtra("feedId", 0));
        waitForZero("commentBadge");
    }

    @Test
    public void likesToMeOpenTheLikedFeed() throws Exception {
        call(other, 20, "{\"userId\":" + id(other) + ",\"feedId\":" + feed + "}");
        MainActivity2 main = openTab(R.id.btnNews);
        // Likes have their own sub-tab, also found by tag, and its rows open the liked post rather
        // than a comment.
        tap(main.getWindow().getDecorView().findViewWithTag("likes"));
        waitForText(main, "User13800000022  |  赞了你 | Openingnight | Chess");

        Intent liked = tapRow(main, "赞了你");
        assertEquals(FeedActivity.class.getName(), liked.getComponent().getClassName());
        assertEquals(feed, liked.getIntExtra("feedId", 0));
        waitForZero("likeBadge");
    }

    @Test
    public void newcomersOpenTheFollowersTabOrTheMembersOfTheClub() throws Exception {
        // A third user is needed so the club gains one follower (other) and one member through an
        // accepted invitation.
        JsonObject third = signUp(server, "13800000023", "secret");
        call(other, 13, "{\"userId\":" + id(other) + ",\"teamId\":" + team + "}");
        call(me, 68, "{\"teamId\":" + team + ",\"inviterUserId\":" + id(me) + ",\"inviteeUserId\":" + id(third) + ",\"message\":\"\"}");
        // Takes the first notice record as the invitation; only one invitation has been sent at
        // this point.
        String invite = server.records("notices").get(0).get("objectId").getAsString();
        call(third, 70, "{\"inviteId\":\"" + invite + "\",\"inviterUserId\":" + id(me) + ",\"inviteeUserId\":" + id(third)
                + ",\"teamId\":" + team + ",\"status\":1}");
        MainActivity2 main = openTab(R.id.btnComer);
        waitForText(main, "User13800000023  |  加入了 | Chess");
        assertTrue(texts(main).contains("User13800000022  |  关注了 | Chess"));

        Intent follower = tapRow(main, "关注了");
        assertEquals(TeamActivity.class.getName(), follower.getComponent().getClassName());
        assertEquals(team, follower.getIntExtra("teamId", 0));
        assertEquals(1, follower.getIntExtra("jumpFragment", 0));
        // Member rows open the member list and pass the club's name as well as its id.
        Intent member = tapRow(main, "加入了");
        assertEquals(TeamMembersActivity.class.getName(), member.getComponent().getClassName());
        assertEquals(team, member.getIntExtra("teamId", 0));
        assertEquals("Chess", member.getStringExtra("teamName"));
        waitForZero("newFollowerBadge");
        waitForZero("newMemberBadge");
    }

    @Test
    public void aPushShowsANotificationRefreshesTheBadgesAndTheOpenListAndItsTapOpensTheComment() throws Exception {
        // A follow row exists first and is waited for, so the later comment row can only come from
        // the push refreshing the open list.
        call(other, 13, "{\"userId\":" + id(other) + ",\"teamId\":" + team + "}");
        MainActivity2 main = openTab(R.id.btnNews);
        waitForText(main, "关注了");
        int comment = call(other, 18, "{\"userId\":" + id(other) + ",\"feedId\":" + feed + ",\"commentContent\":\"Second thought\",\"replyFloor\":0}")
                .getAsJsonArray("results").get(0).getAsJsonObject().get("commentId").getAsInt();
        Application app = RuntimeEnvironment.getApplication();
        // The agent is enabled first; deliver then hands the built UMessage to the app as an
        // incoming push, with its extras given as strings.
        PushAgent.getInstance(app).enable(null);
        UMessage push = new UMessage();
        push.custom = "1";
        push.title = "Teamie";
        push.text = "User13800000022 评论了你";
        push.extra.put("feedId", "" + feed);
        push.extra.put("commentId", "" + comment);
        PushAgent.getInstance(app).deliver(push);

        // The app posts its notification under the id R.string.app_name, so each new push replaces
        // the one shown before.
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(R.string.app_name);
        assertEquals("User13800000022 评论了你", shadowOf(shown).getContentText());
        waitForText(main, "User13800000022 评论了你 | Secondthought | Chess");
        waitForZero("commentBadge");
        final Application context = app;
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                // the launcher icon showed the one new comment (the badge database writes send from their own threads)
                for (Intent sent : new ArrayList<Intent>(shadowOf(context).getBroadcastIntents())) {
                    if ("android.intent.action.BADGE_COUNT_UPDATE".equals(sent.getAction()) && sent.getIntExtra("badge_count", 0) == 1) {
                        return true;
                    }
                }
                return false;
            }
        });

        // Launching MainActivity2 with the notification's saved Intent must forward straight to
        // the comment's detail screen with both ids.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        Robolectric.buildActivity(MainActivity2.class, tap).setup();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(CommentDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(feed, detail.getIntExtra("feedId", 0));
        assertEquals(comment, detail.getIntExtra("commentId", 0));
    }

    /**
     * True when no message of the given type is still unread; also true when there are no messages
     * of that type at all.
     */
    private boolean allRead(int type) {
        for (JsonObject m : server.records("messages")) {
            if (m.get("type").getAsInt() == type && m.get("unread").getAsInt() != 0) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void olderListsShowCommentsLikesAndNewcomersAndMarkThemRead() throws Exception {
        call(other, 13, "{\"userId\":" + id(other) + ",\"teamId\":" + team + "}");
        call(other, 18, "{\"userId\":" + id(other) + ",\"feedId\":" + feed + ",\"commentContent\":\"Count me in\",\"replyFloor\":0}");
        call(other, 20, "{\"userId\":" + id(other) + ",\"feedId\":" + feed + "}");
        // Only signed in: the three older list screens are built directly, without the main
        // screen.
        signIn(me, "secret");

        Activity comments = Robolectric.buildActivity(CommentListActivity.class).setup().get();
        waitForText(comments, "评论了你");
        assertEquals(CommentDetailActivity.class.getName(), tapRow(comments, "评论了你").getComponent().getClassName());
        Activity likes = Robolectric.buildActivity(LikeListActivity.class).setup().get();
        waitForText(likes, "赞了你");
        assertEquals(FeedActivity.class.getName(), tapRow(likes, "赞了你").getComponent().getClassName());
        Activity comers = Robolectric.buildActivity(ComerListActivity.class).setup().get();
        waitForText(comers, "User13800000022");
        assertEquals(TeamActivity.class.getName(), tapRow(comers, "User13800000022").getComponent().getClassName());
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                // Polls until every message of the three types these lists cover has its unread
                // flag cleared.
                return allRead(10) && allRead(13) && allRead(15);
            }
        });
    }

    @Test
    public void refusingAnInvitationOrAJoinRequestLeavesTheUserOutTheClub() throws Exception {
        final int go = teamOf(other, "Go Club");
        call(other, 68, "{\"teamId\":" + go + ",\"inviterUserId\":" + id(other) + ",\"inviteeUserId\":" + id(me) + ",\"message\":\"Join us\"}");
        call(other, 227, "{\"teamId\":" + team + ",\"applicantId\":" + id(other) + ",\"applyReason\":\"Let me in\"}");
        MainActivity2 main = openTab(R.id.btnNotice);
        waitForText(main, "申请加入");

        Intent invite = tapRow(main, "Go Club");
        // Refuse is pressed on the detail screen built from the tapped invitation row.
        tap(Robolectric.buildActivity(InviteDetailActivity.class, invite).setup().get().findViewById(R.id.buttonRefuse));
        waitForToast("已拒绝 TA 的邀请！");
        tapRow(main, "申请加入");
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        waitForToast("已拒绝TA加入你的Club");

        // Neither refusal may leave a relation record, so both lookups fall back to 0.
        assertEquals(0, relation(go, me));
        assertEquals(0, relation(team, other));
        // the invitation, the request, and the two answers to the sender all say "refused"
        for (JsonObject notice : server.records("notices")) {
            assertEquals(2, notice.get("status").getAsInt());
        }
    }

    @Test
    public void pushTapsOpenTheTabOrScreenTheirFlagNames() throws Exception {
        // No screen is open; each push tap below builds MainActivity2 from scratch.
        signIn(me, "secret");
        Application app = RuntimeEnvironment.getApplication();
        PushAgent.getInstance(app).enable(null);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // a like, a notice and a new follower: the likes list, the notices list, the club's followers
        String[] customs = {"2", "3", "12"};
        for (int n = 0; n < customs.length; n++) {
            UMessage push = new UMessage();
            push.custom = customs[n];
            push.extra.put("teamId", "" + team);
            push.extra.put("teamName", "Chess");
            PushAgent.getInstance(app).deliver(push);
            // Read after each deliver; since every push uses the same id, this is the notification
            // for the current push.
            Intent tap = shadowOf(shadowOf(notifications).getNotification(R.string.app_name).contentIntent).getSavedIntent();
            View shown = Robolectric.buildActivity(MainActivity2.class, tap).setup().get().getWindow().getDecorView();
            // Lets the launch finish switching tabs or starting a screen before the checks.
            ShadowLooper.idleMainLooper();
            if (n < 2) {
                // The first two pushes must leave their sub-tab both shown and selected; the third
                // starts the club screen on its followers with jumpFragment 1.
                View subTab = n == 0 ? shown.findViewWithTag("likes") : shown.findViewById(R.id.btnNotice);
                assertTrue(subTab.isShown() && subTab.isSelected());
            } else {
                Intent opened = shadowOf(app).getNextStartedActivity();
                assertEquals(TeamActivity.class.getName(), opened.getComponent().getClassName());
                assertEquals(team, opened.getIntExtra("teamId", 0));
                assertEquals(1, opened.getIntExtra("jumpFragment", 0));
            }
        }
    }
}
