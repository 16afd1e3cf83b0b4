/*
 * Runs a two-step password reset screen. One button asks the server for a verification code for
 * the entered mobile number, and the action bar's right button sends the mobile number, the code
 * and a hashed new password. Both steps go through NetworkUtil.asyncPost and parse the reply into
 * ResponseToPost, where code 0 counts as success and 4024 gets its own message. While the code
 * request runs, a spinning icon replaces the send button's text, and after success a one-minute
 * countdown locks that button.
 */
package com.jalmevik.teamie.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalmevik.common.Digests;
import com.jalmevik.common.StringUtil;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.manager.ThemeManager;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestAskForResetPasswordVerifyCode;
import com.jalmevik.teamie.protocol.request.RequestResetPassword;
import com.jalmevik.teamie.protocol.response.ResponseToPost;
import com.jalmevik.teamie.util.CommonUtil;
import com.jalmevik.teamie.util.DialogUtil;
import com.jalmevik.teamie.util.PreferenceUtil;
import com.jalmevik.teamie.util.ToastUtil;
import com.jalmevik.teamie.util.UpdateAPKUtil;
import com.jalmevik.teamie.view.base.TMIButton;
import com.jalmevik.teamie.view.base.TMIEditTextNoUnderLine;
import com.jalmevik.teamie.view.base.TMITextView;

import org.apache.http.Header;

public class ForgetPasswordActivity extends Activity {
	private TMIEditTextNoUnderLine edtTextMobile;
	private TMIEditTextNoUnderLine edtTextPassword;
	private TMIEditTextNoUnderLine edtTextVerification;

	/**
	 * Started only after a code request succeeds, so the send button stays locked for the
	 * countdown while the code is in use.
	 */
	private TimeCount time;

	private ImageView loadingIcon;

	private TMITextView btnSendMessage;

	/**
	 * Shared by the click handler and both response callbacks, which clear it with
	 * setAnimation(null) once the request ends.
	 */
	RotateAnimation loadingRotate;

	/**
	 * Holds the hex MD5 of the new password and is sent in place of the plain text.
	 */
	private String mPassword;

	/**
	 * These are captured on each submit so the asynchronous success callback can still read
	 * txMobile after the fields change.
	 */
	private String txMobile;
	private String txPassword;
	private String txVerification;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeManager.setCurrentTheme(this);
		setContentView(R.layout.activity_forget_password);

		setupActionBar();
		edtTextMobile = (TMIEditTextNoUnderLine) findViewById(R.id.editTextMobile);
		edtTextPassword = (TMIEditTextNoUnderLine) findViewById(R.id.editTextPassword);
		edtTextVerification = (TMIEditTextNoUnderLine) findViewById(R.id.editTextVerification);

		loadingIcon = (ImageView) findViewById(R.id.loading_icon_sign_up);
		// Spins 54000 degrees over 100000 ms, which is 540 degrees or one and a half turns per
		// second, about its own centre, so it keeps turning through any normal request time.
		loadingRotate = new RotateAnimation(0, 540 * 100, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		LinearInterpolator lin = new LinearInterpolator();
		loadingRotate.setInterpolator(lin);
		loadingRotate.setDuration(1000 * 100);// 设置动画持续时间

		// Runs for 60 seconds and ticks once a second, driving the countdown text on
		// btnSendMessage.
		time = new TimeCount(60000, 1000);

		btnSendMessage = (TMITextView) findViewById(R.id.btnSendMessage);

		btnSendMessage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When a forced update is pending, only the update dialog is shown and no code is
				// requested.
				if (PreferenceUtil.getForceUpdateStatus()) {
					UpdateAPKUtil.setupForceUpdateDialog(ForgetPasswordActivity.this);
				} else {
					if (edtTextMobile.getText().toString().equals("")) {
						ToastUtil.show(getApplicationContext(), "请先输入手机号");
					} else if (edtTextMobile.getText().toString().length() != 11) {
						ToastUtil.show(getApplicationContext(), "请检查手机号位数");
					} else {

						// Clearing the label leaves room for the loading icon drawn over the
						// button.
						btnSendMessage.setText("");
						loadingIcon.setVisibility(View.VISIBLE);
						loadingIcon.startAnimation(loadingRotate);
						
						// The fixed value "86" is passed along with the typed mobile number.
						RequestAskForResetPasswordVerifyCode req = new RequestAskForResetPasswordVerifyCode("86",edtTextMobile.getText()
								.toString());
						NetworkUtil.asyncPost(ForgetPasswordActivity.this,
								99,
								req, new AsyncHttpResponseHandler() {

									@Override
									public void onSuccess(int statusCode,
											Header[] headers, byte[] responseBody) {
										String jsonData = new String(responseBody);
										ResponseToPost resp = new Gson()
												.fromJson(jsonData,
														ResponseToPost.class);
										
										// A null resp, which Gson gives for an empty body, falls
										// to the generic server-error branch.
										if (resp != null&&resp.getCode()==0) {
											ToastUtil.show(getApplicationContext(), "信息已发送");
											// Clearing the animation before hiding the icon stops
											// the rotation, so it does not keep running on an
											// invisible view.
											loadingIcon.setAnimation(null);
											loadingIcon.setVisibility(View.INVISIBLE);
											time.start();
										} else {
											if (resp != null && resp.getCode() == 4024) {
												ToastUtil.show(getApplicationContext(), "用户不存在");
											} else {
												ToastUtil.show(getApplicationContext(), "服务器错误");
											}
											loadingIcon.setAnimation(null);
											loadingIcon.setVisibility(View.INVISIBLE);
											// Unlike the success path, no countdown starts, so the
											// button can be pressed again right away.
											btnSendMessage.setText("重新获取");
										}

									}

									@Override
									public void onFailure(int statusCode,
											Header[] headers,
											byte[] responseBody, Throwable error) {
										ToastUtil.show(getApplicationContext(), "网络错误");
										loadingIcon.setAnimation(null);
										loadingIcon.setVisibility(View.INVISIBLE);
										btnSendMessage.setText("重新获取");
									}
									
								});
						
					}
				}
			}
		});
	}

	private void setupActionBar() {
		// The stock home and title areas are turned off so that only the custom view inflated
		// below shows in the action bar.
		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setHomeButtonEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setCustomView(LayoutInflater.from(this).inflate(R.layout.actionbar_common_text, null));

		// These ids resolve because the custom action bar view was set just above, putting them
		// into the window's view tree.
		TMIButton buttonLeft = (TMIButton) findViewById(R.id.buttonLeft);
		buttonLeft.setText("取消");
		buttonLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TMITextView title = (TMITextView) findViewById(R.id.textViewTitle);
		title.setText("忘记密码");

		TMIButton buttonRight = (TMIButton) findViewById(R.id.buttonRight);
		buttonRight.setText("完成");
		buttonRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				txMobile = edtTextMobile.getText().toString();
				txPassword = edtTextPassword.getText().toString();
				txVerification = edtTextVerification.getText().toString();

				// An empty field only shows a toast; the other checks in this method need all
				// three values present.
				if (txMobile.equals("") || txPassword.equals("") || txVerification.equals("")) {
					ToastUtil.show(getApplicationContext(), "请完善信息");
				} else {
					
					int phoneCountryCode=86;
					
					try {
						// If hashing throws, the error toast appears and the password field is
						// cleared, but the request below is still sent.
						mPassword = StringUtil.parseByte2HexStr(Digests
								.md5(txPassword.getBytes()));
					} catch (Exception e1) {
						DialogUtil.finishDialog();
						ToastUtil.show(ForgetPasswordActivity.this, "解析密码错误，请重新输入");
						edtTextPassword.setText("");
					}
					DialogUtil.startLoadingDialog(ForgetPasswordActivity.this, "正在修改密码");
					// Converts the int 86 to the string "86" so it matches the code request's
					// value.
					RequestResetPassword req=new RequestResetPassword(phoneCountryCode+"",txMobile, txVerification, mPassword);
					
					NetworkUtil.asyncPost(ForgetPasswordActivity.this,
							102, req,
							new AsyncHttpResponseHandler() {

								@Override
								public void onSuccess(int statusCode,
										Header[] headers, byte[] responseBody) {
									DialogUtil.finishDialog();
									String jsonData = new String(responseBody);
									ResponseToPost resp = new Gson()
											.fromJson(jsonData,
													ResponseToPost.class);
									// On success, the login screen opens with the mobile number
									// passed as the "txMobile" extra, and this activity is not
									// finished.
									if (resp != null && resp.getCode() == 0) {
											ToastUtil.show(ForgetPasswordActivity.this, "密码重置成功！");
											Intent intent=new Intent(ForgetPasswordActivity.this, LoginActivity.class);
									
											intent.putExtra("txMobile", txMobile);
											startActivity(intent);
											
									} else if(resp != null && resp.getCode() == 4024){
										ToastUtil.show(ForgetPasswordActivity.this, "用户不存在");
									}
									else {
										ToastUtil.show(
												ForgetPasswordActivity.this, "服务器错误");
									}
								}

								@Override
								public void onFailure(int statusCode,
										Header[] headers, byte[] responseBody,
										Throwable error) {
									// Any transport failure closes the loading dialog, shows the
									// HTTP status code and leaves the screen.
									DialogUtil.finishDialog();
									ToastUtil.show(
											getApplicationContext(),
											statusCode);
									finish();
								}
							});
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Together with whenOnPause, this hands each foreground change to CommonUtil.
		CommonUtil.whenOnResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		CommonUtil.whenOnPause(this);
	}

	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Every startActivity call from this activity, including the one opening the login screen,
		// plays the scale-in animation.
		overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
	}

	public void finish() {
		super.finish();
		// Replaces the default exit transition with a scale-out on every finish, including the
		// cancel button and network failures.
		overridePendingTransition(0, R.anim.scale_out);
	}

	/**
	 * An inner class, so its callbacks can reach btnSendMessage directly; they must run while the
	 * activity's views exist.
	 */
	private class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btnSendMessage.setText("重新获取");
			// Clicks stay blocked from the first tick until the timer ends.
			btnSendMessage.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btnSendMessage.setClickable(false);
			// Integer division rounds down, so 42500 ms left shows as 42 seconds.
			btnSendMessage.setText(millisUntilFinished / 1000 + "秒后重新获取");

		}
	}
}
