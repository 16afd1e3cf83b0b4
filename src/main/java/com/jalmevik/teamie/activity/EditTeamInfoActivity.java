/*
 * Shows a team's settings, lets the user change them, and reports each change back to the caller
 * through setResult. Fields are filled first from the TeamModel passed in the intent. Two GET
 * requests then run side by side: one refreshes the model and one loads the category list, and a
 * pair of flags lets whichever finishes second fill in the category label. Enumerated settings are
 * edited in single-choice dialogs that post an update and then change both the model and the view.
 * Text fields, categories and deletion are handed to other activities whose result codes come back
 * to onActivityResult. Logo and cover go camera or gallery, then the cropper, then upload, with
 * pictureTask shared along that chain to tell the two apart.
 */
package com.jalmevik.teamie.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.cropImage.CropImageActivity;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.manager.ThemeManager;
import com.jalmevik.teamie.model.CategoryInfoModel;
import com.jalmevik.teamie.model.TeamModel;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestGetTeamCategories;
import com.jalmevik.teamie.protocol.request.RequestGetTeamInfoByTeamId;
import com.jalmevik.teamie.protocol.request.RequestUpdateTeamBackgroundPhoto;
import com.jalmevik.teamie.protocol.request.RequestUpdateTeamCategory;
import com.jalmevik.teamie.protocol.request.RequestUpdateTeamColor;
import com.jalmevik.teamie.protocol.request.RequestUpdateTeamLogo;
import com.jalmevik.teamie.protocol.request.RequestUpdateTeamPrivateLevel;
import com.jalmevik.teamie.protocol.request.RequestUpdateTeamReviewType;
import com.jalmevik.teamie.protocol.request.RequestUpdateTeamSubmitType;
import com.jalmevik.teamie.protocol.response.ResponseGetTeamCategories;
import com.jalmevik.teamie.protocol.response.ResponseGetTeamInfoByTeamId;
import com.jalmevik.teamie.protocol.response.ResponseToPost;
import com.jalmevik.teamie.util.AuthorityUtil;
import com.jalmevik.teamie.util.CommonUtil;
import com.jalmevik.teamie.util.DialogUtil;
import com.jalmevik.teamie.util.ImageUtil;
import com.jalmevik.teamie.util.JurisdictionUtil;
import com.jalmevik.teamie.util.PreferenceUtil;
import com.jalmevik.teamie.util.ScreenUtils;
import com.jalmevik.teamie.util.ToastUtil;
import com.jalmevik.teamie.view.base.TMITextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * mTeamModel holds the current values for the whole screen; each dialog compares its pending
 * choice against it to decide whether a request is needed, and updates it only after the server
 * accepts.
 */
@SuppressLint("NewApi")
public class EditTeamInfoActivity extends Activity {
	// 图片处理以及头像
	public static final int PHOTOGRAPH = 1;// 拍照
	/**
	 * Request code for the gallery pick; its result is passed on to the cropper.
	 */
	public static final int PHOTO_ZOOM = 2; // 缩放
	/**
	 * Request code for the cropper's result, which triggers decoding the cropped file and
	 * uploading it.
	 */
	public static final int PHOTO_RESULT = 3;// 结果
	public static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Set by performCrop (or startPhotoZoom) just before the crop starts and read when
	 * PHOTO_RESULT returns; being static, it is kept across instances of this activity in the same
	 * process.
	 */
	private static Uri uriPictureFile;

	/**
	 * Set by the click listener before the photo dialog opens, then read by the dialog,
	 * performCrop and onActivityResult; every check compares only with BACKGROUND_TASK, so NONE or
	 * LOGO_TASK both take the logo path.
	 */
	int pictureTask;// 用于区别背景照和头像照

	/**
	 * Doubles as the request code for every child activity and as the ignored result code; 0
	 * equals Activity.RESULT_CANCELED, so cancelled results return early.
	 */
	public static final int NONE = 0;
	public static final int BACKGROUND_TASK = 1;
	public static final int LOGO_TASK = 2;

	/**
	 * Same value as the literal result code 4 handled in onActivityResult after deletion.
	 */
	public static final int DELETE_TEAM = 4;
	/**
	 * Same values as the literal result codes 11 and 12 that onActivityResult handles for one or
	 * two chosen categories.
	 */
	public static final int ONE_CATEGORY = 11;
	public static final int TWO_CATEGORY = 12;

	/**
	 * Starts as the "team" extra and may be replaced by the server copy once the info request
	 * succeeds.
	 */
	private TeamModel mTeamModel = null;

	private ViewGroup layoutTeamLogo = null;
	private ViewGroup layoutTeamCover = null;
	private ViewGroup layoutTeamColorStyle = null;
	private ViewGroup layoutTeamName = null;
	private ViewGroup layoutTeamDisplayId = null;
	private ViewGroup layoutSubmitType = null;
	private ViewGroup layoutReviewType = null;
	private ViewGroup layoutPrivateLevel = null;
	private ViewGroup layoutCategory = null;
	private ViewGroup layoutSlogan = null;
	private ViewGroup layoutDeleteTeam = null;

	private ImageView imageViewTeamLogo = null;
	private ImageView imageViewTeamCover = null;
	private ImageView imageViewTeamColorStyle = null;
	private TMITextView textViewValueTeamName = null;
	private TMITextView textViewValueTeamDisplayId = null;
	private TMITextView textViewValueSubmitType = null;
	private TMITextView textViewValueReviewType = null;
	private TMITextView textViewValuePrivateLeval = null;
	private TMITextView textViewValueCategory = null;
	private TMITextView textViewValueSlogan = null;

	/**
	 * Reused for each upload and cleared first, so a request carries exactly one file path.
	 */
	List<String> mFileList = new ArrayList<String>();
	/**
	 * File paths handed to the upload; set in performCrop before the crop starts, so they are
	 * ready when PHOTO_RESULT arrives.
	 */
	private String pathCover;
	private String pathLogo;
	/**
	 * Handshake between the two startup requests: each callback sets its own flag if the other has
	 * not finished yet, or calls setCategoryText if it has.
	 */
	boolean getTeamCategory = false;
	boolean getCategoryList = false;
	/**
	 * Filled once by the category request; setCategoryText looks up names here by id.
	 */
	private List<CategoryInfoModel> mCategoriesList = new ArrayList<CategoryInfoModel>();

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The theme has to be set before setContentView so the inflated views pick it up.
		ThemeManager.setCurrentTheme(this);
		setContentView(R.layout.activity_edit_team_info);

		setupTitleActionBar();

		layoutTeamLogo = (ViewGroup) findViewById(R.id.layoutTeamLogo);
		layoutTeamCover = (ViewGroup) findViewById(R.id.layoutTeamCover);
		layoutTeamColorStyle = (ViewGroup) findViewById(R.id.layoutTeamColorStyle);
		layoutTeamName = (ViewGroup) findViewById(R.id.layoutTeamName);
		layoutTeamDisplayId = (ViewGroup) findViewById(R.id.layoutTeamDisplayId);
		layoutSubmitType = (ViewGroup) findViewById(R.id.layoutSubmitType);
		layoutReviewType = (ViewGroup) findViewById(R.id.layoutReviewType);
		layoutPrivateLevel = (ViewGroup) findViewById(R.id.layoutPrivateLevel);
		layoutCategory = (ViewGroup) findViewById(R.id.layoutCategory);
		layoutSlogan = (ViewGroup) findViewById(R.id.layoutSlogan);
		layoutDeleteTeam = (ViewGroup) findViewById(R.id.layoutDeleteTeam);

		imageViewTeamLogo = (ImageView) findViewById(R.id.imageViewTeamLogo);
		imageViewTeamCover = (ImageView) findViewById(R.id.imageViewTeamCover);
		imageViewTeamColorStyle = (ImageView) findViewById(R.id.imageViewTeamColorStyle);
		textViewValueTeamName = (TMITextView) findViewById(R.id.textViewValueTeamName);
		textViewValueTeamDisplayId = (TMITextView) findViewById(R.id.textViewValueTeamDisplayId);
		textViewValueSubmitType = (TMITextView) findViewById(R.id.textViewValueSubmitType);
		textViewValueReviewType = (TMITextView) findViewById(R.id.textViewValueReviewType);
		textViewValuePrivateLeval = (TMITextView) findViewById(R.id.textViewValuePrivateLevel);
		textViewValueCategory = (TMITextView) findViewById(R.id.textViewValueCategory);
		textViewValueSlogan = (TMITextView) findViewById(R.id.textViewValueSlogan);

		EditTeamInfoOnClickListener listener = new EditTeamInfoOnClickListener();
		layoutTeamLogo.setOnClickListener(listener);
		layoutTeamCover.setOnClickListener(listener);
		layoutTeamColorStyle.setOnClickListener(listener);
		layoutTeamName.setOnClickListener(listener);
		layoutTeamDisplayId.setOnClickListener(listener);
		layoutSubmitType.setOnClickListener(listener);
		layoutReviewType.setOnClickListener(listener);
		layoutPrivateLevel.setOnClickListener(listener);
		layoutCategory.setOnClickListener(listener);
		layoutSlogan.setOnClickListener(listener);
		layoutDeleteTeam.setOnClickListener(listener);

		// The launching intent must carry a TeamModel under "team"; the lines below dereference it
		// without a check.
		mTeamModel = (TeamModel) getIntent().getSerializableExtra("team");

		ImageUtil.displayCommonImage(mTeamModel.getLogoUrl(), imageViewTeamLogo);
		ImageUtil.displayCommonImage(mTeamModel.getBackgroundUrl(), imageViewTeamCover);

		// Only the owner sees the delete row; everyone else gets GONE, so it takes no space.
		if (AuthorityUtil.isTeamOwner(mTeamModel.getRelationType())) {
			layoutDeleteTeam.setVisibility(View.VISIBLE);
		} else {
			layoutDeleteTeam.setVisibility(View.GONE);
		}

		// Styles 1 to 4 map to yellow, orange, blue and gray; any other value leaves the layout's
		// default image.
		switch (mTeamModel.getColorStyle()) {
		case 1:
			imageViewTeamColorStyle.setImageResource(R.drawable.round_shape_yellow);
			break;
		case 2:
			imageViewTeamColorStyle.setImageResource(R.drawable.round_shape_orange);
			break;
		case 3:
			imageViewTeamColorStyle.setImageResource(R.drawable.round_shape_blue);
			break;
		case 4:
			imageViewTeamColorStyle.setImageResource(R.drawable.round_shape_gray);
			break;
		default:
			break;
		}
		textViewValueTeamName.setText(mTeamModel.getTeamName());
		textViewValueTeamDisplayId.setText(mTeamModel.getTeamDisplayId());
		// Submit types 0 to 2 match the order of the items in setupSubmitDialog.
		switch (mTeamModel.getSubmitType()) {
		case 0:
			textViewValueSubmitType.setText("接受任何人投稿");
			break;
		case 1:
			textViewValueSubmitType.setText("接受关注者投稿");
			break;
		case 2:
			textViewValueSubmitType.setText("不接受任何人投稿");
			break;
		default:
			break;
		}
		// Review types run 0 to 3; the edit dialog only offers 0 and 3.
		switch (mTeamModel.getReviewType()) {
		case 0:
			textViewValueReviewType.setText("不需要审核");
			break;
		case 1:
			textViewValueReviewType.setText("关注者投票");
			break;
		case 2:
			textViewValueReviewType.setText("需要关注者审核");
			break;
		case 3:
			textViewValueReviewType.setText("需要管理员审核");
			break;
		default:
			break;
		}
		// Private levels 0 to 2 match the order of the items in setupPrivateDialog.
		switch (mTeamModel.getPrivateLevel()) {
		case 0:
			textViewValuePrivateLeval.setText("公开");
			break;
		case 1:
			textViewValuePrivateLeval.setText("关注者可见");
			break;
		case 2:
			textViewValuePrivateLeval.setText("成员可见");
			break;
		default:
			break;
		}
		textViewValueSlogan.setText(mTeamModel.getSlogan());
		// The category label stays blank until both startup requests have succeeded, because it
		// needs ids from the team and names from the list.
		textViewValueCategory.setText("");

		// Refreshes the team so category ids and later comparisons use the server's values; all
		// other labels keep the values from the intent.
		NetworkUtil.asyncGet(158, new RequestGetTeamInfoByTeamId(PreferenceUtil.getCurrentUserId(), mTeamModel.getTeamId()).getParams(), new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Gson gson = new Gson();// 创建Gson对象
				String jsonData = new String(responseBody);
				ResponseGetTeamInfoByTeamId resp = gson.fromJson(jsonData, ResponseGetTeamInfoByTeamId.class);// 对json数据解析

				// A null body or empty results leaves the model as passed in and never sets the
				// flag, so the category label stays blank.
				if (resp != null && resp.results != null) {
					if (!resp.results.isEmpty()) {
						mTeamModel = resp.results.get(0);
						if (getCategoryList) {
							setCategoryText();
						} else {
							getTeamCategory = true;
						}
					}
				}
			}

			// Failures are silent; the category label then stays blank.
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

			}

		});

		// Loads every category name so setCategoryText can turn the team's ids into text.
		NetworkUtil.asyncGet(45, new RequestGetTeamCategories(PreferenceUtil.getCurrentUserId(this)).getParams(), new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String jsonData = new String(responseBody);
				Gson gson = new Gson();// 创建Gson对象
				ResponseGetTeamCategories resp = gson.fromJson(jsonData, ResponseGetTeamCategories.class);
				if (resp != null && resp.results != null) {
					if (!resp.results.isEmpty()) {
						// addAll appends; this request is made once per onCreate, so the list
						// holds one copy.
						mCategoriesList.addAll(resp.results);
						if (getTeamCategory) {
							setCategoryText();
						} else {
							getCategoryList = true;
						}
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

			}

		});
	}

	/**
	 * Walks the list in list order and keeps names whose id equals category1 or category2, joined
	 * by a full-width comma and stopping at the second match. Example: list [A(3), B(5), C(7)],
	 * category1 7, category2 3 gives "A，C", ordered by the list, not by category number. An empty
	 * list gives "".
	 */
	private void setCategoryText() {
		String valueCategory = "";
		for (int i = 0; i < mCategoriesList.size(); i++) {
			if (mCategoriesList.get(i).getTeamCategoryId() == mTeamModel.getCategory1() || mCategoriesList.get(i).getTeamCategoryId() == mTeamModel.getCategory2()) {
				if (!valueCategory.equals("")) {
					valueCategory += "，" + mCategoriesList.get(i).getTeamCategoryName();
					break;
				}
				valueCategory += mCategoriesList.get(i).getTeamCategoryName();

			}
		}
		textViewValueCategory.setText(valueCategory);
	}

	/**
	 * Swaps the standard action bar content for a custom view with a back button, a right button
	 * and a title.
	 */
	private void setupTitleActionBar() {
		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setHomeButtonEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		View customView = LayoutInflater.from(this).inflate(R.layout.actionbar_common_text_with_image_button, null);
		getActionBar().setCustomView(customView);

		// back button
		ImageButton buttonLeft = (ImageButton) findViewById(R.id.buttonLeft);
		buttonLeft.setImageResource(R.drawable.icon_back_white);
		buttonLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ImageButton buttonRight = (ImageButton) findViewById(R.id.buttonRight);
		// INVISIBLE rather than GONE keeps the button's space, so the title layout does not shift.
		buttonRight.setVisibility(View.INVISIBLE);
		buttonRight.setClickable(false);

		// title
		TMITextView textViewTitle = (TMITextView) findViewById(R.id.textViewTitle);
		textViewTitle.setText("编辑 Club 信息");
	}

	@SuppressLint("InflateParams")
	private void setupPhotoSelectDialog() {
		// Item 0 opens the camera and item 1 the gallery; both results come back through
		// onActivityResult and go on to performCrop.
		new AlertDialog.Builder(this).setItems(new String[] { "打开照相机", "打开相册" }, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					Intent tempIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The folder is created before the camera is asked to write into it.
					File fileFolder = new File(Environment.getExternalStorageDirectory() + "/Qihai/Team");
					if (!fileFolder.exists()) {
						fileFolder.mkdirs();
					}

					// The camera writes to a fixed file named by pictureTask; onActivityResult
					// rebuilds the same path, because with EXTRA_OUTPUT the result carries no
					// image.
					if (pictureTask == BACKGROUND_TASK) {
						tempIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(fileFolder, "team_background.jpg")));
					} else {
						tempIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(fileFolder, "team_logo.jpg")));
					}
					startActivityForResult(tempIntent, PHOTOGRAPH);

					break;
				case 1:
					Intent intent = new Intent(Intent.ACTION_PICK, null);
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
					startActivityForResult(intent, PHOTO_ZOOM);

					break;

				default:
					break;
				}
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

	/**
	 * Pending choice for the color dialog, compared with the model's value on OK.
	 */
	private int mColorStyle;

	// 颜色风格对话框
	private void setupColorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);// 创建对话框
		final String[] sex = new String[] { "黄", "橙", "蓝", "灰" };
		mColorStyle = mTeamModel.getColorStyle();

		// Styles are 1-based and list positions 0-based, so gray (style 4) is position 3 and a tap
		// on position 3 stores 4. A style of 0 gives -1, which leaves no item checked.
		builder.setSingleChoiceItems(sex, mColorStyle - 1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mColorStyle = which + 1;
					}
				});

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// An unchanged choice only shows a toast and sends nothing.
				if (mTeamModel.getColorStyle() == mColorStyle) {
					ToastUtil.show(getApplicationContext(), "颜色风格未作修改");
				} else {

					DialogUtil.startChangingDialog(EditTeamInfoActivity.this);
					RequestUpdateTeamColor req = new RequestUpdateTeamColor(PreferenceUtil.getCurrentUserId(), mTeamModel.getTeamId(), mColorStyle);
					NetworkUtil.asyncPost(EditTeamInfoActivity.this, 2008, req, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							DialogUtil.finishDialog();

							String jsonData = new String(responseBody);

							Gson gson = new Gson();
							ResponseToPost resp = gson.fromJson(jsonData, ResponseToPost.class);

							// Code 0 means accepted; only then do the image, the model and the
							// result change.
							if (resp != null && resp.getCode() == 0) {
								switch (mColorStyle) {
								case 1:
									imageViewTeamColorStyle.setImageResource(R.drawable.round_shape_yellow);
									break;
								case 2:
									imageViewTeamColorStyle.setImageResource(R.drawable.round_shape_orange);
									break;
								case 3:
									imageViewTeamColorStyle.setImageResource(R.drawable.round_shape_blue);
									break;
								case 4:
									imageViewTeamColorStyle.setImageResource(R.drawable.round_shape_gray);
									break;
								default:
									break;
								}

								mTeamModel.setColorStyle(mColorStyle);

								ToastUtil.show(getApplicationContext(), "颜色风格修改成功！");
								// Result 6 with "ColorStyle" tells the caller the new style; it
								// does not finish the activity.
								Intent intent = new Intent().putExtra("ColorStyle", mColorStyle);
								setResult(6, intent);
							} else {
								ToastUtil.show(getApplicationContext(), "服务器错误！");
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

							DialogUtil.finishDialog();
							// The failure toast shows the HTTP status code.
							ToastUtil.show(getApplicationContext(), statusCode);
						}
					});
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}

	/**
	 * Pending submit type; values 0 to 2 are also the list positions, so no offset is needed.
	 */
	private int mSubmitType;

	// 投稿方式对话框
	private void setupSubmitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this); // 先得到构造器
		final String[] submit = new String[] { "接受任何人投稿", "接受关注者投稿", "不接受投稿" };
		mSubmitType = mTeamModel.getSubmitType();
		builder.setSingleChoiceItems(submit, mSubmitType, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mSubmitType = which;
			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				if (mTeamModel.getSubmitType() == mSubmitType) {
					ToastUtil.show(getApplicationContext(), "投稿方式未作修改");
				} else {
					DialogUtil.startChangingDialog(EditTeamInfoActivity.this);

					RequestUpdateTeamSubmitType req = new RequestUpdateTeamSubmitType(mTeamModel.getTeamId(), mSubmitType);
					NetworkUtil.asyncPost(EditTeamInfoActivity.this, 2005, req, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							DialogUtil.finishDialog();
							String jsonData = new String(responseBody);

							Gson gson = new Gson();
							ResponseToPost resp = gson.fromJson(jsonData, ResponseToPost.class);

							if (resp != null && resp.getCode() == 0) {
								switch (mSubmitType) {
								case 0:
									textViewValueSubmitType.setText("接受任何人投稿");
									break;
								case 1:
									textViewValueSubmitType.setText("接受关注者投稿");
									break;
								case 2:
									textViewValueSubmitType.setText("不接受投稿");
									break;
								default:
									break;
								}

								// The model changes only on code 0, so a rejected or failed
								// request leaves the old value for the next comparison.
								mTeamModel.setSubmitType(mSubmitType);

								ToastUtil.show(getApplicationContext(), "投稿方式修改成功");
							} else if (resp != null && resp.getCode() == 4002) {
								// 强制下线
								JurisdictionUtil.ForceLogOut(getApplicationContext());

							} else if (resp != null) {
								ToastUtil.show(getApplicationContext(), "服务器错误");
							}

						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							DialogUtil.finishDialog();
							ToastUtil.show(getApplicationContext(), "Network ERROR!!");
						}
					});

				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}

	/**
	 * Pending review type in server codes, not list positions.
	 */
	private int mReviewType;

	// 审核方式对话框
	private void setupReviewDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this); // 先得到构造器
		final String[] review = new String[] { "无需审核", "管理员审核" };

		mReviewType = mTeamModel.getReviewType();

		// Two items stand for four codes: any non-zero type checks item 1. Example: a stored 2
		// checks item 1; pressing OK without tapping keeps 2, equal to the model, so only the
		// unchanged toast appears. Tapping item 1 stores 3, which differs and is posted.
		builder.setSingleChoiceItems(review, mReviewType != 0 ? 1 : 0, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mReviewType = which == 0 ? 0 : 3;
			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				if (mTeamModel.getReviewType() == mReviewType) {
					ToastUtil.show(getApplicationContext(), "审核方式未作修改");
				} else {
					DialogUtil.startChangingDialog(EditTeamInfoActivity.this);

					RequestUpdateTeamReviewType req = new RequestUpdateTeamReviewType(mTeamModel.getTeamId(), mReviewType);
					NetworkUtil.asyncPost(EditTeamInfoActivity.this, 2006, req, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							DialogUtil.finishDialog();
							String jsonData = new String(responseBody);

							Gson gson = new Gson();
							ResponseToPost resp = gson.fromJson(jsonData, ResponseToPost.class);

							if (resp != null && resp.getCode() == 0) {
								// Only 0 and 3 can reach this switch from the dialog; the other
								// cases carry labels for codes 1 and 2.
								switch (mReviewType) {
								case 0:
									textViewValueReviewType.setText("无需审核");
									break;
								case 1:
									textViewValueReviewType.setText("需要关注者投票");
									break;
								case 2:
									textViewValueReviewType.setText("需要成员审核");
									break;
								case 3:
									textViewValueReviewType.setText("需要管理员审核");
									break;
								default:
									break;
								}

								mTeamModel.setReviewType(mReviewType);

								ToastUtil.show(getApplicationContext(), "审核方式修改成功");
							} else if (resp != null && resp.getCode() == 4002) {
								// 强制下线
								JurisdictionUtil.ForceLogOut(getApplicationContext());

							} else if (resp != null) {
								ToastUtil.show(getApplicationContext(), "服务器错误");
							}

						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							DialogUtil.finishDialog();
							ToastUtil.show(getApplicationContext(), "Network ERROR!!");

						}
					});

				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();

	}

	/**
	 * Pending private level; values 0 to 2 are also the list positions.
	 */
	private int mPrivateLevel;

	// 浏览权限对话框
	private void setupPrivateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this); // 先得到构造器
		final String[] privateLevel = new String[] { "公开", "关注者可见", "成员可见" };

		mPrivateLevel = mTeamModel.getPrivateLevel();

		builder.setSingleChoiceItems(privateLevel, mPrivateLevel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mPrivateLevel = which;
			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				if (mTeamModel.getPrivateLevel() == mPrivateLevel) {
					ToastUtil.show(getApplicationContext(), "浏览权限未作修改");
				} else {
					DialogUtil.startChangingDialog(EditTeamInfoActivity.this);

					RequestUpdateTeamPrivateLevel req = new RequestUpdateTeamPrivateLevel(PreferenceUtil.getCurrentUserId(), mTeamModel.getTeamId(), mPrivateLevel);
					NetworkUtil.asyncPost(EditTeamInfoActivity.this, 2010, req, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							DialogUtil.finishDialog();
							String jsonData = new String(responseBody);

							Gson gson = new Gson();
							ResponseToPost resp = gson.fromJson(jsonData, ResponseToPost.class);

							if (resp != null && resp.getCode() == 0) {
								switch (mPrivateLevel) {
								case 0:
									textViewValuePrivateLeval.setText("公开");
									break;
								case 1:
									textViewValuePrivateLeval.setText("关注者可见");
									break;
								case 2:
									textViewValuePrivateLeval.setText("成员可见");
									break;
								default:
									break;
								}

								mTeamModel.setPrivateLevel(mPrivateLevel);

								ToastUtil.show(getApplicationContext(), "浏览权限修改成功");
							} else if (resp != null && resp.getCode() == 4002) {
								// 强制下线
								JurisdictionUtil.ForceLogOut(getApplicationContext());

							} else if (resp != null) {
								ToastUtil.show(getApplicationContext(), "服务器错误");
							}

						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							DialogUtil.finishDialog();
							ToastUtil.show(getApplicationContext(), "Network ERROR!!");

						}
					});

				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}

	/**
	 * Sends the categories already written into the model by onActivityResult; there is no
	 * progress dialog, and an error reply does not restore the old model values or label.
	 */
	private void updateCategoryToServer() {
		RequestUpdateTeamCategory req = new RequestUpdateTeamCategory(PreferenceUtil.getCurrentUserId(), mTeamModel.getTeamId(), mTeamModel.getCategory1(), mTeamModel.getCategory2());
		NetworkUtil.asyncPost(EditTeamInfoActivity.this, 2009, req, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String jsonData = new String(responseBody);

				Gson gson = new Gson();
				ResponseToPost resp = gson.fromJson(jsonData, ResponseToPost.class);

				if (resp != null && resp.getCode() == 0) {

					ToastUtil.show(getApplicationContext(), "类别修改成功");
				} else if (resp != null && resp.getCode() == 4002) {
					// 强制下线
					JurisdictionUtil.ForceLogOut(getApplicationContext());

				} else if (resp != null) {
					ToastUtil.show(getApplicationContext(), "服务器错误");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});

	}

	/**
	 * Results from child activities (all started with request code NONE) are told apart by result
	 * code; photo results are told apart by request code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == NONE)
			return;
		// Code 21 means the name was saved; result 1 hands the new name to the caller.
		if (resultCode == 21) {
			mTeamModel.setTeamName(data.getStringExtra("CurrentInfo"));

			textViewValueTeamName.setText(mTeamModel.getTeamName());
			// Toast提示修改成功，并向上一级返回新信息
			ToastUtil.show(getApplicationContext(), "Club名称修改成功！");
			Intent intent = new Intent().putExtra("TeamName", mTeamModel.getTeamName());
			setResult(1, intent);
		}
		// Code 22 means the display id was saved; result 2 tells the caller, with the team id as
		// extra.
		if (resultCode == 22) {
			mTeamModel.setTeamDisplayId(data.getStringExtra("CurrentInfo"));

			textViewValueTeamDisplayId.setText(mTeamModel.getTeamDisplayId());
			// Toast提示修改成功，并向上一级返回新信息
			ToastUtil.show(getApplicationContext(), "Club ID修改成功！");
			Intent intent = new Intent().putExtra("TeamId", mTeamModel.getTeamId());
			setResult(2, intent);

		}
		// Code 23 means the slogan was saved; result 3 hands the new slogan to the caller.
		if (resultCode == 23) {
			mTeamModel.setSlogan(data.getStringExtra("CurrentInfo"));

			textViewValueSlogan.setText(mTeamModel.getSlogan());
			// Toast提示修改成功，并向上一级返回新信息
			ToastUtil.show(getApplicationContext(), "Slogan修改成功！");
			Intent intent = new Intent().putExtra("TeamSlogan", mTeamModel.getSlogan());
			setResult(3, intent);
		}
		// One category chosen: category2 is reset to 0 so the model and the server both hold a
		// single category.
		if (resultCode == 11) {
			mTeamModel.setCategory1(data.getIntExtra("Id0", 0));
			mTeamModel.setCategory2(0);

			textViewValueCategory.setText(data.getStringExtra("Name0"));

			updateCategoryToServer();
		}
		// Two categories chosen; the label joins the names with the same full-width comma as
		// setCategoryText.
		if (resultCode == 12) {
			mTeamModel.setCategory1(data.getIntExtra("Id0", 0));
			mTeamModel.setCategory2(data.getIntExtra("Id1", 0));

			textViewValueCategory.setText(data.getStringExtra("Name0") + "，" + data.getStringExtra("Name1"));

			updateCategoryToServer();
		}

		// Code 4 means the team was deleted; result 7 tells the caller and this screen closes.
		if (resultCode == 4) {
			Intent intent = new Intent();
			setResult(7, intent);
			finish();
		}
		// Checked before the data null test because the camera's result carries no data; the path
		// matches the file named in setupPhotoSelectDialog.
		if (requestCode == PHOTOGRAPH) {
			File picture;
			if (pictureTask == BACKGROUND_TASK) {
				picture = new File(Environment.getExternalStorageDirectory() + "/Qihai/Team/team_background.jpg");
			} else {
				picture = new File(Environment.getExternalStorageDirectory() + "/Qihai/Team/team_logo.jpg");

			}
			performCrop(Uri.fromFile(picture));
		}

		// The gallery pick and the cropper both need returned data; without it neither is handled.
		if (data != null) {
			if (requestCode == PHOTO_ZOOM) {
				performCrop(data.getData());
			}
			if (requestCode == PHOTO_RESULT) {
				// Decode bounds come from the screen width: the cover uses width by width and the
				// logo a third of it, e.g. 1080 pixels gives 360 by 360.
				ScreenUtils.initScreen(this);
				int Width = ScreenUtils.getScreenW();
				if (pictureTask == BACKGROUND_TASK) {
					Bitmap bitmap = ImageUtil.decodeStreamAfterCompress(this, uriPictureFile, Width, Width);

					// The preview shows the new image before the upload finishes, and stays even
					// if the upload fails.
					imageViewTeamCover.setImageBitmap(bitmap);

					DialogUtil.startImageWorkDialog(this, "正在上传");
					// The file is attached through mFileList; the request object carries the team
					// id and an empty string.
					RequestUpdateTeamBackgroundPhoto req = new RequestUpdateTeamBackgroundPhoto(mTeamModel.getTeamId(), "");
					mFileList.clear();
					mFileList.add(pathCover);

					NetworkUtil.asyncPost(EditTeamInfoActivity.this, 2001, req, mFileList, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							DialogUtil.finishDialog();

							String jsonData = new String(responseBody);

							Gson gson = new Gson();
							ResponseToPost resp = gson.fromJson(jsonData, ResponseToPost.class);

							if (resp != null && resp.getCode() == 0) {
								ToastUtil.show(getApplicationContext(), "修改成功");
							} else if (resp != null && resp.getCode() == 4002) {
								// 强制下线
								JurisdictionUtil.ForceLogOut(getApplicationContext());
							} else {
								ToastUtil.show(getApplicationContext(), "服务器错误");
							}

							// Result 4 is set after any server reply, including error codes, but
							// not on network failure.
							Intent intent = new Intent();
							setResult(4, intent);

						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							// On failure only the progress dialog is closed; no toast and no
							// result code.
							DialogUtil.finishDialog();

						}
					});
				} else {
					Bitmap bitmap = ImageUtil.decodeStreamAfterCompress(this, uriPictureFile, Width / 3, Width / 3);

					imageViewTeamLogo.setImageBitmap(bitmap);

					DialogUtil.startImageWorkDialog(this, "正在上传");
					RequestUpdateTeamLogo req = new RequestUpdateTeamLogo(mTeamModel.getTeamId(), "");
					mFileList.clear();
					mFileList.add(pathLogo);

					NetworkUtil.asyncPost(EditTeamInfoActivity.this, 2002, req, mFileList, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							DialogUtil.finishDialog();

							String jsonData = new String(responseBody);

							Gson gson = new Gson();
							ResponseToPost resp = gson.fromJson(jsonData, ResponseToPost.class);

							if (resp != null && resp.getCode() == 0) {
								ToastUtil.show(getApplicationContext(), "修改成功");
							} else if (resp != null && resp.getCode() == 4002) {
								// 强制下线
								JurisdictionUtil.ForceLogOut(getApplicationContext());
							} else {
								ToastUtil.show(getApplicationContext(), "服务器错误");
							}
							Intent intent = new Intent();
							// Result 5 is set after any server reply, as with the cover.
							setResult(5, intent);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							DialogUtil.finishDialog();

						}
					});
				}

			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/*
	 * 剪切图片
	 */
	public void startPhotoZoom(Uri uri) {
		// Uses the system crop action instead of CropImageActivity: square aspect, 1242 by 1242
		// output, written to the same fixed file performCrop uses.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪切
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX outputY 是剪切图片的宽高 1242 1242
		intent.putExtra("outputX", 1242);
		intent.putExtra("outputY", 1242);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		// Sets uriPictureFile and the upload path before launching, as performCrop does, so the
		// PHOTO_RESULT handler reads the right file.
		if (pictureTask == BACKGROUND_TASK) {
			uriPictureFile = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/Qihai/Team/team_background.jpg");
			pathCover = Environment.getExternalStorageDirectory().getPath() + "/Qihai/Team/team_background.jpg";
		} else {
			uriPictureFile = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/Qihai/Team/team_logo.jpg");
			pathLogo = Environment.getExternalStorageDirectory().getPath() + "/Qihai/Team/team_logo.jpg";
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uriPictureFile);

		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(intent, PHOTO_RESULT);
	}

	/**
	 * Resolves the picked or captured image to a file path and starts CropImageActivity with it as
	 * input and a fixed output file named by pictureTask. The target is stored in uriPictureFile
	 * and pathCover or pathLogo before launch, because the PHOTO_RESULT handler reads those
	 * fields, not the returned data. For camera input, the input and output are the same file.
	 */
	public void performCrop(Uri uri) {
		String path = CommonUtil.getFilePath(this, uri);
		Intent intent = new Intent(this, CropImageActivity.class);
		// Needed for the gallery path, where the camera step that would have created the folder
		// never ran.
		File fileFolder = new File(Environment.getExternalStorageDirectory() + "/Qihai/Team");
		if (!fileFolder.exists()) {
			fileFolder.mkdirs();
		}
		if (pictureTask == BACKGROUND_TASK) {
			uriPictureFile = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/Qihai/Team/team_background.jpg");
			pathCover = Environment.getExternalStorageDirectory().getPath() + "/Qihai/Team/team_background.jpg";
		} else {
			uriPictureFile = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/Qihai/Team/team_logo.jpg");
			pathLogo = Environment.getExternalStorageDirectory().getPath() + "/Qihai/Team/team_logo.jpg";
		}
		intent.putExtra("image-path", path);
		intent.putExtra("scale", true);
		// aspectX aspectY 是宽高的比例，这里设置正方形
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高,1242*1242
		intent.putExtra("outputX", 1242);
		intent.putExtra("outputY", 1242);
		intent.putExtra("output-path", uriPictureFile.toString());

		startActivityForResult(intent, PHOTO_RESULT);
	}

	/**
	 * One instance serves every row and branches on the clicked view's id.
	 */
	private class EditTeamInfoOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layoutTeamLogo:
				// pictureTask has to be set before the dialog, because every later step of the
				// photo chain reads it.
				pictureTask = LOGO_TASK;
				setupPhotoSelectDialog();

				break;
			case R.id.layoutTeamCover:
				pictureTask = BACKGROUND_TASK;
				setupPhotoSelectDialog();

				break;
			case R.id.layoutTeamColorStyle:

				setupColorDialog();

				break;
			case R.id.layoutTeamName:

				Intent intent_1 = new Intent(EditTeamInfoActivity.this, EditTeamTextInfoActivity.class);
				intent_1.putExtra("Type", 1);
				intent_1.putExtra("FormerInfo", mTeamModel.getTeamName());
				intent_1.putExtra("TeamId", mTeamModel.getTeamId());
				// Each child activity is started with request code NONE; its outcome reaches
				// onActivityResult only through its result code.
				startActivityForResult(intent_1, NONE);

				break;
			case R.id.layoutTeamDisplayId:

				Intent intent_2 = new Intent(EditTeamInfoActivity.this, EditTeamTextInfoActivity.class);
				intent_2.putExtra("Type", 2);
				intent_2.putExtra("FormerInfo", mTeamModel.getTeamDisplayId());
				intent_2.putExtra("TeamId", mTeamModel.getTeamId());
				startActivityForResult(intent_2, NONE);

				break;
			case R.id.layoutSubmitType:

				setupSubmitDialog();

				break;
			case R.id.layoutReviewType:

				setupReviewDialog();

				break;
			case R.id.layoutPrivateLevel:

				setupPrivateDialog();

				break;
			case R.id.layoutCategory:

				Intent intent_3 = new Intent(EditTeamInfoActivity.this, CategorySelectActivity.class);
				// The current ids go along so the selector can show the existing choice.
				intent_3.putExtra("category1", mTeamModel.getCategory1());
				intent_3.putExtra("category2", mTeamModel.getCategory2());
				startActivityForResult(intent_3, NONE);

				break;
			case R.id.layoutSlogan:

				Intent intent_4 = new Intent(EditTeamInfoActivity.this, EditTeamSloganActivity.class);
				intent_4.putExtra("Type", 3);
				intent_4.putExtra("FormerInfo", mTeamModel.getSlogan());
				intent_4.putExtra("TeamId", mTeamModel.getTeamId());
				startActivityForResult(intent_4, NONE);

				break;
			case R.id.layoutDeleteTeam:
				Intent intent_5 = new Intent(EditTeamInfoActivity.this, DeleteTeamActivity.class);
				// The whole model is passed so the delete screen has every field it needs.
				intent_5.putExtra("teamModel", mTeamModel);
				startActivityForResult(intent_5, NONE);

				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with whenOnPause below so the helper sees every resume and pause of this screen.
		CommonUtil.whenOnResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		CommonUtil.whenOnPause(this);
	}

	@Override
	public void startActivity(Intent intent) {
		// Applies the scale-in animation to calls of startActivity(Intent).
		super.startActivity(intent);
		overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
	}

	@Override
	public void finish() {
		// Runs for every close, including the back button and the deletion path, so each exit uses
		// the scale-out animation.
		super.finish();
		overridePendingTransition(0, R.anim.scale_out);
	}
}
