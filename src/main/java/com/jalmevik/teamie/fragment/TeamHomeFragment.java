/*
 * Shows one team's home page as a list: team details and category names at the head, followed by
 * the team's feeds, loaded page by page through an endless adapter that wraps FeedListAdapter.
 * mFeedList and mCurrentItemList are parallel lists: each feed added gets a 0 entry in
 * mCurrentItemList. After every change both lists are handed to the adapter through refreshData.
 * onCreate starts the team-info and category requests in parallel and builds the category line
 * once both have answered. Pull-to-refresh reloads the team info and the first page together, and
 * feed and comment events from outside are merged into the list in place.
 */
package com.jalmevik.teamie.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.commonsware.cwac.endless.EndlessAdapter;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.activity.FeedActivity;
import com.jalmevik.teamie.activity.TeamActivity;
import com.jalmevik.teamie.adapter.FeedListAdapter;
import com.jalmevik.teamie.model.CategoryInfoModel;
import com.jalmevik.teamie.model.FeedModel;
import com.jalmevik.teamie.model.TeamModel;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestGetFeedsFollowed;
import com.jalmevik.teamie.protocol.request.RequestGetTeamCategories;
import com.jalmevik.teamie.protocol.request.RequestGetTeamFeeds2;
import com.jalmevik.teamie.protocol.request.RequestGetTeamInfoByTeamId;
import com.jalmevik.teamie.protocol.response.ResponseGetFeedsFollowed;
import com.jalmevik.teamie.protocol.response.ResponseGetTeamCategories;
import com.jalmevik.teamie.protocol.response.ResponseGetTeamFeeds2;
import com.jalmevik.teamie.protocol.response.ResponseGetTeamInfoByTeamId;
import com.jalmevik.teamie.protocol.response.ResponseToPost;
import com.jalmevik.teamie.util.AuthorityUtil;
import com.jalmevik.teamie.util.CommonUtil;
import com.jalmevik.teamie.util.JurisdictionUtil;
import com.jalmevik.teamie.util.PreferenceUtil;
import com.jalmevik.teamie.util.ToastUtil;
import com.jalmevik.teamie.util.UpdateAPKUtil;
import com.jalmevik.teamie.util.WeiBoUtil;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Also receives share results from the Weibo SDK through onResponse, which is why it implements
 * IWeiboHandler.Response.
 */
public class TeamHomeFragment extends ListFragment implements IWeiboHandler.Response {

    /**
     * Created and registered in onCreate. It is used to route share responses back to onResponse.
     */
    private IWeiboShareAPI iWeiboShareAPI;

    /**
     * The host activity, cast once in onCreate. Its mTeamModel supplies the team id for every
     * request here.
     */
    private TeamActivity mTeamActivity;
    /**
     * The inner row adapter. It never becomes the list adapter itself; it is always reached
     * through mAdapter, which wraps it.
     */
    private FeedListAdapter mFeedListAdapter;
    private CwacEndlessAdapter mAdapter;
    private RequestGetFeedsFollowed req;

    /**
     * Result of the last feed load. It decides the value cacheInBackground returns and is passed
     * to the row adapter on each refreshData.
     */
    private boolean shouldAppendMore = true;
    /**
     * Starts empty and is replaced by the team-info response. Until then, permission checks and
     * the privacy level read from this empty model.
     */
    private TeamModel mTeamModel = new TeamModel();
    private List<FeedModel> mFeedList = new ArrayList<FeedModel>();
    /**
     * Used only by Refresh to collect pages until it holds at least as many feeds as mFeedList,
     * then merged and reset.
     */
    private List<FeedModel> mRefreshFeedList = new ArrayList<FeedModel>();
    /**
     * One entry per feed in mFeedList, at the same index; new feeds always get 0.
     */
    private List<Integer> mCurrentItemList = new ArrayList<Integer>();
    private List<CategoryInfoModel> mCategoriesList = new ArrayList<CategoryInfoModel>();

    /**
     * getTeam and getCategory are join flags for the two requests started in onCreate. Whichever
     * response arrives second sees the other flag set, builds the category line, and clears both.
     */
    private boolean getTeam;
    private boolean getCategory;

    /**
     * Both flags are set on each pull-to-refresh. The spinner stops only when the header request
     * and the feed request have each cleared their flag.
     */
    boolean mIsRefreshingHeader = true;
    boolean mIsRefreshingData = true;

    RotateAnimation loadingRotate;

    private static final String TAG = "TeamHomeFragment";

    private static int counter = 0;

    /**
     * Paging wrapper for the row adapter. EndlessAdapter calls cacheInBackground off the UI thread
     * to fetch a page and report whether more remain. It then calls appendCachedData on the UI
     * thread to publish that page. mPendingFeeds and mPendingClear carry the page between the two
     * calls.
     */
    private class CwacEndlessAdapter extends EndlessAdapter {

        private List<FeedModel> mPendingFeeds;
        private boolean mPendingClear;

        public CwacEndlessAdapter() {
            // Wraps mFeedListAdapter, so that adapter must already exist when this constructor
            // runs. onCreate builds it first.
            super(mFeedListAdapter);
        }

        @Override
        protected View getPendingView(ViewGroup parent) {
            Log.d(TAG, "getPendingView");
            // The row shown at the list's end while a page is loading.
            View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.cwac_endless, null);
            return row;
        }

        @Override
        protected boolean cacheInBackground() throws Exception {
            Log.d(TAG, "cacheInBackground");

            boolean hasMore = false;

            if(!AuthorityUtil.getTeamBrowseAuthority(mTeamModel)){
                if(mTeamModel.getPrivateLevel() == 1){
                    ToastUtil.show(getActivity(), "您没有权限查看该 Club\n成为关注者即可查看全部内容");
                }
                if(mTeamModel.getPrivateLevel() == 2){
                    ToastUtil.show(getActivity(), "您没有权限查看该 Club\n加入后可查看全部内容");
                }
            }else {
            long previousTime;
            // The cursor for the next page. It is 0 for the first page; otherwise it is the
            // reviewTime of the last feed in the list.
            if (mFeedList == null || mFeedList.size() == 0) {
                previousTime = 0;
            } else {
                previousTime = mFeedList.get(Math.max(mFeedList.size() - 1, 0)).getReviewTime(); // lastFeedtime
            }

            RequestGetTeamFeeds2 req = new RequestGetTeamFeeds2(PreferenceUtil.getCurrentUserId(mTeamActivity), mTeamActivity.mTeamModel.getTeamId(), previousTime, 0);
            final int feedRequestCode;
            // The request code depends on whether the list is empty: 126 for an empty list, 127
            // otherwise. onSuccess reads it back to tell a first page from a later one.
            if (mFeedList.size() > 0) {
                feedRequestCode = 127;
            } else {
                feedRequestCode = 126;
            }

            NetworkUtil.syncGet(feedRequestCode, req.getParams(), new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // A failed request ends paging. cacheInBackground then returns false and no
                    // further pages are asked for.
                    shouldAppendMore = false;
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String jsonData = new String(responseBody);

                    ResponseGetTeamFeeds2 resp = (new Gson()).fromJson(jsonData, ResponseGetTeamFeeds2.class);
                    if (resp != null && resp.results != null && !resp.results.isEmpty()) {
                        // A first page sets mPendingClear, so appendCachedData replaces the list
                        // instead of appending to it.
                        if (feedRequestCode == 126) {
                            mPendingClear = true;
                        } else if (resp.results.get(0).isTopFeed > 0) {
                            for (int i = 0; i < mFeedList.size(); i++) {
                                for (int j = 0; j < resp.results.size(); j++) {
                                    if (resp.results.get(j).feedId == mFeedList.get(i).feedId) {
                                        resp.results.remove(j);
                                        j--;
                                    }
                                }
                            }
                        }
                        // A page that lost all its entries to deduplication counts as having no
                        // more feeds, so paging stops.
                        shouldAppendMore = resp.results.size() > 0;

                        mPendingFeeds = resp.results;
                    } else {
                        // An empty or unparsable feed response is parsed again as an error body.
                        // Code 5004 shows the permission toast for the team's privacy level, and
                        // 4002 or 1003 force a logout.
                        ResponseToPost resp_err = (new Gson()).fromJson(jsonData, ResponseToPost.class);
                        shouldAppendMore = false;
                        if(resp_err != null && resp_err.getCode() == 5004){
                            if(mTeamModel.getPrivateLevel() == 1){
                                ToastUtil.show(getActivity(),"您没有权限查看该 Club\n成为关注者即可查看全部内容");
                            }
                            if(mTeamModel.getPrivateLevel() == 2){
                                ToastUtil.show(getActivity(),"您没有权限查看该 Club\n加入后可查看全部内容");
                            }
                        }
                        if (resp_err != null && (resp_err.getCode() == 4002 || resp_err.getCode() == 1003))
                            JurisdictionUtil.ForceLogOut(getActivity());
                    }

                }
            });
                // This assignment sits inside the else branch, so without browse permission
                // hasMore stays false.
                hasMore = shouldAppendMore;
            }

            return hasMore;
        }

        @Override
        protected void appendCachedData() {
            Log.d(TAG, "appendCachedData");
            if (mPendingFeeds != null) {
                if (mPendingClear) {
                    mFeedList.clear();
                    mCurrentItemList.clear();
                }

                // Records the size before and after adding so that exactly one 0 state is added
                // for each new feed. Example: 20 feeds plus a page of 10 gives after - previous =
                // 10 new zeros.
                int previous = mFeedList.size();
                mFeedList.addAll(mPendingFeeds);
                int after = mFeedList.size();

                for (int i = 0; i < after - previous; i++) {
                    mCurrentItemList.add(0);
                }

                //更新 数据
                mFeedListAdapter.refreshData(5, getActivity(), mFeedList, mCurrentItemList, shouldAppendMore,mTeamModel);

                mPendingFeeds = null;
                mPendingClear = false;
            }
            // Called even when nothing was pending, so the loading row is swapped out either way.
            notifyDataSetChanged();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assumes the host is a TeamActivity; any other host fails this cast.
        mTeamActivity = (TeamActivity) getActivity();
        mFeedListAdapter = new FeedListAdapter(5, getActivity(), mFeedList, mCurrentItemList, shouldAppendMore,mTeamModel);
        mAdapter = new CwacEndlessAdapter();
        setListAdapter(mAdapter);

        //获取此 Team 的信息和 Category

        mCurrentItemList = new ArrayList<Integer>();

        // Requests the team details. On success it swaps in the returned model, rebinds the row
        // adapter, and restarts paging so the first page is fetched under the new permission data.
        // It then sets its join flag.
        NetworkUtil.asyncGet(158, new RequestGetTeamInfoByTeamId(PreferenceUtil.getCurrentUserId(mTeamActivity), mTeamActivity.mTeamModel.getTeamId()).getParams(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                ResponseGetTeamInfoByTeamId resp = (new Gson()).fromJson(new String(bytes), ResponseGetTeamInfoByTeamId.class);
                if (resp != null && resp.results != null && !resp.results.isEmpty()) {

                    mTeamModel = resp.results.get(0);
                    mFeedListAdapter.refreshData(5, getActivity(), mFeedList, mCurrentItemList, shouldAppendMore,mTeamModel);

                    mAdapter.restartAppending();
                    mAdapter.notifyDataSetChanged();

                    getTeam = true;
                    if (getCategory) {
                        updateCategory();
                        // Both flags are reset here so that a later response cannot build the
                        // category line a second time.
                        getTeam = getCategory = false;
                    }

                } else {
                    ResponseToPost resp_err = (new Gson()).fromJson(new String(bytes), ResponseToPost.class);
                    if (resp_err != null && (resp_err.getCode() == 4002 || resp_err.getCode() == 1003))
                        JurisdictionUtil.ForceLogOut(getActivity());
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }
        });

        // Loads the full category list. It is appended to mCategoriesList, and the line is built
        // here if the team info has already arrived.
        NetworkUtil.asyncGet(45, new RequestGetTeamCategories(PreferenceUtil.getCurrentUserId(getActivity())).getParams(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String jsonData = new String(bytes);

                ResponseGetTeamCategories resp = (new Gson()).fromJson(jsonData, ResponseGetTeamCategories.class);
                if (resp != null && resp.results != null && !resp.results.isEmpty()) {
                    mCategoriesList.addAll(resp.results);

                    getCategory = true;
                    if (getTeam) {
                        updateCategory();
                        getTeam = getCategory = false;
                    }

                }

            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }
        });

        //新浪微博分享
        // 通过WeiboShareSDKImpl的api接口，向微博客户端程序注册第三方应用。
        iWeiboShareAPI = WeiboShareSDK.createWeiboAPI(getActivity(), WeiBoUtil.sinaAppKey);
        // Registration must happen before any share is sent, so it is done as soon as the API
        // object exists.
        iWeiboShareAPI.registerApp();  // 将应用注册到微博客户端
        // The AuthInfo carries the app key, a redirect address and a scope list. The SsoHandler
        // built from it finishes logins in onActivityResult.
        mAuthInfo = new AuthInfo(getActivity(), WeiBoUtil.sinaAppKey, "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        mSsoHandler = new SsoHandler(getActivity(), mAuthInfo);
        // Pending share responses are taken from the activity's intent only when the fragment is
        // being recreated from saved state.
        if (savedInstanceState != null) {
            iWeiboShareAPI.handleWeiboResponse(getActivity().getIntent(), this);
        }
    }

    /**
     * Joins the names of the categories whose id equals the team's category1 or category2,
     * separated by " · ". Example: matches "Music" and "Art" give "Music · Art". No match gives an
     * empty string. The result is passed to the row adapter.
     */
    private void updateCategory() {
        String categoryNames = "";

        for (int i = 0; i < mCategoriesList.size(); i++) {
            if (mCategoriesList.get(i).getTeamCategoryId() == mTeamModel.getCategory1() || mCategoriesList.get(i).getTeamCategoryId() == mTeamModel.getCategory2()) {
                if (categoryNames.equals("")) {
                    categoryNames = mCategoriesList.get(i).getTeamCategoryName();
                } else {
                    categoryNames += " · " + mCategoriesList.get(i).getTeamCategoryName();
                }
            }
        }

        mFeedListAdapter.refreshData(categoryNames);
    }

    //新浪微博分享回调
    @Override
    public void onResponse(BaseResponse baseResp) {
        // Share results 0, 1 and 2 show toasts for success, cancel and failure with the SDK's
        // message. Any other code shows nothing.
        switch (baseResp.errCode) {
            case 0:
                Toast.makeText(getActivity(), "分享成功", Toast.LENGTH_LONG).show();
                break;
            case 1:
                Toast.makeText(getActivity(), "取消分享", Toast.LENGTH_LONG).show();
                break;
            case 2:
                Toast.makeText(getActivity(), "分享失败 Error Message: " + baseResp.errMsg, Toast.LENGTH_LONG).show();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A linear spin about the view's centre: 54000 degrees over 100000 ms is 150 turns, or 1.5
        // turns per second.
        loadingRotate = new RotateAnimation(0.0F, 54000.0F, 1, 0.5F, 1, 0.5F);
        LinearInterpolator lin = new LinearInterpolator();
        loadingRotate.setInterpolator(lin);
        loadingRotate.setDuration(100000);

        View view = inflater.inflate(R.layout.fragment_team_home, container, false);
        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout_notification);
        swipeRefreshLayout.setColorScheme(R.color.tmi_yellow);
        // Starts the header request and the feed request at the same time. Each clears its own
        // flag when it finishes, and the spinner stops only after both have done so.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mIsRefreshingHeader = true;
                mIsRefreshingData = true;

                //刷新 顶部
                 NetworkUtil.asyncGet(158, new RequestGetTeamInfoByTeamId(PreferenceUtil.getCurrentUserId(mTeamActivity), mTeamActivity.mTeamModel.getTeamId()).getParams(), new AsyncHttpResponseHandler() {
                    // Besides the local model, the activity's model is updated too, so later
                    // requests that read the team id from the activity use the fresh data.
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        ResponseGetTeamInfoByTeamId resp = (new Gson()).fromJson(new String(bytes), ResponseGetTeamInfoByTeamId.class);
                        if (resp != null && resp.results != null && !resp.results.isEmpty()) {

                            mTeamModel = resp.results.get(0);
                            mTeamActivity.mTeamModel = mTeamModel;
                            mFeedListAdapter.refreshData(5, getActivity(), mFeedList, mCurrentItemList, shouldAppendMore,mTeamModel);

                            mAdapter.restartAppending();
                            mAdapter.notifyDataSetChanged();

                            mIsRefreshingHeader = false;
                            if(!mIsRefreshingHeader && !mIsRefreshingData){
                                swipeRefreshLayout.setRefreshing(false);
                            }

                        } else {
                            ResponseToPost resp_err = (new Gson()).fromJson(new String(bytes), ResponseToPost.class);
                            if (resp_err != null && (resp_err.getCode() == 4002 || resp_err.getCode() == 1003))
                                JurisdictionUtil.ForceLogOut(getActivity());
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

                        mIsRefreshingHeader = false;
                        if(!mIsRefreshingHeader && !mIsRefreshingData){
                            swipeRefreshLayout.setRefreshing(false);
                        }

                    }
                });

                // Without browse permission no feed request is sent. The data flag is cleared at
                // once, leaving it to the header callback to stop the spinner.
                if(!AuthorityUtil.getTeamBrowseAuthority(mTeamModel)){
                    if(mTeamModel.getPrivateLevel() == 1){
                        ToastUtil.show(getActivity(), "您没有权限查看该 Club\n成为关注者即可查看全部内容");
                    }
                    if(mTeamModel.getPrivateLevel() == 2){
                        ToastUtil.show(getActivity(), "您没有权限查看该 Club\n加入后可查看全部内容");
                    }

                    mIsRefreshingData = false;
                }else{
                    //刷新 主体
                    NetworkUtil.asyncGet(126, new RequestGetTeamFeeds2(PreferenceUtil.getCurrentUserId(), mTeamActivity.mTeamModel.getTeamId(), 0, 0).getParams(), new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                            ResponseGetTeamFeeds2 resp = (new Gson()).fromJson(new String(bytes), ResponseGetTeamFeeds2.class);
                            if (resp != null && resp.results != null && !resp.results.isEmpty()) {

                                // A refresh always replaces the whole list with the first page and
                                // rebuilds mCurrentItemList as all zeros of the same length.
                                mFeedList.clear();
                                mCurrentItemList.clear();
                                mFeedList.addAll(resp.results);

                                for (int i = 0; i < mFeedList.size(); i++) {
                                    mCurrentItemList.add(0);
                                }

                                //更新 数据
                                mFeedListAdapter.refreshData(5, getActivity(), mFeedList, mCurrentItemList, shouldAppendMore,mTeamModel);

                                // Paging is restarted so the endless adapter can load pages that
                                // follow the new first page.
                                mAdapter.restartAppending();
                                mAdapter.notifyDataSetChanged();

                            }else{
                                ResponseToPost resp_err = (new Gson()).fromJson(new String(bytes), ResponseToPost.class);
                                if (resp_err != null && resp_err.getCode() == 5004){
                                    if(mTeamModel.getPrivateLevel() == 1){
                                        ToastUtil.show(getActivity(), "您没有权限查看该 Club\n成为关注者即可查看全部内容");
                                    }
                                    if(mTeamModel.getPrivateLevel() == 2){
                                        ToastUtil.show(getActivity(), "您没有权限查看该 Club\n加入后可查看全部内容");
                                    }
                                }
                                if (resp_err != null && (resp_err.getCode() == 4002 || resp_err.getCode() == 1003))
                                    JurisdictionUtil.ForceLogOut(getActivity());

                            }

                            mIsRefreshingData = false;
                            if(!mIsRefreshingHeader && !mIsRefreshingData){
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        }

                        @Override
                        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                            // Shows the HTTP status code of the failed request.
                            ToastUtil.show(getActivity(), i);

                            mIsRefreshingData = false;
                            if(!mIsRefreshingHeader && !mIsRefreshingData){
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        }
                    });
                }
            }
        });


        return view;
    }

    @Override
    public void onResume() {
        mFeedListAdapter.refreshData(5, getActivity(), mFeedList, mCurrentItemList, shouldAppendMore,mTeamModel);
        mAdapter.notifyDataSetChanged();
        super.onResume();
    }

    /**
     * Rebuilds the list in place while keeping item states. It collects pages into
     * mRefreshFeedList until that list is at least as long as mFeedList, then merges. Each extra
     * page uses the createTime of the last collected feed as its cursor and request code 127.
     */
    private void Refresh() {
        if(!AuthorityUtil.getTeamBrowseAuthority(mTeamModel)){
            if(mTeamModel.getPrivateLevel() == 1){
                ToastUtil.show(getActivity(), "您没有权限查看该 Club\n成为关注者即可查看全部内容");
            }
            if(mTeamModel.getPrivateLevel() == 2){
                ToastUtil.show(getActivity(), "您没有权限查看该 Club\n加入后可查看全部内容");
            }

            mIsRefreshingData = false;
        }else {
            long previousTime;
            if (mRefreshFeedList == null || mRefreshFeedList.size() == 0) {
                previousTime = 0;
            } else {
                previousTime = mRefreshFeedList.get(Math.max(mRefreshFeedList.size() - 1, 0)).getCreateTime(); // lastFeedtime
            }

            RequestGetTeamFeeds2 req = new RequestGetTeamFeeds2(PreferenceUtil.getCurrentUserId(mTeamActivity), mTeamActivity.mTeamModel.getTeamId(), previousTime, 0);

            NetworkUtil.asyncGet((mRefreshFeedList.size() > 0 ? 127 : 126), req.getParams(), new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    String jsonData = new String(bytes);
                    ResponseGetFeedsFollowed resp = (new Gson()).fromJson(jsonData, ResponseGetFeedsFollowed.class);
                    if (resp != null && resp.results != null && !resp.results.isEmpty()) {
                        //根据置顶 和 默认状态 去掉重复的 Feeds
                        if (resp.results.get(0).isTopFeed > 0) {
                            // Removes results already in mFeedList, as in the paging handler. This
                            // happens only when the page starts with a top feed.
                            for (int i1 = 0; i1 < mFeedList.size(); i1++) {
                                for (int j = 0; j < resp.results.size(); j++) {
                                    if (resp.results.get(j).feedId == mFeedList.get(i1).feedId) {
                                        resp.results.remove(j);
                                        j--;
                                    }
                                }
                            }
                        }

                        mRefreshFeedList.addAll(resp.results);

                        if (mRefreshFeedList.size() >= mFeedList.size()) {

                            // Pads mCurrentItemList with zeros up to the refreshed length, so
                            // every new index has a state entry.
                            for (int i2 = mCurrentItemList.size(); i2 < mRefreshFeedList.size(); i2++) {
                                mCurrentItemList.add(0);
                            }

                            int m = Math.min(mRefreshFeedList.size(), mFeedList.size());

                            //基于之前的feed 做局部编辑
                            for (int i1 = 0; i1 < m; i1++) {
                                //如果判定同不同，同的话就不动当前的item展开状态，不同的话就重置
                                if (!CommonUtil.isSameFeedInFeedList(mFeedList.get(i1), mRefreshFeedList.get(i1))) {
                                    // Replaces only those positions where CommonUtil reports a
                                    // different feed. Positions holding the same feed keep their
                                    // object, and their state entry in mCurrentItemList is left as
                                    // it was.
                                    mFeedList.set(i1, mRefreshFeedList.get(i1));
                                }
                                //那么之前feed 就无事发生
                            }

                            //将本次刷新出的feed放到feedList尾
                            for (int i2 = m; i2 < mRefreshFeedList.size(); i2++) {
                                // Example: with 4 current feeds and 5 refreshed ones, m is 4.
                                // Indexes 0 to 3 are compared and replaced where they differ, and
                                // index 4 is appended here.
                                mFeedList.add(mRefreshFeedList.get(i2));
                            }

                            mRefreshFeedList = new ArrayList<FeedModel>();

                            mFeedListAdapter.refreshData(5, getActivity(), mFeedList, mCurrentItemList, shouldAppendMore,mTeamModel);
                            mAdapter.notifyDataSetChanged();

                            //当刷新完了 重启 点击刷新
                            mAdapter.restartAppending();
                        } else {
                            // The collected list is still shorter than the shown one, so the next
                            // page is requested. This repeats until enough feeds are collected or
                            // a response comes back empty.
                            Refresh();
                        }
                    } else {
                        ResponseToPost resp_err = (new Gson()).fromJson(jsonData, ResponseToPost.class);
                        if (resp_err != null && (resp_err.getCode() == 4002 || resp_err.getCode() == 1003))
                            JurisdictionUtil.ForceLogOut(getActivity());
                    }

                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    ToastUtil.show(getActivity(), i);
                }
            });
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // List position 0 is the header row, so feed i sits at position i + 1. Positions outside 1
        // to mFeedList.size() are ignored, including the header and the loading row.
        if (position > 0 && position < mFeedList.size() + 1) {
            // Feed types up to 4 open in FeedActivity. Higher types show the update dialog
            // instead.
            Boolean support = mFeedList.get(position - 1).getFeedType() <= 4;
            if (position > 0 && position < mFeedList.size() + 1 && support) {
                FeedModel tmpFeed = mFeedList.get(position - 1);
                // A feed with id 0 has nothing to open, so the click is dropped.
                if (tmpFeed.getFeedId() == 0) {
                    return;
                }
                Intent intent = new Intent(getActivity(), FeedActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("feed", tmpFeed);
                intent.putExtras(bundle);

                startActivity(intent);
            } else if (position < mFeedList.size() && !support) {
                //如果是说明为高版本消息类型 即弹出 更新提示
                UpdateAPKUtil.setupUpdateDialog(getActivity());
            }
            super.onListItemClick(l, v, position, id);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Only the first three positions (0 to 2) are passed to the activity to adjust its
                // action bar. Once the list is scrolled further, the last value sent stays in
                // place.
                if(firstVisibleItem <= 2){
                    ((TeamActivity)getActivity()).setActionBarChange(firstVisibleItem);
                }

            }
        });

    }

    /**
     * Remembers the last feed and the last comment target handled, so that a repeated event for
     * the same id is applied only once.
     */
    FeedModel justGetFeedModel = new FeedModel();
    int justGetFeedId;

    /**
     * Inserts a new feed at the top, or just below a top feed if the list starts with one. A 0
     * state entry is put at the front of mCurrentItemList. The list is redrawn only when
     * parentType is 1.
     */
    public void refreshPageWhenGetFeed(FeedModel feedModel, int parentType) {

        // A stored id of 0 means nothing has been handled yet, so the first feed always passes.
        // After that, only a different id is added.
        if (justGetFeedModel.getFeedId() == 0 || justGetFeedModel.getFeedId() != feedModel.getFeedId()) {
            justGetFeedModel = feedModel;

            if (mFeedList.size() > 0 && mFeedList.get(0).isTopFeed > 0) {
                mFeedList.add(1, feedModel);
            } else {
                mFeedList.add(0, feedModel);
            }

            mCurrentItemList.add(0, 0);

            if (mFeedListAdapter != null) {
                if (mFeedList != null && mCurrentItemList != null) {
                    mFeedListAdapter.refreshData(1, getActivity(), mFeedList, mCurrentItemList, shouldAppendMore);
                    if (parentType == 1) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Adds one to the comment count of every feed with the given id. The same id twice in a row is
     * counted once. Since justGetFeedId starts at 0, a first call with id 0 is ignored.
     */
    public void refreshPageWhenGetComment(int feedId, int parentType) {

        if (justGetFeedId != feedId) {
            justGetFeedId = feedId;

            for (int i = 0; i < mFeedList.size(); i++) {
                if (mFeedList.get(i).getFeedId() == feedId) {
                    mFeedList.get(i).setCommentSum(mFeedList.get(i).getCommentSum() + 1);
                }
            }

            if (mFeedListAdapter != null) {
                if (mFeedList != null && mCurrentItemList != null) {
                    mFeedListAdapter.refreshData(1, getActivity(), mFeedList, mCurrentItemList, shouldAppendMore);
                    if (parentType == 1) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    ///////////////////新浪微博//////////////////////

    private AuthInfo mAuthInfo;

    private SsoHandler mSsoHandler;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // SSO 授权结果需交给 SsoHandler 处理
        if (mSsoHandler != null && data != null) {
            // Login results are passed on only when an Intent came back; a null data result is
            // skipped.
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    //新浪微博分享///////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void startActivity(Intent intent) {
        // Every activity started from this fragment, including FeedActivity, opens with the
        // scale_in animation and no exit animation.
        super.startActivity(intent);
        getActivity().overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
    }
}
