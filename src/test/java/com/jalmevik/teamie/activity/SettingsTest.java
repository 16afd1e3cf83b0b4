package com.jalmevik.teamie.activity;

import static com.jalmevik.teamie.TestSupport.next;
import static com.jalmevik.teamie.TestSupport.signIn;
import static com.jalmevik.teamie.TestSupport.signUp;
import static com.jalmevik.teamie.TestSupport.startServer;
import static com.jalmevik.teamie.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonObject;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.TestSupport;
import com.jalmevik.teamie.fragment.ProfileFragment;
import com.jalmevik.teamie.manager.ThemeManager;
import com.jalmevik.teamie.server.TeamieServer;
import com.jalmevik.teamie.util.PreferenceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Settings and the remaining screens: theme, cache, version, slides, settings rows, sharing, developer, long image, club picker. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private TeamieServer server;
    private JsonObject user;
    /** Every image the app asked the image loader for; only localhost ones are fetched. */
    private final List<String> images = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        server = startServer();
        user = signUp(server, "13800000161", "secret16");
        signIn(user, "secret16");
        ImageLoader.getInstance().destroy();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(RuntimeEnvironment.getApplication())
                .imageDownloader(new BaseImageDownloader(RuntimeEnvironment.getApplication()) {
                    @Override
                    public InputStream getStream(String uri, Object extra) throws IOException {
                        images.add(uri);
                        if (!"localhost".equals(Uri.parse(uri).getHost())) {
                            throw new IOException("no host but localhost in tests: " + uri);
                        }
                        return super.getStream(uri, extra);
                    }
                }).build());
    }

    @After
    public void tearDown() {
        ImageLoader.getInstance().destroy();
        if (ThemeManager.getCurrentThemeType() != 0) {
            ThemeManager.changeTheme();
        }
        server.stop();
    }

    /** The main screen's profile tab, as the signed-in user sees it. */
    private MainActivity2 profileTab() throws Exception {
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        main.findViewById(R.id.id_layoutTabItem4).performClick();
        ShadowLooper.idleMainLooper();
        return main;
    }

    private SettingActivity settings() throws Exception {
        profileTab().findViewById(R.id.layoutSettings).performClick();
        return next(SettingActivity.class).get();
    }

    @Test
    public void themeSwitchRedrawsTheMainScreenAtTheProfileTabInTheNightTheme() throws Exception {
        MainActivity2 main = profileTab();
        main.findViewById(R.id.switchButton_changeTheme).performClick();
        assertTrue(main.isFinishing());
        assertEquals(1, PreferenceUtil.getCurrentTheme());

        next(ChangeThemeActivity.class);
        MainActivity2 night = next(MainActivity2.class).get();
        assertEquals(4, MainActivity2.mMode);
        View page = (View) night.findViewById(R.id.textViewUserName).getParent();
        assertEquals(0xFF202020, ((ColorDrawable) page.getBackground()).getColor());
    }

    @Test
    public void clearCacheEmptiesTheImageDiskCache() throws Exception {
        String url = "https://localhost/pic/0.jpg";
        ImageLoader.getInstance().getDiskCache().save(url, new ByteArrayInputStream(new byte[]{1, 2, 3}), null);
        assertTrue(ImageLoader.getInstance().getDiskCache().get(url).exists());

        settings().findViewById(R.id.btnClearCache).performClick();
        assertFalse(ImageLoader.getInstance().getDiskCache().get(url).exists());
        assertEquals("缓存已清理！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void versionRowOffersTheUpdateTheServerAnnounced() throws Exception {
        server.settings().addProperty("latestAndroidVersion", "9.9.9");
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                return "9.9.9".equals(MainActivity2.getVersion);
            }
        });
        assertEquals(View.VISIBLE, main.findViewById(R.id.id_dotTabBar4).getVisibility());
        main.findViewById(R.id.id_layoutTabItem4).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, main.findViewById(R.id.red_dot_setting).getVisibility());
        main.findViewById(R.id.layoutSettings).performClick();
        SettingActivity settings = next(SettingActivity.class).get();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.red_dot_current_version).getVisibility());

        settings.findViewById(R.id.btnCurrentVersion).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Club 有新版本啦！", ((android.widget.TextView) dialog.findViewById(R.id.textViewAlertDialogTitle)).getText().toString());
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.red_dot_current_version).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.red_dot_setting).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.id_dotTabBar4).getVisibility());
        dialog.findViewById(R.id.buttonLeft).performClick();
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
        main.findViewById(R.id.id_layoutTabItem4).performClick();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.layoutSettings).performClick();
        SettingActivity settings = next(SettingActivity.class).get();
        assertEquals("1.0.4.73", ((android.widget.TextView) settings.findViewById(R.id.txtClubVersion)).getText().toString());
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.red_dot_current_version).getVisibility());

        settings.findViewById(R.id.btnCurrentVersion).performClick();
        assertEquals("当前版本为最新版本！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void welcomeSlidesReplayFromSettingsAndATapClosesThem() throws Exception {
        settings().findViewById(R.id.btnWelcomePage).performClick();
        WelcomeSlideActivity slides = next(WelcomeSlideActivity.class).get();
        View parent = slides.findViewById(R.id.welcomeParentLayout);
        long t = SystemClock.uptimeMillis();
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 302, 301, 0));
        assertTrue(slides.isFinishing());
    }

    @Test
    public void settingsRowsOpenShieldListDraftsBlacklistAndLogOut() throws Exception {
        SettingActivity settings = settings();
        settings.findViewById(R.id.btnFeedShield).performClick();
        next(FeedShieldActivity.class);
        settings.findViewById(R.id.btnFeedDraft).performClick();
        next(FeedDraftActivity.class);
        settings.findViewById(R.id.btnChatBlackList).performClick();
        next(HXBlacklistActivity.class);

        settings.findViewById(R.id.btnLogOut).performClick();
        next(WelcomeActivity.class);
        assertEquals(-1, PreferenceUtil.getCurrentUserId());
        assertFalse(com.jalmevik.teamie.TeamieApplication.mPushAgent.isEnabled());
        assertFalse(server.records("users").get(0).has("token"));
    }
}
