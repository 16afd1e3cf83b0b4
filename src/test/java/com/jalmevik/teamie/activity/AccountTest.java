package com.jalmevik.teamie.activity;

import static com.jalmevik.teamie.TestSupport.createTeam;
import static com.jalmevik.teamie.TestSupport.next;
import static com.jalmevik.teamie.TestSupport.signIn;
import static com.jalmevik.teamie.TestSupport.signUp;
import static com.jalmevik.teamie.TestSupport.startServer;
import static com.jalmevik.teamie.TestSupport.tap;
import static com.jalmevik.teamie.TestSupport.tapRow;
import static com.jalmevik.teamie.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.easemob.chat.EMChatManager;
import com.google.gson.JsonObject;
import com.jalmevik.common.Digests;
import com.jalmevik.common.StringUtil;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.TestSupport;
import com.jalmevik.teamie.database.UsersDatabase;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.server.TeamieServer;
import com.jalmevik.teamie.util.IMUtil;
import com.jalmevik.teamie.util.PreferenceUtil;
import com.jalmevik.teamie.util.WeiXinUtil;
import com.jalmevik.teamie.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Account jobs: sign up, log in by phone, WeChat, Weibo and QQ, passwords, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Made anew in each setUp, so its record lists (users, inviteCodes, relations) start empty for
     * every test.
     */
    private TeamieServer server;

    @Before
    public void setUp() throws Exception {
        // startServer also rewrites NetworkUtil.TEAMIE_SERVER_ADDR; tests that point the app at a
        // dead port must put this address back before their next request.
        server = startServer();
        // The app caches these in statics, which outlive a test's preferences.
        PreferenceUtil.setCurrentUserId(-1);
        // Channel 0 is what a phone login leaves, as the phone login test asserts; WeChat leaves 1
        // and Weibo 2.
        PreferenceUtil.setLoginChannel(0);
    }

    @After
    public void tearDown() throws InterruptedException {
        // The order matters: draining first lets the loopj threads finish against a live server
        // and run their answers on this test's looper; stopping the server first would leave them
        // failing against a closed port while still running.
        TestSupport.finishRequests();
        server.stop();
    }

    /**
     * Sets the text directly without key events or the tap checks, so it also works on a field the
     * screen has not yet shown.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * Goes through TestSupport.tap, so the click fails if the view is hidden, has no size or shows
     * nothing; an id absent from the screen gives null and fails there too.
     */
    private static void click(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    /**
     * Compares only the latest toast; if a second toast replaces the expected one between looper
     * runs, the wait lasts until TestSupport's 30-second timeout.
     */
    private static void waitForToast(final String text) throws InterruptedException {
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /**
     * The same hex MD5 that TestSupport.signUp sends, so it can be compared with the server's
     * password field and with PreferenceUtil.getCurrentPassword.
     */
    private static String md5(String password) throws Exception {
        return StringUtil.parseByte2HexStr(Digests.md5(password.getBytes()));
    }

    /**
     * Scans the server's user records in order and returns the first with this phone number, or
     * null, which tests use to show that a refused sign-up never reached the server.
     */
    private JsonObject user(String phone) {
        for (JsonObject user : server.records("users")) {
            if (phone.equals(user.get("phoneNumber").getAsString())) {
                return user;
            }
        }
        return null;
    }

    /** Launches the app as a returning visitor with no user: the splash opens the welcome screen. */
    private static WelcomeActivity start() throws Exception {
        PreferenceUtil.setHaveFirstLogin();
        // setup() runs the splash through create, start and resume; the screen it starts waits in
        // the application's queue until next() picks it up.
        Robolectric.buildActivity(SplashActivity.class).setup();
        return next(WelcomeActivity.class).get();
    }

    /** Fills in the sign-up form with the code the server texted, and sends it. */
    private SelectInterestedCategoryActivity signUpOn(SignUpActivity signUp, String phone, String password) throws Exception {
        type(signUp, R.id.editTextMobile, phone);
        // The code request goes to the server; the toast is awaited before lastVerifyCode is read,
        // because the server only has a code once that request has arrived.
        click(signUp, R.id.btnSendMessage);
        waitForToast("信息已发送");
        // The phone receives the code as an SMS; the screen reads it from the inbox.
        Robolectric.setupContentProvider(SmsInbox.class, "sms");
        ContentValues sms = new ContentValues();
        // The code sits inside other text, so the screen has to pick it out of the body rather
        // than take the whole message.
        sms.put("body", "Club 验证码 " + server.lastVerifyCode(phone) + "，10 分钟内有效");
        signUp.getContentResolver().insert(Uri.parse("content://sms/inbox"), sms);
        // Runs the screen's reaction to the inbox change; the next assertion shows that the
        // verification box then holds exactly the code the server sent.
        ShadowLooper.idleMainLooper();
        assertEquals(server.lastVerifyCode(phone), ((TextView) signUp.findViewById(R.id.editTextVerification)).getText().toString());
        type(signUp, R.id.editTextPassword, password);
        click(signUp, R.id.txt_btnSignUp);
        // A successful sign-up opens the interest picker, which the caller receives to continue
        // the flow.
        return next(SelectInterestedCategoryActivity.class).get();
    }

    /** The phone's SMS inbox: every text stays unread; a new one tells the inbox's observers. */
    public static class SmsInbox extends ContentProvider {
        /**
         * Held by this provider instance only; query and insert share it, and nothing ever removes
         * a text.
         */
        private final List<String> bodies = new ArrayList<String>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Rows come out newest first and carry id n+1, so with bodies [a, b] the cursor holds
            // (2, b) then (1, a): the latest text has the highest _id and every row is unread from
            // the same sender.
            MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "address", "read", "body"});
            for (int n = bodies.size() - 1; n >= 0; n--) {
                cursor.addRow(new Object[] {n + 1, "10690000", 0, bodies.get(n)});
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            bodies.add(values.getAsString("body"));
            // Notifying on the inserted uri is what tells observers registered on the inbox to
            // query again; without it the screen would never see the new text.
            getContext().getContentResolver().notifyChange(uri, null);
            // Returns the given uri, not a row uri; the callers here ignore the result.
            return uri;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            // Deletes and updates change nothing, so every text stays in the inbox unread.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private static LoginActivity loginScreen() throws Exception {
        // Each call launches the splash again, so a test can call this twice to act out a second
        // session after clearing the user id.
        click(start(), R.id.btnLoginWithoutInviteCode);
        return next(LoginActivity.class).get();
    }

    private static MainActivity2 logIn(String phone, String password) throws Exception {
        LoginActivity login = loginScreen();
        type(login, R.id.editTextMobile, phone);
        type(login, R.id.editTextPassword, password);
        // next() times out or fails on the class if the login leads anywhere but the main screen,
        // so this helper serves only the successful path.
        click(login, R.id.btnLogin);
        return next(MainActivity2.class).get();
    }

    /** Opens the main screen's profile tab and taps one of its rows. */
    private static void clickProfileRow(MainActivity2 main, int id) {
        click(main, R.id.id_layoutTabItem4);
        // Running the looper lets the tab switch lay out its page; the assertion then names a
        // missing row before click's own checks would.
        ShadowLooper.idleMainLooper();
        assertTrue(main.findViewById(id).isShown());
        click(main, id);
    }

    @Test
    public void inviteCodeOpensSignUpAndTheNewUserUsesIt() throws Exception {
        // One sign-up leaves the server holding an invite-code record, which the test takes as the
        // first in the list.
        signUp(server, "13810000030", "secret30");
        JsonObject invite = server.records("inviteCodes").get(0);
        // With this server setting the welcome screen shows its invite box, but only after it has
        // heard from the server, so the test waits for the box instead of asserting at once.
        server.settings().addProperty("needsInviteCode", 1);
        final WelcomeActivity welcome = start();
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                return welcome.findViewById(R.id.edt_invite_code).isShown();
            }
        });

        type(welcome, R.id.edt_invite_code, invite.get("inviteCode").getAsString());
        click(welcome, R.id.btn_sign_up_welcome_page);
        waitForToast("验证成功");
        SignUpActivity signUp = next(SignUpActivity.class).get();
        signUpOn(signUp, "13810000031", "secret31");

        // The invite record now names the newly signed-up user as its invitee.
        assertEquals(user("13810000031").get("userId").getAsInt(), invite.get("inviteeUserId").getAsInt());
    }

    @Test
    public void welcomeRejectsAnInviteCodeOfWrongLengthLocallyAndAUsedOneFromTheServer() throws Exception {
        signUp(server, "13810000032", "secret32");
        JsonObject invite = server.records("inviteCodes").get(0);
        // Giving the code an invitee marks it as already used, which the server then reports.
        invite.addProperty("inviteeUserId", 1);
        server.settings().addProperty("needsInviteCode", 1);
        final WelcomeActivity welcome = start();
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                return welcome.findViewById(R.id.edt_invite_code).isShown();
            }
        });

        // Five characters are refused without a request: the toast is asserted right after the
        // click with no wait.
        type(welcome, R.id.edt_invite_code, "12345");
        click(welcome, R.id.btn_sign_up_welcome_page);
        assertEquals("邀请码错误", ShadowToast.getTextOfLatestToast());
        type(welcome, R.id.edt_invite_code, invite.get("inviteCode").getAsString());
        click(welcome, R.id.btn_sign_up_welcome_page);
        waitForToast("邀请码已被使用");
        // Neither refusal started another screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void signUpRefusesARegisteredPhoneMissingFieldsAndAWrongSmsCode() throws Exception {
        // This phone is already registered, so the code request for it is refused by the server.
        signUp(server, "13810000041", "secret41");
        click(start(), R.id.btnSignUpWithoutInviteCode);
        SignUpActivity signUp = next(SignUpActivity.class).get();
        type(signUp, R.id.editTextMobile, "13810000041");
        click(signUp, R.id.btnSendMessage);
        waitForToast("你的手机号已经注册过了");

        type(signUp, R.id.editTextMobile, "13810000042");
        click(signUp, R.id.btnSendMessage);
        waitForToast("信息已发送");
        // Clicking with no code and no password is refused locally, so the toast is checked at
        // once.
        click(signUp, R.id.txt_btnSignUp);
        assertEquals("请完善信息", ShadowToast.getTextOfLatestToast());
        // The prefix keeps the code wrong while the server does hold a code for the phone, so the
        // refusal comes from the code check itself.
        type(signUp, R.id.editTextVerification, "x" + server.lastVerifyCode("13810000042"));
        type(signUp, R.id.editTextPassword, "secret42");
        click(signUp, R.id.txt_btnSignUp);
        waitForToast("手机验证码错误");
        // No user record was made for the refused sign-up.
        assertNull(user("13810000042"));
    }

    @Test
    public void smsCodeRequestWithTheServerDownRestoresTheButton() throws Exception {
        click(start(), R.id.btnSignUpWithoutInviteCode);
        SignUpActivity signUp = next(SignUpActivity.class).get();
        type(signUp, R.id.editTextMobile, "13810000043");
        String address = NetworkUtil.TEAMIE_SERVER_ADDR;
        // Nothing listens on port 1, so the request fails with a network error; the address is
        // restored right after the toast.
        NetworkUtil.TEAMIE_SERVER_ADDR = "localhost:1";
        click(signUp, R.id.btnSendMessage);
        waitForToast("网络错误，请重试");
        NetworkUtil.TEAMIE_SERVER_ADDR = address;

        // After the failure the button has its label back and the spinner is hidden again.
        assertEquals("获取短信验证码", ((TextView) signUp.findViewById(R.id.btnSendMessage)).getText().toString());
        assertEquals(View.INVISIBLE, signUp.findViewById(R.id.loading_icon_sign_up).getVisibility());
    }

    @Test
    public void signUpWithSmsCodeLogsInToChatAndKeepsTheUser() throws Exception {
        click(start(), R.id.btnSignUpWithoutInviteCode);
        signUpOn(next(SignUpActivity.class).get(), "13810000040", "secret40");

        JsonObject user = user("13810000040");
        int userId = user.get("userId").getAsInt();
        // The server stores the MD5 hex of the password, not the password itself.
        assertEquals(md5("secret40"), user.get("password").getAsString());
        assertEquals(userId, PreferenceUtil.getCurrentUserId());
        assertEquals(user.get("token").getAsString(), PreferenceUtil.getCurrentToken());
        // The chat session is logged in under the chat name IMUtil derives from the user id.
        assertEquals(IMUtil.getUser(userId), EMChatManager.getInstance().getCurrentUser());
        assertEquals("13810000040", UsersDatabase.SearchUserInfoFromDataBase(RuntimeEnvironment.getApplication(), userId).get(0).phoneNumber);
        // Sign-up also enables push for the device.
        assertTrue(PushAgent.getInstance(RuntimeEnvironment.getApplication()).isEnabled());
    }

    @Test
    public void pickedInterestsFollowTheirClubsAndOpenTheMainScreen() throws Exception {
        JsonObject owner = signUp(server, "13810000050", "secret50");
        int sports = createTeam(owner, "Football", 1);
        int music = createTeam(owner, "Choir", 2);
        // Three clubs in categories 1, 2 and 3; only the first two are meant to be followed.
        createTeam(owner, "Lab", 3);
        click(start(), R.id.btnSignUpWithoutInviteCode);
        SelectInterestedCategoryActivity select = signUpOn(next(SignUpActivity.class).get(), "13810000051", "secret51");
        final GridView grid = (GridView) select.findViewById(R.id.select_list);
        // The grid is filled from the server after the screen opens, so the test waits until the
        // adapter has rows.
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                return grid.getAdapter().getCount() > 0;
            }
        });

        // Grid positions 0 and 1 are expected to be the first two categories, since the relations
        // checked below must point at the Football and Choir clubs.
        tapRow(grid, 0);
        click(select, R.id.buttonReply);
        // A single pick is refused locally with a toast and no request.
        assertEquals("请至少选择两个分类", ShadowToast.getTextOfLatestToast());
        tapRow(grid, 1);
        click(select, R.id.buttonReply);
        waitForToast("保存成功");
        // The main screen is opened with the extra login set to 1.
        assertEquals(1, next(MainActivity2.class).get().getIntent().getIntExtra("login", 0));

        int me = user("13810000051").get("userId").getAsInt();
        int followed = 0;
        for (JsonObject relation : server.records("relations")) {
            if (relation.get("userId").getAsInt() == me) {
                assertTrue(relation.get("teamId").getAsInt() == sports || relation.get("teamId").getAsInt() == music);
                assertEquals(1, relation.get("relationType").getAsInt());
                followed++;
            }
        }
        // Exactly two follow relations of type 1 belong to the new user, each to a club of a
        // picked category; the Lab club is not followed.
        assertEquals(2, followed);
    }

    @Test
    public void interestsFailingToLoadAfterSignUpReloadOnDone() throws Exception {
        click(loginScreen(), R.id.btnWeiboLogin);
        // peek leaves the started screen queued; the address is broken before next() builds the
        // picker, so its category load runs against the dead port.
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        });
        String address = NetworkUtil.TEAMIE_SERVER_ADDR;
        NetworkUtil.TEAMIE_SERVER_ADDR = "localhost:1";
        final ActivityController<SelectInterestedCategoryActivity> select = next(SelectInterestedCategoryActivity.class);
        waitForToast("网络错误，点击完成重新加载");
        // The failed load keeps the picker open instead of closing it.
        assertFalse(select.get().isFinishing());

        NetworkUtil.TEAMIE_SERVER_ADDR = address;
        click(select.get(), R.id.buttonReply);
        // The screen is recreated; the new instance loads the categories.
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                return ((GridView) select.get().findViewById(R.id.select_list)).getAdapter().getCount() > 0;
            }
        });
    }

    @Test
    public void phoneLoginOpensTheMainScreenAndAWrongPasswordShowsTheAppsError() throws Exception {
        JsonObject user = signUp(server, "13810000060", "secret60");
        LoginActivity login = loginScreen();
        type(login, R.id.editTextMobile, "13810000060");
        type(login, R.id.editTextPassword, "wrong");
        click(login, R.id.btnLogin);
        waitForToast("账号密码错误");
        // The wrong password leaves no user stored; the id is still the -1 set in setUp.
        assertEquals(-1, PreferenceUtil.getCurrentUserId());

        type(login, R.id.editTextPassword, "secret60");
        click(login, R.id.btnLogin);
        next(MainActivity2.class);

        int userId = user.get("userId").getAsInt();
        assertEquals(userId, PreferenceUtil.getCurrentUserId());
        assertEquals(user("13810000060").get("token").getAsString(), PreferenceUtil.getCurrentToken());
        // After a phone login the preferences keep the password as its MD5 hex.
        assertEquals(md5("secret60"), PreferenceUtil.getCurrentPassword());
        assertEquals(0, PreferenceUtil.getLoginChannel());
        assertEquals(IMUtil.getUser(userId), EMChatManager.getInstance().getCurrentUser());
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
        signUp(server, "13810000070", "secret70");
        click(loginScreen(), R.id.btnForgetPassword);
        ForgetPasswordActivity forget = next(ForgetPasswordActivity.class).get();
        type(forget, R.id.editTextMobile, "13810000070");
        click(forget, R.id.btnSendMessage);
        waitForToast("信息已发送");
        // The code is typed from the server's record; no SMS inbox is set up in this flow.
        type(forget, R.id.editTextVerification, server.lastVerifyCode("13810000070"));
        type(forget, R.id.editTextPassword, "newsecret70");
        click(forget, R.id.buttonRight);
        waitForToast("密码重置成功！");

        // After the reset the app returns to the login screen with the phone number filled in.
        LoginActivity login = next(LoginActivity.class).get();
        assertEquals("13810000070", ((TextView) login.findViewById(R.id.editTextMobile)).getText().toString());
        assertEquals(md5("newsecret70"), user("13810000070").get("password").getAsString());
    }

    @Test
    public void resetCodeForAnUnknownPhoneShowsWhy() throws Exception {
        click(loginScreen(), R.id.btnForgetPassword);
        ForgetPasswordActivity forget = next(ForgetPasswordActivity.class).get();
        // This phone was never signed up, so the server refuses to send a code.
        type(forget, R.id.editTextMobile, "13810000079");
        click(forget, R.id.btnSendMessage);
        waitForToast("用户不存在");

        // The button is relabelled for a retry and the spinner is hidden again.
        assertEquals("重新获取", ((TextView) forget.findViewById(R.id.btnSendMessage)).getText().toString());
        assertEquals(View.INVISIBLE, forget.findViewById(R.id.loading_icon_sign_up).getVisibility());
    }

    @Test
    public void weChatLoginSignsUpANewUserAndLogsInAKnownOne() throws Exception {
        WeiXinUtil.ACCESS_TOKEN_LINK = "https://" + NetworkUtil.TEAMIE_SERVER_ADDR + "/sns/oauth2/access_token";
        WeiXinUtil.USERINFO_LINK = "https://" + NetworkUtil.TEAMIE_SERVER_ADDR + "/sns/userinfo";
        click(loginScreen(), R.id.btnWechatLogin);
        // WeChat answers through WXEntryActivity, which then opens the picker because the account
        // is new.
        next(WXEntryActivity.class);
        next(SelectInterestedCategoryActivity.class);

        JsonObject user = server.records("users").get(0);
        assertFalse(user.get("wxUId").getAsString().isEmpty());
        assertEquals(user.get("userId").getAsInt(), PreferenceUtil.getCurrentUserId());
        // Channel 1 marks a WeChat login.
        assertEquals(1, PreferenceUtil.getLoginChannel());

        // WeChat asks the app to register again; the manifest's two receivers do.
        WXAPIFactory.registered.clear();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        ShadowLooper.idleMainLooper();
        assertEquals(2, WXAPIFactory.registered.size());

        // The same WeChat account again: a returning user, straight to the main screen.
        PreferenceUtil.setCurrentUserId(-1);
        click(loginScreen(), R.id.btnWechatLogin);
        next(WXEntryActivity.class);
        next(MainActivity2.class);
        // The second WeChat login found the same record instead of adding a user.
        assertEquals(1, server.records("users").size());
        assertEquals(user.get("userId").getAsInt(), PreferenceUtil.getCurrentUserId());
    }

    @Test
    public void weiboLoginSignsUpANewUserAndLogsInAKnownOne() throws Exception {
        click(loginScreen(), R.id.btnWeiboLogin);
        // Unlike WeChat, no callback screen comes first; a new Weibo user goes straight to the
        // picker.
        next(SelectInterestedCategoryActivity.class);
        JsonObject user = server.records("users").get(0);
        assertFalse(user.get("wbUId").getAsString().isEmpty());
        assertEquals(2, PreferenceUtil.getLoginChannel());

        // With a user id kept, the splash opens the main screen instead of the welcome screen, as
        // anExpiredTokenLogsTheUserOut shows, so loginScreen needs it cleared.
        PreferenceUtil.setCurrentUserId(-1);
        click(loginScreen(), R.id.btnWeiboLogin);
        MainActivity2 main = next(MainActivity2.class).get();
        assertEquals(1, server.records("users").size());
        assertEquals(user.get("userId").getAsInt(), PreferenceUtil.getCurrentUserId());
        // A Weibo user has no password of the app's to change.
        click(main, R.id.id_layoutTabItem4);
        ShadowLooper.idleMainLooper();
        assertFalse(main.findViewById(R.id.layoutChangePassword).isShown());
    }

    @Test
    public void qqLoginAuthorizesButLogsNobodyIn() throws Exception {
        LoginActivity login = loginScreen();
        click(login, R.id.btnQQLogin);
        // Runs the authorization callback, after which ShareSDK holds a QQ token while the app
        // stays on the login screen.
        ShadowLooper.idleMainLooper();

        assertNotNull(ShareSDK.getPlatform(login, QQ.NAME).getDb().getToken());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertEquals(-1, PreferenceUtil.getCurrentUserId());
        assertTrue(server.records("users").isEmpty());
    }

    @Test
    public void changedPasswordIsKeptOnTheServerAndLocally() throws Exception {
        signUp(server, "13810000120", "secret120");
        clickProfileRow(logIn("13810000120", "secret120"), R.id.layoutChangePassword);
        ChangePasswordActivity change = next(ChangePasswordActivity.class).get();
        type(change, R.id.edt_old_password, "secret120");
        type(change, R.id.edt_new_password, "newsecret120");
        click(change, R.id.btnChangePassword);
        waitForToast("修改成功");

        // A successful change closes the screen, and both the server and the preferences hold the
        // new password's MD5 hex.
        assertTrue(change.isFinishing());
        assertEquals(md5("newsecret120"), user("13810000120").get("password").getAsString());
        assertEquals(md5("newsecret120"), PreferenceUtil.getCurrentPassword());
    }

    @Test
    public void changePasswordChecksTheNewLengthAndTheOldPassword() throws Exception {
        signUp(server, "13810000121", "secret121");
        clickProfileRow(logIn("13810000121", "secret121"), R.id.layoutChangePassword);
        ChangePasswordActivity change = next(ChangePasswordActivity.class).get();
        type(change, R.id.edt_old_password, "secret121");
        // Five characters are refused locally, so the toast is read at once; the wrong old
        // password below is refused by the server.
        type(change, R.id.edt_new_password, "short");
        click(change, R.id.btnChangePassword);
        assertEquals("新密码必须为6-16位", ShadowToast.getTextOfLatestToast());
        type(change, R.id.edt_old_password, "wrong121");
        type(change, R.id.edt_new_password, "newsecret121");
        click(change, R.id.btnChangePassword);
        waitForToast("初始密码不正确");

        assertFalse(change.isFinishing());
        // The server still holds the first password after both refusals.
        assertEquals(md5("secret121"), user("13810000121").get("password").getAsString());
    }

    @Test
    public void logOutReturnsToTheWelcomeScreen() throws Exception {
        signUp(server, "13810000130", "secret130");
        clickProfileRow(logIn("13810000130", "secret130"), R.id.layoutSettings);
        SettingActivity settings = next(SettingActivity.class).get();
        click(settings, R.id.btnLogOut);
        next(WelcomeActivity.class);

        assertEquals(-1, PreferenceUtil.getCurrentUserId());
        assertFalse(PushAgent.getInstance(settings).isEnabled());
        assertNull(EMChatManager.getInstance().getCurrentUser());
        // Besides clearing the user id, push and the chat session, logging out removes the token
        // from the server's user record.
        assertFalse(user("13810000130").has("token"));
    }

    @Test
    public void anExpiredTokenLogsTheUserOut() throws Exception {
        JsonObject user = signUp(server, "13810000140", "secret140");
        // The stored token is one the server does not accept, so the first authenticated request
        // the main screen sends is refused.
        user.addProperty("token", "expired");
        signIn(user, "secret140");
        // Push is enabled first so that the final assertion proves the forced log-out disabled it.
        PushAgent.getInstance(RuntimeEnvironment.getApplication()).enable(null);
        Robolectric.buildActivity(SplashActivity.class).setup();
        next(MainActivity2.class);

        // The main screen is reset (Flag 5) and the welcome screen, started last, opens over it.
        next(WelcomeActivity.class);
        assertEquals("登录凭证已失效，请重新登陆", ShadowToast.getTextOfLatestToast());
        // The app queued one more start of the main screen; that instance is already finishing
        // after setup, so it does not stay open over the welcome screen.
        assertTrue(next(MainActivity2.class).get().isFinishing());
        assertEquals(-1, PreferenceUtil.getCurrentUserId());
        assertFalse(PushAgent.getInstance(RuntimeEnvironment.getApplication()).isEnabled());
    }
}
