/*
 * Runs the phone-number sign-up screen: the user requests an SMS verify code, types a password and
 * the code, and submits both to the server through NetworkUtil. The verify-code button shows a
 * spinner during its request and a 60-second countdown after it succeeds. An SmsContent observer
 * watches the SMS store and copies a six-digit code from the newest unread inbox message into the
 * code box. A successful sign-up takes the first returned UserModel and logs into the chat SDK
 * with credentials derived from it. CommonUtil.initWhenSignUp runs after that login whether it
 * succeeds or fails. A layout listener lifts the form while the soft keyboard is open, and
 * isShowKeyboard keeps each lift or drop to a single animation.
 */
package com.jalmevik.teamie.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.google.gson.Gson;
import com.huanxin.Util.DemoHXSDKHelper;
import com.huanxin.controller.HXSDKHelper;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalmevik.common.Digests;
import com.jalmevik.common.StringUtil;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.manager.ThemeManager;
import com.jalmevik.teamie.model.UserModel;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestAskForVerifyCode;
import com.jalmevik.teamie.protocol.request.RequestSignUpMobile2;
import com.jalmevik.teamie.protocol.response.ResponseLogInMobile;
import com.jalmevik.teamie.protocol.response.ResponseToPost;
import com.jalmevik.teamie.util.CommonUtil;
import com.jalmevik.teamie.util.CommonViewUtil;
import com.jalmevik.teamie.util.DialogUtil;
import com.jalmevik.teamie.util.IMUtil;
import com.jalmevik.teamie.util.PreferenceUtil;
import com.jalmevik.teamie.util.StatisticsUtil;
import com.jalmevik.teamie.util.ToastUtil;
import com.jalmevik.teamie.util.UpdateAPKUtil;
import com.jalmevik.teamie.view.base.ResizableImageView;
import com.jalmevik.teamie.view.base.TMIEditTextNoUnderLine;
import com.jalmevik.teamie.view.base.TMITextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;

/*
 * 
 * 说明：注册输入手机界面
 * 
 */

public class SignUpActivity extends Activity {
	// 账号
	// 密码
	private TMIEditTextNoUnderLine edtTextMobile, edtTextPassword;
	/**
	 * Filled either by hand or by SmsContent when a code SMS arrives, and read when the sign-up
	 * button is clicked.
	 */
	private TMIEditTextNoUnderLine edtTextVerification;
	// 定时器
	private TimeCount time;
	// 获取验证码按钮
	private TMITextView btnSendMessage;
	/**
	 * Its height is fixed in onCreate and added into the keyboard offset, so changing that height
	 * also changes how far the form moves.
	 */
	private FrameLayout frameLayoutInSignUp;
	private ImageView loadingIcon;
	/**
	 * Shared spinner animation, started on loadingIcon when a verify-code request begins and
	 * cleared in both response callbacks.
	 */
	RotateAnimation loadingRotate;
	/**
	 * Gathers the result lists of successful sign-ups; only element 0 is ever read.
	 */
	private List<UserModel> mUserList = new ArrayList<UserModel>();
	/**
	 * Replaced by the first server user on success, then read by the chat-login callbacks for the
	 * nickname and the sign-up initialisation.
	 */
	private UserModel UserInfo = new UserModel();
	private String txMobile;
	private String txPassword;
	// 验证码
	private String txVerification;
	/**
	 * Hex MD5 of the typed password; it is sent to the server, stored on UserInfo and used to
	 * derive the chat password.
	 */
	private String mPassword;
	// 是否显示键盘
	private boolean isShowKeyboard = false;
	// 邀请码
	String inviteCode;
	// Watches the SMS inbox for the verify code while this screen is open
	private SmsContent smsContent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this call
		// cannot move below the layout inflation.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 更新状态标记
		PreferenceUtil.setHaveFirstLogin();
		// While a forced update is pending, every button on this screen opens the update dialog
		// instead of doing its own work.
		if (PreferenceUtil.getForceUpdateStatus()) {
			UpdateAPKUtil.setupForceUpdateDialog(this);
		}
		ThemeManager.setCurrentTheme(this);
		setContentView(R.layout.activity_sign_up);
		edtTextMobile = (TMIEditTextNoUnderLine) findViewById(R.id.editTextMobile);
		edtTextPassword = (TMIEditTextNoUnderLine) findViewById(R.id.editTextPassword);
		edtTextVerification = (TMIEditTextNoUnderLine) findViewById(R.id.editTextVerification);
		frameLayoutInSignUp = (FrameLayout) findViewById(R.id.frameLayoutInSignUp);
		loadingIcon = (ImageView) findViewById(R.id.loading_icon_sign_up);
		TMITextView txtBtnSignUp = (TMITextView) findViewById(R.id.txt_btnSignUp);
		RelativeLayout btnCancel = (RelativeLayout) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}

		});

		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		// Both sizes are raw pixels from the default display; the same width and height are used
		// to size the top frame below.
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		// 设置顶层layout的高度
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width,
				height - CommonViewUtil.dp2Px(280));
		// The frame spans the full width and the screen height minus 280dp, so the form below it
		// starts at a fixed distance from the bottom of the screen.
		frameLayoutInSignUp.setLayoutParams(lp);
		final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.LinearLayout);
		final LinearLayout subLinearLayout = (LinearLayout) findViewById(R.id.linearLayout);
		// 监听键盘的弹出与隐藏
		subLinearLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// Fills r with the window area the keyboard leaves visible; the gap
						// between the root view's height and r.bottom is taken as the keyboard
						// height.
						Rect r = new Rect();
						subLinearLayout.getWindowVisibleDisplayFrame(r);
						// 获得屏幕高度
						int screenHeight = subLinearLayout.getRootView()
								.getHeight();
						// 获得键盘高度
						int keyboardHeight = screenHeight - r.bottom;
						// 获得当前布局的高度
						int frameLayoutHeight = frameLayoutInSignUp.getHeight();
						// More than 15% of the root height counts as an open keyboard; for
						// example, on a 1920px root a gap of 820px passes the 288px threshold.
						if (keyboardHeight > screenHeight * 0.15
								&& !isShowKeyboard) {
							isShowKeyboard = true;
							// Moves the whole form up by the keyboard height minus the root height
							// plus 120dp plus the frame height; e.g. with a keyboard of 820, root
							// 1920, 120dp = 360 and a frame of 1080, the shift is -(820 - 1920 +
							// 360 + 1080) = -340px.
							ObjectAnimator.ofFloat(
									linearLayout,
									"translationY",
									0,
									-(keyboardHeight - screenHeight
											+ CommonViewUtil.dp2Px(120) + frameLayoutHeight))
									.setDuration(200).start();
						} else if (keyboardHeight < screenHeight * 0.15
								&& isShowKeyboard) {
							// When the keyboard closes, input is also hidden from whichever view
							// has focus, and the form animates back from its offset to 0.
							if (getCurrentFocus() != null) {
								// 隐藏键盘
								InputMethodManager inputManager = (InputMethodManager) SignUpActivity.this
										.getSystemService(Context.INPUT_METHOD_SERVICE);
								inputManager.hideSoftInputFromWindow(
										SignUpActivity.this.getCurrentFocus()
												.getWindowToken(),
										InputMethodManager.HIDE_NOT_ALWAYS);
							}
							isShowKeyboard = false;
							ObjectAnimator.ofFloat(
									linearLayout,
									"translationY",
									keyboardHeight - screenHeight
											+ CommonViewUtil.dp2Px(120) + frameLayoutHeight,
									0).setDuration(200).start();
						}
					}
				});

		Intent intent = getIntent();
		// Null when the launching intent carries no "inviteCode" extra; it is passed unchanged
		// into both server requests.
		inviteCode = intent.getStringExtra("inviteCode");

		// 设置注册按钮文字
		txtBtnSignUp.setText("注册");
		// 设置载入中的动画样式
		loadingRotate = new RotateAnimation(0f, 15 * 3600, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		LinearInterpolator lin = new LinearInterpolator();
		loadingRotate.setInterpolator(lin);
		// 动画时长100秒
		loadingRotate.setDuration(100000);
		// 传入60秒
		time = new TimeCount(60000, 1000);
		// 加入button
		btnSendMessage = (TMITextView) findViewById(R.id.btnSendMessage);
		// An incoming SMS fills the verify code box (SmsContent)
		smsContent = new SmsContent(new Handler());
		// Watches the SMS provider and everything beneath it, so an inbox change triggers
		// onChange; the observer is unregistered in onDestroy.
		getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsContent);

		/**
		 * 点击发送短信
		 */
		btnSendMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (PreferenceUtil.getForceUpdateStatus()) {
					UpdateAPKUtil.setupForceUpdateDialog(SignUpActivity.this);
				} else {
					// Only emptiness and an 11-character length are checked here; the number goes
					// to the server unchanged.
					if (edtTextMobile.getText().toString().equals("")) {
						ToastUtil.show(getApplicationContext(), "请先输入手机号");
					} else {
						if (edtTextMobile.getText().toString().length() != 11) {
							ToastUtil.show(getApplicationContext(),
									"请检查手机号位数");
						} else {
							// 按钮上显示loading
							btnSendMessage.setText("");
							loadingIcon.setVisibility(View.VISIBLE);
							loadingIcon.startAnimation(loadingRotate);

							StatisticsUtil.markClickForVerifyCode(SignUpActivity.this);
							RequestAskForVerifyCode verifyCodeRequest = new RequestAskForVerifyCode(
									inviteCode, 86, edtTextMobile.getText()
											.toString());
							NetworkUtil
									.asyncPost(
											SignUpActivity.this,
											78,
											verifyCodeRequest,
											new AsyncHttpResponseHandler() {

												@Override
												public void onSuccess(
														int statusCode, Header[] headers,
														byte[] responseBody) {
													// The bytes are decoded with the platform charset,
													// and Gson returns null for a blank body, which is
													// why resp is null-checked below.
													String jsonData = new String(
															responseBody);
													Gson gson = new Gson();
													final ResponseToPost resp = gson
															.fromJson(jsonData,
																	ResponseToPost.class);
													// 隐藏并停止loading动画
													loadingIcon
															.setAnimation(null);
													loadingIcon
															.setVisibility(View.INVISIBLE);

													// Code 0 is the only accepted result; it starts the
													// countdown, which disables the button until
													// onFinish.
													if (resp != null
															&& resp.getCode() == 0) {
														// 开始计时60秒
														time.start();
														ToastUtil
																.show(getApplicationContext(),
																		"信息已发送");
													} else {
														// Every rejected request restores the button label;
														// each known code gets its own toast, any other
														// non-null code gets a generic server-error toast,
														// and a null response gets no toast.
														btnSendMessage
																.setText("获取短信验证码");
														if (resp != null
																&& resp.getCode() == 4020) {
															ToastUtil
																	.show(SignUpActivity.this,
																			"请求短信太频繁啦");
														} else if (resp != null
																&& resp.getCode() == 4028) {
															ToastUtil
																	.show(SignUpActivity.this,
																			"你的手机号已经注册过了");
														} else if (resp != null
																&& resp.getCode() == 4029) {
															ToastUtil
																	.show(SignUpActivity.this,
																			"手机号输入错误");
														} else if (resp != null
																&& resp.getCode() == 4009) {
															ToastUtil
																	.show(SignUpActivity.this,
																			"邀请码错误");
														} else if (resp != null
																&& resp.getCode() == 4010) {
															ToastUtil
																	.show(SignUpActivity.this,
																			"邀请码已被使用");
														} else if (resp != null
																&& resp.getCode() == 4024) {
															ToastUtil
																	.show(SignUpActivity.this,
																			"用户不存在");
														} else if (resp != null) {
															ToastUtil
																	.show(SignUpActivity.this,
																			"服务器错误");
														}

													}

												}

												@Override
												public void onFailure(
														int statusCode, Header[] headers,
														byte[] responseBody,
														Throwable error) {
													// 隐藏并停止loading动画，恢复按钮
													loadingIcon
															.setAnimation(null);
													loadingIcon
															.setVisibility(View.INVISIBLE);
													btnSendMessage
															.setText("获取短信验证码");
													ToastUtil
															.show(SignUpActivity.this,
																	"网络错误，请重试");
												}

											});

						}
					}
				}
			}

		});

		/**
		 * 点击注册
		 */
		txtBtnSignUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (PreferenceUtil.getForceUpdateStatus()) {
					UpdateAPKUtil.setupForceUpdateDialog(SignUpActivity.this);
				} else {

					// Fields are copied into members so that the response callbacks and the chat
					// login can use the same values.
					txMobile = edtTextMobile.getText().toString();
					txPassword = edtTextPassword.getText().toString();
					// 获取验证码
					txVerification = edtTextVerification.getText().toString();
					// 手机号、密码和验证码
					if (txMobile.equals("") || txPassword.equals("")
							|| txVerification.equals("")) {
						ToastUtil
								.show(getApplicationContext(), "请完善信息");

					} else {
						// The country code is fixed at 86, matching the verify-code request above.
						int phoneCountryCode = 86;
						String phoneNumber = txMobile;
						// 生成md5密码
						try {
							// Digests.md5 hashes the bytes of the typed password in the platform
							// charset, and the digest is written as a hex string.
							mPassword = StringUtil.parseByte2HexStr(Digests
									.md5(txPassword.getBytes()));
						} catch (Exception e) {
							DialogUtil.finishDialog();
							ToastUtil.show(SignUpActivity.this, "解析密码错误，请重新输入");
							edtTextPassword.setText("");
						}

						StatisticsUtil.markClickSignUp(SignUpActivity.this);
						// 服务器上请求
						DialogUtil.startUncancelableLoadingDialog(
								SignUpActivity.this, "正在注册");
						RequestSignUpMobile2 signUpRequest = new RequestSignUpMobile2(
								phoneCountryCode, phoneNumber,
								txVerification, inviteCode, mPassword);
						NetworkUtil
								.asyncPost(
										SignUpActivity.this,
										226,
										signUpRequest,
										new AsyncHttpResponseHandler() {

											@Override
											public void onSuccess(int statusCode,
													Header[] headers, byte[] responseBody) {
												String jsonData = new String(
														responseBody);
												Gson gson = new Gson();
												final ResponseLogInMobile response = gson
														.fromJson(
																jsonData,
																ResponseLogInMobile.class);
												// Success is judged only by a non-empty results
												// list; anything else is parsed again as a plain
												// error reply.
												if (response != null
														&& (response.results != null)
														&& !response.results
																.isEmpty()) {
													// 设置登录渠道
													PreferenceUtil
															.setLoginChannel(0);
													// 获取服务器给的result 把userModel给取出来
													mUserList
															.addAll(response.results);
													// 把用户的信息取出
													UserInfo = mUserList.get(0);
													// The stored password is the MD5 hex string, not the
													// typed text.
													UserInfo.setPassword(mPassword);
													try {
														// 根据userId获取环信账号
														final String mUserName = IMUtil
																.getUser(UserInfo
																		.getUserId());

														final String mPassword2 = IMUtil
																.getPwd(mPassword);
														loginToHuanXin(
																mUserName,
																mPassword2);

													} catch (Exception e) {
														e.printStackTrace();
														DialogUtil
																.finishDialog();
													}
												} else {
													ResponseToPost errorInfo = gson
															.fromJson(
																	jsonData,
																	ResponseToPost.class);
													// Each known error code maps to its own toast; an
													// unknown code is shown inside the message so the
													// user can report it.
													if (errorInfo.getCode() == 5001) {
														ToastUtil
																.show(SignUpActivity.this,
																		"服务器错误");
													} else if (errorInfo
															.getCode() == 5003) {
														ToastUtil
																.show(SignUpActivity.this,
																		"邀请码刚刚被使用了");
													} else if (errorInfo
															.getCode() == 5004) {
														ToastUtil
																.show(SignUpActivity.this,
																		"邀请码过期");
													} else if (errorInfo
															.getCode() == 5002) {
														ToastUtil
																.show(SignUpActivity.this,
																		"该手机号已经注册");
													} else if (errorInfo
															.getCode() == 5005) {
														ToastUtil
																.show(SignUpActivity.this,
																		"手机验证码错误");
													} else if (errorInfo
															.getCode() == 1000) {
														ToastUtil
																.show(SignUpActivity.this,
																		"服务器错误");
													} else {
														ToastUtil
																.show(SignUpActivity.this,
																		"服务器错误 ("
																				+ errorInfo
																						.getCode()
																				+ ")，请重试");
													}
													DialogUtil
															.finishDialog();

												}
											}

											@Override
											public void onFailure(int statusCode,
													Header[] headers, byte[] responseBody,
													Throwable error) {
												// A network failure closes the dialog, toasts the
												// HTTP status code and leaves this screen.
												DialogUtil.finishDialog();
												ToastUtil.show(
														getApplicationContext(),
														statusCode);
												SignUpActivity.this.finish();

											}

										});

					}
				}
			}

		});
		/**
		 * 点击页面其他地方，隐藏键盘
		 */

		ResizableImageView imageViewWelcome = (ResizableImageView) this
				.findViewById(R.id.imageViewWelcome);
		// Tapping the welcome image hides the soft keyboard from the currently focused field.
		imageViewWelcome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 隐藏键盘
				InputMethodManager inputManager = (InputMethodManager) SignUpActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(
						SignUpActivity.this.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);

			}
		});

	}

	/**
	 * 环信登录
	 * 
	 * @param currentUsername
	 * @param currentPassword
	 */
	private void loginToHuanXin(final String currentUsername,
			final String currentPassword) {
		// 环信登录
		EMChatManager.getInstance().login(currentUsername, currentPassword,
				new EMCallBack() {

					@Override
					public void onSuccess() {
						// Saves the chat credentials in HXSDKHelper, then loads groups,
						// conversations and contacts before the nickname and sign-up
						// initialisation run.
						HXSDKHelper.getInstance().setHXId(currentUsername);
						HXSDKHelper.getInstance().setPassword(currentPassword);
						EMGroupManager.getInstance().loadAllGroups();
						EMChatManager.getInstance().loadAllConversations();
						try {
							IMUtil.initializeContacts(SignUpActivity.this);
							IMUtil.initializeContacts(SignUpActivity.this);
						} catch (Exception e) {
							e.printStackTrace();
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// If contact setup throws, the chat session is logged out on
									// the UI thread, and the sign-up flow below still continues.
									DemoHXSDKHelper.getInstance().logout(true,
											null);
								}
							});
						}

						// 修改昵称
						EMChatManager.getInstance().updateCurrentUserNick(
								UserInfo.getUserName());
						// 整个初始化流程
						CommonUtil.initWhenSignUp(SignUpActivity.this, UserInfo);
					}

					@Override
					public void onProgress(int progress, String status) {

					}

					@Override
					public void onError(int code, String message) {
						// The error path runs the same initialisation, so a failed chat login does
						// not stop the sign-up from finishing.
						CommonUtil.initWhenSignUp(SignUpActivity.this, UserInfo);
					}
				});
	}

	/**
	 * 定时器
	 * 
	 */
	private class TimeCount extends CountDownTimer {
		/**
		 * The first argument is the total run time and the second is the tick interval, both in
		 * milliseconds.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Runs once the 60 seconds are over and makes the button clickable again with a retry
			// label.
			btnSendMessage.setText("重新获取");
			btnSendMessage.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Shows whole seconds left; for example, 59400 ms remaining / 1000 gives "59", and the
			// button stays unclickable throughout.
			btnSendMessage.setClickable(false);
			btnSendMessage.setText(millisUntilFinished / 1000 + "秒后重新获取");

		}
	}

	/**
	 * Observer registered in onCreate; each SMS-store change re-reads the inbox and may overwrite
	 * the verify-code field.
	 */
	private class SmsContent extends ContentObserver {
		private Cursor cursor = null;

		public SmsContent(Handler handler) {
			super(handler);
		}

		@Override
		// 当监听到信息改变时会触发
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Selects unread inbox messages, newest first by _id, so that a changed phone clock
			// cannot reorder them.
			cursor = managedQuery(Uri.parse("content://sms/inbox"),
					new String[] { "_id", "address", "read", "body" }, // 查询的数据表达式
					"read=?", // 按已读状态筛选
					new String[] { "0" }, // "0"代表未读短信
					"_id desc"); // 按id排序如果按date排序的话，修改手机时间后，读取的短信就不准了
			if (null != cursor && cursor.getCount() > 0) {
				ContentValues values = new ContentValues();
				// 标记为已读
				values.put("read", "1");
				// Moves from before the first row to the first row, which is the unread message
				// with the highest _id.
				cursor.moveToNext();

				int smsbodyColumn = cursor.getColumnIndex("body");
				String smsBody = cursor.getString(smsbodyColumn);
				// If the body holds no standalone six-digit run, the field is set to an empty
				// string; focus then jumps to the password field.
				edtTextVerification
						.setText(SignUpActivity.getDynamicPassword(smsBody));
				edtTextPassword.requestFocus();

			}
			// 安卓4.0以下手动关闭游标
			if (Build.VERSION.SDK_INT < 14) {
				cursor.close();
			}

		}
	}

	/** 获取当前版本号 **/
	private String getVersion() {
		// Returns an empty string if the package lookup throws.
		String version = "";
		try {
			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			version = pi.versionName; // 获取软件版本号
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * match 6 number of the String
	 * 
	 * @param str
	 * @return
	 */
	public static String getDynamicPassword(String str) {
		// The look-behind and look-ahead accept only a run of exactly six digits; in "123456 ref
		// 12345678" only "123456" matches.
		Pattern continuousNumberPattern = Pattern
				.compile("(?<![0-9])([0-9]{6})(?![0-9])");
		Matcher m = continuousNumberPattern.matcher(str);
		String dynamicPassword = "";
		// Every match overwrites the last, so the final six-digit run in the text wins, and "" is
		// returned when there is none.
		while (m.find()) {
			// Also prints each match to standard output.
			System.out.print(m.group());
			dynamicPassword = m.group();
		}
		return dynamicPassword;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate so the provider stops calling back once this
		// activity is gone.
		getContentResolver().unregisterContentObserver(smsContent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Shared resume hook that this screen runs like the app's other screens.
		CommonUtil.whenOnResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		CommonUtil.whenOnPause(this);
	}

	/*
	 * 重写两个转场动画的方法
	 */
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Every activity started from here opens with a scale-in animation while this screen stays
		// still.
		overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
	}

	@Override
	public void finish() {
		super.finish();
		// Closing, whether from cancel or a network failure, plays the scale-out exit animation.
		overridePendingTransition(0, R.anim.scale_out);
	}

}
