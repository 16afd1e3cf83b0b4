/*
 * Shows a team's followers in a paged list that reloads on pull-to-refresh and loads further pages
 * as the user scrolls to the end. mFollowerList is the shared store. The refresh handler replaces
 * it, the endless adapter's background fetch stages a page in mCachedList that appendCachedData
 * then appends, and the inner list adapter renders it plus one trailing footer row. mPreviousTime
 * holds the create time of the last follower received and is sent as the paging cursor, while
 * shouldAppendMore decides both whether more pages are fetched and which footer is drawn. Tapping
 * a follower opens their homepage, and team admins also get an invite button on each row.
 */
package com.jalmevik.teamie.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.commonsware.cwac.endless.EndlessAdapter;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.activity.EditInviteInfoActivity;
import com.jalmevik.teamie.activity.TeamActivity;
import com.jalmevik.teamie.activity.UserHomepageActivity;
import com.jalmevik.teamie.model.UserModel;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestGetFollowersByTeamId3;
import com.jalmevik.teamie.protocol.response.ResponseGetFollowersByTeamId;
import com.jalmevik.teamie.protocol.response.ResponseToPost;
import com.jalmevik.teamie.util.AuthorityUtil;
import com.jalmevik.teamie.util.CommonUtil;
import com.jalmevik.teamie.util.CommonViewUtil;
import com.jalmevik.teamie.util.ImageUtil;
import com.jalmevik.teamie.util.JurisdictionUtil;
import com.jalmevik.teamie.util.PreferenceUtil;
import com.jalmevik.teamie.util.ToastUtil;
import com.jalmevik.teamie.view.base.TMITextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class TeamFollowersFragment extends ListFragment {

    /**
     * Set in onCreate by casting the host activity, so this fragment can only be attached to a
     * TeamActivity; every request, invite intent and admin check reads mTeamModel from it.
     */
    private TeamActivity mTeamActivity;

    /**
     * Rows at indexes below its size are followers and the index equal to its size is the footer,
     * so every adapter method indexes into this list directly.
     */
    private List<UserModel> mFollowerList;
    private CwacEndlessAdapter mAdapter;
    /**
     * Paging cursor sent with each request; 0 asks for the first page, and after a page arrives it
     * holds that page's last create time.
     */
    private long mPreviousTime = 0;
    /**
     * Starts true so loading is allowed; cacheInBackground returns it to the endless adapter, and
     * the footer row picks its layout from it.
     */
    private boolean shouldAppendMore = true;

    /**
     * Empty-state view, shown when no followers are loaded and hidden once rows arrive.
     */
    private LinearLayout linearLayoutOnBlank;

    private static final String TAG = "TeamFollowersFragment";

    /**
     * The list is created here rather than in onCreate because the list adapter's getCount reads
     * it as soon as the adapter is attached.
     */
    public TeamFollowersFragment() {
        mFollowerList = new ArrayList<UserModel>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTeamActivity = (TeamActivity) getActivity();

        // The endless adapter builds its wrapped list adapter from getActivity(), so it must be
        // created after the fragment is attached, which holds in onCreate.
        mAdapter = new CwacEndlessAdapter();
        setListAdapter(mAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_team_followers, container, false);

        // On KitKat and later the content gets a 73 dp top margin; the cast relies on the root
        // layout's params being margin params.
        if (CommonUtil.afterKitKat()) {
            RelativeLayout parentLayout = (RelativeLayout) view.findViewById(R.id.parentLayout);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) parentLayout.getLayoutParams();
            lp.setMargins(0, CommonViewUtil.dp2Px(73), 0, 0);
            parentLayout.setLayoutParams(lp);
        }

        linearLayoutOnBlank = (LinearLayout) view.findViewById(R.id.linearLayout_on_blank);

        //设置下拉刷新的进程条颜色
        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout_notification);
        swipeRefreshLayout.setColorScheme(R.color.tmi_yellow);

        //下拉刷新
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //发起异步的网络请求, 获取数据并更新UI
                NetworkUtil.asyncGet(153,
                        new RequestGetFollowersByTeamId3(PreferenceUtil.getCurrentUserId(getActivity()),
                                mTeamActivity.mTeamModel.getTeamId(), 0).getParams(), new AsyncHttpResponseHandler() {

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                // The body is decoded with the platform default charset before
                                // Gson parses it.
                                String jsonData = new String(responseBody);

                                ResponseGetFollowersByTeamId resp = new Gson().fromJson(jsonData,
                                        ResponseGetFollowersByTeamId.class);

                                // A null response or null results means the body is not a follower
                                // page, so it is parsed again below as an error response.
                                if (resp != null && resp.results != null) {
                                    if (resp.results.isEmpty()) {
                                        TeamFollowersFragment.this.linearLayoutOnBlank.setVisibility(View.VISIBLE);
                                        // An empty result clears any followers already shown, and
                                        // the adapter is notified of the change.
                                        TeamFollowersFragment.this.mFollowerList.clear();
                                        TeamFollowersFragment.this.mAdapter.notifyDataSetChanged();
                                    } else {
                                        TeamFollowersFragment.this.linearLayoutOnBlank.setVisibility(View.INVISIBLE);

                                        // The list is replaced rather than appended to, so a
                                        // refresh drops any pages loaded earlier.
                                        TeamFollowersFragment.this.mFollowerList.clear();
                                        TeamFollowersFragment.this.mFollowerList.addAll(resp.results);

                                        //记录最后一个关注者的创建时间
                                        TeamFollowersFragment.this.mPreviousTime = TeamFollowersFragment.this.mFollowerList
                                                .get(TeamFollowersFragment.this.mFollowerList.size() - 1).getCreateTime();
                                        if (resp.results.size() > 0) {
                                            TeamFollowersFragment.this.shouldAppendMore = true;
                                        } else {
                                            TeamFollowersFragment.this.shouldAppendMore = false;
                                        }

                                        TeamFollowersFragment.this.mAdapter.notifyDataSetChanged();
                                        // Re-enables the endless adapter's loading in case an
                                        // earlier fetch had stopped it, so scrolling continues
                                        // from the new mPreviousTime.
                                        TeamFollowersFragment.this.mAdapter.restartAppending();
                                    }
                                } else {
                                    //判断resp_err里面的错误代码，来决定是否需要强制用户登出
                                    ResponseToPost resp_err = new Gson().fromJson(jsonData, ResponseToPost.class);
                                    if (resp_err != null) {
                                        // Codes 4002 and 1003 force the user to log out; any other
                                        // error only stops paging below.
                                        if ((resp_err.getCode() == 4002) || (resp_err.getCode() == 1003)) {
                                            JurisdictionUtil.ForceLogOut(getActivity());
                                        }
                                    }

                                    // The cursor is reset and paging stops, but the list is not
                                    // cleared, so an error on refresh keeps the rows already
                                    // shown; the empty view appears only when there are none.
                                    TeamFollowersFragment.this.mPreviousTime = 0;
                                    TeamFollowersFragment.this.shouldAppendMore = false;
                                    if (TeamFollowersFragment.this.mFollowerList.size() == 0) {
                                        TeamFollowersFragment.this.linearLayoutOnBlank.setVisibility(View.VISIBLE);
                                    }
                                }
                                //隐藏出在最顶端的进度条
                                swipeRefreshLayout.setRefreshing(false);
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                // A network failure leaves the list and paging state as they were
                                // and only shows a toast for the status code.
                                ToastUtil.show(getActivity(), statusCode);
                                //隐藏出在最顶端的进度条
                                swipeRefreshLayout.setRefreshing(false);
                            }

                        });

            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //超出这个range的positions的listener不设置
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer row is excluded. Example: with 3 followers, positions 0 to 2 open a
                // profile and position 3 does nothing.
                if (position < TeamFollowersFragment.this.mFollowerList.size()) {
                    Intent intent = new Intent(getActivity(), UserHomepageActivity.class);
                    intent.putExtra("userId", TeamFollowersFragment.this.mFollowerList.get(position).getUserId());
                    intent.putExtra("userName", TeamFollowersFragment.this.mFollowerList.get(position).getUserName());
                    TeamFollowersFragment.this.startActivity(intent);
                }
            }
        });
    }

    /**
     * Every activity started from this fragment, including the invite screen opened from a row,
     * uses the scale_in enter animation and no_anim exit animation.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        getActivity().overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
    }

    /**
     * Adds a pending row after the wrapped list adapter's rows. When that row is shown,
     * cacheInBackground runs on a background thread and then appendCachedData runs on the UI
     * thread.
     */
    private class CwacEndlessAdapter extends EndlessAdapter {

        /**
         * Staging list written by the background fetch and emptied by appendCachedData, so the
         * background thread never touches mFollowerList itself.
         */
        private final List<UserModel> mCachedList = new ArrayList<UserModel>();

        public CwacEndlessAdapter() {
            super(new TeamFollowersListViewAdapter(getActivity()));
        }

        @Override
        protected View getPendingView(ViewGroup parent) {
            Log.d(TAG, "getPendingView");

            // The pending row is the loading indicator shown while a page is being fetched.
            View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.cwac_endless, null);
            return row;
        }

        @Override
        protected boolean cacheInBackground() throws Exception {
            // An empty list means no page is shown yet, so the cursor restarts at 0 whatever an
            // earlier fetch left in it.
            if (mFollowerList.size() == 0) {
                mPreviousTime = 0;
            }

            Log.d(TAG, "cacheInBackground");

            RequestGetFollowersByTeamId3 req = new RequestGetFollowersByTeamId3(PreferenceUtil.getCurrentUserId(getActivity()), mTeamActivity.mTeamModel.getTeamId(), mPreviousTime);
            // A blocking call is used because this method already runs off the UI thread. Endpoint
            // 154 with the cursor fetches the next page once rows exist, and 153 fetches the first
            // page.
            NetworkUtil.syncGet(mFollowerList.size() > 0 ? 154 : 153,
                    req.getParams(), new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String jsonData = new String(responseBody);

                    ResponseGetFollowersByTeamId resp = new Gson().fromJson(jsonData, ResponseGetFollowersByTeamId.class);
                    if (resp != null && resp.results != null && !resp.results.isEmpty()) {
                        // The page is held in mCachedList and moved into mFollowerList by
                        // appendCachedData on the UI thread.
                        mCachedList.addAll(resp.results);
                        //记录最后一个关注者的创建时间
                        mPreviousTime = resp.results.get(resp.results.size() - 1).getCreateTime();
                        shouldAppendMore = resp.results.size() > 0;
                    } else {
                        //判断resp_err里面的错误代码，来决定是否需要强制用户登出
                        ResponseToPost resp_err = new Gson().fromJson(jsonData, ResponseToPost.class);
                        if (resp_err != null) {
                            // Same forced-logout codes as in the refresh handler.
                            if ((resp_err.getCode() == 4002) || (resp_err.getCode() == 1003)) {
                                JurisdictionUtil.ForceLogOut(getActivity());
                            }
                        }
                        // An empty page or an error body stops further loading.
                        shouldAppendMore = false;
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // A failed request only stops paging; unlike refresh, no toast is shown here.
                    shouldAppendMore = false;
                }

            });
            // Tells the endless adapter whether to keep appending; false makes it stop and remove
            // the pending row.
            return shouldAppendMore;
        }

        @Override
        protected void appendCachedData() {
            Log.d(TAG, "appendCachedData");
            // The rows fetched during cacheInBackground are moved into mFollowerList here, on the
            // UI thread, before the redraw.
            if (!mCachedList.isEmpty()) {
                TeamFollowersFragment.this.linearLayoutOnBlank.setVisibility(View.INVISIBLE);
                mFollowerList.addAll(mCachedList);
                mCachedList.clear();
            } else if (mFollowerList.size() == 0) {
                TeamFollowersFragment.this.linearLayoutOnBlank.setVisibility(View.VISIBLE);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Renders mFollowerList plus one extra trailing row, so the list has at least one row even
     * when empty.
     */
    private class TeamFollowersListViewAdapter extends BaseAdapter {

        private LayoutInflater mInflater = null;

        public TeamFollowersListViewAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Example: 5 followers give a count of 6, with index 5 as the footer.
            return mFollowerList.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 is a follower row and type 1 is the footer at the last index.
            if (position < mFollowerList.size()) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public Object getItem(int position) {
            // Returns null for the footer index, including when the list is empty.
            return (position < mFollowerList.size() && mFollowerList.size() > 0) ?
                    mFollowerList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (getItemViewType(position) == 0) {
                ViewHolder viewHolder;

                // A recycled view is reused only when its tag is a holder with a photo view;
                // footer rows set no tag, so a recycled footer is never reused as a follower row.
                if (convertView != null && convertView.getTag() != null
                        && ((ViewHolder)convertView.getTag()).imageViewUserProfilePhoto != null) {
                    viewHolder = (ViewHolder) convertView.getTag();
                } else {
                    convertView = mInflater.inflate(R.layout.listview_item_user_common, null);

                    viewHolder = new ViewHolder();

                    viewHolder.imageViewUserProfilePhoto = (ImageView) convertView.findViewById(R.id.imageViewUserProfilePhoto);
                    viewHolder.imageViewGender = (ImageView) convertView.findViewById(R.id.imageViewGender);
                    viewHolder.textViewUserName = (TMITextView) convertView.findViewById(R.id.textViewUserName);
                    viewHolder.textViewTime = (TMITextView) convertView.findViewById(R.id.textViewTime);
                    viewHolder.invite = (TMITextView) convertView.findViewById(R.id.textViewRelation);

                    convertView.setTag(viewHolder);
                }

                // The holder's views are all set again below on each bind, because a recycled view
                // still shows the previous user's data.
                final UserModel tmpUserModel = mFollowerList.get(position);

                //显示用户照片
                if (tmpUserModel.getProfilePhotoUrl() != null && !tmpUserModel.getProfilePhotoUrl().equals("")) {
                    ImageUtil.displayCommonImage(tmpUserModel.getProfilePhotoUrl(), viewHolder.imageViewUserProfilePhoto);
                } else {
                    viewHolder.imageViewUserProfilePhoto.setImageResource(R.drawable.user_avatar_default);
                }

                //显示用户性别
                if (tmpUserModel.getGender() == 1) {
                    viewHolder.imageViewGender.setImageResource(R.drawable.gender_icon_male);
                } else if (tmpUserModel.getGender() == 2) {
                    viewHolder.imageViewGender.setImageResource(R.drawable.gender_icon_female);
                } else if (tmpUserModel.getGender() == 0) {
                    viewHolder.imageViewGender.setImageResource(R.drawable.gender_icon_secret);
                }

                viewHolder.textViewUserName.setText(tmpUserModel.getUserName());
                viewHolder.textViewTime.setText(CommonUtil.getFriendlyTime(tmpUserModel.getCreateTime()));

                // Admin rights come from the current user's relation to the team, so every row
                // shows or hides the invite button together.
                boolean isManager = AuthorityUtil.getTeamAdminAuthority(mTeamActivity.mTeamModel.getRelationType());
                if (isManager) {
                    viewHolder.invite.setVisibility(View.VISIBLE);
                    viewHolder.invite.setText("邀请");
                    // The listener is replaced on each bind and captures this row's model, so a
                    // recycled view invites the user it now shows.
                    viewHolder.invite.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), EditInviteInfoActivity.class);
                            intent.putExtra("inviteeUserId", tmpUserModel.getUserId());
                            intent.putExtra("teamId", mTeamActivity.mTeamModel.getTeamId());
                            intent.putExtra("teamName", mTeamActivity.mTeamModel.getTeamName());
                            intent.putExtra("teamLogo", mTeamActivity.mTeamModel.getLogoUrl());
                            startActivity(intent);
                        }
                    });
                } else {
                    // INVISIBLE keeps the button's space in the layout, unlike GONE.
                    viewHolder.invite.setVisibility(View.INVISIBLE);
                    viewHolder.invite.setText("");
                }

            } else {
                // Footer: a blank row while more pages may still come or the list is empty, and
                // the no-more-data row only after paging has stopped with at least one follower.
                if (shouldAppendMore || mFollowerList.size() <= 0) {
                    convertView = mInflater.inflate(R.layout.null_row_in_listview, parent, false);
                } else {
                    convertView = mInflater.inflate(R.layout.listview_item_feed_no_more_data, parent, false);
                }
            }

            return convertView;
        }

        private class ViewHolder {
            ImageView imageViewUserProfilePhoto;
            ImageView imageViewGender;
            TMITextView textViewUserName;
            TMITextView textViewTime;
            TMITextView invite;
        }

    }

}
