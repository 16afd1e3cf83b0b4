/*
 * Robolectric tests that drive the app's team screens against a locally started TeamieServer,
 * checking both what the screens show and which records the server then holds. Each test begins
 * from setUp's state: an owner account, a team the owner created, and one text feed posted to that
 * team. Helpers sign a user in, open the main screen on a tab, find the test team's row in a list
 * or grid, and pick items from the team page's bar menu. Server replies arrive asynchronously, so
 * most checks poll a condition through waitFor. Membership checks read the server's "relations"
 * records through relation(), where 0 means no record.
 */
package com.jalmevik.teamie.activity;

import static com.jalmevik.teamie.TestSupport.post;
import static com.jalmevik.teamie.TestSupport.createTeam;
import static com.jalmevik.teamie.TestSupport.next;
import static com.jalmevik.teamie.TestSupport.pullToRefresh;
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
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import com.google.gson.JsonObject;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.TestSupport;
import com.jalmevik.teamie.database.TeamNewsDatabase;
import com.jalmevik.teamie.fragment.NotificationNoticeFragment;
import com.jalmevik.teamie.model.TeamModel;
import com.jalmevik.teamie.model.TeamNewsModel;
import com.jalmevik.teamie.model.notification.user.UserNotificationBaseModel;
import com.jalmevik.teamie.protocol.request.RequestAcceptInvitation;
import com.jalmevik.teamie.protocol.request.RequestApplyJoinTeam2;
import com.jalmevik.teamie.protocol.request.RequestCreateFeedText;
import com.jalmevik.teamie.protocol.request.RequestCreateInvitation;
import com.jalmevik.teamie.protocol.request.RequestFollowTeam;
import com.jalmevik.teamie.protocol.request.RequestUnfollowTeam;
import com.jalmevik.teamie.protocol.request.RequestUpdateTeamPrivateLevel;
import com.jalmevik.teamie.server.TeamieServer;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The team page and the membership jobs: view, tabs, members, follow, apply, invitations, my clubs, leave. */
@RunWith(RobolectricTestRunner.class)
public class TeamTest {
    /**
     * Per-test state filled in by setUp, except user, which only tests that sign up a second
     * account assign; it stays null in the others.
     */
    private TeamieServer server;
    private JsonObject owner;
    private JsonObject user;
    private int teamId;

    @Before
    public void setUp() throws Exception {
        // The order matters: the team needs the owner's account, and the feed needs both the
        // owner's id and teamId.
        server = startServer();
        owner = signUp(server, "13900000001", "owner1");
        teamId = createTeam(owner, "Chess Club", 1);
        // This feed text is what teamPageFromDiscovery waits for, and what the members-only test
        // expects to stay hidden.
        post(owner, 3, new RequestCreateFeedText(teamId, id(owner), 1,
                "First meeting on Friday", 0.0, 0.0, ""));
    }

    @After
    public void tearDown() throws InterruptedException {
        // Outstanding requests are finished while the server is still running, and only then is
        // the server stopped.
        TestSupport.finishRequests();
        server.stop();
    }

    /**
     * Reads the id from the JSON object returned by signUp; it is used wherever a request or a
     * record has to name the user.
     */
    private static int id(JsonObject user) {
        return user.get("userId").getAsInt();
    }

    /** The user's relation to the test team on the server (0: none). */
    private int relation(JsonObject user) {
        // Scans every relations record; the first one that matches both the test team and the user
        // decides the result, and if none matches the method falls through to 0.
        for (JsonObject r : server.records("relations")) {
            if (r.get("teamId").getAsInt() == teamId && r.get("userId").getAsInt() == id(user)) {
                return r.get("relationType").getAsInt();
            }
        }
        return 0;
    }

    /** Signs the user in and opens the main screen on the given tab. */
    private MainActivity2 main(JsonObject user, String password, int tab) throws Exception {
        signIn(user, password);
        // setup() takes the activity through create, start and resume, so its views exist before
        // the tab is tapped.
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        tap(main.findViewById(tab));
        // Runs the work queued on the main looper, so the tab switch takes effect before the
        // caller looks for views on that tab.
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** Waits until the screen shows the text. */
    private static void waitForText(final Activity activity, final String text) throws Exception {
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                // texts() is read again on every poll, so text that appears after a reply arrives
                // is seen on a later poll.
                return texts(activity).contains(text);
            }
        });
    }

    private static void waitForToast(final String text) throws Exception {
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                // Only the newest toast is compared, so a matching toast that was followed by
                // another one does not count.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Scrolls a list or grid down to the test team once it has loaded, and taps its row or cell. */
    /** Opens my joined clubs from the "me" tab and taps the team there. */
    private TeamActivity joinedTeam(MainActivity2 main) throws Exception {
        // The caller must have opened main on a tab that holds layoutJoined; both callers open the
        // fourth tab item.
        tap(main.findViewById(R.id.layoutJoined));
        DisplayJoinedTeamActivity joined = next(DisplayJoinedTeamActivity.class).get();
        clickTeam((ListView) joined.findViewById(R.id.commonTeamList));
        return next(TeamActivity.class).get();
    }

    private void clickTeam(final AdapterView<?> list) throws Exception {
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                // A null adapter makes this poll return false instead of throwing, so the wait
                // goes on until an adapter is set.
                if (list.getAdapter() == null) {
                    return false;
                }
                // Selecting the last item scrolls to the end of the list. The poll succeeds once
                // any adapter item is the test team, whether or not that row is drawn.
                list.setSelection(list.getAdapter().getCount() - 1);
                return position(list) >= 0;
            }
        });
        // The position is computed again after the wait. For a grid wrapped with headers it is a
        // position in the wrapper, so header cells are counted.
        tapRow((AbsListView) list, position(list));
    }

    private int position(AdapterView<?> list) {
        for (int p = 0; p < list.getAdapter().getCount(); p++) {
            Object item = list.getAdapter().getItem(p);
            // Items that are not TeamModel are skipped, such as header entries. The first model
            // with the test team's id gives the position; with none, the result is -1.
            if (item instanceof TeamModel && ((TeamModel) item).getTeamId() == teamId) {
                return p;
            }
        }
        return -1;
    }

    /** A new user opens the test team's page from the discovery grid and sees its feed. */
    private TeamActivity teamPageFromDiscovery() throws Exception {
        // Assigns the shared user field, so later checks such as relation(user) refer to this
        // account.
        user = signUp(server, "13900000002", "user2");
        MainActivity2 main = main(user, "user2", R.id.id_layoutTabItem2);
        clickTeam((GridView) main.findViewById(R.id.discoveryGrid));
        TeamActivity team = next(TeamActivity.class).get();
        // Waiting for the feed from setUp means callers start only after the page has loaded its
        // feed.
        waitForText(team, "First meeting on Friday");
        return team;
    }

    /** Taps the team page's bar menu button and the named item of the menu it opens. */
    private static void menu(TeamActivity team, String item) {
        // The menu is a list dialog opened from the right button of the custom action bar view,
        // and the latest dialog is taken to be that menu.
        tap(team.getActionBar().getCustomView().findViewById(R.id.buttonRight));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        for (int n = 0; n < items.getCount(); n++) {
            // Items are matched by equals on their label. The first match is clicked and the
            // method returns; if no item matches, the test fails and names the missing label.
            if (items.getItemAtPosition(n).equals(item)) {
                shadowOf(dialog).clickOnItem(n);
                return;
            }
        }
        throw new AssertionError("no menu item " + item);
    }

    @Test
    public void teamPageShowsTheTeamAndItsFeeds() throws Exception {
        TeamActivity team = teamPageFromDiscovery();
        assertTrue(texts(team).contains("Chess Club slogan"));
        assertTrue(texts(team).contains("+ 关注"));
    }

    @Test
    public void aTeamSeenByMembersOnlyTellsOthersToJoin() throws Exception {
        // Sets the team's private level to 2 before the second user looks at it. The test then
        // waits for the notice text and the category, and checks that the feed text is absent.
        post(owner, 2010, new RequestUpdateTeamPrivateLevel(id(owner), teamId, 2));
        user = signUp(server, "13900000002", "user2");
        MainActivity2 main = main(user, "user2", R.id.id_layoutTabItem2);
        clickTeam((GridView) main.findViewById(R.id.discoveryGrid));
        TeamActivity team = next(TeamActivity.class).get();
        waitForText(team, "加入后才能查看");
        waitForText(team, "Sports");
        assertFalse(texts(team).contains("First meeting on Friday"));
    }

    @Test
    public void teamTabsShowInformationMembersAndFollowers() throws Exception {
        JsonObject follower = signUp(server, "13900000003", "user3");
        // A third account follows the team before the page opens, so the followers tab has someone
        // to list.
        post(follower, 13, new RequestFollowTeam(id(follower), teamId));
        TeamActivity team = teamPageFromDiscovery();

        tap(team.findViewById(R.id.buttonTeamNotification));
        waitForText(team, "所有人可见");
        // The member count is 1 because only the owner has joined, and the owner's generated
        // display name is listed.
        assertTrue(texts(team).contains("1 人"));
        assertTrue(texts(team).contains("User13900000001"));

        tap(team.findViewById(R.id.buttonTeamMembers));
        waitForText(team, "User13900000001");
        // Switching to the members tab must replace the information content, so the visibility
        // text checked above is gone.
        assertFalse(texts(team).contains("所有人可见"));

        tap(team.findViewById(R.id.buttonTeamFollowers));
        waitForText(team, "User13900000003");
    }

    @Test
    public void memberListOpensAMembersHomepageAndTheClubsTheyJoined() throws Exception {
        TeamActivity team = teamPageFromDiscovery();
        tap(team.findViewById(R.id.buttonTeamNotification));
        // The member count has to be shown before layoutMembers is tapped; waiting for it ensures
        // the tap opens a populated members screen.
        waitForText(team, "1 人");
        tap(team.findViewById(R.id.layoutMembers));
        TeamMembersActivity members = next(TeamMembersActivity.class).get();
        waitForText(members, "User13900000001");
        ListView list = (ListView) members.findViewById(android.R.id.list);
        // Row 0 is the owner, the only member, so the homepage it opens must carry the owner's id
        // in the userId extra.
        tapRow(list, 0);
        UserHomepageActivity home = next(UserHomepageActivity.class).get();
        assertEquals(id(owner), home.getIntent().getIntExtra("userId", 0));
        tap(home.findViewById(R.id.layoutJoined));
        waitForText(next(DisplayJoinedTeamActivity.class).get(), "Chess Club");
    }

    @Test
    public void followAndUnfollowFromTheTeamHeader() throws Exception {
        TeamActivity team = teamPageFromDiscovery();
        // The same button toggles. The first tap follows and is checked by its toast and by
        // relation 1; the second tap unfollows and is checked by relation 0.
        tap(team.findViewById(R.id.buttonRelation));
        waitForToast("关注成功！");
        assertEquals(1, relation(user));
        waitForText(team, "已关注");

        tap(team.findViewById(R.id.buttonRelation));
        waitForToast("取消关注成功！");
        assertEquals(0, relation(user));
    }

    @Test
    public void applyToJoinFromTheTeamMenu() throws Exception {
        TeamActivity team = teamPageFromDiscovery();
        menu(team, "申请加入");
        EditApplyInfoActivity apply = next(EditApplyInfoActivity.class).get();
        EditText reason = (EditText) apply.findViewById(R.id.edtTextInSetting);
        shadowOf(apply).setCurrentFocus(reason);
        reason.setText("I play chess");
        tap(apply.findViewById(R.id.buttonRight));
        waitForToast("申请已发送");
        // Exactly one notice record is created. It is addressed to the owner and carries the typed
        // reason along with the type value asserted below.
        JsonObject notice = server.records("notices").get(0);
        assertEquals(4, notice.get("type").getAsInt());
        assertEquals(id(owner), notice.get("toUid").getAsInt());
        assertEquals("I play chess", notice.get("message").getAsString());

        // A second application is sent at once without typing a reason. It must be refused with a
        // toast and leave the notice count at 1.
        menu(team, "申请加入");
        apply = next(EditApplyInfoActivity.class).get();
        shadowOf(apply).setCurrentFocus(apply.findViewById(R.id.edtTextInSetting));
        tap(apply.findViewById(R.id.buttonRight));
        waitForToast("你的申请太频繁啦~");
        assertEquals(1, server.records("notices").size());
    }

    /** The owner invites the user; the user opens the invitation from the notices tab. */
    private InviteDetailActivity invitation() throws Exception {
        user = signUp(server, "13900000002", "user2");
        // The invitation is created straight through the protocol, not through the UI, so only the
        // receiving side is tested on screen.
        post(owner, 68, new RequestCreateInvitation(id(owner), id(user), teamId, "Join us"));
        NotificationNoticeFragment.mNoticeList.clear(); // static: a new process starts without it
        MainActivity2 main = main(user, "user2", R.id.id_layoutTabItem3);
        tap(main.findViewById(R.id.btnNotice));
        final ListView notices = (ListView) main.findViewById(R.id.listViewNoticeFragment);
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                // Polls until row 0 is a user notification model, which means the invitation has
                // been loaded into the list.
                return notices.getAdapter().getItem(0) instanceof UserNotificationBaseModel;
            }
        });
        tapRow(notices, 0);
        InviteDetailActivity invite = next(InviteDetailActivity.class).get();
        // These counts come from setUp: one member, no followers and the single feed.
        waitForText(invite, "1成员 · 0关注 · 1篇内容");
        assertTrue(texts(invite).contains("Join us"));
        return invite;
    }

    @Test
    public void acceptAnInvitation() throws Exception {
        InviteDetailActivity invite = invitation();
        tap(invite.findViewById(R.id.buttonAccept));
        waitForToast("已接受 TA 的邀请！");
        // Accepting leaves relation 2 on the server, and the detail screen finishes itself.
        assertEquals(2, relation(user));
        assertTrue(invite.isFinishing());
    }

    @Test
    public void rejectAnInvitationSaysSo() throws Exception {
        InviteDetailActivity invite = invitation();
        tap(invite.findViewById(R.id.buttonRefuse));
        waitForToast("已拒绝 TA 的邀请！");
        assertEquals(0, relation(user));
        // Rejecting leaves no relation record, and the status of the invitation notice changes to
        // 2.
        assertEquals(2, server.records("notices").get(0).get("status").getAsInt());
    }

    @Test
    public void myClubsGridShowsAnApplicationDotUntilTheTeamIsSeen() throws Exception {
        JsonObject applicant = signUp(server, "13900000003", "user3");
        // The application is posted before the owner signs in, so the owner's club grid has an
        // unseen application to mark.
        post(applicant, 227, new RequestApplyJoinTeam2(id(applicant), teamId, "Me too"));
        MainActivity2 main = main(owner, "owner1", R.id.id_layoutTabItem2);
        GridView discovery = (GridView) main.findViewById(R.id.discoveryGrid);
        // The adapter of the discovery grid wraps the real one, and the difference in counts is
        // the number of header cells. For example, 5 in total with 3 wrapped gives 2 headers, so
        // the tap below goes to position 4. The test relies on that position opening the my-clubs
        // grid.
        int headerCells = discovery.getAdapter().getCount()
                - ((WrapperListAdapter) discovery.getAdapter()).getWrappedAdapter().getCount();
        tapRow(discovery, headerCells + 2);
        MyTeamGridActivity clubs = next(MyTeamGridActivity.class).get();
        final GridView grid = (GridView) clubs.findViewById(R.id.myClubGrid);
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                // Only the first cell is checked, so this relies on the test team sitting at
                // position 0 in the owner's grid.
                return grid.getChildCount() > 0
                        && grid.getChildAt(0).findViewById(R.id.imageViewRedDot).getVisibility() == View.VISIBLE;
            }
        });
        clickTeam(grid);
        // The grid opens the team page for a result. The intent is therefore taken from the shadow
        // and the page is built by hand with it; the apply extra must be true because an
        // application is pending.
        Intent started = shadowOf(clubs).getNextStartedActivityForResult().intent;
        assertTrue(started.getBooleanExtra("apply", false));
        TeamActivity team = Robolectric.buildActivity(TeamActivity.class, started).setup().get();
        tap(team.getActionBar().getCustomView().findViewById(R.id.buttonLeft));
        // The left bar button sets the team page's result. Handing that result back to the grid
        // activity is what is expected to hide the dot, which is checked after the looper runs.
        shadowOf(clubs).receiveResult(started, shadowOf(team).getResultCode(), shadowOf(team).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertEquals(View.INVISIBLE, grid.getChildAt(0).findViewById(R.id.imageViewRedDot).getVisibility());
        // The database check agrees with the grid: when it is given the notice's own timestamp as
        // the newest application time, it reports that no dot is needed.
        TeamNewsModel news = new TeamNewsModel();
        news.setTeamId(teamId);
        news.setApplyJoinTeamMessageTopNewTime(server.records("notices").get(0).get("timestamp").getAsLong());
        assertFalse(TeamNewsDatabase.needDisplayRedDot(clubs, Collections.singletonList(news)));
    }

    @Test
    public void myClubsGridDropsAClubUnfollowedElsewhereOnPullToRefresh() throws Exception {
        user = signUp(server, "13900000002", "user2");
        post(user, 13, new RequestFollowTeam(id(user), teamId));
        MainActivity2 main = main(user, "user2", R.id.id_layoutTabItem2);
        GridView discovery = (GridView) main.findViewById(R.id.discoveryGrid);
        int headerCells = discovery.getAdapter().getCount()
                - ((WrapperListAdapter) discovery.getAdapter()).getWrappedAdapter().getCount();
        tapRow(discovery, headerCells + 2);
        MyTeamGridActivity clubs = next(MyTeamGridActivity.class).get();
        waitForText(clubs, "Chess Club");

        // The unfollow goes straight to the server after the grid has already shown the club, so
        // only a refresh can drop it.
        post(user, 14, new RequestUnfollowTeam(id(user), teamId));
        final SwipeRefreshLayout refresh = (SwipeRefreshLayout) clubs.findViewById(R.id.swipeRefreshLayout_in_discovery_activity);
        // Puts the layout into the refreshing state, and the wait below watches for that state to
        // end.
        refresh.setRefreshing(true);
        pullToRefresh(refresh);
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                return !refresh.isRefreshing();
            }
        });
        // After refreshing stops, queued UI work is run so that the grid's children reflect the
        // new data before they are counted.
        ShadowLooper.idleMainLooper();
        assertEquals(0, ((GridView) clubs.findViewById(R.id.myClubGrid)).getChildCount());
        assertFalse(texts(clubs).contains("Chess Club"));
    }

    @Test
    public void profileListsTheClubsJoinedAndFollowed() throws Exception {
        user = signUp(server, "13900000002", "user2");
        // The user creates Go Club and only follows Chess Club, so each one must appear in exactly
        // one of the two lists.
        createTeam(user, "Go Club", 1);
        post(user, 13, new RequestFollowTeam(id(user), teamId));
        MainActivity2 main = main(user, "user2", R.id.id_layoutTabItem4);
        tap(main.findViewById(R.id.layoutJoined));
        DisplayJoinedTeamActivity joined = next(DisplayJoinedTeamActivity.class).get();
        waitForText(joined, "Go Club");
        assertFalse(texts(joined).contains("Chess Club"));

        tap(main.findViewById(R.id.layoutFollowed));
        DisplayFollowedTeamActivity followed = next(DisplayFollowedTeamActivity.class).get();
        waitForText(followed, "Chess Club");
        assertFalse(texts(followed).contains("Go Club"));
        // The follow button in the list unfollows on the server, and the wait polls relation until
        // the record is gone.
        tap(followed.findViewById(R.id.btnFollowTeam_commonTeamList));
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                return relation(user) == 0;
            }
        });
        // The team stays in the list after the unfollow, and tapping it still opens the page for
        // the test team.
        clickTeam((ListView) followed.findViewById(R.id.commonTeamList));
        assertEquals(teamId, next(TeamActivity.class).get().mTeamModel.getTeamId());
    }

    @Test
    public void theOwnersMenuOffersTheAdminScreensButNotApplyOrLeave() throws Exception {
        MainActivity2 main = main(owner, "owner1", R.id.id_layoutTabItem4);
        TeamActivity team = joinedTeam(main);

        // After the review entry opens its screen for this team, the latest dialog is still the
        // menu. It has four items, with the edit entry first and the invite-code entry last, so
        // neither apply nor leave is among them.
        menu(team, "审核投稿");
        assertEquals(teamId, next(ReviewSubmissionActivity.class).get().getIntent().getIntExtra("teamId", 0));
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(4, items.getCount());
        assertEquals("编辑 Club 资料", items.getItemAtPosition(0));
        assertEquals("我的邀请码", items.getItemAtPosition(3));
    }

    @Test
    public void leaveATeamFromItsMenu() throws Exception {
        user = signUp(server, "13900000002", "user2");
        // The invitation and its acceptance go straight through the protocol, using the new
        // notice's objectId as the invitation id, so the user is already a member when signing in.
        post(owner, 68, new RequestCreateInvitation(id(owner), id(user), teamId, "Join us"));
        String inviteId = server.records("notices").get(0).get("objectId").getAsString();
        post(user, 70, new RequestAcceptInvitation(inviteId, id(owner), id(user), teamId, 1));
        MainActivity2 main = main(user, "user2", R.id.id_layoutTabItem4);
        TeamActivity team = joinedTeam(main);

        menu(team, "退出 Club");
        // Leaving asks for confirmation. Its positive button is tapped, and after the toast the
        // server must hold no relation for the user.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        waitForToast("已退出该 Club");
        assertEquals(0, relation(user));
    }
}
