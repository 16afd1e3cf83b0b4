/*
 * Shows a paged, pull-to-refresh list of followed feed items for the current user and the league
 * in ClubLeagueActivity.mLeagueId, and handles Weibo share and SSO callbacks. A CwacAdapter wraps
 * a FeedListAdapter. Its cacheInBackground posts a blocking request, and its appendCachedData
 * merges the result into mFeedList and mCurrentItemList on the UI thread. Pull-to-refresh and
 * Refresh() post asynchronously and rewrite the same lists. They then call refreshData,
 * notifyDataSetChanged and restartAppending. The two lists, the moreData flag and the inner
 * adapter are static, so every instance of this fragment shares them.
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
import com.jalmevik.teamie.activity.ClubLeagueActivity;
import com.jalmevik.teamie.activity.FeedActivity;
import com.jalmevik.teamie.adapter.FeedListAdapter;
import com.jalmevik.teamie.model.FeedModel;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestGetFollowedFeedsBySchoolId;
import com.jalmevik.teamie.protocol.response.ResponseGetFollowedFeedsBySchoolId;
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

public class CampusFollowFeedFragment extends ListFragment implements IWeiboHandler.Response {

    /**
     * Whether another page is expected. cacheInBackground returns it, appendCachedData stops
     * appending when it is false, and each refreshData call passes it to FeedListAdapter.
     */
    private static boolean moreData = true;
    private static List<FeedModel> mFeedList = new ArrayList<>();
    /**
     * Integers passed with mFeedList to FeedListAdapter. Each load adds one 0 for every new feed
     * item, so this list follows mFeedList's length.
     */
    private static List<Integer> mCurrentItemList = new ArrayList<>();
    private static FeedListAdapter mFeedListAdapter;
    private CwacAdapter mAdapter;
    /**
     * Request and endpoint of the latest page load. The callback reads uri again to tell a
     * first-page result (183) from a later page (184).
     */
    private RequestGetFollowedFeedsBySchoolId req;
    private int uri;
    /**
     * Collects the pages fetched by Refresh() until it holds at least as many items as mFeedList.
     * It is reset to empty after each merge, empty page or failure.
     */
    private List<FeedModel> mRefreshFeedList = new ArrayList<>();
    private IWeiboShareAPI iWeiboShareAPI;
    private AuthInfo mAuthInfo;
    private SsoHandler mSsoHandler;
    HomeSwipeRefreshLayout swipeRefreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The two lists are replaced before the adapter is built, so the adapter holds the same
        // list objects that later loads fill.
        mCurrentItemList = new ArrayList<>();
        mFeedList = new ArrayList<>();
        mFeedListAdapter = new FeedListAdapter(1, getActivity(), mFeedList, mCurrentItemList, moreData);
        mAdapter = new CwacAdapter();
        this.setListAdapter(mAdapter);
        iWeiboShareAPI = WeiboShareSDK.createWeiboAPI(getActivity(), WeiBoUtil.sinaAppKey);
        iWeiboShareAPI.registerApp(); // 将应用注册到微博客户端
        mAuthInfo = new AuthInfo(getActivity(), WeiBoUtil.sinaAppKey, "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        mSsoHandler = new SsoHandler(getActivity(), mAuthInfo);
        // When the fragment is recreated, a share result carried by the activity's intent is
        // delivered to onResponse.
        if (savedInstanceState != null) {
            iWeiboShareAPI.handleWeiboResponse(getActivity().getIntent(), this);
        }
    }

    @Override
    public void onResponse(BaseResponse baseResp){
        // Each of the three handled codes shows its own long toast, and code 2 appends errMsg. Any
        // other code shows nothing.
        switch (baseResp.errCode) {
            case 0:
                Toast.makeText(getActivity(), "分享成功", Toast.LENGTH_LONG).show();
                break;
            case 1:
                Toast.makeText(getActivity(), "取消分享", Toast.LENGTH_LONG).show();
                break;
            case 2:
                Toast.makeText(getActivity(), "分享失败 Error Message: " + baseResp.errMsg,
                        Toast.LENGTH_LONG).show();
                break;
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // A position at or past mFeedList.size() is the endless adapter's loading row, so a click
        // on it does nothing.
        if (position < mFeedList.size()) {
            Boolean support;
            // Feed types up to 4 open in FeedActivity. A higher type opens the update dialog
            // instead.
            support = (mFeedList.get(position).getFeedType() <= 4);
            if (position < mFeedList.size() && support) {
                // A feed whose id is 0 is not opened, and the click is not passed to the
                // superclass either.
                if (mFeedList.get(position).getFeedId() == 0) {
                    return;
                }
                Intent intent = new Intent(getActivity(), FeedActivity.class);
                Bundle bundle = new Bundle();
                // The whole FeedModel travels as a Serializable extra under the key "feed".
                bundle.putSerializable("feed",mFeedList.get(position));
                intent.putExtras(bundle);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.scale_in, 0);
            }else if(position < mFeedList.size() && !support) {
                UpdateAPKUtil.setupUpdateDialog(getActivity());
            }
            super.onListItemClick(l, v, position, id);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_in_main_home, container, false);
        swipeRefreshLayout = (HomeSwipeRefreshLayout)view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorScheme(R.color.tmi_yellow);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh always asks for the first page: endpoint 183 with a start time of
                // 0.
                final RequestGetFollowedFeedsBySchoolId req = new RequestGetFollowedFeedsBySchoolId(PreferenceUtil.getCurrentUserId(), ClubLeagueActivity.mLeagueId, 0L);
                NetworkUtil.asyncPost(183, req, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        swipeRefreshLayout.setRefreshing(false);

                        String jsonData = new String(bytes);

                        // An empty body leaves both lists and moreData as they were; only the
                        // spinner has been stopped.
                        if (!jsonData.equalsIgnoreCase("")) {
                            ResponseGetFollowedFeedsBySchoolId resp = new Gson().fromJson(jsonData, ResponseGetFollowedFeedsBySchoolId.class);

                            if (resp != null && resp.results != null && !resp.results.isEmpty()) {
                                // The lists are cleared first, so previous is always 0 and one 0
                                // is added per result. For example, 20 results leave 20 entries in
                                // each list.
                                mFeedList.clear();
                                mCurrentItemList.clear();

                                int previous = mFeedList.size();
                                mFeedList.addAll(resp.results);
                                int after = mFeedList.size();
                                for (int i1 = 0; i1 < after - previous; i1++) {
                                    mCurrentItemList.add(0);
                                }

                                mFeedListAdapter.refreshData(1, getActivity(), mFeedList, mCurrentItemList, moreData);
                                mAdapter.notifyDataSetChanged();
                                // This turns the endless loader back on in case an earlier empty
                                // page had called stopAppending.
                                mAdapter.restartAppending();
                                moreData = true;
                            } else {
                                // An empty result is parsed again as ResponseToPost, and codes
                                // 4002 or 1003 force a logout. In every case the current items
                                // stay on screen and no more pages are expected.
                                ResponseToPost resp_err = new Gson().fromJson(jsonData, ResponseToPost.class);
                                if (resp_err != null && (resp_err.getCode() == 4002 || resp_err.getCode() == 1003)) {
                                    JurisdictionUtil.ForceLogOut(getActivity());
                                }

                                moreData = false;
                                mFeedListAdapter.refreshData(1, getActivity(), mFeedList, mCurrentItemList, moreData);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        ToastUtil.show(getActivity(), i);

                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
        });

        return view;
    }

    /**
     * Endless wrapper around mFeedListAdapter that adds a loading row at the end. The library runs
     * cacheInBackground off the UI thread and then appendCachedData on it. The pending fields
     * below carry results between those two calls.
     */
    private class CwacAdapter extends EndlessAdapter {
        private TMITextView pendingView = null;
        private TMITextView pendingView2 = null;
        /**
         * Results waiting to be applied, whether they replace the list, and a failed HTTP status
         * still to be shown. appendCachedData consumes each of these and then resets it.
         */
        private List<FeedModel> pendingFeeds = null;
        private boolean pendingClear = false;
        private Integer failedStatusCode = null;

        CwacAdapter() {
            super(mFeedListAdapter);
        }

        @Override
        protected View getPendingView(ViewGroup parent) {
            // The loading row shows text1 and hides text2.
            View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.cwac_endless, null);

            pendingView = (TMITextView) row.findViewById(R.id.text2);
            pendingView.setVisibility(View.GONE);

            pendingView2 = (TMITextView) row.findViewById(R.id.text1);
            pendingView2.setVisibility(View.VISIBLE);
            return (row);
        }

        @Override
        protected boolean cacheInBackground() {
            // An empty list asks for the first page (183, start 0). Otherwise 184 continues from
            // the last item's reviewTime; with 20 items shown, item 19's reviewTime is sent.
            if (mFeedList.size() == 0) {
                req = new RequestGetFollowedFeedsBySchoolId(PreferenceUtil.getCurrentUserId(), ClubLeagueActivity.mLeagueId, 0L);
                uri = 183;
            } else {
                req = new RequestGetFollowedFeedsBySchoolId(PreferenceUtil.getCurrentUserId(), ClubLeagueActivity.mLeagueId, mFeedList.get(mFeedList.size() - 1).reviewTime);
                uri = 184;
            }

            // A blocking post, so moreData is already updated by the time it is returned below. A
            // network failure sets it to false.
            NetworkUtil.syncPost(uri, req, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {

                    String jsonData = new String(bytes);
                    ResponseGetFollowedFeedsBySchoolId resp = new Gson().fromJson(jsonData, ResponseGetFollowedFeedsBySchoolId.class);


                    if (resp != null && resp.results != null && !resp.results.isEmpty()) {
                        // The results are added to the lists in appendCachedData, on the UI thread.
                        pendingClear = (uri == 183);
                        pendingFeeds = resp.results;

                        moreData = true;
                    } else {
                        ResponseToPost resp_err = new Gson().fromJson(new String(bytes), ResponseToPost.class);
                        if (resp_err != null && (resp_err.getCode() == 4002 || resp_err.getCode() == 1003)) {
                            JurisdictionUtil.ForceLogOut(getActivity());
                        }

                        moreData = false;
                        // This only updates the inner adapter's flag. The loading row is removed
                        // in appendCachedData, which sees moreData as false.
                        mFeedListAdapter.refreshData(1, getActivity(), mFeedList, mCurrentItemList, moreData);
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    // The status is kept so that appendCachedData can show the toast on the UI
                    // thread.
                    failedStatusCode = i;
                    moreData = false;
                }
            });

            return (moreData);
        }

        @Override
        protected void appendCachedData() {
            // Applies the waiting page, clearing both lists first for a first-page load, and adds
            // one 0 per new item so the two lists keep the same length.
            if (pendingFeeds != null) {
                if (pendingClear) {
                    mFeedList.clear();
                    mCurrentItemList.clear();
                }

                int previous = mFeedList.size();
                mFeedList.addAll(pendingFeeds);
                int after = mFeedList.size();
                for (int i1 = 0; i1 < after - previous; i1++) {
                    mCurrentItemList.add(0);
                }
                pendingFeeds = null;
            }
            if (failedStatusCode != null) {
                // The toast is skipped if the fragment is no longer attached to an activity.
                if (getActivity() != null) ToastUtil.show(getActivity(), failedStatusCode);
                failedStatusCode = null;
            }
            notifyDataSetChanged();

            // stopAppending removes the loading row until a refresh calls restartAppending.
            if (!moreData) {
                stopAppending();
            }
        }
    }

    /**
     * Re-fetches from the top into mRefreshFeedList, calling itself with the last reviewTime until
     * it holds at least mFeedList.size() items. It then overwrites mFeedList in place. For
     * example, with 45 items shown and pages of 20, it makes three calls (20, 40, 60), replaces
     * any of items 0–44 that differ, and appends items 45–59.
     */
    private void Refresh() {
        int uri_refresh;
        if (mRefreshFeedList.size() == 0) {
            req = new RequestGetFollowedFeedsBySchoolId(PreferenceUtil.getCurrentUserId(), ClubLeagueActivity.mLeagueId, 0L);
            uri_refresh = 183;
        } else {
            req = new RequestGetFollowedFeedsBySchoolId(PreferenceUtil.getCurrentUserId(), ClubLeagueActivity.mLeagueId, mRefreshFeedList.get(mRefreshFeedList.size() - 1).reviewTime);
            uri_refresh = 184;
        }
        NetworkUtil.asyncPost(uri_refresh, req, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String jsonData = new String(bytes);
                ResponseGetFollowedFeedsBySchoolId resp = new Gson().fromJson(jsonData, ResponseGetFollowedFeedsBySchoolId.class);

                if (resp != null && resp.results != null && !resp.results.isEmpty()) {
                    mRefreshFeedList.addAll(resp.results);
                    if (mRefreshFeedList.size() >= mFeedList.size()) {
                        //Set mFeedList
                        for (int i1 = mCurrentItemList.size(); i1 < mRefreshFeedList.size(); i1++) {
                            mCurrentItemList.add(0);
                        }
                        int minSize = Math.min(mRefreshFeedList.size(), mFeedList.size());

                        for(int ii = 0; ii < minSize; ii++) {
                            // Only positions that CommonUtil.isSameFeedInFeedList reports as
                            // different are replaced, so unchanged entries keep their objects.
                            if(!CommonUtil.isSameFeedInFeedList(mFeedList.get(ii), mRefreshFeedList.get(ii))) {
                                mFeedList.set(ii, mRefreshFeedList.get(ii));
                            }
                        }
                        for(int ii = minSize; ii<mRefreshFeedList.size(); ii++) {
                            mFeedList.add(mRefreshFeedList.get(ii));
                        }

                        mRefreshFeedList = new ArrayList<>();

                        mFeedListAdapter.refreshData(1, getActivity(), mFeedList, mCurrentItemList, moreData);
                        mAdapter.notifyDataSetChanged();
                        mAdapter.restartAppending();

                    } else {
                        // Not enough items are collected yet, so this fetches the next page from
                        // the last collected reviewTime.
                        Refresh();
                    }
                } else {
                    // An empty page ends the refresh without touching mFeedList and drops the
                    // pages collected so far.
                    mRefreshFeedList = new ArrayList<>();
                    ResponseToPost resp_err = new Gson().fromJson(jsonData, ResponseToPost.class);
                    if (resp_err != null && (resp_err.getCode() == 4002 || resp_err.getCode() == 1003)) {
                        JurisdictionUtil.ForceLogOut(getActivity());
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                mRefreshFeedList = new ArrayList<>();
                ToastUtil.show(getActivity(), i);
            }
        });
    }

    public void refreshPage(Context context) {
        // Re-binds the current data to the adapter without any network call; nothing happens
        // before onCreate has built the adapter.
        if (mFeedListAdapter != null && mFeedList != null && mCurrentItemList != null) {
            mFeedListAdapter.refreshData(1, context, mFeedList, mCurrentItemList, moreData);
        }
    }

    public void refreshPageWhenResume(Context context) {
        if (mFeedListAdapter != null && mFeedList != null && mCurrentItemList != null) {
            mFeedListAdapter.refreshData(1, context, mFeedList, mCurrentItemList, moreData);
            // Unlike refreshPage, this also starts a network Refresh() that updates items in
            // place.
            Refresh();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result that carries data is also offered to the SSO handler, whatever its request
        // code.
        if (mSsoHandler != null && data!=null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }

        //Refresh comment status
        if(requestCode == 1 && resultCode == 1) {
            if(null != data) {
                int position = data.getIntExtra("Position", -1);
                if(-1 != position) {
                    mFeedList.get(position).commentSum++;
                    mFeedListAdapter.refreshData(1, getActivity(), mFeedList, mCurrentItemList, moreData);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        getActivity().overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
    }
}
