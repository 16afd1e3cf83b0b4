/*
 * Deletes a club after the user enters a password and confirms a dialog that shows the club's
 * feed, member and follower counts. On confirm it opens a progress dialog, turns the password into
 * an MD5 hex string and posts a RequestDeleteTeam holding the current user id, that string and the
 * team id. The response code decides what happens next: 0 broadcasts the deletion, sets result
 * code 4 and finishes; 4002 or 1003 force a logout; several other codes show a message. The club
 * arrives as the "teamModel" serializable extra, and this screen's opening and closing are
 * animated.
 */
package com.jalmevik.teamie.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalmevik.common.Digests;
import com.jalmevik.common.StringUtil;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.manager.LocalNotificationManager;
import com.jalmevik.teamie.manager.ThemeManager;
import com.jalmevik.teamie.model.TeamModel;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestDeleteTeam;
import com.jalmevik.teamie.protocol.response.ResponseToPost;
import com.jalmevik.teamie.util.CommonUtil;
import com.jalmevik.teamie.util.DialogUtil;
import com.jalmevik.teamie.util.JurisdictionUtil;
import com.jalmevik.teamie.util.PreferenceUtil;
import com.jalmevik.teamie.util.ToastUtil;
import com.jalmevik.teamie.view.base.TMIButton;
import com.jalmevik.teamie.view.base.TMIEditText;
import com.jalmevik.teamie.view.base.TMITextView;

import org.apache.http.Header;

public class DeleteTeamActivity extends Activity {

	private TMIEditText edtPassword;
	private TMITextView btnDeleteTeam;

	/**
	 * Must be supplied by the caller as "teamModel", because the confirm dialog and the request
	 * both read it.
	 */
	private TeamModel teamModel;

	/**
	 * Holds the password string sent in the request and is overwritten on each confirm.
	 */
	private String mPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeManager.setCurrentTheme(this);
		setContentView(R.layout.activity_delete_team);
		
		edtPassword = (TMIEditText) findViewById(R.id.edt_password);
		btnDeleteTeam = (TMITextView) findViewById(R.id.btnDeleteTeam);
		setupActionBar();

		teamModel = (TeamModel) getIntent().getSerializableExtra("teamModel");

		btnDeleteTeam.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Empty input only shows a toast, and no dialog or request follows.
				if (edtPassword.getText().toString().equals("")
						|| edtPassword.getText().toString() == null) {
					ToastUtil.show(DeleteTeamActivity.this, "你还未输入密码");
				} else {
					// The message takes the club's counts from teamModel at the moment of the tap.
					new AlertDialog.Builder(DeleteTeamActivity.this)
							.setMessage(
									"确认删除: " + teamModel.getTeamName() + " ?\n"
											+ "该Club有"
											+ teamModel.getFeedSum() + "篇内容、"
											+ teamModel.getMemberSum() + "名成员、"
											+ teamModel.getFollowerSum()
											+ "位关注者，删除后将不复存在。")
							.setPositiveButton("删除",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												final DialogInterface dialog,
												int which) {

											//得到进度条...
											DialogUtil.startDeletingDialog(DeleteTeamActivity.this);
											
											//Md5...
											try {
												// The typed text is encoded with the platform
												// default charset, hashed with MD5 and turned into
												// hex; if this throws, the catch block uses the
												// typed text as is.
												mPassword = StringUtil
														.parseByte2HexStr(Digests
																.md5(edtPassword
																		.getText()
																		.toString()
																		.getBytes()));
											} catch (Exception e) {
												mPassword = edtPassword
														.getText().toString();
												e.printStackTrace();
											}
											
											//传递josn串过去
											RequestDeleteTeam req = new RequestDeleteTeam(
													PreferenceUtil
															.getCurrentUserId(),
													mPassword,
													teamModel.getTeamId());
											// Posts req under request code 223, and the handler
											// below receives the reply.
											NetworkUtil
													.asyncPost(
															223,
															req,
															new AsyncHttpResponseHandler() {

																@Override
																public void onSuccess(int statusCode,Header[]headers,byte[] responseBody) {
																	// The progress dialog closes first, whatever code
																	// comes back.
																	DialogUtil.finishDialog();
																	String jsonData = new String(
																			responseBody);
																	ResponseToPost resp = new Gson()
																			.fromJson(
																					jsonData,
																					ResponseToPost.class);
																	// A null parse result, or a code not listed below,
																	// leaves the screen as it is with no message.
																	if (resp != null) {
																		if (resp.getCode() == 4002
																				|| resp.getCode() == 1003) {
																			dialog.dismiss();
																			// Codes 4002 and 1003 end the session through
																			// JurisdictionUtil instead of showing an error.
																			JurisdictionUtil
																					.ForceLogOut(getApplicationContext());
																		} else if (resp
																				.getCode() == 0) {
																			dialog.dismiss();
																			ToastUtil
																					.show(DeleteTeamActivity.this, "删除成功");

																			// Broadcasts the deleted club's id before this
																			// screen closes.
																			LocalNotificationManager
																					.sendDeleteTeamBroadCast(
																							DeleteTeamActivity.this,
																							teamModel
																									.getTeamId());

																			Intent intent = new Intent();
																			// The caller gets result code 4 with an empty intent
																			// as its success signal.
																			setResult(
																					4,
																					intent);
																			finish();

																		} else if (resp
																				.getCode() == 1000) {
																			dialog.dismiss();
																			ToastUtil
																					.show(DeleteTeamActivity.this, "服务器错误");

																		} else if (resp
																				.getCode() == 5001) {
																			dialog.dismiss();
																			ToastUtil
																					.show(DeleteTeamActivity.this, "解析JSON错误");
																		} else if (resp
																				.getCode() == 5002) {
																			dialog.dismiss();
																			ToastUtil
																					.show(DeleteTeamActivity.this, "没有删除权限");
																		} else if (resp
																				.getCode() == 5003) {
																			dialog.dismiss();
																			ToastUtil
																					.show(DeleteTeamActivity.this, "密码错误");
																		}
																	}
																}

																@Override
																public void onFailure(
																		int statusCode,
																		Header[] headers,
																		byte[] responseBody,
																		Throwable error) {
																	DialogUtil
																	.finishDialog();
																	dialog.dismiss();
																	// On an HTTP failure the toast shows only the
																	// numeric status code.
																	ToastUtil
																			.show(DeleteTeamActivity.this, statusCode);
																}
															});
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Cancel closes the dialog and leaves the password
											// field as it was.
											dialog.dismiss();

										}
									}).show();
				}
			}
		});

	}

	private void setupActionBar() {
		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setHomeButtonEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setCustomView(
				LayoutInflater.from(DeleteTeamActivity.this).inflate(
						R.layout.actionbar_common_text, null));
		((TMITextView) findViewById(R.id.textViewTitle)).setText("删除Club");
		// The action bar's left button closes the screen without setting a result.
		TMIButton btnLeft = (TMIButton) findViewById(R.id.buttonLeft);
		btnLeft.setText("取消");
		btnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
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
	 * Every activity started from here scales in over this one.
	 */
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
	}

	@Override
	public void finish() {
		super.finish();
		// Set after super.finish() so that closing plays the scale-out animation.
		overridePendingTransition(0, R.anim.scale_out);
	}
	
}
