/*
 * Drives the profile tab, its edit screens, other users' pages, reporting, chat and the chat
 * blacklist under Robolectric against a TeamieServer started for each test. setUp signs up two
 * users and signs in the first; helpers seed server state with coded requests through call, and
 * user() reads back the server's stored record for a user. profileTab starts the app from the
 * splash screen, and tests walk from screen to screen with next. A finished editor's result is
 * handed back by returnTo, and leave then closes the hub so the profile tab can refresh.
 * Assertions compare the screens, the server's records and the preferences' current user.
 */
package com.jalmevik.teamie.activity;

import static com.jalmevik.teamie.TestSupport.call;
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

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cropImage.CropImageActivity;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.TestSupport;
import com.jalmevik.teamie.common.Constant;
import com.jalmevik.teamie.database.ContactsDatabase;
import com.jalmevik.teamie.database.UsersDatabase;
import com.jalmevik.teamie.model.UserModel;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestUpdateUserProfilePhoto;
import com.jalmevik.teamie.server.TeamieServer;
import com.jalmevik.teamie.util.AESUtil;
import com.jalmevik.teamie.util.IMUtil;
import com.jalmevik.teamie.util.PreferenceUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sina.weibo.sdk.WeiboService;

import org.apache.http.Header;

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
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/** Own profile and its editors, other users' pages, reports, chat and the chat blacklist (jobs 63 to 78). */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private TeamieServer server;
    /**
     * The signed-in user whose profile is viewed and edited; profileTab also inserts this JSON
     * into the app's users table.
     */
    private JsonObject me;
    /**
     * Signed up but never signed in; acts only through call, and owns the club, likes my post, and
     * is chatted with, reported and blacklisted.
     */
    private JsonObject other;

    /**
     * Both users exist before signIn and only me is signed in. The tests expect each default name
     * to be User followed by the sign-up number, e.g. User13900000001.
     */
    @Before
    public void setUp() throws Exception {
        server = startServer();
        me = signUp(server, "13900000001", "secret1");
        other = signUp(server, "13900000002", "secret2");
        signIn(me, "secret1");
    }

    @After
    public void tearDown() throws InterruptedException {
        TestSupport.finishRequests();
        server.stop();
    }

    private int id(JsonObject user) {
        return user.get("userId").getAsInt();
    }

    /**
     * Scans the server's users records for a matching userId and returns null when none matches;
     * tests read fields such as profilePhotoUrl, wbUId or userDisplayId from it to confirm what
     * the app sent.
     */
    private JsonObject user(JsonObject user) {
        for (JsonObject u : server.records("users")) {
            if (u.get("userId").getAsInt() == id(user)) {
                return u;
            }
        }
        return null;
    }

    /** The other user's club, which I follow, with a post of mine that the other user likes. */
    private void clubWithALikedPost() throws Exception {
        int team = call(other, 104, "{\"teamName\":\"Chess\",\"teamDisplayId\":\"\"}").getAsJsonArray("results").get(0).getAsJsonObject().get("teamId").getAsInt();
        call(me, 13, "{\"teamId\":" + team + ",\"userId\":" + id(me) + "}");
        int feed = call(me, 3, "{\"teamId\":" + team + ",\"userId\":" + id(me) + ",\"feedType\":1,\"feedContent\":\"Opening lines\"}")
                .getAsJsonArray("results").get(0).getAsJsonObject().get("feedId").getAsInt();
        call(other, 3, "{\"teamId\":" + team + ",\"userId\":" + id(other) + ",\"feedType\":1,\"feedContent\":\"Club night\"}");
        call(other, 20, "{\"feedId\":" + feed + ",\"userId\":" + id(other) + "}");
    }

    /** Starts the app signed in (splash, IM login) and opens the main screen's profile tab. */
    private MainActivity2 profileTab() throws Exception {
        // The splash screen is built first and must start MainActivity2; the users-table insert
        // comes before that activity is popped, and the tab tap plus an idle pass let the profile
        // tab load.
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The app keeps the signed-in user in its users table, as its login does.
        UsersDatabase.InsertUserInfoToDataBase(RuntimeEnvironment.getApplication(), new Gson().fromJson(me, UserModel.class));
        MainActivity2 main = next(MainActivity2.class).get();
        tap(main.findViewById(R.id.id_layoutTabItem4));
        ShadowLooper.idleMainLooper();
        return main;
    }

    private EditProfileActivity editProfile(MainActivity2 main) throws Exception {
        tap(main.findViewById(R.id.layoutEditProfile));
        return next(EditProfileActivity.class).get();
    }

    /** Hands a finished screen's result to the screen that started it, as the system does. */
    private static void returnTo(Activity parent, Activity child) {
        // The child's own starting intent serves as the request, with the result code and data the
        // child set; those must be set first, which is why tests wait on finished before calling
        // this.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private static void finished(final Activity activity) throws InterruptedException {
        // Polls until the screen finishes itself, which the editors do only after their save
        // request is answered.
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                return activity.isFinishing();
            }
        });
    }

    private static void shows(final Activity activity, final String text) throws InterruptedException {
        // Polls the activity's visible texts for this string; used to wait for data that arrives
        // from the server.
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                return texts(activity).contains(text);
            }
        });
    }

    /** Leaves the edit-profile hub with its back button and hands its result to the profile tab. */
    private static void leave(MainActivity2 main, EditProfileActivity edit) {
        // The back button finishes the hub; its result goes to the main activity, and the idle
        // pass lets the profile tab apply it before its fields are read.
        tap(edit.findViewById(R.id.buttonLeft));
        returnTo(main, edit);
        ShadowLooper.idleMainLooper();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The signature is set on the server with code 3006 before the app starts, so it must come
     * from the server's profile, both on the tab and in the preferences' current user. The liked
     * count is waited on because counts arrive after the profile; the expected numbers follow from
     * clubWithALikedPost.
     */
    @Test
    public void ownProfileTabShowsTheServersProfileAndCounts() throws Exception {
        clubWithALikedPost();
        call(me, 3006, "{\"userId\":" + id(me) + ",\"whatsUp\":\"Chess and tea\"}");
        final MainActivity2 main = profileTab();
        shows(main, "Chess and tea");
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                return text(main, R.id.textViewLikedNum).equals("1");
            }
        });
        assertEquals("User13900000001", text(main, R.id.textViewUserName));
        assertEquals(user(me).get("userDisplayId").getAsString(), text(main, R.id.textViewUserDisplayId));
        assertEquals("0", text(main, R.id.textViewJoinedNum));
        assertEquals("1", text(main, R.id.textViewFollowedNum));
        assertEquals("1", text(main, R.id.textViewPostedNum));
        assertEquals("1", text(main, R.id.textViewLikedNum));
        assertEquals("Chess and tea", PreferenceUtil.getCurrentUserInfo().getWhatsUp());
    }

    /**
     * An avatar is uploaded before the app starts. The test waits until the preferences' current
     * user carries the same photo URL as the server, then expects that URL in the viewer's
     * PhotoUrl extra.
     */
    @Test
    public void avatarViewerSavesThePicture() throws Exception {
        uploadAvatar();
        MainActivity2 main = profileTab();
        shows(main, "User13900000001");
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                return user(me).get("profilePhotoUrl").getAsString().equals(PreferenceUtil.getCurrentUserInfo().getProfilePhotoUrl());
            }
        });
        tap(main.findViewById(R.id.imageViewUserProfilePhoto));
        DisplayProfilePhotoActivity viewer = next(DisplayProfilePhotoActivity.class).get();
        assertEquals(user(me).get("profilePhotoUrl").getAsString(), viewer.getIntent().getStringExtra("PhotoUrl"));

        final ImageView photo = (ImageView) viewer.findViewById(R.id.tvDisplayProfilePhoto);
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                return photo.getDrawable() != null;
            }
        });
        // A real long press: down, held past the long-press timeout, then up.
        long t = SystemClock.uptimeMillis();
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        photo.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100, 100, 0));
        ShadowLooper.idleMainLooper();
        // The viewer must still be open after the release that ends the long press, and the
        // dialog's first item must be the save label.
        assertFalse(viewer.isFinishing());
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("保存图片", dialog.getItems()[0].toString());
        dialog.clickOnItem(0);
        // Waits for any toast, raised once the save is done, then expects exactly one file in the
        // saved-image directory.
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        File saved = new File(Constant.STORAGE_PATH_SAVED_IMAGE);
        assertEquals(1, saved.list().length);
    }

    /** Gives me an avatar on the server, sent as the app's avatar editor sends it (3001). */
    private void uploadAvatar() throws Exception {
        // Sends the JPEG with code 3001 and waits for either callback; both set done, so the wait
        // ends on success or failure alike and the caller's own checks show which happened.
        final File jpeg = picture();
        List<String> files = new ArrayList<String>();
        files.add(jpeg.getPath());
        final boolean[] done = new boolean[1];
        NetworkUtil.asyncPost(RuntimeEnvironment.getApplication(), 3001,
                new RequestUpdateUserProfilePhoto(id(me)), files,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        done[0] = true;
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        done[0] = true;
                    }
                });
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                return done[0];
            }
        });
    }

    /** A real JPEG on the phone's storage, as a camera or gallery leaves one. */
    private static File picture() throws Exception {
        // A 120 by 80 RGB image with one red pixel, written by ImageIO as a JPEG under DCIM on
        // external storage; mkdirs creates DCIM first. Each call rewrites the same photo.jpg.
        BufferedImage image = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
        image.setRGB(10, 10, 0xff0000);
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/photo.jpg");
        file.getParentFile().mkdirs();
        ImageIO.write(image, "jpg", file);
        return file;
    }

    /**
     * With one like on my one 13-character post, likes per thousand written characters are 1 / 13
     * * 1000 = 76.92 to two places, the daily figure is expected as 1.00, and with no pictures
     * posted the per-picture figure is 0. The per-thousand field is polled because it fills after
     * a server reply.
     */
    @Test
    public void likeStatisticsShowLikesPerDayWordAndPicture() throws Exception {
        clubWithALikedPost();
        final MainActivity2 main = profileTab();
        shows(main, "User13900000001");
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                return text(main, R.id.textViewLikedNum).equals("1");
            }
        });
        tap(main.findViewById(R.id.layoutLiked));
        final ProfileLikeActivity likes = next(ProfileLikeActivity.class).get();
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                return text(likes, R.id.textViewAverageLikePerKwords).equals("76.92");
            }
        });
        assertEquals("1", text(likes, R.id.textViewBeingLikedTimes));
        assertEquals("1.00", text(likes, R.id.textViewAverageLikeDaily));
        assertEquals("0", text(likes, R.id.textViewAverageLikePerImage));
        assertEquals("共书写 13 字", text(likes, R.id.textViewAverageLikePerKwordsDescription));
    }

    /**
     * Gender and region are set on the server with codes 3004 and 3005; waiting for Hangzhou on
     * the tab ensures the profile has loaded before the hub opens. Gender 2 must show as 女, the
     * unset school and unbound Weibo each show their placeholder, and the student toggle is
     * hidden.
     */
    @Test
    public void editProfileHubShowsEachField() throws Exception {
        call(me, 3005, "{\"userId\":" + id(me) + ",\"locatedRegion\":\"Hangzhou\"}");
        call(me, 3004, "{\"userId\":" + id(me) + ",\"gender\":2}");
        MainActivity2 main = profileTab();
        shows(main, "Hangzhou");
        EditProfileActivity edit = editProfile(main);
        assertEquals("User13900000001", text(edit, R.id.tvProfileUserName));
        assertEquals(user(me).get("userDisplayId").getAsString(), text(edit, R.id.tvProfileUserID));
        assertEquals("女", text(edit, R.id.tvProfileGender));
        assertEquals("Hangzhou", text(edit, R.id.tvProfileLocation));
        assertEquals("未设置", text(edit, R.id.tvProfileSchool));
        assertEquals("未绑定", text(edit, R.id.tvProfileSinaWeibo));
        assertEquals(View.GONE, edit.findViewById(R.id.btnEditProfileIsStudent).getVisibility());
        assertFalse(edit.findViewById(R.id.tvProfileIsStudent).isShown());
    }

    /**
     * The gallery pick is read from the application's started list and answered with a JPEG on the
     * photo screen. The crop screen saves, its result returns to the photo screen, which uploads
     * and finishes, and results then travel up to the hub and the main screen. This is the first
     * picture the fresh server stores; its URL is expected to end in /pic/0.jpg and to match the
     * preferences' current user.
     */
    @Test
    public void changeAvatarCropsAndUploadsThePicture() throws Exception {
        MainActivity2 main = profileTab();
        shows(main, "User13900000001");
        EditProfileActivity edit = editProfile(main);
        tap(edit.findViewById(R.id.btnEditProfilePhoto));
        EditProfilePhotoActivity photo = next(EditProfilePhotoActivity.class).get();

        tap(photo.findViewById(R.id.btnEditProfilePhotoByGallery));
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(photo).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        CropImageActivity crop = next(CropImageActivity.class).get();
        tap(crop.findViewById(R.id.save));
        returnTo(photo, crop);
        finished(photo);
        returnTo(edit, photo);
        leave(main, edit);

        String url = user(me).get("profilePhotoUrl").getAsString();
        assertTrue(url.endsWith("/pic/0.jpg"));
        assertEquals(url, PreferenceUtil.getCurrentUserInfo().getProfilePhotoUrl());
    }

    /**
     * An empty box disables save. The name typed with three spaces comes back with one on the hub,
     * the tab, the server and in the preferences, so runs of spaces are collapsed before saving.
     */
    @Test
    public void editNameKeepsSaveOffWhenEmptyThenSavesTheName() throws Exception {
        MainActivity2 main = profileTab();
        shows(main, "User13900000001");
        EditProfileActivity edit = editProfile(main);
        tap(edit.findViewById(R.id.btnEditProfileUserName));
        EditProfileNameActivity name = next(EditProfileNameActivity.class).get();
        EditText box = (EditText) name.findViewById(R.id.edtTextInSetting);
        View save = name.findViewById(R.id.buttonRight);

        box.setText("");
        assertFalse(save.isEnabled());
        box.setText("Li   Lei");
        assertTrue(save.isEnabled());
        tap(save);
        finished(name);
        returnTo(edit, name);
        assertEquals("Li Lei", text(edit, R.id.tvProfileUserName));
        leave(main, edit);

        assertEquals("Li Lei", text(main, R.id.textViewUserName));
        assertEquals("Li Lei", user(me).get("userName").getAsString());
        assertEquals("Li Lei", PreferenceUtil.getCurrentUserInfo().getUserName());
    }

    /**
     * The other user takes cox_pal first with code 3003. Saving the same ID for me gives the
     * server-error toast and leaves my stored ID unchanged; a free ID then saves and shows on the
     * tab.
     */
    @Test
    public void editUserIdRefusesATakenIdAndSavesAFreeOne() throws Exception {
        call(other, 3003, "{\"userId\":" + id(other) + ",\"userDisplayId\":\"cox_pal\"}");
        MainActivity2 main = profileTab();
        shows(main, "User13900000001");
        EditProfileActivity edit = editProfile(main);
        saveUserId(edit, "cox_pal");
        assertEquals("服务器错误", ShadowToast.getTextOfLatestToast());
        assertFalse(user(me).get("userDisplayId").getAsString().equals("cox_pal"));

        saveUserId(edit, "lilei_90");
        leave(main, edit);

        assertEquals("lilei_90", text(main, R.id.textViewUserDisplayId));
        assertEquals("lilei_90", user(me).get("userDisplayId").getAsString());
    }

    /**
     * The box holds 16 characters with the cursor at the end; appending a 17th leaves the text
     * unchanged, so the box caps IDs at 16 characters, and that 16-character ID then saves as it
     * is.
     */
    @Test
    public void editUserIdKeepsTheIdWhenA17thCharacterIsTyped() throws Exception {
        MainActivity2 main = profileTab();
        shows(main, "User13900000001");
        EditProfileActivity edit = editProfile(main);
        tap(edit.findViewById(R.id.btnEditProfileUserID));
        EditProfileDisplayIDActivity displayId = next(EditProfileDisplayIDActivity.class).get();
        EditText box = (EditText) displayId.findViewById(R.id.edtTextInSetting);
        box.setText("abcdefghijklmnop");
        box.setSelection(16);
        box.getText().append("q");
        assertEquals("abcdefghijklmnop", box.getText().toString());
        tap(displayId.findViewById(R.id.buttonRight));
        finished(displayId);
        assertEquals("abcdefghijklmnop", user(me).get("userDisplayId").getAsString());
    }

    /** Types an ID on the user-ID screen opened from the hub, saves it and hands its result back. */
    private static void saveUserId(EditProfileActivity edit, String id) throws Exception {
        // Waits for the ID screen to finish even when the server refuses the ID, as it does for a
        // taken one, then hands its result to the hub.
        tap(edit.findViewById(R.id.btnEditProfileUserID));
        EditProfileDisplayIDActivity displayId = next(EditProfileDisplayIDActivity.class).get();
        ((EditText) displayId.findViewById(R.id.edtTextInSetting)).setText(id);
        tap(displayId.findViewById(R.id.buttonRight));
        finished(displayId);
        returnTo(edit, displayId);
    }

    /**
     * Dialog item 1 must save gender 1, show 男 on the hub and put the male icon on the tab; the
     * hub label is polled because the change follows a server reply.
     */
    @Test
    public void genderChoiceIsSavedAndShown() throws Exception {
        MainActivity2 main = profileTab();
        shows(main, "User13900000001");
        final EditProfileActivity edit = editProfile(main);
        tap(edit.findViewById(R.id.btnEditProfileGender));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                return text(edit, R.id.tvProfileGender).equals("男");
            }
        });
        leave(main, edit);

        assertEquals(1, user(me).get("gender").getAsInt());
        assertEquals(R.drawable.gender_icon_male,
                shadowOf(((ImageView) main.findViewById(R.id.imageViewGender)).getDrawable()).getCreatedFromResId());
    }

    /**
     * The typed region must reach the server and show on the tab once the hub has returned.
     */
    @Test
    public void editLocationSavesTheRegion() throws Exception {
        MainActivity2 main = profileTab();
        shows(main, "User13900000001");
        EditProfileActivity edit = editProfile(main);
        tap(edit.findViewById(R.id.btnEditProfileLocation));
        EditProfileLocationActivity location = next(EditProfileLocationActivity.class).get();
        ((EditText) location.findViewById(R.id.edtTextInSetting)).setText("Shanghai Pudong");
        tap(location.findViewById(R.id.buttonRight));
        finished(location);
        returnTo(edit, location);
        leave(main, edit);

        assertEquals("Shanghai Pudong", text(main, R.id.textViewLocatedRegion));
        assertEquals("Shanghai Pudong", user(me).get("locatedRegion").getAsString());
    }

    /**
     * Knight to f3 is 12 characters and the counter reads (58), so 12 + 58 = 70.
     */
    @Test
    public void editSignatureSavesTheSignature() throws Exception {
        MainActivity2 main = profileTab();
        shows(main, "User13900000001");
        EditProfileActivity edit = editProfile(main);
        tap(edit.findViewById(R.id.btnEditProfileWhatsUp));
        EditProfileWhatsUpActivity whatsUp = next(EditProfileWhatsUpActivity.class).get();
        ((EditText) whatsUp.findViewById(R.id.textViewComposeText)).setText("Knight to f3");
        assertEquals("(58)", text(whatsUp, R.id.textViewWordCounter));
        tap(whatsUp.findViewById(R.id.buttonRight));
        finished(whatsUp);
        returnTo(edit, whatsUp);
        leave(main, edit);

        assertEquals("Knight to f3", text(main, R.id.textViewWhatsUp));
        assertEquals("Knight to f3", user(me).get("whatsUp").getAsString());
    }

    private static void pick(Activity activity, int list, int position) {
        ListView view = (ListView) activity.findViewById(list);
        tapRow(view, position);
    }

    /**
     * Polls until the list's adapter holds exactly count rows, since the picker lists fill from
     * server replies.
     */
    private static void rows(final Activity activity, final int list, final int count) throws InterruptedException {
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                return ((ListView) activity.findViewById(list)).getAdapter().getCount() == count;
            }
        });
    }

    @Test
    public void schoolInfoIsPickedThroughTheSchoolPickers() throws Exception {
        MainActivity2 main = profileTab();
        shows(main, "User13900000001");
        EditProfileActivity edit = editProfile(main);
        tap(edit.findViewById(R.id.btnEditProfileUniversity));
        ActivityController<EditSchoolInformationActivity> schoolScreen = next(EditSchoolInformationActivity.class);
        EditSchoolInformationActivity school = schoolScreen.get();

        // Hot schools, home provinces and countries (214, 133, 209): 2 + 3 + 3 rows under 3 titles.
        tap(school.findViewById(R.id.layoutSelectUniversity));
        SelectSchoolActivity schools = next(SelectSchoolActivity.class).get();
        // With a title before each group, rows run title at 0, hot schools at 1 and 2, title at 3,
        // provinces at 4 to 6, title at 7 and countries at 8 to 10, 11 in all. So 9 is the second
        // country, 10 the third, which leads to the states, and 4 the first province.
        rows(schools, android.R.id.list, 11);
        // A country's schools (212), then the US states (210) and a state's schools (211).
        pick(schools, android.R.id.list, 9);
        SelectUniversityActivity abroad = next(SelectUniversityActivity.class).get();
        rows(abroad, R.id.select_list, 1);
        assertTrue(texts(abroad).contains("Thames College"));
        tap(abroad.findViewById(R.id.buttonLeft));
        pick(schools, android.R.id.list, 10);
        SelectProvinceActivity states = next(SelectProvinceActivity.class).get();
        rows(states, R.id.select_list, 2);
        pick(states, R.id.select_list, 0);
        SelectUniversityActivity state = next(SelectUniversityActivity.class).get();
        rows(state, R.id.select_list, 1);
        assertTrue(texts(state).contains("Pacific State University"));
        tap(state.findViewById(R.id.buttonLeft));
        tap(states.findViewById(R.id.buttonLeft));
        // A province's schools (134); the chosen school comes back to the school screen.
        pick(schools, android.R.id.list, 4);
        SelectUniversityActivity beijing = next(SelectUniversityActivity.class).get();
        rows(beijing, R.id.select_list, 1);
        pick(beijing, R.id.select_list, 0);
        // The school screen is single-task, so the chosen school reaches it through onNewIntent.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK,
                school.getPackageManager().getActivityInfo(school.getComponentName(), 0).launchMode);
        schoolScreen.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("North Lake University", text(school, R.id.textViewValueUniversity));

        tap(school.findViewById(R.id.layoutSelectMajor));
        SelectDepartmentActivity departments = next(SelectDepartmentActivity.class).get();
        rows(departments, R.id.select_list, 3);
        // Row 1 of the departments must be stored as departmentId 2 and shown as Mathematics.
        pick(departments, R.id.select_list, 1);
        returnTo(school, departments);
        tap(school.findViewById(R.id.layoutSelectEntranceYear));
        SelectEnrollmentYearActivity years = next(SelectEnrollmentYearActivity.class).get();
        pick(years, R.id.select_list, 2);
        returnTo(school, years);
        // The expected year is computed rather than fixed: row 2 of the year list must map to the
        // current year minus 2.
        int year = Calendar.getInstance().get(Calendar.YEAR) - 2;

        tap(school.findViewById(R.id.btnSubmit));
        finished(school);
        returnTo(edit, school);
        leave(main, edit);

        assertEquals("North Lake University", text(main, R.id.textViewUniversity));
        assertEquals("Mathematics", text(main, R.id.textViewDepartment));
        assertEquals(year + " 年入学", text(main, R.id.textViewGrade));
        JsonObject stored = user(me);
        assertEquals(1, stored.get("schoolId").getAsInt());
        assertEquals(2, stored.get("departmentId").getAsInt());
        assertEquals(year, stored.get("enrollmentYear").getAsInt());
        assertEquals(1, PreferenceUtil.getCurrentSchoolId());
    }

    /**
     * Binding uses the current WeiboService account: its uid, as a string, is stored as wbUId and
     * its screen name shows on the hub. A second tap asks to confirm the unbind; the positive
     * button clears wbUId to an empty string and the hub shows the unbound label again.
     */
    @Test
    public void weiboIsBoundThenUnbound() throws Exception {
        MainActivity2 main = profileTab();
        shows(main, "User13900000001");
        final EditProfileActivity edit = editProfile(main);
        tap(edit.findViewById(R.id.btnEditProfileSinaWeibo));
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                return "已绑定".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        String weiboUid = String.valueOf(WeiboService.account);
        assertEquals(weiboUid, user(me).get("wbUId").getAsString());
        assertEquals(WeiboService.users.get(WeiboService.account).screenName,
                text(edit, R.id.tvProfileSinaWeibo));

        tap(edit.findViewById(R.id.btnEditProfileSinaWeibo));
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                return text(edit, R.id.tvProfileSinaWeibo).equals("未绑定");
            }
        });
        assertEquals("", user(me).get("wbUId").getAsString());
    }

    /** Opens the other user's page from their post on the home feed, the club I follow. */
    private UserHomepageActivity otherUsersPage() throws Exception {
        // Seeds the club first so the home feed holds the other's post, then switches to the home
        // tab.
        clubWithALikedPost();
        MainActivity2 main = profileTab();
        tap(main.findViewById(R.id.id_layoutTabItem1));
        final ListView feed = (ListView) main.findViewById(android.R.id.list);
        // The feed's author is tapped once a row shows the name: the start-up load may still be out.
        final TextView[] author = new TextView[1];
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                // Checks each shown row for the other's name, trimmed; the adapter may be null or
                // empty before the feed arrives, and the matching TextView is kept in author to be
                // tapped.
                for (int n = 0; feed.getAdapter() != null && n < feed.getAdapter().getCount(); n++) {
                    TextView name = (TextView) shownRow(feed, n).findViewById(R.id.userName);
                    if (name != null && name.getText().toString().trim().equals("User13900000002")) {
                        author[0] = name;
                        return true;
                    }
                }
                return false;
            }
        });
        tap(author[0]);
        final UserHomepageActivity page = next(UserHomepageActivity.class).get();
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                return text(page, R.id.textViewUserName).equals("User13900000002");
            }
        });
        return page;
    }

    /**
     * The other created one club and posted once. Once the page loads, the contacts table must
     * hold their nick under AESUtil.encrypt of their id as a string.
     */
    @Test
    public void otherUsersHomepageShowsTheirProfileAndCounts() throws Exception {
        final UserHomepageActivity page = otherUsersPage();
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                return text(page, R.id.textViewJoinedNum).equals("1");
            }
        });
        assertEquals("1", text(page, R.id.textViewPostedNum));
        assertEquals(View.VISIBLE, page.findViewById(R.id.btnChat).getVisibility());
        assertEquals("User13900000002", ContactsDatabase.GetContactFromDatabase(AESUtil.encrypt("" + id(other))).getNick());
    }

    /**
     * The top-right button opens a dialog whose button1 leads to the report screen. Reporting with
     * no reason chosen gives a toast and keeps the screen open; after the slander choice the
     * report finishes, and the server stores code 244 with both user ids and the reason's text.
     */
    @Test
    public void reportingAUserSendsTheReason() throws Exception {
        UserHomepageActivity page = otherUsersPage();
        tap(page.findViewById(R.id.buttonRight));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.button1));
        ReportActivity report = next(ReportActivity.class).get();
        tap(report.findViewById(R.id.btnReport));
        assertEquals("请选择举报原因", ShadowToast.getTextOfLatestToast());
        assertFalse(report.isFinishing());
        tap(report.findViewById(R.id.btnSlander));
        tap(report.findViewById(R.id.btnReport));
        finished(report);

        JsonObject stored = server.records("reports").get(0);
        assertEquals(244, stored.get("code").getAsInt());
        assertEquals(id(me), stored.get("fromUserId").getAsInt());
        assertEquals(id(other), stored.get("targetUserId").getAsInt());
        assertEquals("诽谤他人", stored.get("description").getAsString());
    }

    /**
     * IMUtil.getUser gives the chat name for the other's id. My sent text and an incoming reply
     * must both show; the conversation holds those 2 messages with 0 unread, so the open chat
     * counts the reply as read.
     */
    @Test
    public void chatSendsTextAndShowsTheirMessages() throws Exception {
        UserHomepageActivity page = otherUsersPage();
        tap(page.findViewById(R.id.btnChat));
        final ChatActivity chat = next(ChatActivity.class).get();
        String them = IMUtil.getUser(id(other));
        assertTrue(texts(chat).contains("User13900000002"));

        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("Game tonight?");
        tap(chat.findViewById(R.id.btn_send));
        shows(chat, "Game tonight?");
        EMChatManager.getInstance().receiveMessage(them, "Sure, 8pm");
        shows(chat, "Sure, 8pm");
        assertEquals(2, EMChatManager.getInstance().getConversation(them).getAllMessages().size());
        assertEquals(0, EMChatManager.getInstance().getConversation(them).getUnreadMsgCount());
    }

    /**
     * The other is blacklisted by chat name before the list opens. The row's name fills in later
     * as the other's nick, so it is polled; removing needs the dialog's confirm, after which the
     * list turns to its blank page and the blacklist is empty.
     */
    @Test
    public void blacklistShowsNamesAndRemovesAUser() throws Exception {
        final MainActivity2 main = profileTab();
        shows(main, "User13900000001");
        String them = IMUtil.getUser(id(other));
        EMContactManager.getInstance().addUserToBlackList(them);
        tap(main.findViewById(R.id.layoutSettings));
        SettingActivity settings = next(SettingActivity.class).get();
        tap(settings.findViewById(R.id.btnChatBlackList));
        final HXBlacklistActivity blacklist = next(HXBlacklistActivity.class).get();
        ListView list = (ListView) blacklist.findViewById(R.id.list);
        final View row = shownRow(list, 0);
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                return ((TextView) row.findViewById(R.id.name)).getText().toString().equals("User13900000002");
            }
        });
        tap(row.findViewById(R.id.buttonRemoveBlackList));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.buttonRight));
        TestSupport.waitForBlankPage(blacklist);
        assertTrue(EMContactManager.getInstance().getBlackListUsernames().isEmpty());
    }

    @Test
    public void weiboBoundToAnotherUserIsRefused() throws Exception {
        WeiboService.User weibo = new WeiboService.User();
        weibo.uid = 5550001L;
        weibo.screenName = "Taken";
        WeiboService.users.put(weibo.uid, weibo);
        WeiboService.account = weibo.uid;
        call(other, 106, "{\"userId\":" + id(other) + ",\"wbUid\":\"5550001\"}");
        MainActivity2 main = profileTab();
        shows(main, "User13900000001");
        EditProfileActivity edit = editProfile(main);
        tap(edit.findViewById(R.id.btnEditProfileSinaWeibo));
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                return "该微博已被绑定".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals("未绑定", text(edit, R.id.tvProfileSinaWeibo));
        assertEquals("", user(me).get("wbUId").getAsString());
    }

    @Test
    public void weiboBindRefusedByTheServerStaysUnbound() throws Exception {
        MainActivity2 main = profileTab();
        shows(main, "User13900000001");
        EditProfileActivity edit = editProfile(main);
        // The session has expired on the server, so it answers the bind with 4002.
        user(me).addProperty("token", "stale");
        tap(edit.findViewById(R.id.btnEditProfileSinaWeibo));
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        // Any toast is awaited first, then it must be the server-error text, with nothing bound on
        // the hub or the server.
        assertEquals("服务器错误", ShadowToast.getTextOfLatestToast());
        assertEquals("未绑定", text(edit, R.id.tvProfileSinaWeibo));
        assertEquals("", user(me).get("wbUId").getAsString());
    }

    /**
     * With the chat session logged out, opening the blacklist shows a dialog whose right button
     * offers to log in again; tapping it clears the current user id to -1 and starts
     * WelcomeActivity.
     */
    @Test
    public void blacklistWithoutChatLoginOffersToLogInAgain() throws Exception {
        MainActivity2 main = profileTab();
        shows(main, "User13900000001");
        // The chat service's session is gone (e.g. logged out elsewhere).
        EMChatManager.getInstance().logout();
        tap(main.findViewById(R.id.layoutSettings));
        tap(next(SettingActivity.class).get().findViewById(R.id.btnChatBlackList));
        next(HXBlacklistActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("重新登录", ((TextView) dialog.findViewById(R.id.buttonRight)).getText().toString());
        tap(dialog.findViewById(R.id.buttonRight));
        assertEquals(-1, PreferenceUtil.getCurrentUserId());
        next(WelcomeActivity.class);
    }
}
