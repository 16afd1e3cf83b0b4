/*
 * Shows a ranked feed list with pull-to-refresh, endless paging and Weibo share callbacks. Feeds
 * live in the static mFeedList, and mCurrentItemList runs beside it with one 0 per feed.
 * FeedListAdapter draws the rows, and CwacAdapter wraps it to fetch the next page when the list
 * end is reached. Requests go through NetworkUtil with code 49 and offset 0 for the first page, or
 * code 50 with the current count as offset for later pages, and Gson parses the JSON replies. The
 * lists, the adapter and the moreData flag are static, so every instance shares them, and onCreate
 * must build mFeedListAdapter before CwacAdapter wraps it.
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
import com.jalmevik.teamie.protocol.request.RequestGetRankFeeds;
import com.jalmevik.teamie.protocol.response.ResponseGetRankFeeds;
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
 * Home首页 热门指定ListFragment
 */

public class HomeHotFeedFragment extends ListFragment implements IWeiboHandler.Response {
    /**
     * Shared with CwacAdapter and FeedListAdapter: true while another page may exist, false after
     * an empty or failed page, which makes appendCachedData stop appending and getPendingView show
     * the end text.
     */
    private static boolean moreData = true;
    private static FeedListAdapter mFeedListAdapter;
    private CwacAdapter mAdapter;
    private static List<FeedModel> mFeedList = new ArrayList<FeedModel>();
    /**
     * Holds one entry per feed, at the same index as mFeedList; every load adds a 0 for each new
     * feed, so both lists must grow and shrink together.
     */
    private static List<Integer> mCurrentItemList = new ArrayList<Integer>();
    HomeSwipeRefreshLayout swipeRefreshLayout;
    /**
     * Buffer for Refresh(): pages collect here across repeated requests until it holds at least as
     * many feeds as mFeedList, then they are merged and the buffer is reset to empty.
     */
    private List<FeedModel> mRefreshFeedList = new ArrayList<FeedModel>();
    private IWeiboShareAPI iWeiboShareAPI; //微博分享
    private AuthInfo mAuthInfo;  //微博认证的信息类
    private SsoHandler mSsoHandler; //微博SSO授权类
    private RequestGetRankFeeds req;  //请求上拉加载或下拉刷新的请求实体
    /**
     * Set in cacheInBackground and read in its handler; the value 49 marks a first-page load,
     * which makes appendCachedData replace the list instead of appending to it.
     */
    private int uri;  //请求上拉加载或下拉刷新的请求链接
    /**
     * Last feed id handled by refreshPageWhenGetComment; it starts at 0, so a first call with feed
     * id 0 is skipped.
     */
    int justGetFeedId;

    //创建本Fragment时的操作
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //初始化FeedList及其适配器
        mCurrentItemList = new ArrayList<Integer>();
        mFeedList = new ArrayList<FeedModel>();
        mFeedListAdapter = new FeedListAdapter(1, getActivity(), mFeedList, mCurrentItemList, moreData);

        mAdapter = new CwacAdapter();
        setListAdapter(mAdapter);

        //微博分享
        iWeiboShareAPI = WeiboShareSDK.createWeiboAPI(getActivity(), WeiBoUtil.sinaAppKey);
        iWeiboShareAPI.registerApp();

        mAuthInfo = new AuthInfo(getActivity(), WeiBoUtil.sinaAppKey, "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        mSsoHandler = new SsoHandler(getActivity(), mAuthInfo);

        // Only a re-created fragment checks the activity's intent for a pending Weibo share
        // result, which is then passed to onResponse.
        if (savedInstanceState != null) {
            iWeiboShareAPI.handleWeiboResponse(getActivity().getIntent(), this);
        }
    }

    @Override
    public void onResponse(BaseResponse baseResponse) {
        // Codes 0, 1 and 2 show the success, cancel and failure toasts; any other code shows
        // nothing.
        switch (baseResponse.errCode) {
            case 0:
                Toast.makeText(getActivity(), "分享成功", Toast.LENGTH_LONG).show();
                break;
            case 1:
                Toast.makeText(getActivity(), "取消分享", Toast.LENGTH_LONG).show();
                break;
            case 2:
                Toast.makeText(getActivity(), "分享失败" + " Error Message: " + baseResponse.errMsg,
                        Toast.LENGTH_LONG).show();
                break;
        }
    }

    //FeedList内项目点击时的响应动作
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Positions at or past the feed count belong to the endless adapter's pending row, so
        // clicks there do nothing, not even the super call.
        if (position < mFeedList.size()) {
            // Feed types up to 4 open the detail screen; higher types bring up the app update
            // dialog instead.
            Boolean support = mFeedList.get(position).getFeedType() <= 4;

            //列表内容点击跳至动态详情
            if (position < mFeedList.size() && support) {
                //FeedId为0的项目不响应点击
                if (mFeedList.get(position).getFeedId() == 0) {
                    return;
                }
                // The tapped FeedModel is passed whole as a serializable extra under the key
                // "feed".
                Intent intent = new Intent(getActivity(), FeedActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("feed", mFeedList.get(position));
                intent.putExtras(bundle);

                startActivity(intent);
                // The startActivity override below has already set scale_in with no_anim; this
                // call sets the transition again with exit animation 0.
                getActivity().overridePendingTransition(R.anim.scale_in, 0);
            } else if (position < mFeedList.size() && !support) {
                //点击升级到高版本
                UpdateAPKUtil.setupUpdateDialog(getActivity());
            }
            super.onListItemClick(l, v, position, id);
        }
    }

    /**
     * Inflates the layout, starts a background merge through Refresh() each time the view is
     * created, and wires pull-to-refresh to reload the first page from scratch.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_in_main_home, container, false);

        //后台开启刷新新数据
        Refresh();

        swipeRefreshLayout = (HomeSwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorScheme(R.color.tmi_yellow);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh always asks for offset 0 with code 49, and on a non-empty page
                // it throws away the current list instead of merging into it.
                NetworkUtil.asyncGet(49,
                        new RequestGetRankFeeds(PreferenceUtil.getCurrentUserId(), 0).getParams(),
                        new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                String jsonData = new String(responseBody);

                                if (!jsonData.equalsIgnoreCase("")) {
                                    ResponseGetRankFeeds resp = new Gson().fromJson(jsonData, ResponseGetRankFeeds.class);

                                    if (resp != null && resp.results != null && !resp.results.isEmpty()) {
                                        mFeedList.clear();
                                        mCurrentItemList.clear();
                                        // previous is always 0 after the clear, so the loop adds
                                        // one 0 per fetched feed and the two lists stay the same
                                        // length.
                                        int previous = mFeedList.size();
                                        mFeedList.addAll(resp.results);
                                        int after = mFeedList.size();

                                        for (int i = 0; i < after - previous; i++) {
                                            mCurrentItemList.add(0);
                                        }

                                        mFeedListAdapter.refreshData(1, getActivity(), mFeedList, mCurrentItemList, moreData);
                                        mAdapter.notifyDataSetChanged();
                                        // restartAppending turns endless loading back on if an
                                        // earlier empty page had called stopAppending.
                                        mAdapter.restartAppending();

                                        moreData = true;

                                    } else {
                                        // An empty or missing results list is read again as an
                                        // error reply; code 4002 or 1003 forces a logout, and
                                        // moreData becomes false so the footer shows the end text.
                                        ResponseToPost resp_err = new Gson().fromJson(jsonData, ResponseToPost.class);
                                        if (resp_err != null && (resp_err.getCode() == 4002 || resp_err.getCode() == 1003)) {
                                            //登录失效，强制登出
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
        return view;
    }

    //刷新Home FeedList数据
    private void Refresh() {
        // An empty buffer asks for the first page with code 49 at offset 0; otherwise the buffer's
        // size is the offset for code 50, so each round continues where the last one stopped.
        int uri_refresh;
        //判断为刷新新数据还是加载后续数据
        if (mRefreshFeedList.size() == 0) {
            req = new RequestGetRankFeeds(
                    PreferenceUtil.getCurrentUserId(),
                    0);

            uri_refresh = 49;
        } else {
            req = new RequestGetRankFeeds(
                    PreferenceUtil.getCurrentUserId(),
                    mRefreshFeedList.size());

            uri_refresh = 50;
        }

        NetworkUtil.asyncGet(uri_refresh, req.getParams(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String jsonData = new String(responseBody);
                ResponseGetRankFeeds resp = new Gson().fromJson(jsonData, ResponseGetRankFeeds.class);

                // Each call appends one page and, while the buffer is still shorter than
                // mFeedList, calls Refresh() again. With 25 feeds shown and pages of 10, requests
                // at offsets 0, 10 and 20 gather 30 feeds before the merge.
                if (resp != null && resp.results != null && !resp.results.isEmpty()) {
                    mRefreshFeedList.addAll(resp.results);
                    //如果刷新List数据不少于原数据，进行刷新，否则继续加载
                    if (mRefreshFeedList.size() >= mFeedList.size()) {
                        // Pads mCurrentItemList with zeros up to the buffer size and keeps the
                        // entries already there.
                        for (int i = mCurrentItemList.size(); i < mRefreshFeedList.size(); i++) {
                            mCurrentItemList.add(0);
                        }
                        //比较两个FeedList找出所有不同的FeedItem并更新
                        int minSize = Math.min(mRefreshFeedList.size(), mFeedList.size());
                        // Compares index by index and replaces only feeds that
                        // CommonUtil.isSameFeedInFeedList does not match; with 25 old and 30 new
                        // feeds, indices 0 to 24 are compared and 25 to 29 appended.
                        for (int i = 0; i < minSize; i++) {
                            if (!CommonUtil.isSameFeedInFeedList(mFeedList.get(i), mRefreshFeedList.get(i))) {
                                mFeedList.set(i, mRefreshFeedList.get(i));
                            }
                        }
                        for (int i = minSize; i < mRefreshFeedList.size(); i++) {
                            mFeedList.add(mRefreshFeedList.get(i));
                        }
                        // Emptying the buffer makes the next Refresh() start again from offset 0.
                        mRefreshFeedList = new ArrayList<FeedModel>();

                        //刷新完成
                        mFeedListAdapter.refreshData(1, getActivity(), mFeedList, mCurrentItemList, moreData);
                        mAdapter.notifyDataSetChanged();
                        mAdapter.restartAppending();
                    } else {
                        Refresh();
                    }
                } else {
                    // An empty page ends the loop without merging, and everything gathered so far
                    // is dropped.
                    ResponseToPost resp_err = new Gson().fromJson(jsonData, ResponseToPost.class);
                    if (resp_err != null && (resp_err.getCode() == 4002 || resp_err.getCode() == 1003)) {
                        //登录失效，强制登出
                        JurisdictionUtil.ForceLogOut(getActivity());
                    }
                    mRefreshFeedList = new ArrayList<FeedModel>();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed request also drops the partial buffer, so a later call starts again
                // from offset 0.
                mRefreshFeedList = new ArrayList<FeedModel>();
                ToastUtil.show(getActivity(), statusCode);
            }
        });
    }

    //双击标题刷新列表
    public void refreshWhenDoubleClick() {
        // Scrolls to the top over 200 ms, then reloads the first page the same way pull-to-refresh
        // does, but with no spinner to stop.
        if (getListView() != null) {
            getListView().smoothScrollToPositionFromTop(0, 0, 200);
        }

        NetworkUtil.asyncGet(49,
                new RequestGetRankFeeds(PreferenceUtil.getCurrentUserId(), 0).getParams(),
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        String jsonData = new String(responseBody);

                        if (!jsonData.equalsIgnoreCase("")) {
                            ResponseGetRankFeeds resp = new Gson().fromJson(jsonData, ResponseGetRankFeeds.class);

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

                            } else {
                                ResponseToPost resp_err = new Gson().fromJson(jsonData, ResponseToPost.class);
                                if (resp_err != null && (resp_err.getCode() == 4002 || resp_err.getCode() == 1003)) {
                                    //登录失效，强制登出
                                    JurisdictionUtil.ForceLogOut(getActivity());
                                }

                                moreData = false;
                                mFeedListAdapter.refreshData(1, getActivity(), mFeedList, mCurrentItemList, moreData);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        ToastUtil.show(getActivity(), statusCode);
                    }
                });
    }

    //刷新首页页面
    public void refreshPage(Context context) {
        // Only rebinds the current data and sends no request; the null checks cover calls made
        // before onCreate has built the adapters.
        if (mAdapter != null && mFeedListAdapter != null && mFeedList != null && mCurrentItemList != null) {
            mFeedListAdapter.refreshData(1, context, mFeedList, mCurrentItemList, moreData);
            mAdapter.notifyDataSetChanged();
        }
    }

    //refresh the page on resume
    public void refreshPageWhenResume(Context context) {
        // Does the same work as refreshPage, with the same guards, as a separate entry point for
        // resume.
        if (mAdapter != null && mFeedListAdapter != null && mFeedList != null && mCurrentItemList != null) {
            mFeedListAdapter.refreshData(1, context, mFeedList, mCurrentItemList, moreData);
            mAdapter.notifyDataSetChanged();
        }
    }

    //收到评论后刷新页面
    public void refreshPageWhenGetComment(int feedId, int parentType) {
        // Repeated calls for the same feedId are skipped through justGetFeedId, so one comment is
        // counted once, and every entry with that id gets plus one. The list view is told to
        // redraw only when parentType is 3; other types update the adapter data alone.
        if (justGetFeedId != feedId && mFeedList != null) {
            justGetFeedId = feedId;
            for (int i = 0; i < mFeedList.size(); i++) {
                if (mFeedList.get(i).getFeedId() == feedId) {
                    mFeedList.get(i).setCommentSum(mFeedList.get(i).getCommentSum() + 1);
                }
            }
            if (mFeedListAdapter != null && mFeedList != null && mCurrentItemList != null) {
                mFeedListAdapter.refreshData(1, getActivity(), mFeedList, mCurrentItemList, moreData);

                if (parentType == 3) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        }

    }

    //跳转返回后更新某FeedItem的评论数
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // SSO 授权回调
        if (mSsoHandler != null && data != null) {
            // The Weibo SSO handler gets the result first, for any request code, as long as data
            // is present.
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }

        // Request code 1 with result code 1 brings back the row index under "Position", and that
        // feed's comment count goes up by one; -1 means the extra was absent.
        if (requestCode == 1 && resultCode == 1) {
            if (data != null) {
                int position = data.getIntExtra("Position", -1);
                if (position != -1) {
                    mFeedList.get(position).commentSum++;
                    mFeedListAdapter.refreshData(1, getActivity(), mFeedList, mCurrentItemList, moreData);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    //自定义跳转activity的动画
    @Override
    public void startActivity(Intent intent) {
        // Every activity started from this fragment gets the scale_in enter animation.
        super.startActivity(intent);
        getActivity().overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
    }

    /**
     * ListFragment异步更新项目方法设置的一部分
     */
    private class CwacAdapter extends EndlessAdapter {

        /**
         * Footer views of the last pending row built: text1 is shown while moreData is true and
         * text2 once it is false.
         */
        private TMITextView pendingView = null;
        private TMITextView pendingView2 = null;
        /**
         * Handoff between the background load and the UI thread: cacheInBackground fills these
         * fields, and appendCachedData uses and clears them.
         */
        private List<FeedModel> pendingFeeds = null;
        private boolean pendingReplace = false;
        private Integer failedStatusCode = null;

        CwacAdapter() {
            // Wraps the shared adapter; EndlessAdapter adds a pending row after its items and
            // calls cacheInBackground when that row comes into view.
            super(mFeedListAdapter);
        }

        @Override
        protected View getPendingView(ViewGroup parent) {
            View row;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            //通过 inflate 方法，将配置文件转换成View对象
            row = inflater.inflate(R.layout.cwac_endless, null);
            if (moreData) {
                pendingView = (TMITextView) row.findViewById(R.id.text2);
                pendingView.setVisibility(View.GONE);
                pendingView2 = (TMITextView) row.findViewById(R.id.text1);
                pendingView2.setVisibility(View.VISIBLE);
            } else {
                pendingView = (TMITextView) row.findViewById(R.id.text2);
                pendingView.setVisibility(View.VISIBLE);
                pendingView2 = (TMITextView) row.findViewById(R.id.text1);
                pendingView2.setVisibility(View.GONE);
            }

            return (row);
        }

        @Override
        protected boolean cacheInBackground() {
            // An empty list loads the first page with code 49 at offset 0; otherwise the current
            // count is the offset for code 50, so with 20 feeds shown the request starts at offset
            // 20.
            if (mFeedList.size() == 0) {
                req = new RequestGetRankFeeds(
                        PreferenceUtil.getCurrentUserId(),
                        0);

                uri = 49;
            } else {
                req = new RequestGetRankFeeds(
                        PreferenceUtil.getCurrentUserId(),
                        mFeedList.size());

                uri = 50;
            }

            NetworkUtil.syncGet(uri, req.getParams(), new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String jsonData = new String(responseBody);
                    ResponseGetRankFeeds resp = new Gson().fromJson(jsonData, ResponseGetRankFeeds.class);

                    // A first-page result, where uri is 49, sets pendingReplace so
                    // appendCachedData clears both lists before adding the new page.
                    if (resp != null && resp.results != null && !resp.results.isEmpty()) {
                        // The page is kept here and added to the lists on the UI thread.
                        pendingReplace = uri == 49;
                        pendingFeeds = resp.results;

                        moreData = true;

                    } else {
                        ResponseToPost resp_err = new Gson().fromJson(new String(responseBody), ResponseToPost.class);
                        if (resp_err != null && (resp_err.getCode() == 4002 || resp_err.getCode() == 1003)) {
                            //登录失效，强制登出
                            JurisdictionUtil.ForceLogOut(getActivity());
                        }

                        // An empty page or an error reply ends paging, because moreData false
                        // becomes the return value of cacheInBackground.
                        moreData = false;
                        mFeedListAdapter.refreshData(1, getActivity(), mFeedList, mCurrentItemList, moreData);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // Only the status code is kept here; appendCachedData shows the toast and then
                    // clears it.
                    failedStatusCode = statusCode;
                    moreData = false;
                }
            });

            // moreData has already been set by the synchronous handler above. A failed request
            // sets it to false.
            return (moreData);
        }

        @Override
        protected void appendCachedData() {
            // Runs on the UI thread after cacheInBackground. For a replace, both lists are cleared
            // first, then one 0 is added per new feed; appending 10 feeds to 20 gives previous 20,
            // after 30, and ten new zeros.
            if (pendingFeeds != null) {
                if (pendingReplace) {
                    mFeedList.clear();
                    mCurrentItemList.clear();
                }
                int previous = mFeedList.size();
                mFeedList.addAll(pendingFeeds);
                int after = mFeedList.size();

                for (int i = 0; i < after - previous; i++) {
                    mCurrentItemList.add(0);
                }
                pendingFeeds = null;
            }
            if (failedStatusCode != null) {
                if (getActivity() != null) ToastUtil.show(getActivity(), failedStatusCode);
                failedStatusCode = null;
            }
            // The wrapper redraws even when nothing was added, so the pending row gives way to the
            // end state.
            notifyDataSetChanged();

            // Once moreData is false, stopAppending stops further load attempts until a refresh
            // calls restartAppending.
            if (!moreData) {
                stopAppending();
            }
        }
    }
}
