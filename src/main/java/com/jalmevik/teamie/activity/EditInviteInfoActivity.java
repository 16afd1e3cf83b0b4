/*
 * Lets the user type an invitation message and send it to invite another user into a team.
 * onCreate reads the invitee and team ids from the launching intent and attaches a TextWatcher to
 * the editor. After each edit the watcher strips a leading space, trims text whose weighted length
 * from calculateLength exceeds 64, and re-enables the send button. Pressing send collapses
 * whitespace, shows a loading dialog, hides the keyboard and posts a RequestCreateInvitation. The
 * response handler dismisses the dialog and maps the server code to a toast, a forced logout or
 * closing the screen.
 */
package com.jalmevik.teamie.activity;

import android.app.Activity;
import android.content.Context;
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
import com.jalmevik.teamie.protocol.request.RequestCreateInvitation;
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

public class EditInviteInfoActivity extends Activity {

	private EditText edtApplyInfo;
	private int mTeamId; // the current teamId;
	private int mInviteeUserId; // the user being invited
	private String mTeamName;
	private String mTeamLogo;
	private String mInviteInfo;
	private TMIButton buttonRight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeManager.setCurrentTheme(this);
		
		setContentView(R.layout.activity_edit_with_input_box);
		setupActionBar();

		// get the information about the team
		Intent intent = getIntent();
		// Both ids default to 0 when the extra is absent, and they are sent unchanged in the
		// request.
		mInviteeUserId = intent.getIntExtra("inviteeUserId", 0);
		mTeamId = intent.getIntExtra("teamId", 0);
		mTeamName = intent.getStringExtra("teamName");
		mTeamLogo = intent.getStringExtra("teamLogo");

		edtApplyInfo = (EditText) findViewById(R.id.edtTextInSetting);
		edtApplyInfo.setHint("在此输入邀请信息");
		edtApplyInfo.setText(mInviteInfo);
		// Registered here so every later edit, including the watcher's own setText calls, passes
		// through the length and leading-space checks.
		edtApplyInfo.addTextChangedListener(mTextWatcher);
		// CAP_CHARACTERS asks the keyboard to capitalise letters; it is a hint to the input
		// method, not a filter on the text.
		edtApplyInfo.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		edtApplyInfo.setSelection(edtApplyInfo.length());

		TextView txInSetting = (TextView) findViewById(R.id.txInSetting);
		txInSetting.setText("介绍一下 Club，对方接受的概率会大大增加");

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

		// left part
		TMIButton buttonLeft = (TMIButton) findViewById(R.id.buttonLeft);
		buttonLeft.setText("取消");
		buttonLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// center part
		TMITextView textViewTitle = (TMITextView) findViewById(R.id.textViewTitle);
		textViewTitle.setText("邀请加入");

		// right part
		buttonRight = (TMIButton) findViewById(R.id.buttonRight);
		buttonRight.setText("发送");
		buttonRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mInviteInfo = edtApplyInfo.getText().toString();
				// Collapses each run of whitespace, including newlines and tabs, into one space,
				// so "hi\n\n  there" becomes "hi there"; that result is both stored in mInviteInfo
				// and sent.
				Pattern pat = Pattern.compile("\\s+");
				Matcher mat = pat.matcher(mInviteInfo);
				mInviteInfo = mat.replaceAll(" ");
				DialogUtil.startLoadingDialog(EditInviteInfoActivity.this,
						"正在发送邀请");
				// Hides the keyboard using the focused view's window token, so a view must hold
				// focus when send is pressed.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				// The sender is the logged-in user from PreferenceUtil; the invitee and team come
				// from the intent extras.
				RequestCreateInvitation req = new RequestCreateInvitation(
						PreferenceUtil.getCurrentUserId(), mInviteeUserId,
						mTeamId, mInviteInfo);
				NetworkUtil.asyncPost(EditInviteInfoActivity.this,
						68, req,
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, byte[] responseBody) {
								DialogUtil.finishDialog();
								// Decoded with the platform default charset.
								String jsonData = new String(responseBody);
								ResponseToPost resp;
								// A body that is not valid JSON leaves resp null, which falls
								// through to the generic server-error toast below while the screen
								// stays open.
								try {
									resp = (ResponseToPost) new Gson()
											.fromJson(jsonData,
													ResponseToPost.class);
								} catch (JsonParseException e) {
									resp = null;
								}
								// Codes 0, 4007 and 4016 each show a toast and close the screen.
								// 4002 calls JurisdictionUtil.ForceLogOut with the application
								// context and does not finish here. Any other code keeps the
								// screen open so the user can send again.
								if (resp != null && resp.getCode() == 0) {
									ToastUtil.show(EditInviteInfoActivity.this, "邀请成功！");
									finish();
								} else if (resp != null
										&& resp.getCode() == 4002) {
									JurisdictionUtil
											.ForceLogOut(getApplicationContext());
								} else if (resp != null
										&& resp.getCode() == 4007) {
									ToastUtil.show(
											EditInviteInfoActivity.this,
											"TA已经在这个Club中了！");
									finish();
								} else if (resp != null
										&& resp.getCode() == 4016) {
									ToastUtil.show(EditInviteInfoActivity.this,
											"你的邀请太频繁啦~");
									finish();
								} else {
									ToastUtil.show(EditInviteInfoActivity.this,
											"服务器错误，再试一下吧");
								}
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, byte[] responseBody,
									Throwable error) {
								// A transport failure of any status only dismisses the dialog and
								// shows a toast; the typed text stays for another try.
								DialogUtil.finishDialog();
								ToastUtil.show(EditInviteInfoActivity.this,
										"当前无网络连接");
							}
						});
			}
		});
	}

	/*
	 * TextWatcher
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
		// Set in onTextChanged and read in afterTextChanged, so it holds the text after the latest
		// change.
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
			// Caret positions are read before any deletion, because the over-length branch below
			// uses them to decide what to cut.
			editStart = edtApplyInfo.getSelectionStart();
			editEnd = edtApplyInfo.getSelectionEnd();
			long LEN = calculateLength(temp);
			final int MAX_COUNT = 64;

			// 需要注意的是，这里使用的charSequence是正确的。
			if (LEN == -2) {
				ToastUtil.show(EditInviteInfoActivity.this, "邀请信息不能以空格开头");
				s.delete(0, 1);
				edtApplyInfo.setText(s);
				edtApplyInfo.setSelection(edtApplyInfo.length());
			}
			// Worked example: 130 ASCII letters weigh 65, which is over 64 and triggers this
			// branch, while 128 letters weigh exactly 64 and pass.
			if (LEN > MAX_COUNT) {
				ToastUtil.show(EditInviteInfoActivity.this, "邀请信息不能超过"
						+ MAX_COUNT + "个字");

				// With the caret past the start, the character just typed before it is removed;
				// otherwise a prefix as long as the counted length is deleted. Both calls to setText
				// retrigger this watcher, which checks again.
				if (editStart > 0)
					s.delete(editStart - 1, editEnd);
				else
					s.delete(0, (int) LEN);

				edtApplyInfo.setText(s);
				edtApplyInfo.setSelection(edtApplyInfo.length());
			}

			// Runs after every edit, including edits that were cut back, so once the user has
			// typed, the send button is left enabled and white.
			buttonRight.setTextColor(0xffffffff);
			buttonRight.setClickable(true);
			buttonRight.setEnabled(true);
		}
	};

	// 计算特殊中英文字符长度
	private long calculateLength(CharSequence c) {
		// Chars with code 1 to 126 weigh half and all others, including CJK, weigh one; the sum is
		// rounded half up by Math.round. For example, "ab你好" gives 0.5+0.5+1+1 = 3, and "abc"
		// gives 1.5, which rounds to 2. A space at index 0 returns the sentinel -2 before anything
		// is counted, and an empty sequence yields 0.
		double len = 0;
		for (int i = 0; i < c.length(); i++) {
			int tmp = (int) c.charAt(i);
			if (i == 0 && tmp == 32) {
				return -2;
			}
			if (tmp > 0 && tmp < 127) {
				len += 0.5;
			} else {
				len++;
			}
		}
		return Math.round(len);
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
		// Each activity started from here enters with scale_in while this one holds still.
		overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
	}

	@Override
	public void finish() {
		super.finish();
		// Closing plays scale_out, including when finish is called from the response handler.
		overridePendingTransition(0, R.anim.scale_out);
	}
}
