/*
 * Lets the user edit their display name in one text field and post it to the server. The starting
 * name and user id come in as intent extras. A TextWatcher on the field removes a leading space,
 * trims text past a weighted length limit, and enables the save button only when the text is
 * non-empty and differs from the starting name. Saving collapses whitespace runs and posts the
 * request; the activity then finishes with result 2 and the new name, -3 with the server's code
 * and description, or -2 on a network failure.
 */
package com.jalmevik.teamie.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.manager.ThemeManager;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestUpdateUserName;
import com.jalmevik.teamie.protocol.response.ResponseToPost;
import com.jalmevik.teamie.util.CommonUtil;
import com.jalmevik.teamie.util.DialogUtil;
import com.jalmevik.teamie.util.ToastUtil;
import com.jalmevik.teamie.view.base.TMIButton;
import com.jalmevik.teamie.view.base.TMITextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;

public class EditProfileNameActivity extends Activity {
	/**
	 * Measured in calculateLength units: a char with code 1 to 126 counts half and any other char
	 * counts one, so 16 allows for example 32 ASCII letters or 16 Chinese characters.
	 */
	private static final int TEAM_NAME_MAX_COUNT = 16;

	private EditText edtUserName;
	private int mUserId;
	private String mUserName;
	/**
	 * Starting name, kept so the watcher can disable save while the text still equals it; it is
	 * not updated when mUserName is overwritten on save.
	 */
	private String formerInfo;
	private TMIButton buttonLeft;
	private TMIButton buttonRight;
	private TMITextView textViewTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeManager.setCurrentTheme(this);

		setContentView(R.layout.activity_edit_with_input_box);
		setupActionBar();

		Intent intent = getIntent();
		mUserName = intent.getStringExtra("UserName");
		formerInfo = mUserName;
		// Falls back to 0 when the caller passes no id.
		mUserId = intent.getIntExtra("UserId", 0);
		edtUserName = (EditText) findViewById(R.id.edtTextInSetting);
		edtUserName.setHint("在此输入你的名字");
		edtUserName.setText(mUserName);
		// Attached after setText, so loading the starting name does not run the watcher and save
		// stays disabled as set in setupActionBar.
		edtUserName.addTextChangedListener(mTeamNameWatcher);
		// This sets a plain text class with a caps flag.
		edtUserName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		edtUserName.setSelection(edtUserName.length());
		((TextView) findViewById(R.id.txInSetting)).setText("好的名字能让别人对你印象深刻");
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

		buttonLeft = (TMIButton) findViewById(R.id.buttonLeft);
		buttonLeft.setText("取消");
		buttonLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		textViewTitle = (TMITextView) findViewById(R.id.textViewTitle);
		textViewTitle.setText("编辑名字");

		buttonRight = (TMIButton) findViewById(R.id.buttonRight);
		buttonRight.setText("保存");
		// 不可用时为灰色
		buttonRight.setTextColor(Color.GRAY);
		// Stays disabled until the watcher sees text that is non-empty and changed.
		buttonRight.setEnabled(false);
		buttonRight.setClickable(false);

		buttonRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is closed in both the success and failure callbacks.
				DialogUtil.startChangingDialog(EditProfileNameActivity.this);
				mUserName = edtUserName.getText().toString();

				// 清除多个连续的空格
				Pattern pattern = Pattern.compile("\\s+");
				Matcher matcher = pattern.matcher(mUserName);
				// Any run of spaces, tabs or newlines becomes one space, so "Li   Wei" is sent and
				// returned as "Li Wei"; a trailing run is kept as a single space.
				mUserName = matcher.replaceAll(" ");

				RequestUpdateUserName req = new RequestUpdateUserName(
						mUserName, mUserId);
				NetworkUtil.asyncPost(EditProfileNameActivity.this,
						3002, req,
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, byte[] responseBody) {
								DialogUtil.finishDialog();
								String jsonData = new String(responseBody);
								ResponseToPost resp = new Gson().fromJson(
										jsonData, ResponseToPost.class);
								if (resp != null && resp.getCode() == 0) {
									Intent intent = new Intent().putExtra(
											"UserName", mUserName);
									setResult(2,
											intent);
								}
								// If the body parses to null, neither branch sets a result and the
								// activity finishes with the default result.
								if (resp != null && resp.getCode() != 0) {
									Intent intent = new Intent();
									intent.putExtra("Code",
											resp.getCode());
									intent.putExtra("Description",
											resp.getDescription());
									setResult(
											-3,
											intent);
								}
								finish();
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, byte[] responseBody,
									Throwable error) {
								DialogUtil.finishDialog();
								Intent intent = new Intent();
								setResult(-2,
										intent);
								finish();
							}
						});
			}
		});

	}

	// 最多16个汉字或32个字母(ASCII字符计半个字)
	TextWatcher mTeamNameWatcher = new TextWatcher() {

		// Text captured in onTextChanged and measured in afterTextChanged.
		private CharSequence temp;
		private int editStart;
		private int editEnd;

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			temp = s;
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
			// Cursor positions are read before any deletion below changes the text.
			editStart = edtUserName.getSelectionStart();
			editEnd = edtUserName.getSelectionEnd();
			long length = calculateLength(temp);

			// Assigning to the field again re-runs this watcher on the shortened text, which does
			// the button update, so this call returns early.
			if (length == -2) {// 用户名字不能以空格开头
				ToastUtil.show(EditProfileNameActivity.this, "用户名字不能以空格开头");
				s.delete(0, 1);
				edtUserName.setText(s);
				edtUserName.setSelection(edtUserName.length());
				return;
			}
			if (length > TEAM_NAME_MAX_COUNT) {// 上限
				ToastUtil.show(EditProfileNameActivity.this, "用户名字不能超过"
						+ TEAM_NAME_MAX_COUNT + "个字");
				// If the cursor is inside the limit, the characters just before the selection are
				// removed. Otherwise the chars past the limit are cut from the end of the text.
				if (editStart > 0 && editStart <= TEAM_NAME_MAX_COUNT) {
					s.delete(editStart - 1, editEnd);
				} else {
					int end = s.length();
					// Shrinks the text one char at a time until it fits: 40 ASCII letters measure
					// 20, 33 letters give 16.5, which rounds to 17, and 32 letters give 16, so the
					// loop stops at end = 32.
					while (end > 0 && calculateLength(s.subSequence(0, end)) > TEAM_NAME_MAX_COUNT) {
						end--;
					}
					s.delete(end, s.length());
				}
				edtUserName.setText(s);
				edtUserName.setSelection(edtUserName.length());
			}
			// Length here is measured before any trimming above, so it is 0 only for empty text.
			if (length == 0) {// 由可用状态变至不可用
				buttonRight.setTextColor(Color.GRAY);
				buttonRight.setClickable(false);
				buttonRight.setEnabled(false);
			} else if (edtUserName.getText().toString().equals(formerInfo)) {
				buttonRight.setTextColor(Color.GRAY);
				buttonRight.setClickable(false);
				buttonRight.setEnabled(false);
			} else {// 由不可用状态变至可用
				buttonRight.setTextColor(Color.WHITE);
				buttonRight.setClickable(true);
				buttonRight.setEnabled(true);
			}
		}
	};

	/**
	 * Adds 0.5 for each char with code 1 to 126 and 1 for any other char, then rounds half up:
	 * "abc" gives 1.5, which becomes 2, and "ab中" gives 2. Empty input gives 0.
	 */
	private long calculateLength(CharSequence c) {
		double len = 0;
		for (int i = 0; i < c.length(); i++) {
			int tmp = (int) c.charAt(i);
			// Only the first char is checked, so a text starting with a space returns -2 whatever
			// follows, and spaces later in the text count 0.5 each.
			if (i == 0 && tmp == 32) {
				len = -2;
				return (long) len;
			}
			if (tmp > 0 && tmp < 127) {
				len += 0.5;
			} else {
				len++;
			}
		}
		return Math.round(len);
	}

	protected void onResume() {
		super.onResume();
		CommonUtil.whenOnResume(this);
	}

	protected void onPause() {
		super.onPause();
		CommonUtil.whenOnPause(this);
	}

	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
	}

	/**
	 * Every exit, whether cancel, a save result or a failure, plays the scale_out animation.
	 */
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.scale_out);
	}

}
