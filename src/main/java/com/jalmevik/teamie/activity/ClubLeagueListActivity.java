/*
 * Shows a paged list of leagues for the current user, loaded from the server under a custom action
 * bar. mLeagueList is the single data list: leagueEndlessAdapter fetches the next page in the
 * background and appends it, while a swipe refresh fetches from offset 0 and replaces the list.
 * LikeListAdapter, wrapped by the endless adapter, draws one row per league plus one trailing
 * footer row. shouldAppendMore is shared state that both loaders set and that picks how the footer
 * and pending row look. Tapping a league opens ClubLeagueActivity with its name and id.
 */
package com.jalmevik.teamie.activity;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.commonsware.cwac.endless.EndlessAdapter;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.manager.ThemeManager;
import com.jalmevik.teamie.model.LeagueModel;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestGetEnableLeagues;
import com.jalmevik.teamie.protocol.response.ResponseGetEnableLeagues;
import com.jalmevik.teamie.protocol.response.ResponseToPost;
import com.jalmevik.teamie.util.CommonUtil;
import com.jalmevik.teamie.util.ImageUtil;
import com.jalmevik.teamie.util.JurisdictionUtil;
import com.jalmevik.teamie.util.PreferenceUtil;
import com.jalmevik.teamie.util.ToastUtil;
import com.jalmevik.teamie.view.base.HomeSwipeRefreshLayout;
import com.jalmevik.teamie.view.base.TMITextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class ClubLeagueListActivity extends ListActivity {
	/**
	 * The one backing list that LikeListAdapter reads; the refresh replaces its contents and
	 * appendCachedData adds to its end.
	 */
	private List<LeagueModel> mLeagueList;
	private leagueEndlessAdapter mLeagueEndlessAdapter;
	/**
	 * Becomes false once a load returns no usable results or fails. The footer then shows the
	 * no-more-data row, and the pending row shows text2 instead of text1.
	 */
	private boolean shouldAppendMore   = true;
	 
	HomeSwipeRefreshLayout swipeRefreshLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is set before setContentView so the layout is inflated with it.
		ThemeManager.setCurrentTheme(this);
		setContentView(R.layout.activity_club_league_list);
		mLeagueList = new ArrayList<LeagueModel>();
		swipeRefreshLayout = (HomeSwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		setupActionBar();
		mLeagueEndlessAdapter = new leagueEndlessAdapter();
		// The endless adapter wraps LikeListAdapter, so the list shows league rows, the footer,
		// and a trailing pending row that triggers page loads.
		setListAdapter(mLeagueEndlessAdapter);
		
		swipeRefreshLayout.setColorScheme(R.color.tmi_yellow);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Always asks from offset 0, so the result is a fresh first page that replaces the
				// list rather than extending it.
				RequestGetEnableLeagues req = new RequestGetEnableLeagues(PreferenceUtil.getCurrentUserId(), 0);
				NetworkUtil.asyncPost(236, req, new AsyncHttpResponseHandler(){
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String jsonData = new String(responseBody);
						ResponseGetEnableLeagues resp = new Gson()
								.fromJson(jsonData,
										ResponseGetEnableLeagues.class);
						// A missing body, empty results or a null first entry all count as no
						// data. The body is then parsed again as a ResponseToPost to read an error
						// code, and either of two codes leads to JurisdictionUtil.ForceLogOut.
						if ((resp == null) || (resp.results == null) || (resp.results.size() <= 0) || (resp.results.get(0) == null)) {
							ResponseToPost resp_err = new Gson()
									.fromJson(new String(responseBody), ResponseToPost.class);
							if (resp_err != null
									&& (resp_err.getCode() == 4002 || resp_err
											.getCode() == 1003)) {
								JurisdictionUtil.ForceLogOut(getApplicationContext());
							}
							// Stops further appending; the list already shown is left as it was.
							shouldAppendMore = false;
						} else {
							mLeagueList.clear();
							mLeagueList.addAll(resp.results);
							shouldAppendMore = (resp.results.size() > 0) ? true : false;
							mLeagueEndlessAdapter.notifyDataSetChanged();
							// restartAppending lets the endless adapter load pages again after an
							// earlier load stopped it, and the next page then starts at the new
							// list size.
							mLeagueEndlessAdapter.restartAppending();
						}
						// The spinner is cleared here and in onFailure, so it stops after any
						// response.
						swipeRefreshLayout.setRefreshing(false);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// A failed request keeps the old list and only shows a toast.
						ToastUtil.show(ClubLeagueListActivity.this, "无网络连接");
						swipeRefreshLayout.setRefreshing(false);
					}
				});
			}
		});
	}

	
	/**
	 * Adds nothing to the default view creation and only delegates to the superclass.
	 */
	@Override
	@Nullable
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}

	private void setupActionBar() {
		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setHomeButtonEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		// The lookups below go through the activity, so they reach the buttons and title of this
		// custom view once it is set.
		getActionBar()
			.setCustomView(
					(LayoutInflater
							.from(this))
							.inflate(
									R.layout.actionbar_common_text_with_image_button,
									null));
    	ImageButton buttonLeft = (ImageButton) findViewById(R.id.buttonLeft);
    	buttonLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ClubLeagueListActivity.this.finish();
			}
		});
    	
    	
    	TMITextView textViewTitle = (TMITextView) findViewById(R.id.textViewTitle);
    	textViewTitle.setText("Club 联盟");
    	
    	ImageButton buttonRight = (ImageButton) findViewById(R.id.buttonRight);
    	// INVISIBLE rather than GONE, so the hidden button still takes up its space in the bar.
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
		// Every activity started from here uses the scale-in animation, including the league
		// screen opened from a row.
		overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
	}
	
	
	@Override
	public void finish() {
		super.finish();
		// Set after super.finish so the scale-out animation applies to this screen's exit; the
		// left bar button also goes through here.
		overridePendingTransition(0, R.anim.scale_out);
	}
	
	
	/**
	 * Pages through the cwac EndlessAdapter: cacheInBackground fetches off the UI thread and fills
	 * the mPending fields, and appendCachedData then uses them on the UI thread.
	 */
	private class leagueEndlessAdapter extends EndlessAdapter {
		private List<LeagueModel> mPendingLeagues;
		/**
		 * The list size at the moment the request was built. It serves as the request offset and
		 * is checked again before appending.
		 */
		private int mPendingOffset;
		private boolean mPendingAppendMore = true;

		public leagueEndlessAdapter() {
			super(new LikeListAdapter(ClubLeagueListActivity.this));
		}

		@Override
		protected View getPendingView(ViewGroup parent) {
			// A new row is built each time it is asked for. shouldAppendMore is read now, so the
			// row shows text1 while more pages may follow and text2 once appending has stopped.
			View row =LayoutInflater.from(parent.getContext())
					.inflate(R.layout.cwac_endless, null);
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
			// Reset before each page; a failed request sets it to false, so the adapter drops the
			// pending row instead of retrying at once.
			mPendingAppendMore = true;
			mPendingLeagues = null;
			// The next page starts after the rows already held. With 20 leagues shown the offset
			// is 20 and the load-more code is used; with none it is 0.
			mPendingOffset = mLeagueList.size();
			RequestGetEnableLeagues req = new RequestGetEnableLeagues(PreferenceUtil.getCurrentUserId(), mPendingOffset);
			
			// first page and load-more use different API codes
			NetworkUtil.syncPost((mPendingOffset > 0) ? 237 : 236, req, new AsyncHttpResponseHandler(){

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					String jsonData = new String(responseBody);
					ResponseGetEnableLeagues resp = new Gson()
							.fromJson(jsonData,
									ResponseGetEnableLeagues.class);
					// Same no-data test as the refresh path, including the error-code check. Here
					// it only ends appending and leaves mPendingLeagues null.
					if ((resp == null) || (resp.results == null) || (resp.results.size() <= 0) || (resp.results.get(0) == null)) {
							ResponseToPost resp_err = new Gson()
									.fromJson(new String(responseBody), ResponseToPost.class);
							if (resp_err != null
									&& (resp_err.getCode() == 4002 || resp_err
											.getCode() == 1003)) {
								JurisdictionUtil.ForceLogOut(getApplicationContext());
							}
						    mPendingAppendMore = false;
						} else {
							// Kept for appendCachedData, which appends rather than replacing,
							// since this adds the next page; only the swipe refresh clears the list.
							mPendingLeagues = resp.results;
							mPendingAppendMore = (resp.results.size() > 0) ? true : false;
						}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					mPendingAppendMore = false;
				}});
			// Read right after syncPost. True tells EndlessAdapter to keep the pending row for
			// another page, and false removes it.
			return mPendingAppendMore;
		}

		@Override
		protected void appendCachedData() {
			// Appends only if the list still has the size it had when the request was built. If a
			// swipe refresh replaced 20 rows with 10 in the meantime, offset 20 no longer matches
			// size 10 and the stale page is dropped.
			if (mPendingLeagues != null && mPendingOffset == mLeagueList.size()) {
				mLeagueList.addAll(mPendingLeagues);
			}
			mPendingLeagues = null;
			// The page result reaches the shared flag only here, on the UI thread, so the footer
			// changes together with the appended rows.
			shouldAppendMore = mPendingAppendMore;
			notifyDataSetChanged();
		}
	}
	
	
	/**
	 * Draws the leagues in mLeagueList followed by one footer row; it is used only inside
	 * leagueEndlessAdapter.
	 */
	private class LikeListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public LikeListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Type 0 is the footer at index size, and type 1 is a league. With 3 leagues,
			// positions 0 to 2 are type 1 and position 3 is type 0.
			return position == mLeagueList.size() ? 0 : 1;
		}

		@Override
		public int getCount() {
			// One more than the list so the footer always exists, even for an empty list, where it
			// is the only row.
			return mLeagueList.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			// The footer position maps to null. With an empty list the only position is the
			// footer, so no index is read out of range.
			return position == mLeagueList.size() ? null : ((mLeagueList.size() > 0) ? mLeagueList.get(position) : null);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View tmpView = null;

			switch (getItemViewType(position)) {

			case 0:
				tmpView = noMoreDataView(position, convertView, parent);
				break;
			case 1:
				tmpView = getLeagueView(position, convertView, parent);
			}

			return tmpView;
		}
		
		
		private class ViewHolder {
			RelativeLayout parentLayout;
			ImageView imageViewLeagueLogo;
			TextView textViewLeagueName;
			TextView textViewLeagueInfo;
		}

        private View getLeagueView(final int position, View convertView, ViewGroup parent) {
        	ViewHolder viewHolder;
    		// A recycled view without a ViewHolder tag is inflated again rather than cast.
    		if (convertView == null || convertView.getTag() == null) {
    			convertView = mInflater.inflate(R.layout.header_gridview_discovery, parent, false);
        	    viewHolder = new ViewHolder();
                viewHolder.parentLayout = (RelativeLayout) convertView.findViewById(R.id.buttonCampusPage);
      		    viewHolder.imageViewLeagueLogo = (ImageView) convertView.findViewById(R.id.imageViewSchoolCover);
      		    viewHolder.textViewLeagueName = (TextView) convertView.findViewById(R.id.textViewSchoolName);
      		    viewHolder.textViewLeagueInfo = (TextView) convertView.findViewById(R.id.textViewSchoolInfo);
			    convertView.setTag(viewHolder);
    		} else {
    			viewHolder = (ViewHolder) convertView.getTag();
    		}
    		// Contents and click listener are set on each bind, so a recycled row opens the league
    		// it currently shows.
    		final LeagueModel tmpLeague  =  (LeagueModel) getItem(position);
    		if (tmpLeague != null) {
        		// A null or empty background URL falls back to a bundled drawable instead of
        		// loading an image.
        		if (tmpLeague.getBackgroundUrl() == null || tmpLeague.getBackgroundUrl().equals("")) {
        			viewHolder.imageViewLeagueLogo.setImageResource(R.drawable.campus_title_ustc);
        		} else {
                    ImageUtil.displayCommonImage(tmpLeague.getBackgroundUrl(), viewHolder.imageViewLeagueLogo);
        		}
 		        viewHolder.textViewLeagueName.setText(tmpLeague.getLeagueName());
 		        viewHolder.textViewLeagueInfo.setText(tmpLeague.getTeamSum()+" Clubs · "+tmpLeague.getFeedSum()+" 帖 · "+tmpLeague.getUserSum() + " 人");
 		        viewHolder.parentLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ClubLeagueListActivity.this, ClubLeagueActivity.class);
						intent.putExtra("schoolName", tmpLeague.getLeagueName());
						intent.putExtra("leagueId", tmpLeague.getLeagueId());
						ClubLeagueListActivity.this.startActivity(intent);
					}
				});
    		}
    		
        	return convertView;
        }
        
        
        private View noMoreDataView(int position, View convertView, ViewGroup parent) {
        	// Inflates a new view on each call and ignores convertView. The no-more-data layout
        	// appears only when appending has stopped and at least one league is shown; otherwise
        	// an empty row is used.
        	return (!shouldAppendMore && mLeagueList.size() > 0) ? mInflater.inflate(
					R.layout.listview_item_feed_no_more_data, parent, false)
					: mInflater.inflate(R.layout.null_row_in_listview, parent,
							false);
        }
		
	}

}
