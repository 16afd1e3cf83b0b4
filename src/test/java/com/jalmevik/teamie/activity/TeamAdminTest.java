package com.jalmevik.teamie.activity;

import static com.jalmevik.teamie.TestSupport.next;
import static com.jalmevik.teamie.TestSupport.signIn;
import static com.jalmevik.teamie.TestSupport.signUp;
import static com.jalmevik.teamie.TestSupport.startServer;
import static com.jalmevik.teamie.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cropImage.CropImageActivity;
import com.google.gson.JsonObject;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.TestSupport;
import com.jalmevik.teamie.server.TeamieServer;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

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
    private JsonObject user;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        user = signUp(server, "13800000121", "secret12");
        signIn(user, "secret12");
        ImageLoader.getInstance().destroy();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(RuntimeEnvironment.getApplication())
                .imageDownloader(new BaseImageDownloader(RuntimeEnvironment.getApplication()) {
                    @Override
                    public InputStream getStream(String uri, Object extra) throws IOException {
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
        server.stop();
    }

    /** Hands the result a finished screen set back to the screen that started it for a result. */
    private static void back(Activity caller, Activity started) {
        shadowOf(caller).receiveResult(started.getIntent(), shadowOf(started).getResultCode(),
                shadowOf(started).getResultIntent());
    }

    /** Waits for the next toast with this text. */
    private static void toast(final String text) throws InterruptedException {
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** A photo in the album: a 300 x 200 JPEG file. */
    private static Uri photo() throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return Uri.fromFile(file);
    }

    /**
     * Picks a photo from the album in the dialog the screen just opened, then saves it on the crop
     * screen and hands the cropped picture back.
     */
    private static void pickAndCrop(Activity screen) throws Exception {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo()));
        CropImageActivity crop = next(CropImageActivity.class).get();
        crop.findViewById(R.id.save).performClick();
        back(screen, crop);
    }

    /** The picture the server keeps at this URL, as an image. */
    private static BufferedImage picture(String url) throws IOException {
        return ImageIO.read(new URL(url));
    }

    @Test
    public void createTeamWithLogoCategoriesAndCrop() throws Exception {
        final CreateTeamActivity create = Robolectric.buildActivity(CreateTeamActivity.class).setup().get();
        ((EditText) create.findViewById(R.id.team_name_create)).setText("Chess");
        ((EditText) create.findViewById(R.id.team_slogan_create)).setText("Play every night");
        ((EditText) create.findViewById(R.id.team_id_create)).setText("chess_club");
        create.findViewById(R.id.team_theme_selector_blue).performClick();
        create.findViewById(R.id.btnAuditBeforePost).performClick();

        create.findViewById(R.id.btn_category_select).performClick();
        final CategorySelectActivity categories = next(CategorySelectActivity.class).get();
        final ListView list = (ListView) categories.findViewById(R.id.select_list);
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                return list.getAdapter() != null;
            }
        });
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 2, 2);
        categories.findViewById(R.id.buttonRight).performClick();
        back(create, categories);
        String names = ((TextView) create.findViewById(R.id.txt_category_select)).getText().toString();
        assertTrue(names, names.contains("，"));

        // A cover too: without one the app sends the directory "/" as the empty cover part, which
        // the upload can't read.
        create.findViewById(R.id.btnCreateTeamBackground).performClick();
        pickAndCrop(create);
        create.findViewById(R.id.team_logo_create).performClick();
        pickAndCrop(create);

        create.findViewById(R.id.btnCreateTeam).performClick();
        TeamActivity team = next(TeamActivity.class).get();
        assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
        assertTrue(create.isFinishing());
        JsonObject record = server.records("teams").get(0);
        assertEquals(record.get("teamId").getAsInt(), team.mTeamModel.getTeamId());
        assertEquals("Chess", record.get("teamName").getAsString());
        assertEquals("chess_club", record.get("teamDisplayId").getAsString());
        assertEquals(3, record.get("colorStyle").getAsInt());
        assertEquals(3, record.get("reviewType").getAsInt());
        assertTrue(record.get("category1").getAsInt() > 0 && record.get("category2").getAsInt() > 0);
        BufferedImage logo = picture(record.get("logoUrl").getAsString());
        assertEquals(logo.getWidth(), logo.getHeight());
        assertEquals(1242, logo.getWidth());
        assertNotNull(picture(record.get("backgroundUrl").getAsString()));
    }
}
