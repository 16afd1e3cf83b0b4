/*
 * Lets the user write a comment on a feed item and publish it, with the feed id and list position
 * read from the launching intent. A watcher keeps the publish button disabled and grey whenever
 * the field is empty. Publishing calls LocalNotificationManager.sendPostCommentBroadCast and sets
 * the activity result with the text, then starts an asynchronous post. The request handler closes
 * the screen as soon as the request starts, so the outcome is reported only through status-bar
 * notifications. Cancel and the back key follow one rule: an empty field closes at once, otherwise
 * DialogUtil.cancelReminderDialog is shown.
 */
package com.jalmevik.teamie.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.manager.LocalNotificationManager;
import com.jalmevik.teamie.manager.ThemeManager;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestCreateFeedComment;
import com.jalmevik.teamie.protocol.response.ResponseGetEditComment;
import com.jalmevik.teamie.util.CommonUtil;
import com.jalmevik.teamie.util.DialogUtil;
import com.jalmevik.teamie.util.PreferenceUtil;
import com.jalmevik.teamie.util.StatisticsUtil;
import com.jalmevik.teamie.util.StatusBarUtil;
import com.jalmevik.teamie.view.base.TMIButton;
import com.jalmevik.teamie.view.base.TMITextView;

import org.apache.http.Header;

public class EditCommentActivity extends Activity {

	private EditText editComment;
	private String mComment;
	/**
	 * Kept as a field because the watcher in onCreate toggles it; setupActionBar assigns it, and
	 * onCreate calls setupActionBar before adding the watcher.
	 */
	private TMIButton buttonRight;

	private int targetFeedId;
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeManager.setCurrentTheme(this);
		setContentView(R.layout.activity_edit_comment);
		setupActionBar();

		editComment = (EditText) findViewById(R.id.textViewComposeText);

		// Missing extras give feed id 0 and position -1; the key read here is lowercase
		// "position", while the result extra is written as "Position".
		int targetFeedId = this.getIntent().getIntExtra("feedId", 0);
		position = this.getIntent().getIntExtra("position", -1);
		this.targetFeedId = targetFeedId;

		editComment.addTextChangedListener(new TextWatcher() {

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
				// Enabled state, clickability and text colour change together, matching the grey,
				// disabled state set in setupActionBar.
				if (s == null || s.length() == 0) {
					buttonRight.setClickable(false);
					buttonRight.setEnabled(false);
					buttonRight.setTextColor(Color.GRAY);
				} else {
					buttonRight.setEnabled(true);
					buttonRight.setClickable(true);
					buttonRight.setTextColor(Color.WHITE);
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
				LayoutInflater.from(this).inflate(
						R.layout.actionbar_common_text, null));

		// cancel
		TMIButton cancel = (TMIButton) findViewById(R.id.buttonLeft);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty field closes at once after hiding the keyboard; typed text goes to
				// DialogUtil.cancelReminderDialog instead of being discarded.
				if (editComment.getText().toString() == null
						|| editComment.getText().toString().equals("")) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					finish();
				} else {
					DialogUtil.cancelReminderDialog(EditCommentActivity.this);
				}
			}
		});

		// title
		TMITextView title = (TMITextView) findViewById(R.id.textViewTitle);
		title.setText("编写评论");

		// post the edited comment
		buttonRight = (TMIButton) findViewById(R.id.buttonRight);
		buttonRight.setText("发布");
		// Starts disabled because the field is empty on open; the watcher enables it on the first
		// character.
		buttonRight.setEnabled(false);
		buttonRight.setTextColor(Color.GRAY);
		buttonRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabled first so that a second tap cannot send a duplicate post before the
				// screen closes.
				buttonRight.setEnabled(false);
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				mComment = editComment.getText().toString();
				LocalNotificationManager.sendPostCommentBroadCast(
						EditCommentActivity.this, targetFeedId);
				Intent intent = new Intent().putExtra("content", mComment);
				intent.putExtra("Position", position);
				// The result (code 1, with "content" and "Position") is set before the post, so
				// the caller receives the comment text whether or not the server accepts it.
				setResult(1, intent);

				StatusBarUtil.showNotification(EditCommentActivity.this, "正在发布评论");
				RequestCreateFeedComment req = new RequestCreateFeedComment(
						PreferenceUtil
								.getCurrentUserId(EditCommentActivity.this),
						targetFeedId, 0, mComment);
				// 18 is handed to NetworkUtil.asyncPost with the request; the 0 given to the
				// request constructor is also passed through unchanged.
				NetworkUtil.asyncPost(EditCommentActivity.this,
						18, req,
						new AsyncHttpResponseHandler() {

							@Override
							public void onStart() {
								super.onStart();
								// Closing here, when the request starts, means that onSuccess and
								// onFailure run after the activity has finished; they use it only
								// as a context for status-bar notifications.
								finish();
							}

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, byte[] responseBody) {
								String jsonData = new String(responseBody);

								Gson gson = new Gson();
								ResponseGetEditComment resp = gson.fromJson(
										jsonData, ResponseGetEditComment.class);
								// A null parse result, null results or an empty results list is
								// reported as a server error; only a non-empty list counts as
								// success and is recorded with StatisticsUtil.
								if (resp == null || resp.results == null
										|| resp.results.isEmpty()) {
									StatusBarUtil.showBriefNotification(
											EditCommentActivity.this, "服务器错误");
								} else {
									StatisticsUtil
											.markCreateComment(EditCommentActivity.this);
									StatusBarUtil
											.showBriefNotification(
													EditCommentActivity.this,
													"发布成功");
								}
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, byte[] responseBody,
									Throwable error) {
								// A network failure uses showNotification, whereas both success
								// and server-error replies use showBriefNotification.
								StatusBarUtil.showNotification(
										EditCommentActivity.this, "网络链接错误");
							}
						});

			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same empty-or-not rule as the cancel button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (editComment.getText().toString() == null
					|| editComment.getText().toString().equals("")) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				finish();
			} else {
				DialogUtil.cancelReminderDialog(this);
			}
		}
		// Returns false for every key, including back, without calling super.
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

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
	}

	@Override
	public void finish() {
		super.finish();
		// Applies the exit animation to every finish, including the one triggered from onStart of
		// the request handler.
		overridePendingTransition(0, R.anim.scale_out);
	}
}
