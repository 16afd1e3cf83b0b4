/*
 * Shows a feed list from RequestGetFeedsFollowed that loads more pages as the user scrolls, and
 * keeps it current through swipe, double-tap and background reloads and through callbacks from
 * other screens. Pages are fetched by NetworkUtil with a review-time cursor: cursor 0 with uri 1
 * fetches the first page, and the last item's review time with uri 2 fetches the next. Every path
 * writes to the static mFeedList and its parallel mCurrentItemList, then passes both to
 * mFeedListAdapter through refreshData and notifies the wrapping CwacAdapter. The Weibo share API
 * is set up in onCreate, and share results come back through onResponse.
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
import com.jalmevik.teamie.util.StatisticsUtil;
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
 * Implements IWeiboHandler.Response so the Weibo SDK can report share results to onResponse.
 */
public class HomeFollowedFeedFragment extends ListFragment implements
		IWeiboHandler.Response{

	/**
	 * Static, so the adapter, lists and moreData are shared by every instance of this fragment and
	 * outlive it; onCreate replaces the adapter and both lists each time.
	 */
	private static FeedListAdapter mFeedListAdapter;

	/**
	 * Whether another page may exist. An empty or failed reply sets it false, which makes
	 * appendCachedData stop appending, and a non-empty page sets it true again.
	 */
	private static boolean moreData = true;

	private static List<FeedModel> mFeedList = new ArrayList<FeedModel>();

	/**
	 * Holds one entry per item of mFeedList, in the same order, and each entry is 0 when added;
	 * the paths here pad or clear it together with mFeedList.
	 */
	private static List<Integer> mCurrentItemList = new ArrayList<Integer>();
	/**
	 * Collects pages during Refresh until it is at least as long as mFeedList; it is reset to a
	 * new empty list after a merge, an empty reply or a failure.
	 */
	private List<FeedModel> mRefreshFeedList = new ArrayList<FeedModel>();

	private CwacAdapter mAdapter;
	
	private IWeiboShareAPI iWeiboShareAPI;
	private AuthInfo mAuthInfo;
	private SsoHandler mSsoHandler;
	/**
	 * req and uri are shared by Refresh and cacheInBackground, and each overwrites them before its
	 * own request.
	 */
	private RequestGetFeedsFollowed req;
	private int uri;
	
	HomeSwipeRefreshLayout swipeRefreshLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// New lists here drop any items an earlier instance left in the static fields. The adapter
		// must be built before CwacAdapter, whose constructor wraps mFeedListAdapter.
		mCurrentItemList = new ArrayList<Integer>();
		mFeedList = new ArrayList<FeedModel>();
		mFeedListAdapter = new FeedListAdapter(1, getActivity(), mFeedList,
				mCurrentItemList, moreData);
		mAdapter = new CwacAdapter();
		setListAdapter(mAdapter);

		// 新浪微博
		iWeiboShareAPI = WeiboShareSDK.createWeiboAPI(getActivity(), WeiBoUtil.sinaAppKey);
		iWeiboShareAPI.registerApp(); // 将应用注册到微博客户端
		mAuthInfo = new AuthInfo(getActivity(), WeiBoUtil.sinaAppKey, "https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		mSsoHandler = new SsoHandler(getActivity(), mAuthInfo);
        // The activity's intent is passed to the SDK only on re-creation; the SDK then calls
        // onResponse with the result.
        if (savedInstanceState != null) {
            iWeiboShareAPI.handleWeiboResponse(getActivity().getIntent(), this);
        }
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// Codes 0, 1 and 2 each show a long toast, with errMsg appended for code 2; any other code
		// shows nothing.
		switch (baseResp.errCode) {
		case 0:
			Toast.makeText(getActivity(), "分享成功", Toast.LENGTH_LONG).show();
			break;
		case 1:
			Toast.makeText(getActivity(), "取消分享", Toast.LENGTH_LONG).show();
			break;
		case 2:
			Toast.makeText(getActivity(), 
					"分享失败 Error Message: " + baseResp.errMsg, 
					Toast.LENGTH_LONG).show();
			break;
		}
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {		
		// Positions at or past the list size, such as the endless adapter's loading row, do
		// nothing.
		if (position < mFeedList.size()) {
			// Feed types above 4 open an update dialog instead of the detail screen, and a
			// supported feed with id 0 is ignored.
			Boolean support = mFeedList.get(position).getFeedType() <= 4;
			if (position < mFeedList.size() && support) {
				if(mFeedList.get(position).getFeedId()==0){
					return;
				}
				Intent intent = new Intent(getActivity(), FeedActivity.class);
				Bundle b = new Bundle();
				// The whole FeedModel is sent as a Serializable extra under the key feed.
				b.putSerializable("feed", mFeedList.get(position)); 
				intent.putExtras(b);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.scale_in, 0);
				
			} else if (position < mFeedList.size() && !support) {
				UpdateAPKUtil.setupUpdateDialog(getActivity());
			}

			super.onListItemClick(l, v, position, id);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_in_main_home, container,
				false);	
		
		// Refresh starts before the swipe layout is looked up; its callbacks use only the lists
		// and adapters, not swipeRefreshLayout.
		Refresh();
		
		// Retrieve the SwipeRefreshLayout instance
        swipeRefreshLayout =
                (HomeSwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);

		// Set the colors used in the progress animation
		swipeRefreshLayout.setColorScheme(R.color.tmi_yellow);
		swipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// A swipe always asks for the first page, and a non-empty reply replaces
						// both lists outright instead of merging them as Refresh does.
						NetworkUtil.asyncGet(
								1,
								new RequestGetFeedsFollowed(PreferenceUtil.getCurrentUserId(), 0)
										.getParams(),
								new AsyncHttpResponseHandler() {
									@Override
									public void onSuccess(int statusCode,
											Header[] headers, byte[] responseBody) {
										String jsonData = new String(responseBody);

										if (!jsonData.equalsIgnoreCase("")) {
											ResponseGetFeedsFollowed resp = new Gson()
													.fromJson(jsonData,
															ResponseGetFeedsFollowed.class);
											
											if (resp != null && resp.results != null && !resp.results.isEmpty()) {
												mFeedList.clear();
												mCurrentItemList.clear();
												// previous is read after the clear, so it is 0 and
												// mCurrentItemList gets one 0 per result; for
												// example, 20 results give 20 entries.
												int previous = mFeedList.size();
												mFeedList.addAll(resp.results);
												int after = mFeedList.size();
												for (int i = 0; i < (after - previous); i++) {
													mCurrentItemList.add(0);
												}
												mFeedListAdapter.refreshData(1,
														getActivity(), mFeedList,
														mCurrentItemList, moreData);
												mAdapter.notifyDataSetChanged();
												// restartAppending lets the endless adapter fetch
												// later pages again after an earlier stop.
												mAdapter.restartAppending();
												moreData = true;
											}
											else{
												ResponseToPost resp_err = new Gson()
														.fromJson(jsonData, ResponseToPost.class);
												// A reply with code 4002 or 1003 forces a logout.
												// Any other empty or non-list reply only sets
												// moreData to false and keeps the items already
												// shown.
												if (resp_err != null && (resp_err.getCode() == 4002 || resp_err.getCode() == 1003)) {
													JurisdictionUtil.ForceLogOut(getActivity());
												}
												moreData = false;
												mFeedListAdapter.refreshData(1,
														getActivity(), mFeedList,
														mCurrentItemList, moreData);
											}
											
											swipeRefreshLayout.setRefreshing(false);
										}
									}
									
									@Override
									public void onFailure(int statusCode,
											Header[] headers, byte[] responseBody,
											Throwable error) {
										// The HTTP status code is passed to ToastUtil and the list
										// is left unchanged.
										ToastUtil.show(getActivity(), statusCode);
										swipeRefreshLayout.setRefreshing(false);
									}
								});
					}
				});
		
		return view;
	}
	
	/**
	 * Reloads in the background as many pages as are currently shown and merges them into
	 * mFeedList without clearing it. Each reply is added to mRefreshFeedList, and while that list
	 * is shorter than mFeedList the method calls itself for the next page, using the last
	 * collected item's review time as the cursor. Example: with 25 items shown and 10 per reply,
	 * three requests collect 30 items; items 0 to 24 are replaced where CommonUtil reports them as
	 * different, and items 25 to 29 are appended.
	 */
	private void Refresh(){
    	int uri_refresh = 0;
    	// An empty collector means a new pass, so the request starts at cursor 0 with uri 1.
    	if(mRefreshFeedList.size()==0){
    		uri_refresh = 1;
    		req = new RequestGetFeedsFollowed(
    				PreferenceUtil.getCurrentUserId(),
    				0);
    	}else{
    		uri_refresh = 2;
    		req = new RequestGetFeedsFollowed(PreferenceUtil.getCurrentUserId(),
    				mRefreshFeedList.get(
    							mRefreshFeedList.size()-1).getReviewTime());
    	}
   	
		// An empty page or an error stops the recursion and empties mRefreshFeedList, so the next
		// call starts again at the first page.
		NetworkUtil.asyncGet(uri_refresh, req.getParams(), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,	byte[] responseBody) {
				
				String jsonData = new String(responseBody);
				
				ResponseGetFeedsFollowed resp = new Gson().fromJson(jsonData, ResponseGetFeedsFollowed.class);
				
				if (resp != null && resp.results != null && !resp.results.isEmpty()) {
					mRefreshFeedList.addAll(resp.results);
					// Merging waits until the collected pages cover every shown item, so each
					// shown position has a fresh item to compare against.
					if(mRefreshFeedList.size()>=mFeedList.size()){
						// Pads mCurrentItemList from its current length to the collected length,
						// so it is no shorter than mFeedList after the appends below.
						for (int i = mCurrentItemList.size(); i < mRefreshFeedList.size(); i++) {
							mCurrentItemList.add(0);
						}
						int min_size = Math.min(mRefreshFeedList.size(), mFeedList.size());
						for(int i = 0;i<min_size;i++){
							//替换已刷新的
							if(!CommonUtil.isSameFeedInFeedList(mFeedList.get(i), mRefreshFeedList.get(i))){
								mFeedList.set(i, mRefreshFeedList.get(i));
							}
						}
						for(int i = min_size;i<mRefreshFeedList.size();i++){
							//补充没有刷新的
							mFeedList.add(mRefreshFeedList.get(i));
						}
						
						// A new empty list makes the next Refresh start again from the first page.
						mRefreshFeedList = new ArrayList<FeedModel>();

						mFeedListAdapter.refreshData(1, getActivity(), mFeedList, mCurrentItemList, moreData);
						mAdapter.notifyDataSetChanged();
						mAdapter.restartAppending();
					}else{
						Refresh();    							
					}
				}
				else{
					ResponseToPost resp_err = new Gson().fromJson(jsonData, ResponseToPost.class);
					if (resp_err != null && (resp_err.getCode() == 4002 || resp_err.getCode() == 1003)) {
						JurisdictionUtil.ForceLogOut(getActivity());
					}
					mRefreshFeedList = new ArrayList<FeedModel>();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,	byte[] responseBody,
					Throwable error) {
				mRefreshFeedList = new ArrayList<FeedModel>();
			}
		});
	}
	
	/**
	 * Scrolls to the top over 100 ms when the list view exists, then reloads the first page the
	 * same way a swipe does, but with no spinner to stop.
	 */
	public void refreshWhenDoubleClick() {
		// 滚动到顶部
		if(getListView()!=null){
			getListView().smoothScrollToPositionFromTop(0, 0, 100);
		}
		// 刷新数据
		NetworkUtil.asyncGet(
				1,
				new RequestGetFeedsFollowed(PreferenceUtil.getCurrentUserId(), 0)
						.getParams(),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode,
							Header[] headers, byte[] responseBody) {
						String jsonData = new String(responseBody);

						if (!jsonData.equalsIgnoreCase("")) {
							ResponseGetFeedsFollowed resp = new Gson()
									.fromJson(jsonData,
											ResponseGetFeedsFollowed.class);
							
							// A non-empty reply clears both lists and reloads them with one 0 per
							// result; any other reply may force a logout and sets moreData to
							// false.
							if (resp != null && resp.results != null && !resp.results.isEmpty()) {
								mFeedList.clear();
								mCurrentItemList.clear();
								int previous = mFeedList.size();
								mFeedList.addAll(resp.results);
								int after = mFeedList.size();
								for (int i = 0; i < (after - previous); i++) {
									mCurrentItemList.add(0);
								}
								mFeedListAdapter.refreshData(1,
										getActivity(), mFeedList,
										mCurrentItemList, moreData);
								mAdapter.notifyDataSetChanged();
								mAdapter.restartAppending();
								moreData = true;
								
							}
							else{
								ResponseToPost resp_err = new Gson()
										.fromJson(jsonData, ResponseToPost.class);
								if (resp_err != null && (resp_err.getCode() == 4002 || resp_err.getCode() == 1003)) {
									JurisdictionUtil.ForceLogOut(getActivity());
								}
								moreData = false;
								mFeedListAdapter.refreshData(1,
										getActivity(), mFeedList,
										mCurrentItemList, moreData);
							}
						}
					}
					
					@Override
					public void onFailure(int statusCode,
							Header[] headers, byte[] responseBody,
							Throwable error) {
						ToastUtil.show(getActivity(), statusCode);
					}
				});
	}
	
	/**
	 * Passes the current lists and the given context back to the adapter and redraws;
	 * refreshPageWhenResume does the same.
	 */
	public void refreshPage(Context con) {
		if (mFeedListAdapter != null && mFeedList != null
				&& mCurrentItemList != null) {
			mFeedListAdapter.refreshData(1, con, mFeedList, mCurrentItemList,
					moreData);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	public void refreshPageWhenResume(Context con) {
		if (mFeedListAdapter != null && mFeedList != null
				&& mCurrentItemList != null) {
			mFeedListAdapter.refreshData(1, con, mFeedList, mCurrentItemList,
					moreData);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Remembers the last feed passed to refreshPageWhenGetFeed; its initial id of 0 lets the first
	 * call through.
	 */
	FeedModel justGetFeedModel = new FeedModel();

	/**
	 * Every item with id 0 is overwritten by the new feed, and only if there is none is the feed
	 * put at the top, with a matching 0 added to mCurrentItemList. A call with the same id as the
	 * previous call is dropped: for ids 5, 5 the second call is dropped, while for 5, 6, 5 all
	 * three run. The list is redrawn only when parentType is 1.
	 */
	public void refreshPageWhenGetFeed(FeedModel feedModel, int parentType) {
		if (justGetFeedModel.getFeedId() == 0
				|| (justGetFeedModel.getFeedId() != feedModel.getFeedId())) {
			justGetFeedModel = feedModel;
			boolean getReplaced = false;
			for (int i = 0; i < mFeedList.size(); i++) {
				if (mFeedList.get(i).getFeedId() == 0) {
					mFeedList.set(i, feedModel);
					getReplaced = true;
				}
			}
			if (!getReplaced) {
				mFeedList.add(0, feedModel);
				mCurrentItemList.add(0, 0);
			}
			if (mFeedListAdapter != null && mFeedList != null
					&& mCurrentItemList != null) {
				mFeedListAdapter.refreshData(1, getActivity(), mFeedList,
						mCurrentItemList, moreData);
				if (parentType == 1) {
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	// 防止重复计数评论
	int justGetFeedId;

	/**
	 * Adds one to the comment count of each item whose id equals feed_id. Only a repeat of the
	 * previous feed_id is ignored, so the calls 7, 7 count once while 7, 8, 7 count twice for feed
	 * 7. Because justGetFeedId starts at 0, a first call with feed_id 0 is ignored.
	 */
	public void refreshPageWhenGetComment(int feed_id, int parentType) {
		if (justGetFeedId != feed_id && mFeedList != null) {
			justGetFeedId = feed_id;
			for (int i = 0; i < mFeedList.size(); i++) {
				if (mFeedList.get(i).getFeedId() == feed_id) {
					mFeedList.get(i).setCommentSum(
							mFeedList.get(i).getCommentSum() + 1);
				}
			}
			if (mFeedListAdapter != null && mFeedList != null
					&& mCurrentItemList != null) {
				mFeedListAdapter.refreshData(1, getActivity(), mFeedList,
						mCurrentItemList, moreData);
				if (parentType == 1) {
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// 微博授权回调
		if (mSsoHandler != null) {
            // The Weibo SSO handler receives every result that carries an Intent, before the
            // request code is checked.
            if (data != null) { 
                mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        }
		

		switch (requestCode) {
		case 1:
			// Result code 1 with a Position extra adds one comment to the item at that index; -1
			// means no position was sent.
			if (resultCode == 1 && data != null) { 
				 int position = data.getIntExtra("Position", -1); 
				 if (position != -1) {
					 mFeedList.get(position).commentSum++;
					 mFeedListAdapter.refreshData(1, getActivity(), 
								mFeedList, mCurrentItemList, moreData);
					 mAdapter.notifyDataSetChanged();
				 }					
			}
			break;
		}
	}

	/**
	 * Every startActivity from this fragment, including the one in onListItemClick, applies
	 * scale_in to the new screen and no_anim to the old one.
	 */
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		getActivity().overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
	}

	/**
	 * Wraps mFeedListAdapter and adds a loading row at the end. The CWAC EndlessAdapter calls
	 * cacheInBackground off the main thread when that row is reached, and calls appendCachedData
	 * on the main thread afterwards.
	 */
	private class CwacAdapter extends EndlessAdapter {
		private TMITextView pendingView = null;
		private TMITextView pendingView2 = null;
		/**
		 * Passes data from cacheInBackground to appendCachedData: the fetched page, and whether it
		 * replaces the list or extends it.
		 */
		private List<FeedModel> cachedFeeds = null;
		private boolean cachedReplace = false;

		CwacAdapter() {
			super(mFeedListAdapter);
		}

		@Override
		protected View getPendingView(ViewGroup parent) {
			View row = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.cwac_endless, null);

			pendingView = (TMITextView) row.findViewById(R.id.text2);
			pendingView.setVisibility(View.GONE);

			pendingView2 = (TMITextView) row.findViewById(R.id.text1);
			pendingView2.setVisibility(View.VISIBLE);
			
			return (row);
		}

		@Override
		protected boolean cacheInBackground() {
			// An empty list asks for the first page (cursor 0, uri 1); otherwise the cursor is the
			// last item's review time, with uri 2.
			if(mFeedList.size()==0){
				req = new RequestGetFeedsFollowed(PreferenceUtil.getCurrentUserId(), 0);
				uri = 1;
			}else{
				req = new RequestGetFeedsFollowed(PreferenceUtil.getCurrentUserId(),
				mFeedList.get(mFeedList.size() - 1).getReviewTime());
				uri = 2;
			}
			
						
			// The method returns moreData as the handler leaves it, which tells the endless
			// adapter whether to keep appending.
			NetworkUtil.syncGet(uri, req.getParams(),
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							String jsonData = new String(responseBody);
							ResponseGetFeedsFollowed resp = new Gson()
									.fromJson(jsonData,
											ResponseGetFeedsFollowed.class);
							 
							if (resp != null && resp.results != null && !resp.results.isEmpty()) {
								// A first page replaces the list, and only later pages are counted
								// by StatisticsUtil.
								if(uri==1){
									cachedReplace = true;
								}else{
									cachedReplace = false;
									StatisticsUtil.markBrowseFollowedFeed(getActivity());
								}
								// The results are copied into a new list that is held until
								// appendCachedData runs.
								cachedFeeds = new ArrayList<FeedModel>(resp.results);
								moreData = true;
							}
							else{
								ResponseToPost resp_err = new Gson()
									.fromJson(new String(responseBody), ResponseToPost.class);
								if (resp_err != null && (resp_err.getCode() == 4002 || resp_err.getCode() == 1003)) {
									JurisdictionUtil.ForceLogOut(getActivity());
								}
								moreData = false;
								mFeedListAdapter.refreshData(1,
										getActivity(), mFeedList,
										mCurrentItemList, moreData);
							}
						}
						
						@Override
						public void onFailure(int statusCode, Header[] headers,	byte[] responseBody,
								Throwable error) {
							// A failed request also ends appending and leaves the lists unchanged.
							moreData = false;
						}
					});
			return moreData;
		}

		@Override
		protected void appendCachedData() {
			// An empty or failed fetch does not set cachedFeeds, so only the notify and stop steps
			// below run.
			if (cachedFeeds != null) {
				if (cachedReplace) {
					mFeedList.clear();
					mCurrentItemList.clear();
				}
				// previous is taken after any clear, so mCurrentItemList gets one 0 per appended
				// feed; for example, 10 items plus a page of 10 give 20 entries in each list.
				int previous = mFeedList.size();
				mFeedList.addAll(cachedFeeds);
				int after = mFeedList.size();
				for (int i = 0; i < (after - previous); i++) {
					mCurrentItemList.add(0);
				}
				// Cleared so the same page cannot be appended twice.
				cachedFeeds = null;
			}
			notifyDataSetChanged();
			
			// stopAppending removes the loading row until a refresh calls restartAppending.
			if (!moreData) {
				stopAppending();
			}
		}
	}

}
