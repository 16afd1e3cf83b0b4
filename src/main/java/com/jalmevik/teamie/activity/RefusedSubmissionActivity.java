/*
 * Lists the feeds rejected for one team, with endless paging and pull-to-refresh. An
 * EndlessAdapter subclass wraps a FeedListAdapter: cacheInBackground fetches a page off the UI
 * thread into mPendingFeeds, and appendCachedData then adds it on the UI thread, keeping mFeedList
 * and its two parallel per-item lists the same length. The swipe refresh fetches the first page
 * again, replaces all three lists and restarts appending. The moreData flag is shared by both
 * paths and handed to the feed adapter; it decides whether paging continues and which pending row
 * is shown.
 */
package com.jalmevik.teamie.activity;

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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.commonsware.cwac.endless.EndlessAdapter;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.adapter.FeedListAdapter;
import com.jalmevik.teamie.manager.ThemeManager;
import com.jalmevik.teamie.model.FeedModel;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestGetFeedsRejectedByTeamId;
import com.jalmevik.teamie.protocol.response.ResponseGetFeedsFollowed;
import com.jalmevik.teamie.util.CommonUtil;
import com.jalmevik.teamie.util.ToastUtil;
import com.jalmevik.teamie.view.base.HomeSwipeRefreshLayout;
import com.jalmevik.teamie.view.base.TMITextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class RefusedSubmissionActivity extends Activity
{
	ListView submissionList;
	private ImageButton backButton, settingButton;
	private TMITextView textTitle;

	int teamId;

	private LinearLayout linearLayoutOnBlank;

	/******** Vars for the feed list *********/
	private boolean moreData = true;
	/**
	 * Wraps mFeedListAdapter and adds the loading row at the end of the list.
	 */
	private mEndlessAdapter mAdapter;
	private List<FeedModel> mFeedList = new ArrayList<FeedModel>();
	/**
	 * Parallel to mFeedList: each feed has one zero-initialised entry in each of these lists,
	 * added or cleared together with the feed.
	 */
	private List<Integer> mChangingList = new ArrayList<Integer>();
	private List<Integer> mCurrentItemList = new ArrayList<Integer>();
	private FeedListAdapter mFeedListAdapter;

	/******** Swipe refresh layout stuff *********/
	HomeSwipeRefreshLayout swipeRefreshLayout;

	private static final String TAG = "ReviewSubmission";
	int ScreenWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ThemeManager.setCurrentTheme(this);
		setContentView(R.layout.activity_common_feed_list);

		// Built before the endless adapter because mEndlessAdapter's constructor passes it to
		// EndlessAdapter; it receives the shared lists and the current moreData value.
		mFeedListAdapter = new FeedListAdapter(4, this, mFeedList, mCurrentItemList, moreData);

		linearLayoutOnBlank = (LinearLayout) findViewById(R.id.linearLayout_on_blank);
		setupTitleActionBar();

		// Without a teamId extra the requests use team 0.
		teamId = getIntent().getIntExtra("teamId", 0);

		submissionList = (ListView) findViewById(R.id.feedList);
		mAdapter = new mEndlessAdapter();
		submissionList.setAdapter(mAdapter);

		// getScreenWidth
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		ScreenWidth = wm.getDefaultDisplay().getWidth();

		/**
		 * SwipeRefreshLayout Stuff. Just invoke a network request again
		 */
		swipeRefreshLayout = (HomeSwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setColorScheme(R.color.tmi_yellow);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				// Refresh always asks for the first page, cursor 0, however many pages were loaded
				// before.
				RequestGetFeedsRejectedByTeamId req = new RequestGetFeedsRejectedByTeamId(teamId, 0);
				NetworkUtil.asyncGet(85, req.getParams(), new AsyncHttpResponseHandler()
				{
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
					{
						String jsonData = new String(responseBody);
						// An empty body shows the blank placeholder without touching the current
						// list.
						if (!jsonData.equalsIgnoreCase(""))
						{
							ResponseGetFeedsFollowed resp = new Gson().fromJson(jsonData, ResponseGetFeedsFollowed.class);
							// A missing or empty result list is treated as an error: placeholder
							// shown, a toast raised and the current list kept.
							if (resp != null && resp.results != null && !resp.results.isEmpty())
							{
								linearLayoutOnBlank.setVisibility(LinearLayout.INVISIBLE);

								// The feed list and its two parallel lists are replaced together.
								mFeedList.clear();
								mFeedList.addAll(resp.results);
								mChangingList.clear();
								mCurrentItemList.clear();

								// One zero per feed in both parallel lists, so their indexes line
								// up with mFeedList.
								for (int i = 0; i < mFeedList.size(); i++)
								{
									mChangingList.add(0);
									mCurrentItemList.add(0);
								}

								// refreshData hands the rebuilt lists back to the feed adapter;
								// restartAppending re-enables paging that stopAppending may have
								// turned off after a failure or the last page.
								mFeedListAdapter.refreshData(4, RefusedSubmissionActivity.this, mFeedList, mCurrentItemList,
										moreData);
								mAdapter.notifyDataSetChanged();
								mAdapter.restartAppending();
							}
							else
							{
								linearLayoutOnBlank.setVisibility(LinearLayout.VISIBLE);
								ToastUtil.show(RefusedSubmissionActivity.this, "服务器错误");
							}
							swipeRefreshLayout.setRefreshing(false);
						}
						else
						{
							linearLayoutOnBlank.setVisibility(LinearLayout.VISIBLE);
							Log.d(TAG, "Fail to parse response data");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
					{
						ToastUtil.show(RefusedSubmissionActivity.this, statusCode);
						swipeRefreshLayout.setRefreshing(false);
					}
				});
			}
		});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Request and result code 1 with a "Position" extra mean one comment was added to that
		// feed; the count is bumped locally instead of reloading, and -1 (extra missing) is
		// ignored.
		if (requestCode == 1)
		{
			if (resultCode == 1)
			{
				int position = data.getIntExtra("Position", -1);
				if (position != -1)
				{
					mFeedList.get(position).commentSum++;
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/********************************** Setup title bar start ***********************************/
	private void setupTitleActionBar()
	{
		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setHomeButtonEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setCustomView(LayoutInflater.from(this).inflate(R.layout.actionbar_common_text_with_image_button, null));

		backButton = (ImageButton) findViewById(R.id.buttonLeft);
		textTitle = (TMITextView) findViewById(R.id.textViewTitle);
		settingButton = (ImageButton) findViewById(R.id.buttonRight);
		// INVISIBLE hides the button while keeping its space in the bar.
		settingButton.setVisibility(View.INVISIBLE);

		backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				RefusedSubmissionActivity.this.finish();
			}
		});

		textTitle.setText("已拒绝的稿件");

	}

	/********************************** Setup title bar end ***********************************/

	/********************************** Animation start ***********************************/
	@Override
	public void startActivity(Intent intent)
	{
		super.startActivity(intent);
		overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
	}

	@Override
	public void finish()
	{
		super.finish();
		overridePendingTransition(0, R.anim.scale_out);
	}

	/********************************** Animation end ***********************************/

	/********************************** General onResume & onPause start ***********************************/
	@Override
	protected void onResume()
	{
		super.onResume();
		CommonUtil.whenOnResume(this);
		// Pushes the current lists and moreData back into the feed adapter whenever the screen
		// returns to the front.
		if (mFeedListAdapter != null && mFeedList != null && mCurrentItemList != null)
		{
			mFeedListAdapter.refreshData(4, RefusedSubmissionActivity.this, mFeedList, mCurrentItemList, moreData);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		CommonUtil.whenOnPause(this);
	}
	/********************************** General onResume & onPause end ***********************************/

	/********************************** mEndlessAdapter start ***********************************/
	private class mEndlessAdapter extends EndlessAdapter
	{
		private TMITextView pendingView = null;
		private TMITextView pendingView2 = null;
		private List<FeedModel> mPendingFeeds;
		private int mPendingOffset;
		private boolean mFirstPageAnswered;

		mEndlessAdapter()
		{
			super(mFeedListAdapter);
		}

		@Override
		protected View getPendingView(ViewGroup parent)
		{
			// When moreData is true the row shows text1 and hides text2; otherwise the inflated
			// layout's own visibility is kept.
			View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.cwac_endless, null);
			if (moreData)
			{
				pendingView = (TMITextView) row.findViewById(R.id.text2);
				pendingView.setVisibility(View.GONE);
				pendingView2 = (TMITextView) row.findViewById(R.id.text1);
				pendingView2.setVisibility(View.VISIBLE);
			}

			return (row);
		}

		/**
		 * In a background thread, fetch more data
		 */
		@Override
		protected boolean cacheInBackground()
		{
			/**
			 * Invoke a network request again
			 */
			mPendingOffset = mFeedList.size();
			// The list size at request time is saved in mPendingOffset so appendCachedData can
			// drop a page fetched for a list that a refresh has since replaced; an empty list
			// means the first page, cursor 0, is wanted.
			if (mPendingOffset == 0)
			{
				RequestGetFeedsRejectedByTeamId req = new RequestGetFeedsRejectedByTeamId(teamId, 0);
				// syncGet is called here, off the UI thread; its handler leaves the page in
				// mPendingFeeds and its verdict in moreData for appendCachedData.
				NetworkUtil.syncGet(85, req.getParams(), new AsyncHttpResponseHandler()
				{
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
					{
						String jsonData = new String(responseBody);
						ResponseGetFeedsFollowed resp = new Gson().fromJson(jsonData, ResponseGetFeedsFollowed.class);
						if (resp != null && resp.results != null && resp.results.size() != 0)
						{
							mPendingFeeds = resp.results;
							moreData = true;
						}
						else
						{
							moreData = false;
						}
						// Set only on a first-page success, so appendCachedData knows to decide
						// whether the blank placeholder shows.
						mFirstPageAnswered = true;
					}

					@Override
					public void onFailure(final int statusCode, Header[] headers, byte[] responseBody, Throwable error)
					{
						moreData = false;
						// The toast is posted to the UI thread.
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								ToastUtil.show(RefusedSubmissionActivity.this, statusCode);
							}
						});
					}
				});
			}
			else
			{
				/**
				 * Invoke a network request again
				 */
				RequestGetFeedsRejectedByTeamId req = new RequestGetFeedsRejectedByTeamId(teamId, mFeedList.get(mFeedList.size() - 1).feedId);
				// Later pages use the feedId of the last loaded feed as cursor; e.g. with 20 feeds
				// loaded, the request passes mFeedList.get(19).feedId.
				NetworkUtil.syncGet(85, req.getParams(), new AsyncHttpResponseHandler()
				{
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
					{
						String jsonData = new String(responseBody);
						ResponseGetFeedsFollowed resp = new Gson().fromJson(jsonData, ResponseGetFeedsFollowed.class);
						// A missing or empty page ends paging; appendCachedData then calls
						// stopAppending.
						if (resp == null || resp.results == null || resp.results.size() == 0)
						{
							moreData = false;
						}
						else
						{
							mPendingFeeds = resp.results;
							moreData = true;
						}
					}

					@Override
					public void onFailure(final int statusCode, Header[] headers, byte[] responseBody, Throwable error)
					{
						// A failed request sets moreData to false, so paging stops until a refresh
						// restarts it.
						moreData = false;
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								ToastUtil.show(RefusedSubmissionActivity.this, statusCode);
							}
						});
					}
				});
			}
			// EndlessAdapter keeps the pending row and asks for another page while this returns
			// true.
			return moreData; // It means more data
		}

		/**
		 * Sync the adapter with data
		 */
		@Override
		protected void appendCachedData()
		{
			// Runs on the UI thread after cacheInBackground. The fetched page is added here, unless
			// a refresh changed the list since the request was built.
			if (mPendingFeeds != null && mPendingOffset == mFeedList.size())
			{
				// Reached only when the size is unchanged; e.g. a request built at 20 feeds whose
				// list a refresh cut to 15 fails 15 ≠ 20 and its page is dropped.
				int previous = mFeedList.size();
				mFeedList.addAll(mPendingFeeds);
				int after = mFeedList.size();
				// Example: 20 feeds loaded and 10 fetched give previous 20 and after 30, so 10
				// zeros go into each parallel list.
				for (int i = 0; i < after - previous; i++)
				{
					mChangingList.add(0);
					mCurrentItemList.add(0);
				}
			}
			// Cleared after every append so a later failed fetch cannot add the same page again.
			mPendingFeeds = null;
			// Only after a first-page response is the blank placeholder updated: shown if the list
			// is still empty, hidden otherwise.
			if (mFirstPageAnswered)
			{
				mFirstPageAnswered = false;
				linearLayoutOnBlank.setVisibility(mFeedList.size() == 0 ? LinearLayout.VISIBLE : LinearLayout.INVISIBLE);
			}
			// After notifying, stopAppending removes the pending row once moreData says no pages
			// remain.
			notifyDataSetChanged();
			if (!moreData)
				stopAppending();
		}
	}
	/********************************** mEndlessAdapter end ***********************************/
}
