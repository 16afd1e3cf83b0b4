/*
 * Shows a scrolling, paged list of feeds for the user whose id arrives in the intent, requested on
 * behalf of the current user, and opens a feed's detail screen when one is tapped. The endless
 * adapter wraps the feed adapter. Its cacheInBackground fetches a page off the main thread into
 * mPendingFeeds, and appendCachedData then adds that page on the main thread. A swipe refresh
 * reloads the first page, replaces the list contents and restarts appending. mFeedList, the
 * parallel mCurrentItemList and the moreData flag are shared by all of these paths. Weibo share
 * results are delivered through onNewIntent and onResponse, and SSO login results through
 * onActivityResult.
 */
package com.jalmevik.teamie.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.commonsware.cwac.endless.EndlessAdapter;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.adapter.FeedListAdapter;
import com.jalmevik.teamie.manager.ThemeManager;
import com.jalmevik.teamie.model.FeedModel;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestGetUserFeedsByUserId;
import com.jalmevik.teamie.protocol.response.ResponseGetFeedsFollowed;
import com.jalmevik.teamie.protocol.response.ResponseGetUserFeedsByUserId;
import com.jalmevik.teamie.util.CommonUtil;
import com.jalmevik.teamie.util.PreferenceUtil;
import com.jalmevik.teamie.util.ToastUtil;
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

@SuppressWarnings("deprecation")
public class PostedFeedListActivity extends Activity implements IWeiboHandler.Response{
	private static final String TAG = "ReviewSubmission";
	private ImageButton backButton, settingButton;
	private TMITextView textTitle;

	/* List */
	private List<Integer> mCurrentItemList = new ArrayList<Integer>();
	/**
	 * Kept the same length as mCurrentItemList: each feed added here gets a matching 0 entry
	 * there.
	 */
	private List<FeedModel> mFeedList = new ArrayList<FeedModel>();
	private FeedListAdapter mFeedListAdapter;
	private mEndlessAdapter mAdapter;
	/**
	 * Set false after an empty or failed page, which stops appending; set true again by a
	 * non-empty page or a successful refresh.
	 */
	private boolean moreData = true;
	ListView submissionList;
	HomeSwipeRefreshLayout swipeRefreshLayout;
	int ScreenWidth;
	/**
	 * Placeholder shown when there are no feeds to display.
	 */
	private LinearLayout linearLayoutOnBlank;

	/* About */
	int likeUserId, belikedUserId;
	String userName;

	/* About Weibo */
	private SsoHandler mSsoHandler;
	private AuthInfo mAuthInfo;
	private IWeiboShareAPI  iWeiboShareAPI;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeManager.setCurrentTheme(this);
		setContentView(R.layout.activity_common_feed_list);
		// Built before the endless adapter because mEndlessAdapter passes it to its super
		// constructor. Every refreshData call in this class passes 2, except the one in onResume,
		// which passes 1.
		mFeedListAdapter = new FeedListAdapter(2, PostedFeedListActivity.this, mFeedList,
				mCurrentItemList, moreData);
		linearLayoutOnBlank = (LinearLayout) findViewById(R.id.linearLayout_on_blank);

		/* Intent Data */
		Intent intent = getIntent();
		// The viewer is the current user from preferences; the viewed user comes from the intent
		// and is 0 if the extra is absent.
		likeUserId = PreferenceUtil.getCurrentUserId(PostedFeedListActivity.this);
		belikedUserId = intent.getIntExtra("belikedUserId", 0);
		userName = intent.getStringExtra("userName");

		/* Action Bar */
		setupTitleActionBar();

		/* List View */
		submissionList = (ListView) findViewById(R.id.feedList);
		mAdapter = new mEndlessAdapter();
		mCurrentItemList = new ArrayList<Integer>();
		mFeedList = new ArrayList<FeedModel>();
		submissionList.setAdapter(mAdapter);
		submissionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The endless adapter adds a pending row after the feeds, so the position can
					// equal the list size; that row is ignored, and so are feeds whose id is 0.
					if (position < mFeedList.size() && (mFeedList.get(position).getFeedId() != 0)) {
						Intent intent = new Intent(PostedFeedListActivity.this,
									FeedActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("feed", mFeedList.get(position));
						intent.putExtras(bundle);
						startActivity(intent);
						overridePendingTransition(R.anim.scale_in, 0);
					}
				}
		});

		/* Refresh */
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		ScreenWidth = wm.getDefaultDisplay().getWidth();
		swipeRefreshLayout = (HomeSwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setColorScheme(R.color.tmi_yellow);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			public void onRefresh() {
				// Requests the first page with a time of 0, the same request that
				// cacheInBackground sends when the list is empty.
				NetworkUtil.asyncGet(57, 
						new RequestGetUserFeedsByUserId(likeUserId, belikedUserId, 0L).getParams(),
						new AsyncHttpResponseHandler() {
					public void onSuccess(
								int resultCode,
								Header[] headers,
								byte[] responseBody) {
						String jsonData = new String(responseBody);
						// An empty body shows the placeholder and returns before any list state is
						// touched.
						if (jsonData == null || jsonData.equalsIgnoreCase("")) {
							linearLayoutOnBlank.setVisibility(View.VISIBLE);
							Log.d(TAG, "Fail to parse response data");
							return;
						}
						Gson gson = new Gson();
						ResponseGetUserFeedsByUserId resp =
								gson.fromJson(jsonData, ResponseGetUserFeedsByUserId.class);
						// A missing or empty result leaves the current list as it is, but shows
						// the placeholder and a toast.
						if (resp == null ||
									resp.results == null ||
									resp.results.isEmpty()) {
							linearLayoutOnBlank.setVisibility(View.VISIBLE);
							ToastUtil.show(PostedFeedListActivity.this, "\u670d\u52a1\u5668\u9519\u8bef");
						} else {
							linearLayoutOnBlank.setVisibility(View.INVISIBLE);
							// Replaces the contents rather than appending, then rebuilds the
							// parallel list, so 10 results give 10 zero entries.
							mFeedList.clear();
							mCurrentItemList.clear();
							mFeedList.addAll(resp.results);
							for (int i = 0; i < mFeedList.size(); ++i) {
								mCurrentItemList.add(0);
							}
							moreData = true;
							
							mFeedListAdapter.refreshData(2, PostedFeedListActivity.this, mFeedList, mCurrentItemList, moreData);
							mAdapter.notifyDataSetChanged();
							// Re-enables endless loading, which stopAppending turned off after an
							// empty or failed page.
							mAdapter.restartAppending();
						}
						// Clears the spinner after either a result or an empty response, but not
						// after an empty body.
						swipeRefreshLayout.setRefreshing(false);
					}

					public void onFailure(
							int resultCode,
							Header[] headers,
							byte[] responseBody, Throwable error) {
						// On failure the list is kept and the status code is passed to the toast.
						ToastUtil.show(PostedFeedListActivity.this, resultCode);
						swipeRefreshLayout.setRefreshing(false);
					}
				});
			}
		});
		
		/* About Weibo Share*/
		iWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, WeiBoUtil.sinaAppKey);
		// Registers with the share SDK on every creation, before any share response can be
		// handled.
		iWeiboShareAPI.registerApp();
		mAuthInfo = new AuthInfo(this,
				WeiBoUtil.sinaAppKey, 
				"https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		mSsoHandler = new SsoHandler(PostedFeedListActivity.this, mAuthInfo);
		// When the activity is recreated, the launching intent is handled again so that a pending
		// share result still reaches onResponse.
		if (savedInstanceState != null) {
			iWeiboShareAPI.handleWeiboResponse(getIntent(), this);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Share results come back as a new intent; handleWeiboResponse passes them on to
		// onResponse below.
		iWeiboShareAPI.handleWeiboResponse(intent, this);
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// Any error code other than these three shows nothing.
		switch (baseResp.errCode) {
			case com.sina.weibo.sdk.constant.WBConstants.ErrorCode.ERR_OK:
				Toast.makeText(this, "\u5206\u4eab\u6210\u529f", Toast.LENGTH_LONG).show();
				break;
			case com.sina.weibo.sdk.constant.WBConstants.ErrorCode.ERR_CANCEL:
				Toast.makeText(this, "\u53d6\u6d88\u5206\u4eab", Toast.LENGTH_LONG).show();
				break;
			case com.sina.weibo.sdk.constant.WBConstants.ErrorCode.ERR_FAIL:
				Toast.makeText(this, 
							   "\u5206\u4eab\u5931\u8d25 Error Message: " + baseResp.errMsg, 
							   Toast.LENGTH_LONG).show();
				break;
		}
	}
	
	/**
	 * 监听返回Top Left
	 */
	@SuppressLint("InflateParams")
	private void setupTitleActionBar() {
		// Replaces the standard action bar with a custom view that has a back button, a title and
		// a hidden right button.
		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setHomeButtonEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setCustomView(
				LayoutInflater.from(this).inflate(
						R.layout.actionbar_common_text_with_image_button, null));
		backButton = (ImageButton) findViewById(R.id.buttonLeft);
		textTitle = (TMITextView) findViewById(R.id.textViewTitle);
		settingButton = (ImageButton) findViewById(R.id.buttonRight);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PostedFeedListActivity.this.finish();
			}
		});
		// The title is the userName extra, so it is empty if the caller did not supply one.
		textTitle.setText(userName);
		settingButton.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The SSO handler gets the result first, and only when data is present.
		if (mSsoHandler != null && data != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		// For request 1 with result 1, the Position extra says which feed gained a comment. For
		// example, position 3 raises the fourth feed's commentSum by one, and the list is redrawn.
		if (requestCode == 1 && resultCode == 1) {
			int position = data.getIntExtra("Position", -1);
			if (position != -1) {
				mFeedList.get(position).commentSum++;
				mFeedListAdapter.refreshData(2,
						PostedFeedListActivity.this, mFeedList, mCurrentItemList, moreData);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		CommonUtil.whenOnResume(this);
		if (mFeedListAdapter != null && mFeedList != null && mCurrentItemList != null) {
			// Redraws from the current lists on every resume; the null checks guard the fields
			// before use.
			mFeedListAdapter.refreshData(1, PostedFeedListActivity.this, mFeedList, mCurrentItemList, moreData);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		CommonUtil.whenOnPause(this);
	}

	/**
	 * Activity切换动画
	 */
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Every launch from this activity, including the item click above, uses the scale-in
		// animation.
		overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
	}

	/**
	 * Activity关闭动画
	 */
	public void finish() {
		super.finish();
		// Closing, including through the back button, plays the scale-out animation.
		overridePendingTransition(0, R.anim.scale_out);
	}

	/**
	 * Endless adapter
	 *
	 */
	private class mEndlessAdapter extends EndlessAdapter {
		private TMITextView pendingView = null;
		private TMITextView pendingView2 = null;
		/**
		 * The page fetched by cacheInBackground, waiting for appendCachedData to add it; null when
		 * none is pending.
		 */
		private List<FeedModel> mPendingFeeds;
		/**
		 * The list size when the request was built; appendCachedData compares against it to spot a
		 * refresh that happened in between.
		 */
		private int mPendingOffset;
		/**
		 * Set by the first-page response, so the placeholder is updated only once per empty-list
		 * load.
		 */
		private boolean mFirstPageAnswered;
		
		mEndlessAdapter() {
			super(mFeedListAdapter);
		}

		@Override
		protected View getPendingView(ViewGroup parent) {
			// When moreData is true, the row shows text1 and hides text2; otherwise it is returned
			// as inflated.
			View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.cwac_endless, null);
			if (moreData) {
				pendingView = (TMITextView) row.findViewById(R.id.text2);
				pendingView.setVisibility(View.GONE);
				pendingView2 = (TMITextView) row.findViewById(R.id.text1);
				pendingView2.setVisibility(View.VISIBLE);
			}
			return row;
		}

		@Override
		protected boolean cacheInBackground() {
			// An empty list means the first page; otherwise the next page is requested after the
			// last feed loaded.
			mPendingOffset = mFeedList.size();
			if (mPendingOffset == 0) {
				/* 初始状态：有无数据待加载 */
				NetworkUtil.syncGet(57, 
						new RequestGetUserFeedsByUserId(likeUserId, belikedUserId, 0L).getParams(),
						new AsyncHttpResponseHandler() {
					public void onSuccess(
								int resultCode,
								Header[] headers, 
								byte[] responseBody) {
						String jsonData = new String(responseBody);
						
						Gson gson = new Gson();
						ResponseGetFeedsFollowed resp = gson.fromJson(jsonData, ResponseGetFeedsFollowed.class);
						if (resp == null ||
								resp.results == null ||
								resp.results.size() == 0) {
							// An empty first page makes the return value false, so the adapter
							// stops asking for more.
							moreData = false;
						} else {
							mPendingFeeds = resp.results;
							moreData = true;
						}
						// Tells appendCachedData to show or hide the placeholder based on the list
						// size after appending.
						mFirstPageAnswered = true;
					}

					public void onFailure(
								final int resultCode,
								Header[] headers, 
								byte[] responseBody, Throwable error) {
						// A failed request stops appending until a refresh restarts it.
						moreData = false;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ToastUtil.show(PostedFeedListActivity.this, resultCode);
							}
						});
					}
				});
			} else {
				/* 列表中有数据加载 */
				NetworkUtil.syncGet(58, 
						new RequestGetUserFeedsByUserId(likeUserId, belikedUserId, 
								mFeedList.get(mFeedList.size() - 1).getReviewTime()).getParams(),
						new AsyncHttpResponseHandler() {
					public void onSuccess(
								int resultCode,
								Header[] headers, 
								byte[] responseBody) {
						String jsonData = new String(responseBody);
						Gson gson = new Gson();
						ResponseGetFeedsFollowed resp =
								gson.fromJson(jsonData, ResponseGetFeedsFollowed.class);
						if (resp == null || resp.results == null || resp.results.size() == 0) {
							moreData = false;
						} else {
							mPendingFeeds = resp.results;
							moreData = true;
						}
					}
		
					public void onFailure(
								final int resultCode,
								Header[] headers, 
								byte[] responseBody, Throwable error) {
						moreData = false;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ToastUtil.show(PostedFeedListActivity.this, resultCode);
							}
						});
					}
				});
			}
			// Returns the moreData value set by the handlers above; a false return tells
			// EndlessAdapter there is nothing more to load.
			return moreData;
		}

		@Override
		protected void appendCachedData() {
			// The page is added here on the main thread, unless a refresh changed the list since
			// the request was built.
			if (mPendingFeeds != null && mPendingOffset == mFeedList.size()) {
				int pre = mFeedList.size();
				mFeedList.addAll(mPendingFeeds);
				mFeedListAdapter.refreshData(2,
						PostedFeedListActivity.this, mFeedList,
						mCurrentItemList, moreData);
				int now = mFeedList.size();
				// Pads the parallel list by the page length, so growing from 20 to 35 adds 15 zero
				// entries.
				for (int i = 0; i < now - pre; ++i) {
					mCurrentItemList.add(0);
				}
			}
			// Cleared in every case, so a page is never appended twice.
			mPendingFeeds = null;
			if (mFirstPageAnswered) {
				mFirstPageAnswered = false;
				// After the first page, the placeholder shows only if the list is still empty.
				linearLayoutOnBlank.setVisibility(mFeedList.size() == 0 ? View.VISIBLE : View.INVISIBLE);
			}
			notifyDataSetChanged();
			// Once a page came back empty or failed, appending stops until restartAppending is
			// called on refresh.
			if (!moreData) {
				// Stops appending until the next successful refresh calls restartAppending.
				stopAppending();
			}
		}
	}
}
