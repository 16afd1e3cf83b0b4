/*
 * Shows the current user's joined and followed teams as two titled grids inside a four-row list,
 * and puts a red dot on teams that need attention. Three network requests (news times, joined
 * teams, followed teams) run in parallel, once from onCreate and again on every swipe-to-refresh.
 * Their callbacks fill shared lists and notify the outer list adapter. Whichever of the news-time
 * and joined-team responses arrives second picks out the news for teams the user administers. It
 * then starts a background task that reads the red-dot state from TeamNewsDatabase, and a
 * broadcast receiver removes deleted teams from the joined list.
 */
package com.jalmevik.teamie.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.database.TeamNewsDatabase;
import com.jalmevik.teamie.manager.LocalNotificationManager;
import com.jalmevik.teamie.manager.ThemeManager;
import com.jalmevik.teamie.model.TeamModel;
import com.jalmevik.teamie.model.TeamNewsModel;
import com.jalmevik.teamie.model.TeamRedDotModel;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestGetFollowedTeamNewsTimeByUserId;
import com.jalmevik.teamie.protocol.request.RequestGetFollowedTeams;
import com.jalmevik.teamie.protocol.request.RequestGetJoinedTeams;
import com.jalmevik.teamie.protocol.response.ResponseGetFollowedTeamNewsTimeByUserId;
import com.jalmevik.teamie.protocol.response.ResponseGetFollowedTeams;
import com.jalmevik.teamie.protocol.response.ResponseGetJoinedTeams;
import com.jalmevik.teamie.protocol.response.ResponseToPost;
import com.jalmevik.teamie.util.AuthorityUtil;
import com.jalmevik.teamie.util.CommonUtil;
import com.jalmevik.teamie.util.CommonViewUtil;
import com.jalmevik.teamie.util.ImageUtil;
import com.jalmevik.teamie.util.JurisdictionUtil;
import com.jalmevik.teamie.util.PreferenceUtil;
import com.jalmevik.teamie.util.ToastUtil;
import com.jalmevik.teamie.view.NoScrollGridView;
import com.jalmevik.teamie.view.base.CircleImageViewWithRim;
import com.jalmevik.teamie.view.base.TMITextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class MyTeamActivity extends Activity {

    private ListView listView;
    private MyTeamListAdapter mAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ImageButton buttonLeft ,buttonRight;

    private TMITextView textViewTitle;

    /**
     * Replaced each time the joined grid row is drawn; the grid's click listener reads this field
     * when a click happens, so it always uses the adapter from the latest draw.
     */
    private JoinedTeamGridViewAdapter mJoinedTeamAdapter;
    private LinearLayout mJoinedLinearLayout;
    private GridView mJoinedGridView;
    /**
     * Filled by the joined-team response and read live by the joined grid adapter, by the
     * admin-news filter, and by the broadcast receiver that drops deleted teams.
     */
    private List<TeamModel> mJoinedTeamList = new ArrayList<TeamModel>();

    private FollowedTeamGridViewAdapter mFollowedTeamAdapter;
    private LinearLayout mFollowedLinearLayout;
    private GridView mFollowedGridView;
    /**
     * Filled by the followed-team response and read live by the followed grid adapter; the clear
     * and addAll in the callbacks keep the same list instance that the adapter reads.
     */
    private List<TeamModel> mFollowedTeamList = new ArrayList<TeamModel>();

    /**
     * Static, so every instance of this activity shares it. getRedDotInfoTask swaps in a new list
     * from TeamNewsDatabase, and both grid adapters and both click listeners read whichever list
     * is current.
     */
    private static List<TeamRedDotModel> mTeamRedDotList = new ArrayList<TeamRedDotModel>();
    /**
     * Read by both grid adapters: when it is true and no team has a red dot, result code 1 is set
     * on the activity.
     */
    private static boolean formerStatus;
    /**
     * News-time entries from the latest successful news response; only entries whose teamId
     * matches an administered joined team are copied into mAdminTeamNewsList.
     */
    private List<TeamNewsModel> mTeamNewsList = new ArrayList<TeamNewsModel>();
    /**
     * Passed to TeamNewsDatabase.needDisplayRedDot; its size is also compared with the red-dot
     * list size before any grid cell shows a dot.
     */
    private List<TeamNewsModel> mAdminTeamNewsList = new ArrayList<TeamNewsModel>();
    /**
     * Arrival flags for the news and joined responses. For example, if news arrives first, only
     * getTeamNews is true. When the joined response comes, both are true, so that callback resets
     * them and builds the admin news list exactly once.
     */
    private boolean getTeamNews = false;
    private boolean getJoinedTeam = false;
    /**
     * When true, the title rows are rebuilt instead of reused, so a switch between the title
     * layout and the empty-row layout follows the latest response.
     */
    private boolean hasJoinedTeam = false;
    private boolean hasFollowedTeam = false;
    /**
     * Completion flags for the swipe refresh. The swipe handlers set each one on both success and
     * failure, and stopRefreshing hides the spinner only once all three are true.
     */
    private boolean mIsRefreshingNewsTime = false;
    private boolean mIsRefreshingJoinedTeams = false;
    private boolean mIsRefreshingFollowedTeams = false;



    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is applied before setContentView so the inflated layout picks it up.
		ThemeManager.setCurrentTheme(this);
		setContentView(R.layout.activity_my_team);

        listView = (ListView) findViewById(R.id.list);
        // Created before the refresh listener is set, because the callbacks notify it; it is
        // attached to the ListView at the end of onCreate.
        mAdapter = new MyTeamListAdapter(this);

        swipeRefreshLayout = (SwipeRefreshLayout) this.findViewById(R.id.swipeRefreshLayout_in_discovery_activity);
        swipeRefreshLayout.setColorScheme(R.color.tmi_yellow);
        // Runs the same three requests as Refresh. These handlers also record completion so the
        // spinner can stop, and they accept an empty joined or followed list as a valid result.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reset all flags so stopRefreshing waits for the three new responses and the
                // title rows rebuild after this round.
                mIsRefreshingNewsTime = false;
                mIsRefreshingJoinedTeams = false;
                mIsRefreshingFollowedTeams = false;
                hasJoinedTeam = false;
                hasFollowedTeam = false;
                // News-time request; the success handler builds mTeamNewsList and may start the
                // red-dot task.
                NetworkUtil.asyncGet(93,
                        new RequestGetFollowedTeamNewsTimeByUserId(PreferenceUtil.getCurrentUserId()).getParams(),
                        new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                                // Completion is recorded before parsing, so the spinner stops even
                                // if the body turns out to be an error.
                                mIsRefreshingNewsTime = true;
                                stopRefreshing(mIsRefreshingNewsTime, mIsRefreshingJoinedTeams, mIsRefreshingFollowedTeams);
                                getTeamNews = true;
                                // Decoded with the platform default charset before Gson parsing.
                                String jsonData = new String(bytes);
                                Gson gson = new Gson();
                                ResponseGetFollowedTeamNewsTimeByUserId resp = gson.fromJson(jsonData, ResponseGetFollowedTeamNewsTimeByUserId.class);
                                // A null response, null or empty results, or a null first element
                                // is treated as an error body and parsed again below as
                                // ResponseToPost.
                                if (resp != null && resp.results != null && resp.results.size()>0 && resp.results.get(0) != null) {
                                    mTeamNewsList.clear();
                                    mTeamNewsList.addAll(resp.results);
                                    // True only if the joined-team response has already arrived in
                                    // this round; otherwise the joined-team callback does this
                                    // work when it lands.
                                    if (getTeamNews && getJoinedTeam) {
                                        getTeamNews = false;
                                        getJoinedTeam = false;
                                        mAdminTeamNewsList.clear();
                                        // For each joined team the user administers, copy every
                                        // news entry with the same team id. For example, with
                                        // joined teams 5 (admin) and 7 (not admin) and news for
                                        // teams 5, 7 and 9, only the entry for team 5 is kept.
                                        for(int i=0;i< mJoinedTeamList.size();i++) {
                                            if(AuthorityUtil.getTeamAdminAuthority(mJoinedTeamList.get(i).getRelationType())) {
                                                for(int j=0;j<mTeamNewsList.size();j++) {
                                                    if(mTeamNewsList.get(j).teamId == mJoinedTeamList.get(i).getTeamId()) {
                                                        mAdminTeamNewsList.add(mTeamNewsList.get(j));
                                                    }
                                                }
                                            }
                                        }
                                        // An AsyncTask instance can run only once, so a new one is
                                        // created each time.
                                        new getRedDotInfoTask().execute();
                                    }
                                    mAdapter.notifyDataSetChanged();
                                } else {
                                    // The same body is parsed again as ResponseToPost to read a
                                    // server error code.
                                    ResponseToPost resp_err = gson.fromJson(jsonData, ResponseToPost.class);
                                    if(resp_err!=null) {
                                        // Error code 4002 or 1003 forces a logout through
                                        // JurisdictionUtil; any other code is ignored here.
                                        if(resp_err.getCode()==4002||resp_err.getCode()== 1003) {
                                            JurisdictionUtil.ForceLogOut(MyTeamActivity.this);
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                                // A failure still counts as finished; without it the spinner would
                                // keep spinning after a network error.
                                mIsRefreshingNewsTime = true;
                                stopRefreshing(mIsRefreshingNewsTime, mIsRefreshingJoinedTeams, mIsRefreshingFollowedTeams);
                            }
                        });
                // Joined-team request; the success handler fills mJoinedTeamList and may build the
                // admin news list.
                NetworkUtil.asyncGet(28,
                        new RequestGetJoinedTeams(PreferenceUtil.getCurrentUserId()).getParams(),
                        new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                                // Marked finished before parsing so stopRefreshing can hide the
                                // spinner on this path too.
                                mIsRefreshingJoinedTeams = true;
                                stopRefreshing(mIsRefreshingNewsTime, mIsRefreshingJoinedTeams, mIsRefreshingFollowedTeams);
                                getJoinedTeam = true;
                                String data = new String(response);
                                Gson gson = new Gson();
                                ResponseGetJoinedTeams resp = gson.fromJson(data, ResponseGetJoinedTeams.class);

                                // Unlike Refresh, an empty results list counts as success here, so
                                // the grid empties instead of keeping stale teams.
                                if (resp != null && resp.results != null) {
                                    // An empty list clears the joined teams, sets hasJoinedTeam so
                                    // the title row is rebuilt, and notifies the adapter.
                                    if(resp.results.size()==0) {
                                        mJoinedTeamList.clear();
                                        hasJoinedTeam = true;
                                        mAdapter.notifyDataSetChanged();
                                    } else {
                                        mJoinedTeamList.clear();
                                        mJoinedTeamList.addAll(resp.results);
                                        hasJoinedTeam = true;
                                        // True only if the news response has already arrived in
                                        // this round; the news callback handles the case where it
                                        // comes later.
                                        if (getTeamNews && getJoinedTeam) {
                                            getTeamNews = false;
                                            getJoinedTeam = false;
                                            mAdminTeamNewsList.clear();
                                            for(int i=0;i< mJoinedTeamList.size();i++) {
                                                if(AuthorityUtil.getTeamAdminAuthority(mJoinedTeamList.get(i).getRelationType())) {
                                                    for(int j=0;j<mTeamNewsList.size();j++) {
                                                        if(mTeamNewsList.get(j).teamId == mJoinedTeamList.get(i).getTeamId()) {
                                                            mAdminTeamNewsList.add(mTeamNewsList.get(j));
                                                        }
                                                    }
                                                }
                                            }
                                            new getRedDotInfoTask().execute();
                                        }
                                        // The outer adapter redraws the grid rows, which create
                                        // fresh grid adapters over the updated list.
                                        mAdapter.notifyDataSetChanged();
                                    }
                                } else {
                                    // Server error body; codes 4002 or 1003 force a logout.
                                    ResponseToPost resp_err = gson.fromJson(new String(response), ResponseToPost.class);
                                    if(resp_err != null) {
                                        if(resp_err.getCode()==4002||resp_err.getCode()== 1003) {
                                            JurisdictionUtil.ForceLogOut(MyTeamActivity.this);
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] data, Throwable throwable) {
                                // Failures count as finished so the spinner can stop.
                                mIsRefreshingJoinedTeams = true;
                                stopRefreshing(mIsRefreshingNewsTime, mIsRefreshingJoinedTeams, mIsRefreshingFollowedTeams);
                            }
                        });
                // Followed-team request; followed teams take no part in the admin news or red-dot
                // computation.
                NetworkUtil.asyncGet(29,
                        new RequestGetFollowedTeams(PreferenceUtil.getCurrentUserId()).getParams(),
                        new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                                // Recorded first so the spinner stops no matter how parsing goes.
                                mIsRefreshingFollowedTeams = true;
                                stopRefreshing(mIsRefreshingNewsTime, mIsRefreshingJoinedTeams, mIsRefreshingFollowedTeams);
                                String data = new String(response);
                                Gson gson = new Gson();
                                ResponseGetFollowedTeams resp = gson.fromJson(data, ResponseGetFollowedTeams.class);

                                if (resp != null && resp.results != null) {
                                    // An empty result clears the followed teams, sets
                                    // hasFollowedTeam so the title row is rebuilt, and notifies
                                    // the adapter.
                                    if (resp.results.size() == 0) {
                                        mFollowedTeamList.clear();
                                        hasFollowedTeam = true;
                                        mAdapter.notifyDataSetChanged();
                                    } else {
                                        mFollowedTeamList.clear();
                                        mFollowedTeamList.addAll(resp.results);
                                        hasFollowedTeam = true;
                                        mAdapter.notifyDataSetChanged();
                                    }
                                } else {
                                    // Parsed again as a server error; codes 4002 or 1003 force a
                                    // logout.
                                    ResponseToPost resp_err = gson.fromJson(new String(response), ResponseToPost.class);
                                    if(resp_err != null) {
                                        if(resp_err.getCode()==4002||resp_err.getCode()== 1003) {
                                            JurisdictionUtil.ForceLogOut(MyTeamActivity.this);
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] data, Throwable throwable) {
                                // Only the followed-team failure shows a toast during a swipe
                                // refresh; it passes the HTTP status code to ToastUtil.
                                ToastUtil.show(MyTeamActivity.this, statusCode);
                                mIsRefreshingFollowedTeams = true;
                                stopRefreshing(mIsRefreshingNewsTime, mIsRefreshingJoinedTeams, mIsRefreshingFollowedTeams);
                            }
                        });
            }
        });
        // Attached after the refresh listener is set up; the adapter reads the activity's lists
        // each time it draws.
        listView.setAdapter(mAdapter);

        // The action bar is set up before the first load, and Refresh then starts the three
        // requests without showing the spinner.
        setupTitleActionBar();
        Refresh();
	}

    /**
     * Notifies the outer adapter only when all three flags passed in are true.
     */
    private void refreshAdapter(boolean aIsRefreshingNewsTime, boolean aIsRefreshingJoinedTeams, boolean aIsRefreshingFollowedTeams) {
        if(mJoinedTeamList.size()>0) {
        }
        if(mFollowedTeamList.size()>0) {
        }
        if(aIsRefreshingNewsTime&&aIsRefreshingJoinedTeams&&aIsRefreshingFollowedTeams) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Called with the current values of the three completion fields, so only the call made by the
     * last of the three responses hides the spinner.
     */
    private void stopRefreshing(boolean aIsRefreshingNewsTime, boolean aIsRefreshingJoinedTeams, boolean aIsRefreshingFollowedTeams) {
        if(aIsRefreshingNewsTime&&aIsRefreshingJoinedTeams&&aIsRefreshingFollowedTeams) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Initial load run from onCreate. It sends the same three requests as the swipe handler but
     * never touches the spinner. An empty joined or followed result goes to the error branch here,
     * so the previous list contents stay.
     */
    private void Refresh() {
        // Flags are reset so each title row is rebuilt only after its own list arrives with data.
        mIsRefreshingNewsTime = false;
        mIsRefreshingJoinedTeams = false;
        mIsRefreshingFollowedTeams = false;
        hasJoinedTeam = false;
        hasFollowedTeam = false;
        // News-time request for the initial load; a failure is silently ignored.
        NetworkUtil.asyncGet(93,
                new RequestGetFollowedTeamNewsTimeByUserId(PreferenceUtil.getCurrentUserId()).getParams(),
                new AsyncHttpResponseHandler(){
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                        // Set before parsing, so an error body still marks the news response as
                        // arrived for the joined-team check.
                        getTeamNews = true;
                        Gson gson =  new Gson();
                        String jsonData = new String(bytes);
                        ResponseGetFollowedTeamNewsTimeByUserId resp = gson.fromJson(jsonData, ResponseGetFollowedTeamNewsTimeByUserId.class);
                        // Requires at least one result with a non-null first element; otherwise
                        // the body is read as an error.
                        if (resp != null && resp.results != null && resp.results.size()>0 && resp.results.get(0) != null) {
                            mTeamNewsList.clear();
                            mTeamNewsList.addAll(resp.results);
                            // The admin news filter runs in whichever callback sees both arrival
                            // flags set.
                            if (getTeamNews && getJoinedTeam) {
                                getTeamNews = false;
                                getJoinedTeam = false;
                                mAdminTeamNewsList.clear();
                                // Keeps news entries only for joined teams where AuthorityUtil
                                // grants admin authority, matching on team id.
                                for(int i=0;i< mJoinedTeamList.size();i++) {
                                    if(AuthorityUtil.getTeamAdminAuthority(mJoinedTeamList.get(i).getRelationType())) {
                                        for(int j=0;j<mTeamNewsList.size();j++) {
                                            if(mTeamNewsList.get(j).teamId == mJoinedTeamList.get(i).getTeamId()) {
                                                mAdminTeamNewsList.add(mTeamNewsList.get(j));
                                            }
                                        }
                                    }
                                }
                                new getRedDotInfoTask().execute();
                            }
                            mAdapter.notifyDataSetChanged();
                        } else {
                            // Server error body; codes 4002 or 1003 force a logout.
                            ResponseToPost resp_err = gson.fromJson(new String(bytes), ResponseToPost.class);
                            if(resp_err != null) {
                                if(resp_err.getCode()==4002||resp_err.getCode()== 1003) {
                                    JurisdictionUtil.ForceLogOut(MyTeamActivity.this);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    }
                });

        // Joined-team request for the initial load; on success it fills mJoinedTeamList and marks
        // the title row for rebuilding.
        NetworkUtil.asyncGet(28, new RequestGetJoinedTeams(PreferenceUtil.getCurrentUserId()).getParams(),
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        getJoinedTeam = true;
                        Gson gson = new Gson();
                        ResponseGetJoinedTeams resp = gson.fromJson(new String(response), ResponseGetJoinedTeams.class);

                        // An empty joined list lands in the else branch, which leaves
                        // hasJoinedTeam false and keeps the previous list.
                        if (resp != null && resp.results != null && resp.results.size()>0 && resp.results.get(0) != null) {
                            mJoinedTeamList.clear();
                            mJoinedTeamList.addAll(resp.results);
                            if (resp.results.size() > 0) {
                                hasJoinedTeam = true;
                            }
                            // Runs only if the news response has already arrived; otherwise the
                            // news callback runs this block later.
                            if (getTeamNews && getJoinedTeam) {
                                getTeamNews = false;
                                getJoinedTeam = false;
                                mAdminTeamNewsList.clear();
                                for(int i=0;i< mJoinedTeamList.size();i++) {
                                    if(AuthorityUtil.getTeamAdminAuthority(mJoinedTeamList.get(i).getRelationType())) {
                                        for(int j=0;j<mTeamNewsList.size();j++) {
                                            if(mTeamNewsList.get(j).teamId == mJoinedTeamList.get(i).getTeamId()) {
                                                mAdminTeamNewsList.add(mTeamNewsList.get(j));
                                            }
                                        }
                                    }
                                }
                                new getRedDotInfoTask().execute();
                            }
                            mAdapter.notifyDataSetChanged();
                        } else {
                            mIsRefreshingJoinedTeams = true;
                            // Codes 4002 or 1003 force a logout; any other error just leaves the
                            // grid as it was.
                            ResponseToPost resp_err = gson.fromJson(new String(response), ResponseToPost.class);
                            if(resp_err!=null) {
                                if(resp_err.getCode()==4002||resp_err.getCode()==1003) {
                                    JurisdictionUtil.ForceLogOut(MyTeamActivity.this);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] data, Throwable throwable) {
                        // The failure toast uses the HTTP status code.
                        ToastUtil.show(MyTeamActivity.this, statusCode);
                    }
                });

        // Followed-team request for the initial load; the results only feed the followed grid.
        NetworkUtil.asyncGet(29, new RequestGetFollowedTeams(PreferenceUtil.getCurrentUserId()).getParams(),
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        Gson gson = new Gson();
                        ResponseGetFollowedTeams resp = gson.fromJson(new String(response), ResponseGetFollowedTeams.class);

                        // Same non-empty check as the joined request; an empty list keeps the
                        // previous contents.
                        if (resp != null && resp.results != null && resp.results.size()>0 && resp.results.get(0) != null) {
                            mFollowedTeamList.clear();
                            mFollowedTeamList.addAll(resp.results);
                            if (resp.results.size() > 0) {
                                hasFollowedTeam = true;
                            }
                            mAdapter.notifyDataSetChanged();
                        } else {
                            // Server error body; codes 4002 or 1003 force a logout.
                            ResponseToPost resp_err = gson.fromJson(new String(response), ResponseToPost.class);
                            if (resp_err != null) {
                                if (resp_err.getCode() == 4002 || resp_err.getCode() == 1003) {
                                    JurisdictionUtil.ForceLogOut(MyTeamActivity.this);
                                }
                            }
                            mIsRefreshingFollowedTeams = true;
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] data, Throwable throwable) {
                        // Shows a toast with the HTTP status code on network failure.
                        ToastUtil.show(MyTeamActivity.this, statusCode);
                    }
                });
    }

    /**
     * Replaces the standard action bar with a custom view holding a back button, a hidden right
     * button and a title.
     */
    private void setupTitleActionBar(){
        getActionBar().setDisplayHomeAsUpEnabled(false);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setHomeButtonEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(false);
        // The custom view is shown only while custom display is enabled; with the standard title
        // turned off above, this view is the whole bar.
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setCustomView(LayoutInflater.from(this).inflate(R.layout.actionbar_common_text_with_image_button, null));


        // The buttons and title are looked up after setCustomView because they live in the action
        // bar layout inflated above; looking them up earlier would find nothing.
        buttonLeft = (ImageButton) findViewById(R.id.buttonLeft);
        buttonLeft.setImageResource(R.drawable.icon_back_white);

        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish is overridden below to play the scale-out animation.
                finish();
            }
        });


        buttonRight = (ImageButton) findViewById(R.id.buttonRight);
        // INVISIBLE rather than GONE keeps the button's space in the layout.
        buttonRight.setVisibility(View.INVISIBLE);

        textViewTitle = (TMITextView) findViewById(R.id.textViewTitle);
        textViewTitle.setText("我的 Club");
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonUtil.whenOnResume(this);
        // The receiver is registered here and unregistered only in onDestroy, so it keeps
        // receiving while the activity is paused.
        LocalNotificationManager.registerTeamReceiver(this, mBroadcastReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        CommonUtil.whenOnPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the registration in onResume.
        LocalNotificationManager.unregisterTeamReceiver(this, mBroadcastReceiver);
    }

    /**
     * Grid adapter over the live mJoinedTeamList. Drawing each cell also decides that team's red
     * dot and updates the static red-dot flags on MainActivity2.
     */
    private class JoinedTeamGridViewAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;

        public JoinedTeamGridViewAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mJoinedTeamList.size();
        }

        @Override
        public Object getItem(int position) {
            return mJoinedTeamList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id; the click listener looks teams up by position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View tmpView = getTeamView(position, convertView, parent);
            return tmpView;
        }

        public View getTeamView(int position, View convertView, ViewGroup parent) {
            TeamViewHolder viewHolder;
            // Inflates a new cell when there is no recycled view or it carries no holder.
            if (convertView == null || convertView.getTag()==null) {
                convertView = mInflater.inflate(R.layout.gridview_item_team, null);
                viewHolder = new TeamViewHolder();

                viewHolder.imageViewTeamLogo = (CircleImageViewWithRim) convertView.findViewById(R.id.imageViewTeamLogo);
                viewHolder.textViewTeamName = (TMITextView) convertView.findViewById(R.id.textViewTeamName);
                viewHolder.textViewTeamDisplayId = (TMITextView) convertView.findViewById(R.id.textViewTeamDisplayId);
                viewHolder.textViewMemberSum = (TMITextView) convertView.findViewById(R.id.textViewMemberSum);
                viewHolder.textViewFollowerSum = (TMITextView) convertView.findViewById(R.id.textViewFollowerSum);
                viewHolder.imageViewRedDot = (ImageView) convertView.findViewById(R.id.imageViewRedDot);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (TeamViewHolder) convertView.getTag();
            }

            TeamModel tmpTeamModel = (TeamModel) getItem(position);
            // A null or empty logo URL falls back to the default team logo.
            if (tmpTeamModel.getLogoUrl() != null && !tmpTeamModel.getLogoUrl().equalsIgnoreCase("")) {
                ImageUtil.displayCommonImage(tmpTeamModel.getLogoUrl(), viewHolder.imageViewTeamLogo);
            } else {
                viewHolder.imageViewTeamLogo.setImageResource(R.drawable.team_logo_default_middle);
            }

            // The name width is a third of the screen width after removing 110 dp. If dp2Px(110)
            // returns 330, a 1080-pixel screen gives (1080 - 330) / 3 = 250 pixels.
            Display localDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            int screenWidth = localDisplay.getWidth();
            viewHolder.textViewTeamName.setMaxWidth((screenWidth - CommonViewUtil.dp2Px(110.0F))/3);
            viewHolder.textViewTeamName.setText(tmpTeamModel.getTeamName());
            viewHolder.textViewTeamDisplayId.setText(tmpTeamModel.getTeamDisplayId());
            viewHolder.textViewMemberSum.setText(tmpTeamModel.getMemberSum() + " 成员");
            viewHolder.textViewFollowerSum.setText(tmpTeamModel.getFollowerSum()+" 关注");

            // Hidden first because a recycled cell may still show the previous team's dot.
            viewHolder.imageViewRedDot.setVisibility(View.INVISIBLE);
            boolean fragmentRedDot = false;
            // Dots are checked only when there are at least as many admin news entries as red-dot
            // entries. For example, 2 admin entries against 3 red-dot entries skips the block, so
            // every dot stays hidden and MainActivity2 is not touched.
            if(mAdminTeamNewsList.size()>=mTeamRedDotList.size()) {
                // fragmentRedDot becomes true if any team in the list has a red dot, while only
                // the entry matching this cell's team shows the cell's own dot.
                for (int i = 0; i < mTeamRedDotList.size(); i++) {
                    if(mTeamRedDotList.get(i).isTeamRedDot()){
                        fragmentRedDot = true;
                    }
                    if (mTeamRedDotList.get(i).getTeamId() == ((TeamModel) getItem(position)).getTeamId()) {
                        if (mTeamRedDotList.get(i).isTeamRedDot()) {
                            viewHolder.imageViewRedDot.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // MainActivity2's shared dot is shown when any team has a red dot. Otherwise it is
                // hidden only if mySchoolRedDot is also false, so another source can keep it
                // visible.
                if(MainActivity2.imageViewDiscoveryRedDot!=null&&fragmentRedDot){
                    MainActivity2.imageViewDiscoveryRedDot.setVisibility(View.VISIBLE);
                    MainActivity2.myClubRedDot = true;
                }
                else if(MainActivity2.imageViewDiscoveryRedDot!=null) {
                    MainActivity2.myClubRedDot = false;
                    if(!MainActivity2.mySchoolRedDot) {
                        MainActivity2.imageViewDiscoveryRedDot.setVisibility(View.INVISIBLE);
                    }
                }
                // With formerStatus set and no red dot left, result code 1 is returned when the
                // activity finishes.
                if(formerStatus&&!fragmentRedDot) {
                    Intent intent = new Intent();
                    setResult(1, intent);
                }
            }

            return convertView;
        }


    }

    /**
     * Holder shared by both grid adapters; static, so it keeps no reference to the activity.
     */
    public static class TeamViewHolder {
        CircleImageViewWithRim imageViewTeamLogo;
        TMITextView textViewTeamName;
        TMITextView textViewTeamDisplayId;
        TMITextView textViewMemberSum;
        TMITextView textViewFollowerSum;
        ImageView imageViewRedDot;
    }

    /**
     * On a "deleteTeam" message, drops joined teams whose id matches the teamId extra.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String tmp = intent.getStringExtra("message");

            if (intent.getStringExtra("message").equals("deleteTeam")) {
                // -1 is the default when the extra is missing, and then nothing is removed.
                int teamId = intent.getIntExtra("teamId", -1);
                if (teamId != -1) {
                    // Removes joined-team entries whose id matches.
                    for (int i = 0; i < mJoinedTeamList.size(); i++) {
                        if (mJoinedTeamList.get(i).getTeamId() == teamId) {
                            mJoinedTeamList.remove(i);
                        }
                    }
                    // Redrawing the outer list rebuilds the grid rows, whose new adapters read the
                    // trimmed list.
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    };


    /**
     * Adds the scale-in animation to every plain startActivity call. The grid click listeners use
     * startActivityForResult and apply the same animation themselves.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        this.overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
    }

    /**
     * The transition is set right after super.finish so leaving plays the scale-out animation.
     */
    @Override
    public void finish() {
        super.finish();
        this.overridePendingTransition(0, R.anim.scale_out);
    }

    /**
     * Same cell logic as the joined grid but over the live mFollowedTeamList; the red-dot check
     * uses the same static list and admin news, so any team id found there can show a dot.
     */
    private class FollowedTeamGridViewAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;

        public FollowedTeamGridViewAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mFollowedTeamList.size();
        }

        @Override
        public Object getItem(int position) {
            return mFollowedTeamList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is the id; the followed click listener looks teams up by position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View tmpView = getTeamView(position, convertView, parent);
            return tmpView;
        }

        public View getTeamView(int position, View convertView, ViewGroup parent) {
            TeamViewHolder viewHolder;
            // Inflates when nothing is recycled or the recycled view has no holder tag.
            if (convertView == null || convertView.getTag()==null) {
                convertView = mInflater.inflate(R.layout.gridview_item_team, null);
                viewHolder = new TeamViewHolder();

                viewHolder.imageViewTeamLogo = (CircleImageViewWithRim) convertView.findViewById(R.id.imageViewTeamLogo);
                viewHolder.textViewTeamName = (TMITextView) convertView.findViewById(R.id.textViewTeamName);
                viewHolder.textViewTeamDisplayId = (TMITextView) convertView.findViewById(R.id.textViewTeamDisplayId);
                viewHolder.textViewMemberSum = (TMITextView) convertView.findViewById(R.id.textViewMemberSum);
                viewHolder.textViewFollowerSum = (TMITextView) convertView.findViewById(R.id.textViewFollowerSum);
                viewHolder.imageViewRedDot = (ImageView) convertView.findViewById(R.id.imageViewRedDot);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (TeamViewHolder) convertView.getTag();
            }

            TeamModel tmpTeamModel = (TeamModel) getItem(position);
            // A null or empty logo URL shows the default team logo.
            if (tmpTeamModel.getLogoUrl() != null && !tmpTeamModel.getLogoUrl().equalsIgnoreCase("")) {
                ImageUtil.displayCommonImage(tmpTeamModel.getLogoUrl(), viewHolder.imageViewTeamLogo);
            } else {
                viewHolder.imageViewTeamLogo.setImageResource(R.drawable.team_logo_default_middle);
            }

            // Same width rule as the joined grid: a third of the screen width minus 110 dp.
            Display localDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            int screenWidth = localDisplay.getWidth();
            viewHolder.textViewTeamName.setMaxWidth((screenWidth - CommonViewUtil.dp2Px(110.0F))/3);
            viewHolder.textViewTeamName.setText(tmpTeamModel.getTeamName());
            viewHolder.textViewTeamDisplayId.setText(tmpTeamModel.getTeamDisplayId());
            viewHolder.textViewMemberSum.setText(tmpTeamModel.getMemberSum() + " 成员");
            viewHolder.textViewFollowerSum.setText(tmpTeamModel.getFollowerSum()+" 关注");

            // Cleared first because the recycled cell may still hold another team's dot.
            viewHolder.imageViewRedDot.setVisibility(View.INVISIBLE);
            boolean fragmentRedDot = false;
            // Skipped entirely when there are fewer admin news entries than red-dot entries,
            // leaving all dots hidden.
            if(mAdminTeamNewsList.size()>=mTeamRedDotList.size()) {
                // Any flagged team sets fragmentRedDot; only a matching team id shows this cell's
                // own dot.
                for (int i = 0; i < mTeamRedDotList.size(); i++) {
                    if(mTeamRedDotList.get(i).isTeamRedDot()){
                        fragmentRedDot = true;
                    }
                    if (mTeamRedDotList.get(i).getTeamId() == ((TeamModel) getItem(position)).getTeamId()) {
                        if (mTeamRedDotList.get(i).isTeamRedDot()) {
                            viewHolder.imageViewRedDot.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // MainActivity2's shared dot is hidden only when neither this list nor
                // mySchoolRedDot asks for it.
                if(MainActivity2.imageViewDiscoveryRedDot!=null&&fragmentRedDot){
                    MainActivity2.imageViewDiscoveryRedDot.setVisibility(View.VISIBLE);
                    MainActivity2.myClubRedDot = true;
                }
                else if(MainActivity2.imageViewDiscoveryRedDot!=null) {
                    MainActivity2.myClubRedDot = false;
                    if(!MainActivity2.mySchoolRedDot) {
                        MainActivity2.imageViewDiscoveryRedDot.setVisibility(View.INVISIBLE);
                    }
                }
                // Result code 1 is returned if formerStatus is set and no team has a red dot.
                if(formerStatus&&!fragmentRedDot) {
                    Intent intent = new Intent();
                    setResult(1, intent);
                }
            }

            return convertView;
        }


    }

    /**
     * Outer list adapter with a fixed four-row layout: joined title, joined grid, followed title,
     * followed grid. Each row is rebuilt from the activity's lists when drawn.
     */
    private class MyTeamListAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;

        public MyTeamListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            // Always four rows; when a list is empty, its title row uses the empty-row layout and
            // its grid has no cells.
            return 4;
        }

        @Override
        public Object getItem(int position) {
            // Rows carry no item; their content comes from the activity's lists.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Each row's type equals its position. getViewTypeCount is not overridden, so BaseAdapter
         * reports a single type and the ListView may pass any recycled row as convertView. The row
         * builders below test the tag's class to cope with this.
         */
        @Override
        public int getItemViewType(int position) {
            int type = 0;
            switch (position) {
                case 1:
                    type = 1;
                    break;
                case 2:
                    type = 2;
                    break;
                case 3:
                    type = 3;
                    break;
                default:
                    break;
            }
            return type;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Dispatches on the row type from getItemViewType (0 to 3); there is no other case for
            // a four-row list.
            switch(getItemViewType(position)) {
                case 0:
                    convertView = getJoinedTitleView(position, convertView, parent);
                    break;
                case 1:
                    convertView = getJoinedTeamView(position, convertView, parent);
                    break;
                case 2:
                    convertView = getFollowedTitleView(position, convertView, parent);
                    break;
                case 3:
                    convertView = getFollowedTeamView(position, convertView, parent);
                    break;
                default:
                    break;
            }
            return convertView;
        }

        /**
         * Reuses the recycled view only when it has a tag and hasJoinedTeam is false. Otherwise it
         * inflates the title layout if joined teams exist, or the empty-row layout if not.
         */
        private View getJoinedTitleView(int position, View convertView, ViewGroup parent) {
            JoinedTitleViewHolder viewHolder;
            if (convertView != null && convertView.getTag()!=null && !hasJoinedTeam) {
                try {
                    // The cast throws ClassCastException when the recycled view belongs to another
                    // row type; the catch block rebuilds the row.
                    viewHolder = (JoinedTitleViewHolder) convertView.getTag();
                } catch (ClassCastException e) {
                    viewHolder = new JoinedTitleViewHolder();
                    if (mJoinedTeamList.size() > 0) {
                        convertView = mInflater.inflate(R.layout.listview_item_my_team_title, parent, false);
                        viewHolder = new JoinedTitleViewHolder();

                        viewHolder.title = (TMITextView) convertView.findViewById(R.id.textViewTitle);
                    } else {
                        // The empty-row layout leaves the holder's title null, so no text is set
                        // below.
                        convertView = mInflater.inflate(R.layout.null_row_in_listview, parent, false);

                    }
                    convertView.setTag(viewHolder);
                }
            } else {
                viewHolder = new JoinedTitleViewHolder();
                if (mJoinedTeamList.size() > 0) {
                    convertView = mInflater.inflate(R.layout.listview_item_my_team_title, parent, false);
                    viewHolder = new JoinedTitleViewHolder();

                    viewHolder.title = (TMITextView) convertView.findViewById(R.id.textViewTitle);
                } else {
                    convertView = mInflater.inflate(R.layout.null_row_in_listview, parent, false);
                }
                convertView.setTag(viewHolder);
            }

            // This check is needed because the empty-row layout has no title view.
            if (viewHolder.title != null) {
                viewHolder.title.setText("我加入的Club");
            }

            return convertView;
        }

        /**
         * Grid row for joined teams; a new grid adapter and click listener are set on every draw,
         * so the grid always shows the current list.
         */
        private View getJoinedTeamView(int position, View convertView, ViewGroup parent) {
            JoinedClubGridViewHolder joinedClubGridViewHolder;
            // A view with no tag is inflated fresh; a tagged view from another row type fails the
            // cast below and is replaced.
            if (convertView == null || convertView.getTag() == null) {
                convertView = mInflater.inflate(R.layout.listview_item_my_team_grid, parent, false);

                joinedClubGridViewHolder = new JoinedClubGridViewHolder();

                joinedClubGridViewHolder.gridView = (NoScrollGridView) convertView.findViewById(R.id.gridViewCampusHome);
                convertView.setTag(joinedClubGridViewHolder);
            } else {
                try {
                    joinedClubGridViewHolder = (JoinedClubGridViewHolder) convertView.getTag();
                } catch (ClassCastException e) {
                    // This fallback inflates a different layout that is also expected to contain
                    // gridViewCampusHome.
                    convertView = mInflater.inflate(R.layout.listview_item_campus_home_club_grid, parent, false);
                    joinedClubGridViewHolder = new JoinedClubGridViewHolder();

                    joinedClubGridViewHolder.gridView = (NoScrollGridView) convertView.findViewById(R.id.gridViewCampusHome);
                    convertView.setTag(joinedClubGridViewHolder);
                }
            }

            // Stored in the field so the click listener fetches teams from the adapter of this
            // draw.
            mJoinedTeamAdapter = new JoinedTeamGridViewAdapter(MyTeamActivity.this);
            joinedClubGridViewHolder.gridView.setAdapter(mJoinedTeamAdapter);
            joinedClubGridViewHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                Intent intent;

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    TeamModel clickedTeam = (TeamModel) mJoinedTeamAdapter.getItem(position);
                    intent = new Intent(MyTeamActivity.this, TeamActivity.class);
                    intent.putExtra("team", clickedTeam);
                    intent.putExtra("apply", false);
                    intent.putExtra("review", false);
                    intent.putExtra("message", false);
                    // The extras default to false and are overwritten from the matching red-dot
                    // entry only when that entry flags the team.
                    for (int i = 0; i < mTeamRedDotList.size(); i++) {
                        if (mTeamRedDotList.get(i).getTeamId() == clickedTeam.getTeamId()) {
                            if (mTeamRedDotList.get(i).isTeamRedDot()) {
                                intent.putExtra("apply", mTeamRedDotList.get(i).isApplyRedDot());
                                intent.putExtra("review", mTeamRedDotList.get(i).isReviewRedDot());
                                intent.putExtra("message", mTeamRedDotList.get(i).isMessageRedDot());
                            }
                        }
                    }
                    // Opens the team with request code 0 and applies the scale-in animation
                    // directly, since this call does not go through the startActivity override.
                    startActivityForResult(intent, 0);
                    ((Activity) MyTeamActivity.this).overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
                }
            });
            return convertView;
        }

        /**
         * Same rules as the joined title: reuse only when hasFollowedTeam is false, otherwise
         * choose the title or empty layout from the current followed list.
         */
        private View getFollowedTitleView(int position, View convertView, ViewGroup parent) {
            FollowedTitleViewHolder viewHolder;
            if (convertView != null && convertView.getTag()!=null && !hasFollowedTeam) {
                try {
                    // The cast fails for a recycled view of another row type, and the catch block
                    // rebuilds the row.
                    viewHolder = (FollowedTitleViewHolder) convertView.getTag();
                } catch (ClassCastException e) {
                    viewHolder = new FollowedTitleViewHolder();
                    if (mFollowedTeamList.size() > 0) {
                        convertView = mInflater.inflate(R.layout.listview_item_my_team_title, parent, false);
                        viewHolder = new FollowedTitleViewHolder();

                        viewHolder.title = (TMITextView) convertView.findViewById(R.id.textViewTitle);
                    } else {
                        convertView = mInflater.inflate(R.layout.null_row_in_listview, parent, false);

                    }
                    convertView.setTag(viewHolder);
                }
            } else {
                viewHolder = new FollowedTitleViewHolder();
                if (mFollowedTeamList.size() > 0) {
                    convertView = mInflater.inflate(R.layout.listview_item_my_team_title, parent, false);
                    viewHolder = new FollowedTitleViewHolder();

                    viewHolder.title = (TMITextView) convertView.findViewById(R.id.textViewTitle);
                } else {
                    convertView = mInflater.inflate(R.layout.null_row_in_listview, parent, false);
                }
                convertView.setTag(viewHolder);
            }

            // This check is needed because the empty-row layout leaves title null.
            if (viewHolder.title != null) {
                viewHolder.title.setText("我关注的Club");
            }
            return convertView;
        }

        /**
         * Grid row for followed teams, with the same recycling and cast fallback as the joined
         * grid row.
         */
        private View getFollowedTeamView(int position, View convertView, ViewGroup parent) {
            FollowedClubGridViewHolder followedClubGridViewHolder;
            if (convertView == null || convertView.getTag() == null) {
                convertView = mInflater.inflate(R.layout.listview_item_my_team_grid, parent, false);

                followedClubGridViewHolder = new FollowedClubGridViewHolder();

                followedClubGridViewHolder.gridView = (NoScrollGridView) convertView.findViewById(R.id.gridViewCampusHome);
                convertView.setTag(followedClubGridViewHolder);
            } else {
                try {
                    followedClubGridViewHolder = (FollowedClubGridViewHolder) convertView.getTag();
                } catch (ClassCastException e) {
                    convertView = mInflater.inflate(R.layout.listview_item_campus_home_club_grid, parent, false);
                    followedClubGridViewHolder = new FollowedClubGridViewHolder();

                    followedClubGridViewHolder.gridView = (NoScrollGridView) convertView.findViewById(R.id.gridViewCampusHome);
                    convertView.setTag(followedClubGridViewHolder);
                }
            }

            // A new adapter on every draw; the click listener reads this field when a click
            // happens.
            mFollowedTeamAdapter = new FollowedTeamGridViewAdapter(MyTeamActivity.this);
            followedClubGridViewHolder.gridView.setAdapter(mFollowedTeamAdapter);
            followedClubGridViewHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                Intent intent;

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    TeamModel clickedTeam = (TeamModel) mFollowedTeamAdapter.getItem(position);
                    intent = new Intent(MyTeamActivity.this, TeamActivity.class);
                    intent.putExtra("team", clickedTeam);
                    intent.putExtra("apply", false);
                    intent.putExtra("review", false);
                    intent.putExtra("message", false);
                    // Red-dot extras are copied only when the clicked team's entry is flagged;
                    // otherwise they stay false.
                    for (int i = 0; i < mTeamRedDotList.size(); i++) {
                        if (mTeamRedDotList.get(i).getTeamId() == clickedTeam.getTeamId()){
                            if (mTeamRedDotList.get(i).isTeamRedDot()) {
                                intent.putExtra("apply", mTeamRedDotList.get(i).isApplyRedDot());
                                intent.putExtra("review", mTeamRedDotList.get(i).isReviewRedDot());
                                intent.putExtra("message", mTeamRedDotList.get(i).isMessageRedDot());
                            }
                        }
                    }
                    // Request code 0; the animation is applied here because the startActivity
                    // override is not used.
                    startActivityForResult(intent, 0);
                    ((Activity) MyTeamActivity.this).overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
                }
            });
            return convertView;
        }
    }

    /**
     * Each row type has its own holder class, so the tag's class tells which row a recycled view
     * was built for.
     */
    private class JoinedClubGridViewHolder{
        NoScrollGridView gridView;
    }

    private class FollowedClubGridViewHolder{
        NoScrollGridView gridView;
    }

    private class JoinedTitleViewHolder {
        TMITextView title;
    }

    private class FollowedTitleViewHolder {
        TMITextView title;
    }


    /**
     * Runs the red-dot database check off the UI thread, then updates the list and MainActivity2's
     * shared dot on the UI thread.
     */
    private class getRedDotInfoTask extends AsyncTask<Void, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean b;
            // Passes the admin news list built in the network callbacks; when the database says
            // dots are needed, the static red-dot list is replaced with its current contents.
            if(TeamNewsDatabase.needDisplayRedDot(MyTeamActivity.this, mAdminTeamNewsList)){
                mTeamRedDotList = TeamNewsDatabase.getTeamRedDotList();
                b = true;
            }
            else{
                // On false the previous red-dot list stays in place.
                b = false;
            }
            return b;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // aBoolean is never null here because doInBackground always returns true or false.
            if(aBoolean.equals(true)) {
                // Redraws the grids so each cell recomputes its dot from the new list.
                mAdapter.notifyDataSetChanged();
                if(MainActivity2.imageViewDiscoveryRedDot!=null){
                    MainActivity2.imageViewDiscoveryRedDot.setVisibility(View.VISIBLE);
                }
                MainActivity2.myClubRedDot = true;
            }
            else if(MainActivity2.imageViewDiscoveryRedDot!=null) {
                MainActivity2.myClubRedDot = false;
                if(!MainActivity2.mySchoolRedDot) {
                    MainActivity2.imageViewDiscoveryRedDot.setVisibility(View.INVISIBLE);
                }
            }
        }
    }
}
