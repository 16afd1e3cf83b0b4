/*
 * Shows the teams of the current league (ClubLeagueActivity.mLeagueId) as an endless,
 * pull-to-refresh list where each row can follow or unfollow its team. The first page comes from a
 * refresh or from ChangingDataByAscend, which both post with a start time of 0 and replace the
 * list. Later pages come from CwacAdapter on a background thread, using previousTime, the create
 * or update time of the last team loaded, as the cursor. mTeamList and ChangingOrNot are static
 * parallel lists: index i in both refers to the same team, and ChangingOrNot marks rows whose
 * follow request is still in flight. A broadcast receiver removes deleted teams while the fragment
 * is registered.
 */
package com.jalmevik.teamie.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.commonsware.cwac.endless.EndlessAdapter;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.activity.ClubLeagueActivity;
import com.jalmevik.teamie.activity.TeamActivity;
import com.jalmevik.teamie.manager.LocalNotificationManager;
import com.jalmevik.teamie.model.TeamModel;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestFollowTeam;
import com.jalmevik.teamie.protocol.request.RequestGetTeamsBySchoolId;
import com.jalmevik.teamie.protocol.request.RequestUnfollowTeam;
import com.jalmevik.teamie.protocol.response.ResponseGetTeamsBySchoolId;
import com.jalmevik.teamie.protocol.response.ResponseToPost;
import com.jalmevik.teamie.util.ImageUtil;
import com.jalmevik.teamie.util.JurisdictionUtil;
import com.jalmevik.teamie.util.PreferenceUtil;
import com.jalmevik.teamie.util.ToastUtil;
import com.jalmevik.teamie.view.base.HomeSwipeRefreshLayout;
import com.jalmevik.teamie.view.base.TMITextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * ClubLeague版块下的队伍列表的fragment
 */
public class CampusSquareClubFragment extends ListFragment {

    /**
     * Taken from ListFragment once the view exists and given the shared endless adapter.
     */
    private ListView listView;
    /**
     * Static so the static ChangingDataByAscend can refill it; every list view and adapter here
     * reads rows from this one list.
     */
    public static List<TeamModel> mTeamList;
    /**
     * Static for the same reason as mTeamList; it wraps a CampusSquareClubListAdapter and adds the
     * loading row at the end.
     */
    public static CwacAdapter mAdapter;
    /**
     * True while another page may exist; it picks the pending row's text and decides whether the
     * footer shows the no-more-data row.
     */
    public static boolean moreData = true;
    /**
     * Paging cursor: the create time (mCurrentModel 0) or update time (mCurrentModel 1) of the
     * last team received, sent with the next page request.
     */
    public static long previousTime = 0;
    /**
     * Sort direction passed unchanged into every list request; set only by ChangingDataByAscend.
     */
    public static int ascend;
    /**
     * 0 when the list is ordered by create time, 1 for any other order key; it chooses which
     * timestamp becomes previousTime.
     */
    public static int mCurrentModel = 0;

    private HomeSwipeRefreshLayout mRefreshLayout;

    /**
     * One flag per entry of mTeamList, 1 while that row's follow or unfollow request runs and 0
     * otherwise; every path that adds teams adds the same number of zeros.
     */
    public static List<Integer> ChangingOrNot;
    /**
     * Spinner animation shared by every row whose follow request is running.
     */
    RotateAnimation loadingRotate;

    /**
     * Recreates the static lists and adapter, so a new fragment starts empty and
     * ChangingDataByAscend must not run before this has created them.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTeamList = new ArrayList<TeamModel>();
        mAdapter = new CwacAdapter();
        ChangingOrNot = new ArrayList<Integer>();

        // Turns 54000 degrees over 100000 ms with a linear interpolator: 0.54 degrees per ms, i.e.
        // 540 degrees or 1.5 turns per second, for up to 150 turns.
        loadingRotate = new RotateAnimation(0,54000, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lin = new LinearInterpolator();
        loadingRotate.setInterpolator(lin);
        loadingRotate.setDuration(100000);

    }

    /**
     * Inflates the layout and wires pull-to-refresh, which reloads the first page from scratch.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_campus_square_club, container, false);

        mRefreshLayout = (HomeSwipeRefreshLayout) view.findViewById(R.id.SwipeRefreshLayout_in_campus_square_club);
        mRefreshLayout.setColorScheme(R.color.tmi_yellow);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // A start time of 0 asks for the first page, under the current sort direction and
                // order model.
                RequestGetTeamsBySchoolId requestGetJoinedTeams = new RequestGetTeamsBySchoolId(
                        PreferenceUtil.getCurrentUserId(), 0, ascend, mCurrentModel,
                        ClubLeagueActivity.mLeagueId);

                NetworkUtil.asyncPost(175, requestGetJoinedTeams, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // Both parallel lists are emptied together so indexes keep matching once
                        // the new page is added.
                        mTeamList.clear();

                        ChangingOrNot.clear();

                        String jsonData = new String(responseBody);
                        ResponseGetTeamsBySchoolId resp = new Gson().fromJson(jsonData, ResponseGetTeamsBySchoolId.class);

                        if (resp != null) {
                            if (resp.results != null && !resp.results.isEmpty()) {

                                // Inside this branch results is non-empty, so moreData below
                                // always becomes true.
                                mTeamList.addAll(resp.results);

                                moreData = resp.results.size() > 0;

                                // One 0 flag per new team keeps ChangingOrNot the same length as
                                // mTeamList.
                                for (int i = 0; i < resp.results.size(); i++) {
                                    ChangingOrNot.add(0);
                                }
                            }
                        }

                        // The last team of the page gives the cursor; e.g. a page whose last team
                        // has create time T, under model 0, makes the next background load ask for
                        // teams after T.
                        if (mTeamList.size() > 0) {
                            previousTime = (mCurrentModel == 0 ? resp.results.get(resp.results.size() - 1).getCreateTime() :
                                    resp.results.get(resp.results.size() - 1).getUpdateTime());
                        }

                        mAdapter.notifyDataSetChanged();
                        // Lets the endless adapter load pages again even if an earlier load had
                        // returned false and stopped appending.
                        mAdapter.restartAppending();

                        // Hides the spinner on both success and failure, so the gesture never
                        // stays stuck.
                        mRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        mRefreshLayout.setRefreshing(false);
                        ToastUtil.show(getActivity(), "无网络连接");
                    }
                });


            }
        });


        return view;
    }

    /**
     * getListView needs the inflated view, so the adapter is attached here and not in
     * onCreateView.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = getListView();
        listView.setAdapter(mAdapter);
    }

    /**
     * Positions at or past mTeamList.size() are the footer or the loading row, so those clicks are
     * ignored; a team row opens TeamActivity with its team id.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        if (position < mTeamList.size()) {
            Intent intent = new Intent(getActivity(), TeamActivity.class);
            intent.putExtra("teamId", mTeamList.get(position).getTeamId());
            startActivity(intent);
        }
    }

    /**
     * Changes the sort and reloads from the first page; callable without an instance, but only
     * after onCreate has made the static lists and adapter. Example: mOrderKey 3 gives
     * mCurrentModel 1, so the cursor follows update times, while the raw 3 is still sent in the
     * request.
     */
    public static void ChangingDataByAscend(final Context context, int mAscend, int mOrderKey) {

        ascend = mAscend;

        mCurrentModel = mOrderKey == 0 ? 0 : 1;

        // The list is cleared and redrawn at once, before the reply, so the old order is never
        // shown under the new sort.
        mTeamList.clear();
        ChangingOrNot.clear();

        mAdapter.notifyDataSetChanged();

        RequestGetTeamsBySchoolId req = new RequestGetTeamsBySchoolId(
                PreferenceUtil.getCurrentUserId(),
                0,
                mAscend,
                mOrderKey,
                ClubLeagueActivity.mLeagueId
        );

        NetworkUtil.asyncPost(175, req, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                String jsonData = new String(responseBody);
                ResponseGetTeamsBySchoolId resp = new Gson().fromJson(jsonData, ResponseGetTeamsBySchoolId.class);

                if (resp != null) {
                    if (resp.results != null && !resp.results.isEmpty()) {

                        mTeamList.addAll(resp.results);

                        // results is already known non-empty here, so this always takes the true
                        // branch.
                        if (resp.results.size() > 0) {
                            moreData = true;
                        }
                        else {
                            moreData = false;
                        }

                        for (int i = 0; i < resp.results.size(); i++) {
                            ChangingOrNot.add(0);
                        }

                        // Same cursor rule as the refresh: last team's create time for model 0,
                        // update time otherwise.
                        if (mTeamList.size() > 0) {
                            previousTime = (mCurrentModel == 0 ? resp.results.get(resp.results.size() - 1).getCreateTime() :
                                    resp.results.get(resp.results.size() - 1).getUpdateTime());
                        }

                        mAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The toast receives the HTTP status code rather than a message string.
                ToastUtil.show(context, statusCode);
            }
        });
    }

    /**
     * CWAC endless adapter: cacheInBackground fetches a page off the UI thread into pendingTeams,
     * then appendCachedData moves it into mTeamList on the UI thread; it keeps doing so while
     * cacheInBackground returns true.
     */
    private class CwacAdapter extends EndlessAdapter {

        /**
         * Views of the most recently built pending row; pendingTeams holds one fetched page until
         * it is appended.
         */
        private TMITextView pendingView = null;
        private TMITextView pendingView2 = null;
        private List<TeamModel> pendingTeams = new ArrayList<TeamModel>();


        /**
         * The wrapped adapter supplies team rows and the footer; EndlessAdapter adds its own
         * pending row after them.
         */
        CwacAdapter() {
            super(new CampusSquareClubListAdapter(getActivity()));
        }


        /**
         * Builds the row shown while a page loads; text1 is shown while moreData is true and text2
         * once it is false.
         */
        @Override
        protected View getPendingView(ViewGroup parent) {
            // INFLATE
            View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.cwac_endless, null);

            if (moreData) {
                pendingView = (TMITextView) row.findViewById(R.id.text2);
                pendingView.setVisibility(View.GONE);

                pendingView2 = (TMITextView) row.findViewById(R.id.text1);
                pendingView2.setVisibility(View.VISIBLE);
            }
            else {
                pendingView = (TMITextView) row.findViewById(R.id.text2);
                pendingView.setVisibility(View.VISIBLE);

                pendingView2 = (TMITextView) row.findViewById(R.id.text1);
                pendingView2.setVisibility(View.GONE);
            }


            return row;
        }

        /**
         * Runs on a background thread and returns whether more pages should be requested; the
         * result is moreData as the response handler left it.
         */
        @Override
        protected boolean cacheInBackground() {

            // With nothing loaded the cursor restarts at 0, so the first page is requested from
            // the beginning.
            if (mTeamList.size() == 0) {
                previousTime = 0;
            }

            RequestGetTeamsBySchoolId requestGetJoinedTeams = new RequestGetTeamsBySchoolId(
                    PreferenceUtil.getCurrentUserId(), previousTime, ascend, mCurrentModel,
                    ClubLeagueActivity.mLeagueId);
            // Request code 175 is used for the first page, as in the refresh, and 176 once teams
            // are loaded and previousTime is a real cursor. The sync call lets the handler fill
            // pendingTeams before this method returns.
            NetworkUtil.syncPost(mTeamList.size() > 0 ? 176 : 175, requestGetJoinedTeams, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                    String jsonData = new String(responseBody);
                    ResponseGetTeamsBySchoolId resp = new Gson().fromJson(jsonData, ResponseGetTeamsBySchoolId.class);

                    if (resp != null && resp.results != null && !resp.results.isEmpty()) {
                        // Kept in pendingTeams rather than mTeamList because this runs off the UI
                        // thread; appendCachedData adds them later.
                        pendingTeams.addAll(resp.results);

                        moreData = resp.results.size() > 0;

                        if (resp.results.size() > 0) {
                            previousTime = (mCurrentModel == 0 ? resp.results.get(resp.results.size() - 1).getCreateTime() :
                                    resp.results.get(resp.results.size() - 1).getUpdateTime());
                        }
                    }
                    else {
                        // An empty or unparsable page is parsed again as a plain code reply; codes
                        // 4002 and 1003 force a log out, and in every case paging stops.
                        ResponseToPost resp_err = new Gson().fromJson(jsonData, ResponseToPost.class);
                        if (resp_err != null && (resp_err.getCode() == 4002 ||
                                resp_err.getCode() == 1003)) {
                            JurisdictionUtil.ForceLogOut(getActivity());
                        }

                        // No More Data
                        moreData = false;
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // A network failure also stops paging; the footer then shows the no-more-data
                    // row when teams exist.
                    moreData = false;
                }
            });

            return moreData;
        }

        /**
         * Runs on the UI thread after a successful load; flags are added before the teams so both
         * lists grow by the same count, then pendingTeams is emptied for the next page.
         */
        @Override
        protected void appendCachedData() {
            for (int i = 0; i < pendingTeams.size(); i++) {
                ChangingOrNot.add(0);
            }
            mTeamList.addAll(pendingTeams);
            pendingTeams.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Renders one row per team plus a single footer row after them.
     */
    private class CampusSquareClubListAdapter extends BaseAdapter {

        private LayoutInflater mInflater = null;

        public CampusSquareClubListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // One extra row for the footer; e.g. 3 teams give 4 rows, positions 0 to 2 for teams
            // and 3 for the footer.
            return mTeamList.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // Returns null for the footer position and whenever the list is empty.
            return (position == mTeamList.size() || mTeamList.size() <= 0) ? null : mTeamList.get(position);
        }

        @Override
        public int getItemViewType(int position) {
            // Type 1 marks the footer at position mTeamList.size(); all team rows are type 0.
            return (position == mTeamList.size()) ? 1 : 0;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Team rows reuse a tagged convertView through its ViewHolder; footer rows are always
         * inflated fresh and carry no tag.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            if (getItemViewType(position) == 0) {

                ViewHolder viewHolder;

                // A footer view has no tag, so recycling one as a team row falls into this branch
                // and inflates a new team row.
                if (convertView == null || convertView.getTag() == null) {
                    convertView = mInflater.inflate(R.layout.list_item_layout_in_campus_square_club_fragment, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.teamLogo = (ImageView) convertView.findViewById(R.id.imageViewTeamLogo);
                    viewHolder.teamInfo = (TMITextView) convertView.findViewById(R.id.textViewTeamInformation);
                    viewHolder.teamName = (TMITextView) convertView.findViewById(R.id.textViewTeamName);
                    viewHolder.teamSlogan = (TMITextView) convertView.findViewById(R.id.textViewTeamSlogan);
                    viewHolder.isFollowedIcon = (ImageView) convertView.findViewById(R.id.iconFollow_campusSquareClubFragment);
                    viewHolder.btnFollowTeam = (RelativeLayout) convertView.findViewById(R.id.btnFollowTeam_campusSquareClubFragment);
                    viewHolder.loadingIcon = (ImageView) convertView.findViewById(R.id.loading_icon_change_relation);


                    convertView.setTag(viewHolder);
                }
                else {
                    // A tag of another type throws on the cast, and the row is then inflated again
                    // as in the branch above.
                    try {
                        viewHolder = (ViewHolder) convertView.getTag();
                    } catch (ClassCastException e) {
                        convertView = mInflater.inflate(R.layout.list_item_layout_in_campus_square_club_fragment, parent, false);
                        viewHolder = new ViewHolder();
                        viewHolder.teamLogo = (ImageView) convertView.findViewById(R.id.imageViewTeamLogo);
                        viewHolder.teamInfo = (TMITextView) convertView.findViewById(R.id.textViewTeamInformation);
                        viewHolder.teamName = (TMITextView) convertView.findViewById(R.id.textViewTeamName);
                        viewHolder.teamSlogan = (TMITextView) convertView.findViewById(R.id.textViewTeamSlogan);
                        viewHolder.isFollowedIcon = (ImageView) convertView.findViewById(R.id.iconFollow_campusSquareClubFragment);
                        viewHolder.btnFollowTeam = (RelativeLayout) convertView.findViewById(R.id.btnFollowTeam_campusSquareClubFragment);
                        viewHolder.loadingIcon = (ImageView) convertView.findViewById(R.id.loading_icon_change_relation);

                        convertView.setTag(viewHolder);
                    }
                }

                // 队名
                viewHolder.teamName.setText(mTeamList.get(position).getTeamName());

                // 队名下面的简介
                if (mTeamList.get(position).getSlogan() != null && !mTeamList.get(position).getSlogan().equals("")) {
                    viewHolder.teamSlogan.setText(mTeamList.get(position).getSlogan());
                } else {
                    viewHolder.teamSlogan.setText("他们很懒，没有写Slogan");
                }

                // Builds the info line; e.g. category names "Football" and "Campus" with category2
                // nonzero, 12 followers and 3 members give "Football · Campus · 12人关注 · 3人加入".
                // With category2 0 only the first name is used.
                String str = mTeamList.get(position).getCategoryName1();
                if (mTeamList.get(position).getCategory2() != 0) {
                    str += " · " + mTeamList.get(position).getCategoryName2();
                }

                // 简介数字
                viewHolder.teamInfo.setText(str + " · " +
                        mTeamList.get(position).getFollowerSum() + "人关注 · " +
                        mTeamList.get(position).getMemberSum() + "人加入"
                );

                // Team Logo
                if (mTeamList.get(position).getLogoUrl() != null && !mTeamList.get(position).getLogoUrl().equals("")) {
                    ImageUtil.displayCommonImage(mTeamList.get(position).getLogoUrl(), viewHolder.teamLogo);
                } else {
                    viewHolder.teamLogo.setImageResource(R.drawable.user_avatar_default);
                }

                // A row with a request in flight shows the spinning icon and hides the follow
                // icon; otherwise the animation is removed so a recycled view does not keep
                // spinning.
                if (ChangingOrNot.get(position) == 1) {
                    viewHolder.loadingIcon.setVisibility(View.VISIBLE);
                    viewHolder.loadingIcon.startAnimation(loadingRotate);

                    viewHolder.btnFollowTeam.setClickable(false);
                    viewHolder.isFollowedIcon.setVisibility(View.INVISIBLE);
                }
                else {
                    viewHolder.loadingIcon.setAnimation(null);
                    viewHolder.loadingIcon.setVisibility(View.INVISIBLE);

                    viewHolder.btnFollowTeam.setClickable(true);
                    viewHolder.isFollowedIcon.setVisibility(View.VISIBLE);
                }

                // Relation 0 shows the follow button and sends a follow request, 1 shows following
                // and sends an unfollow request, and 2, 32 or 64 show joined with the button not
                // clickable; other values leave the icon as the recycled view had it.
                switch (mTeamList.get(position).getRelationType()) {
                    case 0:

                        viewHolder.isFollowedIcon.setImageResource(R.drawable.relation_btn_follow);

                        viewHolder.btnFollowTeam.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // The team is captured so that the reply updates that team even
                                // if the list was refreshed or re-sorted in between.
                                ChangingOrNot.set(position, 1);

                                // Redraws at once so the spinner appears and the button locks
                                // before the request is sent.
                                mAdapter.notifyDataSetChanged();

                                final TeamModel team = mTeamList.get(position);
                                RequestFollowTeam req = new RequestFollowTeam(PreferenceUtil.getCurrentUserId(),
                                        mTeamList.get(position).getTeamId());
                                // Request 13 follows the team; the handler updates the captured
                                // team object rather than the row position.
                                NetworkUtil.asyncPost(getActivity(), 13, req, new AsyncHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                                        // The flag is cleared before the response code is checked;
                                        // the team is marked followed only when the code is 0.
                                        clearChanging(team);

                                        String jsonData = new String(responseBody);
                                        ResponseToPost resp = new Gson().fromJson(jsonData, ResponseToPost.class);

                                        if (resp != null) {
                                            if (resp.getCode() == 0) {

                                                team.setRelationType(1);

                                                // A nonzero code leaves the relation at 0 with no
                                                // toast, so the row simply shows follow again.
                                                ToastUtil.show(getActivity(), "关注成功！");
                                            }
                                        }

                                        mAdapter.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                                        // On failure the row stays unfollowed and is redrawn at once.
                                        clearChanging(team);

                                        mAdapter.notifyDataSetChanged();

                                        ToastUtil.show(getActivity(),"ERROR");
                                    }
                                });
                            }
                        });

                        break;
                    case 1:
                        viewHolder.isFollowedIcon.setImageResource(R.drawable.relation_btn_following);

                        viewHolder.btnFollowTeam.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Marks the row busy and redraws, the same as the follow branch,
                                // before the unfollow request.
                                ChangingOrNot.set(position, 1);

                                mAdapter.notifyDataSetChanged();

                                final TeamModel team = mTeamList.get(position);
                                RequestUnfollowTeam req = new RequestUnfollowTeam(PreferenceUtil.getCurrentUserId(),
                                        mTeamList.get(position).getTeamId());
                                // Request 14 unfollows the team; here the busy flag is cleared
                                // after the response code is checked.
                                NetworkUtil.asyncPost(getActivity(), 14, req, new AsyncHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                                        String jsonData = new String(responseBody);
                                        ResponseToPost resp = new Gson().fromJson(jsonData, ResponseToPost.class);

                                        if (resp != null) {
                                            if (resp.getCode() == 0) {

                                                // For unfollow, the relation changes only when the
                                                // code is 0.
                                                team.setRelationType(0);

                                                ToastUtil.show(getActivity(), "取消关注成功！");
                                            }
                                        }

                                        // Clearing by team looks up its current index, so the
                                        // right flag is reset even if rows moved.
                                        clearChanging(team);

                                        mAdapter.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                        clearChanging(team);

                                        mAdapter.notifyDataSetChanged();

                                        ToastUtil.show(getActivity(),"ERROR");
                                    }
                                });
                            }
                        });

                        break;
                    // Joined relations have no listener set here and the button is made
                    // unclickable.
                    case 2:
                    case 32:
                    case 64:
                        viewHolder.isFollowedIcon.setImageResource(R.drawable.relation_btn_joined);
                        viewHolder.btnFollowTeam.setClickable(false);

                        break;
                    default:
                        break;
                }

                // Setting a click listener above makes the button clickable again, so a row in
                // flight is locked once more here.
                if (ChangingOrNot.get(position) == 1) {
                    viewHolder.btnFollowTeam.setClickable(false);
                }
            }
            else {
                // The footer reads "no more data" only when paging stopped and teams exist; an
                // empty list or a list still paging gets the empty row.
                if (!moreData && mTeamList.size() > 0) {
                    convertView = mInflater.inflate(R.layout.listview_item_feed_no_more_data, parent, false);
                }
                else {
                    convertView = mInflater.inflate(R.layout.null_row_in_listview, parent, false);

                }
            }

            return convertView;
        }

        /**
         * Finds the team's current index with indexOf, which compares with equals; a team no
         * longer in the list gives -1 and no flag changes.
         */
        private void clearChanging(TeamModel team) {
            int index = mTeamList.indexOf(team);
            if (index >= 0) {
                ChangingOrNot.set(index, 0);
            }
        }

        /**
         * Caches the row's child views so a recycled row skips findViewById.
         */
        private class ViewHolder {
            ImageView teamLogo; // 队的图标
            TMITextView teamName; // 队名
            TMITextView teamInfo; // 队的类型、关注人数、加入人数等信息
            TMITextView teamSlogan; // 队伍简介(Slogan)
            ImageView isFollowedIcon;
            ImageView loadingIcon;
            RelativeLayout btnFollowTeam;
        }
    }

    /**
     * Listens for a "deleteTeam" message and removes every loaded team with that id, then redraws;
     * a missing id arrives as -1 and is ignored.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 接收删除队伍的通知
            String massage = intent.getStringExtra("massage");
            if (massage.equals("deleteTeam")) {
                int teamId = intent.getIntExtra("teamId", -1);

                // 使我删除队伍的信息生效
                if (teamId != -1) {
                    for (int i = 0; i < mTeamList.size(); i++) {
                        if (mTeamList.get(i).getTeamId() == teamId) {
                            mTeamList.remove(i);
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        }


    };

    /**
     * Registered in onResume and removed only in onDestroy, so deletes keep arriving while the
     * fragment is paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        LocalNotificationManager.registerTeamReceiver(getActivity(), mBroadcastReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalNotificationManager.unregisterTeamReceiver(getActivity(), mBroadcastReceiver);
    }

    /**
     * Every activity launched from this fragment, including TeamActivity from a row click, opens
     * with the scale_in animation while the current screen stays still.
     */
    @Override
    public void startActivity(Intent intent) {

        super.startActivity(intent);
        getActivity().overridePendingTransition(
                R.anim.scale_in,
                R.anim.no_anim
        );
    }
}
