package com.jalmevik.teamie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalmevik.common.Digests;
import com.jalmevik.common.StringUtil;
import com.jalmevik.teamie.model.CreateTeamModel;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestAskForVerifyCode;
import com.jalmevik.teamie.protocol.request.RequestCreateTeam;
import com.jalmevik.teamie.protocol.request.RequestSignUpMobile2;
import com.jalmevik.teamie.server.TeamieServer;
import com.jalmevik.teamie.util.PreferenceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;

/**
 * What the tests and the start command share: the backend stand-in, waiting for the app's network
 * answers on the main looper, following the screens the app starts, and reading what a screen shows.
 */
public class TestSupport {

    public interface Condition {
        boolean done();
    }

    /** Starts the backend stand-in and points the app's server setting at it. */
    public static TeamieServer startServer() throws Exception {
        TeamieServer server = new TeamieServer();
        NetworkUtil.TEAMIE_SERVER_ADDR = server.start();
        return server;
    }

    /** Starts the image loader afresh; it notes each image the app asks for and fetches only localhost ones. */
    public static void localImagesOnly(final List<String> images) {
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

    /** Runs the main looper until the condition holds; loopj answers arrive there from its threads. */
    public static void waitFor(Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.done()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** Waits until the screen shows its blank page, the view linearLayout_on_blank. */
    public static void waitForBlankPage(final Activity screen) throws InterruptedException {
        waitFor(new Condition() {
            @Override
            public boolean done() {
                return screen.findViewById(R.id.linearLayout_on_blank).getVisibility() == View.VISIBLE;
            }
        });
    }

    /**
     * Waits until no loopj request is running and runs the main looper on their answers, so that
     * none reaches the main looper after the test, while the next test's application is not yet made.
     */
    public static void finishRequests() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        boolean running = true;
        while (running && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            running = false;
            for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
                for (StackTraceElement call : stack) {
                    running |= call.getClassName().equals("com.loopj.android.http.AsyncHttpRequest");
                }
            }
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Waits for the next screen the app starts, checks its class and starts it as the app would. */
    public static <T extends Activity> ActivityController<T> next(Class<T> type) throws InterruptedException {
        final Intent[] started = new Intent[1];
        waitFor(new Condition() {
            @Override
            public boolean done() {
                started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return started[0] != null;
            }
        });
        assertNotNull(started[0].getComponent());
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, started[0]).setup();
    }

    /**
     * Taps a view as a user does: fails unless the view is shown, laid out at a size and shows a
     * text or a picture.
     */
    public static void tap(View view) {
        check(view);
        view.performClick();
    }

    /** The row a user sees at a list position, scrolled to as a user would. */
    public static View shownRow(AbsListView list, int position) {
        ShadowLooper.idleMainLooper();
        if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
            list.setSelection(position);
            ShadowLooper.idleMainLooper();
        }
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull("row " + position + " is not shown", row);
        return row;
    }

    /** Taps the row at a list position as a user does, with the checks of tap. */
    public static void tapRow(AbsListView list, int position) {
        View row = shownRow(list, position);
        check(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** Long-taps a view as a user does, with the checks of tap. */
    public static void longTap(View view) {
        check(view);
        view.performLongClick();
    }

    private static void check(View view) {
        ShadowLooper.idleMainLooper();
        String name = view.getId() == View.NO_ID ? view.toString() : view.getResources().getResourceEntryName(view.getId());
        assertTrue(name + " is not shown", view.isShown());
        assertTrue(name + " has no size", view.getWidth() > 0 && view.getHeight() > 0);
        assertTrue(name + " shows no text or picture", shows(view));
    }

    /** Whether a view shows a text or a picture, itself or in a child shown at a size. */
    private static boolean shows(View view) {
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) {
            return false;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
            return view.getBackground() instanceof BitmapDrawable;
        }
        if (view instanceof TextView && (((TextView) view).getText().length() > 0
                || ((TextView) view).getHint() != null && ((TextView) view).getHint().length() > 0)) {
            return true;
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            return true;
        }
        // A picture of the app's own; a widget's default frame alone tells nothing.
        return view.getBackground() instanceof BitmapDrawable || view.getBackground() instanceof ColorDrawable;
    }

    /** Signs a user up on the server as an earlier session of the app did, and returns its record. */
    public static JsonObject signUp(TeamieServer server, String phone, String password) throws Exception {
        post(78, new Gson().toJson(new RequestAskForVerifyCode("", 86, phone)));
        String hash = StringUtil.parseByte2HexStr(Digests.md5(password.getBytes()));
        JsonObject reply = post(226, new Gson().toJson(new RequestSignUpMobile2(86, phone, server.lastVerifyCode(phone), "", hash)));
        return reply.getAsJsonArray("results").get(0).getAsJsonObject();
    }

    /** Keeps a signed-in user in the preferences, as the app does after a login. */
    public static void signIn(JsonObject user, String password) throws Exception {
        PreferenceUtil.setHaveFirstLogin();
        PreferenceUtil.setCurrentUserId(user.get("userId").getAsInt());
        PreferenceUtil.setCurrentToken(user.get("token").getAsString());
        PreferenceUtil.setCurrentPassword(password);
    }

    private static JsonObject post(int code, String json) throws Exception {
        HttpsURLConnection connection = (HttpsURLConnection) new URL("https://" + NetworkUtil.TEAMIE_SERVER_ADDR + "/action").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("TeamieProtocolKey", "" + code);
        OutputStream out = connection.getOutputStream();
        out.write(json.getBytes("UTF-8"));
        out.close();
        InputStream in = connection.getInputStream();
        String reply = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        return JsonParser.parseString(reply).getAsJsonObject();
    }

    /** The texts a screen shows: every visible text view's text (or an empty edit box's hint). */
    public static String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString().trim();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0 && view instanceof EditText && ((EditText) view).getHint() != null) {
                text = "[" + ((EditText) view).getHint() + "]";
            }
            if (text.length() > 0) {
                out.append(text.toString().replace('\n', ' ')).append(" | ");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Posts a request as a signed-in user, as the app's multipart form: the request's JSON in the
     * part jsonData and each picture as a JPEG part pic0, pic1, ...
     */
    public static JsonObject post(JsonObject user, int code, Object request, byte[]... pictures) throws Exception {
        String boundary = "teamie-test";
        HttpsURLConnection connection = (HttpsURLConnection) new URL("https://" + NetworkUtil.TEAMIE_SERVER_ADDR + "/action").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        connection.setRequestProperty("TeamieProtocolKey", "" + code);
        connection.setRequestProperty("Qihai-UserId", user.get("userId").getAsString());
        connection.setRequestProperty("Qihai-Token", user.get("token").getAsString());
        OutputStream out = connection.getOutputStream();
        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"jsonData\"\r\n\r\n"
                + new Gson().toJson(request) + "\r\n").getBytes("UTF-8"));
        for (int n = 0; n < pictures.length; n++) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"pic" + n + "\"; filename=\"pic" + n
                    + ".jpg\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
            out.write(pictures[n]);
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        out.close();
        InputStream in = connection.getInputStream();
        String reply = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        return JsonParser.parseString(reply).getAsJsonObject();
    }

    /** Makes a club of one category on the server as its owner's earlier session did; returns its id. */
    public static int createTeam(JsonObject owner, String name, int category) throws Exception {
        JsonObject team = new JsonObject();
        team.addProperty("teamName", name);
        team.addProperty("slogan", name + " slogan");
        team.addProperty("category1", category);
        team.addProperty("teamDisplayId", "");
        team.addProperty("logoUrl", "");
        team.addProperty("backgroundUrl", "");
        return post(owner, 104, team).getAsJsonArray("results").get(0).getAsJsonObject().get("teamId").getAsInt();
    }

    /** Sends one request to the server as the given signed-up user's app would, and returns the reply. */
    public static JsonObject call(JsonObject user, int code, String json) throws Exception {
        return post(user, code, JsonParser.parseString(json));
    }

    /** Pulls a list down to refresh it, as the user's swipe does. */
    public static void pullToRefresh(android.support.v4.widget.SwipeRefreshLayout layout) throws Exception {
        java.lang.reflect.Field listener = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** The texts a view shows, as texts(Activity) reads them. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString().trim();
    }
}
