/*
 * Lets the user write a short join request for a team and send it. The team id comes from the
 * launching intent's "TeamId" extra. A text watcher checks every edit with calculateLength,
 * rejecting a leading space and trimming text whose weighted length passes MAX_COUNT. The save
 * button collapses whitespace and posts the text with the current user id. The reply is parsed as
 * ResponseToPost, and its code decides whether the screen closes, the user is logged out or an
 * error toast appears; the loading dialog opened on save is dismissed in both callbacks.
 */
package com.jalmevik.teamie.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.manager.ThemeManager;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestApplyJoinTeam2;
import com.jalmevik.teamie.protocol.response.ResponseToPost;
import com.jalmevik.teamie.util.CommonUtil;
import com.jalmevik.teamie.util.DialogUtil;
import com.jalmevik.teamie.util.JurisdictionUtil;
import com.jalmevik.teamie.util.PreferenceUtil;
import com.jalmevik.teamie.util.ToastUtil;
import com.jalmevik.teamie.view.base.TMIButton;
import com.jalmevik.teamie.view.base.TMITextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;

public class EditApplyInfoActivity extends Activity {
	/**
	 * Upper limit on the weighted length from calculateLength: 16 units allows 16 non-ASCII
	 * characters or 32 ASCII ones, while 33 ASCII characters give 16.5, which rounds to 17 and is
	 * rejected.
	 */
	private static final int MAX_COUNT = 16;

	private EditText edtApplyInfo;
	/**
	 * Holds the text taken from the field on save, after whitespace collapsing; it has not been
	 * assigned yet when onCreate copies it into the field.
	 */
	private String mApplyInfo;
	private int mTeamId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeManager.setCurrentTheme(this);
		setContentView(R.layout.activity_edit_with_input_box);

		setupActionBar();

		// Defaults to 0 when the launching intent has no "TeamId" extra; the value is sent
		// unchanged in the join request.
		mTeamId = getIntent().getIntExtra("TeamId", 0);

		edtApplyInfo = (EditText) findViewById(R.id.edtTextInSetting);
		edtApplyInfo.setHint("在此输入你的申请信息");
		edtApplyInfo.setText(mApplyInfo);
		// Attached after setText, so the initial assignment is not checked by the watcher; only
		// later edits are.
		edtApplyInfo.addTextChangedListener(mTextWatcher);
		edtApplyInfo.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		edtApplyInfo.setSelection(edtApplyInfo.length());

		TextView txApplyInfo = (TextView) findViewById(R.id.txInSetting);
		txApplyInfo.setText("一句简明的介绍，会让你通过申请的概率大大增加");

	}

	// Custom action bar with cancel and save buttons
	@SuppressLint("InflateParams")
	private void setupActionBar() {
		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setHomeButtonEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setCustomView(
				LayoutInflater.from(this).inflate(
						R.layout.actionbar_common_text, null));

		TMIButton buttonLeft = (TMIButton) findViewById(R.id.buttonLeft);
		buttonLeft.setText("取消");
		buttonLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TMITextView textViewTitle = (TMITextView) findViewById(R.id.textViewTitle);
		textViewTitle.setText("申请加入");

		TMIButton buttonRight = (TMIButton) findViewById(R.id.buttonRight);
		buttonRight.setText("保存");
		buttonRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mApplyInfo = edtApplyInfo.getText().toString();

				// Collapses every run of whitespace, including tabs and newlines, to one space, so
				// "hi \n  there" becomes "hi there"; nothing trims a single space left at either
				// end.
				Pattern p = Pattern.compile("\\s+");
				Matcher m = p.matcher(mApplyInfo);
				mApplyInfo = m.replaceAll(" ");

				// This dialog is closed with DialogUtil.finishDialog in both onSuccess and
				// onFailure.
				DialogUtil.startLoadingDialog(EditApplyInfoActivity.this, "正在发送申请");
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);

				RequestApplyJoinTeam2 req = new RequestApplyJoinTeam2(
						PreferenceUtil.getCurrentUserId(), mTeamId, mApplyInfo);
				// 227 is passed to NetworkUtil.asyncPost along with the request; the handler below
				// runs when the post completes.
				NetworkUtil.asyncPost(EditApplyInfoActivity.this,
						227, req,
						new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, byte[] responseBody) {
								DialogUtil.finishDialog();

								String jsonData = new String(responseBody);
								Gson gson = new Gson();
								ResponseToPost resp;
								// A body that is not valid JSON leaves resp null, and a null resp
								// matches no branch below, so the dialog closes but no message
								// appears and the screen stays open.
								try {
									resp = gson.fromJson(jsonData,
											ResponseToPost.class);
								} catch (JsonParseException e) {
									resp = null;
								}

								// Code 0 closes the screen after a confirmation toast, and 5002
								// and 5003 also close it with their own toasts. 4002 forces a
								// logout through JurisdictionUtil. Any other code shows an error
								// toast and keeps the screen open so the user can try again.
								if (resp != null && resp.getCode() == 0) {
									ToastUtil
											.show(getApplicationContext(), "申请已发送");
									finish();
								} else if (resp != null
										&& resp.getCode() == 4002) {
									JurisdictionUtil
											.ForceLogOut(getApplicationContext());
								} else if (resp != null
										&& resp.getCode() == 5002) {
									ToastUtil.show(getApplicationContext(), "你已经是该"
											+ " club 的成员了");
									finish();
								} else if (resp != null
										&& resp.getCode() == 5003) {
									ToastUtil.show(getApplicationContext(),
											"你的申请太频繁啦~");
									finish();
								} else if (resp != null) {
									ToastUtil.show(getApplicationContext(),
											"服务器错误，再试一下吧");
								}
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, byte[] responseBody,
									Throwable error) {
								DialogUtil.finishDialog();
								// Passes the raw status code to ToastUtil rather than a text
								// message.
								ToastUtil.show(EditApplyInfoActivity.this,
										statusCode);
							}
						});

			}
		});
	}

	// Length in Chinese-character units: ASCII counts as half, -2 when the text starts with a space
	private long calculateLength(CharSequence c) {
		double len = 0;
		for (int i = 0; i < c.length(); i++) {
			int tmp = (int) c.charAt(i);
			// Only index 0 is tested, so a space anywhere else counts as half a unit; the early
			// return makes -2 a sentinel that afterTextChanged checks for.
			if (i == 0 && tmp == 32) {
				return -2;
			}
			// Characters 1 to 126 count 0.5 and all others count 1: "ab" plus one CJK character
			// gives 0.5+0.5+1 = 2, and "abc" gives 1.5, which Math.round turns into 2.
			if (tmp > 0 && tmp < 127) {
				len += 0.5;
			} else {
				len++;
			}
		}
		// Empty input skips the loop and returns 0.
		return Math.round(len);
	}

	/**
	 * onTextChanged stores the new text in temp, and afterTextChanged then measures that text and
	 * corrects the field.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {

		private CharSequence temp;
		private int editStart;
		private int editEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			temp = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The selection is read before any deletion so the cut can be made just behind the
			// cursor.
			editStart = edtApplyInfo.getSelectionStart();
			editEnd = edtApplyInfo.getSelectionEnd();
			long tmp = calculateLength(temp);
			if (tmp == -2) {
				ToastUtil.show(EditApplyInfoActivity.this, "申请信息不能以空格开头");
				s.delete(0, 1);
				// Calling setText inside afterTextChanged runs this watcher again on the shortened
				// text, so the checks repeat on the result.
				edtApplyInfo.setText(s);
				edtApplyInfo.setSelection(edtApplyInfo.length());
			}
			if (tmp > MAX_COUNT) {
				ToastUtil.show(EditApplyInfoActivity.this, "申请信息不能超过64个字");
				// With the cursor past the start, the character just before it, plus any selected
				// span up to editEnd, is removed; at position 0 the first tmp characters are
				// removed instead.
				if (editStart > 0) {
					s.delete(editStart - 1, editEnd);
				} else {
					s.delete(0, (int) tmp);
				}
				edtApplyInfo.setText(s);
				edtApplyInfo.setSelection(edtApplyInfo.length());
			}
		}

	};

	@Override
	protected void onResume() {
		super.onResume();
		// The CommonUtil hooks are paired: whenOnResume here and whenOnPause in onPause.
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
		// Every finish plays the scale-out exit animation, including the ones called from the
		// network callback.
		overridePendingTransition(0, R.anim.scale_out);
	}
}
