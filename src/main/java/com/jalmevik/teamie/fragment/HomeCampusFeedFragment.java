/*
 * Shows the signed-in user's followed feed as an endless, pull-to-refresh list and reports the
 * outcome of Weibo shares. Feed rows live in the static mFeedList, and mCurrentItemList holds one
 * 0 per row; a FeedListAdapter is built over both lists and wrapped by the inner endless adapter.
 * Pages come from RequestGetFeedsFollowed. Cursor 0 fetches the first page, and the last loaded
 * item's reviewTime fetches the page after it. Refresh merges pages into the current list when the
 * view is created, refresh and the swipe listener replace the list with the first page, and the
 * endless adapter appends pages as the user scrolls.
 */
package com.jalmevik.teamie.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.commonsware.cwac.endless.EndlessAdapter;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.activity.FeedActivity;
import com.jalmevik.teamie.adapter.FeedListAdapter;
import com.jalmevik.teamie.model.FeedModel;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestGetFeedsFollowed;
import com.jalmevik.teamie.protocol.response.ResponseGetFeedsFollowed;
import com.jalmevik.teamie.protocol.response.ResponseToPost;
import com.jalmevik.teamie.util.CommonUtil;
import com.jalmevik.teamie.util.JurisdictionUtil;
import com.jalmevik.teamie.util.PreferenceUtil;
import com.jalmevik.teamie.util.ToastUtil;
import com.jalmevik.teamie.util.UpdateAPKUtil;
import com.jalmevik.teamie.util.WeiBoUtil;
import com.jalmevik.teamie.view.base.HomeSwipeRefreshLayout;
import com.jalmevik.teamie.view.base.TMITextView;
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
 * Implements the share SDK's response callback, so share results passed to handleWeiboResponse
 * arrive in onResponse.
 */
public class HomeCampusFeedFragment extends ListFragment implements IWeiboHandler.Response {

    /**
     * Shared by Refresh and cacheInBackground, and each rebuilds it just before its own request.
     */
    private RequestGetFeedsFollowed req;
    /**
     * Pages collected by Refresh until they cover the displayed list. It is reset after a merge,
     * an error body or a failed request.
     */
    private List<FeedModel> mRefreshFeedList = new ArrayList<>();
    private static List<FeedModel> mFeedList = new ArrayList<>();
    /**
     * Runs parallel to mFeedList with one 0 per feed. Every path that adds feeds adds the same
     * number of zeros, so both lists keep the same length.
     */
    private static List<Integer> mCurrentItemList = new ArrayList<>();
    private static FeedListAdapter mFeedListAdapter;
    /**
     * Set true after a non-empty page and false after an empty page, error body or failed request;
     * cacheInBackground returns it and appendCachedData stops appending when it is false.
     */
    private static boolean moreData = true;
    private CwacAdapter mAdapter;
    HomeSwipeRefreshLayout swipeRefreshLayout;
    /**
     * Feed id last handled by refreshPageWhenGetComment. It starts at 0, so a first call with feed
     * id 0 is ignored.
     */
    int justGetFeedId;
    /**
     * Written by cacheInBackground and read by its success handler. A value of 1 marks a
     * first-page load that replaces the list.
     */
    private int uri;
    private IWeiboShareAPI iWeiboShareAPI;
    private SsoHandler mSsoHandler;
    private AuthInfo mAuthInfo;

    //分享到新浪微博回复
    @Override
    public void onResponse(BaseResponse baseResp) {
        // Result codes 0, 1 and 2 each show a toast, and code 2 adds the SDK's errMsg. Any other
        // code shows nothing.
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mFeedList, mCurrentItemList and moreData are static, so they outlive this fragment and
        // are shared by every instance of it. The lists are replaced before the adapter is built,
        // so it holds the lists later loads fill.
        mCurrentItemList = new ArrayList<>();
        mFeedList = new ArrayList<>();
        mFeedListAdapter = new FeedListAdapter(1, getActivity(), mFeedList, mCurrentItemList, moreData);
        // Must come after mFeedListAdapter is assigned, because the CwacAdapter constructor wraps
        // that static field.
        mAdapter = new CwacAdapter();
        setListAdapter(mAdapter);

        //分享到新浪微博
        iWeiboShareAPI = WeiboShareSDK.createWeiboAPI(getActivity(), WeiBoUtil.sinaAppKey);
        iWeiboShareAPI.registerApp();
        mAuthInfo = new AuthInfo(getActivity(), WeiBoUtil.sinaAppKey, "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        // Used later by onActivityResult to finish SSO authorization.
        mSsoHandler = new SsoHandler(getActivity(), mAuthInfo);

        // When the fragment is recreated from saved state, the activity's intent goes to the share
        // API with this fragment as the callback, so any share result it carries reaches
        // onResponse.
        if (savedInstanceState != null) {
            iWeiboShareAPI.handleWeiboResponse(getActivity().getIntent(), this);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        // Positions at or past the end of mFeedList belong to the endless adapter's pending row,
        // so clicks there do nothing.
        if (position < mFeedList.size()) {

            // Feed types up to 4 open the detail screen. Higher types show the app update dialog
            // instead.
            Boolean support = mFeedList.get(position).getFeedType() <= 4;

            if (position < mFeedList.size() && support) {

                // A feed id of 0 returns before the detail screen opens and before the super call.
                if (mFeedList.get(position).getFeedId() == 0) {
                    return;
                }

                Intent intent = new Intent(getActivity(), FeedActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("feed", mFeedList.get(position));
                intent.putExtras(bundle);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.scale_in, 0);
            } else if (position < mFeedList.size() && !support) {
                UpdateAPKUtil.setupUpdateDialog(getActivity());
            }
            super.onListItemClick(l, v, position, id);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_in_main_home, container, false);

        // Starts a merge load every time the view is created, before the swipe layout is wired.
        Refresh();

        swipeRefreshLayout = (HomeSwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorScheme(R.color.tmi_yellow);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Pull-to-refresh always asks endpoint 1 with cursor 0, which is the first page.
                NetworkUtil.asyncGet(1, new RequestGetFeedsFollowed(PreferenceUtil.getCurrentUserId(), 0L).getParams(), new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        String jsonData = new String(responseBody);
                        if (!jsonData.equalsIgnoreCase("")) {

                            ResponseGetFeedsFollowed resp = (new Gson()).fromJson(jsonData, ResponseGetFeedsFollowed.class);

                            if (resp != null && resp.results != null && !resp.results.isEmpty()) {
                                // The lists are cleared first, so previous is 0 and the loop adds
                                // one 0 per result. For example, 20 results give 20 zeros.
                                mFeedList.clear();
                                mCurrentItemList.clear();

                                int previous = mFeedList.size();
                                mFeedList.addAll(resp.results);
                                int after = mFeedList.size();

                                for (int i = 0; i < after - previous; i++) {
                                    mCurrentItemList.add(0);
                                }

                                mFeedListAdapter.refreshData(1, getActivity(), mFeedList, mCurrentItemList, moreData);
                                mAdapter.notifyDataSetChanged();
                                // Re-enables endless loading in case an earlier empty page stopped
                                // it.
                                mAdapter.restartAppending();
                                moreData = true;
                            } else {
                                ResponseToPost resp_err = (new Gson()).fromJson(jsonData, ResponseToPost.class);

                                // For error code 4002 or 1003, JurisdictionUtil.ForceLogOut is
                                // called. Otherwise the list keeps its current rows.
                                if (resp_err != null && (resp_err.getCode() == 4002 || resp_err.getCode() == 1003)) {

                                    JurisdictionUtil.ForceLogOut(getActivity());
                                }
                                moreData = false;
                                mFeedListAdapter.refreshData(1, getActivity(), mFeedList, mCurrentItemList, moreData);
                            }
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        ToastUtil.show(getActivity(), statusCode);
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
        });

        return v;
    }

    /**
     * Reloads pages from the top and merges them into mFeedList in place, so rows already shown
     * are kept or updated rather than cleared.
     */
    private void Refresh() {
        int uri_refresh;
        // With nothing collected yet it starts at endpoint 1 with cursor 0. Otherwise it continues
        // with endpoint 2 after the last collected item's reviewTime.
        if (mRefreshFeedList.size() == 0) {
            req = new RequestGetFeedsFollowed(PreferenceUtil.getCurrentUserId(), 0L);
            uri_refresh = 1;
        } else {
            req = new RequestGetFeedsFollowed(PreferenceUtil.getCurrentUserId(), mRefreshFeedList.get(mRefreshFeedList.size() - 1).reviewTime);
            uri_refresh = 2;
        }
        NetworkUtil.asyncGet(uri_refresh, req.getParams(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String jsonData = new String(responseBody);
                ResponseGetFeedsFollowed resp = (new Gson()).fromJson(jsonData, ResponseGetFeedsFollowed.class);

                if (resp != null && resp.results != null && !resp.results.isEmpty()) {

                    mRefreshFeedList.addAll(resp.results);

                    // The merge waits until the collected pages are at least as long as the
                    // displayed list.
                    if (mRefreshFeedList.size() >= mFeedList.size()) {

                        // Pads mCurrentItemList up to the collected length, which is the length
                        // mFeedList reaches after the loops below.
                        for (int i=mCurrentItemList.size(); i<mRefreshFeedList.size(); i++) {
                            mCurrentItemList.add(0);
                        }

                        int minSize = Math.min(mRefreshFeedList.size(), mFeedList.size());

                        // In the overlapping range, only entries that CommonUtil reports as
                        // different are replaced.
                        for (int i = 0; i < minSize; i++) {
                            if (!CommonUtil.isSameFeedInFeedList(mFeedList.get(i), mRefreshFeedList.get(i))) {
                                mFeedList.set(i, mRefreshFeedList.get(i));
                            }
                        }

                        // Collected items beyond the old length are appended.
                        for (int i = minSize; i < mRefreshFeedList.size(); i++) {
                            mFeedList.add(mRefreshFeedList.get(i));
                        }

                        mRefreshFeedList = new ArrayList<>();

                        mFeedListAdapter.refreshData(1, getActivity(), mFeedList, mCurrentItemList, moreData);

                        mAdapter.notifyDataSetChanged();
                        mAdapter.restartAppending();
                    } else {
                        // The collected list is still shorter than mFeedList, so the next page is
                        // fetched. For example, with 25 rows shown and pages of 10, collecting
                        // goes 10, then 20, then 30. At 30 the merge adds 5 zeros, updates rows 0
                        // to 24 and appends 5 rows.
                        Refresh();
                    }
                } else {
                    ResponseToPost resp_err = (new Gson()).fromJson(jsonData, ResponseToPost.class);

                    if (resp_err != null && (resp_err.getCode() == 4002 || resp_err.getCode() == 1003)) {

                        JurisdictionUtil.ForceLogOut(getActivity());
                    }
                    // Resetting here makes the next Refresh start again from the first page.
                    mRefreshFeedList = new ArrayList<>();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                mRefreshFeedList = new ArrayList<>();
                ToastUtil.show(getActivity(), statusCode);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Does nothing until onCreateView has assigned swipeRefreshLayout.
     */
    public void refresh() {

        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(true);

            if (getListView() != null) {
                // Scrolls to the top over 200 ms while the first page loads.
                getListView().smoothScrollToPositionFromTop(0, 0, 200);
            }

            // This local req shadows the field, so the request built by Refresh or
            // cacheInBackground is left unchanged.
            RequestGetFeedsFollowed req = new RequestGetFeedsFollowed(
                    PreferenceUtil.getCurrentUserId(), 0L);

            NetworkUtil.asyncGet(1, req.getParams(), new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String jsonData = new String(responseBody);
                    if (!jsonData.equalsIgnoreCase("")) {
                        ResponseGetFeedsFollowed resp = (new Gson()).fromJson(jsonData, ResponseGetFeedsFollowed.class);

                        if (resp != null && resp.results != null && !resp.results.isEmpty()) {
                            mFeedList.clear();
                            mCurrentItemList.clear();

                            int previous = mFeedList.size();
                            mFeedList.addAll(resp.results);
                            int after = mFeedList.size();

                            for (int i = 0; i < after - previous; i++) {
                                mCurrentItemList.add(0);
                            }

                            mFeedListAdapter.refreshData(1, getActivity(), mFeedList, mCurrentItemList, moreData);
                            mAdapter.notifyDataSetChanged();
                            mAdapter.restartAppending();
                            moreData = true;
                            swipeRefreshLayout.setRefreshing(false);

                        } else {
                            ResponseToPost resp_err = (new Gson()).fromJson(jsonData, ResponseToPost.class);

                            if (resp_err != null && (resp_err.getCode() == 4002 || resp_err.getCode() == 1003)) {

                                JurisdictionUtil.ForceLogOut(getActivity());
                            }
                            moreData = false;
                            mFeedListAdapter.refreshData(1, getActivity(), mFeedList, mCurrentItemList, moreData);
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    ToastUtil.show(getActivity(), statusCode);
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
        }
    }

    public void refreshPage(Context context) {

        // Pushes the current lists into the inner adapter with the caller's context, then notifies
        // the wrapper. It is skipped while the adapter or either list is null.
        if (mFeedListAdapter != null && mFeedList != null && mCurrentItemList != null) {

            mFeedListAdapter.refreshData(1, context, mFeedList, mCurrentItemList, moreData);

            mAdapter.notifyDataSetChanged();

        }

    }

    public void refreshPageWhenResume(Context context) {

        if (mFeedListAdapter != null && mFeedList != null && mCurrentItemList != null) {

            mFeedListAdapter.refreshData(1, context, mFeedList, mCurrentItemList, moreData);

            mAdapter.notifyDataSetChanged();

        }

    }

    public void refreshPageWhenGetComment(int feedId, int parentType) {

        // A repeated call for the same feed id is ignored, so a comment is counted once even if it
        // is reported twice in a row.
        if (justGetFeedId != feedId && mFeedList != null) {

            justGetFeedId = feedId;

            // Every row with this feed id is incremented, including duplicates of the same feed.
            for (int i = 0; i < mFeedList.size(); i++) {
                if (mFeedList.get(i).getFeedId() == feedId) {
                    mFeedList.get(i).setCommentSum(mFeedList.get(i).getCommentSum() + 1);
                }
            }
            if (mFeedListAdapter != null && mFeedList != null && mCurrentItemList != null) {

                mFeedListAdapter.refreshData(1, getActivity(), mFeedList, mCurrentItemList, moreData);

                // The list view is redrawn only when parentType is 2. Otherwise only the adapter's
                // data is updated.
                if (parentType == 2) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (mSsoHandler != null && data != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }

        // Request code 1 with result code 1 adds one comment to the row at the returned Position.
        // A missing extra gives -1, which the bounds check then rejects.
        if (requestCode == 1 && resultCode == 1 && data != null) {
            int position = data.getIntExtra("Position", -1);
            if (position >= 0 && position < mFeedList.size()) {
                mFeedList.get(position).commentSum++;
                mFeedListAdapter.refreshData(1, getActivity(), mFeedList, mCurrentItemList, moreData);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        getActivity().overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
    }

    /**
     * Endless wrapper around mFeedListAdapter. EndlessAdapter calls cacheInBackground off the UI
     * thread and appendCachedData on the UI thread afterwards.
     */
    private class CwacAdapter extends EndlessAdapter {
        private TMITextView pendingView = null;
        private TMITextView pendingView2 = null;
        /**
         * These three fields carry the background request's result to appendCachedData, so the
         * feed lists change only on the UI thread.
         */
        private List<FeedModel> pendingFeeds = null;
        private boolean pendingClear = false;
        private Integer failedStatusCode = null;

        CwacAdapter() {
            super(mFeedListAdapter);
        }

        @Override
        protected View getPendingView(ViewGroup parent) {
            View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.cwac_endless, null);

            pendingView = (TMITextView) row.findViewById(R.id.text2);
            pendingView.setVisibility(View.GONE);
            pendingView2 = (TMITextView) row.findViewById(R.id.text1);
            pendingView2.setVisibility(View.VISIBLE);
            return row;
        }

        @Override
        protected boolean cacheInBackground() {
            // An empty list loads the first page from endpoint 1 with cursor 0. Otherwise it asks
            // endpoint 2 for the page after the last row's reviewTime.
            if (mFeedList.size() == 0) {
                req = new RequestGetFeedsFollowed(PreferenceUtil.getCurrentUserId(), 0L);
                uri = 1;
            } else {
                req = new RequestGetFeedsFollowed(PreferenceUtil.getCurrentUserId(), mFeedList.get(mFeedList.size() - 1).reviewTime);
                uri = 2;
            }

            // The returned moreData is read as soon as syncGet returns, so the handler's result
            // counts only if it has already run by then.
            NetworkUtil.syncGet(uri, req.getParams(), new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String jsonData = new String(responseBody);
                    ResponseGetFeedsFollowed resp = (new Gson()).fromJson(jsonData, ResponseGetFeedsFollowed.class);

                    if (resp != null && resp.results != null && !resp.results.isEmpty()) {
                        // A first-page result replaces the list when appended, and later pages are
                        // added after the existing rows.
                        pendingClear = uri == 1;
                        pendingFeeds = resp.results;

                        moreData = true;
                    } else {
                        ResponseToPost resp_err = (new Gson()).fromJson(new String(responseBody), ResponseToPost.class);

                        if (resp_err != null && (resp_err.getCode() == 4002 || resp_err.getCode() == 1003)) {

                            JurisdictionUtil.ForceLogOut(getActivity());
                        }
                        moreData = false;
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // The status code is kept for appendCachedData to show, since this callback
                    // does not touch the UI.
                    failedStatusCode = statusCode;
                    moreData = false;
                }
            });

            return moreData;
        }

        @Override
        protected void appendCachedData() {
            if (pendingFeeds != null) {
                // Clearing before the add lets a first-page load replace stale rows instead of
                // duplicating them.
                if (pendingClear) {
                    mFeedList.clear();
                    mCurrentItemList.clear();
                }

                int previous = mFeedList.size();
                mFeedList.addAll(pendingFeeds);
                int after = mFeedList.size();

                // One 0 per appended feed keeps mCurrentItemList the same length as mFeedList.
                for (int i = 0; i < after - previous; i++) {
                    mCurrentItemList.add(0);
                }
                pendingFeeds = null;
            }
            if (failedStatusCode != null) {
                // The failure toast is shown at most once and only while attached, then the code
                // is cleared.
                if (getActivity() != null) ToastUtil.show(getActivity(), failedStatusCode);
                failedStatusCode = null;
            }
            if (!moreData) {
                // Only when loading has ended is moreData, now false, passed into the inner
                // adapter.
                mFeedListAdapter.refreshData(1, getActivity(), mFeedList, mCurrentItemList, moreData);
            }
            notifyDataSetChanged();

            if (!moreData) {
                // Stopping comes after the notify so the final rows are drawn first.
                // restartAppending in refresh, the swipe listener or Refresh turns appending back
                // on.
                stopAppending();
            }
        }
    }
}
