/*
 * Robolectric tests that walk the app's launch path against a local test server, which is started
 * before each test and stopped after it. Each test builds one screen, follows the screens it
 * starts with next(...), and polls with waitFor until asynchronous replies have landed. The tests
 * then check views, the force-update preference, the chat manager's current user and the fragment
 * manager's pages. Tests that need a session sign up and sign in on the server before the first
 * screen is built, so the app starts already logged in.
 */
package com.jalmevik.teamie.activity;

import static com.jalmevik.teamie.TestSupport.next;
import static com.jalmevik.teamie.TestSupport.signIn;
import static com.jalmevik.teamie.TestSupport.signUp;
import static com.jalmevik.teamie.TestSupport.startServer;
import static com.jalmevik.teamie.TestSupport.tap;
import static com.jalmevik.teamie.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.jalmevik.teamie.R;
import com.jalmevik.teamie.TestSupport;
import com.jalmevik.teamie.fragment.DiscoveryFragment;
import com.jalmevik.teamie.fragment.HomeFragment;
import com.jalmevik.teamie.fragment.NotificationFragment;
import com.jalmevik.teamie.fragment.ProfileFragment;
import com.jalmevik.teamie.server.TeamieServer;
import com.jalmevik.teamie.util.IMUtil;
import com.jalmevik.teamie.util.PreferenceUtil;
import com.easemob.chat.EMChatManager;
import com.google.gson.JsonObject;
import android.support.v4.app.Fragment;
import org.robolectric.shadows.ShadowDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;


/** The app's start: intro slides, welcome screen, auto-login and the main screen's tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private TeamieServer server;

    @Before
    public void setUp() throws Exception {
        // A new server for every test keeps records and changed settings, such as the minimum
        // version, from carrying over into the next test.
        server = startServer();
    }

    @After
    public void tearDown() throws InterruptedException {
        // Runs before stop(), so requests the app still has pending are dealt with while the
        // server is up.
        TestSupport.finishRequests();
        server.stop();
    }

    /**
     * Sends one horizontal swipe as down, move and up events, 0, 10 and 20 ms after now, at y 300
     * starting from x 300; dx -150 ends the finger at x 150, a leftward swipe.
     */
    private static void drag(View view, float dx) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 300 + dx, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 300 + dx, 300, 0));
    }

    @Test
    public void firstRunShowsTheSlidesThenTheWelcomeScreen() throws Exception {
        // setup() takes the splash screen through create, start and resume; on a first run it
        // starts the slide screen that next() picks up.
        Robolectric.buildActivity(SplashActivity.class).setup();
        WelcomeSlideActivity slides = next(WelcomeSlideActivity.class).get();
        View parent = slides.findViewById(R.id.welcomeParentLayout);

        drag(parent, -150);
        // Lets 600 ms of main-looper time pass between the two swipes, so the first page change
        // settles before the second swipe, which leaves the last slide.
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        drag(parent, -150);

        final WelcomeActivity welcome = next(WelcomeActivity.class).get();
        View choices = welcome.findViewById(R.id.linearLayoutLoginAndSignUp);
        // The app-name image only turns visible after a delay, so the test polls for it before
        // checking that the login/sign-up row shows and the invite-code box stays invisible.
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                return welcome.findViewById(R.id.imageViewAppName).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.VISIBLE, choices.getVisibility());
        assertEquals(View.INVISIBLE, welcome.findViewById(R.id.edt_invite_code).getVisibility());
    }

    @Test
    public void welcomeScreenBlocksAnAppOlderThanTheServerAllows() throws Exception {
        // Raises the minimum version the server reports to 2.0.0; the welcome screen is expected
        // to record a forced update in preferences and show a blocking dialog.
        server.settings().addProperty("minAndroidVersion", "2.0.0");
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                return PreferenceUtil.getForceUpdateStatus();
            }
        });
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void signedInUserLogsInToChatAndReachesTheMainScreen() throws Exception {
        // Sign-up and sign-in happen before the splash screen is built, so it takes the auto-login
        // path straight to the main screen.
        JsonObject user = signUp(server, "13800000001", "secret1");
        signIn(user, "secret1");
        Robolectric.buildActivity(SplashActivity.class).setup();

        final MainActivity2 main = next(MainActivity2.class).get();
        // The chat account logged in must be the IM user derived from the server's numeric userId.
        assertEquals(IMUtil.getUser(user.get("userId").getAsInt()), EMChatManager.getInstance().getCurrentUser());
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                // Polls the static MainActivity2.getVersion until it is set, so the fragment check
                // runs only after that startup step.
                return MainActivity2.getVersion != null;
            }
        });
        // The first fragment the main screen adds is the home page.
        assertTrue(main.getSupportFragmentManager().getFragments().get(0) instanceof HomeFragment);
    }

    @Test
    public void mainScreenTabsShowTheirPagesAndThePostButtonOpensThePostTypes() throws Exception {
        signIn(signUp(server, "13800000002", "secret2"), "secret2");
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();

        // Tabs are tapped in the order 2, 3, 4, then 1, so every tap changes the page and the loop
        // ends on home; pages[i] is the fragment expected for tabs[i].
        int[] tabs = {R.id.id_layoutTabItem2, R.id.id_layoutTabItem3, R.id.id_layoutTabItem4, R.id.id_layoutTabItem1};
        Class<?>[] pages = {DiscoveryFragment.class, NotificationFragment.class, ProfileFragment.class, HomeFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            tap(main.findViewById(tabs[i]));
            // Runs the pending fragment transaction before visibility is checked.
            ShadowLooper.idleMainLooper();
            for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
                // Each added fragment must be visible exactly when it is the expected page; e.g.
                // after tab 3 only NotificationFragment is visible, while Discovery, Profile and
                // Home are hidden.
                assertEquals(fragment.getClass() == pages[i], fragment.isVisible());
            }
        }
        tap(main.findViewById(R.id.id_layoutTabItemPost));
        // The post button must have started the post-type selection screen as the next activity.
        next(SelectPostFeedTypeActivity.class);
    }
}
