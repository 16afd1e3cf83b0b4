/*
 * Shows one user's profile page and, for anyone other than the signed-in user, offers chat and a
 * report option. onCreate takes the profile either as a serialized UserModel in the intent or as a
 * bare user id, which it fills through a user request. Either way it then requests the user's
 * activity counters. Both server replies are copied into mUserInfo, which refreshUI renders and
 * which the click handlers pass on to other screens. A pull-down refresh repeats both requests.
 * Every reply whose error code is 4002 or 1003 forces a logout.
 */
package com.jalmevik.teamie.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.database.ContactsDatabase;
import com.jalmevik.teamie.manager.ThemeManager;
import com.jalmevik.teamie.model.UserModel;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestGetUserByUserId;
import com.jalmevik.teamie.protocol.request.RequestGetUserInteractiveRecord;
import com.jalmevik.teamie.protocol.response.ResponseGetInteractiveRecode;
import com.jalmevik.teamie.protocol.response.ResponseGetUserByUserId;
import com.jalmevik.teamie.protocol.response.ResponseToPost;
import com.jalmevik.teamie.util.CommonUtil;
import com.jalmevik.teamie.util.IMUtil;
import com.jalmevik.teamie.util.ImageUtil;
import com.jalmevik.teamie.util.JurisdictionUtil;
import com.jalmevik.teamie.util.PreferenceUtil;
import com.jalmevik.teamie.util.StatisticsUtil;
import com.jalmevik.teamie.util.ToastUtil;
import com.jalmevik.teamie.view.base.CircleImageViewWithRim;
import com.jalmevik.teamie.view.base.TMITextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Owns no data beyond what onCreate loads; all views are looked up again on each creation by
 * setupTitleActionBar and initUI.
 */
public class UserHomepageActivity extends Activity {

	/**
	 * 头像 + 性别
	 */
	CircleImageViewWithRim imageViewUserProfilePhoto;
	ImageView imageViewGender;
	TMITextView textViewUserName;
	TMITextView textViewWhatsUp;

	TMITextView textViewUserDisplayId;
	TMITextView textViewLocatedRegion;
	TMITextView textViewUniversity;
	TMITextView textViewDepartment;
	TMITextView textViewGrade;
	/**
	 * 加入的团队数目，关注的团队数目，发表的帖子数目，获得赞的数目
	 */
	TMITextView textViewJoinedNum;
	TMITextView textViewFollowedNum;
	TMITextView textViewPostedNum;
	TMITextView textViewLikedNum;
	LinearLayout layoutJoined;
	LinearLayout layoutFollowed;
	LinearLayout layoutPosted;
	LinearLayout layoutLiked;
	/**
	 * 发消息
	 */
	TMITextView btnChat;
	
	/**
	 * TitleActionBar
	 */
	ImageButton buttonLeft;
	ImageButton buttonRight;
	TMITextView textViewTitle;
	/**
	 * Set first thing in either onCreate branch, because setupTitleActionBar and initUI both
	 * compare it with PreferenceUtil.getCurrentUserId() to decide which buttons to show.
	 */
	int userId;//要显示个人信息的用户id
	/**
	 * Passed to PostedFeedListActivity; on the id-only path it stays null until the user request
	 * succeeds.
	 */
	String mUserName;
	ViewGroup layoutUniversity = null;
	ViewGroup layoutDepartment = null;
	ViewGroup layoutGrade = null;

	/**
	 * Model behind everything refreshUI draws; on the serialized-model path it is replaced by that
	 * same object, so edits to either field touch both.
	 */
	UserModel mUserInfo = new UserModel();
	UserModel mGetUserModel = new UserModel();
	
	private List<UserModel> mUserList = new ArrayList<UserModel>();
	/**
	 * Both branches must set userId, set up the action bar and call initUI before anything below
	 * runs, since the request callbacks and click handlers all use those fields and views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The theme has to be applied before setContentView, because views inflated earlier keep
		// the previous theme.
		ThemeManager.setCurrentTheme(this);
		setContentView(R.layout.page_profile);

		
		// Null when the caller sent only "userId" and "userName" extras, which selects the network
		// branch below.
		mGetUserModel = (UserModel) getIntent().getSerializableExtra("userInfo");
		if(mGetUserModel == null){		//原先的使用，或者刷新uer信息使用
					
			// Falls back to 0 when the extra is absent.
			userId = getIntent().getIntExtra("userId", 0);
			setupTitleActionBar();
			/* 记录进入个人主页 */
			StatisticsUtil.markUserPage(this, userId);
			initUI();
			// Shows the caller's name at once; the success handler replaces it with the server's
			// name.
			textViewTitle.setText(getIntent().getStringExtra("userName"));
	
			// 获取个人信息
			NetworkUtil.asyncGet(132, new RequestGetUserByUserId(userId).getParams(), new AsyncHttpResponseHandler() {
	
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					// Only the first entry of results is used, and only when the list exists and
					// that entry is non-null; anything else is read again as an error reply.
					String jsonData = new String(responseBody);
					ResponseGetUserByUserId resp = new Gson().fromJson(jsonData, ResponseGetUserByUserId.class);
					if (resp != null && resp.results != null && resp.results.size() > 0 && resp.results.get(0) != null) {
						mUserList.addAll(resp.results);
						// The id comes from the intent, not from the reply, so the stored contact
						// always matches the page that was opened.
						mUserInfo.setUserId(userId);
						mUserInfo.setUserName(resp.results.get(0).getUserName());
						mUserName = resp.results.get(0).getUserName();
						mUserInfo.setWhatsUp(resp.results.get(0).getWhatsUp());
						mUserInfo.setGender(resp.results.get(0).getGender());
						mUserInfo.setUserDisplayId(resp.results.get(0).getUserDisplayId());
						mUserInfo.setLocatedRegion(resp.results.get(0).getLocatedRegion());
						mUserInfo.setProfilePhotoUrl(resp.results.get(0).getProfilePhotoUrl());
						mUserInfo.setCreateTime(resp.results.get(0).getCreateTime());
						mUserInfo.setDepartmentName(resp.results.get(0).getDepartmentName());
						mUserInfo.setSchoolName(resp.results.get(0).getSchoolName());
						mUserInfo.setEnrollmentYear(resp.results.get(0).getEnrollmentYear());
						// A database failure is only printed, so the page is still refreshed with
						// the loaded data.
						try {
							ContactsDatabase.InsertContactDatabase(UserHomepageActivity.this, mUserInfo);
						} catch (Exception e) {
							e.printStackTrace();
						}
						refreshUI();
						textViewTitle.setText(mUserInfo.getUserName());
	
					}
					else {
						// The same body is parsed again as a generic reply. Codes 4002 and 1003
						// force a logout; any other code leaves the page unchanged, with no
						// message.
						ResponseToPost resp_err = new Gson().fromJson(new String(responseBody), ResponseToPost.class);
						if (resp_err != null && (resp_err.getCode() == 4002||resp_err.getCode() == 1003)) {
							JurisdictionUtil.ForceLogOut(getApplicationContext());
						}
					}
				}
	
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					// loopj calls onFailure for non-2xx statuses as well as for lost connections,
					// so every such failure shows this "no network connection" toast.
					ToastUtil.show(UserHomepageActivity.this, "无网络连接");
				}
			});
		}
		else{			//使用底部拿过来的model
			userId = mGetUserModel.getUserId();
			setupTitleActionBar();
			/* 记录进入个人主页 */
			StatisticsUtil.markUserPage(this, userId);
			initUI();
			// 获取个人信息	,为方了赋值的方便
			mUserInfo = mGetUserModel;
			// The empty-string defaults let the equals calls below run without null checks.
			if (mUserInfo.getUserDisplayId() == null) {
				mUserInfo.setUserDisplayId("");
			}
			if (mUserInfo.getUserName() == null) {
				mUserInfo.setUserName("");
			}
			if (mUserInfo.getLocatedRegion() == null) {
				mUserInfo.setLocatedRegion("");
			}
			if (mUserInfo.getWhatsUp() == null) {
				mUserInfo.setWhatsUp("");
			}
			mUserName = mGetUserModel.getUserName();
			textViewTitle.setText(mGetUserModel.getUserName());
			
			// Unlike refreshUI, an empty status line is shown blank here rather than as "未设置" (not
			// set).
			textViewUserName.setText(mGetUserModel.getUserName());
			textViewWhatsUp.setText(mGetUserModel.getWhatsUp());
			textViewUserDisplayId.setText(mGetUserModel.getUserDisplayId());
			if (mGetUserModel.getUserDisplayId().equals("")) {
				textViewUserDisplayId.setText("未设置");
			}
			
			textViewLocatedRegion.setText(mGetUserModel.getLocatedRegion());
			if (mGetUserModel.getLocatedRegion().equals("")) {
				textViewLocatedRegion.setText("未设置");
			}
			
			//头像
			if(mGetUserModel.getProfilePhotoUrl() != null && !mGetUserModel.getProfilePhotoUrl().equals("")){
				ImageUtil.displayCommonImage(mGetUserModel.getProfilePhotoUrl(), imageViewUserProfilePhoto);
			}
			else{
				// Stores an empty URL in place of null and shows the bundled default avatar.
				mGetUserModel.setProfilePhotoUrl("");
				imageViewUserProfilePhoto.setImageResource(R.drawable.user_avatar_default);
			}
			//性别
			if(mGetUserModel.getGender() == 1){
				// Gender code 1 selects the male icon and 2 the female icon; any other value, 0
				// included, gets the secret icon, the same mapping refreshUI uses.
				imageViewGender.setImageResource(R.drawable.gender_icon_male);
			}
			else if(mGetUserModel.getGender() == 2){
				imageViewGender.setImageResource(R.drawable.gender_icon_female);
			}
			else{
				imageViewGender.setImageResource(R.drawable.gender_icon_secret);
			}
		}
		
		

		// Runs on both branches, after userId is known; it fills only the four counters and their
		// copies in mUserInfo.
		NetworkUtil.asyncGet(54, new RequestGetUserInteractiveRecord(userId).getParams(), new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String jsonData = new String(responseBody);
				ResponseGetInteractiveRecode resp = new Gson().fromJson(jsonData, ResponseGetInteractiveRecode.class);
				if (resp != null) {
					textViewJoinedNum.setText(""+resp.getJoinedTeamsSum());
					textViewFollowedNum.setText(""+resp.getFollowedTeamsSum());
					textViewPostedNum.setText(""+resp.getPostedFeedsSum());
					// The liked total adds post likes and comment likes: 5 and 3 show as 8.
					textViewLikedNum.setText(""+(resp.getBeingLikedSum()+resp.getCommentBeingLikedSum()));
					
					// The counters are copied into the model because the liked-layout click sends
					// the whole model to ProfileLikeActivity.
					mUserInfo.setJoinedTeamsSum(resp.getJoinedTeamsSum());
					mUserInfo.setFollowedTeamsSum(resp.getFollowedTeamsSum());
					mUserInfo.setPostedFeedsSum(resp.getPostedFeedsSum());
					mUserInfo.setBeingLikedSum(resp.getBeingLikedSum()+resp.getCommentBeingLikedSum());
	
				}
				else {
					ResponseToPost resp_err = new Gson().fromJson(new String(responseBody), ResponseToPost.class);
					if (resp_err != null && (resp_err.getCode() == 4002||resp_err.getCode() == 1003)) {
						JurisdictionUtil.ForceLogOut(getApplicationContext());
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				ToastUtil.show(UserHomepageActivity.this, "无网络连接");
			}
		});

		
		/* 下拉刷新 */
		final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout_profile);
		swipeRefreshLayout.setColorScheme(R.color.tmi_yellow); // 设置刷新时旋转图标的颜色
		// A pull-down repeats both requests for the same userId; only the user request controls
		// the spinner.
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				
				// 获取个人信息
				NetworkUtil.asyncGet(132, new RequestGetUserByUserId(userId).getParams(), new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						// The spinner stops as soon as any body arrives, before it is parsed, so
						// an error reply also ends the refresh.
						swipeRefreshLayout.setRefreshing(false); // 取消刷新
						String jsonData = new String(responseBody);
						ResponseGetUserByUserId resp = new Gson().fromJson(jsonData, ResponseGetUserByUserId.class);
						if (resp != null && resp.results != null && resp.results.size() > 0 && resp.results.get(0) != null) {
							// Same copying as the first load, but this path does not write to
							// ContactsDatabase.
							mUserList.addAll(resp.results);
							mUserInfo.setUserId(userId);
							mUserInfo.setUserName(resp.results.get(0).getUserName());
							mUserName = resp.results.get(0).getUserName();
							mUserInfo.setWhatsUp(resp.results.get(0).getWhatsUp());
							mUserInfo.setGender(resp.results.get(0).getGender());
							mUserInfo.setUserDisplayId(resp.results.get(0).getUserDisplayId());
							mUserInfo.setLocatedRegion(resp.results.get(0).getLocatedRegion());
							mUserInfo.setProfilePhotoUrl(resp.results.get(0).getProfilePhotoUrl());
							mUserInfo.setCreateTime(resp.results.get(0).getCreateTime());
							mUserInfo.setDepartmentName(resp.results.get(0).getDepartmentName());
							mUserInfo.setSchoolName(resp.results.get(0).getSchoolName());
							mUserInfo.setEnrollmentYear(resp.results.get(0).getEnrollmentYear());
							
							// Draws the refreshed fields before the title is updated with the new
							// name.
							refreshUI();
							textViewTitle.setText(mUserInfo.getUserName());
				
						}
						else {
							ResponseToPost resp_err = new Gson().fromJson(new String(responseBody), ResponseToPost.class);
							if (resp_err != null && (resp_err.getCode() == 4002||resp_err.getCode() == 1003)) {
								JurisdictionUtil.ForceLogOut(getApplicationContext());
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						ToastUtil.show(UserHomepageActivity.this, "无网络连接");
						// Also stopped on failure, so the spinner cannot stay visible after a
						// dropped connection.
						swipeRefreshLayout.setRefreshing(false); // 取消刷新
					}
				});

				// Completing this request does not stop the spinner; the user request above does
				// that.
				NetworkUtil.asyncGet(54, new RequestGetUserInteractiveRecord(userId).getParams(), new AsyncHttpResponseHandler() {
					
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String jsonData = new String(responseBody);
						ResponseGetInteractiveRecode resp = new Gson().fromJson(jsonData, ResponseGetInteractiveRecode.class);
						if (resp != null) {
							textViewJoinedNum.setText(""+resp.getJoinedTeamsSum());
							textViewFollowedNum.setText(""+resp.getFollowedTeamsSum());
							textViewPostedNum.setText(""+resp.getPostedFeedsSum());
							textViewLikedNum.setText(""+(resp.getBeingLikedSum()+resp.getCommentBeingLikedSum()));
							
							mUserInfo.setJoinedTeamsSum(resp.getJoinedTeamsSum());
							mUserInfo.setFollowedTeamsSum(resp.getFollowedTeamsSum());
							mUserInfo.setPostedFeedsSum(resp.getPostedFeedsSum());
							mUserInfo.setBeingLikedSum(resp.getBeingLikedSum()+resp.getCommentBeingLikedSum());

						}
						else {
							ResponseToPost resp_err = new Gson().fromJson(new String(responseBody), ResponseToPost.class);
							if (resp_err != null && (resp_err.getCode() == 4002||resp_err.getCode() == 1003)) {
								JurisdictionUtil.ForceLogOut(getApplicationContext());
							}
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						ToastUtil.show(UserHomepageActivity.this, "无网络连接");
					}
				});
				
			}
		});

		// 头像点击事件
		imageViewUserProfilePhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// With a photo URL, the full image opens in DisplayProfilePhotoActivity; otherwise
				// a toast names the user by gender.
				if(mUserInfo.getProfilePhotoUrl() != null && !mUserInfo.getProfilePhotoUrl().equals("")) {
					Intent intent = new Intent(UserHomepageActivity.this, DisplayProfilePhotoActivity.class);
					intent.putExtra("PhotoUrl", mUserInfo.getProfilePhotoUrl());
					startActivity(intent);
				}
				else{
					// Gender 0, 1 and 2 choose the neutral, male and female wording; any other
					// value shows no toast.
					switch (mUserInfo.getGender()) {
					case 0:
						ToastUtil.show(UserHomepageActivity.this, "TA还没有设置头像");
						break;
					case 1:
						ToastUtil.show(UserHomepageActivity.this, "他还没有设置头像");
						break;
					case 2:
						ToastUtil.show(UserHomepageActivity.this, "她还没有设置头像");
						break;
					}
				}
			}
		});
		
		
		// 其他按钮的点击事件
		layoutJoined.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(UserHomepageActivity.this, DisplayJoinedTeamActivity.class);
				// The receiving screens read the id under "oUserId"; the posted-feeds screen uses
				// "belikedUserId".
				intent.putExtra("oUserId", userId);
				startActivity(intent);
			}
		});
		
		layoutFollowed.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserHomepageActivity.this, DisplayFollowedTeamActivity.class);
				intent.putExtra("oUserId", userId);
				startActivity(intent);
			}
		});
		
		
		layoutPosted.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserHomepageActivity.this, PostedFeedListActivity.class);
				intent.putExtra("belikedUserId", userId);
				intent.putExtra("userName", mUserName);
				startActivity(intent);
			}
		});
		
		layoutLiked.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserHomepageActivity.this, ProfileLikeActivity.class);
				// The model is sent as a Serializable extra. Its counters are real only if the
				// counters request has already succeeded; before that they keep the model's
				// defaults.
				intent.putExtra("userModel", mUserInfo);
				startActivity(intent);
			}
		});
		
		btnChat.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserHomepageActivity.this, ChatActivity.class);
				try {
					// If IMUtil.getUser throws, the error is printed and ChatActivity still opens,
					// without the "userId" extra.
					intent.putExtra("userId", IMUtil.getUser(mUserInfo.getUserId()));
				} catch (Exception e) {
					e.printStackTrace();
				}
				startActivity(intent);
			}
		});
		
	}

	/**
	 * Must follow setContentView, because every lookup here searches the inflated page_profile
	 * layout.
	 */
	private void initUI() {
		imageViewUserProfilePhoto = (CircleImageViewWithRim) findViewById(R.id.imageViewUserProfilePhoto);
		imageViewGender = (ImageView) findViewById(R.id.imageViewGender);
		textViewUserName = (TMITextView) findViewById(R.id.textViewUserName);
		textViewWhatsUp = (TMITextView) findViewById(R.id.textViewWhatsUp);
		textViewUserDisplayId = (TMITextView) findViewById(R.id.textViewUserDisplayId);
		textViewLocatedRegion = (TMITextView) findViewById(R.id.textViewLocatedRegion);
		textViewUniversity = (TMITextView) findViewById(R.id.textViewUniversity);
		textViewDepartment = (TMITextView) findViewById(R.id.textViewDepartment);
		textViewGrade = (TMITextView) findViewById(R.id.textViewGrade);
		textViewJoinedNum = (TMITextView) findViewById(R.id.textViewJoinedNum);
		textViewFollowedNum = (TMITextView) findViewById(R.id.textViewFollowedNum);
		textViewPostedNum = (TMITextView) findViewById(R.id.textViewPostedNum);
		textViewLikedNum = (TMITextView) findViewById(R.id.textViewLikedNum);
		layoutJoined = (LinearLayout)findViewById(R.id.layoutJoined);
		layoutFollowed = (LinearLayout)findViewById(R.id.layoutFollowed);
		layoutPosted = (LinearLayout)findViewById(R.id.layoutPosted);
		layoutLiked = (LinearLayout)findViewById(R.id.layoutLiked);
		btnChat = (TMITextView) findViewById(R.id.btnChat);
		layoutUniversity = (ViewGroup) findViewById(R.id.layoutUniversity);
		layoutDepartment = (ViewGroup) findViewById(R.id.layoutDepartment);
		layoutGrade = (ViewGroup) findViewById(R.id.layoutGrade);
		
		//暂不显示“关于我”
		LinearLayout tmpLayoutAboutMyself = (LinearLayout)findViewById(R.id.layoutAboutMyself);
		// The "about me" section is hidden on every profile.
		tmpLayoutAboutMyself.setVisibility(View.GONE);
		
		//如果不是自己显示发消息
		if (PreferenceUtil.getCurrentUserId() != userId) {
			// The chat button shows only when this profile is not the signed-in user's own.
			btnChat.setVisibility(View.VISIBLE);
		}
		else {
			btnChat.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Every text field falls back to "未设置" (not set) when its value is null or empty, so data from
	 * an earlier load never stays visible.
	 */
	private void refreshUI() {

		if (mUserInfo.getUserName() != null && !mUserInfo.getUserName().equals("")) {
			textViewUserName.setText(mUserInfo.getUserName());
		}
		else{
			textViewUserName.setText("未设置");
		}
		
		if (mUserInfo.getWhatsUp() != null && !mUserInfo.getWhatsUp().equals("")) {
			textViewWhatsUp.setText(mUserInfo.getWhatsUp());
		}
		else{
			textViewWhatsUp.setText("未设置");
		}
		
		if (mUserInfo.getUserDisplayId() != null && !mUserInfo.getUserDisplayId().equals("")) {
			textViewUserDisplayId.setText(mUserInfo.getUserDisplayId());
		}
		else{
			textViewUserDisplayId.setText("未设置");
		}
		
		if (mUserInfo.getLocatedRegion() != null && !mUserInfo.getLocatedRegion().equals("")) {
			textViewLocatedRegion.setText(mUserInfo.getLocatedRegion());
		}
		else{
			textViewLocatedRegion.setText("未设置");
		}

		if (mUserInfo.getSchoolName() != null && !mUserInfo.getSchoolName().equals("")) {
			textViewUniversity.setText(mUserInfo.getSchoolName());	
		}
		else{
			textViewUniversity.setText("未设置");
		}

		if (mUserInfo.getDepartmentName() != null && !mUserInfo.getDepartmentName().equals("")) {
			textViewDepartment.setText(mUserInfo.getDepartmentName());
		}
		else{
			textViewDepartment.setText("未设置");
		}

		// An enrollment year of 0 counts as unset; 2016 shows as "2016 年入学".
		if (mUserInfo.getEnrollmentYear() == 0) {
			textViewGrade.setText("未设置");
		}
		else{
			textViewGrade.setText(mUserInfo.getEnrollmentYear() + " 年入学");
		}

		//头像
		if(mUserInfo.getProfilePhotoUrl() != null && !mUserInfo.getProfilePhotoUrl().equals("")){
			// There is no else branch, so an empty URL leaves whatever image the view already
			// shows.
			ImageUtil.displayCommonImage(mUserInfo.getProfilePhotoUrl(), imageViewUserProfilePhoto);
		}
	
		//性别
		if(mUserInfo.getGender() == 1){
			// The gender icon is always set, so a changed gender replaces the old icon on refresh.
			imageViewGender.setImageResource(R.drawable.gender_icon_male);
		}
		else if(mUserInfo.getGender() == 2){
			imageViewGender.setImageResource(R.drawable.gender_icon_female);
		}
		else{
			imageViewGender.setImageResource(R.drawable.gender_icon_secret);
		}
	}
	
	/**
	 * Kept as a field so the dialog's own button listeners can dismiss it; each tap on the right
	 * button replaces it with a new dialog.
	 */
	private Dialog dialogSelector;
	
	/**
	 * activity title bar 的设置
	 */
	private void setupTitleActionBar() {
		// The built-in home and up controls are turned off; the custom view's left button handles
		// going back.
		getActionBar().setDisplayHomeAsUpEnabled(false); //true to set the Home button as a usable "up" affordance
		getActionBar().setDisplayShowHomeEnabled(false); //false disables the home button entirely.
		getActionBar().setHomeButtonEnabled(false);
		
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		// The custom view replaces the title area; the lookups below depend on it being set first.
		getActionBar().setCustomView(LayoutInflater.from(this).inflate(R.layout.actionbar_common_text_with_image_button, null));
		
		// Activity.findViewById searches the whole window, action bar included, so these ids
		// resolve inside the custom view just set.
		buttonLeft = (ImageButton) findViewById(R.id.buttonLeft);
		buttonRight = (ImageButton) findViewById(R.id.buttonRight);
		textViewTitle = (TMITextView) findViewById(R.id.textViewTitle);
		
		buttonLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Only another user's profile offers the report menu.
		if (userId != PreferenceUtil.getCurrentUserId()){
			buttonRight.setVisibility(View.VISIBLE);
			buttonRight.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
		    		// The content view is set after show(), because AlertDialog builds its default
		    		// layout when first shown and would overwrite a view set earlier.
		    		dialogSelector = new AlertDialog.Builder(UserHomepageActivity.this).create();
		    		dialogSelector.show();
		    		dialogSelector.getWindow().setContentView(R.layout.alertdialog_selector_1line);
					/*********** 举报选项 *************/
		    		((TMITextView) dialogSelector.getWindow().findViewById(R.id.textViewAlertDialogTitle)).setVisibility(View.GONE);
		    		TMITextView button1 = ((TMITextView)dialogSelector.getWindow().findViewById(R.id.button1));
					button1.setText("举报该用户");
					button1.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							// The report screen receives type 4 and this profile's userId; the
							// dialog is dismissed whether or not the launch succeeds.
							try {
								startActivity(new Intent(UserHomepageActivity.this,ReportActivity.class)
																.putExtra("type", 4)
																.putExtra("id", userId));
							} catch (Exception e) {
								e.printStackTrace();
							}
							dialogSelector.dismiss();
						}
					});
					
		    		((TMITextView) dialogSelector.getWindow().findViewById(R.id.cancel)).setText("取消");
		    		((TMITextView) dialogSelector.getWindow().findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
		    			
		    			@Override
		    			public void onClick(View v) {
		    				dialogSelector.dismiss();
		    			}
		    		});
				}
			});
		}
		else{
			// INVISIBLE keeps the button's space, so the title stays in the same place on one's
			// own profile.
			buttonRight.setVisibility(View.INVISIBLE);
		}
		
	}


	/*************************** 记录是否在activity ***********************************/
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with CommonUtil.whenOnPause in onPause; keep both calls together if either moves.
		CommonUtil.whenOnResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		CommonUtil.whenOnPause(this);
	}

	/*************************** 转场动画 ***********************************/
	
	@Override
	public void startActivity(Intent intent) {
		// Every launch from this activity goes through this override, including the launches
		// inside the listeners, so all of them get the scale-in animation.
		super.startActivity(intent);
		overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
	}
	
	@Override
	public void finish() {
		super.finish();
		// Applies to each way out through finish(), the left action-bar button included.
		overridePendingTransition(0, R.anim.scale_out);
	}

}
