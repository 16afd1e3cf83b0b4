/*
 * Shows one list of the current user's teams, joined teams first and followed teams after, and
 * returns the tapped team to the caller. Two asynchronous GET requests each fill their own list
 * and refresh the shared adapter. The adapter and the click handler both map a position the same
 * way: below the joined count it indexes mJoinedTeam, otherwise it indexes mFollowedTeam shifted
 * by that count. The joined block therefore stays on top whichever response arrives first. A tap
 * returns teamId, teamName, teamLogo and slogan extras with result code 1, and finish and
 * startActivity add scale animations.
 */
package com.jalmevik.teamie.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.manager.ThemeManager;
import com.jalmevik.teamie.model.TeamModel;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestGetFollowedTeams;
import com.jalmevik.teamie.protocol.request.RequestGetJoinedTeams;
import com.jalmevik.teamie.protocol.response.ResponseGetFollowedTeams;
import com.jalmevik.teamie.protocol.response.ResponseGetJoinedTeams;
import com.jalmevik.teamie.util.CommonUtil;
import com.jalmevik.teamie.util.ImageUtil;
import com.jalmevik.teamie.util.PreferenceUtil;
import com.jalmevik.teamie.view.base.TMITextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class SelectClubActivity extends Activity {

	ListView mListView;
	SearchTeamListAdapter mAdapter;
	/**
	 * Joined teams always fill the first positions of the list, so the position arithmetic in the
	 * adapter and click handler depends on this list being read first.
	 */
	private List<TeamModel> mJoinedTeam = new ArrayList<TeamModel>();
	private List<TeamModel> mFollowedTeam = new ArrayList<TeamModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeManager.setCurrentTheme(this);
		setContentView(R.layout.activity_search_club);
		setupActionBar();

		((TMITextView)findViewById(R.id.searchHint)).setVisibility(View.INVISIBLE);

		mListView = (ListView)this.findViewById(R.id.commonTeamList);
		mAdapter = new SearchTeamListAdapter();
		mListView.setAdapter(mAdapter);
		
		// The list starts empty and fills only as the two responses arrive, so taps are possible
		// while one or both lists are still empty.
		getTeamList();
			
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
				Intent intent = new Intent();
				// Example: with 2 joined and 3 followed teams, position 1 reads mJoinedTeam index
				// 1 and position 3 reads mFollowedTeam index 3 - 2 = 1.
				if(i < mJoinedTeam.size()){
					intent.putExtra("teamId", mJoinedTeam.get(i).getTeamId());
					intent.putExtra("teamName", mJoinedTeam.get(i).getTeamName());
					intent.putExtra("teamLogo", mJoinedTeam.get(i).getLogoUrl());
					intent.putExtra("slogan", mJoinedTeam.get(i).getSlogan());
				}
				else if(i < mFollowedTeam.size()+mJoinedTeam.size()){
					intent.putExtra("teamId", mFollowedTeam.get(i-mJoinedTeam.size()).getTeamId());
					intent.putExtra("teamName", mFollowedTeam.get(i-mJoinedTeam.size()).getTeamName());
					intent.putExtra("teamLogo", mFollowedTeam.get(i-mJoinedTeam.size()).getLogoUrl());
					intent.putExtra("slogan", mFollowedTeam.get(i-mJoinedTeam.size()).getSlogan());
				}
				// Result code 1 is set for every tap; a position outside both ranges sends an
				// intent with no extras.
				setResult(1, intent);
				finish();
			}
		});
	}
	
	private void getTeamList(){
		// Followed teams are loaded here. The handler appends only when results is non-null,
		// non-empty and its first entry is non-null; otherwise the list keeps its current
		// contents.
		NetworkUtil.asyncGet(29,(new RequestGetFollowedTeams(PreferenceUtil.getCurrentUserId())).getParams(),new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Gson gson = new Gson();
				// The body is decoded with the platform default charset.
				String jsonData = new String(responseBody);

				ResponseGetFollowedTeams resp = gson.fromJson(jsonData, ResponseGetFollowedTeams.class);
				if (resp != null
						&& resp.results != null
						&& !resp.results.isEmpty()
						&& resp.results.get(0) != null) {
					// addAll appends rather than replaces, so this relies on getTeamList running
					// once, from onCreate.
					mFollowedTeam.addAll(resp.results);
					mAdapter.notifyDataSetChanged();
				}
			}

			// Failures are ignored, and the list simply lacks the followed block.
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
			
		});
		
		// Joined teams are loaded here. Even if this response lands after the followed one, the
		// adapter still shows these rows first.
		NetworkUtil.asyncGet(28,(new RequestGetJoinedTeams(PreferenceUtil.getCurrentUserId())).getParams(),new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Gson gson = new Gson();
				String jsonData = new String(responseBody);

				ResponseGetJoinedTeams resp = gson.fromJson(jsonData, ResponseGetJoinedTeams.class);
				if (resp != null
						&& resp.results != null
						&& !resp.results.isEmpty()
						&& resp.results.get(0) != null) {
					mJoinedTeam.addAll(resp.results);
					mAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
			
		});
	}

	/**
	 * The title and buttons are looked up after setCustomView, because they exist only once the
	 * custom action bar layout has been inflated and installed.
	 */
	private void setupActionBar() {
		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setHomeButtonEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setCustomView(
		        LayoutInflater.from(this)
		            .inflate(R.layout.actionbar_common_text_with_image_button, null));
		
		((TMITextView)findViewById(R.id.textViewTitle)).setText("选择要推荐的 Club");
		ImageButton buttonLeft = (ImageButton)findViewById(R.id.buttonLeft);
		buttonLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ImageButton buttonRight = (ImageButton)findViewById(R.id.buttonRight);
		// INVISIBLE rather than GONE keeps the button's space, so the title stays where the layout
		// places it.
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
		protected void onDestroy() {
		super.onDestroy();
		}
	   
	   /**
	    * Every activity started from here enters with scale_in while this one stays still.
	    */
	   @Override
		public void startActivity(Intent intent){
			super.startActivity(intent);
			overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
		}
		
		/**
		 * overridePendingTransition is called after super.finish so the scale_out exit animation
		 * applies to this close.
		 */
		@Override
		public void finish(){
			super.finish();
			overridePendingTransition(0, R.anim.scale_out);
		}
	
	/**
	 * Reads the activity's two lists directly, so notifyDataSetChanged is enough to show newly
	 * appended teams.
	 */
	private class SearchTeamListAdapter extends BaseAdapter {

		private LayoutInflater mInflater = null;

		public SearchTeamListAdapter() {
			mInflater = LayoutInflater.from(SelectClubActivity.this);
		}

		@Override
		public int getCount() {
			// Joined and followed entries are counted together, matching the two index ranges used
			// by getItem.
			return mJoinedTeam.size()+mFollowedTeam.size();
		}

		@Override
		public Object getItem(int i) {
			// Returns null for positions at or beyond the combined size.
			if(i < mJoinedTeam.size()){
				return mJoinedTeam.get(i);
			}
			else if(i < mFollowedTeam.size()+mJoinedTeam.size()){
				return mFollowedTeam.get(i-mJoinedTeam.size());
			}
			return null;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, final ViewGroup viewGroup) {
			SelectClubActivity.displayTeamViewHolder viewHolder;
			// Rows are recycled through the view tag, so each field below must be set again on
			// every call to clear the previous team's data.
			if (view != null && view.getTag() != null) {
				viewHolder = (SelectClubActivity.displayTeamViewHolder) view.getTag();
			} else {
				view = mInflater.inflate(R.layout.listview_item_search_team_list, null);

				viewHolder = new SelectClubActivity.displayTeamViewHolder();
				viewHolder.teamLogo = (ImageView) view.findViewById(R.id.tvTeamLogo_commonTeamList);
				viewHolder.teamName = (TextView) view.findViewById(R.id.tvTeamName_commonTeamList);
				viewHolder.teamSlogan = (TMITextView) view.findViewById(R.id.textViewTeamSlogan);
				viewHolder.teamInfo = (TMITextView)view.findViewById(R.id.textViewTeamInformation);
				viewHolder.isFollowedIcon = (ImageView) view.findViewById(R.id.iconFollow_commonTeamList);
				viewHolder.btnFollowTeam = (RelativeLayout) view.findViewById(R.id.btnFollowTeam_commonTeamList);
				viewHolder.loadingIcon = (ImageView) view.findViewById(R.id.loading_icon_change_relation);

				view.setTag(viewHolder);
			}

			TeamModel tmpTeam = (TeamModel)getItem(i);
			
			///队名
			viewHolder.teamName.setText(tmpTeam.getTeamName());
			
			///标语
			if(tmpTeam.getSlogan() == null || tmpTeam.getSlogan().equals(""))
				viewHolder.teamSlogan.setText("");
			else
				viewHolder.teamSlogan.setText(tmpTeam.getSlogan());

			///分类信息
			String str = tmpTeam.getCategoryName1();
			// The category text is built step by step. Example: categories "A" and "B", 10
			// followers and 3 members give "A · B · 10人关注 · 3人加入". With an empty second category
			// it becomes "A · 10人关注 · 3人加入".
			if(tmpTeam.getCategoryName2() != null && !tmpTeam.getCategoryName2().equals("")){
				if(str != null && !str.equals(""))
					str += " · ";
				str += tmpTeam.getCategoryName2();
			}
			str += " · "+tmpTeam.getFollowerSum()+"人关注 · "+tmpTeam.getMemberSum()+"人加入";
			viewHolder.teamInfo.setText(str);

			///图像
			if(tmpTeam.getLogoUrl() == null || tmpTeam.getLogoUrl().equals(""))
				viewHolder.teamLogo.setImageResource(R.drawable.user_avatar_default);
			else {
				// When a logo URL is present, loading is handed to ImageUtil. Otherwise the
				// default avatar drawable is shown.
				ImageUtil.displayCommonImage(tmpTeam.getLogoUrl(), viewHolder.teamLogo);
			}
			
			///关注状态
			switch(tmpTeam.getRelationType()){
				case 0:
					viewHolder.isFollowedIcon.setImageResource(R.drawable.relation_btn_follow);
					break;
				case 1:
					viewHolder.isFollowedIcon.setImageResource(R.drawable.relation_btn_following);
					break;
				case 2:
				case 32:
				case 64:
					viewHolder.isFollowedIcon.setImageResource(R.drawable.relation_btn_joined);
					viewHolder.btnFollowTeam.setClickable(false);
					break;
			}

			return view;
		}
	}
	
	/**
	 * Holds the row's child views, looked up once at inflation so getView can skip findViewById
	 * when it reuses a row.
	 */
	private class displayTeamViewHolder{
		ImageView teamLogo;
		TextView teamName;
		TMITextView teamSlogan;
		TMITextView teamInfo;
		ImageView isFollowedIcon;
		ImageView loadingIcon;
		RelativeLayout btnFollowTeam;
	}
}
