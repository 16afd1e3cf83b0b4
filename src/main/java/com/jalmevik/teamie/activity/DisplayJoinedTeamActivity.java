/*
 * Lists the teams joined by the current user or, when an "oUserId" extra is passed, by that other
 * user, and lets the user follow or unfollow each team from its row. onCreate sends one of two GET
 * requests, appends the decoded teams to mTeamList, adds one 0 flag per team to ChangingOrNot and
 * only then attaches the adapter. The adapter reads both lists by the same index. A follow-button
 * tap sets that row's flag to 1, which shows a spinner and locks the button; the POST callback
 * clears the flag and may change the team's relation type. A team-deletion broadcast removes
 * matching teams together with their flags.
 */
package com.jalmevik.teamie.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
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
import com.jalmevik.teamie.manager.LocalNotificationManager;
import com.jalmevik.teamie.manager.ThemeManager;
import com.jalmevik.teamie.model.TeamModel;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestFollowTeam;
import com.jalmevik.teamie.protocol.request.RequestGetJoinedTeams;
import com.jalmevik.teamie.protocol.request.RequestGetOtherJoinedTeams;
import com.jalmevik.teamie.protocol.request.RequestUnfollowTeam;
import com.jalmevik.teamie.protocol.response.ResponseGetJoinedTeams;
import com.jalmevik.teamie.protocol.response.ResponseToPost;
import com.jalmevik.teamie.util.CommonUtil;
import com.jalmevik.teamie.util.DialogUtil;
import com.jalmevik.teamie.util.ImageUtil;
import com.jalmevik.teamie.util.PreferenceUtil;
import com.jalmevik.teamie.util.ToastUtil;
import com.jalmevik.teamie.view.base.TMITextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class DisplayJoinedTeamActivity extends Activity{
	ListView displayCategoryList;
	DisplayJoinedTeamListAdapter mAdapter;
	List<TeamModel> mTeamList;
	/**
	 * Holds one entry per team, at the same index as in mTeamList: 1 while a follow or unfollow
	 * request for that team is in flight, 0 otherwise. getView calls get(position) on this list,
	 * so it must never be shorter than mTeamList.
	 */
	List<Integer> ChangingOrNot;
	int mUserId;
	/**
	 * Is -1 when the intent has no "oUserId" extra, and that value makes onCreate request the
	 * current user's own list.
	 */
	int oUserId;
	
	TMITextView textViewTitle;
	ImageButton buttonLeft;
	ImageButton buttonRight;
	/**
	 * One animation instance is started on every row that is waiting for a response.
	 */
	RotateAnimation loadingRotate;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeManager.setCurrentTheme(this);
		setContentView(R.layout.activity_common_team_list_without_swipe);
		
		setupActionBar();
		
		mUserId = PreferenceUtil.getCurrentUserId(this);
		oUserId = getIntent().getIntExtra("oUserId", -1);
		
		// Rotates 54000 degrees in 100000 ms with a linear interpolator, which gives a steady 540
		// degrees per second (1.5 turns a second, 150 turns in all) around the icon's centre.
		loadingRotate = new RotateAnimation(0.0f, 54000.0f, 
				Animation.RELATIVE_TO_SELF, 0.5f, 
				Animation.RELATIVE_TO_SELF, 0.5f);
		
		LinearInterpolator lin = new LinearInterpolator();
		loadingRotate.setInterpolator(lin);
		loadingRotate.setDuration(100000);
		
		// The dialog is closed by finishDialog in both the success and the failure callback of
		// whichever request is sent below.
		DialogUtil.startLoadingDialog(this);
		
		displayCategoryList = (ListView)findViewById(R.id.commonTeamList);
		mAdapter = new DisplayJoinedTeamListAdapter(this);
		mTeamList = new ArrayList<TeamModel>();
		ChangingOrNot = new ArrayList<Integer>();
		
		if(oUserId == -1){							  //以下为请求自己加入的Club列表。
			NetworkUtil.asyncGet(
				28, 
				new RequestGetJoinedTeams(mUserId).getParams(), 
				new AsyncHttpResponseHandler(){
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						DialogUtil.finishDialog();
						String jsonData = new String(responseBody);
						ResponseGetJoinedTeams resp=new Gson().fromJson(jsonData, ResponseGetJoinedTeams.class);
						// A null response, missing results or an empty result list leaves
						// mTeamList empty, and the loop below then adds no flags.
						if(resp!=null && resp.results!=null && !resp.results.isEmpty()){
							mTeamList.addAll(resp.results);
						}
						// This loop adds flags for the whole list, not only for the new results.
						// Only one request runs, on a list that starts empty, so the result is one
						// 0 per team.
						for(int i = 0; i < mTeamList.size() ; i++){
							ChangingOrNot.add(0);
						}
						mAdapter.notifyDataSetChanged();
						// The adapter is attached only once data has arrived, so the list stays
						// blank while loading and also after a failed request.
						displayCategoryList.setAdapter(mAdapter);					
					}
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						DialogUtil.finishDialog();
						ToastUtil.show(DisplayJoinedTeamActivity.this, "无网络连接");
					}
			    });
		}else{										//以下为请求其他用户加入的Club列表
			// The response is handled exactly as in the branch above; only the request differs,
			// and it carries both the current user's id and the other user's id.
			NetworkUtil.asyncGet(
					97, 
					new RequestGetOtherJoinedTeams(mUserId, oUserId).getParams(), 
					new AsyncHttpResponseHandler(){
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							DialogUtil.finishDialog();
							String jsonData = new String(responseBody);
							ResponseGetJoinedTeams resp=new Gson().fromJson(jsonData, ResponseGetJoinedTeams.class);
							if(resp!=null && resp.results!=null && !resp.results.isEmpty()){
								mTeamList.addAll(resp.results);
							}
							for(int i = 0; i < mTeamList.size() ; i++){
								ChangingOrNot.add(0);
							}
							mAdapter.notifyDataSetChanged();
							displayCategoryList.setAdapter(mAdapter);					
						}
						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							DialogUtil.finishDialog();
							ToastUtil.show(DisplayJoinedTeamActivity.this, "无网络连接");
						}
				    });
		}
		
		displayCategoryList.setOnItemClickListener(new AdapterView.OnItemClickListener(){		//点击之后进入Club界面
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The TeamModel is looked up by the clicked row's position and passed whole to
				// TeamActivity under the "team" key.
				TeamModel clickedTeam = (TeamModel)mAdapter.getItem(position);
		    	Intent intent = new Intent(DisplayJoinedTeamActivity.this, TeamActivity.class);
		    	intent.putExtra("team", clickedTeam);
		    	startActivity(intent);
			}
		});
	}

	private void setupActionBar() {
		getActionBar().setDisplayHomeAsUpEnabled(false);
	    getActionBar().setDisplayShowHomeEnabled(false);
	    getActionBar().setHomeButtonEnabled(false);
	    getActionBar().setDisplayShowTitleEnabled(false);
	    getActionBar().setDisplayShowCustomEnabled(true);
	    // The default home and title are turned off and replaced by a custom view, and the three
	    // views found below come from that view.
	    getActionBar().setCustomView(LayoutInflater.from(this).inflate(R.layout.actionbar_common_text_with_image_button, null));
	    
		buttonLeft = (ImageButton)findViewById(R.id.buttonLeft);
		buttonRight = (ImageButton)findViewById(R.id.buttonRight);
		textViewTitle = (TMITextView)findViewById(R.id.textViewTitle);
		
		textViewTitle.setText("加入的Club");
		buttonLeft.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// INVISIBLE rather than GONE keeps the button's space, so the title's position does not
		// change.
		buttonRight.setVisibility(View.INVISIBLE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		CommonUtil.whenOnResume(this);
		// LocalNotificationManager is given the same receiver instance that onDestroy later passes
		// to unregisterTeamReceiver.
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
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			intent.getStringExtra("message");
			// Only "deleteTeam" messages change the list.
			if(intent.getStringExtra("message").equals("deleteTeam")){
					// The default of -1 is used when the "teamId" extra is absent, and such a
					// broadcast leaves the list unchanged.
					int Id = intent.getIntExtra("teamId", -1);
					if(Id != -1){
						// The flag is removed with its team so ChangingOrNot stays index-aligned,
						// and i steps back so the element that slides into index i is checked too.
						for(int i = 0;i < mTeamList.size();i++){
							if(mTeamList.get(i).getTeamId() == Id){
								mTeamList.remove(i);
								ChangingOrNot.remove(i);
								i--;
							}
						}
						mAdapter.notifyDataSetChanged();
						
					}		
				
			}
		}
	};

	/**
	 * Keeps a row's child views in the row's tag so that a recycled row can skip the findViewById
	 * lookups.
	 */
	private class displayTeamViewHolder{
		ImageView teamLogo;
		TextView teamName;
		ImageView loadingIcon;
		ImageView isFollowedIcon;
		RelativeLayout btnFollowTeam;
	}
	
	private class DisplayJoinedTeamListAdapter extends BaseAdapter{
		private LayoutInflater mInflater = null;
		public DisplayJoinedTeamListAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return mTeamList.size();
		}

		@Override
		public Object getItem(int position) {
			return mTeamList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position is used as the id, so ids shift when a team is removed.
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			displayTeamViewHolder viewHolder;
			// A recycled view without a tag gets a fresh row inflated for it, the same as a
			// missing view.
			if(convertView==null || convertView.getTag() == null){
				convertView = mInflater.inflate(R.layout.listview_item_common_team_list, null);
				viewHolder = new displayTeamViewHolder();
				viewHolder.teamLogo = (ImageView)convertView.findViewById(R.id.tvTeamLogo_commonTeamList);
				viewHolder.teamName = (TextView)convertView.findViewById(R.id.tvTeamName_commonTeamList);
				viewHolder.isFollowedIcon = (ImageView)convertView.findViewById(R.id.iconFollow_commonTeamList);
				viewHolder.btnFollowTeam = (RelativeLayout)convertView.findViewById(R.id.btnFollowTeam_commonTeamList);
				viewHolder.loadingIcon = (ImageView)convertView.findViewById(R.id.loading_icon_change_relation);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (displayTeamViewHolder) convertView.getTag();
			}
			
			viewHolder.teamName.setText(mTeamList.get(position).getTeamName());
			// Both a null logo URL and an empty one fall back to the default avatar image.
			if(mTeamList.get(position).getLogoUrl() != null && !mTeamList.get(position).getLogoUrl().equals("")){
				ImageUtil.displayCommonImage(mTeamList.get(position).getLogoUrl(), viewHolder.teamLogo);
			}else{
				viewHolder.teamLogo.setImageResource(R.drawable.user_avatar_default);
			}
			
			// Flag 1 shows the spinning icon in place of the relation icon and locks the button.
			// Flag 0 stops the animation and restores the icon.
			if(ChangingOrNot.get(position)==1){
				viewHolder.loadingIcon.setVisibility(View.VISIBLE);
				viewHolder.loadingIcon.startAnimation(loadingRotate);
				viewHolder.btnFollowTeam.setClickable(false);
				viewHolder.isFollowedIcon.setVisibility(View.INVISIBLE);
			}else{
				viewHolder.loadingIcon.setAnimation(null);
				viewHolder.loadingIcon.setVisibility(View.INVISIBLE);
				viewHolder.btnFollowTeam.setClickable(true);
				viewHolder.isFollowedIcon.setVisibility(View.VISIBLE);
			}
			
			
			// Relation 0 binds a follow action and relation 1 binds an unfollow action. Relations
			// 2, 32 and 64 only show the joined icon.
			switch(mTeamList.get(position).getRelationType()){
			case 0:
				viewHolder.isFollowedIcon.setImageResource(R.drawable.relation_btn_follow);
				viewHolder.btnFollowTeam.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// The row is locked before the request is sent, so a second tap cannot
						// start another request for it. The position is captured as a final
						// parameter.
						ChangingOrNot.set(position, 1);
						mAdapter.notifyDataSetChanged();
						int myUserId = PreferenceUtil.getCurrentUserId();
						int targetTeamId = mTeamList.get(position).getTeamId();
						RequestFollowTeam req = new RequestFollowTeam(myUserId, targetTeamId);
						NetworkUtil.asyncPost(DisplayJoinedTeamActivity.this, 13, req, new AsyncHttpResponseHandler(){
							@Override
							public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
									// The flag is cleared and the row redrawn whatever the
									// response code is; only marking it followed and the toast
									// depend on code 0.
									ChangingOrNot.set(position, 0);
									String jsonData = new String(responseBody);
									ResponseToPost resp=new Gson().fromJson(jsonData, ResponseToPost.class);
									if(resp!=null && resp.getCode()==0){
										// Relation 1 makes the next getView call draw the
										// following icon and bind the unfollow listener.
										mTeamList.get(position).setRelationType(1);
										ToastUtil.show(DisplayJoinedTeamActivity.this, "关注成功！");
								}
									mAdapter.notifyDataSetChanged();
							}
							@Override
							public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
								// On failure the model stays unfollowed and the row is redrawn.
								ChangingOrNot.set(position, 0);
								// Relation 0 keeps the follow listener bound, so the user can tap
								// again.
								mTeamList.get(position).setRelationType(0);
								mAdapter.notifyDataSetChanged();
								ToastUtil.show(DisplayJoinedTeamActivity.this, "ERROR");
							}
						});
				}});
				break;
			case 1:
				viewHolder.isFollowedIcon.setImageResource(R.drawable.relation_btn_following);
				viewHolder.btnFollowTeam.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						ChangingOrNot.set(position, 1);
						mAdapter.notifyDataSetChanged();
						int myUserId = PreferenceUtil.getCurrentUserId();
						int targetTeamId = mTeamList.get(position).getTeamId();
						// On code 0 the row switches to relation 0 and gets the follow listener;
						// every other outcome leaves relation 1 and only unlocks the row.
						RequestUnfollowTeam req = new RequestUnfollowTeam(myUserId, targetTeamId);
						NetworkUtil.asyncPost(DisplayJoinedTeamActivity.this, 14, req, new AsyncHttpResponseHandler(){
							@Override
							public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
								String jsonData = new String(responseBody);
								ResponseToPost resp=new Gson().fromJson(jsonData, ResponseToPost.class);
								// Switching back to not-followed happens only on code 0; on any
								// other code the row is unlocked and keeps its followed state.
								if(resp!=null && resp.getCode()==0){
									ChangingOrNot.set(position, 0);
									mTeamList.get(position).setRelationType(0);
									mAdapter.notifyDataSetChanged();
									ToastUtil.show(DisplayJoinedTeamActivity.this, "取消关注成功！");
								}else{
									ChangingOrNot.set(position, 0);
									mAdapter.notifyDataSetChanged();
									ToastUtil.show(DisplayJoinedTeamActivity.this, "ERROR");
								}
							}
							@Override
							public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
								ChangingOrNot.set(position, 0);
								mAdapter.notifyDataSetChanged();
								ToastUtil.show(DisplayJoinedTeamActivity.this, "ERROR");
							}
						});
				}});
				break;
			case 2:
			case 32:
			case 64:
				// No listener is set in this case. Only setClickable(false) is applied, so the
				// button does not respond whatever listener the view may still carry.
				viewHolder.isFollowedIcon.setImageResource(R.drawable.relation_btn_joined);
				viewHolder.btnFollowTeam.setClickable(false);
				break;
			}
			
			// Setting a click listener above makes the button clickable again, so a row in flight
			// is locked once more here.
			if(ChangingOrNot.get(position)==1)
				viewHolder.btnFollowTeam.setClickable(false);
			
			return convertView;
		}
	}
	
	@Override
	public void startActivity(Intent intent) {
		// Every activity started from this screen scales in, while this screen stays still under
		// it.
		super.startActivity(intent);
		overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
	}
	
	@Override
	public void finish() {
		super.finish();
		// Closing this screen uses no enter animation for the screen below and scales this one
		// out.
		overridePendingTransition(0, R.anim.scale_out);
	}
}
