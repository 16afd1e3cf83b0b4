/*
 * Lets a user build an image post of up to ten pictures, each cropped at a requested 16:9 ratio
 * and given optional caption text, choose a team, and upload the files plus a JSON caption list
 * through NetworkUtil.asyncPost. Pictures come from the camera or gallery, pass through
 * CropImageActivity, and are appended to mImageFeedList when the crop result arrives; the caption
 * editor writes text back by list index. The team is either fixed by intent extras or picked from
 * a drop-down grid fed by two network fetches, joined teams then followed teams. setupActionBar
 * rebuilds the title bar and the action-button state and is rerun after each team pick.
 * mImageFeedList, mSelectedTeam and sendWithoutReview are the shared state that the adapters, the
 * result handler and the upload all read.
 */
package com.jalmevik.teamie.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cropImage.CropImageActivity;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.manager.ThemeManager;
import com.jalmevik.teamie.model.FeedModel;
import com.jalmevik.teamie.model.TeamModel;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestCreateFeedWithPic;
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
import com.jalmevik.teamie.view.base.GridViewFitScrollView.OnTouchBlankPositionListener;
import com.jalmevik.teamie.view.base.TMIButton;
import com.jalmevik.teamie.view.base.TMITextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class PostImageFeedActivity extends FragmentActivity {

	/**
	 * Result code, not request code, that the caption editor returns; onActivityResult matches it
	 * against resultCode, so the request code 0 used to open the editor is never tested.
	 */
	private final static int GET_IMAGE_FEED_TEXT = 10;

	/**
	 * Folder under the external storage root that holds the camera temp file tmp.jpg and every
	 * cropped output, each named from currentTime.
	 */
	private String FeedPathFolder = "/Qihai/ImageFeeds/";
	/**
	 * Output URI of the latest crop launch; being static, it is shared by every instance of this
	 * activity.
	 */
	private static Uri uritempFile;

	/**
	 * Millisecond timestamp set when a crop is launched; the request-3 result rebuilds the cropped
	 * file's path from it, so it must stay unchanged between starting a crop and receiving its
	 * result.
	 */
	private long currentTime;
	/**
	 * True when the chosen team lets posts go out directly; it picks the action-button label and
	 * decides whether a successful upload is passed on to CommonUtil.whenPostFeed.
	 */
	private boolean sendWithoutReview = false;
	
	/**
	 * Display size read in onCreate; the width sizes grid cells and the height sets how far the
	 * team drop-down slides, so both must be set before setupActionBar calls setAnimation.
	 */
	int ScreenWidth;
	int ScreenHeight;
	/**
	 * Images in display and upload order; index i is grid cell i, the i-th uploaded path and the
	 * i-th caption entry.
	 */
	List<ImageFeedInfo> mImageFeedList = new ArrayList<ImageFeedInfo>();
	GridView imageFeedGrid;
	ImageFeedGridAdapter imageFeedGridAdapter;
	
	// 投稿Club选择列表
	GridViewFitScrollView teamSelectorGrid;
	TeamSelectorGridAdapter teamSelectorGridAdapter;

	// 投稿选择Club
	private List<TeamModel> mJoinedTeamList = new ArrayList<TeamModel>();
	/**
	 * Followed teams minus those with submitType 2; shown after the joined teams in the same
	 * selector grid.
	 */
	private List<TeamModel> mFollowedTeamList = new ArrayList<TeamModel>();
	/**
	 * Null until a team is fixed by the intent or picked in the grid; the upload is refused while
	 * it is null.
	 */
	private TeamModel mSelectedTeam;

	private TMIButton buttonLeft;
	private LinearLayout buttonTitle;
	private TMIButton buttonRight;

	// 选择Club动画
	private boolean getTeamInfo = false;
	private CircleImageView tvInfoMidTeamLogo;
	private TMITextView tvInfoMidText;
	/**
	 * Whether the team grid is currently dropped down; set by the title tap, cleared by a second
	 * tap, a touch on a blank area or a team pick.
	 */
	boolean unfold;
	RotateAnimation rotateDropDown;
	RotateAnimation rotateTakeBack;
	TranslateAnimation translateDropDown;
	TranslateAnimation translateTakeBack;
	private ImageView tvInfoMidArrow;
	/**
	 * Overlay brought in front of the team grid once the take-back animation has run, and sent
	 * behind it again when the grid drops down.
	 */
	RelativeLayout Occlusion;

	/** Called when the activity is first created. */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeManager.setCurrentTheme(this);
		setContentView(R.layout.activity_post_image_feed);
		ScreenUtils.initScreen(this);
		// A teamId extra that is absent or -1 means no fixed team; any other value fixes the team
		// from the extras and reads the review flag from postWithoutReview, defaulting to false.
		if (getIntent().getIntExtra("teamId", -1) == -1) {
		} else {
			getTeamInfo = true;
			mSelectedTeam = new TeamModel();
			mSelectedTeam.setTeamId(getIntent().getIntExtra("teamId", -1));
			mSelectedTeam.setTeamName(getIntent().getStringExtra("teamName"));
			mSelectedTeam.setLogoUrl(getIntent().getStringExtra("teamLogo"));
			sendWithoutReview = getIntent().getBooleanExtra("postWithoutReview",false);
		}
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		ScreenWidth = wm.getDefaultDisplay().getWidth();
		ScreenHeight = wm.getDefaultDisplay().getHeight();

		// setupActionBar runs before teamSelectorGrid and Occlusion are looked up; this is fine
		// because its branch that uses them needs a grid pick, and at this point mSelectedTeam is
		// non-null only when getTeamInfo is true, which skips that branch.
		setupActionBar();

		
		Occlusion = (RelativeLayout)findViewById(R.id.Occlusion);
		// 设置图片显示GridView+Adapter
		imageFeedGrid = (GridView) findViewById(R.id.image_feed_grid);
		imageFeedGridAdapter = new ImageFeedGridAdapter(this);
		imageFeedGrid.setAdapter(imageFeedGridAdapter);

		teamSelectorGrid = (GridViewFitScrollView)findViewById(R.id.select_team_to_post);
		teamSelectorGridAdapter = new TeamSelectorGridAdapter(this);
		teamSelectorGrid.setAdapter(teamSelectorGridAdapter);
		teamSelectorGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				mSelectedTeam = new TeamModel();
				// Positions below the joined count index mJoinedTeamList and the rest index
				// mFollowedTeamList; e.g. with 3 joined and 2 followed teams, position 4 maps to
				// followed index 1.
				if(position < mJoinedTeamList.size()){
					mSelectedTeam = mJoinedTeamList.get(position);
				}else{
					mSelectedTeam = mFollowedTeamList.get(position -mJoinedTeamList.size() );
				}
				// The review flag is recomputed for each pick, then setupActionBar rebuilds the
				// bar so the title, logo and button label follow the new team and the grid slides
				// back up.
				sendWithoutReview = AuthorityUtil.getSendAuthority(mSelectedTeam.getRelationType(), mSelectedTeam.getReviewType());	
				setupActionBar();
			}
		});
		refreshTeamList();
		teamSelectorGrid.setOnTouchBlankPositionListener(new OnTouchBlankPositionListener() {
			@Override
			public void onTouchBlank(MotionEvent event) {
				// Touching an empty part of the team grid collapses it the same way a second title
				// tap does.
				unfold = false;
				teamSelectorGrid.startAnimation(translateTakeBack);
				tvInfoMidArrow.startAnimation(rotateTakeBack);
				// The 200 ms delay equals the take-back animation length, so the overlay is raised
				// only after the grid has slid away.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Occlusion.bringToFront();
					}
				}, 200);
			}
		});
	}
	
	/**
	 * Fetches joined and followed teams as two independent async requests that may finish in
	 * either order; each replaces only its own list and then refreshes the shared selector
	 * adapter.
	 */
	private void refreshTeamList() {
		NetworkUtil.asyncGet(28, new RequestGetJoinedTeams(PreferenceUtil.getCurrentUserId(this)).getParams(), new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				ResponseGetJoinedTeams resp = new Gson().fromJson(new String(responseBody), ResponseGetJoinedTeams.class);
				// A reply with no results or a null first entry leaves the earlier list as it was,
				// so an empty server answer never clears teams already shown.
				if (resp != null && resp.results != null && resp.results.size() > 0 && resp.results.get(0) != null) {
					mJoinedTeamList.clear();
					mJoinedTeamList.addAll(resp.results);
					teamSelectorGridAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				ToastUtil.show(PostImageFeedActivity.this, statusCode);
			}

		});
		
		NetworkUtil.asyncGet(29, new RequestGetFollowedTeams(PreferenceUtil.getCurrentUserId(this)).getParams(), new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				ResponseGetFollowedTeams resp = new Gson().fromJson(new String(responseBody), ResponseGetFollowedTeams.class);
				if (resp != null && resp.results != null && resp.results.size() > 0 && resp.results.get(0) != null) {
					mFollowedTeamList.clear();
					mFollowedTeamList.addAll(resp.results);
					for(int i = 0;i < mFollowedTeamList.size();i++){
						// Followed teams with submitType 2 are left out of the selector.
						if(mFollowedTeamList.get(i).getSubmitType() == 2){
							mFollowedTeamList.remove(i);
							// stay on this index, the next team has moved into it
							i--;
						}
					}
					teamSelectorGridAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				ToastUtil.show(PostImageFeedActivity.this, statusCode);
			}

		});
	}
	
	/**
	 * Builds the title bar from scratch on every call: the animations are recreated from
	 * ScreenHeight, the custom layout is re-inflated, and every view reference and click listener
	 * is bound again. The title shows the fixed or picked team, and the action button's enabled
	 * state and label follow getTeamInfo, mSelectedTeam, sendWithoutReview and the image count.
	 */
	@SuppressWarnings("deprecation")
	private void setupActionBar() {
		setAnimation();
		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);// 隐藏标题栏图标
		getActionBar().setHomeButtonEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);// 隐藏标题栏标题
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setCustomView(LayoutInflater.from(this).inflate(R.layout.actionbar_post_feed, null));// 绑定菜单条自定义布局
		buttonLeft = (TMIButton) findViewById(R.id.buttonLeft);
		buttonLeft.setText("取消");
		buttonLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With images pending, cancelling goes through the DialogUtil reminder instead of
				// closing; with none, the keyboard is hidden and the activity finishes.
				if (mImageFeedList.size() > 0) {
					DialogUtil.cancelReminderDialog(PostImageFeedActivity.this);
				} else {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					finish();
				}
			}
		});
		
		tvInfoMidTeamLogo = (CircleImageView)findViewById(R.id.tvInfoMidTeamLogo);
		tvInfoMidArrow = (ImageView) findViewById(R.id.tvInfoMidArrow);
		tvInfoMidText = (TMITextView) findViewById(R.id.tvInfoMidText);
		buttonTitle = (LinearLayout) findViewById(R.id.tvInfoMid);
		
		// Fixed team: the title shows its logo, or the default drawable when the URL is null or
		// empty, and its name; the arrow is hidden and the title no longer takes clicks.
		if(getTeamInfo){
			if (mSelectedTeam.getLogoUrl() == null || mSelectedTeam.getLogoUrl().equalsIgnoreCase("")) {
				tvInfoMidTeamLogo.setImageResource(R.drawable.team_logo_default_middle);
			} else {
				ImageUtil.displayCommonImage(mSelectedTeam.getLogoUrl(), tvInfoMidTeamLogo);
			}
			tvInfoMidArrow.setVisibility(View.GONE);
			tvInfoMidText.setText(mSelectedTeam.getTeamName());
			buttonTitle.setClickable(false);
			
			// Logo is an 18 dp square with 12 dp margins on the top, right and bottom and none on
			// the left.
			int logoSize = CommonViewUtil.dp2Px(18);
			int logoMargin = CommonViewUtil.dp2Px(12);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(logoSize, logoSize);
			lp.setMargins(0, logoMargin, logoMargin, logoMargin);
			tvInfoMidTeamLogo.setLayoutParams(lp);
		}
		// Reached only after a grid pick, since without getTeamInfo mSelectedTeam starts null:
		// collapse the grid and show the picked team in the title.
		if(!getTeamInfo && mSelectedTeam != null){
			unfold = false;
			teamSelectorGrid.startAnimation(translateTakeBack);
			tvInfoMidArrow.startAnimation(rotateTakeBack);
			tvInfoMidText.setText(mSelectedTeam.getTeamName());
			if (mSelectedTeam.getLogoUrl() == null || mSelectedTeam.getLogoUrl().equalsIgnoreCase("")) {
				tvInfoMidTeamLogo.setImageResource(R.drawable.team_logo_default_middle);
			} else {
				ImageUtil.displayCommonImage(mSelectedTeam.getLogoUrl(), tvInfoMidTeamLogo);
			}
			int logoSize = CommonViewUtil.dp2Px(18);
			int logoMargin = CommonViewUtil.dp2Px(12);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(logoSize, logoSize);
			lp.setMargins(0, logoMargin, logoMargin, logoMargin);
			tvInfoMidTeamLogo.setLayoutParams(lp);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					Occlusion.bringToFront();
				}
			}, 200);
		}
		
		buttonTitle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A fixed team never opens the selector.
				if (!getTeamInfo) {
					// Both lists empty, e.g. after the first fetch failed, triggers a new fetch
					// before toggling.
					if(mJoinedTeamList.size() + mFollowedTeamList.size() == 0){
						refreshTeamList();
					}
					if (unfold) {
						unfold = false;
						teamSelectorGrid.startAnimation(translateTakeBack);
						tvInfoMidArrow.startAnimation(rotateTakeBack);
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								Occlusion.bringToFront();
							}
						}, 200);
					} else {
						unfold = true;
						// The grid is brought to the front before dropping down so it draws above
						// the overlay while open.
						teamSelectorGrid.bringToFront();
						teamSelectorGrid.startAnimation(translateDropDown);
						tvInfoMidArrow.startAnimation(rotateDropDown);
					}
				}
			}
		});
		buttonRight = (TMIButton) findViewById(R.id.buttonRight);
		buttonRight.setText("发布");
		// The button starts disabled for a fixed team or while no team is chosen; the check below
		// also disables it while no image exists, and adding an image in onActivityResult enables
		// it again.
		if(getTeamInfo || mSelectedTeam == null){
			buttonRight.setEnabled(false);
			buttonRight.setTextColor(Color.GRAY);
		}
		// Teams that need review get the second label; the first label stays when posts go out
		// directly.
		if(mSelectedTeam != null && !sendWithoutReview){
			buttonRight.setText("投稿");
		}
		if (mImageFeedList != null && mImageFeedList.size() == 0) {
			buttonRight.setEnabled(false);
			buttonRight.setTextColor(Color.GRAY);
		}
		buttonRight.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The team is checked first, then the image count, so a tap shows at most one
				// toast before any upload starts.
				if(mSelectedTeam == null){
					ToastUtil.show(PostImageFeedActivity.this, "请选择一个Club");
				}else if(mImageFeedList.size() == 0){
					ToastUtil.show(PostImageFeedActivity.this, "至少添加一张图片");
				}else{
				DialogUtil.startImageWorkDialog(PostImageFeedActivity.this, "正在上传");
				List<String> mPathList = new ArrayList<String>();
				List<String> keyList = new ArrayList<String>();
				List<SendImageFeedModel> mSendImageFeedList = new ArrayList<SendImageFeedModel>();
				// Builds file paths in list order and one caption entry per image with img left
				// empty; a null caption is written back as "" before use. E.g. two images with
				// captions null and "hi" give content [{"img":"","txt":""},{"img":"","txt":"hi"}].
				for (int i = 0; i < mImageFeedList.size(); i++) {
					keyList.add("pic" + i);
					mPathList.add(mImageFeedList.get(i).path);
					SendImageFeedModel mSendImageFeed = new SendImageFeedModel();
					mSendImageFeed.img = "";
					if (mImageFeedList.get(i).text == null) {
						mImageFeedList.get(i).text = "";
					}
					mSendImageFeed.txt = mImageFeedList.get(i).text;
					mSendImageFeedList.add(mSendImageFeed);
				}
				String content = new Gson().toJson(mSendImageFeedList);
				RequestCreateFeedWithPic req = new RequestCreateFeedWithPic(PreferenceUtil.getCurrentUserId(PostImageFeedActivity.this),
						mSelectedTeam.getTeamId(), content);
				// Paths are passed in the same order as the caption entries, so the i-th file
				// pairs with the i-th caption.
				NetworkUtil.asyncPost(PostImageFeedActivity.this, 122, req, mPathList, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						// The progress dialog is closed first on every outcome.
						DialogUtil.finishDialog();
						String jsonData = new String(responseBody);
						ResponseCreateFeed resp = new Gson().fromJson(jsonData, ResponseCreateFeed.class);
						// A non-empty results list with a non-null first entry counts as success;
						// only for direct posts is the created feed given the team's name and logo
						// and handed to CommonUtil.whenPostFeed.
						if (resp != null && resp.results != null && !resp.results.isEmpty() && resp.results.get(0) != null) {
							StatisticsUtil.markCreateFeed(PostImageFeedActivity.this);
							if(sendWithoutReview){
								ToastUtil.show(getApplicationContext(), "发布成功");
								FeedModel feedModel = resp.results.get(0);
								feedModel.setTeamName(mSelectedTeam.getTeamName());
								feedModel.setTeamLogoUrl(mSelectedTeam.getLogoUrl());
								CommonUtil.whenPostFeed(PostImageFeedActivity.this,mSelectedTeam, feedModel);
							}else{
								ToastUtil.show(getApplicationContext(), "投稿成功");
							}
						} else {
							// Otherwise the reply is parsed again as the generic ResponseToPost;
							// code 4002 forces a logout, and any description brings up a generic
							// server-error toast.
							ResponseToPost resp_err = new Gson().fromJson(jsonData, ResponseToPost.class);
							if (resp_err != null && resp_err.getCode() == 4002) {
								JurisdictionUtil.ForceLogOut(getApplicationContext());
							}
							if (resp_err != null && resp_err.getDescription() != null) {
								ToastUtil.show(getApplicationContext(), "服务器错误");
							}
						}
						// The activity closes after any reply that reached onSuccess, successful
						// or not; onFailure leaves it open with the images still in place.
						finish();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						// A status code of 0 means no server reply was received.
						DialogUtil.finishDialog();
						if (statusCode != 0) {
							ToastUtil.show(getApplicationContext(), statusCode + statusCode);
						} else {
							ToastUtil.show(getApplicationContext(), "上传失败，请检查网络连接");
						}
					}
				});}
			}
		});
	}

	/**
	 * Drives the add-picture pipeline: camera (request 1) and gallery (request 2) results go to
	 * performCrop, and the crop result (request 3) appends a new entry whose path is rebuilt from
	 * currentTime. Cancelled results change nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {
		if (resultCode == RESULT_CANCELED) {
		} else {
			// FeedId is the grid position captured when the editor was opened, and the returned
			// Text replaces that entry's caption.
			if (resultCode == GET_IMAGE_FEED_TEXT) {
				int pos = data.getIntExtra("FeedId", -1);
				mImageFeedList.get(pos).text = data.getStringExtra("Text");
				imageFeedGridAdapter.notifyDataSetChanged();
			}
			// The camera writes to the fixed tmp.jpg named through EXTRA_OUTPUT, so this branch
			// reads that file instead of data, which camera apps may return as null.
			if (requestCode == 1) {
				File picture = new File(Environment.getExternalStorageDirectory() + FeedPathFolder + "tmp.jpg");
				performCrop(Uri.fromFile(picture));
			}
			if (data != null) {
				if (requestCode == 2) {
					performCrop(data.getData());
				}
				// New images go to the end of the list; the button is enabled because the list is
				// now non-empty.
				if (requestCode == 3) {
					ImageFeedInfo mImageFeed = new ImageFeedInfo();
					mImageFeed.path = Environment.getExternalStorageDirectory().getPath() + FeedPathFolder + currentTime + ".jpg";
					mImageFeedList.add(mImageFeed);
					buttonRight.setEnabled(true);
					buttonRight.setTextColor(Color.WHITE);
					imageFeedGridAdapter.notifyDataSetChanged();
				}
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	public static final String IMAGE_UNSPECIFIED = "image/*";
	public static final int NONE = 0;
	/**
	 * PHOTOGRAPH, PHOTOZOOM and PHOTORESOULT equal the request codes 1, 2 and 3 tested in
	 * onActivityResult; the gallery and crop launches use the literal values.
	 */
	public static final int PHOTOGRAPH = 1;
	public static final int PHOTOZOOM = 2;
	public static final int PHOTORESOULT = 3;

	/**
	 * Crops through the platform crop intent instead: asks for a 16:9 crop scaled to 1920x1080
	 * JPEG, written to a file named from a fresh currentTime, and reports under request 3 just
	 * like performCrop.
	 */
	@SuppressWarnings("unused")
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");
		// aspectX,aspectY 是宽高的比例
		intent.putExtra("aspectX", 16);
		intent.putExtra("aspectY", 9);
		// outputX,outputY是剪裁图片的宽高
		intent.putExtra("outputX", 1920);
		intent.putExtra("outputY", 1080);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		currentTime = System.currentTimeMillis();
		File fileFolder = new File(Environment.getExternalStorageDirectory() + FeedPathFolder);
		if (!fileFolder.exists()) {
			fileFolder.mkdirs();
		}
		uritempFile = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + FeedPathFolder + currentTime + ".jpg");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(intent, 3);
	}

	/**
	 * Resolves the URI to a file path with CommonUtil.getFilePath, makes sure the folder exists,
	 * and starts CropImageActivity with a 16:9, 1920x1080 target; the output is named from a fresh
	 * currentTime, so a timestamp t gives FeedPathFolder + t + ".jpg".
	 */
	public void performCrop(Uri uri) {
		String Path = CommonUtil.getFilePath(this, uri);
		Intent intent1 = new Intent(this, CropImageActivity.class);
		File fileFolder = new File(Environment.getExternalStorageDirectory() + FeedPathFolder);
		if (!fileFolder.exists()) {
			fileFolder.mkdirs();
		}
		intent1.putExtra("image-path", Path);
		intent1.putExtra("scale", true);
		// aspectX aspectY 是宽高的比例
		intent1.putExtra("aspectX", 16);
		intent1.putExtra("aspectY", 9);
		// outputX,outputY 是剪裁图片的宽高
		intent1.putExtra("outputX", 1920);
		intent1.putExtra("outputY", 1080);
		currentTime = System.currentTimeMillis();
		uritempFile = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + FeedPathFolder + currentTime + ".jpg");
		intent1.putExtra("output-path", uritempFile.toString());
		startActivityForResult(intent1, 3);
	}

	/**
	 * Serialised once per image into the JSON content string; img is always empty and txt carries
	 * the caption.
	 */
	private class SendImageFeedModel {
		String img;
		String txt;
	}

	/**
	 * One picked image: its cropped file path and its caption, which stays null until edited.
	 */
	private class ImageFeedInfo {
		String path;
		String text;
	}

	/**
	 * Image cells come first, followed by one add-picture cell while fewer than ten images exist.
	 */
	private class ImageFeedGridAdapter extends BaseAdapter {

		private LayoutInflater mInflater = null;
		private DiskImageLoader loader;

		public ImageFeedGridAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
			loader = new DiskImageLoader(ScreenUtils.getScreenW(), ScreenUtils.getScreenH());
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return position < mImageFeedList.size() ? 0 : 1;
		}

		@Override
		public int getCount() {
			// Below ten images the count is size + 1, the extra being the add cell; at ten it
			// drops out, e.g. 0 images give 1 cell, 3 give 4, 10 give 10.
			return mImageFeedList.size() < 10 ? mImageFeedList.size() + 1 : 10;
		}

		@Override
		public Object getItem(int position) {
			return position < mImageFeedList.size() ? mImageFeedList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View mView = null;
			switch (getItemViewType(position)) {
			case 0:
				mView = getImageFeedView(position, convertView, parent);
				break;
			case 1:
				mView = getSelectorView(position, convertView, parent);
				break;
			default:
				break;
			}
			return mView;
		}

		/**
		 * Both listeners capture position; this holds because every removal calls
		 * notifyDataSetChanged, which binds the cells again with fresh positions.
		 */
		public View getImageFeedView(final int position, View convertView, ViewGroup parent) {
			ImageFeedViewHolder viewHolder;
			if (convertView != null && convertView.getTag() != null) {
				viewHolder = (ImageFeedViewHolder) convertView.getTag();
			} else {
				convertView = mInflater.inflate(R.layout.griditem_tv_image_feed, null);
				viewHolder = new ImageFeedViewHolder();
				viewHolder.image = (ImageView) convertView.findViewById(R.id.tvImageFeed);
				viewHolder.btnDelete = (ImageView) convertView.findViewById(R.id.btnDeleteImageFeed);
				viewHolder.txt = (TMITextView) convertView.findViewById(R.id.txtImageFeed);
				convertView.setTag(viewHolder);
			}
			// Cells are half the screen width and 9/16 of that tall, matching the 16:9 crop; e.g.
			// width 1080 gives 540 x 303, since 1080*9/32 = 303.75 is truncated.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ScreenWidth / 2, (ScreenWidth * 9) / 32);
			viewHolder.image.setLayoutParams(lp);
			viewHolder.image.setTag(mImageFeedList.get(position).path);
			loader.loadImage(4, mImageFeedList.get(position).path, viewHolder.image);
			viewHolder.image.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(PostImageFeedActivity.this, EditImageFeedTextActivity.class);
					intent.putExtra("FilePath", mImageFeedList.get(position).path);
					intent.putExtra("FeedId", position);
					intent.putExtra("formerInput", mImageFeedList.get(position).text);
					// Launched with request code 0; the reply is recognised by its resultCode in
					// onActivityResult.
					startActivityForResult(intent, 0);
				}
			});
			viewHolder.txt.setText(mImageFeedList.get(position).text);
			viewHolder.btnDelete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Removing the last image disables the action button again, matching the
					// empty-list rule in setupActionBar.
					mImageFeedList.remove(position);
					if (mImageFeedList.size() == 0) {
						buttonRight.setEnabled(false);
						buttonRight.setTextColor(Color.GRAY);
					}
					imageFeedGridAdapter.notifyDataSetChanged();
				}
			});
			return convertView;
		}

		/**
		 * The add cell: the gallery button launches request 2, and the camera button writes to
		 * tmp.jpg under request 1; both results then go to performCrop.
		 */
		public View getSelectorView(int position, View convertView, ViewGroup parent) {
			SelectorViewHolder viewHolder;
			if (convertView != null && convertView.getTag() != null) {
				viewHolder = (SelectorViewHolder) convertView.getTag();
			} else {
				convertView = mInflater.inflate(R.layout.gridtiem_selector_post_image_feed, null);
				viewHolder = new SelectorViewHolder();
				viewHolder.layoutSelector = (LinearLayout) convertView.findViewById(R.id.layoutSelector);
				viewHolder.btnPostByCamera = (ImageView) convertView.findViewById(R.id.btnPostByCamera);
				viewHolder.btnPostByPhoto = (ImageView) convertView.findViewById(R.id.btnPostByPhoto);
				convertView.setTag(viewHolder);
			}
			// Same size as an image cell, so the add cell lines up in the grid.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ScreenWidth / 2, (ScreenWidth * 9) / 32);
			viewHolder.layoutSelector.setLayoutParams(lp);
			viewHolder.btnPostByPhoto.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_PICK, null);
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
					startActivityForResult(intent, 2);
				}
			});
			viewHolder.btnPostByCamera.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					File fileFolder = new File(Environment.getExternalStorageDirectory() + FeedPathFolder);
					if (!fileFolder.exists()) {
						fileFolder.mkdirs();
					}
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(fileFolder, "tmp.jpg")));
					startActivityForResult(intent, PHOTOGRAPH);
				}
			});
			return convertView;
		}
	}

	private static class SelectorViewHolder {
		private LinearLayout layoutSelector;
		private ImageView btnPostByPhoto;
		private ImageView btnPostByCamera;
	}

	private static class ImageFeedViewHolder {
		private ImageView image;
		private ImageView btnDelete;
		private TMITextView txt;
	}
	
	/**
	 * Presents joined and followed teams as one list with joined teams first; getItem uses the
	 * same index split as the grid click handler.
	 */
	private class TeamSelectorGridAdapter extends BaseAdapter {

		private LayoutInflater mInflater = null;

		public TeamSelectorGridAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mJoinedTeamList.size() + mFollowedTeamList.size();
		}

		@Override
		public Object getItem(int position) {
			return position < mJoinedTeamList.size() ? mJoinedTeamList.get(position) : mFollowedTeamList.get(position - mJoinedTeamList.size());
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View mView = getTeamView(position, convertView, parent);
			return mView;
		}

		public View getTeamView(int position, View convertView, ViewGroup parent) {
			TeamViewHolder viewHolder;
			if (convertView != null && convertView.getTag() != null) {
				viewHolder = (TeamViewHolder) convertView.getTag();
			} else {
				convertView = mInflater.inflate(R.layout.griditem_select_team_to_post, null);
				viewHolder = new TeamViewHolder();
				viewHolder.teamLogo = (CircleImageView) convertView.findViewById(R.id.team_logo_SelectToPost);
				viewHolder.teamName = (TMITextView) convertView.findViewById(R.id.team_name_SelectToPost);
				convertView.setTag(viewHolder);
			}
			TeamModel tmpTeamModel = (TeamModel) getItem(position);
			// A null or empty logo URL falls back to the default team logo drawable.
			if (tmpTeamModel.getLogoUrl() == null || tmpTeamModel.getLogoUrl().equalsIgnoreCase("")) {
				viewHolder.teamLogo.setImageResource(R.drawable.team_logo_default_middle);
			} else {
				ImageUtil.displayCommonImage(tmpTeamModel.getLogoUrl(), viewHolder.teamLogo);
			}
			viewHolder.teamName.setText(tmpTeamModel.getTeamName());
			return convertView;
		}
	}

	private static class TeamViewHolder {
		private CircleImageView teamLogo;
		private TMITextView teamName;
	}
	
	/**
	 * The arrow turns from 0 to 180 degrees about its centre on drop-down and back on take-back,
	 * while the grid slides in from a full ScreenHeight above; all run 200 ms and keep their end
	 * state through fillAfter, so the grid stays off-screen between toggles.
	 */
	private void setAnimation() {
		rotateDropDown = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateDropDown.setDuration(200);
		rotateDropDown.setFillAfter(true);

		rotateTakeBack = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateTakeBack.setDuration(200);
		rotateTakeBack.setFillAfter(true);

		translateDropDown = new TranslateAnimation(0, 0, -ScreenHeight, 0);
		translateDropDown.setDuration(200);
		translateDropDown.setFillAfter(true);

		translateTakeBack = new TranslateAnimation(0, 0, 0, -ScreenHeight);
		translateTakeBack.setDuration(200);
		translateTakeBack.setFillAfter(true);
	}
	
	/**
	 * The back key gets the same handling as the cancel button; false is returned for every key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mImageFeedList.size() > 0) {
				DialogUtil.cancelReminderDialog(PostImageFeedActivity.this);
			} else {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				finish();
			}
		}
		return false;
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
	 * Launches made through startActivity get the scale-in transition; the startActivityForResult
	 * calls in this class go straight to that method and do not pass through here.
	 */
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
	}

	/**
	 * The exit transition is set right after super.finish, so every close, including those after
	 * an upload, scales out.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.scale_out);
	}
}
