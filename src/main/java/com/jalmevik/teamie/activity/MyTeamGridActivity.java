/*
 * Shows the current user's joined and followed teams in one grid, joined teams first, and marks a
 * cell with a red dot when that team has pending admin-side items. Three parallel GET requests
 * fill the news-time, joined-team and followed-team lists. Whichever of the news-time and
 * joined-team callbacks finds both of its flags set keeps the news for teams the user administers
 * and starts getRedDotInfoTask, which asks TeamNewsDatabase whether dots are due and may replace
 * the static red-dot list. Red-dot state is seeded from MainActivity2's static fields, and the
 * adapter writes back into them while binding cells. Pull-to-refresh repeats the three requests
 * and hides the spinner only once all three have reported back.
 */
package com.jalmevik.teamie.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;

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
import com.jalmevik.teamie.view.base.CircleImageViewWithRim;
import com.jalmevik.teamie.view.base.TMITextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class MyTeamGridActivity extends Activity {
    /**
     * Joined teams fill the first positions of the grid; the adapter reaches mFollowedTeamList
     * only for positions past this list's size.
     */
    private List<TeamModel> mJoinedTeamList = new ArrayList<TeamModel>();
    private List<TeamModel> mFollowedTeamList = new ArrayList<TeamModel>();
    /**
     * Every news-time entry returned for the user's followed teams, kept so it can be paired with
     * mJoinedTeamList once both responses are in.
     */
    private List<TeamNewsModel> mTeamNewsList = new ArrayList<TeamNewsModel>();
    /**
     * Entries of mTeamNewsList whose teamId matches a joined team where the user has admin
     * authority; this is what getRedDotInfoTask passes to TeamNewsDatabase.
     */
    private List<TeamNewsModel> mAdminTeamNewsList = new ArrayList<TeamNewsModel>();
    /**
     * Static, and onCreate points it at MainActivity2's list, so the in-place flag edits in
     * onActivityResult change that same list object until getRedDotInfoTask assigns a new list.
     */
    private static List<TeamRedDotModel> mTeamRedDotList = new ArrayList<TeamRedDotModel>();
    /**
     * Set by the news-time and joined-team callbacks; the callback that sees both true clears both
     * and rebuilds mAdminTeamNewsList, so the rebuild runs once per pair of responses.
     */
    private boolean getTeamNews = false;
    private boolean getJoinedTeam = false;
    /**
     * MainActivity2's club red-dot flag as it stood at creation; the adapter compares it with the
     * current dots to decide whether to set result 1.
     */
    private static boolean formerStatus = false;
    private DiscoveryGridViewAdapter mAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Each of these three is set true when its pull-to-refresh request finishes, on success or
     * failure; only the refresh listener's callbacks touch them, not Refresh().
     */
    private boolean mIsRefreshingNewsTime = false;
    private boolean mIsRefreshingJoinedTeams = false;
    private boolean mIsRefreshingFollowedTeams = false;

    /**
     * 删除社团或自己团队解散接收类
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        // Acts only on "deleteTeam" messages; a teamId of -1 is the default used when the extra is
        // missing, so nothing is removed in that case.
        @Override
        public void onReceive(Context context, Intent intent) {
            String msg = intent.getStringExtra("message");
            if (msg.equals("deleteTeam")) {
                int delete_team_id = intent.getIntExtra("teamId", -1);
                if (delete_team_id != -1)//已成功接收到被删除的团队id
                {
                    // Removes matching entries from the joined list only; followed teams are not
                    // touched, and the grid is redrawn afterwards.
                    for (int i = 0; i < mJoinedTeamList.size(); i++)//更新删除
                    {
                        if (mJoinedTeamList.get(i).getTeamId() == delete_team_id) {
                            mJoinedTeamList.remove(i);
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Seeds the red-dot state from MainActivity2, builds the action bar, grid, adapter, refresh
     * and click listeners, and ends with Refresh() for the first load so the adapter exists before
     * any callback can notify it.
     */
    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeManager.setCurrentTheme(this);
        setContentView(R.layout.activity_my_club_grid);
        // Plain reference assignment, so this activity and MainActivity2 share one list object
        // rather than a copy.
        mTeamRedDotList = MainActivity2.mTeamRedDotList;
        formerStatus = MainActivity2.myClubRedDot;
        // Set the view
        setupTitleActionBar();
        GridView mGridView = (GridView) findViewById(R.id.myClubGrid);

        mAdapter = new DiscoveryGridViewAdapter(this);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout_in_discovery_activity);
        //Sets the color scheme of the refreshing progress bar. Each color corresponds to one resource. You should pass at least two colors.
        swipeRefreshLayout.setColorScheme(R.color.tmi_yellow);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            // Clears the three done-flags before firing the requests, so flags left over from an
            // earlier refresh cannot hide the spinner early.
            @Override
            public void onRefresh() {
                //set all flag based refreshing to false, before start.
                mIsRefreshingNewsTime = false;
                mIsRefreshingJoinedTeams = false;
                mIsRefreshingFollowedTeams = false;

                NetworkUtil.asyncGet(93, new RequestGetFollowedTeamNewsTimeByUserId(PreferenceUtil.getCurrentUserId()).getParams(), new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // The done-flag is set and checked before the body is parsed, so the
                        // spinner's state does not depend on what the response holds.
                        mIsRefreshingNewsTime = true;
                        stopRefreshing(mIsRefreshingNewsTime, mIsRefreshingJoinedTeams, mIsRefreshingFollowedTeams);
                        getTeamNews = true;
                        String jsonData = new String(responseBody);
                        ResponseGetFollowedTeamNewsTimeByUserId resp = new Gson().fromJson(jsonData, ResponseGetFollowedTeamNewsTimeByUserId.class);
                        // Success means a non-empty list with a non-null first entry; otherwise
                        // the body is reparsed as a ResponseToPost and codes 4002 or 1003 force a
                        // logout. An empty list leaves mTeamNewsList with its old entries while
                        // getTeamNews stays true.
                        if (resp != null && resp.results != null && resp.results.size() > 0 && resp.results.get(0) != null) {
                            mTeamNewsList.clear();
                            mTeamNewsList.addAll(resp.results);
                            if (getTeamNews && getJoinedTeam) {
                                getTeamNews = false;
                                getJoinedTeam = false;
                                mAdminTeamNewsList.clear();
                                // For each joined team with admin authority, collects every news
                                // entry with the same teamId. Example: joined A (admin) and B
                                // (member), news for A, A, B, C gives an admin list of the two A
                                // entries.
                                for (int i = 0; i < mJoinedTeamList.size(); i++) {
                                    if (AuthorityUtil.getTeamAdminAuthority(mJoinedTeamList.get(i).getRelationType())) {
                                        for (int j = 0; j < mTeamNewsList.size(); j++) {
                                            if (mTeamNewsList.get(j).teamId == mJoinedTeamList.get(i).getTeamId()) {
                                                mAdminTeamNewsList.add(mTeamNewsList.get(j));
                                            }
                                        }
                                    }

                                }
                                // A new task object is made each time because an AsyncTask
                                // instance can be executed only once.
                                new getRedDotInfoTask().execute();
                            }
                            mAdapter.notifyDataSetChanged();
                        } else {
                            ResponseToPost resp_err = new Gson().fromJson(jsonData, ResponseToPost.class);
                            if (resp_err != null && (resp_err.getCode() == 4002 ||
                                    resp_err.getCode() == 1003)) {
                                JurisdictionUtil.ForceLogOut(MyTeamGridActivity.this);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // A failed request still counts as finished, so one failure does not keep
                        // the spinner running.
                        mIsRefreshingNewsTime = true;
                        stopRefreshing(mIsRefreshingNewsTime, mIsRefreshingJoinedTeams, mIsRefreshingFollowedTeams);
                    }
                });

                // Unlike the joined-team handler in Refresh(), an empty result here clears the
                // list, so the grid drops teams the user no longer belongs to.
                NetworkUtil.asyncGet(28, new RequestGetJoinedTeams(PreferenceUtil.getCurrentUserId()).getParams(), new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        mIsRefreshingJoinedTeams = true;
                        stopRefreshing(mIsRefreshingNewsTime, mIsRefreshingJoinedTeams, mIsRefreshingFollowedTeams);
                        getJoinedTeam = true;
                        ResponseGetJoinedTeams resp = new Gson().fromJson(new String(responseBody),
                                ResponseGetJoinedTeams.class);
                        if (resp != null && resp.results != null) {
                            // On an empty result the admin list is not rebuilt and getJoinedTeam
                            // stays true, so a later news-time callback can still pair with it.
                            if (resp.results.size() == 0) {
                                mJoinedTeamList.clear();
                                mAdapter.notifyDataSetChanged();
                            } else {
                                mJoinedTeamList.clear();
                                mJoinedTeamList.addAll(resp.results);
                                if (getTeamNews && getJoinedTeam) {
                                    getTeamNews = false;
                                    getJoinedTeam = false;
                                    mAdminTeamNewsList.clear();
                                    for (int i = 0; i < mJoinedTeamList.size(); i++) {
                                        if (AuthorityUtil.getTeamAdminAuthority(mJoinedTeamList.get(i).getRelationType())) {
                                            for (int j = 0; j < mTeamNewsList.size(); j++) {
                                                if (mTeamNewsList.get(j).teamId == mJoinedTeamList.get(i).getTeamId()) {
                                                    mAdminTeamNewsList.add(mTeamNewsList.get(j));
                                                }
                                            }
                                        }
                                    }
                                    new getRedDotInfoTask().execute();
                                }
                                mAdapter.notifyDataSetChanged();
                            }
                        } else {
                            ResponseToPost resp_err = new Gson().fromJson(new String(responseBody), ResponseToPost.class);
                            if (resp_err != null && (resp_err.getCode() == 4002 ||
                                    resp_err.getCode() == 1003)) {
                                JurisdictionUtil.ForceLogOut(MyTeamGridActivity.this);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) { //异常
                        mIsRefreshingJoinedTeams = true;
                        stopRefreshing(mIsRefreshingNewsTime, mIsRefreshingJoinedTeams, mIsRefreshingFollowedTeams);
                    }
                });

                // Followed teams take no part in red dots, so this handler has no pairing flag and
                // only replaces the list.
                NetworkUtil.asyncGet(29, new RequestGetFollowedTeams(PreferenceUtil.getCurrentUserId()).getParams(), new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        mIsRefreshingFollowedTeams = true;
                        stopRefreshing(mIsRefreshingNewsTime, mIsRefreshingJoinedTeams, mIsRefreshingFollowedTeams);
                        ResponseGetFollowedTeams resp = new Gson().fromJson(new String(responseBody),
                                ResponseGetFollowedTeams.class);
                        if (resp != null && resp.results != null) {

                            if (resp.results.size() == 0) {
                                mFollowedTeamList.clear();
                                mAdapter.notifyDataSetChanged();
                            } else {
                                mFollowedTeamList.clear();
                                mFollowedTeamList.addAll(resp.results);
                                mAdapter.notifyDataSetChanged();
                            }

                        } else {
                            ResponseToPost resp_err = new Gson().fromJson(new String(responseBody), ResponseToPost.class);
                            if (resp_err != null && (resp_err.getCode() == 4002 ||
                                    resp_err.getCode() == 1003)) {
                                JurisdictionUtil.ForceLogOut(MyTeamGridActivity.this);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) { //异常
                        // Passes the HTTP status code to ToastUtil to show feedback before marking
                        // this request as finished.
                        ToastUtil.show(MyTeamGridActivity.this, statusCode);
                        mIsRefreshingFollowedTeams = true;
                        stopRefreshing(mIsRefreshingNewsTime, mIsRefreshingJoinedTeams, mIsRefreshingFollowedTeams);
                    }
                });
            }
        });
        mGridView.setAdapter(mAdapter);
        // The position goes through getItem, so it picks a joined or followed team; the three
        // red-dot extras default to false and are replaced by the team's entry only when that
        // entry's team dot is set. The request code is 0, and the result comes back in
        // onActivityResult.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            private Intent intent;

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TeamModel clickedTeam = (TeamModel) mAdapter.getItem(position);
                intent = new Intent(MyTeamGridActivity.this, TeamActivity.class);
                intent.putExtra("team", clickedTeam);
                intent.putExtra("apply", false);
                intent.putExtra("review", false);
                intent.putExtra("message", false);
                for (int i = 0; i < mTeamRedDotList.size(); i++) {
                    if (mTeamRedDotList.get(i).getTeamId() == clickedTeam.getTeamId() && mTeamRedDotList.get(i).isTeamRedDot()) {
                        intent.putExtra("apply",mTeamRedDotList.get(i).isApplyRedDot());
                        intent.putExtra("review",mTeamRedDotList.get(i).isReviewRedDot());
                        intent.putExtra("message",mTeamRedDotList.get(i).isMessageRedDot());
                    }
                }
                startActivityForResult(intent,0);
            }
        });
        Refresh();
    }

    /**
     * wait untill all threads finished, then stop
     * the refreshing of SwipeRefreshLayout
     * @param mIsRefreshingNewsTime
     * @param mIsRefreshingJoinedTeams
     * @param mIsRefreshingFollowedTeams
     */
    private void stopRefreshing(boolean mIsRefreshingNewsTime, boolean mIsRefreshingJoinedTeams, boolean mIsRefreshingFollowedTeams) {
        if (mIsRefreshingNewsTime && mIsRefreshingJoinedTeams && mIsRefreshingFollowedTeams) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Holds the views of one grid cell; it is stored as the cell's tag so that recycled cells skip
     * the findViewById lookups.
     */
    public static class TeamViewHolder {
        CircleImageViewWithRim imageViewTeamLogo;
        TMITextView textViewTeamName;
        TMITextView textViewTeamDisplayId;
        TMITextView textViewMemberSum;
        TMITextView textViewFollowerSum;
        ImageView imageViewRedDot;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == 1) {
            int thisTeamId = data.getIntExtra("teamId",0);
            for(int i = 0;i<mTeamRedDotList.size();i++) {
                if(mTeamRedDotList.get(i).getTeamId() == thisTeamId) {
                    mTeamRedDotList.get(i).setTeamRedDot(data.getBooleanExtra("total",false));
                    mTeamRedDotList.get(i).setReviewRedDot(data.getBooleanExtra("review",false));
                    mTeamRedDotList.get(i).setApplyRedDot(data.getBooleanExtra("apply",false));
                    mTeamRedDotList.get(i).setMessageRedDot(data.getBooleanExtra("message",false));
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * First load on creation: the same three requests as pull-to-refresh but with no spinner
     * bookkeeping. A failure of the news-time request is ignored, while the other two show a
     * toast.
     */
    private void Refresh() {
        NetworkUtil.asyncGet(93, new RequestGetFollowedTeamNewsTimeByUserId(PreferenceUtil.getCurrentUserId()).getParams(), new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                getTeamNews = true;
                String jsonData = new String(responseBody);
                ResponseGetFollowedTeamNewsTimeByUserId resp = new Gson().fromJson(jsonData, ResponseGetFollowedTeamNewsTimeByUserId.class);
                // The pairing logic matches the refresh listener's, so both copies must change
                // together if the rules for admin news change.
                if (resp != null && resp.results != null && resp.results.size() > 0 && resp.results.get(0) != null) {
                    mTeamNewsList.clear();
                    mTeamNewsList.addAll(resp.results);
                    if (getTeamNews && getJoinedTeam) {
                        getTeamNews = false;
                        getJoinedTeam = false;
                        mAdminTeamNewsList.clear();
                        for (int i = 0; i < mJoinedTeamList.size(); i++) {
                            if (AuthorityUtil.getTeamAdminAuthority(mJoinedTeamList.get(i).getRelationType())) {
                                for (int j = 0; j < mTeamNewsList.size(); j++) {
                                    if (mTeamNewsList.get(j).teamId == mJoinedTeamList.get(i).getTeamId()) {
                                        mAdminTeamNewsList.add(mTeamNewsList.get(j));
                                    }
                                }
                            }

                        }
                        new getRedDotInfoTask().execute();
                    }
                    mAdapter.notifyDataSetChanged();
                } else {
                    ResponseToPost resp_err = new Gson().fromJson(new String(responseBody), ResponseToPost.class);
                    if (resp_err != null && (resp_err.getCode() == 4002 ||
                            resp_err.getCode() == 1003)) {
                        JurisdictionUtil.ForceLogOut(MyTeamGridActivity.this);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });

        NetworkUtil.asyncGet(28, new RequestGetJoinedTeams(PreferenceUtil.getCurrentUserId()).getParams(), new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                getJoinedTeam = true;
                ResponseGetJoinedTeams resp = new Gson().fromJson(new String(responseBody),
                        ResponseGetJoinedTeams.class);
                // Needs a non-empty list here; an empty result goes to the error branch, so
                // mJoinedTeamList keeps its earlier content (empty on first load) and
                // getJoinedTeam stays true.
                if (resp != null && resp.results != null && resp.results.size() > 0 && resp.results.get(0) != null) {
                    mJoinedTeamList.clear();
                    mJoinedTeamList.addAll(resp.results);
                    if (getTeamNews && getJoinedTeam) {
                        getTeamNews = false;
                        getJoinedTeam = false;
                        mAdminTeamNewsList.clear();
                        for (int i = 0; i < mJoinedTeamList.size(); i++) {
                            if (AuthorityUtil.getTeamAdminAuthority(mJoinedTeamList.get(i).getRelationType())) {
                                for (int j = 0; j < mTeamNewsList.size(); j++) {
                                    if (mTeamNewsList.get(j).teamId == mJoinedTeamList.get(i).getTeamId()) {
                                        mAdminTeamNewsList.add(mTeamNewsList.get(j));
                                    }
                                }
                            }
                        }
                        new getRedDotInfoTask().execute();
                    }
                    mAdapter.notifyDataSetChanged();
                } else {
                    ResponseToPost resp_err = new Gson().fromJson(new String(responseBody), ResponseToPost.class);
                    if (resp_err != null && (resp_err.getCode() == 4002 ||
                            resp_err.getCode() == 1003)) {
                        JurisdictionUtil.ForceLogOut(MyTeamGridActivity.this);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) { //异常
                ToastUtil.show(MyTeamGridActivity.this, statusCode);
            }
        });

        NetworkUtil.asyncGet(29, new RequestGetFollowedTeams(PreferenceUtil.getCurrentUserId()).getParams(), new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                ResponseGetFollowedTeams resp = new Gson().fromJson(new String(responseBody),
                        ResponseGetFollowedTeams.class);
                // An empty followed list is also handled as an error, so the previous followed
                // teams stay on screen.
                if (resp != null && resp.results != null && resp.results.size() > 0 && resp.results.get(0) != null) {

                    mFollowedTeamList.clear();
                    mFollowedTeamList.addAll(resp.results);
                    mAdapter.notifyDataSetChanged();
                } else {
                    ResponseToPost resp_err = new Gson().fromJson(new String(responseBody), ResponseToPost.class);
                    if (resp_err != null && (resp_err.getCode() == 4002 ||
                            resp_err.getCode() == 1003)) {
                        JurisdictionUtil.ForceLogOut(MyTeamGridActivity.this);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) { //异常
                ToastUtil.show(MyTeamGridActivity.this, statusCode);
            }
        });
    }

    /**
     * Replaces the default action bar with a custom layout; the buttons are looked up after
     * setCustomView because they only exist once that layout is inflated into the bar.
     */
    private void setupTitleActionBar() {
        getActionBar().setDisplayHomeAsUpEnabled(false);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setHomeButtonEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setDisplayShowCustomEnabled(true);

        // Change the actionBar
        getActionBar().setCustomView(
                LayoutInflater.from(MyTeamGridActivity.this).inflate(R.layout.actionbar_common_text_with_image_button,
                        null));
        // The left button closes the screen through finish(), so it gets the scale-out exit
        // animation.
        ImageButton buttonLeft = (ImageButton) findViewById(R.id.buttonLeft);
        buttonLeft.setImageResource(R.drawable.icon_back_white);
        buttonLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageButton buttonRight = (ImageButton) findViewById(R.id.buttonRight);
        // INVISIBLE rather than GONE keeps the button's space, so the title stays where the layout
        // puts it.
        buttonRight.setVisibility(View.INVISIBLE);
        TMITextView textViewTitle = (TMITextView) findViewById(R.id.textViewTitle);
        textViewTitle.setText("我的 Club");
    }

    /**
     * Presents joined teams and then followed teams as one sequence. Example: with 3 joined and 2
     * followed teams, getCount is 5 and position 4 maps to followed index 4 - 3 = 1.
     */
    private class DiscoveryGridViewAdapter extends BaseAdapter {

        private LayoutInflater mInflater = null;

        public DiscoveryGridViewAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mJoinedTeamList.size() + mFollowedTeamList.size();
        }

        @Override
        public Object getItem(int position) {
            return (position < mJoinedTeamList.size()) ? mJoinedTeamList.get(position) : mFollowedTeamList.get(position
                    - mJoinedTeamList.size());
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the id, so ids shift when the lists change and do not identify
            // a team.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View tmpView = getTeamView(position, convertView, parent);
            return tmpView;
        }

        @SuppressLint("InflateParams")
        public View getTeamView(int position, View convertView, ViewGroup parent) {
            TeamViewHolder viewHolder = null;
            if (convertView != null && convertView.getTag() != null) {
                viewHolder = (TeamViewHolder) convertView.getTag();
            } else {
                convertView = mInflater.inflate(R.layout.gridview_item_team, null);
                viewHolder = new TeamViewHolder();

                viewHolder.imageViewTeamLogo = (CircleImageViewWithRim) convertView.findViewById(R.id.imageViewTeamLogo);
                viewHolder.textViewTeamName = (TMITextView) convertView.findViewById(R.id.textViewTeamName);
                viewHolder.textViewTeamDisplayId = (TMITextView) convertView.findViewById(R.id.textViewTeamDisplayId);
                viewHolder.textViewMemberSum = (TMITextView) convertView.findViewById(R.id.textViewMemberSum);
                viewHolder.textViewFollowerSum = (TMITextView) convertView.findViewById(R.id.textViewFollowerSum);
                viewHolder.imageViewRedDot = (ImageView) convertView.findViewById(R.id.imageViewRedDot);
                convertView.setTag(viewHolder);
            }

            TeamModel tmpTeamModel = (TeamModel) getItem(position);
            if (tmpTeamModel.getLogoUrl() != null && !tmpTeamModel.getLogoUrl().equalsIgnoreCase("")) {
                ImageUtil.displayCommonImage(tmpTeamModel.getLogoUrl(), viewHolder.imageViewTeamLogo);
            } else {
                viewHolder.imageViewTeamLogo.setImageResource(R.drawable.team_logo_default_middle);
            }
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        	int screenWidth = wm.getDefaultDisplay().getWidth();
        	// Caps the name at a third of the screen width minus a fixed margin. Example: on a
        	// 1080 px screen where dp2Px(110) returns 330, the cap is (1080 - 330) / 3 = 250 px.
        	viewHolder.textViewTeamName.setMaxWidth((screenWidth - CommonViewUtil.dp2Px(110)) / 3);
            viewHolder.textViewTeamName.setText(tmpTeamModel.getTeamName());
            viewHolder.textViewTeamDisplayId.setText(tmpTeamModel.getTeamDisplayId());
            viewHolder.textViewMemberSum.setText(tmpTeamModel.getMemberSum() + " 成员");
            viewHolder.textViewFollowerSum.setText(tmpTeamModel.getFollowerSum() + " 关注");

            // Starts hidden on every bind because cells are recycled; without this a dot from the
            // team previously shown in this cell would remain.
            viewHolder.imageViewRedDot.setVisibility(View.INVISIBLE);
            boolean fragmentRedDot = false;
            // One pass does two jobs: any entry with its team dot set makes fragmentRedDot true,
            // and the entry matching this cell's team shows the cell's dot.
            for(int i=0;i<mTeamRedDotList.size();i++) {
                if(mTeamRedDotList.get(i).isTeamRedDot()) {
                    fragmentRedDot = true;
                }
                if(mTeamRedDotList.get(i).getTeamId() == ((TeamModel) getItem(position)).getTeamId() && mTeamRedDotList.get(i).isTeamRedDot()) {
                    viewHolder.imageViewRedDot.setVisibility(View.VISIBLE);
                }
            }
            // Runs on every bind. If any team has a dot, the discovery dot is shown and
            // myClubRedDot set; otherwise myClubRedDot is cleared, and the dot is hidden only when
            // mySchoolRedDot is false too. Nothing changes when the discovery view is null.
            if(MainActivity2.imageViewDiscoveryRedDot != null && fragmentRedDot) {
                MainActivity2.imageViewDiscoveryRedDot.setVisibility(View.VISIBLE);
                MainActivity2.myClubRedDot = true;
            }
            else if(MainActivity2.imageViewDiscoveryRedDot != null){
                MainActivity2.myClubRedDot = false;
                if(!MainActivity2.mySchoolRedDot) {
                    MainActivity2.imageViewDiscoveryRedDot.setVisibility(View.INVISIBLE);
                }
            }
            // When dots existed at creation and none remain, result 1 is set with an empty intent;
            // it is delivered when this activity finishes.
            if(formerStatus && !fragmentRedDot) {
                Intent intent = new Intent();
                setResult(1,intent);
            }
            return convertView;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered here on each resume and unregistered in onDestroy, not in
        // onPause.
        CommonUtil.whenOnResume(MyTeamGridActivity.this);
        LocalNotificationManager.registerTeamReceiver(this, mBroadcastReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        CommonUtil.whenOnPause(MyTeamGridActivity.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalNotificationManager.unregisterTeamReceiver(this, mBroadcastReceiver);
    }

    /**
     * Adds a scale-in enter animation; the grid's click listener uses startActivityForResult,
     * which does not go through this method.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
    }

    /**
     * The transition is overridden after super.finish() so the closing screen scales out while the
     * one below does not animate in.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.scale_out);
    }

    /**
     * Calls TeamNewsDatabase off the main thread with mAdminTeamNewsList. On true it assigns the
     * list from getTeamRedDotList to the static field, so the field no longer points at
     * MainActivity2's list, and the UI is updated in onPostExecute.
     */
    private class getRedDotInfoTask extends AsyncTask<Void,Integer,Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean b;
            if(TeamNewsDatabase.needDisplayRedDot(MyTeamGridActivity.this,mAdminTeamNewsList)) {
                mTeamRedDotList = TeamNewsDatabase.getTeamRedDotList();
                b = true;
            }
            else {
                b = false;
            }
            return b;
        }
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // On true the grid is redrawn to show the new dots, and the discovery dot and
            // myClubRedDot are set. On false the red-dot list is unchanged, and myClubRedDot is
            // cleared only when the discovery view exists.
            if(aBoolean.equals(true)) {
                mAdapter.notifyDataSetChanged();
                if(MainActivity2.imageViewDiscoveryRedDot != null) {
                    MainActivity2.imageViewDiscoveryRedDot.setVisibility(View.VISIBLE);
                }
                MainActivity2.myClubRedDot = true;
            }
            else if(MainActivity2.imageViewDiscoveryRedDot != null){
                MainActivity2.myClubRedDot = false;
                if(!MainActivity2.mySchoolRedDot) {
                    MainActivity2.imageViewDiscoveryRedDot.setVisibility(View.INVISIBLE);
                }
            }
        }
    }
}
