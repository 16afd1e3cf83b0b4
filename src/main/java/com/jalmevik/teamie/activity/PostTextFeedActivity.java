/*
 * Lets the user write a text post and send it to one team, either a team fixed by the launching
 * intent's extras or one picked from a drop-down grid. onCreate reads the extras, builds the
 * action bar, enables the send button only for non-blank text, and starts refreshTeamList.
 * refreshTeamList fills the joined and followed team lists, which TeamSelectorGridAdapter shows
 * back to back. Picking a team sets mSelectedTeam and sendWithoutReview, then rebuilds the action
 * bar. Sending posts the text and finishes the activity once the server answers. The team grid and
 * a full-screen occlusion layer swap z-order as the grid drops down or folds away.
 */
package com.jalmevik.teamie.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.manager.ThemeManager;
import com.jalmevik.teamie.model.FeedModel;
import com.jalmevik.teamie.model.TeamModel;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestCreateFeedText;
import com.jalmevik.teamie.protocol.request.RequestGetFollowedTeams;
import com.jalmevik.teamie.protocol.request.RequestGetJoinedTeams;
import com.jalmevik.teamie.protocol.response.ResponseCreateFeed;
import com.jalmevik.teamie.protocol.response.ResponseGetFollowedTeams;
import com.jalmevik.teamie.protocol.response.ResponseGetJoinedTeams;
import com.jalmevik.teamie.protocol.response.ResponseToPost;
import com.jalmevik.teamie.util.AuthorityUtil;
import com.jalmevik.teamie.util.CommonUtil;
import com.jalmevik.teamie.util.CommonViewUtil;
import com.jalmevik.teamie.util.DialogUtil;
import com.jalmevik.teamie.util.ImageUtil;
import com.jalmevik.teamie.util.JurisdictionUtil;
import com.jalmevik.teamie.util.PreferenceUtil;
import com.jalmevik.teamie.util.StatisticsUtil;
import com.jalmevik.teamie.util.ToastUtil;
import com.jalmevik.teamie.view.base.GridViewFitScrollView;
import com.jalmevik.teamie.view.base.TMIButton;
import com.jalmevik.teamie.view.base.TMITextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class PostTextFeedActivity extends FragmentActivity{
	
	/**
	 * Display size in pixels, read once in onCreate. The height sizes the occlusion layer and is
	 * the distance the team grid slides.
	 */
	int ScreenWidth;
	int ScreenHeight;
	RotateAnimation rotateDropDown;
	RotateAnimation rotateTakeBack;
	TranslateAnimation translateDropDown;
	TranslateAnimation translateTakeBack;
	/**
	 * True while the team grid is dropped down. A title tap toggles it; a touch on a blank grid
	 * area or a team pick clears it.
	 */
	boolean unfold;
	EditText textViewComposeText;
	RelativeLayout Occlusion;
	GridViewFitScrollView teamSelectorGrid;
	TeamSelectorGridAdapter teamSelectorGridAdapter;
    private TMIButton buttonRight;
    private ImageView tvInfoMidArrow;
    /**
     * Joined teams occupy the first grid positions and followed teams the rest. With 3 joined and
     * 2 followed, grid position 4 maps to followed index 4 - 3 = 1.
     */
    private List<TeamModel> mJoinedTeamList = new ArrayList<TeamModel>();
    private List<TeamModel> mFollowedTeamList = new ArrayList<TeamModel>();
    /**
     * Stays null until a team comes from the extras or the grid. While it is null, the send button
     * only shows a toast.
     */
    private TeamModel mSelectedTeam;
    /**
     * Chooses the send label ("发布" when true, "投稿" when false) and whether a successful post is
     * added to the local feed. It comes from the intent extra for a fixed team, or from
     * AuthorityUtil on each grid pick.
     */
    private boolean sendWithoutReview = false;
    /**
     * Set only when a teamId extra is present. The team then stays fixed, the title stops
     * responding to taps and the grid never drops down.
     */
    private boolean getTeamInfo = false;

    @Override
	  public void startActivity(Intent intent) {
	     super.startActivity(intent);
	     // Every activity started from here enters with the scale-in animation and no exit
	     // animation.
	     overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
	  }

	@Override
	public void finish() {
	    super.finish();
	    // overridePendingTransition is called after super.finish so the scale-out animation
	    // replaces the default close transition.
	    overridePendingTransition(0, R.anim.scale_out);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置主题
		ThemeManager.setCurrentTheme(this);

		// 设置内容页面
	    setContentView(R.layout.activity_post_text_feed);
		
	    // -1 is the default for a missing extra, so any other id means the caller fixed the team.
	    if(getIntent().getIntExtra("teamId", -1) != -1){
	    	getTeamInfo = true;
	    	mSelectedTeam = new TeamModel();
	    	mSelectedTeam.setTeamId(getIntent().getIntExtra("teamId", -1));
	    	mSelectedTeam.setTeamName(getIntent().getStringExtra("teamName"));
	    	mSelectedTeam.setLogoUrl(getIntent().getStringExtra("teamLogo"));
	    	
	    	sendWithoutReview = getIntent().getBooleanExtra("postWithoutReview", false);
	    }
	    // The screen size must be read before setupActionBar, because its setAnimation call builds
	    // the slide animations from ScreenHeight.
	    WindowManager wm = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
	    ScreenWidth = wm.getDefaultDisplay().getWidth();
	    ScreenHeight = wm.getDefaultDisplay().getHeight();

	    // textViewComposeText is still null on this first call, so setupActionBar's empty-text
	    // checks are skipped here; the button is greyed by the getTeamInfo or null-team branch
	    // instead.
	    setupActionBar();
	    Occlusion =(RelativeLayout) findViewById(R.id.Occlusion);
	    // The occlusion layer spans the whole screen, so a tap anywhere outside the views above it
	    // hides the keyboard.
	    RelativeLayout.LayoutParams lp =new RelativeLayout.LayoutParams(ScreenWidth, ScreenHeight);
	    Occlusion.setLayoutParams(lp);
	    textViewComposeText=(EditText)findViewById(R.id.textViewComposeText);
		textViewComposeText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// The button is disabled first and re-enabled only if the text has a
				// non-whitespace character. "  \n " stays disabled and " a " enables it, even when
				// no team is selected yet.
				buttonRight.setClickable(false);
				buttonRight.setEnabled(false);
				buttonRight.setTextColor(Color.GRAY);
				if(s!=null){
					String str=s.toString();
					if(!str.trim().replaceAll("\\s", "").equals("")){
						buttonRight.setEnabled(true);
						buttonRight.setClickable(true);
						buttonRight.setTextColor(Color.WHITE);
					}
				}
			}
		});

	    teamSelectorGrid = (GridViewFitScrollView)findViewById(R.id.select_team_to_post);
	    teamSelectorGridAdapter = new TeamSelectorGridAdapter(this);
	    teamSelectorGrid.setAdapter(teamSelectorGridAdapter);
	    teamSelectorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// This fresh TeamModel is replaced at once by the entry from whichever list the
				// position falls in.
				mSelectedTeam = new TeamModel();
				if(position < mJoinedTeamList.size()){
					mSelectedTeam = mJoinedTeamList.get(position);
				} else {
					mSelectedTeam = mFollowedTeamList.get(position - mJoinedTeamList.size());
				}

				// 切换Team以后权限是否变化
				sendWithoutReview = AuthorityUtil.getSendAuthority(mSelectedTeam.getRelationType(), mSelectedTeam.getReviewType());
				// Rebuilding the action bar shows the new team's name and logo, updates the send
				// label and folds the grid through its team-selected branch.
				setupActionBar();
			}
	    });

	    // The two requests run in parallel, and the grid refreshes separately as each response
	    // arrives.
	    refreshTeamList();

		//hide the keyboard when the occlusion is clicked
		Occlusion.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager)PostTextFeedActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}

		});
		

		//when touch outside the grid, fold it
		teamSelectorGrid.setOnTouchBlankPositionListener(new GridViewFitScrollView.OnTouchBlankPositionListener(){

			@Override
			public void onTouchBlank(MotionEvent event) {
				// Folds the grid and shows the keyboard again, the same steps as a title tap while
				// the grid is open.
				unfold=false;
				InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(textViewComposeText, 0);
				teamSelectorGrid.startAnimation(translateTakeBack);
				tvInfoMidArrow.startAnimation(rotateTakeBack);
				
				//change focus, let occlusion be clicked
				new Handler().postDelayed(new Runnable(){
					public void run(){
						Occlusion.bringToFront();
					}
					}, 200);
			}
			
		});
	}
	
	/**
	 * Fetches joined and followed teams for the current user into the two lists backing the grid
	 * adapter. A failure shows the status through ToastUtil and leaves that list unchanged.
	 */
	private void refreshTeamList(){
		// 获取加入的Club
		NetworkUtil.asyncGet(28, new RequestGetJoinedTeams(PreferenceUtil.getCurrentUserId(this)).getParams(), new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int status, Header[] headers, byte[] res) {
				String jsonData = new String(res);
				ResponseGetJoinedTeams resp = new Gson().fromJson(jsonData, ResponseGetJoinedTeams.class);
				// A list is replaced only when the response has at least one entry and its first
				// entry is non-null. An empty result keeps the previous contents.
				if(resp != null && resp.results != null && resp.results.size() > 0){
					if(resp.results.get(0) != null){
						mJoinedTeamList.clear();
						mJoinedTeamList.addAll(resp.results);

						teamSelectorGridAdapter.notifyDataSetChanged();
					}
				}
			}
			
			@Override
			public void onFailure(int status, Header[] headers, byte[] res, Throwable e) {
				ToastUtil.show(PostTextFeedActivity.this, status);
			}
		});

		// 获取关注的Club
		NetworkUtil.asyncGet(29, 
							 new RequestGetFollowedTeams(PreferenceUtil.getCurrentUserId(this)).getParams(), new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int status, Header[] headers, byte[] res) {
				String jsonData = new String(res);
				ResponseGetFollowedTeams resp = new Gson().fromJson(jsonData, ResponseGetFollowedTeams.class);
				if(resp != null && resp.results != null && resp.results.size() > 0){
					if(resp.results.get(0) != null){
						mFollowedTeamList.clear();
						mFollowedTeamList.addAll(resp.results);

						// 过滤掉submitType为2的Club
						for(int i = 0; i < mFollowedTeamList.size(); i++){
							if(mFollowedTeamList.get(i).getSubmitType() == 2){
								mFollowedTeamList.remove(i);
								i--;
							}
						}

						teamSelectorGridAdapter.notifyDataSetChanged();
					}
				}
			}
			
			@Override
			public void onFailure(int status, Header[] headers, byte[] res, Throwable e) {
				ToastUtil.show(PostTextFeedActivity.this, status);
			}
		});

	}
	
	/**
	 * Runs from onCreate and after every grid pick. It reinflates the custom action bar view each
	 * time, so the listeners are reattached and buttonRight points at the new button, which is the
	 * one the text watcher then updates.
	 */
	private void setupActionBar(){

		// set animation
		setAnimation();

        // customize ActionBar
		ActionBar bar = getActionBar();
		bar.setDisplayHomeAsUpEnabled(false);
		bar.setDisplayShowHomeEnabled(false);
		bar.setHomeButtonEnabled(false);
		bar.setDisplayShowTitleEnabled(false);
		bar.setDisplayShowCustomEnabled(true);
		bar.setCustomView(LayoutInflater.from(this).inflate(R.layout.actionbar_post_feed, null));
		
		TMIButton buttonLeft = (TMIButton)findViewById(R.id.buttonLeft);
        buttonLeft.setText("取消");
        buttonLeft.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(textViewComposeText!=null && !textViewComposeText.getText().toString().equals("")){
					DialogUtil.cancelReminderDialog(PostTextFeedActivity.this);
				}else{
					InputMethodManager imm = (InputMethodManager)PostTextFeedActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);	
					finish();
				}

			}
        });

        buttonRight = (TMIButton)findViewById(R.id.buttonRight);
        buttonRight.setText("发布");
        // A fixed team, or no team yet, starts with the send button disabled. Typing later
        // re-enables it through the text watcher.
        if(getTeamInfo || mSelectedTeam == null){
    		buttonRight.setEnabled(false);
    		buttonRight.setTextColor(Color.GRAY);
        }
        if(mSelectedTeam != null){
        	if(!sendWithoutReview) buttonRight.setText("投稿");
        }
        // When the editor exists but is empty, as on a rebuild after a grid pick with no text, the
        // button stays disabled.
        if(textViewComposeText!=null&&textViewComposeText.getText().toString().equals("")){
			buttonRight.setEnabled(false);
			buttonRight.setTextColor(Color.GRAY);        	
        }
        
        CircleImageView tvInfoMidTeamLogo = (CircleImageView)findViewById(R.id.tvInfoMidTeamLogo);
        tvInfoMidArrow =(ImageView) findViewById(R.id.tvInfoMidArrow);
        TMITextView tvInfoMidText = (TMITextView)findViewById(R.id.tvInfoMidText);
        LinearLayout buttonTitle = (LinearLayout)findViewById(R.id.tvInfoMid);
        // With a fixed team, the title shows its name and logo, hides the arrow and shrinks the
        // logo to an 18 dp square with 12 dp margins on the top, right and bottom.
        if(getTeamInfo){
            if(mSelectedTeam.getLogoUrl() != null &&
                    !mSelectedTeam.getLogoUrl().equalsIgnoreCase("")) {
                ImageUtil.displayCommonImage(mSelectedTeam.getLogoUrl(), tvInfoMidTeamLogo);
            } else {
                tvInfoMidTeamLogo.setImageResource(R.drawable.team_logo_default_middle);
            }
    		tvInfoMidArrow.setVisibility(View.GONE);
        	tvInfoMidText.setText(mSelectedTeam.getTeamName());
        	
        	buttonTitle.setClickable(false);

			// 缩小Team图标
            int size = CommonViewUtil.dp2Px(18);
            int margin = CommonViewUtil.dp2Px(12);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(0, margin, margin, margin);
            tvInfoMidTeamLogo.setLayoutParams(lp);
        }

        // Reached after a grid pick. It folds the grid with the same steps as a blank-area touch
        // and shows the chosen team in the title.
        if(!getTeamInfo && mSelectedTeam != null){
        	
        	unfold=false;
			InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(textViewComposeText, 0);
			teamSelectorGrid.startAnimation(translateTakeBack);
			tvInfoMidArrow.startAnimation(rotateTakeBack);
			
			tvInfoMidText.setText(mSelectedTeam.getTeamName());
            if(mSelectedTeam.getLogoUrl() != null &&
                    !mSelectedTeam.getLogoUrl().equalsIgnoreCase("")) {
                ImageUtil.displayCommonImage(mSelectedTeam.getLogoUrl(), tvInfoMidTeamLogo);
            } else {
                tvInfoMidTeamLogo.setImageResource(R.drawable.team_logo_default_middle);
            }

            // 缩小Team图标
            int size = CommonViewUtil.dp2Px(18);
            int margin = CommonViewUtil.dp2Px(12);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(0, margin, margin, margin);
            tvInfoMidTeamLogo.setLayoutParams(lp);

			//change focus, let occlusion be clicked
			new Handler().postDelayed(new Runnable(){
				public void run(){
					Occlusion.bringToFront();
				}
			}, 200);
            if(!sendWithoutReview) buttonRight.setText("投稿");
        }


        // Tapping the title toggles the grid only when the team is not fixed by the extras.
        buttonTitle.setOnClickListener(new LinearLayout.OnClickListener(){

			@Override
			public void onClick(View v) {
				if (!getTeamInfo) {
					// Club列表为空时，尝试重新加载所有Club
					if(mJoinedTeamList.size() + mFollowedTeamList.size() == 0) {
						refreshTeamList();
					}

					if (unfold) {
						unfold = false;
						InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.showSoftInput(textViewComposeText, 0);
						teamSelectorGrid.startAnimation(translateTakeBack);
						tvInfoMidArrow.startAnimation(rotateTakeBack);

						//change focus, let occlusion be clicked
						new Handler().postDelayed(new Runnable() {
							public void run() {
								Occlusion.bringToFront();
							}
						}, 200);
					} else {
						unfold = true;
						InputMethodManager imm = (InputMethodManager) PostTextFeedActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

						// The grid is brought in front of the occlusion layer so it receives
						// touches while dropped down.
						teamSelectorGrid.bringToFront();
						teamSelectorGrid.startAnimation(translateDropDown);
						tvInfoMidArrow.startAnimation(rotateDropDown);
					}
				}
			}

        });

        buttonRight.setOnClickListener(new LinearLayout.OnClickListener(){
        	@Override
        	public void onClick(View v) {
        			if(mSelectedTeam == null) {
                        ToastUtil.show(PostTextFeedActivity.this, "请选择一个Club");
					} else {

						// The posting dialog stays up until either callback calls finishDialog.
						DialogUtil.startPostingDialog(PostTextFeedActivity.this);
						//call api send create feed
						InputMethodManager imm = (InputMethodManager) PostTextFeedActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						String content = textViewComposeText.getText().toString();

						// The request takes the selected team id, the current user id and the raw
						// text, including any surrounding whitespace. The remaining arguments are
						// fixed.
						RequestCreateFeedText req = new RequestCreateFeedText(mSelectedTeam.getTeamId(), PreferenceUtil.getCurrentUserId(PostTextFeedActivity.this), 1, content, 0.0, 0.0, "");
						NetworkUtil.asyncPost(PostTextFeedActivity.this, 3, req, new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
								DialogUtil.finishDialog();
								String jsonData = new String(responseBody);
								ResponseCreateFeed resp = new Gson().fromJson(jsonData, ResponseCreateFeed.class);
								// A non-empty result with a non-null first feed counts as success.
								// Otherwise the body is parsed again as a ResponseToPost error.
								if (resp != null && resp.results != null && !resp.results.isEmpty()) {
									if (resp.results.get(0) != null) {
										// 记录发帖统计
										StatisticsUtil.markCreateFeed(PostTextFeedActivity.this);

										// 不需要审核时，直接更新本地Feed
										if(sendWithoutReview){
											ToastUtil.show(getApplicationContext(), "发布成功");
											FeedModel feedModel = resp.results.get(0);
											feedModel.setTeamName(mSelectedTeam.getTeamName());
											feedModel.setTeamLogoUrl(mSelectedTeam.getLogoUrl());
					        				CommonUtil.whenPostFeed(PostTextFeedActivity.this, mSelectedTeam, feedModel);

										} else {
											ToastUtil.show(getApplicationContext(), "投稿成功");
										}
									}
								} else {
									ResponseToPost resp_err = new Gson().fromJson(jsonData, ResponseToPost.class);

									if (resp_err != null) {
										// Error code 4002 forces a logout. Any error with a
										// non-null description also shows a generic server-error
										// toast.
										if (resp_err.getCode() == 4002) {
											// 强制注销
											JurisdictionUtil.ForceLogOut(getApplicationContext());
										}
									}
									if (resp_err != null) {
										if (resp_err.getDescription() != null) {
											ToastUtil.show(getApplicationContext(), "服务器错误");
										}
									}
								}
								// The activity closes after any HTTP success, whether the feed was
								// created or not. On HTTP failure only the dialog closes, so the
								// text stays for another try.
								PostTextFeedActivity.this.finish();
							}
							@Override
							public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
								DialogUtil.finishDialog();
							}
						});
					}

        	}

        });
	}
	
	/**
	 * Builds four 200 ms animations with fillAfter, so views keep their end state. The arrow turns
	 * 0 to 180 degrees about its centre, and the grid slides in from one screen height above its
	 * place or back out to it.
	 */
	private void setAnimation(){
		rotateDropDown = new RotateAnimation(0, 180,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
		rotateDropDown.setDuration(200);
		rotateDropDown.setFillAfter(true);
		
		rotateTakeBack = new RotateAnimation(180, 0,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateTakeBack.setDuration(200);
		rotateTakeBack.setFillAfter(true);
		
		translateDropDown=new TranslateAnimation(0, 0, -ScreenHeight, 0);
		translateDropDown.setDuration(200);
		translateDropDown.setFillAfter(true);
		
		translateTakeBack=new TranslateAnimation(0, 0, 0, -ScreenHeight);
		translateTakeBack.setDuration(200);
		translateTakeBack.setFillAfter(true);
	}
	
	@Override  
	public boolean onKeyDown(int keyCode , KeyEvent event){
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Here any non-empty text, even whitespace only, opens the cancel reminder dialog
			// instead of closing. This is the same rule the cancel button uses.
			if(textViewComposeText.getText().toString()!=null&&!textViewComposeText.getText().toString().equals("")){
				DialogUtil.cancelReminderDialog(this);
			}else{
				InputMethodManager imm = (InputMethodManager)PostTextFeedActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);	
				finish();
			}
		}
		// Returns false for every key, including the handled back key.
		return false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// CommonUtil receives the activity on each resume and pause.
		CommonUtil.whenOnResume(this);
	}



	@Override
	protected void onPause() {
		super.onPause();

		CommonUtil.whenOnPause(this);
	}

	/**
	 * click listener for the action bar buttons
	 */
	private class PostTextFeedOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.buttonLeft:
		        View currentFocusView = getCurrentFocus();
		        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
		        imm.hideSoftInputFromWindow(currentFocusView.getWindowToken(), 0);
				finish();
				break;
			case R.id.buttonRight:
				RequestCreateFeedText req = new RequestCreateFeedText(3, PreferenceUtil.getCurrentUserId(PostTextFeedActivity.this), 1, textViewComposeText.getText(), 0.0, 0.0, "");
				NetworkUtil.asyncPost(PostTextFeedActivity.this, 3, req.getParams(), new AsyncHttpResponseHandler(){
					
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						PostTextFeedActivity.this.finish();
						ToastUtil.show(PostTextFeedActivity.this, "发布成功");
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						ToastUtil.show(PostTextFeedActivity.this, "发布失败");
					}
				});
				break;
			}
		}
		
	}
    // the view holder class used in TeamSelectorGridAdapter class
   	private static class TeamViewHolder{
   	    CircleImageView teamLogo;
   	    TMITextView teamName;
   	}

    /**
     * Reads the activity's two team lists directly, so notifyDataSetChanged must follow every
     * change to them, as refreshTeamList does.
     */
    private class TeamSelectorGridAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public TeamSelectorGridAdapter(Context context) {
        	mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // The count is the sum of both lists, and getItem splits positions at the joined
            // list's size.
            return mJoinedTeamList.size() + mFollowedTeamList.size();
        }

        @Override
        public Object getItem(int position) {
            if(position < mJoinedTeamList.size()){
                return mJoinedTeamList.get(position);
            }
        	return mFollowedTeamList.get(position - mJoinedTeamList.size());
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id, so ids shift whenever either list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            convertView = getTeamView(position, convertView, parent);
            return convertView;

        }

        public View getTeamView(int position, View convertView, ViewGroup parent) {
        	TeamViewHolder viewHolder;

            // A recycled view without a tag is inflated again, since it holds no TeamViewHolder.
            if(convertView == null || convertView.getTag() == null){
            	convertView = mInflater.inflate(R.layout.griditem_select_team_to_post, null);
                viewHolder = new TeamViewHolder();
                
                viewHolder.teamLogo = (CircleImageView) convertView
						.findViewById(R.id.team_logo_SelectToPost);
                viewHolder.teamName = (TMITextView) convertView
						.findViewById(R.id.team_name_SelectToPost);

                convertView.setTag(viewHolder);
            } else {
            	viewHolder = (TeamViewHolder)convertView.getTag();
            }
            
            TeamModel tmpTeamModel = (TeamModel)getItem(position);
            // A null or empty logo URL falls back to the default team logo. Setting it explicitly
            // also clears any image left from a recycled cell.
            if(tmpTeamModel.getLogoUrl() != null &&
                    !tmpTeamModel.getLogoUrl().equalsIgnoreCase("")) {
                ImageUtil.displayCommonImage(tmpTeamModel.getLogoUrl(), viewHolder.teamLogo);
            } else {
                viewHolder.teamLogo.setImageResource(R.drawable.team_logo_default_middle);
            }
            viewHolder.teamName.setText(tmpTeamModel.getTeamName());

            return convertView;
        }
    }

}
