/*
 * Shows a paged list of feeds whose ids are held in ShieldDatabase.mShieldFeedList, fetching their
 * content from the server in pages of up to 20. An inner EndlessAdapter wraps a FeedListAdapter
 * and reads the next slice of ids from the current size of mFeedList. It fills mPendingFeeds off
 * the main thread and appends that page on the main thread. A swipe refresh fetches the first page
 * again and replaces the list. mFeedList, mChangingList and mCurrentItemList are grown together,
 * and moreData decides when the endless adapter stops asking for pages.
 */
package com.jalmevik.teamie.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.commonsware.cwac.endless.EndlessAdapter;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.adapter.FeedListAdapter;
import com.jalmevik.teamie.database.ShieldDatabase;
import com.jalmevik.teamie.manager.ThemeManager;
import com.jalmevik.teamie.model.FeedModel;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestGetShieldFeeds;
import com.jalmevik.teamie.protocol.response.ResponseGetShieldFeeds;
import com.jalmevik.teamie.util.CommonUtil;
import com.jalmevik.teamie.util.PreferenceUtil;
import com.jalmevik.teamie.util.ToastUtil;
import com.jalmevik.teamie.view.base.HomeSwipeRefreshLayout;
import com.jalmevik.teamie.view.base.TMITextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class FeedShieldActivity extends Activity {
	
	private FeedListAdapter mFeedListAdapter;

	private List<FeedModel> mFeedList=new ArrayList<FeedModel>();
	/**
	 * Each list gets one 0 for every feed appended to mFeedList, so entries line up with feeds by
	 * index.
	 */
	private List<Integer>  mChangingList=new ArrayList<Integer>();
	private List<Integer> mCurrentItemList=new ArrayList<Integer>();
	private LinearLayout linearLayoutOnBlank;
	/**
	 * Set false by an empty page, a missing result or a failed request; appendCachedData then
	 * stops further paging.
	 */
	private boolean moreData=true;
	private HomeSwipeRefreshLayout swipeRefreshLayout;
	
	private mEndlessAdapter mAdapter;
	/**
	 * Wraps mFeedListAdapter, so that adapter must exist before this one is built, as onCreate
	 * ensures.
	 */
	private class mEndlessAdapter extends EndlessAdapter {

		private TMITextView pendingView = null;
		private TMITextView pendingView2 = null;
		/**
		 * The page fetched by cacheInBackground, held until appendCachedData applies it; null
		 * means nothing to apply.
		 */
		private List<FeedModel> mPendingFeeds;
		/**
		 * The size of mFeedList when the request was built, used later to spot a list changed by a
		 * refresh in between.
		 */
		private int mPendingOffset;
			

		mEndlessAdapter() {
			super(mFeedListAdapter);
		
		}

		@Override
		protected View getPendingView(ViewGroup parent) {
			View row=LayoutInflater.from(parent.getContext()).inflate(R.layout.cwac_endless, null);
			// When moreData is false the inflated row is returned with its text views left in
			// their layout state.
			if(moreData==true)
			{
				pendingView = (TMITextView) row.findViewById(R.id.text2);
				pendingView.setVisibility(View.GONE);
				pendingView2 = (TMITextView) row.findViewById(R.id.text1);
				pendingView2.setVisibility(View.VISIBLE);
			}
			return (row);
		}

		@Override
		protected boolean cacheInBackground() {
			// The next page starts where the shown list ends: with 45 shield ids and 40 feeds
			// shown, the offset is 40 and requestSize is min(5, 20) = 5, so ids 40 to 44 are
			// requested.
			mPendingOffset=mFeedList.size();
			int requestSize=Math.min(ShieldDatabase.mShieldFeedList.size()-mPendingOffset, 20);
			if(requestSize==0)
			{
				// No ids are left, so false tells EndlessAdapter there is nothing more to append.
				return false;
			}
			else
			{
				List<Integer> feedIdList = new ArrayList<Integer>();
				for(int i=mPendingOffset;i<mPendingOffset+requestSize;i++)
				{
					feedIdList.add(ShieldDatabase.mShieldFeedList.get(i));
				}
				
				RequestGetShieldFeeds req =new RequestGetShieldFeeds(PreferenceUtil.getCurrentUserId(), feedIdList);
				// The handler only records the outcome in mPendingFeeds and moreData; the list
				// itself is changed later in appendCachedData.
				NetworkUtil.syncPost(249, req, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String jsonData = new String(responseBody);
						ResponseGetShieldFeeds resp = new Gson().fromJson(
								jsonData, ResponseGetShieldFeeds.class);
						if(resp!=null&&resp.results!=null)
						{
							mPendingFeeds=resp.results;
							// An empty page also ends paging.
							moreData=!resp.results.isEmpty();
						}
						else
						{
							moreData=false;
						}
					}

					@Override
					public void onFailure(final int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						moreData=false;
						// The toast is posted to the UI thread because this handler may not run on
						// it.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ToastUtil.show(FeedShieldActivity.this, statusCode);
							}
						});
					}
				});
			}
			// Returns whatever the handler left in moreData once syncPost has returned.
			return moreData;
			
		}

		@Override
		protected void appendCachedData() {
			// The page is applied here on the main thread, unless a refresh changed the list since
			// the request was built.
			if (mPendingFeeds != null && mPendingOffset == mFeedList.size()) {
				// The blank placeholder shows only when both this page and the whole list are
				// empty.
				if (mPendingFeeds.isEmpty() && mFeedList.isEmpty()) {
					linearLayoutOnBlank.setVisibility(View.VISIBLE);
				} else {
					int previous=mFeedList.size();
					mFeedList.addAll(mPendingFeeds);
					int after=mFeedList.size();
					// Adds one 0 to each parallel list per appended feed: a page of 5 onto 40
					// feeds adds 5 entries to each.
					for(int i=0;i<after-previous;i++)
					{
						mChangingList.add(0);
						mCurrentItemList.add(0);
					}
				}
			}
			// Cleared every time, so a stale page from before a refresh is never applied twice.
			mPendingFeeds = null;
			 notifyDataSetChanged();
			 // Stopping here, after the notify, keeps the last page visible while removing the
			 // pending row.
			 if (!moreData) {
					stopAppending();
				}
		}

	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeManager.setCurrentTheme(this);
		setContentView(R.layout.activity_common_feed_list);
		setupTitleActionBar();
		// Built before mEndlessAdapter, whose constructor wraps it; moreData is passed as its
		// value at this moment.
		mFeedListAdapter=new FeedListAdapter(6, this, mFeedList,mCurrentItemList,moreData);
		linearLayoutOnBlank = (LinearLayout) findViewById(R.id.linearLayout_on_blank);
		// Loads the shield ids into the static list before its size is checked here and read by
		// both fetch paths.
		ShieldDatabase.GetShieldFeedList();
		if(ShieldDatabase.mShieldFeedList.size()==0)
		{
			linearLayoutOnBlank.setVisibility(View.VISIBLE);
		}
		ListView mShieldFeedList = (ListView) findViewById(R.id.feedList);
		mAdapter = new mEndlessAdapter();
		mShieldFeedList.setAdapter(mAdapter);
		
		swipeRefreshLayout = (HomeSwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setColorScheme(R.color.tmi_yellow);
		swipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// A refresh always asks for the first page of at most 20 ids, starting at
						// index 0.
						int requestSize=Math.min(ShieldDatabase.mShieldFeedList.size(), 20);
						if(requestSize==0)
						{
							// With no ids there is nothing to fetch, so only the spinner is
							// stopped.
							swipeRefreshLayout.setRefreshing(false);
						}
						else
						{
						List<Integer> feedIdList = new ArrayList<Integer>();
						for(int i=0;i<requestSize;i++)
						{
							feedIdList.add(ShieldDatabase.mShieldFeedList.get(i));
						}
						
						RequestGetShieldFeeds req =new RequestGetShieldFeeds(PreferenceUtil.getCurrentUserId(), feedIdList);
						NetworkUtil.asyncPost(249, req, new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode, Header[] headers,
									byte[] responseBody) {
								swipeRefreshLayout.setRefreshing(false);
								String jsonData = new String(responseBody);
								ResponseGetShieldFeeds resp = new Gson().fromJson(
										jsonData, ResponseGetShieldFeeds.class);
								
								if(resp!=null&&resp.results!=null)
								{
									if (resp.results.isEmpty()) {
										linearLayoutOnBlank.setVisibility(View.VISIBLE);
										// The list is cleared so no earlier feeds stay behind when
										// the server returns none.
										mFeedList.clear();
										mAdapter.notifyDataSetChanged();
									} else {
										
										linearLayoutOnBlank.setVisibility(View.INVISIBLE);
										mFeedList.clear();
										mFeedList.addAll(resp.results);
										
										// Adds a 0 per refreshed feed to mCurrentItemList;
										// mChangingList is not touched here.
										for(int i=0;i<mFeedList.size();i++)
										{
											mCurrentItemList.add(0);
										}
										mFeedListAdapter.refreshData(6, FeedShieldActivity.this, mFeedList,mCurrentItemList,moreData);
										mAdapter.notifyDataSetChanged();
										// Paging resumes from the new list size: after 20
										// refreshed feeds, the next page requests ids 20 to 39.
										mAdapter.restartAppending();
									}
								}
								else
								{
									linearLayoutOnBlank.setVisibility(View.VISIBLE);
									ToastUtil.show(FeedShieldActivity.this, "服务器错误");
								}
								
							}

							@Override
							public void onFailure(int statusCode, Header[] headers,
									byte[] responseBody, Throwable error) {
								// On failure the list and placeholder stay as they were; only the
								// toast and spinner change.
								ToastUtil.show(FeedShieldActivity.this, statusCode);
								swipeRefreshLayout.setRefreshing(false);
							}
						});
					}}
				});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	    //update comment count
	    if(requestCode==1&&resultCode==1) {
	    	int position=data.getIntExtra("Position",-1);
	    	if(position!=-1)
	    	{
	    		// The count is changed in the shared list, so the wrapped adapter shows it after
	    		// the notify.
	    		mFeedList.get(position).commentSum+=1;
	    		mAdapter.notifyDataSetChanged();
	    	}
	    }
	}
	
	private void setupTitleActionBar() {
		// Hides every standard action bar element so the custom view below is the only content.
		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setHomeButtonEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setCustomView(
				LayoutInflater.from(this).inflate(
						R.layout.actionbar_common_text_with_image_button, null));

		ImageButton imageButtonLeft = (ImageButton) findViewById(R.id.buttonLeft);
		TMITextView title = (TMITextView) findViewById(R.id.textViewTitle);
		ImageButton imageButtonRight = (ImageButton) findViewById(R.id.buttonRight);
		// The right button is hidden but still takes its space in the layout.
		imageButtonRight.setVisibility(View.INVISIBLE);
		imageButtonLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		title.setText("已屏蔽的内容");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		CommonUtil.whenOnResume(this);
		if(mFeedListAdapter!=null&&mFeedList!=null&&mCurrentItemList!=null)
		mFeedListAdapter.refreshData(6, FeedShieldActivity.this, mFeedList,mCurrentItemList,moreData);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		CommonUtil.whenOnPause(this);
	}
	
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Every activity started from here opens with the scale-in animation.
		overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
	}

	public void finish() {
		super.finish();
		// Closing, whether from the left button or otherwise, uses the scale-out animation.
		overridePendingTransition(0, R.anim.scale_out);
	}
}
