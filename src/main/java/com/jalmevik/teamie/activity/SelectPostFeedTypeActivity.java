/*
 * Shows a full-screen picker of four post types whose buttons slide in from both sides, and lets
 * the user pick one or dismiss the picker. onCreate reads optional team extras from the launching
 * intent, builds six translate animations and chains them with two delayed Handler posts, so each
 * button overshoots its place, swings back past it, then settles. A single click listener closes
 * this screen and, for a button, starts the matching post activity. It forwards the team extras
 * only when a team id was received. The finish override gives every close a scale-out exit
 * transition.
 */
package com.jalmevik.teamie.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.jalmevik.teamie.R;
import com.jalmevik.teamie.manager.ThemeManager;
import com.jalmevik.teamie.model.TeamModel;
import com.jalmevik.teamie.util.CommonUtil;

/**
 * 选择动态的类型的activity
 */
public class SelectPostFeedTypeActivity extends FragmentActivity{
	
	private LinearLayout background;
	private ImageButton mPostPicturesButton;
	private ImageButton mPostTextButton;
	private ImageButton mPostArticleButton;
	private ImageButton mPostSlideshowButton;
	/**
	 * Filled from the intent only when a team id is present; it is read only when getTeamInfo is
	 * true.
	 */
	private TeamModel teamSelected = new TeamModel();
	/**
	 * True when the launching intent carried a team id other than the -1 default; it decides
	 * whether the click handler copies the team extras into the next intent.
	 */
	private boolean getTeamInfo = false;
	private boolean postWithoutReview = false; // 发送图片分享时候是否有审核

	private TranslateAnimation translateToRight; //往右滑出动画
	private TranslateAnimation translateToLeft;   //往左滑出动画
	private TranslateAnimation translateToRightBack; //往右滑回动画
	private TranslateAnimation translateToLeftBack;   //往左滑回动画
	private TranslateAnimation translateToRight2; //再往右滑一点的动画
	private TranslateAnimation translateToLeft2;   //再往左滑一点的动画
	/**
	 * Base animation length in milliseconds; the second stage uses four fifths of it and the third
	 * stage three fifths.
	 */
	private int duration;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeManager.setCurrentTheme(this);
		setContentView(R.layout.activity_select_post_feed_type);
		// -1 is the default for a missing extra, so an explicit teamId of -1 is treated the same
		// as no team.
		if(this.getIntent().getIntExtra("teamId", -1) != -1){
			getTeamInfo = true;
			teamSelected.setTeamId(this.getIntent().getIntExtra("teamId", -1));
			teamSelected.setLogoUrl(this.getIntent().getStringExtra("teamLogo"));
			teamSelected.setTeamName(this.getIntent().getStringExtra("teamName"));
			postWithoutReview = this.getIntent().getBooleanExtra("postWithoutReview", false);
		}
		background = (LinearLayout)this.findViewById(R.id.layoutBackground);
		mPostPicturesButton = (ImageButton)this.findViewById(R.id.buttonPostPictures);
		mPostTextButton = (ImageButton)this.findViewById(R.id.buttonPostText);
		mPostArticleButton = (ImageButton)this.findViewById(R.id.buttonPostArticle);
		mPostSlideshowButton = (ImageButton)this.findViewById(R.id.buttonPostSlideshow);
		
		WindowManager wm =(WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
		// Half of this width is how far the buttons travel in; on a display 1080 pixels wide,
		// stage one starts each button 540 pixels from its place.
		int ScreenWidth = wm.getDefaultDisplay().getWidth();
		int margin1 = 16;
		duration = 160;
		// Stage one moves the pictures and slideshow buttons from half a screen to the left to 16
		// pixels right of their place, overshooting it; translateToLeft mirrors this for the other
		// two. Fill before and after hold each button at the stage's start and end offsets, so the
		// chained stages never jump back to the layout position.
		translateToRight = new TranslateAnimation(-ScreenWidth / 2, margin1, 0, 0);  
		translateToRight.setDuration(duration);
		translateToRight.setFillAfter(true);
		translateToRight.setFillBefore(true);
		translateToRight.setFillEnabled(true);  
		translateToLeft = new TranslateAnimation(ScreenWidth / 2, -margin1, 0, 0);
		translateToLeft.setDuration(duration);
		translateToLeft.setFillAfter(true);
		translateToLeft.setFillBefore(true);
		translateToLeft.setFillEnabled(true); 
		
		// Stage two starts at margin1, where stage one ended, and swings back past the place by a
		// sixth of the pictures button's layout width plus 10 pixels; with a width of 120 that is
		// 30, so the move runs from 16 to -30.
		translateToRightBack = new TranslateAnimation(margin1, -mPostPicturesButton.getLayoutParams().width / 6 - 10, 0, 0);
		translateToRightBack.setDuration(duration * 4 / 5);
		translateToRightBack.setFillAfter(true);
		translateToRightBack.setFillBefore(true);
		translateToRightBack.setFillEnabled(true);  
		translateToLeftBack = new TranslateAnimation(-margin1, mPostPicturesButton.getLayoutParams().width / 6 + 10, 0, 0);
		translateToLeftBack.setDuration(duration * 4 / 5);
		translateToLeftBack.setFillAfter(true);
		translateToLeftBack.setFillBefore(true);
		translateToLeftBack.setFillEnabled(true); 
		
		// Stage three settles from that offset to 0, so the chain ends at the layout position.
		translateToRight2 = new TranslateAnimation(-mPostPicturesButton.getLayoutParams().width / 6 - 10, 0, 0, 0);  
		translateToRight2.setDuration(duration * 3 / 5);
		translateToRight2.setFillAfter(true);
		translateToRight2.setFillBefore(true);
		translateToRight2.setFillEnabled(true);  
		translateToLeft2 = new TranslateAnimation(mPostPicturesButton.getLayoutParams().width / 6 + 10, 0, 0, 0);
		translateToLeft2.setDuration(duration * 3 / 5);
		translateToLeft2.setFillAfter(true);
		translateToLeft2.setFillBefore(true);
		translateToLeft2.setFillEnabled(true); 
		
		// Each animation object is shared by two buttons, so both buttons on a side move in step.
		mPostPicturesButton.startAnimation(translateToRight);
		mPostTextButton.startAnimation(translateToLeft);
		mPostSlideshowButton.startAnimation(translateToRight);
		mPostArticleButton.startAnimation(translateToLeft);

		// Stages are chained by time, not by animation listeners. Stage two starts after 160 ms
		// and runs 128 ms. The inner post starts stage three 128 ms later, at 288 ms, and it runs
		// 96 ms, so the entry ends at 384 ms.
		new Handler().postDelayed(new Runnable(){
		public void run(){
			mPostPicturesButton.startAnimation(translateToRightBack);
			mPostTextButton.startAnimation(translateToLeftBack);
			mPostSlideshowButton.startAnimation(translateToRightBack);
			mPostArticleButton.startAnimation(translateToLeftBack);
		    new Handler().postDelayed(new Runnable(){
		    public void run() {
		    	mPostPicturesButton.startAnimation(translateToRight2);
				mPostTextButton.startAnimation(translateToLeft2);
				mPostSlideshowButton.startAnimation(translateToRight2);
				mPostArticleButton.startAnimation(translateToLeft2);
		            }
		    }, duration * 4 / 5);
		}
		}, duration);
		
		// One listener serves the background and all four buttons and tells them apart by view id.
		SelectPostFeedTypeOnClickListener selectPostFeedTypeOnClickListener = new SelectPostFeedTypeOnClickListener();
	
		background.setOnClickListener(selectPostFeedTypeOnClickListener);
		mPostPicturesButton.setOnClickListener(selectPostFeedTypeOnClickListener);
		mPostTextButton.setOnClickListener(selectPostFeedTypeOnClickListener);
		mPostArticleButton.setOnClickListener(selectPostFeedTypeOnClickListener);
		mPostSlideshowButton.setOnClickListener(selectPostFeedTypeOnClickListener);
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
	
	/**
	 * 选择动态类型点击监听器
	 */
	private class SelectPostFeedTypeOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Each case finishes this screen before it starts the next one, so going back from the
			// post screen skips this picker.
			switch (v.getId()) {
			case R.id.layoutBackground:
				//空白范围，点击回退
				SelectPostFeedTypeActivity.this.finish();
				// This transition call comes after the one in the finish override, so the fade is
				// the exit that applies.
				overridePendingTransition(0, R.anim.alpha_out);
				break;
			case R.id.buttonPostPictures:
				SelectPostFeedTypeActivity.this.finish();
				SelectPostFeedTypeActivity.this.finish();
				Intent intent1 = new Intent(SelectPostFeedTypeActivity.this, PostPictureFeedActivity.class);
				// Team extras are forwarded under the same keys they were read from; without a
				// team they are left out entirely.
				if(getTeamInfo){
					intent1.putExtra("teamId", teamSelected.getTeamId());
					intent1.putExtra("teamName", teamSelected.getTeamName());
					intent1.putExtra("teamLogo", teamSelected.getLogoUrl());
					intent1.putExtra("postWithoutReview", postWithoutReview);
				}
				startActivity(intent1);
				overridePendingTransition(R.anim.scale_in, R.anim.alpha_out);
				break;
			case R.id.buttonPostText:
				SelectPostFeedTypeActivity.this.finish();
				Intent intent2 = new Intent(SelectPostFeedTypeActivity.this, PostTextFeedActivity.class);
				if(getTeamInfo){
					intent2.putExtra("teamId", teamSelected.getTeamId());
					intent2.putExtra("teamName", teamSelected.getTeamName());
					intent2.putExtra("teamLogo", teamSelected.getLogoUrl());
					intent2.putExtra("postWithoutReview", postWithoutReview);
				}
				startActivity(intent2);
				overridePendingTransition(R.anim.scale_in, R.anim.alpha_out);
				break;
			case R.id.buttonPostSlideshow:
				SelectPostFeedTypeActivity.this.finish();
				Intent intent4 = new Intent(SelectPostFeedTypeActivity.this, PostImageFeedActivity.class);
				if(getTeamInfo){
					intent4.putExtra("teamId", teamSelected.getTeamId());
					intent4.putExtra("teamName", teamSelected.getTeamName());
					intent4.putExtra("teamLogo", teamSelected.getLogoUrl());
					intent4.putExtra("postWithoutReview", postWithoutReview);
				}
				startActivity(intent4);
				overridePendingTransition(R.anim.scale_in, R.anim.alpha_out);
				break;
			// The article button opens ScanQRCodeLoadingActivity and passes it the same team
			// extras as the other post types.
			case R.id.buttonPostArticle:
				SelectPostFeedTypeActivity.this.finish();
				Intent intent3 = new Intent(SelectPostFeedTypeActivity.this, ScanQRCodeLoadingActivity.class);
				if(getTeamInfo){
					intent3.putExtra("teamId", teamSelected.getTeamId());
					intent3.putExtra("teamName", teamSelected.getTeamName());
					intent3.putExtra("teamLogo", teamSelected.getLogoUrl());
					intent3.putExtra("postWithoutReview", postWithoutReview);
				}
				startActivity(intent3);
				overridePendingTransition(R.anim.scale_in, R.anim.alpha_out);
				break;
			default:
				break;
			}
		}
	}


	/**
	 * Every close, including one from the click handler, first gets a scale-out exit; callers that
	 * want another transition call overridePendingTransition again afterwards.
	 */
	@Override  
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.scale_out);
	}  
}
