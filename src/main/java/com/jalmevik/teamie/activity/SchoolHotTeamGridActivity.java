/*
 * Shows a grid of a league's hot teams, identified by ClubLeagueActivity.mLeagueId, where each
 * cell can follow or unfollow its team. Teams arrive in pages: the endless adapter fetches the
 * next page on a background thread using the current list size as the offset and appends it on the
 * main thread. A swipe refresh fetches from offset 0, replaces the list and restarts appending.
 * mCampusHotClubList and mChangingList are parallel lists that every add and remove keeps the same
 * length, and shouldAppendMore, set by the fetch callbacks, decides whether paging continues.
 */
package com.jalmevik.teamie.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.commonsware.cwac.endless.EndlessAdapter;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.manager.LocalNotificationManager;
import com.jalmevik.teamie.manager.ThemeManager;
import com.jalmevik.teamie.model.TeamModel;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestFollowTeam;
import com.jalmevik.teamie.protocol.request.RequestGetHotTeamsBySchoolId;
import com.jalmevik.teamie.protocol.request.RequestUnfollowTeam;
import com.jalmevik.teamie.protocol.response.ResponseGetRecommendedTeams;
import com.jalmevik.teamie.protocol.response.ResponseToPost;
import com.jalmevik.teamie.util.CommonUtil;
import com.jalmevik.teamie.util.ImageUtil;
import com.jalmevik.teamie.util.JurisdictionUtil;
import com.jalmevik.teamie.util.PreferenceUtil;
import com.jalmevik.teamie.view.base.CircleImageViewWithRim;
import com.jalmevik.teamie.view.base.TMITextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class SchoolHotTeamGridActivity extends Activity {
	GridView mGridView;
	/**
	 * Wraps clubGridAdapter; notifyDataSetChanged on it redraws the grid and also leaves the
	 * endless adapter's trailing loading cell in place.
	 */
	private mEndlessAdapter mAdapter;
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Result of the last fetch: cacheInBackground returns it, so paging continues only while it is
	 * true, and a non-empty refresh sets it back to true.
	 */
	private boolean shouldAppendMore = true;
	/**
	 * Teams in the order the server returned them; its size is the offset sent for the next page.
	 */
	private List<TeamModel> mCampusHotClubList = new ArrayList<TeamModel>();
	/**
	 * One flag per team, true while a follow or unfollow request for that team is in flight;
	 * getTeamView shows the loading icon for a true flag.
	 */
	private List<Boolean> mChangingList = new ArrayList<Boolean>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeManager.setCurrentTheme(this);
		setContentView(R.layout.activity_school_hot_team);
		
		setupTitleActionBar();
		
		mGridView = (GridView) findViewById(R.id.gridViewSchoolHotTeam);
		mAdapter = new mEndlessAdapter();
		
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout_in_discovery_activity);
		swipeRefreshLayout.setColorScheme(R.color.tmi_yellow);
		
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Offset 0 makes the reply the first page, so it replaces the list rather than
				// extending it.
				RequestGetHotTeamsBySchoolId req = new RequestGetHotTeamsBySchoolId(PreferenceUtil.getCurrentUserId(),
						ClubLeagueActivity.mLeagueId, 0, 0);
				NetworkUtil.asyncPost(173, req, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						// The spinner is stopped first, and onFailure stops it too, so it never
						// stays on after a reply.
						swipeRefreshLayout.setRefreshing(false);
						String jsonData = new String(responseBody);
				        ResponseGetRecommendedTeams resp = new Gson().fromJson(jsonData, ResponseGetRecommendedTeams.class);

				        // A non-empty reply replaces both lists with one false flag per team, and
				        // restartAppending lets paging resume from the new size; for example, 20
				        // teams back means the next page is requested from offset 20. An empty
				        // result only clears the grid and leaves shouldAppendMore and paging as
				        // they were.
				        if (resp != null && resp.results != null) {
				        	mCampusHotClubList.clear();
				        	mChangingList.clear();
				        	if (resp.results.isEmpty()) {
				        		mAdapter.notifyDataSetChanged();
				        	} else {
				        		shouldAppendMore = true;
					        	mCampusHotClubList.addAll(resp.results);
					        	for (int i = 0; i < mCampusHotClubList.size(); i++) {
					        		mChangingList.add(false);
					        	}
					        	mAdapter.notifyDataSetChanged();
					        	mAdapter.restartAppending();
				        	}
				        } else {//返回错误
				        	// A body that is not a team list is parsed again as a plain code
				        	// reply: 4002 or 1003 forces a logout, code 1 empties the grid, and
				        	// every error case stops paging.
				        	ResponseToPost resp_err = new Gson().fromJson(new String(responseBody), ResponseToPost.class);
				        	if (resp_err != null && (resp_err.getCode() == 4002 || resp_err.getCode() == 1003)) {
				        		JurisdictionUtil.ForceLogOut(SchoolHotTeamGridActivity.this);
					        }
				        	if (resp_err != null && resp_err.getCode() == 1) {
				        		mCampusHotClubList.clear();
					        	mChangingList.clear();
					        	mAdapter.notifyDataSetChanged();
				        	}
				        	shouldAppendMore = false;
				        }
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						// On failure the current list and paging state are kept.
						swipeRefreshLayout.setRefreshing(false);
					}
				});
			}
			
		});
        
		mGridView.setAdapter(mAdapter);
        
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions past the end of the list, such as the endless adapter's trailing
				// loading cell, open nothing.
				if (position >= mCampusHotClubList.size()) {
					return;
				}
				TeamModel thisTeam = mCampusHotClubList.get(position);
					
					Intent intent = new Intent(SchoolHotTeamGridActivity.this, TeamActivity.class);
					// TeamModel must be Serializable or Parcelable for this putExtra to compile;
					// the team page receives the whole model under "team".
					intent.putExtra("team", thisTeam);
	                startActivityForResult(intent, 0);
			}
		});
		
	}

	/**
	 * Replaces the stock action bar with a custom view; the buttons are found through the
	 * activity's findViewById because that view is attached to the window.
	 */
	private void setupTitleActionBar() {
		getActionBar().setDisplayHomeAsUpEnabled(false);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setHomeButtonEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setCustomView(LayoutInflater.from(this).inflate(R.layout.actionbar_common_text_with_image_button, null));
        
        ImageButton backButton = (ImageButton) findViewById(R.id.buttonLeft);
        TMITextView textTitle = (TMITextView) findViewById(R.id.textViewTitle);
        ImageButton rightButton = (ImageButton) findViewById(R.id.buttonRight);
        
        // INVISIBLE rather than GONE keeps the right button's space in the layout.
        rightButton.setVisibility(View.INVISIBLE);
        
        backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
        textTitle.setText("热门Club");
	}
	
	/**
	 * Looks the team up again by indexOf, which uses TeamModel.equals, so the flag is cleared
	 * wherever the team now sits; if a refresh or deletion removed it, the -1 index is skipped and
	 * nothing changes.
	 */
	private void clearChanging(TeamModel team) {
		int index = mCampusHotClubList.indexOf(team);
		if (index >= 0) {
			mChangingList.set(index, false);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		CommonUtil.whenOnResume(this);
		// Registered here and unregistered only in onDestroy, so a deletion broadcast while
		// another screen such as TeamActivity is on top still reaches this grid.
		LocalNotificationManager.registerTeamReceiver(this, mBroadcastReceiver);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		CommonUtil.whenOnPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalNotificationManager.unregisterTeamReceiver(this, mBroadcastReceiver);
	}
	
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Every startActivity from this screen gets the scale-in transition, and finish below
		// pairs it with a scale-out.
		overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.scale_out);
	}
	
	/**
	 * Acts only on a "deleteTeam" message carrying a teamId; -1, the default for a missing extra,
	 * is ignored, and every entry with that id is removed.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override 
        public void onReceive(Context context, final Intent intent) {
    		String msgTeamIs = intent.getStringExtra("message");
    		if (msgTeamIs.equals("deleteTeam")) {
    			int teamId = intent.getIntExtra("teamId", -1);
    			if (teamId != -1) {
    				// The flag is removed with its team so mChangingList stays index-aligned, and i
    				// steps back so the element that slides into slot i is checked too.
    				for (int i = 0; i < mCampusHotClubList.size(); i++) {
    					if (mCampusHotClubList.get(i).getTeamId() == teamId) {
    						mCampusHotClubList.remove(i);
    						mChangingList.remove(i);
    						i--;
    					}
    				}
    				mAdapter.notifyDataSetChanged();
    			}
    		}
        }
    };
    
	/**
	 * Reads the outer lists directly, so its count is exactly the number of teams; the endless
	 * adapter adds the loading cell after these.
	 */
	private class clubGridAdapter extends BaseAdapter {

		private LayoutInflater mInflater = null;

		public clubGridAdapter() {
			mInflater = LayoutInflater.from(SchoolHotTeamGridActivity.this);
		}

		@Override
		public int getCount() {
			return mCampusHotClubList.size();
		}

		@Override
		public Object getItem(int position) {
			// Positions outside the list give null instead of throwing.
			return (position < mCampusHotClubList.size()) ? mCampusHotClubList
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// The item id is the position, not the team id.
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			return getTeamView(position, convertView, parent);
		}

		public View getTeamView(final int position, View convertView, ViewGroup parent) {
			TeamViewHolder viewHolder;
			// A recycled cell reuses its cached holder; only a new cell or one with no tag is
			// inflated and looked up again.
			if (convertView != null && convertView.getTag() != null) {
				viewHolder = (TeamViewHolder) convertView.getTag();
			} else {
				convertView = mInflater.inflate(R.layout.gridview_item_team,
						null);
				viewHolder = new TeamViewHolder();
				viewHolder.imageViewTeamLogo = (CircleImageViewWithRim) convertView.findViewById(R.id.imageViewTeamLogo);
				viewHolder.textViewTeamName = (TMITextView) convertView.findViewById(R.id.textViewTeamName);
	            viewHolder.textViewTeamDisplayId = (TMITextView) convertView.findViewById(R.id.textViewTeamDisplayId);
	            viewHolder.textViewMemberSum = (TMITextView) convertView.findViewById(R.id.textViewMemberSum);
	            viewHolder.textViewFollowerSum = (TMITextView) convertView.findViewById(R.id.textViewFollowerSum);
	            viewHolder.imageViewRedDot =(ImageView) convertView.findViewById(R.id.imageViewRedDot);
	            viewHolder.btnRelation = (ImageView) convertView.findViewById(R.id.btn_relation);
	            viewHolder.iconLoading = (ImageView) convertView.findViewById(R.id.icon_loading_round);
	            convertView.setTag(viewHolder);
			}
			final TeamModel tmpTeamModel = (TeamModel) getItem(position);
            // A missing or empty logo URL sets the default image, which also replaces any logo
            // left over from a recycled cell.
            if (tmpTeamModel.getLogoUrl() != null && !tmpTeamModel.getLogoUrl().equalsIgnoreCase("")) {
            	ImageUtil.displayCommonImage(tmpTeamModel.getLogoUrl(), viewHolder.imageViewTeamLogo);
            } else {
            	viewHolder.imageViewTeamLogo.setImageResource(R.drawable.team_logo_default_middle);
            }
        	viewHolder.textViewTeamName.setText(tmpTeamModel.getTeamName());
        	viewHolder.textViewTeamDisplayId.setText(tmpTeamModel.getTeamDisplayId());
        	viewHolder.textViewMemberSum.setText(tmpTeamModel.getMemberSum() + " 成员");
        	viewHolder.textViewFollowerSum.setText(tmpTeamModel.getFollowerSum() + " 关注");
        	viewHolder.imageViewRedDot.setVisibility(View.INVISIBLE);
        	// Relation 0 shows a follow button, 1 shows a following button that unfollows, and 2,
        	// 32 and 64 show a joined button that cannot be clicked. Any other value leaves the
        	// button's image, visibility and listener as the recycled cell had them.
        	switch (tmpTeamModel.getRelationType()) {
        	case 0:
        		viewHolder.btnRelation.setVisibility(View.VISIBLE);
        		viewHolder.btnRelation.setImageResource(R.drawable.relation_btn_follow_round);
        		viewHolder.btnRelation.setClickable(true);
        		// The listener captures the team; when the reply arrives its flag is cleared at the
        		// team's current index, so a refresh or removal meanwhile does not hit another team.
        		viewHolder.btnRelation.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The flag is set and the grid redrawn before the request goes out, so the
						// loading icon shows while it is in flight.
						mChangingList.set(position, true);
						mAdapter.notifyDataSetChanged();
				        RequestFollowTeam req = new RequestFollowTeam(PreferenceUtil.getCurrentUserId(), tmpTeamModel.getTeamId());
						NetworkUtil.asyncPost(13, req, new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
								clearChanging(tmpTeamModel);
								String jsonData = new String(responseBody);
						        ResponseToPost resp = new Gson().fromJson(jsonData, ResponseToPost.class);
						        // Only code 0 changes the relation to followed; any other code, or
						        // a failure, only redraws to hide the loading icon.
						        if (resp != null && resp.getCode() == 0) {
						        	tmpTeamModel.setRelationType(1);
						        	mAdapter.notifyDataSetChanged();
						        } else {
						        	mAdapter.notifyDataSetChanged();
						        }
							}
							
							@Override
							public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
								clearChanging(tmpTeamModel);
								mAdapter.notifyDataSetChanged();
							}
						});
					}
				});
        		break;
        	case 1:
        		viewHolder.btnRelation.setVisibility(View.VISIBLE);
        		viewHolder.btnRelation.setImageResource(R.drawable.relation_btn_following_round);
        		viewHolder.btnRelation.setClickable(true);
        		viewHolder.btnRelation.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Mirrors the follow branch: the flag shows the loading icon, and the
						// reply clears it through clearChanging.
						mChangingList.set(position, true);
						mAdapter.notifyDataSetChanged();
				        RequestUnfollowTeam req = new RequestUnfollowTeam(PreferenceUtil.getCurrentUserId(), tmpTeamModel.getTeamId());
						NetworkUtil.asyncPost(14, req, new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
								clearChanging(tmpTeamModel);
								String jsonData = new String(responseBody);
						        ResponseToPost resp = new Gson().fromJson(jsonData, ResponseToPost.class);
						        // Only code 0 changes the relation back to 0, so the cell shows
						        // the follow button again.
						        if (resp != null && resp.getCode() == 0) {
						        	tmpTeamModel.setRelationType(0);
						        	mAdapter.notifyDataSetChanged();
						        } else {
						        	mAdapter.notifyDataSetChanged();
						        }
							}
							
							@Override
							public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
								clearChanging(tmpTeamModel);
								mAdapter.notifyDataSetChanged();
							}
						});
					}
				});
        		break;
        	case 2:
        	case 32:
        	case 64:
        		viewHolder.btnRelation.setVisibility(View.VISIBLE);
        		viewHolder.btnRelation.setImageResource(R.drawable.relation_btn_joined_round);
        		viewHolder.btnRelation.setClickable(false);
        		break;
        	}
        	
        	// Relies on mChangingList being at least as long as the team list at this position.
        	if (mChangingList.get(position)) {
				viewHolder.iconLoading.setVisibility(View.VISIBLE);
			} else {
				// Any animation on the icon is cleared before it is hidden, so a recycled cell
				// does not keep spinning.
				viewHolder.iconLoading.setAnimation(null);
	        	viewHolder.iconLoading.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
		
		/**
		 * Inflates a fresh check-more cell on every call, with no recycling and no data bound.
		 */
		public View getBaseView(int position, View convertView, ViewGroup parent) {
			return mInflater.inflate(R.layout.gridview_item_check_more_team, null);
		}
		
		/**
		 * Caches the cell's child views so a recycled cell skips the findViewById lookups.
		 */
		public class TeamViewHolder{
			CircleImageViewWithRim imageViewTeamLogo;
            TMITextView textViewTeamName;
            TMITextView textViewTeamDisplayId;
            TMITextView textViewMemberSum;
            TMITextView textViewFollowerSum;
            ImageView imageViewRedDot;
            ImageView btnRelation;
            ImageView iconLoading;
		}
	}
	
	/**
	 * When its loading cell is shown, the endless adapter calls cacheInBackground off the main
	 * thread, then appendCachedData on the main thread; a false result from cacheInBackground
	 * stops paging and removes the loading cell until restartAppending.
	 */
	private class mEndlessAdapter extends EndlessAdapter{

		/**
		 * The page fetched in the background, with the list size it was requested from.
		 */
		private List<TeamModel> mPendingTeams;
		private int mPendingFrom;

		public mEndlessAdapter() {
			super(new clubGridAdapter());
		}

		@Override
		protected View getPendingView(ViewGroup parent) {
			View row = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.cwac_endless_for_grid, null);
			return(row);
		}
		
		@Override
		protected boolean cacheInBackground() throws Exception {
			// The offset is the current list size; for example, with 40 teams shown the request
			// starts at 40 and uses request code 174, while an empty list uses 173, the same code
			// as a refresh.
			mPendingFrom = mCampusHotClubList.size();
			RequestGetHotTeamsBySchoolId req = new RequestGetHotTeamsBySchoolId(PreferenceUtil.getCurrentUserId(),
					ClubLeagueActivity.mLeagueId, mPendingFrom, 0);
			NetworkUtil.syncPost((mPendingFrom > 0) ? 174 : 173, req, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					String jsonData = new String(responseBody);
			        ResponseGetRecommendedTeams resp = new Gson().fromJson(jsonData, ResponseGetRecommendedTeams.class);
			        // Only a non-empty page keeps paging going; an empty or error reply stops it,
			        // and codes 4002 and 1003 force a logout, as in a refresh.
			        if (resp != null && resp.results != null && !resp.results.isEmpty()) {
			        	// Kept aside until appendCachedData adds them on the main thread.
			        	mPendingTeams = resp.results;
			        	shouldAppendMore = true;
			        } else {
			        	ResponseToPost resp_err = new Gson().fromJson(new String(responseBody), ResponseToPost.class);
			        	if (resp_err != null && (resp_err.getCode() == 4002 || resp_err.getCode() == 1003)) {
			        		JurisdictionUtil.ForceLogOut(SchoolHotTeamGridActivity.this);
				        }
			        	shouldAppendMore = false;
			        }
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					shouldAppendMore = false;
				}
			});
			// Returns whatever shouldAppendMore holds once syncPost returns; false ends paging
			// until a refresh calls restartAppending.
			return shouldAppendMore;
		}

		@Override
		protected void appendCachedData() {
			// Called by the endless adapter on the main thread after cacheInBackground, so the
			// page fetched in the background is added here. mChangingList grows by the same
			// amount and stays index-aligned with mCampusHotClubList. A page fetched for another
			// list size (a refresh or deletion meanwhile) is dropped and loaded again.
			if (mPendingTeams != null && mPendingFrom == mCampusHotClubList.size()) {
				mCampusHotClubList.addAll(mPendingTeams);
				for (int i = 0; i < mPendingTeams.size(); i++) {
					mChangingList.add(false);
				}
			}
			// Cleared even when the page was dropped, so a later call cannot append a stale page.
			mPendingTeams = null;
			notifyDataSetChanged();
		}
	}
}
