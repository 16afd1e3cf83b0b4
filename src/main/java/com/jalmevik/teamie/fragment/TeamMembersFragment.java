/*
 * Shows a team's members in a pull-to-refresh list that loads further pages as the user scrolls.
 * Everything reads the shared mMemberList. The inner BaseAdapter draws one row per member plus a
 * footer row. The endless wrapper fetches the next page in cacheInBackground and adds it in
 * appendCachedData. The swipe-refresh handler replaces the list with the first page. The
 * shouldAppendMore flag, set by each response, decides whether paging continues and which footer
 * layout is drawn.
 */
package com.jalmevik.teamie.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.commonsware.cwac.endless.EndlessAdapter;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.activity.TeamActivity;
import com.jalmevik.teamie.activity.UserHomepageActivity;
import com.jalmevik.teamie.model.MemberModel;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestGetMembersByTeamId3;
import com.jalmevik.teamie.protocol.response.ResponseGetMembersByTeamId;
import com.jalmevik.teamie.protocol.response.ResponseToPost;
import com.jalmevik.teamie.util.CommonUtil;
import com.jalmevik.teamie.util.ImageUtil;
import com.jalmevik.teamie.util.JurisdictionUtil;
import com.jalmevik.teamie.util.PreferenceUtil;
import com.jalmevik.teamie.util.ToastUtil;
import com.jalmevik.teamie.view.base.TMITextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Tapping a member row opens that user's homepage; startActivity is overridden so every launch
 * from here uses the scale-in transition.
 */
public class TeamMembersFragment extends ListFragment {

	/**
	 * Host activity, kept so each request can read the team id from its mTeamModel.
	 */
	private TeamActivity mTeamActivity;
	private CwacEndlessAdapter mAdapter;
	/**
	 * Starts true so the endless adapter fetches the first page. Every response handler rewrites
	 * it, and getView reads it to pick the footer layout.
	 */
	private boolean shouldAppendMore = true;
	/**
	 * Single backing list shared by both adapters and the refresh handler; cacheInBackground only
	 * reads its last element to build the paging cursor.
	 */
	private List<MemberModel> mMemberList = new ArrayList<MemberModel>();
	/**
	 * Paging cursor: createTime and relationType of the last loaded member, or 0 and 0 when the
	 * list is empty.
	 */
	long mPreviousTime;
	int mPreviousRelationType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be a TeamActivity; any other host throws
        // ClassCastException here.
        mTeamActivity = (TeamActivity) getActivity();
        // The adapter is set in onCreate, before any view exists; ListFragment binds it to the
        // list view once that view is created.
        mAdapter = new CwacEndlessAdapter();
        setListAdapter(mAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
    	View view;
    	if (CommonUtil.afterKitKat())
    		view = inflater.inflate(R.layout.fragment_team_members, container, false);
    	else
    		view = inflater.inflate(R.layout.fragment_team_members_old, container, false);
		final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.swipeRefreshLayout_notification);
		swipeRefreshLayout.setColorScheme(R.color.tmi_yellow);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Refresh always asks for the first page, with cursor 0L and 0 on endpoint 155,
				// the same request cacheInBackground makes when the list is empty.
				RequestGetMembersByTeamId3 req = new RequestGetMembersByTeamId3(
						PreferenceUtil.getCurrentUserId(), mTeamActivity.mTeamModel.getTeamId(), 0L, 0);
				NetworkUtil.asyncGet(155,
						req.getParams(), new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers,
									byte[] responseBody) {
								swipeRefreshLayout.setRefreshing(false);
								String jsonData = new String(responseBody);
								ResponseGetMembersByTeamId resp = new Gson()
										.fromJson(jsonData,
												ResponseGetMembersByTeamId.class);
								// Only a non-empty result replaces the list. An empty or
								// unparsable body is parsed again as an error response.
								if (resp != null && resp.results != null && !resp.results.isEmpty()) {
									mMemberList.clear();
									mMemberList.addAll(resp.results);
									// The results are known to be non-empty here, so this always
									// sets true.
									shouldAppendMore = resp.results.size() > 0;
									mAdapter.notifyDataSetChanged();
									// Re-enables the endless adapter after an earlier page ended
									// paging, so scrolling to the bottom fetches again.
									mAdapter.restartAppending();
								} else {
									// judge whether be forced to log out
									ResponseToPost resp_err = new Gson()
											.fromJson(new String(responseBody),
													ResponseToPost.class);
									// Error code 4002 or 1003 logs the user out; any other error
									// only ends paging.
									if (resp_err != null
											&& (resp_err.getCode() == 4002
											|| resp_err.getCode() == 1003)) {
										JurisdictionUtil.ForceLogOut(getActivity());
									}
									// The refresh spinner was already stopped above, so both
									// branches clear it before anything else.
									shouldAppendMore = false;
								}
							}

							@Override
							public void onFailure(int statusCode, Header[] headers,
									byte[] responseBody, Throwable error) {
								// A transport failure shows a toast but leaves the list and
								// shouldAppendMore untouched.
								ToastUtil.show(getActivity(), statusCode);
								swipeRefreshLayout.setRefreshing(false);
							}
						});
			}
		});

        return view;
    }

    @Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Positions at or past the list size are the footer or the endless adapter's
				// pending row, so taps there are ignored.
				if (position < mMemberList.size()) {
					Intent intent = new Intent(getActivity(),
							UserHomepageActivity.class);
					intent.putExtra("userId", mMemberList.get(position)
							.getUserId());
					intent.putExtra("userName", mMemberList.get(position)
							.getUserName());
					startActivity(intent);
				}
			}
		});
	}

  	private class TeamMembersListViewAdapter extends BaseAdapter {

  		/**
  		 * 布局绘制
  		 */
  		private LayoutInflater mInflater = null;

  		public TeamMembersListViewAdapter(Context context) {
  			this.mInflater = LayoutInflater.from(context);
  		}

  		/**
  		 * 获取list条数
  		 */
  		@Override
  		public int getCount() {
  			// One extra row for the footer. With 3 members this returns 4: positions 0 to 2 are
  			// members and position 3 is the footer.
  			return mMemberList.size() + 1;
  		}

  		/**
  		 * 获取指定条目
  		 */
  		@Override
  		public Object getItem(int position) {
  			// Returns null for the footer position, and for every position while the list is
  			// empty.
  			if (position != mMemberList.size() && mMemberList.size() > 0) {
  				return mMemberList.get(position);
  			} else {
  				return null;
  			}
  		}
  		
  		/**
  		 * 最后一行为底部提示行
  		 */
  		public int getItemViewType(int position) {
  			// Only the position right after the last member is type 1, the footer.
  			if (position != mMemberList.size()) {
  				return 0;
  			} else {
  				return 1;
  			}
  		}

  		/**
  		 * 获取指定Item的id
  		 */
  		@Override
  		public long getItemId(int position) {
  			return position;
  		}

  		/**
  		 * 获取条目视图
  		 */
  		@Override
  		public View getView(int position, View convertView, ViewGroup parent) {

  			ViewHolder viewHolder = null;

  			if (getItemViewType(position) == 0) {

	  			// A recycled view is reused only if its tag holds a member holder. Footer rows are
	  			// inflated without a tag, so they fail this check and a fresh member row is
	  			// inflated.
	  			if (convertView != null && convertView.getTag() != null && ((ViewHolder) convertView.getTag()).imageViewUserProfilePhoto != null) {
	  				viewHolder = (ViewHolder) convertView.getTag();
	  			} else {
	  				convertView = mInflater.inflate(R.layout.listview_item_user_common, null);
	  				viewHolder = new ViewHolder();
	  				viewHolder.imageViewUserProfilePhoto = (ImageView) convertView.findViewById(R.id.imageViewUserProfilePhoto);
	  				viewHolder.imageViewGender = (ImageView) convertView.findViewById(R.id.imageViewGender);
	  				viewHolder.textViewUserName = (TMITextView) convertView.findViewById(R.id.textViewUserName);
	  				viewHolder.textViewTime = (TMITextView) convertView.findViewById(R.id.textViewTime);
	  				viewHolder.textViewRelation = (TMITextView) convertView.findViewById(R.id.textViewRelation);
	
	  				convertView.setTag(viewHolder);
	  			}
	  			MemberModel tmpUserModel = mMemberList.get(position);
				// A null or empty photo URL falls back to the default avatar drawable.
				if (tmpUserModel.getProfilePhotoUrl() != null && !tmpUserModel.getProfilePhotoUrl().equals("")) {
					ImageUtil.displayCommonImage(tmpUserModel.getProfilePhotoUrl(),
							viewHolder.imageViewUserProfilePhoto);
				} else {
					viewHolder.imageViewUserProfilePhoto.setImageResource(R.drawable.user_avatar_default);
				}
				// Gender codes 1, 2 and 0 each select a gender icon drawable.
				if(tmpUserModel.getGender() == 1){
					viewHolder.imageViewGender.setImageResource(R.drawable.gender_icon_male);
				} else if(tmpUserModel.getGender() == 2){
					viewHolder.imageViewGender.setImageResource(R.drawable.gender_icon_female);
				} else if(tmpUserModel.getGender() == 0) {
					viewHolder.imageViewGender.setImageResource(R.drawable.gender_icon_secret);
				}
				viewHolder.textViewUserName.setText(tmpUserModel.getUserName());
				viewHolder.textViewTime.setText(CommonUtil.getFriendlyTime(tmpUserModel.getCreateTime()));
				
				// The member's relationType chooses the label text, colour and background through
				// setStyle.
				setStyle(tmpUserModel.relationType, viewHolder.textViewRelation);
  			} else {
  				// Once paging has ended the footer shows the no-more-data layout; otherwise it
  				// shows an empty placeholder row.
  				if (!shouldAppendMore) {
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
  		
  		/**
  		 * Caches the row's child views so a reused row skips the findViewById lookups.
  		 */
  		private class ViewHolder {
			ImageView imageViewUserProfilePhoto;
			TMITextView textViewUserName;
			TMITextView textViewTime;
			TMITextView textViewRelation;
			ImageView imageViewGender;
  		}
  		
	}

	// wrap it to use endless
	private class CwacEndlessAdapter extends EndlessAdapter {
		// Page fetched in the background, appended to mMemberList on the UI thread.
		private volatile List<MemberModel> mCachedMembers;
		// Error text from the background request, shown on the UI thread.
		private volatile String mErrorMessage;

		/**
		 * Wraps the member adapter. This runs from onCreate, where getActivity() is already
		 * attached.
		 */
		public CwacEndlessAdapter() {
			super(new TeamMembersListViewAdapter(getActivity()));
		}

		@Override
		protected View getPendingView(ViewGroup parent) {
			// The row shown at the list's end while cacheInBackground is running.
			View row = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.cwac_endless, null);

			return (row);
		}

		@Override
		protected boolean cacheInBackground() throws Exception {
			// The cursor comes from the last loaded member. For example, a last member with
			// createTime 1000 and relationType 32 gives a request with 1000 and 32 on endpoint
			// 156. An empty list sends 0 and 0 on endpoint 155.
			if (mMemberList.size() == 0) {
				mPreviousTime = 0;
				mPreviousRelationType = 0;
			} else {
				mPreviousTime = mMemberList.get(mMemberList.size() - 1).getCreateTime();
				mPreviousRelationType = mMemberList.get(mMemberList.size() - 1).getRelationType();
			}

			RequestGetMembersByTeamId3 req = new RequestGetMembersByTeamId3(
					PreferenceUtil.getCurrentUserId(),
					mTeamActivity.mTeamModel.getTeamId(),
					mPreviousTime,
					mPreviousRelationType);
			NetworkUtil.syncGet(mMemberList.size() > 0 ? 156
					: 155, req.getParams(),
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							String jsonData = new String(responseBody);
							ResponseGetMembersByTeamId resp = new Gson()
									.fromJson(jsonData,
											ResponseGetMembersByTeamId.class);
							// A page whose first element is null is also treated as having no
							// data.
							if (resp != null && resp.results != null && !resp.results.isEmpty() && resp.results.get(0) != null) {
								mCachedMembers = resp.results;
								shouldAppendMore = resp.results.size() > 0;
							} else {
								ResponseToPost resp_err = new Gson().fromJson(
										new String(responseBody),
										ResponseToPost.class);
								if (resp_err != null
										&& (resp_err.getCode() == 4002 
										|| resp_err.getCode() == 1003)) {
										// Unlike refresh, these codes do not log out here. Only
										// the description is kept, and appendCachedData shows it
										// as a toast.
										mErrorMessage = resp_err.getDescription();
								}
								shouldAppendMore = false;
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							// A failed request ends paging silently, with no message saved.
							shouldAppendMore = false;
						}
					});
			// syncGet runs the handler before returning, so this value reflects the response just
			// handled; a network failure ends paging.
			return shouldAppendMore;

		}

		@Override
		protected void appendCachedData() {
			// The cached page is taken and the field cleared before use, so a later call cannot
			// add the same page twice.
			List<MemberModel> cached = mCachedMembers;
			mCachedMembers = null;
			if (cached != null) {
				mMemberList.addAll(cached);
			}
			if (mErrorMessage != null) {
				// The activity may be gone if the fragment was detached while the background fetch
				// ran; the message is then dropped but still cleared.
				if (getActivity() != null) ToastUtil.show(getActivity(), mErrorMessage);
				mErrorMessage = null;
			}
			// Called even when no page arrived, so the footer redraws to match the current
			// shouldAppendMore.
			mAdapter.notifyDataSetChanged();
		}
	}
    
    /**
     * Relation codes 2, 32 and 64 each make the label visible and set its text, colour and
     * background drawable; any other code changes nothing.
     */
    @TargetApi(16)
    private void setStyle(int relation, TextView textView){
    	switch (relation) {
		case 2:
			textView.setVisibility(View.VISIBLE);
			textView.setText("成员");
			textView.setTextColor(Color.BLACK);
			textView.setBackgroundDrawable(null);
			break;
		case 32:
			textView.setVisibility(View.VISIBLE);
			textView.setText("管理员");
			textView.setTextColor(Color.BLACK);
			textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_member_relation_admin));
			break;
		case 64:
			textView.setVisibility(View.VISIBLE);
			textView.setText("会长");
			textView.setTextColor(Color.WHITE); 
			textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_member_relation_president));
			break;
		default:
			break;
		}
    }
    
    @Override
    public void startActivity(Intent intent) {
    	super.startActivity(intent);
    	// Runs after the launch so the scale-in animation applies to every activity started from
    	// this fragment, including the member homepage.
    	getActivity().overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
    }

}
