/*
 * Shows a scrolling list of hot feeds for the league in ClubLeagueActivity.mLeagueId, filtered by
 * the "type" intent extra. mFeedList and mCurrentItemList are handed once to FeedListAdapter and
 * then changed in place; an EndlessAdapter wrapper around it loads more pages as the user scrolls.
 * Pull-to-refresh refetches the first page and replaces the list. Refresh, run on create and on
 * each resume, refetches pages into a buffer until it covers the shown list, then overwrites
 * changed entries. Every path that adds feeds also adds one 0 to mCurrentItemList per feed.
 */
package com.jalmevik.teamie.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.jalmevik.teamie.protocol.request.RequestGetLatestHotFeedsBySchoolId;
import com.jalmevik.teamie.protocol.response.ResponseGetConcernedFeedsBySchoolId;
import com.jalmevik.teamie.protocol.response.ResponseGetHotFeedsBySchoolId;
import com.jalmevik.teamie.protocol.response.ResponseToPost;
import com.jalmevik.teamie.util.CommonUtil;
import com.jalmevik.teamie.util.JurisdictionUtil;
import com.jalmevik.teamie.util.PreferenceUtil;
import com.jalmevik.teamie.util.ToastUtil;
import com.jalmevik.teamie.view.base.HomeSwipeRefreshLayout;
import com.jalmevik.teamie.view.base.TMITextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class SchoolHotFeedListActivity extends Activity
{
	private final static String TAG = "ReviewSubmissionAct";

	/**
	 * Wraps mFeedListAdapter, adding a loading row at the end that triggers the next page fetch.
	 */
	private mEndlessAdapter mAdapter;
	private FeedListAdapter mFeedListAdapter;
	private LinearLayout linearLayoutOnBlank;
	HomeSwipeRefreshLayout swipeRefreshLayout;
	ListView mFeedListView;
	/**
	 * Set false when a page fetch fails or returns nothing. This hides the loading row and stops
	 * appending.
	 */
	private boolean moreData = true;
	private List<FeedModel> mFeedList = new ArrayList<FeedModel>();
	/**
	 * Collects pages in Refresh until it holds at least as many feeds as mFeedList.
	 */
	private List<FeedModel> mRefreshFeedList = new ArrayList<FeedModel>();
	private List<Integer> mCurrentItemList = new ArrayList<Integer>();
	/**
	 * Shared by pull-to-refresh and cacheInBackground, and rebuilt before each post.
	 */
	private RequestGetLatestHotFeedsBySchoolId req;
	private int uri;
	int teamId;
	/**
	 * Sent with every request. Values 2 and 3 also choose the title text; other values keep the
	 * layout's title.
	 */
	int mType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ThemeManager.setCurrentTheme(this); // 设置主题
		setContentView(R.layout.activity_common_feed_list);
		// Must be read before setupTitleActionBar runs, because that method picks the title from
		// mType.
		mType = getIntent().getIntExtra("type", 1);
		// The adapter gets these same list objects, so the code below mutates them rather than
		// reassigning them. moreData is passed by value, so refreshData calls pass its current
		// value.
		mFeedListAdapter = new FeedListAdapter(1, this, mFeedList,mCurrentItemList, moreData);
		
		linearLayoutOnBlank =  (LinearLayout) findViewById(R.id.linearLayout_on_blank);
		setupTitleActionBar();
		teamId = getIntent().getIntExtra("teamId", 0);
		mFeedListView = (ListView) findViewById(R.id.feedList);
		// Must come after mFeedListAdapter exists, since the constructor wraps it.
		mAdapter = new mEndlessAdapter();
		mFeedListView.setAdapter(mAdapter);
		mFeedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
				// Position indexes mFeedList directly. A feed whose id is 0 opens nothing.
				if (mFeedList.get(position).getFeedId() != 0)
				{
					Intent intent = new Intent(SchoolHotFeedListActivity.this, FeedActivity.class);
					Bundle bundle = new Bundle();

					bundle.putSerializable("feed", mFeedList.get(position));
					intent.putExtras(bundle);
					startActivity(intent);
					
				}
				
			}
		});

		// Runs alongside the EndlessAdapter's own first-page load. Both write to mFeedList.
		Refresh();

		/*
		 * refresh if needed
		 */
		swipeRefreshLayout = (HomeSwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setColorScheme(R.color.tmi_yellow);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				// Pull-to-refresh always asks for offset 0, whatever is already loaded.
				req = new RequestGetLatestHotFeedsBySchoolId(PreferenceUtil.getCurrentUserId(), ClubLeagueActivity.mLeagueId, mType,0);
				uri = 171;

				NetworkUtil.asyncPost(uri, req, new AsyncHttpResponseHandler()
				{
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
					{
						// Stops the spinner before any branch runs, so it is cleared on every
						// successful response.
						swipeRefreshLayout.setRefreshing(false);
						String jsonData = new String(responseBody);
						if (jsonData.equalsIgnoreCase(""))
						{

							linearLayoutOnBlank.setVisibility(View.VISIBLE);
							Log.d(TAG, "Fail to parse response data");
						}
						else
						{
							ResponseGetHotFeedsBySchoolId resp = new Gson().fromJson(jsonData, ResponseGetHotFeedsBySchoolId.class);
							
							// An unparsable reply keeps the current list. The placeholder shows
							// only if nothing is loaded yet.
							if (resp == null || resp.results == null)
							{
								if (mFeedList.size() == 0)
									linearLayoutOnBlank.setVisibility(View.VISIBLE);
								
								moreData = false;
								ToastUtil.show(SchoolHotFeedListActivity.this, "服务器错误");
							}
							else if (resp.results.isEmpty()) // if no new data, remove current data
							{
								mFeedList.clear();
								mCurrentItemList.clear();
								linearLayoutOnBlank.setVisibility(View.VISIBLE);
								mAdapter.notifyDataSetChanged();
							}
							else
							// else, set model then refresh
							{
								linearLayoutOnBlank.setVisibility(View.INVISIBLE);
								//remove current data
								mFeedList.clear();
								mCurrentItemList.clear();
								
								//add new data
								mFeedList.addAll(resp.results);
								// One 0 per feed keeps mCurrentItemList the same length as
								// mFeedList.
								for(int i = 0; i < mFeedList.size(); i ++)
									mCurrentItemList.add(0);
								
								mFeedListAdapter.refreshData(1, SchoolHotFeedListActivity.this, mFeedList, mCurrentItemList, moreData);
								mAdapter.notifyDataSetChanged();
								// Undoes an earlier stopAppending. The next page is then requested
								// from the new list size.
								mAdapter.restartAppending();
								moreData = true;
							}

						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
					{
						// On failure the list is left unchanged and only the status code is shown.
						ToastUtil.show(SchoolHotFeedListActivity.this, statusCode);
						swipeRefreshLayout.setRefreshing(false);
					}
				});
			}
		});
	}

	/**
	 * cacheInBackground runs off the UI thread and only stores the result. appendCachedData runs
	 * on the UI thread and applies it, so the pending fields carry data between the two.
	 */
	private class mEndlessAdapter extends EndlessAdapter
	{
		private TMITextView pendingView = null;
		private TMITextView pendingView2 = null;
		private List<FeedModel> mPendingFeeds;
		private int mPendingOffset;
		private boolean mPendingEmpty;

		mEndlessAdapter()
		{
			super(mFeedListAdapter);
		}

		@Override
		protected View getPendingView(ViewGroup parent)
		{
			// While moreData is true the row shows text1 and hides text2. Otherwise no loading row
			// is returned.
			View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.cwac_endless, null);
			if (moreData)
			{
				pendingView = (TMITextView) row.findViewById(R.id.text2);
				pendingView.setVisibility(View.GONE);
				pendingView2 = (TMITextView) row.findViewById(R.id.text1);
				pendingView2.setVisibility(View.VISIBLE);
			}
			else
				row = null;
			return (row);
		}

		@Override
		protected boolean cacheInBackground()
		{
			// The offset is the current list size. With 20 feeds loaded, it asks 172 for offset
			// 20; with none, it asks 171 for offset 0.
			mPendingOffset = mFeedList.size();
			if (mPendingOffset == 0)
			{
				req = new RequestGetLatestHotFeedsBySchoolId(PreferenceUtil.getCurrentUserId(), ClubLeagueActivity.mLeagueId, mType, 0);
				uri = 171;
			}
			else
			{

				req = new RequestGetLatestHotFeedsBySchoolId(PreferenceUtil.getCurrentUserId(), ClubLeagueActivity.mLeagueId, mType, mPendingOffset);
				uri = 172;
			}
			// A synchronous post, so the handler has set the pending fields before the return
			// below. The returned moreData tells EndlessAdapter whether more data is expected.
			NetworkUtil.syncPost(uri, req, new AsyncHttpResponseHandler()
			{
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
				{
					String jsonData = new String(responseBody);
					ResponseGetHotFeedsBySchoolId resp = new Gson().fromJson(jsonData, ResponseGetHotFeedsBySchoolId.class);

					if (resp != null && resp.results != null  && !resp.results.isEmpty())
					{
						// Kept for appendCachedData, which adds it on the UI thread.
						mPendingFeeds = resp.results;
						
						if (resp.results.size() > 0)
							moreData = true;
						else
							moreData = false;
					}
					
					else
					{
						// The body is parsed again as an error reply. Code 4002 or 1003 forces a
						// logout.
						ResponseToPost resp_err = new Gson().fromJson(new String(responseBody), ResponseToPost.class);
						if(resp_err!=null && (resp_err.getCode()==4002 || resp_err.getCode()==1003))
						{
							JurisdictionUtil.ForceLogOut(SchoolHotFeedListActivity.this);
						}
						
						moreData = false;
						// Tells appendCachedData to show the placeholder if the list is empty.
						mPendingEmpty = true;
					}

				}

				@Override
				public void onFailure(final int statusCode, Header[] headers, byte[] responseBody, Throwable error)
				{
					moreData = false;
					// The toast is posted to the UI thread because this handler runs on
					// cacheInBackground's thread.
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							ToastUtil.show(SchoolHotFeedListActivity.this, statusCode);
						}
					});

				}
			});
			return (moreData);
		}

		@Override
		protected void appendCachedData()
		{
			if (mPendingFeeds != null)
			{
				linearLayoutOnBlank.setVisibility(View.GONE);

				// A page fetched before a refresh changed the list is dropped.
				if (mPendingOffset == mFeedList.size())
				{
					if (mPendingOffset == 0)
					{
						mFeedList.clear();
						mCurrentItemList.clear();
					}

					// Only the newly added feeds get entries. Going from 20 to 30 feeds adds ten
					// 0s.
					int size_before = mFeedList.size();
					mFeedList.addAll(mPendingFeeds);
					int size_after = mFeedList.size();
					for(int i = 0; i < size_after - size_before; i ++)
						mCurrentItemList.add(0);
				}
				// Cleared so a later append without a new page adds nothing twice.
				mPendingFeeds = null;
			}
			else if (mPendingEmpty)
			{
				if (mFeedList.size() == 0)
					linearLayoutOnBlank.setVisibility(View.VISIBLE);
				mFeedListAdapter.refreshData(1, SchoolHotFeedListActivity.this, mFeedList, mCurrentItemList, moreData);
			}
			// Reset on every append, so the flag covers only one fetch.
			mPendingEmpty = false;
			notifyDataSetChanged();

			// Once stopped, loading resumes only through restartAppending, from pull-to-refresh or
			// Refresh.
			if (!moreData)
			{
				stopAppending();

			}
		}

	}

	/**
	 * Re-fetches the feeds so the list already shown can be updated in place. An empty buffer asks
	 * endpoint 171 from offset 0. Otherwise it asks 172, passing the buffer's size as the last
	 * argument.
	 */
	private void Refresh()
	{
		int uri_refresh;
		if (mRefreshFeedList.size() == 0)
		{
			req = new RequestGetLatestHotFeedsBySchoolId(PreferenceUtil.getCurrentUserId(), ClubLeagueActivity.mLeagueId, mType, 0);
			uri_refresh = 171;
		}
		else
		{
			req = new RequestGetLatestHotFeedsBySchoolId(PreferenceUtil.getCurrentUserId(), ClubLeagueActivity.mLeagueId, mType, mRefreshFeedList.size());
			uri_refresh = 172;
		}
		NetworkUtil.asyncPost(uri_refresh, req, new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
			{
				String jsonData = new String(responseBody);
				ResponseGetConcernedFeedsBySchoolId resp = new Gson().fromJson(jsonData, ResponseGetConcernedFeedsBySchoolId.class);
				// A failed or empty reply drops the buffer, so the next Refresh starts from offset
				// 0 again.
				if (resp == null || resp.results == null || resp.results.isEmpty())
				{
					ResponseToPost resp_err = new Gson().fromJson(jsonData, ResponseToPost.class);
					if(resp_err!=null && (resp_err.getCode()==4002 || resp_err.getCode()==1003))
					{
						JurisdictionUtil.ForceLogOut(SchoolHotFeedListActivity.this);
					}
					mRefreshFeedList = new ArrayList<FeedModel>();
					return;
				}

				// Pages build up across recursive calls. With 25 feeds shown and 10 per reply,
				// fetches at offsets 0, 10 and 20 bring the buffer to 30.
				mRefreshFeedList.addAll(resp.results);

				if (mRefreshFeedList.size() >= mFeedList.size())
				{
					// Grows mCurrentItemList to the buffer size, matching the length mFeedList
					// reaches below.
					for(int i = mCurrentItemList.size(); i < mRefreshFeedList.size(); i ++)
						mCurrentItemList.add(0);

					// Since the buffer is at least as large, num equals mFeedList.size() here.
					int num = Math.min(mRefreshFeedList.size(), mFeedList.size());
					for (int i = 0; i < num; i++)
					{
						// Position by position, only entries that differ are replaced, so
						// unchanged feeds keep their objects.
						if (!CommonUtil.isSameFeedInFeedList(mFeedList.get(i), mRefreshFeedList.get(i)))
							mFeedList.set(i, mRefreshFeedList.get(i));
					}
					for (int i = num; i < mRefreshFeedList.size(); i++)
						mFeedList.add(mRefreshFeedList.get(i));

					// A fresh buffer, so the next Refresh starts from offset 0.
					mRefreshFeedList = new ArrayList<FeedModel>();
					mFeedListAdapter.refreshData(1, SchoolHotFeedListActivity.this, mFeedList, mCurrentItemList, moreData);
					mAdapter.notifyDataSetChanged();
					mAdapter.restartAppending();
				}
				else
				{
					// Fetches the next page from the buffer's size, until the buffer covers the
					// list.
					Refresh();
				}

			}

			// On failure the buffer is kept, so the next Refresh continues from its size.
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
			{

			}
		});

	}

	private void setupTitleActionBar()
	{
		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setHomeButtonEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		// The custom view is attached to the window, so its buttons and title are found with
		// findViewById below.
		getActionBar().setCustomView(LayoutInflater.from(this).inflate(R.layout.actionbar_common_text_with_image_button, null));

		ImageButton backButton = (ImageButton) findViewById(R.id.buttonLeft);
		TMITextView textTitle = (TMITextView) findViewById(R.id.textViewTitle);
		ImageButton postButton = (ImageButton) findViewById(R.id.buttonRight);
		// INVISIBLE hides the button but keeps its space in the layout.
		postButton.setVisibility(View.INVISIBLE);

		backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				finish();
			}
		});
		if(mType == 2)
			textTitle.setText("今日热门");
		if(mType == 3)
			textTitle.setText("近期热议");
		

	}

	@Override
	protected void onResume()
	{
		super.onResume();

		CommonUtil.whenOnResume(this);
		
		if(mFeedListAdapter != null)
        {
    		if(mFeedList != null && mCurrentItemList != null)
            {
    			mFeedListAdapter.refreshData(1, this, mFeedList, mCurrentItemList, moreData);
    			// Also runs right after onCreate on first launch, so Refresh starts twice at that
    			// point.
    			Refresh();
            }
        }
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		CommonUtil.whenOnPause(this);
	}
	
	/**
	 * Every activity started from here, including the feed detail, uses the scale-in animation.
	 */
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
		// Set after super.finish so the closing transition uses scale_out.
		overridePendingTransition(0, R.anim.scale_out);
	}
}
