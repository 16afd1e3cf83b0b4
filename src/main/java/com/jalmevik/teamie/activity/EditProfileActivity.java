/*
 * Shows the signed-in user's profile from a UserModel passed in by the caller, and lets each field
 * be edited. Most rows open an editor activity. That editor's result code is then matched in
 * onActivityResult. Gender and the Weibo account are changed in place by posting to the server
 * through NetworkUtil.asyncPost. Binding a Weibo account chains SSO authorization, AuthListener, a
 * users/show lookup and mListener, which finally posts the bind request. Every accepted change
 * writes into the shared mUserInfo and calls setResult(1, …) with the whole model under "user", so
 * the caller can refresh from one object.
 */
package com.jalmevik.teamie.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.manager.ThemeManager;
import com.jalmevik.teamie.model.UserModel;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestBindWeiBo;
import com.jalmevik.teamie.protocol.request.RequestUnbindWeiBo;
import com.jalmevik.teamie.protocol.request.RequestUpdateUserGender;
import com.jalmevik.teamie.protocol.request.RequestUpdateUserUndergraduate;
import com.jalmevik.teamie.protocol.response.ResponseToPost;
import com.jalmevik.teamie.util.CommonUtil;
import com.jalmevik.teamie.util.DialogUtil;
import com.jalmevik.teamie.util.ImageUtil;
import com.jalmevik.teamie.util.JurisdictionUtil;
import com.jalmevik.teamie.util.PreferenceUtil;
import com.jalmevik.teamie.util.ToastUtil;
import com.jalmevik.teamie.util.WeiBoUtil;
import com.jalmevik.teamie.view.base.TMITextView;
import com.jalmevik.teamie.weiboapi.UsersAPI;
import com.jalmevik.teamie.weiboapi.WeiboUser;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.apache.http.Header;

/**
 * Single screen whose state is the mutable mUserInfo plus the Weibo binding flags, all touched
 * only from UI and network callbacks.
 */
@SuppressWarnings("deprecation")
public class EditProfileActivity extends Activity {

	/**
	 * Replaced in onCreate by the model from the launching intent. The same instance is then
	 * mutated by every editor result and sent back through setResult.
	 */
	private UserModel mUserInfo = new UserModel();

	ImageView tvProfilePhoto;
	TMITextView tvProfileUserName;
	TMITextView tvProfileUserID;
	TMITextView tvProfileGender;
	TMITextView tvProfileLocation;
	TMITextView tvProfileSchool;
	TMITextView tvProfileDepartment;
	TMITextView tvProfileEnrollmentYear;
	TMITextView tvProfileWhatsUp;
	TMITextView tvProfileSinaWeibo;
	TMITextView tvProfileIsStudent;
	private AuthInfo mAuthInfo;
	/** 微博授权接口实例 */
	private SsoHandler mSsoHandler;
	/**
	 * Working gender choice of the open dialog. It is copied into mUserInfo only after the server
	 * answers with code 0.
	 */
	int mGender;
	int mEnableSchoolMode;
	/**
	 * True when the model has no Weibo id. It decides whether tapping the Weibo row binds (SSO) or
	 * asks to unbind, and flips after a successful bind or unbind.
	 */
	boolean isUnBindWeiBo;
	private IWeiboShareAPI iWeiboShareAPI;

	/**
	 * Labels indexed by the model's gender value. They are also the dialog items, so a dialog
	 * position equals the stored value (0, 1 or 2).
	 */
	private final String gender[] = { "保密", "男", "女" };
	/**
	 * Indexed by the school-mode value, 0 or 1.
	 */
	private final String isStudent[] = { "我不是在校大学生", "我是在校大学生" };
	/**
	 * Filled by mListener or mListener1 from the Weibo user lookup. mListener needs the id to
	 * build the bind request.
	 */
	private String weiboName = "";
	private String weiboUserId;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeManager.setCurrentTheme(this);
		setContentView(R.layout.activity_edit_profile);
		setupActionBar();

		Intent intent = getIntent();
		// Requires the caller to put a UserModel under "user"; every later line dereferences it.
		mUserInfo = (UserModel) intent.getSerializableExtra("user");

		// setup profile photo
		tvProfilePhoto = (ImageView) findViewById(R.id.tvProfilePhoto);
		// A null or empty URL falls back to the bundled default avatar instead of loading.
		if (mUserInfo.getProfilePhotoUrl() != null
				&& !mUserInfo.getProfilePhotoUrl().equals(""))
			ImageUtil.displayCommonImage(mUserInfo.getProfilePhotoUrl(),
					tvProfilePhoto, 80, 80);
		else
			tvProfilePhoto.setImageResource(R.drawable.user_avatar_default);

		// setup name
		tvProfileUserName = (TMITextView) findViewById(R.id.tvProfileUserName);
		tvProfileUserName.setText(mUserInfo.getUserName());
		tvProfileUserID = (TMITextView) findViewById(R.id.tvProfileUserID);
		tvProfileUserID.setText(mUserInfo.getUserDisplayId());

		// setup gender
		tvProfileGender = (TMITextView) findViewById(R.id.tvProfileGender);
		// The stored gender must be 0, 1 or 2, or the array lookup throws.
		tvProfileGender.setText(gender[mUserInfo.getGender()]);

		// setup location
		tvProfileLocation = (TMITextView) findViewById(R.id.tvProfileLocation);
		tvProfileLocation.setText(mUserInfo.getLocatedRegion());

		// 创建微博 SDK 接口实例
		iWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, WeiBoUtil.sinaAppKey);
		// 注册第三方应用到微博平台
		iWeiboShareAPI.registerApp();
		
		// setup SinaWeibo
		mAuthInfo = new AuthInfo(this, WeiBoUtil.sinaAppKey, "https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		// SSO 授权
		mSsoHandler = new SsoHandler(EditProfileActivity.this, mAuthInfo);
		tvProfileSchool = (TMITextView) findViewById(R.id.tvProfileSchool);
		tvProfileDepartment = (TMITextView) findViewById(R.id.tvProfileDepartment);
		tvProfileEnrollmentYear = (TMITextView) findViewById(R.id.tvProfileEnrollmentYear);
		tvProfileSinaWeibo = (TMITextView) findViewById(R.id.tvProfileSinaWeibo);
		tvProfileIsStudent = (TMITextView) findViewById(R.id.tvProfileIsStudent);
		// The school-mode value must be 0 or 1 here; unlike setUpIsStudentSelector, no clamping is
		// applied.
		tvProfileIsStudent.setText(isStudent[mUserInfo.getEnableSchoolMode()]);
		// School details appear only when a school name is set and the enrollment year is
		// non-zero. Otherwise the placeholder is shown, the year line is hidden, and the
		// department keeps its layout text.
		if (mUserInfo.getSchoolName() != null
				&& !mUserInfo.getSchoolName().equals("")
				&& mUserInfo.getEnrollmentYear() != 0) {
			tvProfileSchool.setText(mUserInfo.getSchoolName());
			tvProfileDepartment.setText(mUserInfo.getDepartmentName());
			tvProfileEnrollmentYear.setVisibility(View.VISIBLE);
			tvProfileEnrollmentYear.setText(mUserInfo.getEnrollmentYear()
					+ " 年入学");
		} else {
			tvProfileSchool.setText("未设置");
			tvProfileEnrollmentYear.setVisibility(View.GONE);
		}
		//Whats up
		tvProfileWhatsUp = (TMITextView) findViewById(R.id.tvProfileWhatsUp);
		String tmpWhatsUp = mUserInfo.getWhatsUp();
		// A null or empty signature leaves the layout's default text in place.
		if (null != tmpWhatsUp && !tmpWhatsUp.isEmpty()) {
			tvProfileWhatsUp.setText(tmpWhatsUp);
		}
		
		// Null or empty Weibo id counts as unbound.
		isUnBindWeiBo = mUserInfo.getWbUId() == null || mUserInfo.getWbUId().equals("");
		if (!isUnBindWeiBo) {
			// A stored token without a uid marks the row for re-binding. The lookup below still
			// runs, and if it returns a user, mListener1 overwrites the label with the screen
			// name.
			Oauth2AccessToken mAccessToken = WeiBoUtil.readAccessToken(EditProfileActivity.this);
			if(mAccessToken.getUid() == null || mAccessToken.getUid().equals("")) {
				tvProfileSinaWeibo.setText("需重新绑定");
			}
			// The stored Weibo id must be numeric; otherwise parseLong throws
			// NumberFormatException.
			long uid = Long.parseLong(mUserInfo.getWbUId());
			UsersAPI mUsersAPI = new UsersAPI(EditProfileActivity.this, WeiBoUtil.sinaAppKey, mAccessToken);
			mUsersAPI.show(uid, mListener1);
		} else {
			tvProfileSinaWeibo.setText("未绑定");
		}
		
		// setup action of edit profile photo
		View btnEditProfilePhoto = findViewById(R.id.btnEditProfilePhoto);
		// All editors are started with request code 0. onActivityResult tells them apart only by
		// the result code they return.
		btnEditProfilePhoto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EditProfileActivity.this,
						EditProfilePhotoActivity.class);
				intent.putExtra("ProfilePhotoUrl",
						mUserInfo.getProfilePhotoUrl());
				intent.putExtra("UserId", mUserInfo.getUserId());
				startActivityForResult(intent, 0);
			}
		});

		// setup action of edit profile name
		View btnEditProfileUserName = findViewById(R.id.btnEditProfileUserName);
		btnEditProfileUserName.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EditProfileActivity.this,
						EditProfileNameActivity.class);
				intent.putExtra("UserName", mUserInfo.getUserName());
				intent.putExtra("UserId", mUserInfo.getUserId());
				startActivityForResult(intent, 0);
			}
		});

		// setup action of edit profile id
		View btnEditProfileUserID = findViewById(R.id.btnEditProfileUserID);
		btnEditProfileUserID.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EditProfileActivity.this,
						EditProfileDisplayIDActivity.class);
				intent.putExtra("UserDisplayId", mUserInfo.getUserDisplayId());
				intent.putExtra("UserId", mUserInfo.getUserId());
				startActivityForResult(intent, 0);
			}
		});

		// setup action of edit profile gender
		View btnEditProfileGender = findViewById(R.id.btnEditProfileGender);
		// Gender is edited in place through a single-choice dialog rather than a separate
		// activity.
		btnEditProfileGender.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setUpGenderSelector();
			}
		});

		// setup action of edit profile location
		View btnEditProfileLocation = findViewById(R.id.btnEditProfileLocation);
		btnEditProfileLocation.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EditProfileActivity.this,
						EditProfileLocationActivity.class);
				intent.putExtra("LocatedRegion", mUserInfo.getLocatedRegion());
				intent.putExtra("UserId", mUserInfo.getUserId());
				startActivityForResult(intent, 0);
			}
		});

		// setup action of edit profile school
		View btnEditProfileUniversity = findViewById(R.id.btnEditProfileUniversity);
		// Unlike the other rows, the school editor gets the whole model plus a type of 1 instead
		// of single fields.
		btnEditProfileUniversity.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EditProfileActivity.this,
						EditSchoolInformationActivity.class);
				intent.putExtra("type", 1);
				intent.putExtra("UserInfo", mUserInfo);
				startActivityForResult(intent, 0);
			}
		});

		// setup action of edit profile WhatsUp
		View btnEditProfileWhatsUp = findViewById(R.id.btnEditProfileWhatsUp);
		btnEditProfileWhatsUp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EditProfileActivity.this,
						EditProfileWhatsUpActivity.class);
				intent.putExtra("WhatsUp", mUserInfo.getWhatsUp());
				intent.putExtra("UserId", mUserInfo.getUserId());
				startActivityForResult(intent, 0);
			}
		});

		// setup action of edit profile Identify
		View btnEditProfileIsStudent = findViewById(R.id.btnEditProfileIsStudent);
		// The student row is hidden, so its label stays display only.
		btnEditProfileIsStudent.setVisibility(View.GONE);
		
		// setup action of edit profile sina weibo
		View btnEditProfileSinaWeibo = findViewById(R.id.btnEditProfileSinaWeibo);
		btnEditProfileSinaWeibo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Branches on the current binding: bound asks to confirm an unbind, unbound starts
				// SSO authorization.
				if (!isUnBindWeiBo) {
					new AlertDialog.Builder(EditProfileActivity.this)
							.setMessage("希望解除与新浪微博的绑定吗？")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
		
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The unbind request identifies the user by the id stored in
									// preferences, not by mUserInfo.
									RequestUnbindWeiBo req = new RequestUnbindWeiBo(PreferenceUtil.getCurrentUserId(EditProfileActivity.this));
									NetworkUtil.asyncPost(EditProfileActivity.this,
											107, req,
											new AsyncHttpResponseHandler() {
		
												@Override
												public void onSuccess(int statusCode, Header[] headers,
														byte[] responseBody) {
													// The body is parsed as a ResponseToPost. Gson
													// returns null for an empty body, which lands in the
													// error toast.
													ResponseToPost resp = new Gson().fromJson(new String(responseBody),
															ResponseToPost.class);
													// Local state is cleared only on code 0. Any other code
													// shows a server error; on failure the row stays bound
													// and nothing is reported.
													if (resp != null && resp.getCode() == 0) {
														mUserInfo.setWbUId("");
														tvProfileSinaWeibo.setText("未绑定");
														isUnBindWeiBo = true;
		
														Bundle bundle = new Bundle();
														bundle.putSerializable("user",
																mUserInfo);
														Intent intent = new Intent().putExtras(bundle);
														// Returns the model with the cleared Weibo id so the
														// caller drops the old binding.
														setResult(1, intent);
													} else {
														ToastUtil.show(EditProfileActivity.this, "服务器错误");
													}
												}
		
												@Override
												public void onFailure(int statusCode,
														Header[] headers, byte[] responseBody,
														Throwable error) {
												}
											});
								}
							})
							.setNegativeButton("取消", new DialogInterface.OnClickListener() {
		
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).show();
				} else {
					// bind sina
					mSsoHandler.authorize(new AuthListener());
				}
			}
		});

	}

	/**
	 * Handles the SSO result for binding. A valid session saves the token, then looks up the Weibo
	 * user with mListener, which goes on to post the bind. An invalid session shows a failure
	 * toast, adding the returned "code" when present.
	 */
	class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mAccessToken.isSessionValid()) {
				// 保存 Token
				WeiBoUtil.writeAccessToken(EditProfileActivity.this, mAccessToken);

				// The token's uid must be numeric or parseLong throws.
				long uid = Long.parseLong(mAccessToken.getUid());
				UsersAPI mUsersAPI = new UsersAPI(EditProfileActivity.this, WeiBoUtil.sinaAppKey, mAccessToken);
				mUsersAPI.show(uid, mListener);
			} else {
				String code = values.getString("code");
				String message = "授权失败";
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
				Toast.makeText(EditProfileActivity.this, message, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onWeiboException(WeiboException e) {
		}
	}

	/**
	 * Same flow as AuthListener, except the lookup goes to mListener1, which only refreshes the
	 * Weibo label and posts no bind request.
	 */
	class AuthListener1 implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mAccessToken.isSessionValid()) {
				// 保存 Token
				WeiBoUtil.writeAccessToken(EditProfileActivity.this, mAccessToken);

				long uid = Long.parseLong(mAccessToken.getUid());
				UsersAPI mUsersAPI = new UsersAPI(EditProfileActivity.this, WeiBoUtil.sinaAppKey, mAccessToken);
				mUsersAPI.show(uid, mListener1);
			} else {
				String code = values.getString("code");
				String message = "授权失败";
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
				Toast.makeText(EditProfileActivity.this, message, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onWeiboException(WeiboException e) {
		}
	}

	/**
	 * Display-only lookup callback: it stores the Weibo name and id and shows the screen name. An
	 * empty response or unparsable user leaves the label unchanged.
	 */
	private RequestListener mListener1 = new RequestListener() {
		@Override
		public void onComplete(String response) {
			if (!TextUtils.isEmpty(response)) {
				WeiboUser user = WeiboUser.parse(response);

				if (user != null) {
					weiboName = user.screen_name;
					weiboUserId = user.id;
					tvProfileSinaWeibo.setText(weiboName);
				}
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
		}
	};

	/**
	 * Lookup callback that completes a bind. After parsing the Weibo user, it posts the current
	 * user id with the Weibo id and updates local state only on code 0.
	 */
	private RequestListener mListener = new RequestListener() {
		@Override
		public void onComplete(String response) {
			if (!TextUtils.isEmpty(response)) {
				WeiboUser user = WeiboUser.parse(response);

				if (user != null) {
					weiboName = user.screen_name;
					weiboUserId = user.id;
					RequestBindWeiBo req = new RequestBindWeiBo(PreferenceUtil.getCurrentUserId(EditProfileActivity.this), weiboUserId);
					NetworkUtil.asyncPost(EditProfileActivity.this, 106,
							req, new AsyncHttpResponseHandler() {
								@Override
								public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
									ResponseToPost resp = new Gson().fromJson(new String(responseBody),
											ResponseToPost.class);

									// Code 4027 is checked first and only toasts, leaving
									// isUnBindWeiBo and the model untouched.
									if (resp != null && resp.getCode() == 4027) {
										ToastUtil.show(EditProfileActivity.this, "该微博已被绑定");
									} else if (resp != null && resp.getCode() == 0) {
										// Code 0 is treated as a successful bind, so the
										// row switches to unbind mode and the caller receives the
										// updated model.
										isUnBindWeiBo = false;
										mUserInfo.setWbUId(weiboUserId);
										tvProfileSinaWeibo.setText(weiboName);
										ToastUtil.show(EditProfileActivity.this, "已绑定");
										Bundle bundle = new Bundle();
										bundle.putSerializable("user", mUserInfo);
										Intent intent = new Intent().putExtras(bundle);
										setResult(1, intent);
									} else {
										ToastUtil.show(EditProfileActivity.this, "服务器错误");
									}
								}

								@Override
								public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
										Throwable error) {
								}
							});

				}
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
		}
	};

	/**
	 * Opens the gender picker preselected on the model's value. A different pick is posted to the
	 * server, and the label and model change only after code 0.
	 */
	private void setUpGenderSelector() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		mGender = mUserInfo.getGender();

		builder.setSingleChoiceItems(gender, mGender,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Re-picking the current value closes the dialog without a request, e.g.
						// stored 1 and tapped 1.
						if (mGender == which)
							return;

						// Set before the request. If the server rejects it, mGender keeps the new
						// pick while the model keeps the old one; the next opening resets it from
						// the model.
						mGender = which;

						DialogUtil.startImageWorkDialog(
								EditProfileActivity.this, "正在修改性别");
						// send request with new gender
						RequestUpdateUserGender req = new RequestUpdateUserGender(
								mGender, mUserInfo.getUserId());
						NetworkUtil.asyncPost(EditProfileActivity.this,
								3004,
								req, new AsyncHttpResponseHandler() {
									@Override
									public void onSuccess(int statusCode,
											Header[] headers, byte[] responseBody) {
										// The progress dialog is closed on both success and
										// failure before anything else happens.
										DialogUtil.finishDialog();
										ResponseToPost resp_err = new Gson()
												.fromJson(
														new String(
																responseBody),
														ResponseToPost.class);
										// Codes 4002 and 1003 force a logout. Since they are not
										// 0, execution also reaches the error toast below.
										if (resp_err != null
												&& (resp_err.getCode() == 4002 || resp_err
														.getCode() == 1003)) {
											JurisdictionUtil
													.ForceLogOut(getApplicationContext());
										}
										if (resp_err != null
												&& resp_err.getCode() == 0) {
											// The label is read back from the model, so it shows
											// only what the server accepted.
											mUserInfo.setGender(mGender);

											Bundle bundle = new Bundle();
											bundle.putSerializable("user",
													mUserInfo);
											Intent intent = new Intent()
													.putExtras(bundle);
											setResult(1, intent);

											tvProfileGender
													.setText(gender[mUserInfo
															.getGender()]);
											ToastUtil.show(
													getApplicationContext(),
													"性别修改成功！");
										} else {
											ToastUtil.show(
													getApplicationContext(),
													"服务器错误");
										}
									}

									@Override
									public void onFailure(int statusCode,
											Header[] headers,
											byte[] responseBody, Throwable error) {
										DialogUtil.finishDialog();
										// Failure shows just the HTTP status code passed to
										// ToastUtil.
										ToastUtil.show(getApplicationContext(),
												statusCode);
									}
								});
					}
				});
		builder.show();
	}

	/**
	 * Same pattern as the gender picker, but for the school-mode flag, posted as a separate
	 * request.
	 */
	private void setUpIsStudentSelector() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Clamps the stored value to a valid index: 0 or below gives 0, anything from 1 up gives 1
		// (e.g. 2 → 1).
		mEnableSchoolMode = mUserInfo.getEnableSchoolMode() < 1 ? 0 : 1;
		
		builder.setSingleChoiceItems(isStudent, mEnableSchoolMode,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (mEnableSchoolMode == which)
							return;

						mEnableSchoolMode = which;

						DialogUtil.startImageWorkDialog(
								EditProfileActivity.this, "正在修改大学生身份");
						// send request with new student status
						RequestUpdateUserUndergraduate req = new RequestUpdateUserUndergraduate(
								mUserInfo.getUserId(), mEnableSchoolMode);
						NetworkUtil.asyncPost(EditProfileActivity.this,
								3010,
								req, new AsyncHttpResponseHandler() {
									@Override
									public void onSuccess(int statusCode,
											Header[] headers, byte[] responseBody) {
										DialogUtil.finishDialog();
										ResponseToPost resp_err = new Gson()
												.fromJson(
														new String(
																responseBody),
														ResponseToPost.class);
										if (resp_err != null
												&& (resp_err.getCode() == 4002 || resp_err
														.getCode() == 1003)) {
											JurisdictionUtil
													.ForceLogOut(getApplicationContext());
										}
										if (resp_err != null
												&& resp_err.getCode() == 0) {
											mUserInfo.setEnableSchoolMode(mEnableSchoolMode);

											Bundle bundle = new Bundle();
											bundle.putSerializable("user",
													mUserInfo);
											Intent intent = new Intent()
													.putExtras(bundle);
											setResult(1, intent);

											tvProfileIsStudent.setText(isStudent[mEnableSchoolMode]);
											ToastUtil.show(
													getApplicationContext(),
													"大学生身份修改成功！");
										} else {
											ToastUtil.show(
													getApplicationContext(),
													"服务器错误");
										}
									}

									@Override
									public void onFailure(int statusCode,
											Header[] headers,
											byte[] responseBody, Throwable error) {
										DialogUtil.finishDialog();
										ToastUtil.show(getApplicationContext(),
												statusCode);
									}
								});
					}
				});
		builder.show();
	}

	/**
	 * Replaces the default action bar with a custom view: a left button that finishes the screen,
	 * a fixed title, and the right button hidden.
	 */
	private void setupActionBar() {
		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setHomeButtonEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);

		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setCustomView(
				LayoutInflater.from(this).inflate(
						R.layout.actionbar_common_text_with_image_button,
						null));
		ImageButton buttonLeft = (ImageButton) findViewById(R.id.buttonLeft);
		buttonLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TMITextView textViewTitle = (TMITextView) findViewById(R.id.textViewTitle);
		textViewTitle.setText("编辑我的信息");

		// The right button is both hidden and unclickable, so the shared layout shows no action.
		ImageButton buttonRight = (ImageButton) findViewById(R.id.buttonRight);
		buttonRight.setClickable(false);
		buttonRight.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 微博
		if (mSsoHandler != null && data != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}

		// Only resultCode is examined, since every editor was started with request code 0; unknown
		// codes, including a cancel, do nothing.
		switch (resultCode) {
		case 1:
			mUserInfo.setProfilePhotoUrl(data
					.getStringExtra("ProfilePhotoUrl"));
			if (mUserInfo.getProfilePhotoUrl() != null
					&& !mUserInfo.getProfilePhotoUrl().equals("")) {
				ToastUtil.show(getApplicationContext(), "头像修改成功！");
				ImageUtil.displayCommonImage(
						mUserInfo.getProfilePhotoUrl(), tvProfilePhoto, 80,
						80);
			} else
				tvProfilePhoto
						.setImageResource(R.drawable.user_avatar_default);

			Bundle bundle = new Bundle();
			bundle.putSerializable("user", mUserInfo);
			Intent intent = new Intent().putExtras(bundle);
			setResult(1, intent);
			
			// This later call replaces the result set just above, so the caller receives code 11
			// carrying only the photo URL, not the model.
			Intent intent1 = new Intent().putExtra("ProfilePhotoUrl", mUserInfo.getProfilePhotoUrl());
			setResult(11, intent1);
			break;
		case 2: {
			mUserInfo.setUserName(data.getStringExtra("UserName"));
			tvProfileUserName.setText(mUserInfo.getUserName());
			ToastUtil.show(this, "用户名修改成功！");

			Bundle bundleName = new Bundle();
			bundleName.putSerializable("user", mUserInfo);
			Intent intentName = new Intent().putExtras(bundleName);
			setResult(1, intentName);
			break;
		}
		case 3: {
			mUserInfo.setUserDisplayId(data
					.getStringExtra("UserDisplayId"));
			tvProfileUserID.setText(mUserInfo.getUserDisplayId());
			ToastUtil.show(this, "用户ID修改成功！");

			Bundle bundleId = new Bundle();
			bundleId.putSerializable("user", mUserInfo);
			Intent intentId = new Intent().putExtras(bundleId);
			setResult(1, intentId);
			break;
		}
		case 5: {
			mUserInfo
					.setLocatedRegion(data.getStringExtra("LocatedRegion"));
			tvProfileLocation.setText(mUserInfo.getLocatedRegion());
			ToastUtil.show(this, "位置修改成功！");

			Bundle bundleRegion = new Bundle();
			bundleRegion.putSerializable("user", mUserInfo);
			Intent intentRegion = new Intent().putExtras(bundleRegion);
			setResult(1, intentRegion);
			break;
		}
		case 6: {
			mUserInfo.setWhatsUp(data.getStringExtra("WhatsUp"));
			tvProfileWhatsUp.setText(mUserInfo.getWhatsUp());
			ToastUtil.show(this, "签名修改成功！");

			Bundle bundleWhatsUp = new Bundle();
			bundleWhatsUp.putSerializable("user", mUserInfo);
			Intent intentWhatsUp = new Intent().putExtras(bundleWhatsUp);
			setResult(1, intentWhatsUp);
			break;
		}
		case 7: {
			// Missing int extras default to 0. A year of 0 sends the display to the not-set branch
			// below.
			mUserInfo.setSchoolId(data.getIntExtra("schoolId", 0));
			mUserInfo.setDepartmentId(data.getIntExtra("departmentId", 0));
			mUserInfo.setEnrollmentYear(data.getIntExtra("enrollmentYear",
					0));
			mUserInfo.setSchoolName(data.getStringExtra("schoolName"));
			mUserInfo.setDepartmentName(data
					.getStringExtra("departmentName"));

			if (mUserInfo.getSchoolName() != null
					&& !mUserInfo.getSchoolName().equals("")
					&& mUserInfo.getEnrollmentYear() != 0) {
				tvProfileSchool.setText(mUserInfo.getSchoolName());
				tvProfileDepartment.setText(mUserInfo.getDepartmentName());
				tvProfileEnrollmentYear.setText(mUserInfo
						.getEnrollmentYear() + " 年入学");
			} else {
				tvProfileSchool.setText("未设置");
				tvProfileEnrollmentYear.setText("");
			}
			ToastUtil.show(this, "学校修改成功！");

			Bundle bundleSchool = new Bundle();
			bundleSchool.putSerializable("user", mUserInfo);
			Intent intentSchool = new Intent().putExtras(bundleSchool);
			setResult(1, intentSchool);
			break;
		}
		case -3:
			// Result -3 toasts only when data came back; -2 always shows the network error toast.
			if (null != data) {
				ToastUtil.show(this, "服务器错误");
			}
			break;
		case -2:
			ToastUtil.show(this, "网络连接错误！");
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with whenOnPause so the shared helper sees both lifecycle edges of this screen.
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
		overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.scale_out);
	}

}
