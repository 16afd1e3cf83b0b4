/*
 * Shows the current user's like notifications as a pull-to-refresh list that loads further pages
 * as the user scrolls. onCreate clears the like badge and wires the list. The list is a
 * LikeListAdapter wrapped in an EndlessAdapter subclass. That wrapper fetches each page in
 * cacheInBackground at an offset equal to the list size, and appendCachedData adds it on the main
 * thread. A pull-to-refresh or a "getLike" broadcast reloads from offset 0, replaces the list and
 * restarts appending. mLikeList and shouldAppendMore are shared by all of these paths and by the
 * footer and loading rows. The receiver is registered only between onResume and onPause.
 */
package com.jalmevik.teamie.activity;

import android.annotation.TargetApi;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.commonsware.cwac.endless.EndlessAdapter;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.manager.BadgeManager;
import com.jalmevik.teamie.manager.RemoteNotificationManager;
import com.jalmevik.teamie.manager.ThemeManager;
import com.jalmevik.teamie.model.BadgeModel;
import com.jalmevik.teamie.model.InteractionMessageModel;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestGetLikeMessage;
import com.jalmevik.teamie.protocol.request.RequestUpdateLikeMessageReadStatus;
import com.jalmevik.teamie.protocol.response.ResponseGetLikeMessage;
import com.jalmevik.teamie.protocol.response.ResponseToPost;
import com.jalmevik.teamie.util.CommonUtil;
import com.jalmevik.teamie.util.CommonViewUtil;
import com.jalmevik.teamie.util.ImageUtil;
import com.jalmevik.teamie.util.JurisdictionUtil;
import com.jalmevik.teamie.util.PreferenceUtil;
import com.jalmevik.teamie.util.ToastUtil;
import com.jalmevik.teamie.view.base.CircleImageViewWithRim;
import com.jalmevik.teamie.view.base.HomeSwipeRefreshLayout;
import com.jalmevik.teamie.view.base.TMIButton;
import com.jalmevik.teamie.view.base.TMITextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class LikeListActivity extends ListActivity {
	/**
	 * Tag string for this class, built from its simple name.
	 */
	private static final String TAG = LikeListActivity.class.getSimpleName();

	/**
	 * Badge counts read in onCreate; the like count is zeroed and sent back through BadgeManager.
	 */
	private BadgeModel mBadgeModel;
	/**
	 * Backing list for LikeListAdapter; position i of the adapter is element i, and position
	 * size() is the footer row.
	 */
	private List<InteractionMessageModel> mLikeList;
	/**
	 * Pull-to-refresh container; its spinner is stopped by the refresh handler on success and on
	 * failure.
	 */
	HomeSwipeRefreshLayout homeSwipeRefreshLayout;
	/**
	 * True while more pages are expected. Paging, refresh and the receiver write it; the footer
	 * row and the loading row read it.
	 */
	private boolean shouldAppendMore = true;
	/**
	 * The wrapping adapter set on the ListView; handlers call notifyDataSetChanged and
	 * restartAppending on it.
	 */
	private CwacAdapter mCwacAdapter;
	/**
	 * Placeholder layout made visible when a load returns no rows.
	 */
	private LinearLayout linearLayoutOnBlank;
	/**
	 * Display width in pixels, used by setLikeView to cap the width of the name text.
	 */
	private int screenWidth;
	/**
	 * Like badge count as it was before onCreate zeroes it.
	 */
	private int unread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The theme is applied before setContentView so the inflated layout picks it up.
		ThemeManager.setCurrentTheme(this);
		setContentView(R.layout.activity_like);
		
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		// Width in pixels of the default display, read once at creation.
		screenWidth = wm.getDefaultDisplay().getWidth();

		linearLayoutOnBlank = (LinearLayout) findViewById(R.id.linearLayout_on_blank);
		
		// The like badge is subtracted from the total, and the total is then raised to at least
		// the sum of the comment, follower and member badges. For example, total 5 and like 4 give
		// 1, which is below 3+2+1, so the total becomes 6.
		mBadgeModel = BadgeManager.getBadge(this);
		unread = mBadgeModel.getLikeBadge();
		mBadgeModel.setTotalBadge(mBadgeModel.getTotalBadge() - mBadgeModel.getLikeBadge());
		if (mBadgeModel.getTotalBadge() < mBadgeModel.getCommentBadge() + mBadgeModel.getNewFollowerBadge() + mBadgeModel.getNewMemberBadge())
			mBadgeModel.setTotalBadge(mBadgeModel.getCommentBadge() + mBadgeModel.getNewFollowerBadge() + mBadgeModel.getNewMemberBadge());
		// With the like count zeroed, the updated model is saved locally and on the server.
		mBadgeModel.setLikeBadge(0);
		BadgeManager.asyncUpdateBadgeToServerAndDB(this, mBadgeModel);

		mLikeList = new ArrayList<InteractionMessageModel>();
		homeSwipeRefreshLayout = (HomeSwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);

		setupActionBar();
		// Setting the adapter on the list triggers the first cacheInBackground call, so the first
		// page loads without a refresh.
		mCwacAdapter = new CwacAdapter();
		setListAdapter(mCwacAdapter);
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

				// Only real rows open a feed; the footer and loading rows sit at positions >=
				// mLikeList.size().
				if (position < mLikeList.size()) {
					Intent intent = new Intent(LikeListActivity.this, FeedActivity.class);
					intent.putExtra("feedId", mLikeList.get(position).getFeedId());
					startActivity(intent);
					// The row is marked read locally and redrawn, so its unread background goes
					// away without a reload.
					mLikeList.get(position).setUnread(0);
					mCwacAdapter.notifyDataSetChanged();
				}
			}
		});

		// Sets the colour of the refresh spinner.
		homeSwipeRefreshLayout.setColorScheme(R.color.tmi_yellow);
		homeSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A refresh always asks for offset 0 with request code 203, the same code paging
				// uses for its first page.
				RequestGetLikeMessage req = new RequestGetLikeMessage(PreferenceUtil.getCurrentUserId(), 0);
				NetworkUtil.asyncPost(203, req, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String jsonData = new String(responseBody);
						ResponseGetLikeMessage resp = new Gson().fromJson(jsonData, ResponseGetLikeMessage.class);
						// A non-empty result whose first element is non-null replaces the whole
						// list and hides the placeholder.
						if (resp != null && resp.results != null && resp.results.size() > 0 && resp.results.get(0) != null) {
							linearLayoutOnBlank.setVisibility(View.INVISIBLE);
							mLikeList.clear();
							mLikeList.addAll(resp.results);
							if (resp.results.size() > 0)
								shouldAppendMore = true;
							else
								shouldAppendMore = false;

							mCwacAdapter.notifyDataSetChanged();
							// restartAppending lets the EndlessAdapter ask for later pages again
							// after paging had stopped.
							mCwacAdapter.restartAppending();
						} else {
							// Otherwise the body is parsed again as a generic response. Code 4002
							// or 1003 forces a logout. The list is left as it was, the placeholder
							// is shown and paging stops.
							ResponseToPost resp_err = (new Gson().fromJson(new String(responseBody), ResponseToPost.class));
							if(resp_err != null && ( resp_err.getCode() == 4002 || resp_err.getCode() == 1003 )){
								JurisdictionUtil.ForceLogOut(getApplicationContext());
							}
							linearLayoutOnBlank.setVisibility(View.VISIBLE);
							shouldAppendMore = false;
						}
						// The spinner is stopped whether or not rows came back.
						homeSwipeRefreshLayout.setRefreshing(false);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						// A network failure only shows a toast; the list and paging flag stay as
						// they were.
						ToastUtil.show(LikeListActivity.this, "无网络连接");
						homeSwipeRefreshLayout.setRefreshing(false);
					}
				});
			}
		});
	}

	/**
	 * Does the same reload as pull-to-refresh, for broadcasts whose "message" extra is "getLike",
	 * but it never touches the refresh spinner.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getStringExtra("message").equals("getLike")) {
				RequestGetLikeMessage req = new RequestGetLikeMessage(PreferenceUtil.getCurrentUserId(), 0);
				NetworkUtil.asyncPost(203, req, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String jsonData = new String(responseBody);
						ResponseGetLikeMessage resp = new Gson().fromJson(jsonData, ResponseGetLikeMessage.class);
						if (resp != null && resp.results != null && resp.results.size() > 0 && resp.results.get(0) != null) {
							linearLayoutOnBlank.setVisibility(View.INVISIBLE);
							mLikeList.clear();
							mLikeList.addAll(resp.results);
							shouldAppendMore = (resp.results.size() > 0) ? true : false;

							mCwacAdapter.notifyDataSetChanged();
							mCwacAdapter.restartAppending();
						} else {
							ResponseToPost resp_err = (new Gson().fromJson(new String(responseBody), ResponseToPost.class));
							if(resp_err != null && ( resp_err.getCode() == 4002 || resp_err.getCode() == 1003 )){
								JurisdictionUtil.ForceLogOut(getApplicationContext());
							}
							linearLayoutOnBlank.setVisibility(View.VISIBLE);
							shouldAppendMore = false;
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						ToastUtil.show(LikeListActivity.this, "无网络连接");
					}
				});
			}
		}
	};

	@Nullable
	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}

	/**
	 * Replaces the default action bar content with a custom view. The buttons are then found
	 * through the activity, because setCustomView has attached that view to the window.
	 */
	private void setupActionBar() {
		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setHomeButtonEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setCustomView(LayoutInflater.from(this).inflate(R.layout.actionbar_common_text, null));

		TMIButton buttonLeft = (TMIButton) findViewById(R.id.buttonLeft);
		buttonLeft.setText("返回");
		buttonLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes through the overridden finish, so closing plays the scale-out animation.
				finish();
			}
		});
		TMITextView textViewTitle = (TMITextView) findViewById(R.id.textViewTitle);
		textViewTitle.setText("赞");
		TMIButton buttonRight = (TMIButton) findViewById(R.id.buttonRight);
		// The right button of the shared action bar layout is made unclickable on this screen.
		buttonRight.setClickable(false);
	}

	/**
	 * Posts request code 207 with the current user id; both callbacks are empty, so the outcome
	 * has no effect here. It is called after each page that returns rows.
	 */
	private void syncUpdateUnreadStatus() {
		RequestUpdateLikeMessageReadStatus req = new RequestUpdateLikeMessageReadStatus(PreferenceUtil.getCurrentUserId());
		NetworkUtil.syncPost(207, req, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

			}
		});
	}


	@Override
	protected void onResume() {
		super.onResume();
		CommonUtil.whenOnResume(this);
		// Registers the receiver on every resume; onPause unregisters it, so the two calls must
		// stay paired to avoid registering it twice.
		RemoteNotificationManager.registerGetNoticeReceiver(this, mMessageReceiver);
	}

	@Override
	protected void onPause() {
		super.onPause();
		CommonUtil.whenOnPause(this);
		unregisterReceiver(mMessageReceiver);
	}
	
	/**
	 * Builds the rows that CwacAdapter wraps. View type 0 is the footer at position
	 * mLikeList.size(), 1 is a text row, and 2 is an image row.
	 */
	private class LikeListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public LikeListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getViewTypeCount() {
			// Three types let the ListView recycle footer, text and image rows separately.
			return 3;
		}

		@Override
		public int getItemViewType(int position) {
			int viewType = 0;
			
			if(position == mLikeList.size()) {
				viewType = 0;
			}else {
				// Type 14 gives a text row. Type 15 gives an image row for feedType 2 or 3 and a
				// text row for 1 or 4. For example, type 15 with feedType 3 gives 2. Any other
				// combination also gives a text row, with contentBrief overwritten by a fixed
				// notice string.
				switch (((InteractionMessageModel) getItem(position)).getType()) {
					case 15:
						switch (((InteractionMessageModel) getItem(position)).getFeedType()) {
							case 1:
								viewType = 1;
								break;
							case 2:
								viewType = 2;
								break;
							case 3:
								viewType = 2;
								break;
							case 4:
								viewType = 1;
								break;
							default:
								// This overwrites the stored model, so the notice stays in the
								// list after this call.
								mLikeList.get(position).setContentBrief("您的客户端版本暂不支持显示该内容");
								viewType = 1;
								break;
						}
						break;
					case 14:
						viewType = 1;
						break;
					default:
						mLikeList.get(position).setContentBrief("您的客户端版本暂不支持显示该内容");
						viewType = 1;
						break;
				}
			}
			return viewType;
		}

		@Override
		public int getCount() {
			// one extra row at the end for the footer
			return mLikeList.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			// Returns null for the footer position and for an empty list; getTextNoticeView and
			// getImageNoticeView are reached only for real rows.
			if (position != mLikeList.size() && mLikeList.size() > 0) {
				return mLikeList.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			// The id is the position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View tmpView = null;
			// getItemViewType runs on every bind, so the notice overwrite in it also runs on every
			// bind.
			switch (getItemViewType(position)) {
				case 0:
					tmpView = noMoreDataView(position, convertView, parent);
					break;
				case 1:
					tmpView = getTextNoticeView(position, convertView, parent);
					break;
				case 2:
					tmpView = getImageNoticeView(position, convertView, parent);
					break;
			}
			return tmpView;
		}

		/**
		 * Caches the child views of a text row so binds skip findViewById.
		 */
		private class TextViewHolder {
			LinearLayout parentLayout;
			CircleImageViewWithRim userProfilePhoto;
			ImageView statusImageView;
			TMITextView likeTime;
			TMITextView userName;
			TMITextView userNameSuffix;
			ImageView teamLogo;
			TMITextView teamName;
			TMITextView contentText;
		}

		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		private View getTextNoticeView(int position, View convertView, ViewGroup parent) {
			TextViewHolder viewHolder;
			// Footer rows carry no tag, so an untagged convertView is inflated fresh instead of
			// cast.
			if (convertView == null || convertView.getTag() == null) {
				convertView = mInflater.inflate(R.layout.listview_item_notification_feed_interaction_text, parent, false);
				viewHolder = new TextViewHolder();
				viewHolder.parentLayout = (LinearLayout) convertView.findViewById(R.id.LinearLayout_in_item);
				viewHolder.userProfilePhoto = (CircleImageViewWithRim) convertView.findViewById(R.id.imageViewUserProfilePhoto);
				viewHolder.statusImageView = (ImageView)convertView.findViewById(R.id.imageViewIcon);
				viewHolder.likeTime = (TMITextView) convertView.findViewById(R.id.textViewLikeTime);
				viewHolder.userName = (TMITextView) convertView.findViewById(R.id.textViewUserName);
				viewHolder.userNameSuffix = (TMITextView) convertView.findViewById(R.id.textViewUserNameSuffix);
				viewHolder.teamLogo = (ImageView) convertView.findViewById(R.id.imageViewTeamLogo);
				viewHolder.teamName = (TMITextView) convertView.findViewById(R.id.textViewTeamName);
				viewHolder.contentText = (TMITextView) convertView.findViewById(R.id.textViewContentText);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (TextViewHolder) convertView.getTag();
			}
			
			InteractionMessageModel tmpLike = (InteractionMessageModel)getItem(position);
			setLikeView(viewHolder.parentLayout, viewHolder.userProfilePhoto, viewHolder.statusImageView, viewHolder.likeTime,
							viewHolder.userName, viewHolder.userNameSuffix, viewHolder.teamLogo, viewHolder.teamName, tmpLike);
			// Leading and trailing space is trimmed and every whitespace character removed, so "a
			// b\nc" shows as "abc".
			viewHolder.contentText.setText(tmpLike.contentBrief.trim().replaceAll("\\s", ""));
			return convertView;
		}

		/**
		 * Holds the same views as TextViewHolder, but with an image in place of the content text.
		 */
		private class ImageViewHolder {
			LinearLayout parentLayout;
			CircleImageViewWithRim userProfilePhoto;
			ImageView statusImageView;
			TMITextView likeTime;
			TMITextView userName;
			TMITextView userNameSuffix;
			ImageView teamLogo;
			TMITextView teamName;
			ImageView contentImage;
		}

		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		private View getImageNoticeView(int position, View convertView, ViewGroup parent) {
			ImageViewHolder viewHolder;
			if (convertView == null || convertView.getTag() == null) {
				convertView = mInflater.inflate(R.layout.listview_item_notification_feed_interaction_image, parent, false);
				viewHolder = new ImageViewHolder();
				viewHolder.parentLayout = (LinearLayout) convertView.findViewById(R.id.LinearLayout_in_item);
				viewHolder.userProfilePhoto = (CircleImageViewWithRim) convertView.findViewById(R.id.imageViewUserProfilePhoto);
				viewHolder.statusImageView = (ImageView)convertView.findViewById(R.id.imageViewIcon);
				viewHolder.likeTime = (TMITextView) convertView.findViewById(R.id.textViewLikeTime);
				viewHolder.userName = (TMITextView) convertView.findViewById(R.id.textViewUserName);
				viewHolder.userNameSuffix = (TMITextView) convertView.findViewById(R.id.textViewUserNameSuffix);
				viewHolder.teamLogo = (ImageView) convertView.findViewById(R.id.imageViewTeamLogo);
				viewHolder.teamName = (TMITextView) convertView.findViewById(R.id.textViewTeamName);
				viewHolder.contentImage = (ImageView) convertView.findViewById(R.id.imageViewContentImage);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ImageViewHolder) convertView.getTag();
			}
			
			InteractionMessageModel tmpLike = (InteractionMessageModel)getItem(position);
			setLikeView(viewHolder.parentLayout, viewHolder.userProfilePhoto, viewHolder.statusImageView, viewHolder.likeTime,
							viewHolder.userName, viewHolder.userNameSuffix, viewHolder.teamLogo, viewHolder.teamName, tmpLike);
			// For image rows contentBrief is passed as the image source.
			ImageUtil.displayCommonImage(tmpLike.contentBrief, viewHolder.contentImage);
			return convertView;
		}

		/**
		 * Inflates a new view on every call and never reuses convertView. The no-more-data row
		 * appears only when paging has stopped and the list has rows; otherwise an empty row is
		 * used.
		 */
		private View noMoreDataView(int position, View convertView, ViewGroup parent) {

			if (!shouldAppendMore && mLikeList.size() > 0) {
				convertView = mInflater.inflate(R.layout.listview_item_feed_no_more_data, parent, false);
			} else {
				convertView = mInflater.inflate(R.layout.null_row_in_listview, parent, false);
			}
			return convertView;
		}

		/**
		 * Binds the parts that text and image rows share: background, avatar, icon, suffix, name
		 * width, time, name text and team.
		 */
		private void setLikeView(LinearLayout parentLayout, CircleImageViewWithRim userProfilePhoto, ImageView statusImageView, TMITextView likeTime, TMITextView userName, 
										TMITextView userNameSuffix, ImageView teamLogo, TMITextView teamName, InteractionMessageModel tmpLike) {

			//设置未读消息的背景逻辑
			if (tmpLike.getUnread() > 0) {
				parentLayout.setBackgroundResource(R.drawable.click_selector_unread);
			} else {
				parentLayout.setBackgroundResource(R.drawable.click_selector_light);
			}
			
			// The first avatar URL is used when present, non-null and non-empty; otherwise the
			// default avatar is shown.
			if (tmpLike.getFromUserProfilePhotoUrl().size() > 0 && tmpLike.getFromUserProfilePhotoUrl().get(0) != null && !tmpLike.getFromUserProfilePhotoUrl().get(0).equals("")) {
				ImageUtil.displayCommonImage((String) tmpLike.getFromUserProfilePhotoUrl().get(0), userProfilePhoto);
			} else {
				userProfilePhoto.setImageResource(R.drawable.user_avatar_default);
			}

			if (tmpLike.getType() == 15) {
				statusImageView.setImageResource(R.drawable.notification_icon_like_feed);
				userNameSuffix.setText(" 赞了你");
				// The name width is the screen width minus dp2Px(200) minus fixed pixel margins.
				// If dp2Px(200) returns 600 on a 1080 px screen, type 15 gets 1080-600-111-30 =
				// 339 px. Type 14 subtracts 200 instead of 111, giving 250 px, which fits its
				// longer suffix.
				userName.setMaxWidth(screenWidth - CommonViewUtil.dp2Px(150 + 50) - 111 - 30);
			} else if (tmpLike.getType() == 14) {
				statusImageView.setImageResource(R.drawable.notification_icon_like_comment);
				userNameSuffix.setText(" 赞了你的评论");
				userName.setMaxWidth(screenWidth - CommonViewUtil.dp2Px(150 + 50) - 200 - 30);
			}

			likeTime.setText(CommonUtil.getFriendlyTime(tmpLike.getTimestamp()));

			// The name field shows the sender count inside fixed text, not a user name.
			userName.setText("等" + tmpLike.getFromUserSum() + "人");

			ImageUtil.displayCommonImage(tmpLike.getTeamLogoUrl(), teamLogo);
			teamName.setText(tmpLike.getTeamName());
		}
	}

	/**
	 * Wraps LikeListAdapter with EndlessAdapter paging. The background fetch stores its page in
	 * mPendingLikes, and appendCachedData merges it on the main thread.
	 */
	private class CwacAdapter extends EndlessAdapter {
		/**
		 * The page fetched in the background, waiting for appendCachedData; null when there is
		 * nothing to add.
		 */
		private List<InteractionMessageModel> mPendingLikes;
		/**
		 * The list size when the pending request was built; a mismatch means the list changed
		 * meanwhile.
		 */
		private int mPendingOffset;
		/**
		 * Set when a success callback ran, so appendCachedData knows to update the placeholder.
		 */
		private boolean mPageAnswered;

		public CwacAdapter() {
			super(new LikeListAdapter(LikeListActivity.this));
		}

		@Override
		protected View getPendingView(ViewGroup parent) {
			View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.cwac_endless, null);
			TMITextView text1 = (TMITextView) row.findViewById(R.id.text1);
			TMITextView text2 = (TMITextView) row.findViewById(R.id.text2);
			if (shouldAppendMore) {
				text1.setVisibility(View.VISIBLE);
				text2.setVisibility(View.INVISIBLE);
			} else {
				text1.setVisibility(View.INVISIBLE);
				text2.setVisibility(View.VISIBLE);
			}
			return row;
		}

		@Override
		protected boolean cacheInBackground() throws Exception {
			// This is reset before the call; onFailure sets it to false, so a failed request stops
			// paging rather than retrying at once.
			shouldAppendMore = true;
			// The offset is the current row count. With 20 rows it asks for offset 20 using code
			// 204; with none it asks for offset 0 using code 203.
			mPendingOffset = mLikeList.size();
			RequestGetLikeMessage req = new RequestGetLikeMessage(PreferenceUtil.getCurrentUserId(), mPendingOffset);
			NetworkUtil.syncPost(mPendingOffset > 0 ? 204 : 203, req, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					String jsonData = new String(responseBody);
					ResponseGetLikeMessage resp = new Gson().fromJson(jsonData, ResponseGetLikeMessage.class);
					if (resp != null && resp.results != null && resp.results.size() > 0 && resp.results.get(0) != null) {
						// Kept for appendCachedData, which adds it on the main thread.
						mPendingLikes = resp.results;
						shouldAppendMore = (resp.results.size() > 0) ? true : false;
						// After a page with rows arrives, the server is told to update the read
						// status.
						syncUpdateUnreadStatus();
					} else {
						ResponseToPost resp_err = (new Gson().fromJson(new String(responseBody), ResponseToPost.class));
						if(resp_err != null && ( resp_err.getCode() == 4002 || resp_err.getCode() == 1003 )){
							JurisdictionUtil.ForceLogOut(getApplicationContext());
						}
						shouldAppendMore = false;
					}
					// This is set on both success branches, including the one where nothing was
					// returned.
					mPageAnswered = true;
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					shouldAppendMore = false;
				}
			});
			// Returns whatever the handler left in shouldAppendMore when syncPost returns. True
			// keeps the EndlessAdapter asking for pages, and false ends paging until
			// restartAppending.
			return shouldAppendMore;
		}

		@Override
		protected void appendCachedData() {
			// The page from cacheInBackground is added here on the main thread, unless a refresh
			// changed the list since the request was built.
			if (mPendingLikes != null && mPendingOffset == mLikeList.size()) {
				mLikeList.addAll(mPendingLikes);
			}
			// Cleared so the same page can never be appended twice.
			mPendingLikes = null;
			// The placeholder is updated only after a request was answered, so a network failure
			// leaves it unchanged.
			if (mPageAnswered) {
				mPageAnswered = false;
				linearLayoutOnBlank.setVisibility(mLikeList.size() == 0 ? View.VISIBLE : View.INVISIBLE);
			}
			notifyDataSetChanged();
		}
	}
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.scale_out);
	}
}
