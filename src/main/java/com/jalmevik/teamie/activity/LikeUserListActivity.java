/*
 * Shows the users who liked one feed item, loaded page by page from the network. onCreate reads
 * the feed id from the intent and loads the first page through Refresh, and the swipe gesture
 * repeats that request, replacing the rows. An endless adapter wraps LikeUserListAdapter, fetches
 * later pages on its background thread with the last like id as a cursor, and appends them on the
 * UI thread. mLikeList, mPreviousFeedLikeId and moreData are shared by the request callbacks and
 * both adapters, and moreData picks the footer row and whether paging goes on.
 */
package com.jalmevik.teamie.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.commonsware.cwac.endless.EndlessAdapter;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.manager.ThemeManager;
import com.jalmevik.teamie.model.notification.user.UserFeedLikeModel;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestGetFeedLike;
import com.jalmevik.teamie.protocol.response.ResponseGetFeedLikeFollowed;
import com.jalmevik.teamie.util.CommonUtil;
import com.jalmevik.teamie.util.ImageUtil;
import com.jalmevik.teamie.util.PreferenceUtil;
import com.jalmevik.teamie.util.ToastUtil;
import com.jalmevik.teamie.view.base.HomeSwipeRefreshLayout;
import com.jalmevik.teamie.view.base.TMITextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class LikeUserListActivity extends Activity {
	private ListView listView;
	private HomeSwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Rows shown by the list. Refresh replaces them, appendCachedData extends them, and
	 * LikeUserListAdapter reads them on the UI thread.
	 */
	private List<UserFeedLikeModel> mLikeList;
	private LikeListEndlessAdapter mAdapter;
	/**
	 * Like id of the last loaded row, sent as the cursor for the next page. The first-page
	 * requests send 0 instead.
	 */
	private int mPreviousFeedLikeId;
	/**
	 * Whether more pages may exist. It picks the footer layout and, while the list is non-empty,
	 * whether cacheInBackground keeps paging.
	 */
	private boolean moreData = true;
	
	private int feedId;

	private ImageButton buttonLeft;
	private TextView textViewTitle;
	private ImageButton buttonRight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called before setContentView, so whatever it applies is in place when the layout
		// inflates.
		ThemeManager.setCurrentTheme(this);
		setContentView(R.layout.activity_like_user_list);

		setupTitleActionBar();

		listView = (ListView) findViewById(R.id.listview_in_like_user_list);
		swipeRefreshLayout = (HomeSwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout_in_like_user_list);
		mLikeList = new ArrayList<UserFeedLikeModel>();
		// The endless adapter builds its own LikeUserListAdapter, which reads mLikeList directly.
		mAdapter = new LikeListEndlessAdapter();

		// Feed whose likes are listed. It is 0 when the intent carries no "feedId" extra.
		feedId = getIntent().getIntExtra("feedId", 0);

		swipeRefreshLayout.setColorScheme(R.color.tmi_yellow);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Refresh from the first record.
				NetworkUtil.asyncGet(47,
						new RequestGetFeedLike(PreferenceUtil.getCurrentUserId(
								LikeUserListActivity.this), feedId, 0)
								.getParams(), new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, byte[] responseBody) {
								String jsonData = new String(responseBody);
								ResponseGetFeedLikeFollowed resp = new Gson()
										.fromJson(jsonData,
												ResponseGetFeedLikeFollowed.class);

								// An empty or unparsable page leaves the current rows on screen
								// and only marks the end, so the footer switches to the
								// no-more-data layout.
								if (resp != null && resp.results != null
										&& !resp.results.isEmpty()) {
									mLikeList.clear();
									mLikeList.addAll(resp.results);
									// The last row's like id becomes the cursor that
									// cacheInBackground sends for the following page.
									mPreviousFeedLikeId = mLikeList.get(
											mLikeList.size() - 1).getLikeId();
									mAdapter.notifyDataSetChanged();
									// Re-enables paging that an earlier false return from
									// cacheInBackground had stopped.
									mAdapter.restartAppending();
									moreData = mLikeList.size() > 0;
								} else {
									moreData = false;
								}

								// The spinner is cleared here and in onFailure, so both outcomes
								// end the refresh gesture.
								swipeRefreshLayout.setRefreshing(false);
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, byte[] responseBody,
									Throwable error) {
								ToastUtil.show(LikeUserListActivity.this,
										statusCode);
								swipeRefreshLayout.setRefreshing(false);
							}
						});
			}
		});

		listView.setAdapter(mAdapter);
		// Initial load: the same first-page request as pull-to-refresh, but it never touches the
		// refresh indicator.
		Refresh();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Skips the footer row. With 3 likes, position 3 is the footer, and tapping it
				// opens nothing.
				if (position < mLikeList.size()) {
					Intent intent = new Intent(LikeUserListActivity.this,
							UserHomepageActivity.class);
					intent.putExtra("userId", mLikeList.get(position)
							.getUserId());
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Loads the first page (cursor 0) and replaces mLikeList with it. Apart from the spinner
	 * handling, its result handling matches the swipe handler.
	 */
	private void Refresh() {
		NetworkUtil.asyncGet(47,
				new RequestGetFeedLike(PreferenceUtil
						.getCurrentUserId(LikeUserListActivity.this), feedId, 0)
						.getParams(), new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String jsonData = new String(responseBody);
						ResponseGetFeedLikeFollowed resp = new Gson().fromJson(
								jsonData, ResponseGetFeedLikeFollowed.class);

						if (resp != null && resp.results != null
								&& !resp.results.isEmpty()) {
							mLikeList.clear();
							mLikeList.addAll(resp.results);
							mPreviousFeedLikeId = mLikeList
									.get(mLikeList.size() - 1).getLikeId();
							mAdapter.notifyDataSetChanged();
							mAdapter.restartAppending();
							moreData = mLikeList.size() > 0;
						} else {
							moreData = false;
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// A failure only shows a toast built from the status code. The rows and
						// moreData keep their previous values.
						ToastUtil.show(LikeUserListActivity.this, statusCode);
					}
				});
	}

	/**
	 * Replaces the standard action bar content with a custom layout. The buttons are looked up
	 * through the activity only after setCustomView has attached that layout.
	 */
	private void setupTitleActionBar() {
		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setHomeButtonEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setCustomView(
				LayoutInflater.from(this).inflate(
						R.layout.actionbar_common_text_with_image_button, null));

		buttonLeft = (ImageButton) findViewById(R.id.buttonLeft);
		buttonLeft.setImageResource(R.drawable.icon_back_white);
		buttonLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes through the overridden finish, so the scale-out animation plays.
				LikeUserListActivity.this.finish();
			}
		});

		textViewTitle = (TMITextView) findViewById(R.id.textViewTitle);
		textViewTitle.setText("点赞的人");

		buttonRight = (ImageButton) findViewById(R.id.buttonRight);
		// INVISIBLE keeps the button's space in the layout while hiding it.
		buttonRight.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();

		CommonUtil.whenOnResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		CommonUtil.whenOnPause(this);
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Every activity started from here, including the user homepage, enters with the scale-in
		// animation.
		overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
	}

	@Override
	public void finish() {
		super.finish();
		// 0 means no animation for the screen that reappears; this screen leaves with scale_out.
		overridePendingTransition(0, R.anim.scale_out);
	}
	
	/**
	 * Renders one row per like plus one trailing footer row. It reads the activity's mLikeList and
	 * moreData directly.
	 */
	public class LikeUserListAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;

		public LikeUserListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getViewTypeCount() {
			// Like rows and the footer are recycled separately, so a convertView passed for type 1
			// always holds a LikeListItemViewHolder tag.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// The footer sits just past the last like. With an empty list it is position 0.
			if (position == mLikeList.size()) {
				return 0;
			} else {
				return 1;
			}
		}

		@Override
		public int getCount() {
			// For example, 3 likes give 4 rows, and the last of them is the footer.
			return mLikeList.size() + 1;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			// Returns null for the footer position and for any position while the list is empty.
			if (position != mLikeList.size() && mLikeList.size() > 0) {
				return mLikeList.get(position);
			} else {
				return null;
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (getItemViewType(position) == 1) {
				LikeListItemViewHolder viewHolder = null;
				// Holder lookups run once per inflated row; recycled rows reuse the tagged holder.
				if (convertView == null) {
					convertView = mInflater.inflate(
							R.layout.listview_item_user_common, null);

					viewHolder = new LikeListItemViewHolder();
					viewHolder.imageViewUserProfilePhoto = (ImageView) convertView
							.findViewById(R.id.imageViewUserProfilePhoto);
					viewHolder.imageViewGender = (ImageView) convertView
							.findViewById(R.id.imageViewGender);
					viewHolder.textViewUserName = (TMITextView) convertView
							.findViewById(R.id.textViewUserName);
					viewHolder.textViewTime = (TMITextView) convertView
							.findViewById(R.id.textViewTime);

					convertView.setTag(viewHolder);
				} else {
					viewHolder = (LikeListItemViewHolder) convertView.getTag();
				}

				UserFeedLikeModel tmpUserModel = mLikeList.get(position);

				if (tmpUserModel.getUserProfilePhotoUrl() != null
						&& !tmpUserModel.getUserProfilePhotoUrl().equals("")) {
					ImageUtil.displayCommonImage(
							tmpUserModel.getUserProfilePhotoUrl(),
							viewHolder.imageViewUserProfilePhoto);
				} else {
					viewHolder.imageViewUserProfilePhoto
							.setImageResource(R.drawable.user_avatar_default);
				}

				// Only gender values 1 and 2 set an icon. Any other value leaves the image view as
				// it is.
				if (tmpUserModel.getGender() == 1) {
					viewHolder.imageViewGender
							.setImageResource(R.drawable.gender_icon_male);
				} else if (tmpUserModel.getGender() == 2) {
					viewHolder.imageViewGender
							.setImageResource(R.drawable.gender_icon_female);
				}

				viewHolder.textViewUserName.setText(tmpUserModel.getUserName());
				viewHolder.textViewTime.setText(CommonUtil
						.getFriendlyTime(tmpUserModel.getCreateTime()) + " 赞");
			} else {
				// The footer is inflated fresh on every call instead of reusing convertView, so it
				// always reflects the current moreData.
				if (!moreData) {
					convertView = mInflater.inflate(
							R.layout.listview_item_feed_no_more_data, parent,
							false);
				} else {
					convertView = mInflater.inflate(
							R.layout.null_row_in_listview, parent, false);
				}
			}

			return convertView;
		}

		private class LikeListItemViewHolder {
			ImageView imageViewUserProfilePhoto;
			ImageView imageViewGender;
			TMITextView textViewUserName;
			TMITextView textViewTime;
		}
	}
	
	/**
	 * Wraps LikeUserListAdapter with the CWAC endless pattern. When its pending row appears, the
	 * library runs cacheInBackground off the UI thread, then appendCachedData on the UI thread. It
	 * stops asking once cacheInBackground returns false, until restartAppending is called.
	 */
	public class LikeListEndlessAdapter extends EndlessAdapter {
		private TextView pendingView = null;
		private TextView pendingSubtitleView = null;
		/**
		 * Page fetched off the UI thread and waiting for appendCachedData. mCachedFrom holds the
		 * list size when that fetch started.
		 */
		private List<UserFeedLikeModel> mCachedLikes = null;
		private int mCachedFrom;

		LikeListEndlessAdapter() {
			super(new LikeUserListAdapter(LikeUserListActivity.this));
		}

		@Override
		protected View getPendingView(ViewGroup parent) {
			// A new pending row is inflated on each call.
			View row = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.cwac_endless_in_feed_activity, null);
			// When moreData is false, the row keeps the visibilities set in its layout.
			if (moreData) {
				pendingSubtitleView = (TextView) row.findViewById(R.id.text2);
				pendingSubtitleView.setVisibility(View.GONE);
				pendingView = (TextView) row.findViewById(R.id.text1);
				pendingView.setVisibility(View.VISIBLE);
			}

			return row;
		}

		@Override
		protected boolean cacheInBackground() {
			// Set before the fetch so that with an empty list the footer stays a placeholder;
			// only a fetch that returns no results or fails switches it to false.
			moreData = true;

			// Nothing is fetched while the list is empty, because the first page comes from
			// Refresh or the swipe handler. For example, a list of 20 records mCachedFrom = 20.
			if (mLikeList.size() > 0) {
				mCachedFrom = mLikeList.size();
				// A blocking request on the adapter's worker thread. It passes the last loaded
				// like id instead of the 0 that the first-page requests send.
				NetworkUtil.syncGet(48,
						new RequestGetFeedLike(PreferenceUtil
								.getCurrentUserId(), feedId,
								mPreviousFeedLikeId).getParams(),
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, byte[] responseBody) {
								String jsonData = new String(responseBody);
								ResponseGetFeedLikeFollowed resp = new Gson()
										.fromJson(jsonData,
												ResponseGetFeedLikeFollowed.class);

								if (resp != null && resp.results != null
										&& !resp.results.isEmpty()) {
									// Kept aside here; the rows join the list the UI thread reads
									// only in appendCachedData.
									mCachedLikes = new ArrayList<UserFeedLikeModel>(resp.results);

									// Always true here, because the page returned results.
									moreData = mCachedLikes.size() > 0;
								} else {
									moreData = false;
								}
							}

							@Override
							public void onFailure(final int statusCode,
									Header[] headers, byte[] responseBody,
									Throwable error) {
								moreData = false;
								// Runs on the worker thread, so the toast is posted.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										ToastUtil.show(LikeUserListActivity.this,
												statusCode);
									}
								});
							}
						});
			}

			// A returned page gives true, so the adapter asks again when the pending row next
			// shows. An empty list, an empty page or a failure gives false, and paging stops.
			return moreData && mLikeList.size() > 0;
		}

		@Override
		protected void appendCachedData() {
			// New rows from cacheInBackground become visible only here, on the UI thread. A page
			// fetched before a refresh changed the list is dropped.
			if (mCachedLikes != null && mCachedFrom == mLikeList.size()) {
				mLikeList.addAll(mCachedLikes);
				mPreviousFeedLikeId = mLikeList.get(mLikeList.size() - 1)
						.getLikeId();
			}
			// Cleared even when the page was dropped, so a stale page can't be appended on a later
			// call.
			mCachedLikes = null;
			// Redraws even when nothing was added, so the footer reflects a moreData that has just
			// turned false.
			mAdapter.notifyDataSetChanged();
		}
	}
}
