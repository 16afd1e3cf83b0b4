/*
 * Shows a user search screen with a search field in the custom action bar and a result list that
 * fills page by page from the server as the user scrolls. Pressing the keyboard action records the
 * query, starts a new result list and attaches an endless adapter. That adapter's background step
 * fetches one page for the current key, parses the JSON with Gson and caches it until it is
 * appended on the UI thread. The action handler, both adapters and the network callback share
 * mUserList, searchKey, pageIndex and shouldAppendMore. Collected search terms are reported to
 * statistics when the activity is destroyed.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.jalmevik.teamie.util.StatisticsUtil;
import com.jalmevik.teamie.view.base.TMIButton;
import com.jalmevik.teamie.view.base.TMIEditTextNoUnderLine;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class SearchUserActivity2 extends Activity
{
	private TMIEditTextNoUnderLine edtSearch;
	private ListView searchUserList;
	private ImageView mSearchLoadingIcon;
	private RotateAnimation loadingRotate;
	private String searchKey;
	/**
	 * Results of the current search; a new list object is made for each search, which is how
	 * appendCachedData tells stale pages from current ones.
	 */
	private List<ResponseSearchUserByKeyWord.InnerUserModel> mUserList;
	/**
	 * Written by the network callback and returned from cacheInBackground, so it decides whether
	 * the adapter asks for another page.
	 */
	private boolean shouldAppendMore = true;
	SearchEndlessAdapter mEndlessAdapter;
	/**
	 * Last page number requested; reset to 0 when the list is empty and incremented before each
	 * request, so a search's first request asks for page 1.
	 */
	int pageIndex;
	//用于统计搜索次数
	private List<String> mSentList = new ArrayList<String>();
	private List<Boolean> mInputMark = new ArrayList<Boolean>();

	private class userViewHolder
	{
		ImageView userProfilePhoto;
		TextView userName;
		TextView userSuffix;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ThemeManager.setCurrentTheme(this);
		setContentView(R.layout.activity_common_team_list_without_swipe);
		setupActionBar();
		//搜索结果列表
		searchUserList = (ListView) findViewById(R.id.commonTeamList);
		// Created once and reused for every search; it is only attached to the list when a search
		// starts.
		mEndlessAdapter = new SearchEndlessAdapter();
	}

	private void setupActionBar()
	{
		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setHomeButtonEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setCustomView(
				LayoutInflater.from(this).inflate(
						R.layout.actionbar_common_search, null));
		edtSearch = (TMIEditTextNoUnderLine) findViewById(R.id.edtTextSearch);
		edtSearch.setHint("搜索用户");

		edtSearch.addTextChangedListener(textWatcher);

		// 54000 degrees over 100000 ms is 150 full turns at a steady 1.5 turns per second around
		// the icon's centre.
		loadingRotate = new RotateAnimation(0.0f, 54000f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		LinearInterpolator lin = new LinearInterpolator();
		loadingRotate.setInterpolator(lin);
		loadingRotate.setDuration((long)100000);
		mSearchLoadingIcon = (ImageView) findViewById(R.id.searchLoadingIcon);
		//点击搜索按钮后开始请求搜索列表
		edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				searchKey = edtSearch.getText().toString();
				//是否需要添加至mSentList中
				boolean needAdd = (!searchKey.equals("") );
				// With mSentList holding "ab", searching "abc" overwrites that entry with "abc";
				// searching "a" afterwards adds nothing because "abc" starts with "a". Only a key
				// that shares no prefix relation with any entry is appended, so progressively
				// longer keys leave one entry.
				for(int i = 0; i < mSentList.size(); i++){
					//完全相同无需添加
					if(mSentList.get(i).equals(searchKey)){
						needAdd = false;

					}
					//如果某个已有词条为该搜索词的前面一部分，则无需添加且用该搜索词覆盖该词条
					if(searchKey.startsWith(mSentList.get(i))){
						needAdd = false;
						mSentList.set(i,searchKey);
					}
					//如果mSentList中某个词条以当前搜索词开头,则不需添加
					if(mSentList.get(i).startsWith(searchKey)){
						needAdd = false;
					}


				}
				if(needAdd){
					mSentList.add(searchKey);
				}
				// A fresh list rather than clear(): a page still in flight for the old list then
				// fails the identity check in appendCachedData and is dropped.
				mUserList = new ArrayList<ResponseSearchUserByKeyWord.InnerUserModel>();
				// Lets the adapter load again after an earlier search stopped paging by returning
				// false.
				mEndlessAdapter.restartAppending();
				searchUserList.setAdapter(mEndlessAdapter);
				searchUserList.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
					{
						// The position indexes mUserList directly, matching the rows because the
						// wrapped adapter renders the same list.
						startActivity(new Intent(SearchUserActivity2.this, UserHomepageActivity.class).putExtra("userId", 
								mUserList.get(position).userId).putExtra("userName", mUserList.get(position).userName));
					}
				});

				mSearchLoadingIcon.setVisibility(View.VISIBLE);
				mSearchLoadingIcon.startAnimation(loadingRotate);
				// Returning false leaves the editor's default handling of the action in place.
				return false;
			}
		});
		final TMIButton btnCancel = (TMIButton) findViewById(R.id.buttonRight);
		btnCancel.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

	}

	/**
	 * Holds no data of its own; it renders the activity's mUserList and is wrapped by
	 * SearchEndlessAdapter.
	 */
	private class SearchUserListAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater = null;

		public SearchUserListAdapter(Context context)
		{
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount()
		{
			// Reads the shared list, so the count follows each replacement or append of mUserList.
			return mUserList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mUserList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			userViewHolder viewHolder;
			// A recycled view without a holder tag is inflated fresh instead of reused.
			if (convertView == null || convertView.getTag() == null)
			{
				convertView = mInflater.inflate(
						R.layout.listview_item_search_user_list, null);
				viewHolder = new userViewHolder();
				viewHolder.userProfilePhoto = (ImageView) convertView
						.findViewById(R.id.userProfilePhoto);
				viewHolder.userName = (TextView) convertView
						.findViewById(R.id.userName);
				viewHolder.userSuffix = (TextView) convertView
						.findViewById(R.id.userSuffix);
				convertView.setTag(viewHolder);
			} else
			{
				viewHolder = (userViewHolder) convertView.getTag();
			}

			viewHolder.userName.setText(mUserList.get(position).userName);
			viewHolder.userSuffix.setText(mUserList.get(position).whatsUp);

			// A null or empty URL shows the default avatar; any other URL is loaded through
			// ImageUtil.
			if (mUserList.get(position).profilePhotoUrl == null
					|| mUserList.get(position).profilePhotoUrl.equals(""))
			{
				viewHolder.userProfilePhoto
						.setImageResource(R.drawable.user_avatar_default);
			} else
			{
				ImageUtil.displayCommonImage(
						mUserList.get(position).profilePhotoUrl,
						viewHolder.userProfilePhoto);
			}
			return convertView;
		}

	}

	/**
	 * Adds paging on top of the row adapter; getPendingView supplies the loading row shown at the
	 * list end while a page is fetched.
	 */
	private class SearchEndlessAdapter extends EndlessAdapter
	{
		private List<ResponseSearchUserByKeyWord.InnerUserModel> mCachedResults;
		private List<ResponseSearchUserByKeyWord.InnerUserModel> mCachedTarget;

		public SearchEndlessAdapter()
		{
			super(new SearchUserListAdapter(SearchUserActivity2.this));
		}

		@Override
		protected View getPendingView(ViewGroup parent)
		{
			return (LayoutInflater.from(parent.getContext()).inflate(
					R.layout.cwac_endless, null));
		}

		@Override
		protected boolean cacheInBackground() throws Exception
		{
			// Reset before each request; onFailure turns it off so a failing network does not retry
			// endlessly.
			shouldAppendMore = true;
			// mUserList is null only before the first search; an empty list means this is the
			// first page of a new search.
			if (mUserList == null)
			{
				mUserList = new ArrayList<ResponseSearchUserByKeyWord.InnerUserModel>();
				pageIndex = 0;
			} else if (mUserList.size() == 0)
			{
				pageIndex = 0;
			}
			pageIndex++;
			// Cleared so that a failed or empty response leaves nothing for appendCachedData to
			// add.
			mCachedResults = null;
			// Captures which list this page was requested for, so a search started during the
			// request can be detected later.
			final List<ResponseSearchUserByKeyWord.InnerUserModel> target = mUserList;
			RequestSearchUserByKeyWord req = new RequestSearchUserByKeyWord(pageIndex, searchKey);
			// 137: 追加下一页, 136: 首次搜索
			NetworkUtil.syncGet(mUserList.size() > 0 ? 137 : 136, req.getParams(), 
					new AsyncHttpResponseHandler()
					{
						@Override
						public void onSuccess(int statusCode,
								Header[] headers, byte[] responseBody)
						{
							// View changes are posted to the UI thread because the response
							// handler may run on the background loading thread.
							runOnUiThread(new Runnable()
							{
								
								@Override
								public void run()
								{
									// 关闭搜索状态
									if (mSearchLoadingIcon.getVisibility() == View.VISIBLE)
									{
										mSearchLoadingIcon.setAnimation(null);
										mSearchLoadingIcon
												.setVisibility(View.INVISIBLE);
									}
								}
							});
							
							String jsonData = new String(responseBody);
							Gson gson = new Gson();
							ResponseSearchUserByKeyWord resp = gson.fromJson(jsonData, ResponseSearchUserByKeyWord.class);
							// A page counts only if it has at least one result and the first is
							// non-null; anything else sets shouldAppendMore to false and ends
							// paging.
							if (resp != null && resp.results != null && resp.results.size() > 0 && resp.results.get(0) != null)
							{
								mCachedResults = resp.results;
								mCachedTarget = target;
								shouldAppendMore = true;
							} else
							{
								shouldAppendMore = false;
							}
						}

						@Override
						public void onFailure(int statusCode,
								Header[] headers, byte[] responseBody,
								Throwable error)
						{
							shouldAppendMore = false;
							runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									if (mSearchLoadingIcon.getVisibility() == View.VISIBLE)
									{
										mSearchLoadingIcon.setAnimation(null);
										mSearchLoadingIcon
												.setVisibility(View.INVISIBLE);
									}
								}
							});
						}
					});
			// Relies on syncGet running the handler before returning, so shouldAppendMore holds
			// the result of this page; an empty or null first result, or a failed request, makes
			// the endless adapter stop asking for more pages.
			return shouldAppendMore;
		}

		@Override
		protected void appendCachedData()
		{
			// Identity comparison: results are added only if the list they were fetched for is
			// still the current one.
			if (mCachedResults != null && mCachedTarget == mUserList)
			{
				mUserList.addAll(mCachedResults);
			}
			mCachedResults = null;
			// Refreshes the list so appended rows, or the end of paging, become visible.
			notifyDataSetChanged();
		}
	}

	private TextWatcher textWatcher = new TextWatcher()
	{

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count)
		{

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after)
		{

		}

		@Override
		public void afterTextChanged(Editable s)
		{

		}

	};

	@Override
	protected void onResume()
	{
		super.onResume();
		CommonUtil.whenOnResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		CommonUtil.whenOnPause(this);
	}

	@Override
	public void startActivity(Intent intent)
	{
		super.startActivity(intent);
		// Applied right after starting so the new screen scales in while this one stays still.
		overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
	}

	@Override
	public void finish()
	{
		super.finish();
		// Disables both the enter and exit animations on close.
		overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
	}

	@Override
	protected void onDestroy()
	{
		// Each collected search term is reported once, when the activity ends.
		for(int i = 0; i < mSentList.size(); i++){
				StatisticsUtil.markSearchUser(this, mSentList.get(i));
		}
		super.onDestroy();
	}

}
