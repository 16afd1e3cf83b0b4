/*
 * Shows a school's (league's) feed as an endlessly scrolling list, with pull-to-refresh and Weibo
 * share and sign-in hooks. CwacAdapter wraps FeedListAdapter and pages further feeds in the
 * background, using the last feed's reviewTime as the cursor. The swipe listener reloads the first
 * page. Refresh() re-fetches as many feeds as are already shown and merges them in place. All
 * loaders share the static mFeedList, the static mCurrentItemList (one 0 entry per feed, kept
 * index-aligned) and the static moreData flag. Each load ends by passing these back through
 * refreshData and notifying the wrapper.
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
import android.widget.LinearLayout;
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
import com.jalmevik.teamie.protocol.request.RequestGetFeedsBySchoolId;
import com.jalmevik.teamie.protocol.response.ResponseGetFeedsBySchoolId;
import com.jalmevik.teamie.protocol.response.ResponseToPost;
import com.jalmevik.teamie.util.CommonUtil;
import com.jalmevik.teamie.util.CommonViewUtil;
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
 * Fragment that lists feeds and also receives Weibo share results through onResponse.
 */
public class CampusNewestFragment extends ListFragment implements IWeiboHandler.Response {


    /**
     * Static, so it is shared by every instance of this fragment; onCreate rebuilds it around
     * fresh lists.
     */
    private static FeedListAdapter mFeedListAdapter;

    private CwacAdapter mAdapter;

    /**
     * Whether another page may exist; it is static and onCreate never resets it, so it keeps its
     * last value for a new fragment instance.
     */
    private static boolean moreData = true;

    // 存放FeedModel的List
    private static List<FeedModel> mFeedList = new ArrayList<FeedModel>();
    // 存放点击状态的List
    private static List<Integer> mCurrentItemList = new ArrayList<Integer>();


    /**
     * Weibo share client, created and registered in onCreate.
     */
    private IWeiboShareAPI iWeiboShareAPI;

    private AuthInfo mAuthInfo;

    private SsoHandler mSsoHandler;

    /**
     * Request.
     */
    private RequestGetFeedsBySchoolId req;
    /**
     * Endpoint code of the last cacheInBackground request: 179 when the list was empty, 180 when
     * paging from a cursor.
     */
    private int uri;

    /**
     * 加入swipeLayout
     */
    HomeSwipeRefreshLayout swipeRefreshLayout;
    /**
     * Pages gathered by Refresh() across its repeated calls, until they cover at least as many
     * feeds as mFeedList holds.
     */
    private List<FeedModel> mRefreshFeedList = new ArrayList<FeedModel>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The lists are replaced before the adapter is built, so it holds the lists later loads fill.
        mCurrentItemList = new ArrayList<Integer>();
        mFeedList = new ArrayList<FeedModel>();
        // The wrapper built on the next line passes its super call this static adapter, so the
        // adapter must exist first.
        mFeedListAdapter = new FeedListAdapter(1,getActivity(), mFeedList, mCurrentItemList, moreData);
        mAdapter = new CwacAdapter();

        setListAdapter(mAdapter);

        iWeiboShareAPI = WeiboShareSDK.createWeiboAPI(getActivity(), WeiBoUtil.sinaAppKey);
        // The share client must be registered before handleWeiboResponse on a restored instance
        // can deliver a result.
        iWeiboShareAPI.registerApp();

        mAuthInfo = new AuthInfo(getActivity(), WeiBoUtil.sinaAppKey, "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        // Holds the SSO session; onActivityResult forwards results to it.
        mSsoHandler = new SsoHandler(getActivity(), mAuthInfo);

        // Only a recreated fragment passes the activity's intent to the share API, which reports
        // back through onResponse.
        if ( savedInstanceState != null )
            iWeiboShareAPI.handleWeiboResponse(getActivity().getIntent(), this);


    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        // Codes 0, 1 and 2 each show a long toast, and code 2 appends errMsg; any other code shows
        // nothing.
        switch (baseResp.errCode) {
            case 0:
                Toast.makeText(getActivity(), "分享成功", Toast.LENGTH_LONG).show();
                break;
            case 1:
                Toast.makeText(getActivity(), "取消分享", Toast.LENGTH_LONG).show();
                break;
            case 2:
                Toast.makeText(getActivity(),
                        "分享失败" + " Error Message: " + baseResp.errMsg,
                        Toast.LENGTH_LONG).show();
                break;
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        // 如果点击的是item，启动item activity,的item类型不在1~4之间那么询问更新
        if (position < mFeedList.size()) {
            // Feed types above 4 are treated as unsupported and lead to the update dialog rather
            // than the detail screen.
            Boolean support = mFeedList.get(position).getFeedType() <= 4;
            if (position < mFeedList.size() && support) {

                // A feed whose id is 0 opens nothing, and this early return also skips the super
                // call.
                if ( mFeedList.get(position).getFeedId() == 0 ) {
                    return;
                } else {
                    Intent intent = new Intent(getActivity(), FeedActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("feed", mFeedList.get(position));
                    intent.putExtras(bundle);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.scale_in, 0);
                }
            }
            else if (position < mFeedList.size() && !support){
                UpdateAPKUtil.setupUpdateDialog(getActivity());
            }
            // Positions at or beyond mFeedList.size() are the endless footer row; the outer check
            // ignores them.
            super.onListItemClick(l, v, position, id);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_in_campus, container, false);

        // On newer systems the list is pushed down 73dp, the value given to dp2Px.
        if (CommonUtil.afterKitKat()) {
            LinearLayout parentLayout = (LinearLayout) view.findViewById(R.id.parentLayout);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) parentLayout.getLayoutParams();
            lp.setMargins(0, CommonViewUtil.dp2Px(73.0F), 0, 0);
            parentLayout.setLayoutParams(lp);
        }
        /** 返回之前FRAGMENT时刷新一下列表*/
        Refresh();

        // Each new view starts Refresh(), so returning to this fragment re-syncs the rows already
        // shown before the swipe handler is attached.
        swipeRefreshLayout = (HomeSwipeRefreshLayout) view
                .findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorScheme(R.color.tmi_yellow);
        swipeRefreshLayout
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Pull-to-refresh always asks for the first page, endpoint 179 with cursor
                        // 0, and its result replaces the list.
                        RequestGetFeedsBySchoolId req = new RequestGetFeedsBySchoolId(PreferenceUtil.getCurrentUserId(), ClubLeagueActivity.mLeagueId, 0L);
                        NetworkUtil.asyncPost(179, req, new AsyncHttpResponseHandler(){
                            @Override
                            public void onSuccess(int statusCode, Header[] headers,
                                                  byte[] responseBody) {
                                String jsonData = new String(responseBody);
                                if (!jsonData.equalsIgnoreCase("")) {
                                    ResponseGetFeedsBySchoolId resp = new Gson().fromJson(jsonData,
                                            ResponseGetFeedsBySchoolId.class);
                                    if (resp != null && resp.results != null && !resp.results.isEmpty()) {
                                        mFeedList.clear();
                                        mCurrentItemList.clear();
                                        // After the two clears this is 0, so the loop adds one
                                        // click-state 0 per result; for example, 12 results add 12
                                        // zeros.
                                        int previous = mFeedList.size();
                                        mFeedList.addAll(resp.results);
                                        int after = mFeedList.size();

                                        for (int i = 0; i < after - previous; i++) {
                                            mCurrentItemList.add(0);
                                        }
                                        mFeedListAdapter.refreshData(1, getActivity(), mFeedList, mCurrentItemList, moreData);
                                        mAdapter.notifyDataSetChanged();
                                        // Re-enables the endless footer in case an earlier empty
                                        // page had called stopAppending.
                                        mAdapter.restartAppending();

                                        moreData = true;
                                    } else {
                                        ResponseToPost resp_err = new Gson().fromJson(jsonData, ResponseToPost.class);
                                        // Error codes 4002 and 1003 in an empty or failed result
                                        // force a logout.
                                        if (resp_err != null && (resp_err.getCode() == 4002 || resp_err.getCode() == 1003)) {
                                            JurisdictionUtil.ForceLogOut(getActivity());
                                        }
                                        // 没有数据需要load后取消刷新效果
                                        moreData = false;
                                        mFeedListAdapter.refreshData(1, getActivity(), mFeedList, mCurrentItemList, moreData);
                                    }

                                    // The spinner is stopped here only when the body was not
                                    // empty.
                                    swipeRefreshLayout.setRefreshing(false);
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                // On network failure the list is left as it was and the status
                                // code is shown.
                                ToastUtil.show(getActivity(), statusCode);
                                swipeRefreshLayout.setRefreshing(false);
                            }

                        });
                    }
                });
        return view;
    }

    /*******************************
     *  刷新
     *
     ******************************/
    private void Refresh() {
        int uri_refresh;
        // With nothing accumulated yet, the first request starts at cursor 0 on endpoint 179;
        // later calls continue from the last accumulated feed's reviewTime on endpoint 180.
        if ( mRefreshFeedList.size() == 0 ) {
            req = new RequestGetFeedsBySchoolId(PreferenceUtil.getCurrentUserId(),ClubLeagueActivity.mLeagueId,0L);
            uri_refresh =  179;
        } else {
            req = new RequestGetFeedsBySchoolId(PreferenceUtil.getCurrentUserId(),ClubLeagueActivity.mLeagueId,mRefreshFeedList.get(mRefreshFeedList.size()-1).reviewTime);
            uri_refresh =  180;
        }

        NetworkUtil.asyncPost(uri_refresh, req, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                String jsonData = new String(responseBody);
                ResponseGetFeedsBySchoolId resp = new Gson().fromJson(jsonData,ResponseGetFeedsBySchoolId.class);
                if (resp != null && resp.results != null && !resp.results.isEmpty()) {

                    // Pages keep adding up across the recursive calls until they cover the current
                    // list.
                    mRefreshFeedList.addAll(resp.results);

                    // Example: 25 feeds are shown and each page holds 10. The calls gather 10,
                    // then 20, then 30. At 30, the click states are padded to 30, the first 25
                    // feeds are compared by position, and the last 5 are appended.
                    if ( mRefreshFeedList.size() >= mFeedList.size() ) {
                        /** 补齐点击状态，并用新数据替换不一致的项目 */
                        for ( int i = mCurrentItemList.size() ; i < mRefreshFeedList.size(); i++ ) {
                            mCurrentItemList.add(0);
                        }

                        // mRefreshFeedList is at least as long as mFeedList here, so min is simply
                        // mFeedList.size().
                        int min = Math.min(mRefreshFeedList.size(), mFeedList.size());

                        for ( int i = 0 ; i < min ; i++ ) {
                           // Only rows that differ are replaced, so unchanged feeds keep their
                           // objects and their click state by index.
                           if ( !CommonUtil.isSameFeedInFeedList(mFeedList.get(i), mRefreshFeedList.get(i))) {
                               mFeedList.set(i, mRefreshFeedList.get(i));
                           }
                        }
                        for ( int i = min ; i < mRefreshFeedList.size() ; i++ )
                            mFeedList.add(mRefreshFeedList.get(i));

                        // Cleared so that the next Refresh() starts again from cursor 0.
                        mRefreshFeedList = new ArrayList<FeedModel>();

                        mFeedListAdapter.refreshData(1,getActivity(), mFeedList, mCurrentItemList, moreData);
                        mAdapter.notifyDataSetChanged();
                        mAdapter.restartAppending();
                    } else {
                        // Not enough feeds yet, so fetch the next page after the last accumulated
                        // reviewTime.
                        Refresh();
                    }
                } else {
                    ResponseToPost resp_err = new Gson().fromJson(jsonData, ResponseToPost.class);
                    if ( resp_err != null && (resp_err.getCode() == 4002 || resp_err.getCode() == 1003 )) {
                        JurisdictionUtil.ForceLogOut(getActivity());
                    }
                    // An empty result or an error drops what was gathered and leaves the visible
                    // list unchanged.
                    mRefreshFeedList = new ArrayList<FeedModel>();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                mRefreshFeedList = new ArrayList<FeedModel>();
                ToastUtil.show(getActivity(), statusCode);
            }

        });
    }

    /**
     * 刷新Fragment页面
     *
     */
    public void refreshPage(Context context) {
        // Rebinds the adapter to the current lists without any network request.
        if ( mFeedListAdapter != null && mFeedList != null && mCurrentItemList != null )
            mFeedListAdapter.refreshData(1,context, mFeedList, mCurrentItemList, moreData);
    }

    public void refreshPageWhenResume(Context context){
        if ( mFeedListAdapter != null && mFeedList != null && mCurrentItemList != null ) {
            mFeedListAdapter.refreshData(1,context, mFeedList, mCurrentItemList, moreData);
            // Also re-fetches and merges the visible range, as onCreateView does.
            Refresh();
        }
    }

    /**
     * EndlessAdapter wrapper around mFeedListAdapter. cacheInBackground fetches off the UI thread
     * and leaves its results in fields, and appendCachedData applies them to the shared lists on
     * the UI thread.
     */
    private class CwacAdapter extends EndlessAdapter {

        private TMITextView pendingView = null;
        private TMITextView pendingView2 = null;

        // Page loaded in cacheInBackground, merged into the lists in appendCachedData.
        private List<FeedModel> mPendingFeeds = null;
        /**
         * True when the pending page came from endpoint 179, a first page, so appending must
         * replace the list rather than extend it.
         */
        private boolean mPendingReset = false;
        /**
         * Status code of a failed page, held until appendCachedData can show a toast.
         */
        private Integer mFailedStatusCode = null;

        CwacAdapter() {
            super(mFeedListAdapter);

        }

        @Override
        protected View getPendingView(ViewGroup parent) {
            /** 加载中的footer视图 */
            View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.cwac_endless, null);
            // The footer row shows text1 and hides text2 while a page loads.
            pendingView = (TMITextView)row.findViewById(R.id.text2);
            pendingView.setVisibility(View.GONE);

            pendingView2 = (TMITextView)row.findViewById(R.id.text1);
            pendingView2.setVisibility(View.VISIBLE);
            return (row);
        }

        @Override
        protected boolean cacheInBackground() {

            // Uses the same cursor rule as Refresh(): cursor 0 when the list is empty, otherwise
            // the reviewTime of the last loaded feed.
            if ( mFeedList.size() == 0 ) {
                req = new RequestGetFeedsBySchoolId(PreferenceUtil.getCurrentUserId(), ClubLeagueActivity.mLeagueId, 0L);
                uri = 179;
            } else {
                req = new RequestGetFeedsBySchoolId(PreferenceUtil.getCurrentUserId(), ClubLeagueActivity.mLeagueId, mFeedList.get(mFeedList.size() - 1).reviewTime);
                uri = 180;
            }

            // This writes the shared req and uri fields, and the return value is whatever moreData
            // holds once syncPost returns.
            NetworkUtil.syncPost(uri, req, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      byte[] responseBody) {
                    String jsonData = new String(responseBody);
                    ResponseGetFeedsBySchoolId resp = new Gson().fromJson(jsonData,
                            ResponseGetFeedsBySchoolId.class);
                    if (resp != null && resp.results != null && !resp.results.isEmpty()) {

                        // Reads the uri field that was set just above for this request.
                        mPendingReset = ( uri == 179 );
                        mPendingFeeds = resp.results;

                        moreData = true;

                    } else {
                        // An empty page is parsed again as an error object; 4002 and 1003 force a
                        // logout, and any empty page ends the paging.
                        ResponseToPost resp_err = new Gson().fromJson(new String(responseBody), ResponseToPost.class);
                        if ( resp_err != null && (resp_err.getCode() == 4002 || resp_err.getCode() == 1003 )) {
                            JurisdictionUtil.ForceLogOut(getActivity());
                        }
                        // 没有数据需要load后取消刷新效果
                        moreData = false;
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // A failed request stops loading; the toast is shown on the UI thread.
                    mFailedStatusCode = statusCode;
                    moreData = false;
                }
            });

            // True keeps the endless adapter asking for more; false leads to stopAppending in
            // appendCachedData.
            return (moreData);
        }

        @Override
        protected void appendCachedData() {
            if ( mPendingFeeds != null ) {
                // A first-page result clears both lists, so a reload shows no duplicate feeds.
                if ( mPendingReset ) {
                    mFeedList.clear();
                    mCurrentItemList.clear();
                }
                // New click-state zeros are counted from the size change, keeping mCurrentItemList
                // the same length as mFeedList.
                int previous = mFeedList.size();
                mFeedList.addAll(mPendingFeeds);
                int after = mFeedList.size();

                for ( int i = 0; i < after - previous  ; i ++ ) {
                    mCurrentItemList.add(0);
                }
                // Cleared so that a later append with no new page adds nothing.
                mPendingFeeds = null;
            }
            // The deferred failure toast is shown here, and only while the fragment is attached.
            if ( mFailedStatusCode != null ) {
                if (getActivity() != null) ToastUtil.show(getActivity(), mFailedStatusCode);
                mFailedStatusCode = null;
            }
            notifyDataSetChanged();
            /** 没有更多数据时停止继续加载 */
            if (!moreData) {
                // With no more data, the adapter is rebound with moreData false before appending
                // stops.
                mFeedListAdapter.refreshData(1,getActivity(), mFeedList, mCurrentItemList, moreData);
                stopAppending();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards Weibo SSO sign-in results whenever an intent is returned.
        if (mSsoHandler != null && data != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        // Request and result codes of 1, with a Position extra, report a new comment on that row.
        if ( requestCode == 1 && resultCode == 1 && data != null ) {
            int position = data.getIntExtra("Position", -1);
            if (position != -1) {
                // Increments that feed's comment count in place, so the row updates without
                // reloading.
                mFeedList.get(position).commentSum++;
                mFeedListAdapter.refreshData(1,getActivity(), mFeedList, mCurrentItemList, moreData);
                mAdapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void startActivity(Intent intent) {
        // Every activity started from this fragment gets the scale-in transition.
        super.startActivity(intent);
        getActivity().overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
    }
}
