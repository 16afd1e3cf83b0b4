/*
 * Provides a screen where the user types a keyword, browses matching users page by page and picks
 * one to invite to a team whose id, name and logo arrive in the launching intent. Each non-empty
 * text change, and each editor action, replaces the shared mUserList with a new empty list and
 * restarts the endless adapter. The endless adapter then loads pages through cacheInBackground and
 * adds them in appendCachedData. SearchUserListAdapter draws rows straight from mUserList. Tapping
 * a row's invite button opens EditInviteInfoActivity with the chosen user's id and the team
 * details.
 */
package com.jalmevik.teamie.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.commonsware.cwac.endless.EndlessAdapter;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.manager.ThemeManager;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestSearchUserByKeyWord;
import com.jalmevik.teamie.protocol.response.ResponseSearchUserByKeyWord;
import com.jalmevik.teamie.util.CommonUtil;
import com.jalmevik.teamie.util.ImageUtil;
import com.jalmevik.teamie.view.base.TMIButton;
import com.jalmevik.teamie.view.base.TMIEditTextNoUnderLine;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class SearchUserToInviteActivity extends Activity {
	private ListView searchUserList;
	private TMIButton btnCancel;
	private TMIEditTextNoUnderLine edtSearch;
	private String searchKey;
	private List<Integer> ChangingOrNotList;
	SearchEndlessAdapter mEndlessAdapter;
	private RotateAnimation loadingRotate;
	private ImageView mSearchLoadingIcon;
	/**
	 * Shared by the row adapter and the paging code. A new list object is created for each search,
	 * and appendCachedData compares object identity to drop pages that belonged to an earlier
	 * search.
	 */
	private List<ResponseSearchUserByKeyWord.InnerUserModel> mUserList;
	/**
	 * One-based number of the last page requested. cacheInBackground resets it whenever mUserList
	 * is empty.
	 */
	int pageIndex;

	/**
	 * Falls back to -1 when the launching intent carries no team id, and is passed on unchanged to
	 * the invite screen.
	 */
	private int mTeamInviteTo;
	private String mTeamName;
	private String mTeamLogo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeManager.setCurrentTheme(this);
		setContentView(R.layout.activity_common_team_list_without_swipe);

		setupActionBar();
		//获得传递过来的队伍信息
		Intent intent=getIntent();
		mTeamInviteTo=intent.getIntExtra("teamId", -1);
		mTeamName=intent.getStringExtra("teamName");
		mTeamLogo=intent.getStringExtra("teamLogo");

		searchUserList = (ListView) findViewById(R.id.commonTeamList);

		// Created after setupActionBar has registered the search listeners. Those listeners only
		// touch the adapter once the user types or submits, so it exists by then.
		mEndlessAdapter = new SearchEndlessAdapter();
	}

	private void setupActionBar() {
		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setHomeButtonEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);

		getActionBar().setCustomView(LayoutInflater.from(this).inflate(R.layout.actionbar_common_search, null));
		// Looked up only after setCustomView, because the search field belongs to the inflated
		// action bar layout, not to the content view.
		edtSearch = (TMIEditTextNoUnderLine) findViewById(R.id.edtTextSearch);
		edtSearch.setHint("搜索你要邀请的用户");//set hint to the EditText, 设置TMIEditText的属性

		//这里的搜索文字栏是模仿搜索栏，其实是一个TMIEditText，所以直接添加TextWatcher就行。
		edtSearch.addTextChangedListener(textWatcher);
		
		// 动画
		loadingRotate = new RotateAnimation(0, 360 * 150, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		// A linear interpolator keeps the spinner at constant speed. 54000 degrees (360 × 150)
		// over 100000 ms is 1.5 turns per second for 100 seconds.
		LinearInterpolator lin = new LinearInterpolator();
		loadingRotate.setInterpolator(lin);
		loadingRotate.setDuration(100000);
		mSearchLoadingIcon = (ImageView) findViewById(R.id.searchLoadingIcon);
		
		//搜索栏的输入法动作事件，重新开始搜索
		edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Unlike the text watcher, this path restarts the search even when the field is
				// empty, so an empty keyword is sent with the request.
				searchKey = edtSearch.getText().toString();

				mUserList = new ArrayList<ResponseSearchUserByKeyWord.InnerUserModel>();
				ChangingOrNotList = new ArrayList<Integer>();

				mEndlessAdapter.restartAppending();
				searchUserList.setAdapter(mEndlessAdapter);
				mSearchLoadingIcon.setVisibility(View.VISIBLE);
				mSearchLoadingIcon.startAnimation(loadingRotate);

				// Returning false leaves the event unconsumed, so the default handling of the
				// editor action still runs.
				return false;
			}
		});

		//actionbar里取消按钮的点击事件
		btnCancel = (TMIButton) findViewById(R.id.buttonRight);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SearchUserToInviteActivity.this.finish();
			}
		});
	}

	/**
	 * Caches the row's child views on the row's tag so recycled rows skip repeated findViewById
	 * calls. Several field names describe team rows, but this layout shows users.
	 */
	private class displayTeamViewHolder {
		ImageView teamLogo;
		TextView teamName;
		ImageView isFollowedBackground;
		TextView textIsFollowed;
		RelativeLayout btnFollowTeam;
		ImageView loadingIcon;
	}

	/**
	 * Reads mUserList directly and keeps no copy, so every count and row reflects whichever list
	 * the current search has installed.
	 */
	private class SearchUserListAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;

		public SearchUserListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mUserList.size();
		}

		@Override
		public Object getItem(int position) {
			return mUserList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the row position as its id, so ids are unique only within the current list.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			displayTeamViewHolder viewHolder;
			// A view with no holder tag is inflated afresh instead of being cast, so only rows
			// built here are reused.
			if (convertView == null || convertView.getTag() == null) {
				convertView = mInflater.inflate(R.layout.listview_item_search_user_to_invite_list, null);
				viewHolder = new displayTeamViewHolder();
				viewHolder.teamLogo = (ImageView) convertView.findViewById(R.id.tvTeamLogo_commonTeamList);
				viewHolder.teamName = (TextView) convertView.findViewById(R.id.tvTeamName_commonTeamList);
				viewHolder.isFollowedBackground = (ImageView) convertView.findViewById(R.id.textBackground_commonTeamList);
				viewHolder.textIsFollowed = (TextView) convertView.findViewById(R.id.text_commonTeamList);
				viewHolder.btnFollowTeam = (RelativeLayout) convertView.findViewById(R.id.btnFollowTeam_commonTeamList);
				viewHolder.loadingIcon = (ImageView) convertView.findViewById(R.id.loading_icon_change_relation);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (displayTeamViewHolder) convertView.getTag();
			}

			viewHolder.teamName.setText(mUserList.get(position).userName);
			String pic = mUserList.get(position).profilePhotoUrl;
			// A null or empty photo URL shows the bundled default avatar. Otherwise ImageUtil
			// loads the remote image into the same view.
			if (pic == null || pic.equals("")) {
				viewHolder.teamLogo.setImageResource(R.drawable.user_avatar_default);
			} else {
				ImageUtil.displayCommonImage(mUserList.get(position).profilePhotoUrl, viewHolder.teamLogo);
			}

			viewHolder.isFollowedBackground.setImageResource(R.drawable.shape_semi_surrounded_rectangle_yellow);

			viewHolder.textIsFollowed.setText("邀  请");
			
			//邀请按钮
			viewHolder.btnFollowTeam.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					//当按下邀请键的时候，传递要邀请的用户的相关信息到下一页，邀请信息编辑页面
					Intent intent=new Intent(SearchUserToInviteActivity.this,EditInviteInfoActivity.class);
					intent.putExtra("inviteeUserId", mUserList.get(position).userId);
					intent.putExtra("teamId", mTeamInviteTo);
					intent.putExtra("teamName", mTeamName);
					intent.putExtra("teamLogo", mTeamLogo);
					startActivity(intent);
				}});
			return convertView;
		}
	}

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			searchKey = edtSearch.getText().toString();
			// 搜索词为空时不发起搜索
			if (!searchKey.equals("")) {
				mUserList = new ArrayList<ResponseSearchUserByKeyWord.InnerUserModel>();
				ChangingOrNotList = new ArrayList<Integer>();

				mEndlessAdapter.restartAppending();
				searchUserList.setAdapter(mEndlessAdapter);

				mSearchLoadingIcon.setVisibility(View.VISIBLE);
				mSearchLoadingIcon.startAnimation(loadingRotate);
			}
		}
	};

	private class SearchEndlessAdapter extends EndlessAdapter {
		public SearchEndlessAdapter() {
			super(new SearchUserListAdapter(SearchUserToInviteActivity.this));
		}

		@Override
		protected View getPendingView(ViewGroup parent) {
			// Supplies the placeholder row the endless adapter shows at the bottom while the next
			// page loads.
			return (LayoutInflater.from(parent.getContext()).inflate(R.layout.cwac_endless, null));
		}

		private boolean shouldAppendMore = true;
		private List<ResponseSearchUserByKeyWord.InnerUserModel> mCachedResults;
		/**
		 * Remembers which list object was current when the request began, so appendCachedData can
		 * tell whether the search changed meanwhile.
		 */
		private List<ResponseSearchUserByKeyWord.InnerUserModel> mCachedTarget;

		@Override
		protected boolean cacheInBackground() throws Exception {
			// Reset on every page; onFailure turns it off so a failing network does not retry
			// endlessly.
			shouldAppendMore = true;
			// Page numbering restarts at 1 for a new or empty list. A fresh search therefore
			// requests page 1, and the next call on a list that already has rows requests page 2.
			if (mUserList == null) {
				mUserList = new ArrayList<ResponseSearchUserByKeyWord.InnerUserModel>();
				pageIndex = 0;
			} else if (mUserList.size() == 0) {
				pageIndex = 0;
			}
			pageIndex++;
			mCachedResults = null;
			final List<ResponseSearchUserByKeyWord.InnerUserModel> target = mUserList;
			RequestSearchUserByKeyWord req = new RequestSearchUserByKeyWord(pageIndex, searchKey);
			// Uses one request code when no rows are loaded yet and another once rows exist, so
			// the first page and later pages go to different codes. After the call, the flag set
			// by the handler decides whether the list asks for another page.
			NetworkUtil.syncGet(mUserList.size() > 0 ? 137 : 136, req.getParams(), new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCodeIn, Header[] headers, byte[] response) {
					// The handler may run off the UI thread, so hiding the spinner is posted to
					// it.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (mSearchLoadingIcon.getVisibility() == View.VISIBLE) {
								mSearchLoadingIcon.setAnimation(null);
								mSearchLoadingIcon.setVisibility(View.INVISIBLE);
							}
						}
					});

					String responseString = new String(response);
					Gson gson = new Gson();
					ResponseSearchUserByKeyWord resp = gson.fromJson(responseString, ResponseSearchUserByKeyWord.class);
					// A page counts as usable only if the response parses, has a results list, is
					// non-empty and has a non-null first entry. Anything else stops further
					// paging.
					if (null != resp && null != resp.results && resp.results.size() > 0 && resp.results.get(0) != null) {

						// The rows are kept here; appendCachedData adds them on the UI thread.
						mCachedResults = resp.results;
						mCachedTarget = target;

						shouldAppendMore = resp.results.size() > 0;
					} else {
						shouldAppendMore = false;
					}
				}

				@Override
				public void onFailure(int statusCodeIn, Header[] headers, byte[] responseBody, Throwable error) {
					shouldAppendMore = false;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (mSearchLoadingIcon.getVisibility() == View.VISIBLE) {
								mSearchLoadingIcon.setAnimation(null);
								mSearchLoadingIcon.setVisibility(View.INVISIBLE);
							}
						}
					});
				}

			});

			return (shouldAppendMore);
		}

		@Override
		protected void appendCachedData() {
			// If a new search swapped in another list while this page loaded, the identity check
			// fails and the stale rows are discarded.
			if (mCachedResults != null && mCachedTarget == mUserList) {
				mUserList.addAll(mCachedResults);

				for (int i = 0; i < mUserList.size(); i++) {
					ChangingOrNotList.add(0);
				}
			}
			// Cleared so the same page cannot be added twice by a later call.
			mCachedResults = null;
			// Notifies the list even when nothing was added, so the pending row is refreshed or
			// removed.
			notifyDataSetChanged();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// CommonUtil receives each resume and pause of this screen, paired with onPause below.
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
		// Every launch from this screen, including the invite screen, scales the new activity in
		// while the current one stays still.
		overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
	}

	@Override
	public void finish() {
		super.finish();
		// Closing from the cancel button or back scales this screen out with no entry animation
		// for the one beneath.
		overridePendingTransition(0, R.anim.scale_out);
	}
}
