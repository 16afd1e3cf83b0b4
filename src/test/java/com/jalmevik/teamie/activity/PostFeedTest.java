/*
 * Drives the app's post screens under Robolectric against a TeamieServer started for each test,
 * then checks both the screens and the records the server stored. setUp creates one club owned by
 * a signed-up user and signs that user in, so every post screen has exactly that club to offer;
 * tearDown calls TestSupport.finishRequests before stopping the server. Most tests enter through
 * chooser() and follow each screen the previous one started, popping it with next or answer.
 * Gallery and camera input comes from JPEG files written to the cache directory and from a
 * media-store provider the test registers; posted pictures are checked by reading back the size of
 * what the server serves.
 */
package com.jalmevik.teamie.activity;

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
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.hardware.Camera;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.cropImage.CropImageActivity;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.TestSupport;
import com.jalmevik.teamie.common.Constant;
import com.jalmevik.teamie.fragment.HomeFragment;
import com.jalmevik.teamie.model.CreateTeamModel;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestCreateFeedWithPic;
import com.jalmevik.teamie.protocol.request.RequestCreateTeam;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalmevik.teamie.server.TeamieServer;

import org.apache.http.Header;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/** Posting feeds: the post types, text, slideshow and picture feeds, articles by QR code, drafts. */
@RunWith(RobolectricTestRunner.class)
public class PostFeedTest {
    /**
     * Started in setUp and stopped in tearDown for each test, so records("feeds").get(0) is the
     * first feed the test itself posted.
     */
    private TeamieServer server;
    /** A club's owner, signed in. */
    private JsonObject owner;
    /**
     * Id the server gave the club created in setUp; stored feeds are checked against it and
     * TeamActivity is opened on it.
     */
    private int teamId;

    /**
     * The club is created with code 104 through FeedTest.send before signIn, and its id is read
     * from the first entry of the response's results array. The post screens' club pickers load
     * this single club, which is why clubs() waits for exactly one entry.
     */
    @Before
    public void setUp() throws Exception {
        server = startServer();
        owner = signUp(server, "13700000001", "owner1");
        CreateTeamModel team = new CreateTeamModel();
        team.teamName = "Photo Club";
        team.teamDisplayId = "photo";
        teamId = FeedTest.send(owner, 104, new RequestCreateTeam(team)).getAsJsonArray("results").get(0)
                .getAsJsonObject().get("teamId").getAsInt();
        signIn(owner, "owner1");
    }

    @After
    public void tearDown() throws InterruptedException {
        TestSupport.finishRequests();
        server.stop();
    }

    /** Opens the main screen and its post button's type chooser. */
    private SelectPostFeedTypeActivity chooser() throws Exception {
        // Builds MainActivity2 through setup, taps the post tab and pops the activity that tap
        // started; the caller then taps one of the chooser's four buttons.
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        tap(main.findViewById(R.id.id_layoutTabItemPost));
        return next(SelectPostFeedTypeActivity.class).get();
    }

    private static String started(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each call reads the start after
        // the previous one; the chooser loop relies on this to see each button's screen in turn.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static void waitForToast(final String text) throws InterruptedException {
        // Polls until the latest toast has exactly this text, so a toast raised after an
        // asynchronous server reply is caught; a toast with any other text does not end the wait.
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Writes a JPEG picture of this size, as a camera or the gallery would hold it. */
    private static File picture(String name, int width, int height) throws Exception {
        // A solid blue ARGB bitmap compressed at quality 90 makes a real JPEG whose width and
        // height the app and server can read back; tests later compare served sizes with these
        // dimensions, e.g. 400 by 300.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }

    /** Stands in for the device's media store, holding these pictures. */
    private static void mediaStore(final File... pictures) {
        // Every query, whatever its uri, projection, selection or order, returns one DATA column
        // with one row per given file path, so the app's gallery sees exactly these pictures; with
        // no files the cursor is empty. Insert, delete, update and getType change nothing.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
                for (File picture : pictures) {
                    cursor.addRow(new Object[]{picture.getPath()});
                }
                return cursor;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
    }

    /** A post screen's club picker, once the owner's club has loaded into it. */
    private static GridView clubs(Activity post) throws InterruptedException {
        // The club list loads from the server after the screen opens, so this waits for the
        // adapter to hold exactly one entry, the setUp club; tapping row 0 before that would find
        // an empty grid.
        final GridView clubs = (GridView) post.findViewById(R.id.select_team_to_post);
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                return clubs.getAdapter().getCount() == 1;
            }
        });
        return clubs;
    }

    /** Runs the screen an activity started for a result and hands that result back to it. */
    private static <T extends Activity> T answer(Activity from, Class<T> type, Helper<T> helper) throws Exception {
        // Pops the activity that from started for a result, checks its class, and builds it with
        // that same intent so it sees the caller's extras. After helper acts on it, its result
        // code and data go back to from, so the helper must set the result, e.g. by tapping save,
        // before this returns.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, started.intent).setup().get();
        helper.use(screen);
        shadowOf(from).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return screen;
    }

    /**
     * Callback for answer: receives the started screen so a test can act on it before its result
     * is handed back.
     */
    interface Helper<T> {
        void use(T screen) throws Exception;
    }

    /** The size of a picture the backend stand-in serves. */
    private static int[] servedSize(String url) throws Exception {
        // ImageIO fetches and decodes the picture over HTTP from the URL stored in the feed; the
        // array is {width, height}.
        BufferedImage image = ImageIO.read(new URL(url));
        return new int[]{image.getWidth(), image.getHeight()};
    }

    /**
     * Buttons and expected screens are parallel arrays matched by index. The same chooser is
     * tapped four times, and each tap must start its screen and leave the chooser finishing.
     */
    @Test
    public void postTypeChooserOpensEachPostScreen() throws Exception {
        int[] buttons = {R.id.buttonPostPictures, R.id.buttonPostText, R.id.buttonPostSlideshow, R.id.buttonPostArticle};
        Class<?>[] screens = {PostPictureFeedActivity.class, PostTextFeedActivity.class, PostImageFeedActivity.class,
                ScanQRCodeLoadingActivity.class};
        SelectPostFeedTypeActivity chooser = chooser();
        for (int n = 0; n < buttons.length; n++) {
            tap(chooser.findViewById(buttons[n]));
            assertEquals(screens[n].getName(), started(chooser));
            assertTrue(chooser.isFinishing());
        }
    }

    /**
     * Whitespace-only text keeps send disabled; real text with no club picked gives a toast and
     * posts nothing. After row 0 is picked the post goes through, the screen finishes and the
     * stored feed carries the text and the setUp club's id. idleMainLooper then lets the home
     * screen's followed list refresh before it is read through the static
     * HomeFragment.mHomeFollowedFeedFragment, and a TeamActivity opened on the same teamId must
     * come to show the text too.
     */
    @Test
    public void textFeedIsPostedToAPickedClubAndShowsInTheFeeds() throws Exception {
        tap(chooser().findViewById(R.id.buttonPostText));
        final PostTextFeedActivity post = next(PostTextFeedActivity.class).get();
        GridView clubs = clubs(post);
        EditText text = (EditText) post.findViewById(R.id.textViewComposeText);
        text.setText("   ");
        assertFalse(post.findViewById(R.id.buttonRight).isEnabled());
        text.setText("darkroom open on friday");
        tap(post.findViewById(R.id.buttonRight));
        assertEquals("请选择一个Club", ShadowToast.getTextOfLatestToast());

        tapRow(clubs, 0);
        shadowOf(post).setCurrentFocus(text);
        tap(post.findViewById(R.id.buttonRight));
        waitForToast("发布成功");
        assertTrue(post.isFinishing());
        JsonObject feed = server.records("feeds").get(0);
        assertEquals("darkroom open on friday", feed.get("feedContent").getAsString());
        assertEquals(teamId, feed.get("teamId").getAsInt());

        ShadowLooper.idleMainLooper();
        ListView followed = HomeFragment.mHomeFollowedFeedFragment.getListView();
        assertTrue(FeedTest.rows(followed).contains("darkroom open on friday"));
        final TeamActivity team = Robolectric.buildActivity(TeamActivity.class,
                new Intent().putExtra("teamId", teamId)).setup().get();
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                return texts(team).contains("darkroom open on friday");
            }
        });
    }

    /**
     * The article button leads through a loading screen to the scanner; idling 200 ms of
     * main-looper time lets the loading screen start the scanner.
     */
    @Test
    public void articleQrCodeFromTheCameraSignsTheWebEditorIn() throws Exception {
        tap(chooser().findViewById(R.id.buttonPostArticle));
        next(ScanQRCodeLoadingActivity.class);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        ScanQRCodeActivity scan = next(ScanQRCodeActivity.class).get();

        // The code is drawn as a square with the preview's shorter edge as its side so it fits the
        // frame, e.g. 480 for a 640 by 480 preview.
        Camera.Size size = scan.camera.getParameters().getPreviewSize();
        int side = Math.min(size.width, size.height);
        BitMatrix code = new QRCodeWriter().encode("web-editor-session-42", BarcodeFormat.QR_CODE, side, side);
        // Preview frames are NV21: width*height luma bytes followed by half as many chroma bytes,
        // e.g. 640*480*3/2 = 460800. Filling with (byte) 255 makes every luma byte white, and each
        // dark module then sets its luma byte at y*width + x to 0, leaving the chroma as filled.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (code.get(x, y)) {
                    frame[y * size.width + x] = 0;
                }
            }
        }
        // An all-zero frame of the same size holds no code, so the server must record no scan;
        // only the drawn frame may open the result screen and store its text as qrCode.
        shadowOf(scan.camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        assertTrue(server.records("scans").isEmpty());
        shadowOf(scan.camera).invokePreviewCallback(frame);

        ScanQRCodeResultActivity result = next(ScanQRCodeResultActivity.class).get();
        assertTrue(texts(result).contains("扫描成功！"));
        assertEquals("web-editor-session-42", server.records("scans").get(0).get("qrCode").getAsString());
    }

    /**
     * The draft box is opened from settings; its blank-page layout must be visible while the
     * list's adapter reports one row.
     */
    @Test
    public void draftBoxIsEmptyInTheRunningFlow() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        tap(settings.findViewById(R.id.btnFeedDraft));
        FeedDraftActivity drafts = next(FeedDraftActivity.class).get();
        assertEquals(View.VISIBLE, drafts.findViewById(R.id.linearLayout_on_blank).getVisibility());
        assertEquals(1, ((ListView) drafts.findViewById(R.id.feedList)).getAdapter().getCount());
    }

    /**
     * Sending with a club but no picture gives a toast and posts nothing. The gallery pick is
     * answered with an 800 by 800 JPEG, which is saved through CropImageActivity as offered; the
     * grid then holds two cells. The caption set on cell 0 shows in that cell and is sent as the
     * txt of the first slide, in a feed of type 2 whose content is a JSON array of objects with
     * img and txt.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void slideshowFeedIsPostedWithCroppedPicturesAndCaptions() throws Exception {
        tap(chooser().findViewById(R.id.buttonPostSlideshow));
        final PostImageFeedActivity post = next(PostImageFeedActivity.class).get();
        GridView clubs = clubs(post);
        tapRow(clubs, 0);
        tap(post.findViewById(R.id.buttonRight));
        assertEquals("至少添加一张图片", ShadowToast.getTextOfLatestToast());

        GridView pictures = (GridView) post.findViewById(R.id.image_feed_grid);
        tap(shownRow(pictures, 0).findViewById(R.id.btnPostByPhoto));
        ShadowActivity.IntentForResult pick = shadowOf(post).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(post).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture("beach.jpg", 800, 800))));
        answer(post, CropImageActivity.class, new Helper<CropImageActivity>() {
            @Override
            public void use(CropImageActivity crop) {
                tap(crop.findViewById(R.id.save));
            }
        });
        assertEquals(2, pictures.getAdapter().getCount());

        tap(shownRow(pictures, 0).findViewById(R.id.tvImageFeed));
        answer(post, EditImageFeedTextActivity.class, new Helper<EditImageFeedTextActivity>() {
            @Override
            public void use(EditImageFeedTextActivity edit) {
                ((EditText) edit.findViewById(R.id.edtImageFeedText)).setText("low tide");
                tap(edit.findViewById(R.id.buttonRight));
            }
        });
        assertTrue(texts(pictures.getAdapter().getView(0, null, pictures)).contains("low tide"));

        tap(post.findViewById(R.id.buttonRight));
        waitForToast("发布成功");
        JsonObject feed = server.records("feeds").get(0);
        assertEquals(2, feed.get("feedType").getAsInt());
        JsonObject slide = JsonParser.parseString(feed.get("feedContent").getAsString()).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("low tide", slide.get("txt").getAsString());
        int[] size = servedSize(slide.get("img").getAsString());
        // Cross-multiplied so no division rounds: a served 16:9 picture such as 800 by 450 gives
        // 800*9 = 7200 = 450*16, while the uncropped 800 by 800 would give 7200 against 12800.
        assertEquals(size[0] * 9, size[1] * 16);
    }

    @Test
    public void slideshowCancelWithNothingAddedCloses() throws Exception {
        tap(chooser().findViewById(R.id.buttonPostSlideshow));
        PostImageFeedActivity post = next(PostImageFeedActivity.class).get();
        clubs(post);
        tap(post.findViewById(R.id.buttonLeft));
        assertTrue(post.isFinishing());
    }

    /**
     * The feed is created directly over NetworkUtil with code 122 and a 640 by 360 JPEG attached;
     * its content carries only the caption sunset with an empty img. The test waits for the
     * followed list to have a first item, taps that row to open FeedActivity, then taps the first
     * page of the row's picture pager and expects the full-screen viewer to show the caption and
     * the image.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void feedPictureOpensFullScreenAndIsSaved() throws Exception {
        Activity earlier = Robolectric.buildActivity(Activity.class).setup().get();
        // Set from the upload's success callback and polled by waitFor; the one-element array lets
        // the anonymous handler write to it.
        final boolean[] posted = new boolean[1];
        NetworkUtil.asyncPost(earlier, 122, new RequestCreateFeedWithPic(owner.get("userId").getAsInt(), teamId,
                "[{\"img\":\"\",\"txt\":\"sunset\"}]"), new ArrayList<String>(Arrays.asList(picture("sun.jpg", 640, 360).getPath())),
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        posted[0] = true;
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    }
                });
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                return posted[0];
            }
        });
        Robolectric.buildActivity(MainActivity2.class).setup();
        final ListView list = HomeFragment.mHomeFollowedFeedFragment.getListView();
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                return list.getAdapter().getItem(0) != null;
            }
        });
        tap(shownRow(list, 0).findViewById(R.id.relativeLayout_in_home_listView));
        next(FeedActivity.class);
        ViewPager card = (ViewPager) shownRow(list, 0).findViewById(R.id.imageViewPager);
        tap(card.getChildAt(0));

        DisplayFeedImageActivity viewer = next(DisplayFeedImageActivity.class).get();
        ViewPager pages = (ViewPager) viewer.findViewById(R.id.imageViewPager);
        View page = pages.getChildAt(0);
        assertEquals("sunset", ((TextView) page.findViewById(R.id.feed_image_card_txt)).getText().toString());
        final ImageView image = (ImageView) page.findViewById(R.id.feed_image_card_img);
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                return image.getDrawable() != null;
            }
        });
        // A down event with no up, then main-looper time past the long-press timeout, triggers the
        // long press that opens the dialog whose item 0 is expected to be the save label.
        long t = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("保存图片", dialog.getItems()[0].toString());
        dialog.clickOnItem(0);
        // The save writes into Constant.STORAGE_PATH_SAVED_IMAGE; waiting for exactly one file
        // there and decoding it shows the saved picture kept the posted width of 640.
        final File saved = new File(Constant.STORAGE_PATH_SAVED_IMAGE);
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                return saved.list() != null && saved.list().length == 1;
            }
        });
        Bitmap bitmap = BitmapFactory.decodeFile(saved.listFiles()[0].getPath());
        assertEquals(640, bitmap.getWidth());
    }

    /**
     * The media store holds one 400 by 300 picture. The post screen is built from the intent the
     * chooser started, and building it starts the photo wall, whose grid holds the camera cell at
     * 0 and the picture at 1, hence two cells.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pictureFeedIsPostedWithAPreviewedGalleryPictureAndACameraPhoto() throws Exception {
        mediaStore(picture("cat.jpg", 400, 300));
        tap(chooser().findViewById(R.id.buttonPostPictures));
        ActivityController<PostPictureFeedActivity> post = Robolectric.buildActivity(PostPictureFeedActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        PhotoWallActivity wall = next(PhotoWallActivity.class).get();
        GridView photos = (GridView) wall.findViewById(R.id.photo_wall_grid);
        assertEquals(2, photos.getAdapter().getCount());
        tap(shownRow(photos, 1).findViewById(R.id.photo_wall_item_photo));
        SelectPictureToPostActivity preview = next(SelectPictureToPostActivity.class).get();
        // Tapping the preview's selector checks the picture, and the count label must read one
        // selected.
        tap(preview.findViewById(R.id.selector));
        assertEquals("已选 1 张", ((TextView) preview.findViewById(R.id.textViewPicSum)).getText().toString());
        tap(shownRow(photos, 0).findViewById(R.id.btnAddPictureFeed));
        // The camera intent's EXTRA_OUTPUT uri is where the app looks for the photo, so a 300 by
        // 400 JPEG is moved there before the OK result arrives, as a camera would leave it.
        ShadowActivity.IntentForResult camera = shadowOf(wall).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        picture("shot.jpg", 300, 400).renameTo(new File(output.getPath()));
        shadowOf(wall).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        // The wall then starts the post screen again; newIntent delivers that intent to the
        // running post screen instead of building a second one.
        post.newIntent(shadowOf(wall).getNextStartedActivity());

        GridView pictures = (GridView) post.get().findViewById(R.id.pictureFeedGridView);
        // Three cells are expected once the gallery picture and the camera photo are both added.
        assertEquals(3, pictures.getAdapter().getCount());
        GridView clubs = clubs(post.get());
        tapRow(clubs, 0);
        EditText text = (EditText) post.get().findViewById(R.id.textViewComposeText);
        text.setText("two views");
        shadowOf(post.get()).setCurrentFocus(text);
        tap(post.get().findViewById(R.id.buttonRight));
        waitForToast("发布成功");
        JsonObject feed = server.records("feeds").get(0);
        // Type 3 content is a JSON object with txt and imgList; the served sizes show the list's
        // order, gallery picture first and camera photo second, and that neither was cropped or
        // turned.
        assertEquals(3, feed.get("feedType").getAsInt());
        JsonObject content = JsonParser.parseString(feed.get("feedContent").getAsString()).getAsJsonObject();
        assertEquals("two views", content.get("txt").getAsString());
        assertEquals("[400, 300]", Arrays.toString(servedSize(content.getAsJsonArray("imgList").get(0).getAsString())));
        assertEquals("[300, 400]", Arrays.toString(servedSize(content.getAsJsonArray("imgList").get(1).getAsString())));
    }

    /**
     * With an empty media store the wall grid holds only one cell, and the album list opened from
     * the title offers a single album whose label counts 0 pictures. clubs(post) at the end
     * confirms the post screen behind the wall still loaded its club.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoWallWithNoPicturesShowsOnlyTheCameraAndAnEmptyAlbum() throws Exception {
        mediaStore();
        tap(chooser().findViewById(R.id.buttonPostPictures));
        PostPictureFeedActivity post = Robolectric.buildActivity(PostPictureFeedActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        PhotoWallActivity wall = next(PhotoWallActivity.class).get();
        assertEquals(1, ((GridView) wall.findViewById(R.id.photo_wall_grid)).getAdapter().getCount());
        tap(wall.findViewById(R.id.tvInfoMid));
        ListView albums = (ListView) wall.findViewById(R.id.listViewSelectAlbum);
        assertEquals(1, albums.getAdapter().getCount());
        assertTrue(texts(shownRow(albums, 0)).contains("最近图片 (0)"));
        clubs(post);
    }

    /**
     * The picture is checked on the wall and confirmed, then reopened in the preview from the post
     * grid; tapping the selector twice, off then on, must leave the count at one selected, not
     * zero or two.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pictureUncheckedAndCheckedAgainInThePostPreviewStaysSelected() throws Exception {
        mediaStore(picture("cat.jpg", 400, 300));
        tap(chooser().findViewById(R.id.buttonPostPictures));
        ActivityController<PostPictureFeedActivity> post = Robolectric.buildActivity(PostPictureFeedActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        PhotoWallActivity wall = next(PhotoWallActivity.class).get();
        tap(shownRow((GridView) wall.findViewById(R.id.photo_wall_grid), 1).findViewById(R.id.photo_wall_item_cb));
        tap(wall.findViewById(R.id.buttonRight));
        post.newIntent(shadowOf(wall).getNextStartedActivity());
        clubs(post.get());

        GridView pictures = (GridView) post.get().findViewById(R.id.pictureFeedGridView);
        tap(shownRow(pictures, 0).findViewById(R.id.itemPostPictureFeed));
        SelectPictureToPostActivity preview = next(SelectPictureToPostActivity.class).get();
        tap(preview.findViewById(R.id.selector));
        tap(preview.findViewById(R.id.selector));
        assertEquals("已选 1 张", ((TextView) preview.findViewById(R.id.textViewPicSum)).getText().toString());
    }
}
