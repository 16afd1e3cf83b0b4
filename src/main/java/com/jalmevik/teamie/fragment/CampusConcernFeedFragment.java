/*
 * Shows a paged list of feeds for the current user and ClubLeagueActivity.mLeagueId, and handles
 * Weibo share and login results for the hosting activity. CwacAdapter, an EndlessAdapter that
 * wraps FeedListAdapter, fetches one page per scroll on a background thread and merges it into the
 * list on the UI thread. Swipe-to-refresh reloads only the first page, while refreshPageWhenResume
 * calls Refresh to re-fetch as many pages as are shown and merge them in place. Every loader
 * writes to the same static feed list, its parallel mCurrentItemList and the moreData flag, so
 * each path keeps the two lists the same length. A first page is requested with code 181 and time
 * 0, and each later page with code 182 and the last feed's reviewTime.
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
import com.jalmevik.teamie.protocol.request.RequestGetConcernedFeedsBySchoolId;
import com.jalmevik.teamie.protocol.response.ResponseGetConcernedFeedsBySchoolId;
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

public class CampusConcernFeedFragment extends ListFragment implements IWeiboHandler.Response {
    /**
     * Static, so these lists, the adapter and the flag are shared by every instance of this
     * fragment; onCreate replaces the two lists and the adapter each time an instance is created.
     */
    private static FeedListAdapter mFeedListAdapter;
    /**
     * True while more pages may exist; each loader updates it, and appendCachedData stops endless
     * loading once it is false.
     */
    private static boolean moreData = true;
    private static List<FeedModel> mFeedList = new ArrayList<FeedModel>();
    /**
     * Holds one entry per feed in mFeedList, at the same index, and every loader adds 0 for each
     * feed it appends.
     */
    private static List<Integer> mCurrentItemList = new ArrayList<Integer>();
    /**
     * Shared by Refresh and cacheInBackground; each one overwrites it just before it posts.
     */
    private RequestGetConcernedFeedsBySchoolId req;
    HomeSwipeRefreshLayout swipeRefreshLayout;
    private CwacAdapter mAdapter;
    /**
     * Set by cacheInBackground and read again in its callback, where 181 marks a first-page load
     * that must replace the list.
     */
    private int uri;
    private SsoHandler mSsoHandler;
    private AuthInfo mAuthInfo;
    private IWeiboShareAPI iWeiboShareAPI;
    /**
     * Collects the pages Refresh fetches until together they cover the displayed list; it is
     * emptied after a merge or a failed load.
     */
    private List<FeedModel> mRefreshFeedList = new ArrayList<FeedModel>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lists are replaced before the adapter is built, so it holds the lists later loads fill.
        mCurrentItemList  = new ArrayList<Integer>();
        mFeedList = new ArrayList<FeedModel>();
        mFeedListAdapter = new FeedListAdapter(1, getActivity(), mFeedList, mCurrentItemList, moreData);
        mAdapter = new CwacAdapter();
        setListAdapter(mAdapter);
        // Registers with the Weibo share SDK and builds an SSO handler with a fixed redirect URL
        // and permission scope; onActivityResult later passes login results to that handler.
        iWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this.getActivity(), WeiBoUtil.sinaAppKey);
        iWeiboShareAPI.registerApp();
        mAuthInfo = new AuthInfo(getActivity(), WeiBoUtil.sinaAppKey, "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        mSsoHandler = new SsoHandler(getActivity(), mAuthInfo);
        // On a restore, the activity's intent may carry a Weibo share result, and it is sent to
        // onResponse.
        if(savedInstanceState!=null){
            iWeiboShareAPI.handleWeiboResponse(getActivity().getIntent(),this);
        }
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        // Codes 0, 1 and 2 show success, cancel and failure toasts, the last one with the SDK's
        // error message; any other code shows nothing.
        switch (baseResp.errCode) {
            case 0:
                Toast.makeText(getActivity(), "分享成功", Toast.LENGTH_LONG).show();
                break;
            case 1:
                Toast.makeText(getActivity(), "取消分享", Toast.LENGTH_LONG).show();
                break;
            case 2:
                Toast.makeText(getActivity(), "分享失败" + " Error Message: " + baseResp.errMsg, Toast.LENGTH_LONG).show();
                break;
        }
    }


    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
    	// A position past the feed list is the endless adapter's loading row at the bottom, and
    	// clicks on it are ignored.
    	if(position < mFeedList.size()){
    		// Feed types up to 4 open in FeedActivity; any higher type opens the app-update
    		// dialog. For example, type 3 opens the feed and type 5 shows the dialog.
    		Boolean support = mFeedList.get(position).getFeedType() <= 4 ? true : false;
	        if (position < mFeedList.size() && support){
	        	// A feed with id 0 opens nothing.
	        	if(mFeedList.get(position).getFeedId() == 0){
	        		return ;
	        	}
	            Intent intent = new Intent(getActivity(), FeedActivity.class);
	            Bundle bundle = new Bundle();
	            bundle.putSerializable("feed", mFeedList.get(position));
	            intent.putExtras(bundle);
	            this.startActivity(intent);
	            getActivity().overridePendingTransition(R.anim.scale_in,0);
	        }else if(position < mFeedList.size() && !support){
	        	UpdateAPKUtil.setupUpdateDialog(getActivity()); 
	        }
	        super.onListItemClick(l, v, position, id);
    	}
    }

    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_in_main_home, container, false);
		swipeRefreshLayout = (HomeSwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorScheme(R.color.tmi_yellow);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh(){

				// This local request shadows the field and always asks for the first page with
				// time 0 under code 181.
				RequestGetConcernedFeedsBySchoolId req = new RequestGetConcernedFeedsBySchoolId(PreferenceUtil.getCurrentUserId(),ClubLeagueActivity.mLeagueId,0L);
				NetworkUtil.asyncPost(181, req, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusoCode, Header[] headers,byte[] responseBody) {
                        String jsonData = new String(responseBody);
                        if (!jsonData.equalsIgnoreCase("")) {
                            ResponseGetConcernedFeedsBySchoolId resp = new Gson().fromJson(jsonData, ResponseGetConcernedFeedsBySchoolId.class);
                            if (resp != null && resp.results != null && !resp.results.isEmpty()) {
                                // The lists are cleared before previous is read, so previous is 0
                                // and every result gets one entry in mCurrentItemList; a page of
                                // 10 gives 10 zeros.
                                mFeedList.clear();
                                mCurrentItemList.clear();
                                int previous = mFeedList.size();
                                mFeedList.addAll(resp.results);
                                int after = mFeedList.size();
                                for (int i = 0; i < after - previous; i++) {
                                    mCurrentItemList.add(0);
                                }
                                moreData = true;
                                mFeedListAdapter.refreshData(1, getActivity(), mFeedList, mCurrentItemList, moreData);
                                mAdapter.notifyDataSetChanged();
                                // Restarts endless loading, which an earlier empty page or error
                                // may have stopped.
                                mAdapter.restartAppending();
                            } else {
                                ResponseToPost resp_err = new Gson().fromJson(jsonData, ResponseToPost.class);
                                // Error codes 4002 and 1003 force a logout; for any other empty
                                // reply the list is left as it was and only moreData is cleared.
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
                    public void onFailure(int statusCode, Header[] headers,byte[] errorResponse, Throwable e) {
                        ToastUtil.show(getActivity(),statusCode);
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
        });
		return view;
	}


	// Keeps loading pages until the refreshed list covers the displayed one, then merges them.
	private void Refresh(){
		int uri_refresh;
		// An empty buffer means a new refresh starts at the first page; otherwise the next page is
		// asked for after the last buffered feed's reviewTime.
		if(mRefreshFeedList.size() == 0){
			req = new RequestGetConcernedFeedsBySchoolId(PreferenceUtil.getCurrentUserId(),ClubLeagueActivity.mLeagueId,0L);
			uri_refresh = 181;
		}else{
			req = new RequestGetConcernedFeedsBySchoolId(PreferenceUtil.getCurrentUserId(),ClubLeagueActivity.mLeagueId,mRefreshFeedList.get(mRefreshFeedList.size() - 1).reviewTime);
			uri_refresh = 182;
		}		
        NetworkUtil.asyncPost(uri_refresh, req, new AsyncHttpResponseHandler() {
			@Override
            public void onSuccess(int statusoCode, Header[] headers, byte[] responseBody) {
                String jsonData = new String(responseBody);

                ResponseGetConcernedFeedsBySchoolId resp = new Gson().fromJson(jsonData, ResponseGetConcernedFeedsBySchoolId.class);
                if (resp != null && resp.results != null && !resp.results.isEmpty()) {
                    mRefreshFeedList.addAll(resp.results);
                      	// Until the buffer holds at least as many feeds as are shown, Refresh
                      	// calls itself for the next page. If each page brings 10 feeds and 25 are
                      	// shown, the third page gives 30, mCurrentItemList grows from 25 to 30,
                      	// the first 25 slots are replaced where CommonUtil finds a different feed,
                      	// and 5 are appended.
                      	if(mRefreshFeedList.size() >= mFeedList.size()){
                      		// This padding assumes mCurrentItemList is already as long as
                      		// mFeedList, so that both end with the same length.
                      		for(int i = mCurrentItemList.size(); i < mRefreshFeedList.size() ; i++){
    	            			mCurrentItemList.add(0);
    	            		}
                      		int minSize = Math.min(mRefreshFeedList.size(), mFeedList.size());
                      		for(int i = 0; i < minSize; i++){
                      			if(!CommonUtil.isSameFeedInFeedList(mFeedList.get(i), mRefreshFeedList.get(i))){
                      				mFeedList.set(i, mRefreshFeedList.get(i));
                      			}
                      		}
                      		for(int i = minSize; i < mRefreshFeedList.size(); i++){
                      			mFeedList.add(mRefreshFeedList.get(i));
                      		}
                      		// A new list is assigned, not cleared, so the next Refresh starts
                      		// again from the first page.
                      		mRefreshFeedList = new ArrayList<FeedModel>();
                      		mFeedListAdapter.refreshData(1, getActivity(), mFeedList, mCurrentItemList, moreData);
                      		mAdapter.notifyDataSetChanged();
                      		mAdapter.restartAppending();
                      	}
                      	else{
                      		Refresh();
                      	}
                } else {
                    ResponseToPost resp_err = new Gson().fromJson(jsonData, ResponseToPost.class);
                    if (resp_err != null && (resp_err.getCode() == 4002 ||resp_err.getCode() == 1003)) {
                        JurisdictionUtil.ForceLogOut(getActivity());
                    }
                    // An empty page before the buffer covers the list throws away the pages
                    // already fetched and leaves the shown list unchanged.
                    mRefreshFeedList = new ArrayList<FeedModel>();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers,byte[] errorResponse, Throwable e) {
                ToastUtil.show(getActivity(),statusCode);
                mRefreshFeedList = new ArrayList<FeedModel>();
            }
        });
	}
	

	/**
	 * Wraps the shared FeedListAdapter and adds a loading row. The library calls cacheInBackground
	 * off the UI thread and then appendCachedData on it, so the shared lists are changed only in
	 * appendCachedData. The pending fields carry results from the first step to the second.
	 */
	private class CwacAdapter extends EndlessAdapter {
		private TMITextView pendingView = null;
		private TMITextView pendingView2 = null;
		private List<FeedModel> pendingFeeds = null;
		private boolean pendingReset = false;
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
			pendingView2 = (TMITextView)row.findViewById(R.id.text1);
			pendingView2.setVisibility(View.VISIBLE);
			return (row);
		}

		@Override
		protected boolean cacheInBackground() {
			// An empty list loads the first page with code 181; otherwise code 182 pages on from
			// the last feed's reviewTime.
			if(mFeedList.size() == 0){
				req = new RequestGetConcernedFeedsBySchoolId(PreferenceUtil.getCurrentUserId(),ClubLeagueActivity.mLeagueId,0L);
				uri = 181;
			}else{
				req = new RequestGetConcernedFeedsBySchoolId(PreferenceUtil.getCurrentUserId(),ClubLeagueActivity.mLeagueId,mFeedList.get(mFeedList.size() - 1).reviewTime);
				uri = 182;
			}
            // syncPost runs its handler before returning, so moreData below already holds this
            // request's outcome.
            NetworkUtil.syncPost(uri, req, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusoCode, Header[] headers, byte[] responseBody) {
                    String jsonData = new String(responseBody);
                    ResponseGetConcernedFeedsBySchoolId resp = new Gson().fromJson(jsonData, ResponseGetConcernedFeedsBySchoolId.class);
                    if (resp != null && resp.results != null && !resp.results.isEmpty()) {
                        // The page is kept aside and applied to the shared lists on the UI
                        // thread in appendCachedData.
                        pendingReset = (uri == 181);
                        pendingFeeds = resp.results;
                        moreData = true;
                    } else {
                        ResponseToPost resp_err = new Gson().fromJson(new String(responseBody), ResponseToPost.class);
                        if (resp_err != null && (resp_err.getCode() == 4002 ||resp_err.getCode() == 1003)) {
                            JurisdictionUtil.ForceLogOut(getActivity());
                        }
                        // An empty page or an error reply ends endless loading, and codes 4002 and
                        // 1003 also force a logout.
                        moreData = false;
                        mFeedListAdapter.refreshData(1, getActivity(), mFeedList, mCurrentItemList, moreData);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,byte[] errorResponse, Throwable e) {
                    // The status code is kept so that appendCachedData can show the toast on the
                    // UI thread.
                    failedStatusCode = statusCode;
                    moreData = false;
                }
            });
			// A network failure sets moreData to false, so the wrapper stops appending after an
			// error.
			return (moreData);
		}

		@Override
		protected void appendCachedData() {
			if (pendingFeeds != null) {
				// A first-page result replaces the list rather than extending it, so both parallel
				// lists are cleared together.
				if (pendingReset) {
					mFeedList.clear();
					mCurrentItemList.clear();
				}
				int previous = mFeedList.size();
				mFeedList.addAll(pendingFeeds);
				int after = mFeedList.size();
				// One 0 is added for each appended feed, so mCurrentItemList keeps the length of
				// mFeedList.
				for (int i = 0; i < after - previous; i++) {
					mCurrentItemList.add(0);
				}
				pendingFeeds = null;
			}
			if (failedStatusCode != null) {
				// The activity may be gone by the time this runs, so the toast is skipped then,
				// but the stored code is still cleared.
				if (getActivity() != null) ToastUtil.show(getActivity(),failedStatusCode);
				failedStatusCode = null;
			}
			mFeedListAdapter.refreshData(1, getActivity(), mFeedList, mCurrentItemList, moreData);
			notifyDataSetChanged();
			// Once a load finds no more data, appending stops until a swipe refresh or Refresh
			// calls restartAppending.
			if (!moreData)
				stopAppending();
		}
	}
	
	
	/**
	 * Redraws from the shared lists without any network call, and does nothing before onCreate has
	 * built the adapter.
	 */
	public void refreshPage(Context context){
		if(mFeedListAdapter != null && mFeedList != null && mCurrentItemList != null){
			mFeedListAdapter.refreshData(1, context, mFeedList, mCurrentItemList, moreData);
		}
	}

	
	public void refreshPageWhenResume(Context context){
		if(mFeedListAdapter != null && mFeedList != null && mCurrentItemList != null){
			mFeedListAdapter.refreshData(1, context, mFeedList, mCurrentItemList, moreData);
			// Also starts a background refresh that re-fetches pages until the shown count is
			// covered and then merges them in.
			Refresh();
		}
	}
	

 	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result that carries data goes to the Weibo SSO handler first, whatever its request
		// code.
		if (mSsoHandler != null&&data!=null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		// A result with request code 1, result code 1 and a Position extra adds one to that feed's
		// comment count and redraws the list; -1 means no position was sent.
		if (requestCode == 1){
	      	if(resultCode == 1){
	      		if(data != null){
	      			int position = data.getIntExtra("Position", -1);
			        if(position != -1){
	      				mFeedList.get(position).commentSum = mFeedList.get(position).commentSum + 1;
	                    mFeedListAdapter.refreshData(1, getActivity(), mFeedList, mCurrentItemList, moreData);
	    				mAdapter.notifyDataSetChanged();
	    			}
	      		}
	      	}	
		}
	}
	
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Every activity started from this fragment uses the scale-in transition.
		getActivity().overridePendingTransition(R.anim.scale_in,R.anim.no_anim);
	}

}
