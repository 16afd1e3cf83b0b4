/*
 * Drives the app under Robolectric against a local TeamieServer to check liking, commenting,
 * replying, deleting, ordering, reporting and comment pushes on a single feed. Every test starts
 * from the state setUp builds: an owner with one club and one text feed, and a reader who follows
 * that club and is signed in last. Tests act through the UI helpers (homeFeed, openFeed,
 * commentMenu, type) and then check what the server recorded through server.records. They wait
 * with waitFor because the app's requests finish asynchronously. tearDown lets pending requests
 * finish before the server stops.
 */
package com.jalmevik.teamie.activity;

import static com.jalmevik.teamie.TestSupport.next;
import static com.jalmevik.teamie.TestSupport.post;
import static com.jalmevik.teamie.TestSupport.signIn;
import static com.jalmevik.teamie.TestSupport.signUp;
import static com.jalmevik.teamie.TestSupport.startServer;
import static com.jalmevik.teamie.TestSupport.tap;
import static com.jalmevik.teamie.TestSupport.tapRow;
import static com.jalmevik.teamie.TestSupport.texts;
import static com.jalmevik.teamie.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.TestSupport;
import com.jalmevik.teamie.fragment.HomeFragment;
import com.jalmevik.teamie.model.CreateTeamModel;
import com.jalmevik.teamie.protocol.request.RequestCreateFeedComment;
import com.jalmevik.teamie.protocol.request.RequestCreateFeedLike;
import com.jalmevik.teamie.protocol.request.RequestCreateFeedText;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Comment and like jobs: a reader starts the app, opens a followed club's feed from the home tab
 * and likes it, comments, replies, deletes, likes comments, reorders and reports them; a comment
 * push opens the comment in context. The tall screen keeps every row of the feed screen laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class CommentTest {
    /**
     * One server per test, started in setUp and stopped in tearDown; its records are what most
     * assertions read.
     */
    private TeamieServer server;
    /**
     * Sign-up replies for the two accounts; tests read userId from them and pass them to post and
     * signIn.
     */
    private JsonObject owner;
    private JsonObject reader;
    private int ownerId;
    private int readerId;
    /**
     * Id of the single text feed that every test likes or comments on.
     */
    private int feedId;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        owner = signUp(server, "13800000021", "secret1");
        ownerId = owner.get("userId").getAsInt();
        CreateTeamModel team = new CreateTeamModel();
        team.teamName = "Chess club";
        team.teamDisplayId = "";
        team.ownerUserId = ownerId;
        // first() takes results[0] of the reply; the new teamId is needed both to post the feed
        // and for the reader's follow.
        int teamId = first(post(owner, 104, new RequestCreateTeam(team))).get("teamId").getAsInt();
        // The feed text "Opening night" is what the comment detail later quotes as "Openingnight".
        feedId = first(post(owner, 3, new RequestCreateFeedText(teamId, ownerId, 1, "Opening night", 0, 0, "")))
                .get("feedId").getAsInt();
        reader = signUp(server, "13800000022", "secret2");
        readerId = reader.get("userId").getAsInt();
        post(reader, 13, new RequestFollowTeam(readerId, teamId));
        // The reader signs in last, after the follow, and likes and comments made through the UI
        // are then expected to carry readerId.
        signIn(reader, "secret2");
    }

    @After
    public void tearDown() throws InterruptedException {
        // Lets requests the app still has in flight finish before the server is stopped.
        TestSupport.finishRequests();
        server.stop();
    }

    private static JsonObject first(JsonObject reply) {
        // Gson's JsonArray.get throws IndexOutOfBoundsException when results is empty, so a
        // refused create fails setUp at once.
        return reply.getAsJsonArray("results").get(0).getAsJsonObject();
    }

    private void comment(JsonObject user, int replyFloor, String text) throws Exception {
        // The comment is posted straight to the server rather than through the UI, so a screen
        // must be opened afterwards to show it. Tests pass replyFloor 0 for a top-level comment
        // and 1 to answer the first floor.
        post(user, 18, new RequestCreateFeedComment(user.get("userId").getAsInt(), feedId, replyFloor, text));
    }

    /**
     * Starts the app and waits for the followed club's feed card on the home tab, and for the
     * list to stop loading (the card and the footer only), so no answer to a request sent at the
     * start replaces the card after a tap.
     */
    private ListView homeFeed() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        next(MainActivity2.class);
        final ListView list = HomeFragment.mHomeFollowedFeedFragment.getListView();
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                // Count 2 is the card plus the footer row; more than one laid-out child and a like
                // button on child 0 mean the card itself is bound and showing.
                return list.getCount() == 2 && list.getChildCount() > 1 && list.getChildAt(0).findViewById(R.id.buttonLike) != null;
            }
        });
        return list;
    }

    /** Opens the feed from its card and waits until the feed screen shows the text. */
    private FeedActivity openFeed(String shown) throws Exception {
        ListView list = homeFeed();
        // Position 0 is the feed card.
        tapRow(list, 0);
        FeedActivity feed = next(FeedActivity.class).get();
        waitUntilShown(feed, shown);
        return feed;
    }

    private static void waitUntilShown(final Activity activity, final String text) throws InterruptedException {
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                return texts(activity).contains(text);
            }
        });
    }

    private void waitForRecords(final String kind, final int count) throws InterruptedException {
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                // An exact size match, so it also waits for deletions to bring the count back
                // down, such as likes going from 1 to 0 after an unlike.
                return server.records(kind).size() == count;
            }
        });
    }

    /** A row of the feed screen's list: 0 the feed, 1 the likes, 2 the header, 3.. the comments. */
    private static View row(FeedActivity feed, int position) {
        ListView list = (ListView) feed.findViewById(R.id.feed_activity_listview);
        // Converts an adapter position to a child index: if the first visible position were 1,
        // position 3 would be child 2. Rows off screen give null, which the tall h2000dp screen
        // avoids.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Taps a comment row and picks an item of the dialog it opens. */
    private static void commentMenu(FeedActivity feed, int position, int item) {
        ListView list = (ListView) feed.findViewById(R.id.feed_activity_listview);
        // Tapping a comment row opens an AlertDialog; the tests use item 0 to reply, 1 to delete
        // and 2 to report.
        tapRow(list, position);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    private static void type(Activity activity, String text) {
        EditText edit = (EditText) activity.findViewById(R.id.textViewComposeText);
        // Focus is set on the view and recorded on the activity's shadow before the text changes,
        // so the activity's getCurrentFocus reports this field.
        edit.requestFocus();
        shadowOf(activity).setCurrentFocus(edit);
        edit.setText(text);
    }

    @Test
    public void likeAndUnlikeAFeedFromItsCardAndFromTheFeedScreen() throws Exception {
        ListView list = homeFeed();
        // The card's own like button; the server must then hold exactly one like, by the reader.
        tap(list.getChildAt(0).findViewById(R.id.buttonLike));
        waitForRecords("likes", 1);
        assertEquals(readerId, server.records("likes").get(0).get("userId").getAsInt());
        // 已赞 1 is the liked label with a count of 1.
        assertEquals("已赞 1", ((TextView) list.getChildAt(0).findViewById(R.id.buttonLike)).getText().toString());
        tap(list.getChildAt(0).findViewById(R.id.buttonLike));
        // A second tap unlikes, so the like record is removed and the count drops to 0.
        waitForRecords("likes", 0);

        tapRow(list, 0);
        FeedActivity feed = next(FeedActivity.class).get();
        // The feed screen is waited on until its like label shows, with no like left from the
        // card.
        waitUntilShown(feed, "赞");
        tap(feed.findViewById(R.id.buttonLike_in_feed_activity));
        waitUntilShown(feed, "已赞 1");
        assertEquals(feedId, server.records("likes").get(0).get("feedId").getAsInt());
        tap(feed.findViewById(R.id.buttonLike_in_feed_activity));
        waitForRecords("likes", 0);
        // After the unlike, the label falls back to 赞 and its separator, with no count.
        waitUntilShown(feed, "赞 |");
    }

    @Test
    public void likeStripOpensTheLikersAndTheirPages() throws Exception {
        // The owner likes the feed directly on the server, so the like strip has one liker before
        // the screen opens.
        post(owner, 20, new RequestCreateFeedLike(ownerId, feedId));
        FeedActivity feed = openFeed("赞 1");
        ListView strip = (ListView) feed.findViewById(R.id.feed_activity_listview);
        // Row 1 of the feed screen is the like strip.
        tapRow(strip, 1);
        LikeUserListActivity likers = next(LikeUserListActivity.class).get();
        // next() has taken the likers screen, so the application must have started no further
        // screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        waitUntilShown(likers, "User13800000021");
        assertTrue(texts(likers).contains("点赞的人"));

        ListView list = (ListView) likers.findViewById(R.id.listview_in_like_user_list);
        // Row 0 of the likers list is the owner, and the homepage intent must carry the owner's
        // userId.
        tapRow(list, 0);
        Intent page = shadowOf(likers).getNextStartedActivity();
        assertEquals(UserHomepageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(ownerId, page.getIntExtra("userId", 0));
    }

    @Test
    public void commentOnAFeedAfterTheEmptyCommentIsRefused() throws Exception {
        FeedActivity feed = openFeed("暂无评论");
        // The comment button starts the editor for a result; the request is kept so the result can
        // be handed back later.
        tap(feed.findViewById(R.id.buttonComment_in_feed_activity));
        ShadowActivity.IntentForResult asked = shadowOf(feed).getNextStartedActivityForResult();
        EditCommentActivity edit = next(EditCommentActivity.class).get();
        View publish = edit.findViewById(R.id.buttonRight);
        // Typing and then clearing checks that the publish button is disabled again once text is
        // gone, not only at the start.
        type(edit, "x");
        type(edit, "");
        assertFalse(publish.isEnabled());

        type(edit, "Good luck");
        assertTrue(publish.isEnabled());
        tap(publish);
        waitForRecords("comments", 1);
        JsonObject comment = server.records("comments").get(0);
        assertEquals("Good luck", comment.get("commentContent").getAsString());
        assertEquals(readerId, comment.get("userId").getAsInt());
        assertEquals(feedId, comment.get("feedId").getAsInt());
        // Publishing finishes the editor.
        assertTrue(edit.isFinishing());

        // Robolectric does not deliver the result by itself, so the editor's result code and
        // intent are passed to the feed screen by hand; only then is the comment, with 评论 1,
        // expected on it.
        shadowOf(feed).receiveResult(asked.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        waitUntilShown(feed, "Good luck");
        assertTrue(texts(feed).contains("评论 1"));
    }

    @Test
    public void replyToAFloorOfTheComments() throws Exception {
        comment(owner, 0, "First!");
        FeedActivity feed = openFeed("First!");
        // Position 3 is the first comment row (0 feed, 1 likes, 2 header); dialog item 0 replies.
        commentMenu(feed, 3, 0);
        ShadowActivity.IntentForResult asked = shadowOf(feed).getNextStartedActivityForResult();
        ReplyCommentActivity reply = next(ReplyCommentActivity.class).get();
        // The reply screen names the author and the floor being answered.
        assertTrue(texts(reply).contains("回复 User13800000021"));
        assertTrue(texts(reply).contains("-- 回复 1 楼 --"));
        type(reply, "Me too");
        tap(reply.findViewById(R.id.buttonRight));
        waitForRecords("comments", 2);
        JsonObject comment = server.records("comments").get(1);
        assertEquals("Me too", comment.get("commentContent").getAsString());
        // The reply refers to floor 1 and takes floor 2, as the second comment on the feed.
        assertEquals(1, comment.get("replyFloor").getAsInt());
        assertEquals(2, comment.get("floor").getAsInt());

        shadowOf(feed).receiveResult(asked.intent, shadowOf(reply).getResultCode(), shadowOf(reply).getResultIntent());
        // The feed shows the reply prefixed by the floor it answers.
        waitUntilShown(feed, "回复1楼：Me too");
    }

    @Test
    public void deleteOwnComment() throws Exception {
        comment(reader, 0, "Oops");
        FeedActivity feed = openFeed("Oops");
        // Item 1 deletes the reader's own comment, and the positive button confirms it.
        commentMenu(feed, 3, 1);
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        waitForRecords("comments", 0);
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                // 删除成功 is the success toast; it is waited for because it appears only after the
                // server answers.
                return "删除成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // With the only comment gone, the no-comments text returns.
        waitUntilShown(feed, "暂无评论");
        assertFalse(texts(feed).contains("Oops"));
    }

    @Test
    public void likeAndUnlikeAComment() throws Exception {
        comment(owner, 0, "First!");
        final FeedActivity feed = openFeed("First!");
        // The like control sits inside the comment row at position 3.
        tap(row(feed, 3).findViewById(R.id.linearLayoutCommentLike));
        waitForRecords("likes", 1);
        JsonObject like = server.records("likes").get(0);
        // The like record names the comment's id, not only the feed.
        assertEquals(server.records("comments").get(0).get("commentId").getAsInt(), like.get("commentId").getAsInt());
        assertEquals(readerId, like.get("userId").getAsInt());
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                return "1".equals(((TextView) row(feed, 3).findViewById(R.id.textViewCommentLikeSum)).getText().toString());
            }
        });
        tap(row(feed, 3).findViewById(R.id.linearLayoutCommentLike));
        waitForRecords("likes", 0);
        // With no likes left, the count text is empty rather than 0.
        assertEquals("", ((TextView) row(feed, 3).findViewById(R.id.textViewCommentLikeSum)).getText().toString());
    }

    @Test
    public void commentOrderSwitchesBetweenLatestAndEarliest() throws Exception {
        comment(owner, 0, "one");
        comment(owner, 0, "two");
        final FeedActivity feed = openFeed("one");
        // The default order is latest first: "two" was posted after "one", so it comes first.
        assertTrue(texts(feed).indexOf("two") < texts(feed).indexOf("one"));
        tap(feed.findViewById(R.id.buttonRight));
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // The top bar's right button offers switching to the earliest comments as its first item.
        assertEquals("查看最早评论", shadowOf(menu).getItems()[0].toString());
        shadowOf(menu).clickOnItem(0);
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                return texts(feed).indexOf("one") < texts(feed).indexOf("two");
            }
        });
    }

    @Test
    public void reportAComment() throws Exception {
        comment(owner, 0, "Buy now");
        FeedActivity feed = openFeed("Buy now");
        // Item 2 reports the comment.
        commentMenu(feed, 3, 2);
        ReportActivity report = next(ReportActivity.class).get();
        tap(report.findViewById(R.id.btnReport));
        // Reporting with no reason picked is refused with a toast asking for one; the later exact
        // count of 1 shows that nothing was sent here.
        assertEquals("请选择举报原因", ShadowToast.getTextOfLatestToast());
        tap(report.findViewById(R.id.btnWasteMarketing));
        tap(report.findViewById(R.id.btnReport));
        waitForRecords("reports", 1);
        JsonObject sent = server.records("reports").get(0);
        // The report must carry code 110, the commented id, and the picked reason's label as its
        // description.
        assertEquals(110, sent.get("code").getAsInt());
        assertEquals(server.records("comments").get(0).get("commentId").getAsInt(), sent.get("commentId").getAsInt());
        assertEquals("垃圾营销", sent.get("description").getAsString());
    }

    @Test
    public void commentPushOpensTheCommentInContext() throws Exception {
        // The reader's comment takes floor 1; the owner's reply to floor 1 takes floor 2 and is
        // the comment the push names.
        comment(reader, 0, "Me first");
        comment(owner, 1, "Welcome aboard");
        List<JsonObject> comments = server.records("comments");
        // The push extras are Flag 1, with feedId and commentId as strings.
        Intent push = new Intent().putExtra("Flag", 1).putExtra("feedId", "" + feedId)
                .putExtra("commentId", comments.get(1).get("commentId").getAsString());
        // Starting the main screen with these extras is expected to open the comment detail
        // screen.
        Robolectric.buildActivity(MainActivity2.class, push).setup();
        CommentDetailActivity detail = next(CommentDetailActivity.class).get();
        waitUntilShown(detail, "Welcome aboard");
        // The quoted comment is expected with its spaces removed.
        assertTrue(texts(detail).contains("Mefirst"));
        assertTrue(texts(detail).contains("User13800000021"));

        final View replied = detail.findViewById(R.id.textViewRepliedContent);
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                // Waited for so that the later tap lands on a clickable view.
                return replied.isClickable();
            }
        });
        tap(detail.findViewById(R.id.buttonReply));
        ReplyCommentActivity reply = next(ReplyCommentActivity.class).get();
        // The detail screen's reply targets floor 2, the comment it shows.
        assertTrue(texts(reply).contains("-- 回复 2 楼 --"));
        // Tapping the quoted content opens the feed screen itself.
        tap(replied);
        FeedActivity feed = next(FeedActivity.class).get();
        waitUntilShown(feed, "Welcome aboard");

        // The feed's author sees the comment on the feed quoting the feed as its own.
        signIn(owner, "secret1");
        // Comment 0 is the reader's top-level one, which quotes the feed.
        push.putExtra("commentId", comments.get(0).get("commentId").getAsString());
        Robolectric.buildActivity(MainActivity2.class, push).setup();
        CommentDetailActivity mine = next(CommentDetailActivity.class).get();
        waitUntilShown(mine, "我: Openingnight");
    }
}
