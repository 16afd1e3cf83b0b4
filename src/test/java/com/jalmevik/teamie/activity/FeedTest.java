package com.jalmevik.teamie.activity;

import static com.jalmevik.teamie.TestSupport.next;
import static com.jalmevik.teamie.TestSupport.signIn;
import static com.jalmevik.teamie.TestSupport.signUp;
import static com.jalmevik.teamie.TestSupport.startServer;
import static com.jalmevik.teamie.TestSupport.texts;
import static com.jalmevik.teamie.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalmevik.teamie.TestSupport;
import com.jalmevik.teamie.fragment.HomeFragment;
import com.jalmevik.teamie.model.CreateTeamModel;
import com.jalmevik.teamie.model.FeedModel;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestCreateFeedText;
import com.jalmevik.teamie.protocol.request.RequestCreateTeam;
import com.jalmevik.teamie.protocol.request.RequestFollowTeam;
import com.jalmevik.teamie.server.TeamieServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;

/** Reading feeds: the home feeds, a feed's page, its pictures, a user's feeds and links in feeds. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {
    private TeamieServer server;
    /** A club's owner, who posts, and a reader who follows the club. */
    private JsonObject owner;
    private JsonObject reader;
    private int teamId;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        owner = signUp(server, "13900000001", "owner1");
        reader = signUp(server, "13900000002", "reader2");
        CreateTeamModel team = new CreateTeamModel();
        team.teamName = "Chess Club";
        team.teamDisplayId = "chess";
        teamId = send(owner, 104, new RequestCreateTeam(team)).getAsJsonArray("results").get(0)
                .getAsJsonObject().get("teamId").getAsInt();
        send(reader, 13, new RequestFollowTeam(reader.get("userId").getAsInt(), teamId));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Sends a request to the backend stand-in as a user, as the app's NetworkUtil does. */
    static JsonObject send(JsonObject user, int code, Object request) throws Exception {
        HttpsURLConnection connection = (HttpsURLConnection) new URL("https://" + NetworkUtil.TEAMIE_SERVER_ADDR + "/action").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("TeamieProtocolKey", "" + code);
        connection.setRequestProperty("Qihai-UserId", user.get("userId").getAsString());
        connection.setRequestProperty("Qihai-Token", user.get("token").getAsString());
        OutputStream out = connection.getOutputStream();
        out.write(new Gson().toJson(request).getBytes("UTF-8"));
        out.close();
        InputStream in = connection.getInputStream();
        String reply = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        return JsonParser.parseString(reply).getAsJsonObject();
    }

    /** Posts text feeds to the club as its owner, a few milliseconds apart; returns the last id. */
    private int post(String... texts) throws Exception {
        int feedId = 0;
        for (String text : texts) {
            Thread.sleep(3);
            feedId = send(owner, 3, new RequestCreateFeedText(teamId, owner.get("userId").getAsInt(), 1, text, 0, 0, ""))
                    .getAsJsonArray("results").get(0).getAsJsonObject().get("feedId").getAsInt();
        }
        return feedId;
    }

    /** Waits until a feed list holds this many feeds; returns the feeds' texts. */
    private static List<String> waitForFeeds(final ListView list, final int feeds) throws InterruptedException {
        final List<String> shown = new ArrayList<String>();
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                shown.clear();
                for (int n = 0; n < list.getAdapter().getCount(); n++) {
                    if (list.getAdapter().getItem(n) instanceof FeedModel) {
                        shown.add(((FeedModel) list.getAdapter().getItem(n)).getFeedContent());
                    }
                }
                return shown.size() == feeds;
            }
        });
        return shown;
    }

    @Test
    public void followedFeedShowsTheFollowedClubsFeedsPageByPage() throws Exception {
        String[] texts = new String[12];
        for (int n = 0; n < texts.length; n++) {
            texts[n] = "move " + n;
        }
        post(texts);
        signIn(reader, "reader2");
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        ListView list = HomeFragment.mHomeFollowedFeedFragment.getListView();
        assertEquals("move 2", waitForFeeds(list, 10).get(9));
        assertTrue(texts(main).contains("move 11"));
        assertTrue(texts(main).contains("Chess Club"));

        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertEquals("move 0", waitForFeeds(list, 12).get(11));
    }
}
