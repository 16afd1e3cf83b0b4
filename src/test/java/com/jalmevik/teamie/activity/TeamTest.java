package com.jalmevik.teamie.activity;

import static com.jalmevik.teamie.TestSupport.call;
import static com.jalmevik.teamie.TestSupport.createTeam;
import static com.jalmevik.teamie.TestSupport.next;
import static com.jalmevik.teamie.TestSupport.signIn;
import static com.jalmevik.teamie.TestSupport.signUp;
import static com.jalmevik.teamie.TestSupport.startServer;
import static com.jalmevik.teamie.TestSupport.texts;
import static com.jalmevik.teamie.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.TestSupport;
import com.jalmevik.teamie.model.TeamModel;
import com.jalmevik.teamie.protocol.request.RequestCreateFeedText;
import com.jalmevik.teamie.server.TeamieServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The team page and the membership jobs: view, tabs, members, follow, apply, invitations, my clubs, leave. */
@RunWith(RobolectricTestRunner.class)
public class TeamTest {
    private TeamieServer server;
    private JsonObject owner;
    private int teamId;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        owner = signUp(server, "13900000001", "owner1");
        teamId = createTeam(owner, "Chess Club");
        call(owner, 3, "application/json", new Gson().toJson(new RequestCreateFeedText(teamId,
                owner.get("userId").getAsInt(), 1, "First meeting on Friday", 0.0, 0.0, "")));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Signs in a new user and opens the main screen's discovery tab. */
    private MainActivity2 discovery() throws Exception {
        signIn(signUp(server, "13900000002", "user2"), "user2");
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        main.findViewById(R.id.id_layoutTabItem2).performClick();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** Scrolls a list or grid down to the test team as it loads, and taps its row or cell. */
    private void clickTeam(final AdapterView<?> list) throws Exception {
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                list.setSelection(list.getAdapter().getCount() - 1);
                return position(list) >= 0;
            }
        });
        list.performItemClick(null, position(list), 0);
    }

    private int position(AdapterView<?> list) {
        for (int p = 0; p < list.getAdapter().getCount(); p++) {
            Object item = list.getAdapter().getItem(p);
            if (item instanceof TeamModel && ((TeamModel) item).getTeamId() == teamId) {
                return p;
            }
        }
        return -1;
    }

    @Test
    public void teamPageShowsTheTeamAndItsFeeds() throws Exception {
        MainActivity2 main = discovery();
        GridView grid = (GridView) main.findViewById(R.id.discoveryGrid);
        clickTeam(grid);
        final TeamActivity team = next(TeamActivity.class).get();
        waitFor(new TestSupport.Condition() {
            @Override
            public boolean done() {
                return texts(team).contains("First meeting on Friday");
            }
        });
        System.out.println(texts(team));
        assertTrue(texts(team).contains("Chess Club slogan"));
    }
}
