/*
 * Shows saved feed drafts, read from feedDraftDatabase, in a FeedListAdapter, and a swipe gesture
 * reloads them. mFeedList and mCurrentItemList are kept in step: the second holds one 0 per feed
 * and is rebuilt whenever the feed list is loaded. onResume re-binds the adapter to whatever lists
 * the fields hold at that point.
 */
package com.jalmevik.teamie.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jalmevik.teamie.R;
import com.jalmevik.teamie.adapter.FeedListAdapter;
import com.jalmevik.teamie.database.feedDraftDatabase;
import com.jalmevik.teamie.manager.ThemeManager;
import com.jalmevik.teamie.model.FeedModel;
import com.jalmevik.teamie.util.CommonUtil;
import com.jalmevik.teamie.view.base.HomeSwipeRefreshLayout;
import com.jalmevik.teamie.view.base.TMITextView;

import java.util.ArrayList;
import java.util.List;

public class FeedDraftActivity extends Activity {
	private HomeSwipeRefreshLayout swipeRefreshLayout;
	/**
	 * moreData stays true and is passed on create and on resume. The swipe reload passes false
	 * instead.
	 */
	private boolean moreData = true;
	private List<FeedModel> mFeedList = new ArrayList<FeedModel>();
	/**
	 * Holds one entry per feed, each 0, and is kept the same size as mFeedList because the adapter
	 * receives both lists together.
	 */
	private List<Integer> mCurrentItemList = new ArrayList<Integer>();
	private FeedListAdapter mFeedListAdapter;

	private LinearLayout linearLayoutOnBlank;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeManager.setCurrentTheme(this);
		this.setContentView(R.layout.activity_common_feed_list);
		setupTitleActionBar();
		mFeedList = feedDraftDatabase.GetFeedFromDatabase();
		for (int i = 0; i < mFeedList.size(); i++) {
			mCurrentItemList.add(0);
		}
		mFeedListAdapter = new FeedListAdapter(7, FeedDraftActivity.this,
				mFeedList, mCurrentItemList, moreData);
		linearLayoutOnBlank = (LinearLayout) findViewById(R.id.linearLayout_on_blank);
		// The blank-state layout is made visible only here, when the first load is empty. Later
		// reloads neither show nor hide it.
		if (mFeedList.size() == 0) {
			linearLayoutOnBlank.setVisibility(View.VISIBLE);
		}
		ListView mShieldFeedList = (ListView) findViewById(R.id.feedList);
		mShieldFeedList.setAdapter(mFeedListAdapter);
		swipeRefreshLayout = (HomeSwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout
				.setColorScheme(R.color.tmi_yellow);
		swipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// The spinner is stopped at once because the reload below is a direct
						// database call that returns its list on this thread.
						swipeRefreshLayout.setRefreshing(false);
								// mFeedList is replaced by a new list, while mCurrentItemList is
								// cleared and refilled in place. Both are then handed to the
								// adapter.
								mFeedList = feedDraftDatabase.GetFeedFromDatabase();
								mCurrentItemList.clear();
								for (int i = 0; i < mFeedList.size(); i++) {
									mCurrentItemList.add(0);
								}
								mFeedListAdapter.refreshData(
														7,
														FeedDraftActivity.this, mFeedList,
														mCurrentItemList, false);
								
					}
				});

	}

	private void setupTitleActionBar() {
		this.getActionBar().setDisplayHomeAsUpEnabled(false);
		this.getActionBar().setDisplayShowHomeEnabled(false);
		this.getActionBar().setHomeButtonEnabled(false);
		this.getActionBar().setDisplayShowTitleEnabled(false);
		this.getActionBar().setDisplayShowCustomEnabled(true);
		this.getActionBar().setCustomView(
				LayoutInflater.from(this).inflate(
						R.layout.actionbar_common_text_with_image_button,
						null));
		ImageButton backButton = (ImageButton) findViewById(R.id.buttonLeft);
		TMITextView textTitle = (TMITextView) findViewById(R.id.textViewTitle);
		ImageButton rightButton = (ImageButton) findViewById(R.id.buttonRight);
		// The right button is hidden with INVISIBLE rather than GONE, so it keeps its space in the
		// action bar layout.
		rightButton.setVisibility(View.INVISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FeedDraftActivity.this.finish();
			}
		});
		textTitle.setText("草稿箱");
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		CommonUtil.whenOnResume(this);
		// onResume also runs right after onCreate, so this re-binds the lists that were just
		// loaded.
		if (mFeedListAdapter != null && mFeedList != null
				&& mCurrentItemList != null) {
			mFeedListAdapter.refreshData(
					7, this, mFeedList,
					mCurrentItemList, moreData);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		CommonUtil.whenOnPause(this);
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Drafts opened from this list use the scale-in animation.
		overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
	}

	@Override
	public void finish() {
		super.finish();
		// Leaving the draft list plays the scale-out animation.
		overridePendingTransition(0, R.anim.scale_out);
	}
}
