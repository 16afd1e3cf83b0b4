/*
 * Robolectric tests that drive the settings screen and the app's smaller screens against a local
 * TeamieServer, with one account signed up and signed in before each test. setUp hands the shared
 * images list to the image loader hook, so tests can read back which URLs were requested. tearDown
 * resets the image loader and theme and then stops the server, so no test sees another test's
 * state. Most tests build an activity, tap views through TestSupport helpers and take each started
 * activity with next. Where the app works in the background, they poll with waitFor before
 * asserting on views, toasts, dialogs or the server's stored records.
 */
package com.jalmevik.teamie.activity;

import static com.jalmevik.teamie.TestSupport.localImagesOnly;
import static com.jalmevik.teamie.TestSupport.next;
import static com.jalmevik.teamie.TestSupport.signIn;
import static com.jalmevik.teamie.TestSupport.signUp;
import static com.jalmevik.teamie.TestSupport.startServer;
import static com.jalmevik.teamie.TestSupport.tap;
import static com.jalmevik.teamie.TestSupport.tapRow;
import static com.jalmevik.teamie.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.TeamieApplication;
import com.jalmevik.teamie.TestSupport;
import com.jalmevik.teamie.common.Constant;
import com.jalmevik.teamie.fragment.HomeFragment;
import com.jalmevik.teamie.manager.ThemeManager;
import com.jalmevik.teamie.model.CreateTeamModel;
import com.jalmevik.teamie.model.TeamModel;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestCreateFeedWithPic;
import com.jalmevik.teamie.protocol.request.RequestCreateTeam;
import com.jalmevik.teamie.protocol.request.RequestFollowTeam;
import com.jalmevik.teamie.server.TeamieServer;
import com.jalmevik.teamie.util.PreferenceUtil;
import com.jalmevik.teamie.wxapi.WXEntryActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sharesdk.onekeyshare.OnekeyShare;
import com.sina.weibo.sdk.WeiboService;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Settings and the remaining screens: theme, image cache, version, welcome slides, the settings rows,
 * sharing a feed, the developer screen, the long-image viewer and the club picker. The image loader
 * fetches only from localhost here.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Started fresh for each test; records(name) reads back what it stored so tests can assert on
     * the server side.
     */
    private TeamieServer server;
    /**
     * Reply of signUp for the account every test acts as; its userId field is read when tests post
     * requests of their own.
     */
    private JsonObject user;
    /** Every image the app asked the image loader for; only localhost ones are fetched. */
    private final List<String> images = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        // Order matters: signUp posts to the server, so the server must be running first, and
        // signIn makes this account the current user that the profile tab and log-out rely on.
        server = startServer();
        user = signUp(server, "13800000161", "secret16");
        signIn(user, "secret16");
        localImagesOnly(images);
    }

    @After
    public void tearDown() throws InterruptedException {
        // Request work is finished first and the server is stopped last, after the loader and
        // theme are reset.
        TestSupport.finishRequests();
        ImageLoader.getInstance().destroy();
        // The theme test leaves a nonzero theme type; one changeTheme call here puts it back to 0,
        // which that test expects before its own switch turns the stored theme to 1.
        if (ThemeManager.getCurrentThemeType() != 0) {
            ThemeManager.changeTheme();
        }
        server.stop();
    }

    /** The main screen's profile tab, as the signed-in user sees it. */
    private MainActivity2 profileTab() throws Exception {
        // setup() runs the activity up to resumed; idleMainLooper then runs the work the tab tap
        // posted, so the profile views exist before callers look them up.
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        tap(main.findViewById(R.id.id_layoutTabItem4));
        ShadowLooper.idleMainLooper();
        return main;
    }

    /**
     * Builds on profileTab and returns the SettingActivity that tapping the settings row started.
     */
    private SettingActivity settings() throws Exception {
        tap(profileTab().findViewById(R.id.layoutSettings));
        return next(SettingActivity.class).get();
    }

    @Test
    public void themeSwitchRedrawsTheMainScreenAtTheProfileTabInTheNightTheme() throws Exception {
        // The switch finishes the current main screen and stores theme 1, then ChangeThemeActivity
        // and a new MainActivity2 follow. The new screen's mMode of 4 and its profile page color
        // of 0xFF202020 are what show it reopened at the profile tab in the night colors.
        MainActivity2 main = profileTab();
        tap(main.findViewById(R.id.switchButton_changeTheme));
        assertTrue(main.isFinishing());
        assertEquals(1, PreferenceUtil.getCurrentTheme());

        next(ChangeThemeActivity.class);
        MainActivity2 night = next(MainActivity2.class).get();
        assertEquals(4, MainActivity2.mMode);
        View page = night.findViewById(R.id.swipeRefreshLayout_profile);
        assertEquals(0xFF202020, ((ColorDrawable) page.getBackground()).getColor());
    }

    @Test
    public void clearCacheEmptiesTheImageDiskCache() throws Exception {
        String url = "https://localhost/pic/0.jpg";
        // Three bytes are saved straight into the disk cache under a localhost URL so that
        // clearing has an entry to remove; the exists check proves the save worked before the tap.
        ImageLoader.getInstance().getDiskCache().save(url, new ByteArrayInputStream(new byte[]{1, 2, 3}), null);
        assertTrue(ImageLoader.getInstance().getDiskCache().get(url).exists());

        tap(settings().findViewById(R.id.btnClearCache));
        assertFalse(ImageLoader.getInstance().getDiskCache().get(url).exists());
        assertEquals("缓存已清理！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void versionRowOffersTheUpdateTheServerAnnounced() throws Exception {
        // The server announces 9.9.9. MainActivity2 fetches this while starting, off the main
        // thread, so waitFor polls the static getVersion until it holds the announced value.
        server.settings().addProperty("latestAndroidVersion", "9.9.9");
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                return "9.9.9".equals(MainActivity2.getVersion);
            }
        });
        // One announcement lights three dots: on the tab bar, on the profile settings row and on
        // the version row. Opening the update dialog from the version row hides all three, across
        // both activities.
        assertEquals(View.VISIBLE, main.findViewById(R.id.id_dotTabBar4).getVisibility());
        tap(main.findViewById(R.id.id_layoutTabItem4));
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, main.findViewById(R.id.red_dot_setting).getVisibility());
        tap(main.findViewById(R.id.layoutSettings));
        SettingActivity settings = next(SettingActivity.class).get();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.red_dot_current_version).getVisibility());

        tap(settings.findViewById(R.id.btnCurrentVersion));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Club 有新版本啦！", ((TextView) dialog.findViewById(R.id.textViewAlertDialogTitle)).getText().toString());
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.red_dot_current_version).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.red_dot_setting).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.id_dotTabBar4).getVisibility());
        // The left button closes the dialog.
        tap(dialog.findViewById(R.id.buttonLeft));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void versionRowOfTheLatestVersionShowsItAndSaysSo() throws Exception {
        server.settings().addProperty("latestAndroidVersion", "1.0.3");
        final MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                return "1.0.3".equals(MainActivity2.getVersion);
            }
        });
        tap(main.findViewById(R.id.id_layoutTabItem4));
        ShadowLooper.idleMainLooper();
        tap(main.findViewById(R.id.layoutSettings));
        SettingActivity settings = next(SettingActivity.class).get();
        assertEquals("1.0.4.73", ((TextView) settings.findViewById(R.id.txtClubVersion)).getText().toString());
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.red_dot_current_version).getVisibility());

        tap(settings.findViewById(R.id.btnCurrentVersion));
        assertEquals("当前版本为最新版本！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void welcomeSlidesReplayFromSettingsAndATapClosesThem() throws Exception {
        tap(settings().findViewById(R.id.btnWelcomePage));
        WelcomeSlideActivity slides = next(WelcomeSlideActivity.class).get();
        View parent = slides.findViewById(R.id.welcomeParentLayout);
        // The down at (300,300) and the up 10 ms later at (302,301) move only 2 and 1 pixels, so
        // the pair reaches the layout as a tap, and the tap finishes the slides.
        long t = SystemClock.uptimeMillis();
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 302, 301, 0));
        assertTrue(slides.isFinishing());
    }

    @Test
    public void settingsRowsOpenShieldListDraftsBlacklistAndLogOut() throws Exception {
        // The same SettingActivity is reused for each row; next only checks which screen each tap
        // started.
        SettingActivity settings = settings();
        tap(settings.findViewById(R.id.btnFeedShield));
        next(FeedShieldActivity.class);
        tap(settings.findViewById(R.id.btnFeedDraft));
        next(FeedDraftActivity.class);
        tap(settings.findViewById(R.id.btnChatBlackList));
        next(HXBlacklistActivity.class);

        // Push is on since the login, as InitWhenLogin turned it on.
        TeamieApplication.mPushAgent.enable(TeamieApplication.mRegisterCallback);
        // Logging out starts WelcomeActivity, sets the stored user id to -1, disables push and
        // removes the token from the server's first user record.
        tap(settings.findViewById(R.id.btnLogOut));
        next(WelcomeActivity.class);
        assertEquals(-1, PreferenceUtil.getCurrentUserId());
        assertFalse(TeamieApplication.mPushAgent.isEnabled());
        assertFalse(server.records("users").get(0).has("token"));
    }

    @Test
    public void developerScreenSetsTheServerAndChecksItsCodes() throws Exception {
        // The real address is kept so it can be typed back in. "localhost:1" is set before the
        // screen is built so the IP field shows it, and tapping btnIP restores the static address
        // for later tests.
        String address = NetworkUtil.TEAMIE_SERVER_ADDR;
        NetworkUtil.TEAMIE_SERVER_ADDR = "localhost:1";
        final DeveloperActivity developer = Robolectric.buildActivity(DeveloperActivity.class).setup().get();
        // While starting, the screen toasts the push agent's enabled flag as text.
        assertEquals(String.valueOf(TeamieApplication.mPushAgent.isEnabled()), ShadowToast.getTextOfLatestToast());
        EditText ip = (EditText) developer.findViewById(R.id.edtIP);
        assertEquals("localhost:1", ip.getText().toString());

        ip.setText(address);
        tap(developer.findViewById(R.id.btnIP));
        assertEquals(address, NetworkUtil.TEAMIE_SERVER_ADDR);
        assertEquals(address, ShadowToast.getTextOfLatestToast());
        // The check runs in the background and writes its result into responseToCheckURI; waitFor
        // polls until that text starts with the error mark.
        tap(developer.findViewById(R.id.btnCheckUri));
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                return ((TextView) developer.findViewById(R.id.responseToCheckURI)).getText().toString().startsWith("【ERROR】");
            }
        });
        // The codes of RequestUri that the app never sends, which the server does not answer.
        assertEquals("【ERROR】: 170 ; 225 ; 73 ; 74 ; 145 ; 260 ; ",
                ((TextView) developer.findViewById(R.id.responseToCheckURI)).getText().toString());
    }

    @Test
    public void longImageViewerAsksForItsFixedImage() throws Exception {
        // Built with no extras, the viewer still asks the image loader for one image, whose URL
        // shows up in images once the request is made.
        Robolectric.buildActivity(LongImageActivity.class).setup();
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                return !images.isEmpty();
            }
        });
        // The URL itself is the failure message; the width after the fixed prefix is not pinned.
        assertTrue(images.get(0), images.get(0).startsWith("http://cdn.example/long_image.jpg?imageView2/1/w/"));
    }

    @Test
    public void clubPickerListsJoinedThenFollowedClubsAndReturnsThePickedOne() throws Exception {
        // A second account owns the club the user only follows, so the picker gets exactly one
        // joined club (Chess) and one followed club (Rowing).
        JsonObject other = signUp(server, "13800000162", "secret16");
        int joined = createTeam(user, "Chess");
        int followed = createTeam(other, "Rowing");
        // Request 13 makes the user follow the other account's club.
        TestSupport.post(user, 13, new RequestFollowTeam(user.get("userId").getAsInt(), followed));

        final SelectClubActivity picker = Robolectric.buildActivity(SelectClubActivity.class).setup().get();
        final ListView list = (ListView) picker.findViewById(R.id.commonTeamList);
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                // The list fills in the background; two rows means both kinds arrived.
                return list.getAdapter().getCount() == 2;
            }
        });
        // The joined club comes first at row 0, so row 1 is the followed club that gets tapped.
        assertEquals(joined, ((TeamModel) list.getAdapter().getItem(0)).getTeamId());
        tapRow(list, 1);
        // Picking returns result code 1 with the club's teamId and teamName as extras, then
        // finishes the picker.
        assertEquals(1, shadowOf(picker).getResultCode());
        assertEquals(followed, shadowOf(picker).getResultIntent().getIntExtra("teamId", 0));
        assertEquals("Rowing", shadowOf(picker).getResultIntent().getStringExtra("teamName"));
        assertTrue(picker.isFinishing());
    }

    /** Creates a club as the user does on the create-club screen (104) and returns its id. */
    private static int createTeam(JsonObject owner, String name) throws Exception {
        // Display id and image URLs are left empty, the slogan is the name plus " club" (for
        // example "Chess club") and category1 is 1; the new id is read from the first entry of the
        // reply's results array.
        CreateTeamModel team = new CreateTeamModel();
        team.teamDisplayId = "";
        team.teamName = name;
        team.backgroundUrl = "";
        team.logoUrl = "";
        team.slogan = name + " club";
        team.category1 = 1;
        JsonObject reply = TestSupport.post(owner, 104, new RequestCreateTeam(team));
        return reply.getAsJsonArray("results").get(0).getAsJsonObject().get("teamId").getAsInt();
    }

    @Test
    public void feedSharesToWeChatQQQZoneAndWeiboAndCopiesItsLink() throws Exception {
        // Request 122 posts a feed with one text block and a generated JPEG. The share link is
        // SHARE_FEED_LINK followed by the new feedId, so feedId 7 gives the base with "7"
        // appended.
        int teamId = createTeam(user, "Chess");
        JsonObject created = TestSupport.post(user, 122, new RequestCreateFeedWithPic(user.get("userId").getAsInt(), teamId,
                "[{\"img\":\"\",\"txt\":\"Opening night\"}]"), jpeg());
        int feedId = created.getAsJsonArray("results").get(0).getAsJsonObject().get("feedId").getAsInt();
        String link = Constant.SHARE_FEED_LINK + feedId;

        Robolectric.buildActivity(MainActivity2.class).setup();
        // The home screen's followed-feed list loads in the background; the test waits for more
        // than one row, and row 0 is the new feed.
        final ListView home = HomeFragment.mHomeFollowedFeedFragment.getListView();
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                return home.getAdapter() != null && home.getAdapter().getCount() > 1;
            }
        });
        tapRow(home, 0);
        ActivityController<FeedActivity> controller = next(FeedActivity.class);
        FeedActivity feed = controller.get();

        // scene runs 1 then 0, and the list index is 1 - scene, so item 0 must send scene 1 and
        // item 1 scene 0. before marks where the new request lands in WXAPIFactory.requests.
        for (int scene = 1; scene >= 0; scene--) {
            final int before = WXAPIFactory.requests.size();
            share(feed, 1 - scene);
            waitFor(new TestSupport.Condition() {
                @Override
                public boolean done() {
                    return WXAPIFactory.requests.size() > before;
                }
            });
            SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.requests.get(before);
            assertEquals(scene, req.scene);
            assertEquals(link, req.message.mediaObject.webpageUrl);
            assertEquals("Opening night", req.message.description);
            // The reply comes through the started WXEntryActivity, which shows the success toast.
            next(WXEntryActivity.class);
            assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        }

        // List items 2 and 3 go through OnekeyShare; the latest entry of SHOWN holds the platform,
        // the feed link and an image URL under the server's pic path.
        String[] platforms = {"QZone", "QQ"};
        for (int n = 0; n < 2; n++) {
            share(feed, 2 + n);
            HashMap<String, String> shown = OnekeyShare.SHOWN.get(OnekeyShare.SHOWN.size() - 1);
            assertEquals(platforms[n], shown.get("platform"));
            assertEquals(link, shown.get("titleUrl"));
            assertTrue(shown.get("imageUrl").startsWith("https://" + NetworkUtil.TEAMIE_SERVER_ADDR + "/pic/"));
        }

        // Item 4 works in the background; the test waits for both a WeiboService share and exactly
        // one server "shares" record, which must name this feed.
        final int before = WeiboService.shares.size();
        share(feed, 4);
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                return WeiboService.shares.size() > before && server.records("shares").size() == 1;
            }
        });
        assertEquals(feedId, server.records("shares").get(0).get("feedId").getAsInt());
        WeiboMultiMessage message = WeiboService.shares.get(before).multiMessage;
        assertEquals(link, message.mediaObject.actionUrl);
        assertTrue(message.imageObject.imageData.length > 0);
        // The next started activity's intent is handed back to FeedActivity as a new intent, which
        // is what shows the success toast.
        controller.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        // Item 5 puts the feed link on the clipboard.
        share(feed, 5);
        ClipboardManager clipboard = (ClipboardManager) feed.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }

    /** Taps the feed's share button and picks a target from its list. */
    private static void share(FeedActivity feed, int target) {
        // The share button opens an alert dialog with a list; clickOnItem picks by index, 0 to 5
        // as used above.
        tap(feed.findViewById(R.id.buttonShare_in_feed_activity));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(target);
    }

    /**
     * Encodes a 64 by 48 RGB image, all black since its pixels are never set, as JPEG bytes for
     * the feed picture upload.
     */
    private static byte[] jpeg() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }
}
