/*
 * Composes and uploads a picture post made of up to nine local images, some text and one target
 * team. onCreate immediately opens PhotoWallActivity, and the chosen paths come back through
 * onNewIntent, which merges them into mImagePathList or prunes it. PostPictureFeedAdapter renders
 * that list plus an add tile. The team is either fixed by intent extras or picked from a drop-down
 * grid filled by two async requests sharing mJoinedTeamList and mFollowedTeamList. Each pick
 * reruns setupActionBar, which rebinds the title, the send label and its listeners, and the send
 * button posts the text and image files in one request.
 */
package com.jalmevik.teamie.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.manager.ThemeManager;
import com.jalmevik.teamie.model.FeedModel;
import com.jalmevik.teamie.model.TeamModel;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestCreatePictureFeed;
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
import com.jalmevik.teamie.util.DiskImageLoader;
import com.jalmevik.teamie.util.ImageUtil;
import com.jalmevik.teamie.util.JurisdictionUtil;
import com.jalmevik.teamie.util.PreferenceUtil;
import com.jalmevik.teamie.util.ScreenUtils;
import com.jalmevik.teamie.util.StatisticsUtil;
import com.jalmevik.teamie.util.ToastUtil;
import com.jalmevik.teamie.view.base.GridViewFitScrollView;
import com.jalmevik.teamie.view.base.TMIButton;
import com.jalmevik.teamie.view.base.TMITextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;

/**
 * Holds the compose state in fields shared by the listeners, the two adapters and the network
 * callbacks, all of which run on the main thread.
 */
public class PostPictureFeedActivity extends Activity {
	public final static String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Request code for the crop started in startPhotoZoom, and the only request code
	 * onActivityResult acts on.
	 */
	public static final int PHOTO_RESOULT = 3;
	/**
	 * Index in mImagePathList that onActivityResult overwrites with the cropped file's path.
	 */
	private int currentZoomPosition;
	private PostPictureFeedAdapter mAdapter;
	/**
	 * Crop output folder under external storage; files in it are named after currentTime.
	 */
	private String FeedPathFolder="/Qihai/ImageFeeds/";
	GridView mGridView;
	/**
	 * Local file paths of the chosen images in grid and upload order; onNewIntent refuses to grow
	 * it past 9 entries.
	 */
	private ArrayList<String> mImagePathList;

	private TMIButton buttonLeft;
	private TMIButton buttonRight;

	/**
	 * Joined teams fill the first selector cells and followed teams the rest, so a grid position
	 * indexes across both lists.
	 */
	private List<TeamModel> mJoinedTeamList = new ArrayList<TeamModel>();
	private List<TeamModel> mFollowedTeamList = new ArrayList<TeamModel>();
	private TeamSelectorGridAdapter teamSelectorGridAdapter;
	/**
	 * Null until a team is picked or supplied by extras; the send button refuses to post while it
	 * is null.
	 */
	private TeamModel mSelectedTeam;

	EditText textViewComposeText;  //输入的文字
	private LinearLayout buttonTitle;
	private CircleImageView tvInfoMidTeamLogo;
	private ImageView tvInfoMidArrow;
	private TMITextView tvInfoMidText;
	GridViewFitScrollView teamSelectorGrid;
	/**
	 * True means the post is published directly and labelled "发布"; false means it is submitted for
	 * review and labelled "投稿".
	 */
	private boolean sendWithoutReview = false;

	/**
	 * Timestamp shared by startPhotoZoom and onActivityResult so both build the same output file
	 * path.
	 */
	private long currentTime;
	private static Uri uritempFile;
    /**
     * Set when the launch intent carries a teamId; it locks the team and disables the selector.
     */
    private boolean getTeamInfo = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeManager.setCurrentTheme(this);
		setContentView(R.layout.activity_post_picture_feed);


        // A teamId of -1, the default, means no team was supplied, so the user must pick one from
        // the grid.
        if (getIntent().getIntExtra("teamId",-1) != -1)
        {
            getTeamInfo = true;
            mSelectedTeam = new TeamModel();
            mSelectedTeam.setTeamId(getIntent().getIntExtra("teamId", -1));
            mSelectedTeam.setTeamName(getIntent().getStringExtra("teamName"));
            mSelectedTeam.setLogoUrl(getIntent().getStringExtra("teamLogo"));
            sendWithoutReview = getIntent().getBooleanExtra("postWithoutReview", false);
        }

		// Opens the picker at once; its selection is expected back through onNewIntent, not
		// onActivityResult.
		Intent intent = new Intent(this, PhotoWallActivity.class);
		startActivity(intent);

		// Must run before ScreenUtils.getScreenW/H are read, both for the layout params below and
		// for the DiskImageLoader built in PostPictureFeedAdapter's field initializer.
		ScreenUtils.initScreen(this);
		
		mGridView = (GridView) findViewById(R.id.pictureFeedGridView);
		mImagePathList = new ArrayList<String>();
		mAdapter = new PostPictureFeedAdapter();
		mGridView.setAdapter(mAdapter);
		// This first call sets the animations that the blank-touch listener and the title toggle
		// use later.
		setupActionBar();
		
		Occlusion = (ScrollView) findViewById(R.id.Occlusion);
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ScreenUtils.getScreenW(),ScreenUtils.getScreenH());
		mGridView.setLayoutParams(lp);

		textViewComposeText = (EditText)findViewById(R.id.textViewComposeText);
		textViewComposeText.addTextChangedListener(
				new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						// Send is enabled only with non-empty text and at least one image. For
						// example, typing "hi" with no images keeps it grey and unclickable.
						if ((s==null || s.length()==0) || mImagePathList.size()==0)
						{
							buttonRight.setClickable(false);
							buttonRight.setEnabled(false);
							buttonRight.setTextColor(Color.GRAY);
						}
						else
						{
							buttonRight.setEnabled(true);
							buttonRight.setClickable(true);
							buttonRight.setTextColor(Color.WHITE);
						}
					}
				}
		);

		teamSelectorGrid = (GridViewFitScrollView) findViewById(R.id.select_team_to_post);
		teamSelectorGridAdapter = new TeamSelectorGridAdapter(this);
		teamSelectorGrid.setAdapter(teamSelectorGridAdapter);
		// Positions below the joined count map to mJoinedTeamList and the rest to
		// mFollowedTeamList. With 3 joined teams, position 4 is followed index 1.
		teamSelectorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				mSelectedTeam = new TeamModel();
				if(i < mJoinedTeamList.size()){
					mSelectedTeam = mJoinedTeamList.get(i);

				}
				else{
					mSelectedTeam = mFollowedTeamList.get(i-mJoinedTeamList.size());

				}

				// Review mode is recomputed per team from its relation and review types;
				// setupActionBar then relabels send and collapses the selector.
				sendWithoutReview = AuthorityUtil.getSendAuthority(mSelectedTeam.getRelationType(), mSelectedTeam.getReviewType());
				setupActionBar();

			}
		});
		// Runs while the selector is still collapsed; the grid fills in whenever each response
		// arrives.
		refreshTeamList();
		
		// Tapping the covering scroll view dismisses the keyboard.
		Occlusion.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(PostPictureFeedActivity.this.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});

		// Touching an empty part of the expanded grid collapses it exactly as the title toggle
		// does.
		teamSelectorGrid.setOnTouchBlankPositionListener(new GridViewFitScrollView.OnTouchBlankPositionListener() {
			@Override
			public void onTouchBlank(MotionEvent event) {
				unfold = false;
				InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				inputMethodManager.showSoftInput(textViewComposeText, 0);
				teamSelectorGrid.startAnimation(translateTakeBack);
				tvInfoMidArrow.startAnimation(rotateTakeBack);
				// Occlusion is raised only after the 200 ms slide-up ends, so the grid stays
				// visible while it animates away.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						Occlusion.bringToFront();
					}
				}, 200);
			}
		});
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		int code = intent.getIntExtra("code", -1);
		if(code==100||code==200){
			ArrayList<String> paths = intent.getStringArrayListExtra("paths");
			if(paths.size()>=0)
			    if (getTeamInfo) {
				    buttonRight.setEnabled(true);
				    buttonRight.setClickable(true);
				    buttonRight.setTextColor(Color.WHITE);
			    }
			boolean hasUpdate = false;
			// Adds unseen paths in order until the list holds 9. The first new path past the cap
			// shows a toast and stops the loop. With 7 images and 4 new picks, 2 are added.
			if(code==100){
				Iterator<String> iterator = paths.iterator();
				while(iterator.hasNext()){
					String path = iterator.next();
					if(!mImagePathList.contains(path)){
						if(mImagePathList.size()!=9){
							mImagePathList.add(path);
							hasUpdate = true;
						}else{
							CommonUtil.showToast(this, "最多可添加9张图片。");
							break;
						}
					}
				}
			}
			
			// Drops every entry missing from paths. After a removal, i is decremented so the
			// element that shifts into slot i is checked too. For example, [a,b,c] with paths
			// [a,c] removes b and then checks c. hasUpdate becomes true whenever the list was
			// non-empty.
			if(code==200){
				for(int i=0;i<mImagePathList.size();i++){
					boolean get = false;
					Iterator<String> iterator = paths.iterator();
					while(iterator.hasNext()){
						String path = iterator.next();
						if(mImagePathList.get(i).equals(path))
							get = true;;
					}
					if(!get) {
						mImagePathList.remove(i);
						i--;
					}
					hasUpdate = true;
				}				
			}
			if(hasUpdate)
				mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Issues two independent GETs. Each callback replaces its own list only when the response has
	 * a non-null first result, so an empty reply keeps the old entries. Arrival order does not
	 * matter because the grid reads both lists.
	 */
	private void refreshTeamList(){
		NetworkUtil.asyncGet(28, new RequestGetJoinedTeams(PreferenceUtil.getCurrentUserId()).getParams(), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				ResponseGetJoinedTeams reponse = new Gson().fromJson(new String(responseBody), ResponseGetJoinedTeams.class);
				if(reponse!=null&&reponse.results!=null&&reponse.results.size()>0&&reponse.results.get(0)!=null){
					mJoinedTeamList.clear();
					mJoinedTeamList.addAll(reponse.results);
					teamSelectorGridAdapter.notifyDataSetChanged();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			    // A failed team fetch only shows a toast; the title toggle retries when both lists
			    // are still empty.
			    ToastUtil.show(PostPictureFeedActivity.this, statusCode);
			}
		});

		NetworkUtil.asyncGet(29, new RequestGetFollowedTeams(PreferenceUtil.getCurrentUserId()).getParams(), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				ResponseGetFollowedTeams reponse = new Gson().fromJson(new String(responseBody), ResponseGetFollowedTeams.class);
				if(reponse!=null&&reponse.results!=null&&reponse.results.size()>0&&reponse.results.get(0)!=null){
					mFollowedTeamList.clear();
					mFollowedTeamList.addAll(reponse.results);

					// Drops followed teams whose submit type is 2. The i-- keeps the loop on the
					// element that shifted into the removed slot.
					for(int i=0; i < mFollowedTeamList.size();i++){
						if(mFollowedTeamList.get(i).getSubmitType() == 2){
							mFollowedTeamList.remove(i);
							i--;
						}
					}

					teamSelectorGridAdapter.notifyDataSetChanged();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			    ToastUtil.show(PostPictureFeedActivity.this, statusCode);
			}
		});
	}

	/**
	 * Overlays the content; whichever of it and the selector grid is brought to front receives
	 * touches.
	 */
	ScrollView Occlusion;
	boolean unfold;           // 用于切换是否展开加入的Club
	/**
	 * Rebuilt by setAnimation on every setupActionBar call.
	 */
	RotateAnimation rotateDropDown,rotateTakeBack;
	TranslateAnimation translateDropDown,translateTakeBack;

	/**
	 * Reinflates the custom bar on each call, so buttons, labels and listeners are rebound from
	 * the current fields. Nothing happens when the activity has no action bar.
	 */
	private void setupActionBar() {
		if(getActionBar()!=null){
            setAnimation();
			ActionBar mActionBar = getActionBar();
			mActionBar.setDisplayHomeAsUpEnabled(false);
			mActionBar.setDisplayShowHomeEnabled(false);
			mActionBar.setHomeButtonEnabled(false);
			mActionBar.setDisplayShowTitleEnabled(false);
			mActionBar.setDisplayShowCustomEnabled(true);
			mActionBar.setCustomView(LayoutInflater.from(this).inflate(R.layout.actionbar_post_feed, null));

			buttonLeft = (TMIButton) findViewById(R.id.buttonLeft);
			buttonLeft.setText("取消");
			buttonLeft.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Unsaved text or images trigger the confirmation dialog; otherwise it hides
					// the keyboard and closes.
					if(!textViewComposeText.getText().toString().equals("") || mImagePathList.size()>0){
						DialogUtil.cancelReminderDialog(PostPictureFeedActivity.this);
					}
					else{
						InputMethodManager imm = (InputMethodManager) getSystemService(PostPictureFeedActivity.this.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						finish();
					}

				}
			});

			buttonRight = (TMIButton) findViewById(R.id.buttonRight);
			// Send starts disabled in fixed-team mode or without a team; the text watcher or
			// onNewIntent enables it later.
			if(getTeamInfo || mSelectedTeam == null){
				buttonRight.setEnabled(false);
				buttonRight.setTextColor(Color.GRAY);
			}
			
			buttonRight.setText("发布");
			if(mSelectedTeam!=null){
				if(!sendWithoutReview)
					buttonRight.setText("投稿");
			}
			
			// An empty image list disables send whatever the team state, since the post needs at
			// least one image.
			if(mImagePathList!=null&&mImagePathList.size()==0){
				buttonRight.setEnabled(false);
				buttonRight.setTextColor(Color.GRAY);
			}
			tvInfoMidTeamLogo = (CircleImageView) findViewById(R.id.tvInfoMidTeamLogo);
			tvInfoMidArrow = (ImageView) findViewById(R.id.tvInfoMidArrow);
			tvInfoMidText = (TMITextView) findViewById(R.id.tvInfoMidText);
			buttonTitle = (LinearLayout) findViewById(R.id.tvInfoMid);


            // Fixed-team mode shows the supplied team, hides the arrow and marks the title
            // unclickable.
            if(getTeamInfo) {

                if(mSelectedTeam.getLogoUrl() != null && !mSelectedTeam.getLogoUrl().equalsIgnoreCase("")) {
                    ImageUtil.displayCommonImage(mSelectedTeam.getLogoUrl(), tvInfoMidTeamLogo);
                }
                else{
                    tvInfoMidTeamLogo.setImageResource(R.drawable.team_logo_default_middle);
                }
                tvInfoMidArrow.setVisibility(View.GONE);
                tvInfoMidText.setText(mSelectedTeam.getTeamName());

                buttonTitle.setClickable(false);

                // Shrinks the logo to an 18 dp square with 12 dp margins on every side but the
                // left, matching the picked-team layout below.
                int width = CommonViewUtil.dp2Px(18);
                int margin = CommonViewUtil.dp2Px(12);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
                params.setMargins(0, margin, margin, margin);
                tvInfoMidTeamLogo.setLayoutParams(params);
            }

			// Reached after a grid pick: the selector slides up, the keyboard returns, and the
			// title shows the picked team.
			if(!getTeamInfo && mSelectedTeam!=null){
				unfold = false;
				InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				inputMethodManager.showSoftInput(textViewComposeText, 0);
				teamSelectorGrid.startAnimation(translateTakeBack);
				tvInfoMidArrow.startAnimation(rotateTakeBack);

				tvInfoMidText.setText(mSelectedTeam.getTeamName());
				if(mSelectedTeam.getLogoUrl() != null && !mSelectedTeam.getLogoUrl().equalsIgnoreCase("")) {
					ImageUtil.displayCommonImage(mSelectedTeam.getLogoUrl(), tvInfoMidTeamLogo);
				}
				else{
					tvInfoMidTeamLogo.setImageResource(R.drawable.team_logo_default_middle);
				}

				int width = CommonViewUtil.dp2Px(18);
				int margin = CommonViewUtil.dp2Px(12);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
				params.setMargins(0, margin, margin, margin);
				tvInfoMidTeamLogo.setLayoutParams(params);

				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Occlusion.bringToFront();
					}
				}, 200);

				if(!sendWithoutReview)
					buttonRight.setText("投稿");

			}

			// Toggles the selector. Collapsing brings Occlusion back after the animation, and
			// expanding hides the keyboard and puts the grid in front.
			buttonTitle.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
                    // setOnClickListener makes the view clickable again, so this check is what
                    // keeps a fixed team from opening the selector.
                    if(!getTeamInfo) {
                        if (mJoinedTeamList.size() + mFollowedTeamList.size() == 0) {
                            refreshTeamList();
                        }
                        if (unfold == true) {
                            unfold = false;
                            // On collapse the keyboard is offered only when text is still empty
                            // but images exist.
                            if (textViewComposeText.getText().toString().isEmpty() && mImagePathList.size() > 0) {
                                InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                                inputMethodManager.showSoftInput(textViewComposeText, 0);
                            }
                            teamSelectorGrid.startAnimation(translateTakeBack);
                            tvInfoMidArrow.startAnimation(rotateTakeBack);
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    Occlusion.bringToFront();
                                }
                            }, 200);
                        } else {
                            unfold = true;
                            InputMethodManager imm = (InputMethodManager) PostPictureFeedActivity.this.getSystemService(PostPictureFeedActivity.this.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(PostPictureFeedActivity.this.getWindow().getDecorView().
                                    getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                            teamSelectorGrid.bringToFront();
                            teamSelectorGrid.startAnimation(translateDropDown);
                            tvInfoMidArrow.startAnimation(rotateDropDown);
                        }
                    }
				}
			});

			// Posting needs a team and at least one image. The JSON content holds the text plus
			// one empty string per image. With 3 images, imgList is ["","",""], and the image
			// files themselves go to asyncPost as mImagePathList.
			buttonRight.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mSelectedTeam==null){
						ToastUtil.show(PostPictureFeedActivity.this, "请选择一个Club");
						return;
					}
					if(mImagePathList.size()==0){
						ToastUtil.show(PostPictureFeedActivity.this, "至少添加一张图片");
					}else{
						DialogUtil.startImageWorkDialog(PostPictureFeedActivity.this,"正在上传");
						List<String> keyList = new ArrayList<String>();
						RequestFeedContentModel requestFeedContentModel = new RequestFeedContentModel();
						requestFeedContentModel.txt=textViewComposeText.getText().toString();
						requestFeedContentModel.imgList=new ArrayList<String>();
						for (int i=0;i<mImagePathList.size();i++) {
							keyList.add("pic"+i);
							requestFeedContentModel.imgList.add("");
						}
						
						Gson gson = new Gson();
						String content = gson.toJson(requestFeedContentModel);
						RequestCreatePictureFeed request = new RequestCreatePictureFeed(PreferenceUtil.getCurrentUserId(),mSelectedTeam.getTeamId(),content);
						NetworkUtil.asyncPost(PostPictureFeedActivity.this,125 ,request,mImagePathList, new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
								DialogUtil.finishDialog();
								String jsonData = new String(responseBody);
								ResponseCreateFeed mRespond = new Gson().fromJson(
										jsonData, ResponseCreateFeed.class);
								// A reply counts as success only with a non-null first result.
								// Direct posts hand the returned feed, filled with the team's name
								// and logo, to CommonUtil.whenPostFeed; review submissions only
								// show a toast.
								if (mRespond != null && mRespond.results != null
										&& !mRespond.results.isEmpty()
										&& mRespond.results.get(0) != null) {
							        StatisticsUtil.markCreateFeed(PostPictureFeedActivity.this);
									if(sendWithoutReview){
										ToastUtil.show(getApplicationContext(), "发布成功");
										FeedModel feedModel = mRespond.results.get(0);
										feedModel.setTeamName(mSelectedTeam.getTeamName());
										feedModel.setTeamLogoUrl(mSelectedTeam.getLogoUrl());
										CommonUtil.whenPostFeed(PostPictureFeedActivity.this, mSelectedTeam, feedModel);
									}else{
										ToastUtil.show(getApplicationContext(), "投稿成功");
									}
								} else {
									// Otherwise the body is reparsed as an error. Code 4002 forces
									// a logout, and the screen closes after any success callback,
									// accepted or not.
									ResponseToPost mError = new Gson().fromJson(jsonData, ResponseToPost.class);
									if(mError!=null&&mError.getCode()==4002){
										JurisdictionUtil.ForceLogOut(getApplicationContext());
									}
									if(mError != null && mError.getDescription() != null){
										ToastUtil.show(getApplicationContext(), "服务器错误");
									}
								}
								finish();
							}

							@Override
							public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
								DialogUtil.finishDialog();
								if(statusCode!=0){
									ToastUtil.show(getApplicationContext(), statusCode+statusCode);
								}else{
									ToastUtil.show(PostPictureFeedActivity.this, statusCode);
								}
							}
						});
					}
				}
			});
		}
	}
	
	/**
	 * Presents joined teams followed by followed teams as one list, using the same position split
	 * as the grid's item click.
	 */
	private class TeamSelectorGridAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;

		public TeamSelectorGridAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
		    return mJoinedTeamList.size() + mFollowedTeamList.size();
		}

		@Override
		public Object getItem(int position) {
            if(position < mJoinedTeamList.size()) {
                return mJoinedTeamList.get(position);
            }
            else {
                return mFollowedTeamList.get(position - mJoinedTeamList.size());
            }
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getTeamView(position, convertView, parent);
		}

		public View getTeamView(int position, View convertView, ViewGroup parent) {
			TeamViewHolder viewHolder;
			// A recycled view without a holder tag is inflated fresh instead of being cast.
			if (convertView == null || convertView.getTag()==null) {
				convertView = mInflater.inflate(R.layout.griditem_select_team_to_post, null);
				viewHolder = new TeamViewHolder();
				viewHolder.teamLogo = (CircleImageView) convertView.findViewById(R.id.team_logo_SelectToPost);
				viewHolder.teamName = (TMITextView) convertView.findViewById(R.id.team_name_SelectToPost);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (TeamViewHolder) convertView.getTag();
			}
			TeamModel tmpTeamModel = (TeamModel) getItem(position);

            // A null or empty logo URL falls back to the default drawable, so a recycled cell
            // never keeps another team's logo.
            if(tmpTeamModel.getLogoUrl() != null && !tmpTeamModel.getLogoUrl().equalsIgnoreCase("")) {
                ImageUtil.displayCommonImage(tmpTeamModel.getLogoUrl(), viewHolder.teamLogo);
            }
            else{
                viewHolder.teamLogo.setImageResource(R.drawable.team_logo_default_middle);
            }

			viewHolder.teamName.setText(tmpTeamModel.getTeamName());

			return convertView;
		}
	}
	private static class TeamViewHolder {
		CircleImageView teamLogo;
		TMITextView teamName;
	}

	/**
	 * Shows the chosen images followed by one add tile. The two view types keep picture cells and
	 * the add cell from being recycled into each other.
	 */
	private class PostPictureFeedAdapter extends BaseAdapter{
		private DiskImageLoader loader = new DiskImageLoader(ScreenUtils.getScreenW(), ScreenUtils.getScreenH());
		
		public PostPictureFeedAdapter(){		}
		
		@Override
		public int getViewTypeCount() {
			return 2;
		}
		
		@Override
		public int getItemViewType(int position) {
			if(position<mImagePathList.size())
				return 0;
			return 1;
		}
		
		@Override
		public int getCount() {
			// A null list shows only the add tile.
			if(mImagePathList==null){
				return 1;
			}
			// Below 9 images there is one extra cell for the add tile; at 9 there is none. For
			// example, 4 images give 5 cells with the add tile at position 4.
			return (mImagePathList.size()<9)?mImagePathList.size()+1:9;
		}

		@Override
		public Object getItem(int position) {
			return mImagePathList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View mView = null;
			switch (getItemViewType(position)) {
			case 0:
				mView = getPictureFeedView(position, convertView, parent);
				break;
			case 1:
				mView = getAddPictureView(position, convertView, parent);
				break;
			}
			return mView;
		}
		
		/**
		 * The add tile reopens the picker with the current count as "sum" and each path as path0,
		 * path1, and so on.
		 */
		public View getAddPictureView(final int position, View convertView, ViewGroup parent) {
			baseHolder holder;
			if(convertView == null){
				convertView = LayoutInflater.from(PostPictureFeedActivity.this).inflate(R.layout.gridview_item_add_picture_feed, null);
				
				holder = new baseHolder();
				holder.imageView=(ImageView)convertView.findViewById(R.id.btnAddPictureFeed);
				
				convertView.setTag(holder);
			}else{
				holder = (baseHolder) convertView.getTag();
			}
			holder.imageView.setImageResource(R.drawable.picture_feed_add_photo);
			holder.imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(PostPictureFeedActivity.this,PhotoWallActivity.class);
					intent.putExtra("sum",mImagePathList.size());
					for (int i = 0; i < mImagePathList.size(); i++) 
						intent.putExtra("path"+i, mImagePathList.get(i));
					startActivity(intent);
				}
			});
			return convertView;
		}


		public View getPictureFeedView(final int position, View convertView, ViewGroup parent) {
			PictureFeedHolder holder;
			final String filePath = (String) getItem(position);
			if(convertView == null){
				convertView = LayoutInflater.from(PostPictureFeedActivity.this).inflate(R.layout.gridview_item_post_picture_feed, null);
				holder = new PictureFeedHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.itemPostPictureFeed);
				holder.btnDelete = (ImageView) convertView.findViewById(R.id.btnDeletePictureFeed);

				convertView.setTag(holder);
			}else{
				holder = (PictureFeedHolder) convertView.getTag();
			}
			holder.imageView.setTag(filePath);
			loader.loadImage(4,filePath,holder.imageView);
			// Opens the preview screen at this index with request code 1, which onActivityResult
			// does not handle.
			holder.imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(PostPictureFeedActivity.this,SelectPictureToPostActivity.class);
					intent.putExtra("current",position);
					intent.putExtra("type", 2);		
					startActivityForResult(intent, 1);
					overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
				}
			});
			
			// Removes by the position captured when the cell was bound; notifyDataSetChanged
			// rebinds every cell, so later positions are refreshed.
			holder.btnDelete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mImagePathList.remove(position);
					mAdapter.notifyDataSetChanged();
				}
			});
			return convertView;
		}

		private class baseHolder{
			ImageView imageView;
		}

		private class PictureFeedHolder{
			ImageView imageView;
			ImageView btnDelete;
		}
		

	}

	/**
	 * the callback of the crop started in startPhotoZoom
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Rebuilds the path startPhotoZoom wrote to from the shared currentTime. The entry is
		// replaced either when the loader returns the bitmap at once or later in its callback, and
		// both write the same path.
		if(requestCode==PHOTO_RESOULT){
			final String path=Environment.getExternalStorageDirectory().getPath()+FeedPathFolder+currentTime+".jpg";
			Bitmap bmp = DiskImageLoader.loadDrawable(4, path, new DiskImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap bmp) {
					if(bmp!=null){
						mImagePathList.set(currentZoomPosition,path);
						mAdapter.notifyDataSetChanged();
					}
				}
			});
			if(bmp!=null){
				mImagePathList.set(currentZoomPosition,path);
				mAdapter.notifyDataSetChanged();
			}
			
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Launches the system crop activity, asking it to write a JPEG to
	 * FeedPathFolder/currentTime.jpg. It creates the folder first if missing and stores
	 * currentTime for onActivityResult.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
		intent.putExtra("crop", "true");
		
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		
		currentTime=System.currentTimeMillis();
		File fileFolder=new File(Environment.getExternalStorageDirectory()+FeedPathFolder);
		if(!fileFolder.exists())
			fileFolder.mkdirs();
		uritempFile=Uri.parse("file:///"+Environment.getExternalStorageDirectory().getPath()+FeedPathFolder+currentTime+".jpg");
		intent.putExtra("output", uritempFile);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(intent,PHOTO_RESOULT);
	}
	
	/**
	 * Serialized by Gson into the content string; the field names txt and imgList become the JSON
	 * keys.
	 */
	private class RequestFeedContentModel{
		String txt;
		List<String> imgList;
	}


	/**
	 * All four animations last 200 ms and keep their end state. The slides move the grid between
	 * one full screen height above its place and its place.
	 */
	private void setAnimation()
	{
		rotateDropDown = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateDropDown.setDuration(200);
		rotateDropDown.setFillAfter(true);

		rotateTakeBack = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateTakeBack.setDuration(200);
		rotateTakeBack.setFillAfter(true);

		translateDropDown = new TranslateAnimation(0, 0, -ScreenUtils.getScreenH(), 0);
		translateDropDown.setDuration(200);
		translateDropDown.setFillAfter(true);

		translateTakeBack = new TranslateAnimation(0, 0, 0, -ScreenUtils.getScreenH());
		translateTakeBack.setDuration(200);
		translateTakeBack.setFillAfter(true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back with unsaved text or images asks for confirmation; otherwise it hides the keyboard
		// and finishes. The method returns false for every key.
		if(keyCode == event.KEYCODE_BACK){
			//if there are saved contents
			if(textViewComposeText.getText().toString()!= null && ! textViewComposeText.getText().toString().equals("")
                    || mImagePathList.size()>0){
				DialogUtil.cancelReminderDialog(this);
			}
			else{
				InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				finish();
			}
		}
		return false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Lifecycle hooks are forwarded to CommonUtil for each resume and pause.
		CommonUtil.whenOnResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		CommonUtil.whenOnPause(this);
	}
	
	@Override
	public void finish() {
		// Every finish, including the one after an upload reply, uses the scale-out exit
		// transition.
		super.finish();
		overridePendingTransition(0, R.anim.scale_out);
	}
}
