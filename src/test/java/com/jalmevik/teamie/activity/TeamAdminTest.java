/*
 * Robolectric tests for team administration, each run against a fresh local server with one
 * signed-in user who owns the teams it creates. Fixtures are set up by posting requests straight
 * to the server by number (104 create team, 3 feed, 143 reject, 227 apply, 82 answer, 92 ownership
 * offer), then screens are driven through taps. Screens a test starts are followed with next(...),
 * and their results are handed back with back(...), because Robolectric delivers no result on its
 * own. Checks read toasts, views and the server's stored records; uploaded pictures are fetched
 * back from their URLs and measured. Helpers wrap the repeated flows: picking and cropping a
 * photo, choosing a bar-menu item, and waiting until an endless list has loaded everything.
 */
package com.jalmevik.teamie.activity;

import static com.jalmevik.teamie.TestSupport.localImagesOnly;
import static com.jalmevik.teamie.TestSupport.next;
import static com.jalmevik.teamie.TestSupport.pullToRefresh;
import static com.jalmevik.teamie.TestSupport.shownRow;
import static com.jalmevik.teamie.TestSupport.signIn;
import static com.jalmevik.teamie.TestSupport.signUp;
import static com.jalmevik.teamie.TestSupport.startServer;
import static com.jalmevik.teamie.TestSupport.tap;
import static com.jalmevik.teamie.TestSupport.tapRow;
import static com.jalmevik.teamie.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cropImage.CropImageActivity;
import com.google.gson.JsonObject;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.TestSupport;
import com.jalmevik.teamie.common.Constant;
import com.jalmevik.teamie.fragment.NotificationNoticeFragment;
import com.jalmevik.teamie.fragment.TeamHomeFragment;
import com.jalmevik.teamie.model.CreateTeamModel;
import com.jalmevik.teamie.model.FeedModel;
import com.jalmevik.teamie.model.MemberModel;
import com.jalmevik.teamie.model.TeamModel;
import com.jalmevik.teamie.protocol.request.RequestApplyChangeOwner;
import com.jalmevik.teamie.protocol.request.RequestApplyJoinTeam2;
import com.jalmevik.teamie.protocol.request.RequestCreateFeedText;
import com.jalmevik.teamie.protocol.request.RequestCreateTeam;
import com.jalmevik.teamie.protocol.request.RequestRejecteFeedToBeReviewed;
import com.jalmevik.teamie.protocol.request.RequestReplyApplyJoinTeam;
import com.jalmevik.teamie.server.TeamieServer;
import com.jalmevik.teamie.util.ShareSDKUtil;
import com.jalmevik.teamie.util.WeiBoUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sharesdk.onekeyshare.OnekeyShare;
import com.sina.weibo.sdk.WeiboService;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.imageio.ImageIO;

/**
 * Team admin jobs: creating a team, its settings, name, id and slogan, deleting it, reviewing
 * submissions, inviting, answering join requests and ownership offers, member roles, the per-team
 * notification switch, sharing and reporting a team. The image loader fetches only from localhost.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TeamAdminTest {
    private TeamieServer server;
    /**
     * The signed-in account, password "secret12"; it owns most teams created here, and its
     * password is the one the delete screen accepts.
     */
    private JsonObject user;

    @Before
    public void setUp() throws Exception {
        // The server starts first because signUp posts to it; signIn then makes this user the
        // app's session.
        server = startServer();
        user = signUp(server, "13800000121", "secret12");
        signIn(user, "secret12");
        // Passes an empty list; per the class note, the image loader then fetches from localhost
        // only.
        localImagesOnly(new ArrayList<String>());
    }

    @After
    public void tearDown() throws InterruptedException {
        TestSupport.finishRequests();
        // ImageLoader is a process-wide singleton; destroying it lets the next test's setup
        // configure it again.
        ImageLoader.getInstance().destroy();
        server.stop();
    }

    /** Hands the result a finished screen set back to the screen that started it for a result. */
    private static void back(Activity caller, Activity started) {
        // Delivers the started screen's result code and result intent to the caller's
        // onActivityResult, matched by the intent that started it; call it only once the started
        // screen has set its result, which is normally after it finishes.
        shadowOf(caller).receiveResult(started.getIntent(), shadowOf(started).getResultCode(),
                shadowOf(started).getResultIntent());
    }

    /** Waits for the next toast with this text. */
    private static void toast(final String text) throws InterruptedException {
        // Only the latest toast is compared, so a toast with the same text shown earlier already
        // counts; tests therefore reset ShadowToast before waiting for a repeat of the same text.
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** A photo in the album: a 300 x 200 JPEG file. */
    private static Uri photo() throws IOException {
        // Always writes a black 300 x 200 picture to the same cache file, replacing the previous
        // one.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return Uri.fromFile(file);
    }

    /**
     * Picks a photo from the album in the dialog the screen just opened, then saves it on the crop
     * screen and hands the cropped picture back.
     */
    private static void pickAndCrop(Activity screen) throws Exception {
        // Item 1 of the picture-source dialog is the album; the assert proves it by the
        // ACTION_PICK intent it starts.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answers the pick with the 300 x 200 file as data, which makes the screen open the crop
        // screen; saving there returns the crop through back(...).
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo()));
        CropImageActivity crop = next(CropImageActivity.class).get();
        tap(crop.findViewById(R.id.save));
        back(screen, crop);
    }

    /** The picture the server keeps at this URL, as an image. */
    private static BufferedImage picture(String url) throws IOException {
        // Downloads from the server's URL; ImageIO.read returns null when it cannot decode the
        // data, which is what assertNotNull on a picture catches.
        return ImageIO.read(new URL(url));
    }

    @Test
    public void createTeamWithLogoCategoriesAndCrop() throws Exception {
        final CreateTeamActivity create = Robolectric.buildActivity(CreateTeamActivity.class).setup().get();
        ((EditText) create.findViewById(R.id.team_name_create)).setText("Chess");
        ((EditText) create.findViewById(R.id.team_slogan_create)).setText("Play every night");
        ((EditText) create.findViewById(R.id.team_id_create)).setText("chess_club");
        // The blue theme and the audit-before-post button show up in the record as colorStyle 3
        // and reviewType 3.
        tap(create.findViewById(R.id.team_theme_selector_blue));
        tap(create.findViewById(R.id.btnAuditBeforePost));

        pickCategories(create);
        String names = ((TextView) create.findViewById(R.id.txt_category_select)).getText().toString();
        // Two categories picked show as names joined by a full-width comma; the text itself is the
        // failure message.
        assertTrue(names, names.contains("，"));

        // Background first, then logo; each tap opens the source dialog that pickAndCrop answers.
        tap(create.findViewById(R.id.btnCreateTeamBackground));
        pickAndCrop(create);
        tap(create.findViewById(R.id.team_logo_create));
        pickAndCrop(create);

        tap(create.findViewById(R.id.btnCreateTeam));
        TeamActivity team = next(TeamActivity.class).get();
        assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
        // A successful create opens the new team page and finishes the create screen.
        assertTrue(create.isFinishing());
        JsonObject record = server.records("teams").get(0);
        // The page holds the id the server gave the team.
        assertEquals(record.get("teamId").getAsInt(), team.mTeamModel.getTeamId());
        assertEquals("Chess", record.get("teamName").getAsString());
        assertEquals("chess_club", record.get("teamDisplayId").getAsString());
        assertEquals(3, record.get("colorStyle").getAsInt());
        assertEquals(3, record.get("reviewType").getAsInt());
        assertTrue(record.get("category1").getAsInt() > 0 && record.get("category2").getAsInt() > 0);
        BufferedImage logo = picture(record.get("logoUrl").getAsString());
        // The logo comes back square and 1242 px wide, although the picked photo was 300 x 200:
        // the crop makes it square and sets that size.
        assertEquals(logo.getWidth(), logo.getHeight());
        assertEquals(1242, logo.getWidth());
        assertNotNull(picture(record.get("backgroundUrl").getAsString()));
    }

    /** Picks the first and third categories on the category screen the create screen opens. */
    private static void pickCategories(CreateTeamActivity create) throws Exception {
        tap(create.findViewById(R.id.btn_category_select));
        // The list gets its adapter only once the categories have loaded, hence the wait before
        // tapping rows 0 and 2.
        final CategorySelectActivity categories = next(CategorySelectActivity.class).get();
        final ListView list = (ListView) categories.findViewById(R.id.select_list);
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                return list.getAdapter() != null;
            }
        });
        tapRow(list, 0);
        tapRow(list, 2);
        tap(categories.findViewById(R.id.buttonRight));
        // buttonRight confirms the choice; back(...) hands it to the create screen, which fills
        // txt_category_select.
        back(create, categories);
    }

    /** Creates a team as the create-team screen does (104) and returns its id. */
    private static int createTeam(JsonObject owner, String name, String displayId) throws Exception {
        // Review type 0.
        return createTeam(owner, name, displayId, 0);
    }

    /** Creates a team with this review type (3: admins review submissions). */
    private static int createTeam(JsonObject owner, String name, String displayId, int reviewType) throws Exception {
        CreateTeamModel team = new CreateTeamModel();
        team.teamDisplayId = displayId;
        team.teamName = name;
        // Empty picture URLs, as when no image was picked.
        team.backgroundUrl = "";
        team.logoUrl = "";
        team.slogan = name + " club";
        team.category1 = 1;
        team.colorStyle = 1;
        team.reviewType = reviewType;
        // Posted as the owner; the new id is read from results[0].teamId of the reply.
        JsonObject reply = TestSupport.post(owner, 104, new RequestCreateTeam(team));
        return reply.getAsJsonArray("results").get(0).getAsJsonObject().get("teamId").getAsInt();
    }

    /** The team page as the app opens it with a team id, once the team has loaded. */
    private static TeamActivity teamPage(final int teamId) throws Exception {
        // Opened the way the app does, with a "teamId" extra.
        final TeamActivity team = Robolectric.buildActivity(TeamActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TeamActivity.class).putExtra("teamId", teamId)).setup().get();
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                // The relation type stays 0 until the team's info, including the viewer's relation
                // to it, has come back.
                return team.mTeamModel.getRelationType() > 0;
            }
        });
        return team;
    }

    /** Opens the team page's bar menu and picks the item with this label. */
    private static void menu(TeamActivity team, String item) {
        // The right bar button opens a list dialog; items are matched by their text, the first
        // match is clicked, and a missing label fails with an AssertionError naming it.
        tap(team.findViewById(R.id.buttonRight));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter items = dialog.getListView().getAdapter();
        for (int n = 0; n < items.getCount(); n++) {
            if (item.equals(items.getItem(n).toString())) {
                shadowOf(dialog).clickOnItem(n);
                return;
            }
        }
        throw new AssertionError("no menu item " + item);
    }

    /** The team's edit screen, opened from the team page's menu, once it has the team's categories. */
    private static EditTeamInfoActivity editTeamInfo(TeamActivity team) throws Exception {
        // The menu item for editing the club's info.
        menu(team, "编辑 Club 资料");
        final EditTeamInfoActivity edit = next(EditTeamInfoActivity.class).get();
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                // An empty category label means the team's info has not reached the edit screen
                // yet.
                return ((TextView) edit.findViewById(R.id.textViewValueCategory)).length() > 0;
            }
        });
        return edit;
    }

    /** Picks an item of the single-choice dialog just opened and confirms it. */
    private static void choose(int item) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Clicks the item at this index, then confirms with the same dialog's positive button.
        shadowOf(dialog).clickOnItem(item);
        tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    /**
     * Looks the team up by id among the server's records; null once it is gone, which the delete
     * test relies on.
     */
    private JsonObject team(int teamId) {
        for (JsonObject t : server.records("teams")) {
            if (t.get("teamId").getAsInt() == teamId) {
                return t;
            }
        }
        return null;
    }

    @Test
    public void createTeamChecksItsFieldsBeforeSendingAndNeedsNoCover() throws Exception {
        CreateTeamActivity create = Robolectric.buildActivity(CreateTeamActivity.class).setup().get();
        // A lone space is taken out of the name, which then stays empty.
        ((EditText) create.findViewById(R.id.team_name_create)).setText(" ");
        ((EditText) create.findViewById(R.id.team_slogan_create)).setText("Play every night");
        ((EditText) create.findViewById(R.id.team_id_create)).setText("chess");
        tap(create.findViewById(R.id.btnCreateTeam));
        assertEquals("Club名不能为空", ShadowToast.getTextOfLatestToast());

        ((EditText) create.findViewById(R.id.team_name_create)).setText("Chess");
        ((EditText) create.findViewById(R.id.team_id_create)).setText("c");
        tap(create.findViewById(R.id.btnCreateTeam));
        assertEquals("Club ID 长度限制为2~16个字符", ShadowToast.getTextOfLatestToast());

        // An invalid character typed at the end is taken out, and the ID is legal again.
        EditText id = (EditText) create.findViewById(R.id.team_id_create);
        id.setText("chess");
        // The caret goes after the five letters, where the "!" is then typed.
        id.setSelection(5);
        id.getText().append("!");
        assertEquals("chess", id.getText().toString());
        tap(create.findViewById(R.id.btnCreateTeam));
        // With name and ID valid, the missing category stops the send: the screen stays open and
        // the server has no team.
        assertEquals("请至少选择一个分类", ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());
        assertTrue(server.records("teams").isEmpty());

        // A logo and no cover: the empty cover slot sends no part.
        pickCategories(create);
        tap(create.findViewById(R.id.team_logo_create));
        pickAndCrop(create);
        tap(create.findViewById(R.id.btnCreateTeam));
        next(TeamActivity.class);
        JsonObject record = server.records("teams").get(0);
        assertEquals(1242, picture(record.get("logoUrl").getAsString()).getWidth());
        assertEquals("", record.get("backgroundUrl").getAsString());
    }

    @Test
    public void editTeamSettingsFromTheTeamPage() throws Exception {
        int teamId = createTeam(user, "Chess", "chess");
        final TeamActivity page = teamPage(teamId);
        EditTeamInfoActivity edit = editTeamInfo(page);

        tap(edit.findViewById(R.id.layoutSubmitType));
        // Index 2 of the submit-type dialog shows "不接受投稿" and stores submitType 2.
        choose(2);
        toast("投稿方式修改成功");
        tap(edit.findViewById(R.id.layoutReviewType));
        // Index 1 of the review-type dialog stores reviewType 3, the admin-review value.
        choose(1);
        toast("审核方式修改成功");
        tap(edit.findViewById(R.id.layoutPrivateLevel));
        // Index 1 of the visibility dialog stores privateLevel 1 and shows "关注者可见".
        choose(1);
        toast("浏览权限修改成功");
        assertEquals("不接受投稿", ((TextView) edit.findViewById(R.id.textViewValueSubmitType)).getText().toString());
        assertEquals("需要管理员审核", ((TextView) edit.findViewById(R.id.textViewValueReviewType)).getText().toString());
        assertEquals("关注者可见", ((TextView) edit.findViewById(R.id.textViewValuePrivateLevel)).getText().toString());

        tap(edit.findViewById(R.id.layoutCategory));
        final CategorySelectActivity categories = next(CategorySelectActivity.class).get();
        final ListView list = (ListView) categories.findViewById(R.id.select_list);
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                return list.getAdapter() != null;
            }
        });
        // Row 3 replaces the categories; afterwards category1 is 1 and category2 is above 1.
        tapRow(list, 3);
        tap(categories.findViewById(R.id.buttonRight));
        back(edit, categories);
        toast("类别修改成功");

        // These settings set no result; leaving still reloads the page's team.
        edit.finish();
        // The edit screen set no result, yet handing one back still makes the page reload its
        // team; the wait proves the new submit type and visibility reached the page's model.
        back(page, edit);
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                return page.mTeamModel.getSubmitType() == 2 && page.mTeamModel.getPrivateLevel() == 1;
            }
        });

        edit = editTeamInfo(page);
        tap(edit.findViewById(R.id.layoutTeamColorStyle));
        // Index 1 turns colorStyle from the created 1 into 2.
        choose(1);
        toast("颜色风格修改成功！");
        tap(edit.findViewById(R.id.layoutTeamCover));
        pickAndCrop(edit);
        toast("修改成功");
        // Cover and logo both toast "修改成功", so the toast is reset; otherwise the second wait would
        // pass on the first toast.
        ShadowToast.reset();
        tap(edit.findViewById(R.id.layoutTeamLogo));
        pickAndCrop(edit);
        toast("修改成功");

        JsonObject record = team(teamId);
        assertEquals(2, record.get("colorStyle").getAsInt());
        assertEquals(2, record.get("submitType").getAsInt());
        assertEquals(3, record.get("reviewType").getAsInt());
        assertEquals(1, record.get("privateLevel").getAsInt());
        assertEquals(1, record.get("category1").getAsInt());
        assertTrue(record.get("category2").getAsInt() > 1);
        // Both uploads went through the crop and come back 1242 px wide.
        assertEquals(1242, picture(record.get("backgroundUrl").getAsString()).getWidth());
        assertEquals(1242, picture(record.get("logoUrl").getAsString()).getWidth());
    }

    @Test
    public void renameTeamAndChangeItsId() throws Exception {
        int teamId = createTeam(user, "Chess", "chess");
        EditTeamInfoActivity edit = editTeamInfo(teamPage(teamId));

        tap(edit.findViewById(R.id.layoutTeamName));
        EditTeamTextInfoActivity name = next(EditTeamTextInfoActivity.class).get();
        ((EditText) name.findViewById(R.id.edtTextInSetting)).setText("Chess Masters");
        // buttonRight sends the new name; the text screen finishes only after the server's reply,
        // and back(...) gives its result to the edit screen.
        tap(name.findViewById(R.id.buttonRight));
        finished(name);
        back(edit, name);
        assertEquals("Club名称修改成功！", ShadowToast.getTextOfLatestToast());
        // The edit screen's label shows the new name once the result arrives.
        assertEquals("Chess Masters", ((TextView) edit.findViewById(R.id.textViewValueTeamName)).getText().toString());

        tap(edit.findViewById(R.id.layoutTeamDisplayId));
        EditTeamTextInfoActivity id = next(EditTeamTextInfoActivity.class).get();
        ((EditText) id.findViewById(R.id.edtTextInSetting)).setText("masters");
        tap(id.findViewById(R.id.buttonRight));
        finished(id);
        back(edit, id);
        assertEquals("Club ID修改成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("masters", ((TextView) edit.findViewById(R.id.textViewValueTeamDisplayId)).getText().toString());

        JsonObject record = team(teamId);
        assertEquals("Chess Masters", record.get("teamName").getAsString());
        assertEquals("masters", record.get("teamDisplayId").getAsString());
    }

    @Test
    public void teamIdTakenByAnotherTeamIsRefused() throws Exception {
        createTeam(user, "Rowing", "rowing");
        int teamId = createTeam(user, "Chess", "chess");
        EditTeamInfoActivity edit = editTeamInfo(teamPage(teamId));

        tap(edit.findViewById(R.id.layoutTeamDisplayId));
        EditTeamTextInfoActivity id = next(EditTeamTextInfoActivity.class).get();
        ((EditText) id.findViewById(R.id.edtTextInSetting)).setText("rowing");
        tap(id.findViewById(R.id.buttonRight));
        // A taken ID still finishes the text screen, but with the duplicate toast, and both the
        // label and the record keep "chess".
        finished(id);
        assertEquals("你输入的 Club ID 重复了", ShadowToast.getTextOfLatestToast());
        back(edit, id);
        assertEquals("chess", ((TextView) edit.findViewById(R.id.textViewValueTeamDisplayId)).getText().toString());
        assertEquals("chess", team(teamId).get("teamDisplayId").getAsString());
    }

    @Test
    public void editTheSlogan() throws Exception {
        int teamId = createTeam(user, "Chess", "chess");
        EditTeamInfoActivity edit = editTeamInfo(teamPage(teamId));

        tap(edit.findViewById(R.id.layoutSlogan));
        EditTeamSloganActivity slogan = next(EditTeamSloganActivity.class).get();
        ((EditText) slogan.findViewById(R.id.textViewComposeText)).setText("Checkmate\nin three");
        tap(slogan.findViewById(R.id.buttonRight));
        finished(slogan);
        back(edit, slogan);
        assertEquals("Slogan修改成功！", ShadowToast.getTextOfLatestToast());
        // The line break in the slogan is turned into a space, both in the label and in the stored
        // slogan.
        assertEquals("Checkmate in three", ((TextView) edit.findViewById(R.id.textViewValueSlogan)).getText().toString());
        assertEquals("Checkmate in three", team(teamId).get("slogan").getAsString());
    }

    @Test
    public void deleteTheTeamWithThePassword() throws Exception {
        int teamId = createTeam(user, "Chess", "chess");
        TeamActivity page = teamPage(teamId);
        EditTeamInfoActivity edit = editTeamInfo(page);

        tap(edit.findViewById(R.id.layoutDeleteTeam));
        DeleteTeamActivity delete = next(DeleteTeamActivity.class).get();
        tap(delete.findViewById(R.id.btnDeleteTeam));
        // With no password the delete stops at the toast and no dialog opens.
        assertEquals("你还未输入密码", ShadowToast.getTextOfLatestToast());

        ((EditText) delete.findViewById(R.id.edt_password)).setText("wrong");
        tap(delete.findViewById(R.id.btnDeleteTeam));
        // A wrong password still goes through the confirm dialog; the server's refusal leaves the
        // team in place.
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        toast("密码错误");
        assertNotNull(team(teamId));

        ((EditText) delete.findViewById(R.id.edt_password)).setText("secret12");
        tap(delete.findViewById(R.id.btnDeleteTeam));
        // The confirm message names the team.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("确认删除: Chess ?"));
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        finished(delete);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(server.records("teams").isEmpty());

        // Results cascade back: the edit screen finishes on the delete screen's result, then the
        // page finishes on the edit screen's result.
        back(edit, delete);
        assertTrue(edit.isFinishing());
        back(page, edit);
        assertTrue(page.isFinishing());
    }

    /** Waits until the screen has finished, as it does once the server answered. */
    private static void finished(final Activity screen) throws InterruptedException {
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                // Polled because screens here finish only once the server's reply comes back.
                return screen.isFinishing();
            }
        });
    }

    /** A text feed this author sends to the team (3); returns its id. */
    private static int submit(JsonObject author, int teamId, String text) throws Exception {
        // Type 1, a plain text feed.
        return submit(author, teamId, 1, text);
    }

    /** A feed of this type and content that the author sends to the team (3); returns its id. */
    private static int submit(JsonObject author, int teamId, int feedType, String content) throws Exception {
        // The trailing 0, 0 and "" are passed as shown; the feed's id is read from
        // results[0].feedId.
        JsonObject reply = TestSupport.post(author, 3, new RequestCreateFeedText(teamId, author.get("userId").getAsInt(),
                feedType, content, 0, 0, ""));
        return reply.getAsJsonArray("results").get(0).getAsJsonObject().get("feedId").getAsInt();
    }

    /**
     * Null if the feed is not among the server's records.
     */
    private JsonObject feed(int feedId) {
        for (JsonObject f : server.records("feeds")) {
            if (f.get("feedId").getAsInt() == feedId) {
                return f;
            }
        }
        return null;
    }

    /**
     * Whether an endless list has loaded all it will: while its last row is the pending row, shows
     * that row as scrolling to the end does, which loads the next page.
     */
    private static boolean loaded(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // No adapter yet means nothing has loaded.
        if (adapter == null) {
            return false;
        }
        // The pending row is the cwac_endless layout (text1, text2); footers are other rows.
        int last = adapter.getCount() - 1;
        // An empty adapter (last is -1) counts as loaded; otherwise the last row's view is built:
        // a pending row has text2, and building it starts the next page, so the list is not yet
        // done. E.g. two feeds plus a footer give three rows, the last without text2, so the
        // result is true.
        return last < 0 || adapter.getView(last, null, list).findViewById(R.id.text2) == null;
    }

    /** Waits until a feed list has loaded this many feeds (and its footer row). */
    private static void feeds(final ListView list, final int count) throws InterruptedException {
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                // count + 1 counts the footer row; feeds(list, 0) waits for the footer alone.
                return loaded(list) && list.getAdapter().getCount() == count + 1;
            }
        });
    }

    /** Taps a button of a feed card in the list. */
    private static void tapCard(ListView list, int position, int button) {
        tap(shownRow(list, position).findViewById(button));
    }

    @Test
    public void reviewSubmissionsApproveAndReject() throws Exception {
        // Review type 3, so submissions wait with status 0 until an admin handles them.
        int teamId = createTeam(user, "Chess", "chess", 3);
        JsonObject author = signUp(server, "13800000122", "secret12");
        int good = submit(author, teamId, "Opening night");
        int spam = submit(author, teamId, "Buy now");
        assertEquals(0, feed(good).get("status").getAsInt());

        menu(teamPage(teamId), "审核投稿");
        ReviewSubmissionActivity review = next(ReviewSubmissionActivity.class).get();
        ListView list = (ListView) review.findViewById(R.id.feedList);
        feeds(list, 2);
        // The newest submission comes first: "Buy now" was sent second but sits at position 0.
        assertEquals(spam, ((FeedModel) list.getAdapter().getItem(0)).getFeedId());
        View card = shownRow(list, 0);
        // On review cards the comment button reads "通过" (approve) and the like button "拒绝"
        // (reject).
        assertEquals("通过", ((TextView) card.findViewById(R.id.buttonComment)).getText().toString());
        assertEquals("拒绝", ((TextView) card.findViewById(R.id.buttonLike)).getText().toString());

        // Rejecting the top card drops the list to one feed; the toast is then reset because
        // approving gives the same text.
        tapCard(list, 0, R.id.buttonLike);
        toast("处理成功！");
        feeds(list, 1);
        ShadowToast.reset();
        tapCard(list, 0, R.id.buttonComment);
        toast("处理成功！");
        feeds(list, 0);
        // Status 1 is approved, 2 rejected, and the reviewer is recorded as the owner.
        assertEquals(1, feed(good).get("status").getAsInt());
        assertEquals(2, feed(spam).get("status").getAsInt());
        assertEquals(user.get("userId").getAsInt(), feed(good).get("reviewerUserId").getAsInt());
    }

    @Test
    public void reviewListPulledDownAfterItsLastSubmissionIsHandledElsewhereShowsTheBlankPage() throws Exception {
        int teamId = createTeam(user, "Chess", "chess", 3);
        JsonObject author = signUp(server, "13800000122", "secret12");
        int feedId = submit(author, teamId, "Buy now");
        menu(teamPage(teamId), "审核投稿");
        ReviewSubmissionActivity review = next(ReviewSubmissionActivity.class).get();
        final ListView list = (ListView) review.findViewById(R.id.feedList);
        feeds(list, 1);

        // Rejected straight on the server (143), so the open list still shows a feed that has
        // already been handled.
        TestSupport.post(user, 143, new RequestRejecteFeedToBeReviewed(feedId, user.get("userId").getAsInt()));
        pullToRefresh((android.support.v4.widget.SwipeRefreshLayout) review.findViewById(R.id.swipeRefreshLayout));
        TestSupport.waitForBlankPage(review);
        // After the refresh the only item left is the blank-page placeholder, not a feed.
        assertFalse(list.getAdapter().getItem(0) instanceof FeedModel);
    }

    /** A slideshow of two pictures that the author sends to the team; returns its id. */
    private static int slideshow(JsonObject author, int teamId) throws Exception {
        // Type 2, a slideshow; the content is a JSON array of two slides, each with an empty img
        // and a caption.
        return submit(author, teamId, 2, "[{\"img\":\"\",\"txt\":\"one\"},{\"img\":\"\",\"txt\":\"two\"}]");
    }

    /** Turns the first card's slideshow to its second picture, then pulls the list down to a new submission first. */
    private static void pullDownAfterTurningTheFirstSlideshow(Activity screen, int newFeedId) throws Exception {
        ListView list = (ListView) screen.findViewById(R.id.feedList);
        ((android.support.v4.view.ViewPager) shownRow(list, 0).findViewById(R.id.imageViewPager)).setCurrentItem(1);
        assertEquals("2/2", ((TextView) shownRow(list, 0).findViewById(R.id.text_card_page)).getText().toString());
        pullToRefresh((android.support.v4.widget.SwipeRefreshLayout) screen.findViewById(R.id.swipeRefreshLayout));
        feeds(list, 2);
        assertEquals(newFeedId, ((FeedModel) list.getAdapter().getItem(0)).getFeedId());
        // The new first card starts at 1/2 and does not take over the page the old first card was
        // turned to.
        assertEquals("1/2", ((TextView) shownRow(list, 0).findViewById(R.id.text_card_page)).getText().toString());
    }

    @Test
    public void reviewListPulledDownShowsANewSlideshowFromItsFirstPicture() throws Exception {
        int teamId = createTeam(user, "Chess", "chess", 3);
        JsonObject author = signUp(server, "13800000122", "secret12");
        slideshow(author, teamId);
        menu(teamPage(teamId), "审核投稿");
        ReviewSubmissionActivity review = next(ReviewSubmissionActivity.class).get();
        feeds((ListView) review.findViewById(R.id.feedList), 1);
        pullDownAfterTurningTheFirstSlideshow(review, slideshow(author, teamId));
    }

    @Test
    public void refusedListPulledDownShowsANewSlideshowFromItsFirstPicture() throws Exception {
        int teamId = createTeam(user, "Chess", "chess", 3);
        JsonObject author = signUp(server, "13800000122", "secret12");
        TestSupport.post(user, 143, new RequestRejecteFeedToBeReviewed(slideshow(author, teamId), user.get("userId").getAsInt()));
        menu(teamPage(teamId), "审核投稿");
        ReviewSubmissionActivity review = next(ReviewSubmissionActivity.class).get();
        // The review screen's bar button opens a dialog whose item 0 leads to the
        // refused-submissions list.
        tap(review.findViewById(R.id.buttonRight));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        RefusedSubmissionActivity refused = next(RefusedSubmissionActivity.class).get();
        feeds((ListView) refused.findViewById(R.id.feedList), 1);
        int second = slideshow(author, teamId);
        // The second slideshow is rejected too, so after the pull it heads the refused list.
        TestSupport.post(user, 143, new RequestRejecteFeedToBeReviewed(second, user.get("userId").getAsInt()));
        pullDownAfterTurningTheFirstSlideshow(refused, second);
    }

    @Test
    public void rejectedSubmissionsCanBeRevoked() throws Exception {
        int teamId = createTeam(user, "Chess", "chess", 3);
        JsonObject author = signUp(server, "13800000122", "secret12");
        int feedId = submit(author, teamId, "Buy now");
        TestSupport.post(user, 143, new RequestRejecteFeedToBeReviewed(feedId, user.get("userId").getAsInt()));

        menu(teamPage(teamId), "审核投稿");
        ReviewSubmissionActivity review = next(ReviewSubmissionActivity.class).get();
        // The rejected feed no longer appears on the review list.
        feeds((ListView) review.findViewById(R.id.feedList), 0);
        tap(review.findViewById(R.id.buttonRight));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        RefusedSubmissionActivity refused = next(RefusedSubmissionActivity.class).get();
        ListView list = (ListView) refused.findViewById(R.id.feedList);
        feeds(list, 1);
        assertEquals(feedId, ((FeedModel) list.getAdapter().getItem(0)).getFeedId());
        // The like button on refused cards reads "撤销" (revoke).
        assertEquals("撤销", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.buttonLike)).getText().toString());

        tapCard(list, 0, R.id.buttonLike);
        toast("撤销成功");
        feeds(list, 0);
        // Revoking puts the feed back to status 0, pending review.
        assertEquals(0, feed(feedId).get("status").getAsInt());
    }

    @Test
    public void inviteSomeoneFromTheTeamHeader() throws Exception {
        int teamId = createTeam(user, "Chess", "chess");
        JsonObject invitee = signUp(server, "13800000122", "secret12");
        TeamActivity page = teamPage(teamId);
        ListView home = null;
        for (Fragment fragment : page.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TeamHomeFragment) {
                // The team page's home fragment list; its row 0 is the team header.
                home = ((TeamHomeFragment) fragment).getListView();
            }
        }
        // If no TeamHomeFragment is found, header stays null.
        final ListView header = home;
        // The header names the relation once the team's info has come back.
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                View row = header.getChildAt(0);
                return row != null && ((TextView) row.findViewById(R.id.buttonRelation)).length() > 0;
            }
        });
        TextView relation = (TextView) shownRow(header, 0).findViewById(R.id.buttonRelation);
        // For the team's owner the relation button offers the invite.
        assertEquals("邀请加入", relation.getText().toString());
        tap(relation);

        SearchUserToInviteActivity search = next(SearchUserToInviteActivity.class).get();
        ((EditText) search.findViewById(R.id.edtTextSearch)).setText("13800000122");
        final ListView found = (ListView) search.findViewById(R.id.commonTeamList);
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                // The search runs from the typed phone number; one loaded row means the match has
                // arrived.
                return loaded(found) && found.getAdapter().getCount() == 1;
            }
        });
        View row = shownRow(found, 0);
        assertEquals("User13800000122", ((TextView) row.findViewById(R.id.tvTeamName_commonTeamList)).getText().toString());
        // The row's follow button opens the invite message screen for that user.
        tap(row.findViewById(R.id.btnFollowTeam_commonTeamList));

        EditInviteInfoActivity invite = next(EditInviteInfoActivity.class).get();
        EditText message = (EditText) invite.findViewById(R.id.edtTextInSetting);
        // Typing puts the focus in the box (Robolectric keeps an activity's focus in its shadow).
        shadowOf(invite).setCurrentFocus(message);
        // The double space and the line break are stored as single spaces: "Join us soon".
        message.setText("Join  us\nsoon");
        tap(invite.findViewById(R.id.buttonRight));
        finished(invite);
        assertEquals("邀请成功！", ShadowToast.getTextOfLatestToast());
        JsonObject notice = server.records("notices").get(0);
        // The invite is stored as a notice of type 1 addressed to the invitee for this team.
        assertEquals(1, notice.get("type").getAsInt());
        assertEquals(invitee.get("userId").getAsInt(), notice.get("toUid").getAsInt());
        assertEquals(teamId, notice.get("tid").getAsInt());
        assertEquals("Join us soon", notice.get("message").getAsString());
    }

    @Test
    public void perTeamNotificationSwitch() throws Exception {
        int teamId = createTeam(user, "Chess", "chess");
        TeamActivity page = teamPage(teamId);
        // Notifications are on (1) for a newly created team.
        assertEquals(1, page.mTeamModel.getEnableNotify());
        menu(page, "个性设置");
        EditPersonalitySetting setting = next(EditPersonalitySetting.class).get();
        tap(setting.findViewById(R.id.switchButton_changeNotice));
        tap(setting.findViewById(R.id.buttonRight));
        toast("设置成功");
        assertTrue(setting.isFinishing());
        back(page, setting);
        assertEquals(0, page.mTeamModel.getEnableNotify());
        // The owner's relation is the only one, so record 0 holds its switch, now 0.
        assertEquals(0, server.records("relations").get(0).get("enableNotify").getAsInt());
    }

    private int id(JsonObject someone) {
        return someone.get("userId").getAsInt();
    }

    /** The relation the server keeps between a user and a team (0 if none). */
    private int relation(int teamId, JsonObject someone) {
        // Returns the first matching record's type; the values seen here are 2 for a member, 32
        // for an admin and 64 for the owner.
        for (JsonObject r : server.records("relations")) {
            if (r.get("teamId").getAsInt() == teamId && r.get("userId").getAsInt() == id(someone)) {
                return r.get("relationType").getAsInt();
            }
        }
        return 0;
    }

    /** A member joins: applies (227) and the owner accepts the request (82). */
    private void join(JsonObject member, JsonObject owner, int teamId) throws Exception {
        TestSupport.post(member, 227, new RequestApplyJoinTeam2(id(member), teamId, "Let me in"));
        // The newest notice is assumed to be the one the application just created; its objectId is
        // the id the answer refers to.
        String notice = server.records("notices").get(server.records("notices").size() - 1).get("objectId").getAsString();
        // The trailing 1 accepts the request.
        TestSupport.post(owner, 82, new RequestReplyApplyJoinTeam(notice, id(owner), id(member), teamId, 1));
    }

    @Test
    public void answerAJoinRequestAndAnOwnershipOfferFromNotices() throws Exception {
        int teamId = createTeam(user, "Chess", "chess");
        JsonObject applicant = signUp(server, "13800000122", "secret12");
        // The applicant asks to join the user's team; the user also joins the other owner's team
        // and is then offered its ownership (92).
        TestSupport.post(applicant, 227, new RequestApplyJoinTeam2(id(applicant), teamId, "Let me in"));
        JsonObject other = signUp(server, "13800000123", "secret12");
        int rowing = createTeam(other, "Rowing", "rowing");
        join(user, other, rowing);
        TestSupport.post(other, 92, new RequestApplyChangeOwner(rowing, id(other), id(user)));

        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        // Tab 3 is the notification page; btnNotice switches it to the notices list.
        tap(main.findViewById(R.id.id_layoutTabItem3));
        ShadowLooper.idleMainLooper();
        tap(main.findViewById(R.id.btnNotice));
        final ListView list = (ListView) main.findViewById(R.id.listViewNoticeFragment);
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                // mNoticeList is static and fills as the notices load; three entries and a fully
                // loaded list mean the setup's notices are in.
                return NotificationNoticeFragment.mNoticeList.size() >= 3 && loaded(list);
            }
        });

        // Type 4 is the join request; accepting it (item 0) makes the applicant a member, relation
        // 2.
        notice(list, 4);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        toast("已接受TA加入你的Club");
        assertEquals(2, relation(teamId, applicant));

        // Type 7 is the ownership offer; taking it makes the user owner (64), the previous owner
        // admin (32), and moves ownerUserId.
        notice(list, 7);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        toast("接收成功");
        assertEquals(64, relation(rowing, user));
        assertEquals(32, relation(rowing, other));
        assertEquals(id(user), team(rowing).get("ownerUserId").getAsInt());

        // The offer is used up: taking it again is refused.
        notice(list, 7);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        toast("转让邀请已经失效");
    }

    /** Taps the notice of this type in the notices list. */
    private static void notice(ListView list, int type) {
        // Taps the first notice of that type, assuming list rows follow mNoticeList order.
        for (int n = 0; n < NotificationNoticeFragment.mNoticeList.size(); n++) {
            if (NotificationNoticeFragment.mNoticeList.get(n).getType() == type) {
                tapRow(list, n);
                return;
            }
        }
        throw new AssertionError("no notice of type " + type);
    }

    /** The admin's member list screen of this type (1: roles, 2: transfer), once loaded. */
    private static ListView memberList(TeamMemberListActivity screen, final int members) throws InterruptedException {
        final ListView list = (ListView) screen.findViewById(R.id.ListViewTeamMember);
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                // members is the number of member rows expected; the extra row is the footer.
                return loaded(list) && list.getAdapter().getCount() == members + 1;
            }
        });
        return list;
    }

    @Test
    public void manageMemberRolesAndTransferOwnership() throws Exception {
        int teamId = createTeam(user, "Chess", "chess");
        JsonObject member = signUp(server, "13800000122", "secret12");
        join(member, user, teamId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeamMemberListActivity.class)
                .putExtra("teamId", teamId).putExtra("adminType", 64);

        TeamMemberListActivity roles = Robolectric.buildActivity(TeamMemberListActivity.class,
                new Intent(intent).putExtra("Type", 1)).setup().get();
        ListView list = memberList(roles, 1);
        // The one member row is the member who joined.
        assertEquals(id(member), ((MemberModel) list.getAdapter().getItem(0)).getUserId());
        tapRow(list, 0);
        CommonSelectorActivity selector = next(CommonSelectorActivity.class).get();
        assertEquals("修改成员头衔", ((TextView) selector.findViewById(R.id.textViewTitle)).getText().toString());
        // Row 0 of the title selector sets relation 32, shown as "管理员".
        tapRow(((ListView) selector.findViewById(R.id.select_list)), 0);
        tap(selector.findViewById(R.id.buttonRight));
        back(roles, selector);
        toast("修改成员关系成功！");
        assertEquals(32, relation(teamId, member));
        assertEquals("管理员", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textViewRelation)).getText().toString());

        ShadowToast.reset();
        tapRow(list, 0);
        selector = next(CommonSelectorActivity.class).get();
        // Row 2 sets relation 0, removing the member, so only the footer row remains.
        tapRow(((ListView) selector.findViewById(R.id.select_list)), 2);
        tap(selector.findViewById(R.id.buttonRight));
        back(roles, selector);
        toast("修改成员关系成功！");
        assertEquals(0, relation(teamId, member));
        assertEquals(1, list.getAdapter().getCount());

        // Joins again so the transfer list has someone to offer the team to.
        join(member, user, teamId);
        TeamMemberListActivity transfer = Robolectric.buildActivity(TeamMemberListActivity.class,
                new Intent(intent).putExtra("Type", 2)).setup().get();
        list = memberList(transfer, 1);
        tapRow(list, 0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定转让给TA吗？", shadowOf(confirm).getMessage().toString());
        tap(confirm.getButton(AlertDialog.BUTTON_POSITIVE));
        toast("转让请求发送成功");
        // The offer is the newest notice: type 7, to the member, for this team.
        JsonObject offer = server.records("notices").get(server.records("notices").size() - 1);
        assertEquals(7, offer.get("type").getAsInt());
        assertEquals(id(member), offer.get("toUid").getAsInt());
        assertEquals(teamId, offer.get("tid").getAsInt());
    }

    @Test
    public void shareAndReportATeam() throws Exception {
        int teamId = createTeam(user, "Chess", "chess");
        TeamActivity page = teamPage(teamId);
        TeamModel team = page.mTeamModel;
        // The shared link is the share prefix plus the team's display ID.
        String link = Constant.SHARE_CLUB_LINK + "chess";

        ShareSDKUtil.shareToQQ(page, team);
        // OnekeyShare.SHOWN is a static list of the shares shown; the last entry belongs to this
        // share.
        HashMap<String, String> shown = OnekeyShare.SHOWN.get(OnekeyShare.SHOWN.size() - 1);
        assertEquals("QQ", shown.get("platform"));
        assertEquals(link, shown.get("titleUrl"));
        assertEquals("这个 Club 不错: Chess", shown.get("title"));
        ShareSDKUtil.shareToQZone(page, team);
        shown = OnekeyShare.SHOWN.get(OnekeyShare.SHOWN.size() - 1);
        assertEquals("QZone", shown.get("platform"));
        assertEquals(link, shown.get("titleUrl"));

        IWeiboShareAPI weibo = WeiboShareSDK.createWeiboAPI(page, WeiBoUtil.sinaAppKey);
        weibo.registerApp();
        SsoHandler sso = new SsoHandler(page, new AuthInfo(page, WeiBoUtil.sinaAppKey, WeiBoUtil.REDIRECT_URL, WeiBoUtil.SCOPE));
        // Counted before sharing, since the static list may already hold earlier shares.
        final int before = WeiboService.shares.size();
        WeiBoUtil.shareTeamToWeiBo(page, sso, team, weibo);
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                // Waits for both the Weibo share and the server's share record (code 113) for this
                // team.
                return WeiboService.shares.size() > before && server.records("shares").size() == 1;
            }
        });
        assertEquals(link, WeiboService.shares.get(before).multiMessage.mediaObject.actionUrl);
        JsonObject share = server.records("shares").get(0);
        assertEquals(113, share.get("code").getAsInt());
        assertEquals(teamId, share.get("teamId").getAsInt());

        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ReportActivity.class).putExtra("type", ReportActivity.REPORT_TYPE_TEAM).putExtra("id", teamId)).setup().get();
        // Reporting without a reason stops at the toast.
        tap(report.findViewById(R.id.btnReport));
        assertEquals("请选择举报原因", ShadowToast.getTextOfLatestToast());
        tap(report.findViewById(R.id.btnSlander));
        tap(report.findViewById(R.id.btnReport));
        finished(report);
        assertEquals("举报成功！\n感谢您帮助我们维护 Club 环境！", ShadowToast.getTextOfLatestToast());
        JsonObject reported = server.records("reports").get(0);
        // The report is stored with code 111 and the chosen reason's text as its description.
        assertEquals(111, reported.get("code").getAsInt());
        assertEquals(teamId, reported.get("teamId").getAsInt());
        assertEquals("诽谤他人", reported.get("description").getAsString());
    }
}
