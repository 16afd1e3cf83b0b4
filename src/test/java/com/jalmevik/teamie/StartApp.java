/*
 * run drives the whole flow in one test, and the helpers work around it. show lets pending
 * main-looper work run before printing a screen. drag swipes the slides. TestSupport.next waits
 * for each screen the app starts and builds it. The second launch reuses the preferences the first
 * login left in the same run.
 */
package com.jalmevik.teamie;

import static com.jalmevik.teamie.TestSupport.next;
import static com.jalmevik.teamie.TestSupport.tap;
import static com.jalmevik.teamie.TestSupport.texts;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalmevik.teamie.activity.LoginActivity;
import com.jalmevik.teamie.activity.MainActivity2;
import com.jalmevik.teamie.activity.SplashActivity;
import com.jalmevik.teamie.activity.WelcomeActivity;
import com.jalmevik.teamie.activity.WelcomeSlideActivity;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.server.TeamieServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The start command: runs the app under Robolectric against the backend stand-in, from the
 * launcher through its own flow, and prints each screen it reaches with the texts it shows.
 * First run: intro slides, welcome, log in as a user the stand-in holds, the main screen's tabs;
 * then a second launch with that user signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * Advancing the main looper one second runs posted and delayed tasks due in that time, so
     * texts they set appear in the printout.
     */
    private static void show(Activity activity) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + texts(activity));
    }

    private static void drag(View view) {
        long t = SystemClock.uptimeMillis();
        // A press at (300,300) that moves 150 px left and lifts 20 ms later is a leftward swipe on
        // the slide layout.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 150, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 150, 300, 0));
        // Idling 600 ms lets the page change finish before the next swipe or the next screen
        // check.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
    }

    @Test
    public void run() throws Exception {
        // Starting the server sets NetworkUtil.TEAMIE_SERVER_ADDR, so this must come before any
        // screen that sends a request.
        TeamieServer server = TestSupport.startServer();
        // The user must exist on the server before the login screen submits the same phone and
        // password.
        TestSupport.signUp(server, "13800138000", "teamie");
        System.out.println("== backend stand-in at " + NetworkUtil.TEAMIE_SERVER_ADDR + ", user 13800138000 / teamie");

        // setup() runs the splash through create, start and resume, and the screen it then starts
        // is read by next.
        show(Robolectric.buildActivity(SplashActivity.class).setup().get());
        WelcomeSlideActivity slides = next(WelcomeSlideActivity.class).get();
        show(slides);
        // run swipes twice before it expects WelcomeActivity to start.
        drag(slides.findViewById(R.id.welcomeParentLayout));
        drag(slides.findViewById(R.id.welcomeParentLayout));
        WelcomeActivity welcome = next(WelcomeActivity.class).get();
        show(welcome);
        tap(welcome.findViewById(R.id.btnLoginWithoutInviteCode));
        LoginActivity login = next(LoginActivity.class).get();
        show(login);
        ((TextView) login.findViewById(R.id.editTextMobile)).setText("13800138000");
        ((TextView) login.findViewById(R.id.editTextPassword)).setText("teamie");
        // The login reply arrives on the main looper, and next keeps idling it for up to 30
        // seconds until MainActivity2 is started.
        tap(login.findViewById(R.id.btnLogin));
        MainActivity2 main = next(MainActivity2.class).get();
        showTabs(main);

        System.out.println("== second launch, signed in");
        // No login screen is expected this time; the splash must go straight to the main screen on
        // the stored login.
        show(Robolectric.buildActivity(SplashActivity.class).setup().get());
        showTabs(next(MainActivity2.class).get());
        server.stop();
    }

    private static void showTabs(MainActivity2 main) {
        // Each tab is tapped in turn and the screen is printed after each tap, so every tab's
        // content is shown once.
        int[] tabs = {R.id.id_layoutTabItem1, R.id.id_layoutTabItem2, R.id.id_layoutTabItem3, R.id.id_layoutTabItem4};
        for (int tab : tabs) {
            tap(main.findViewById(tab));
            show(main);
        }
    }
}
