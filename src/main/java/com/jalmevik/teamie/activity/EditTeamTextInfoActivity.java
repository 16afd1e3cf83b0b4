/*
 * Lets the user edit one text property of a team, chosen by the "Type" extra: 1 edits the name and
 * 2 edits the ID. onCreate reads the current value and the team id from the intent, builds a
 * custom action bar with Cancel and Save, and attaches the matching TextWatcher. After every edit,
 * the watcher measures the text with its length helper, trims input that breaks a rule, and
 * enables Save only for a changed value that is long enough. Save collapses whitespace and posts
 * the matching update request. On reply it sets a result for the caller and finishes.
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
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.manager.ThemeManager;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestUpdateTeamDisplayId;
import com.jalmevik.teamie.protocol.request.RequestUpdateTeamName;
import com.jalmevik.teamie.protocol.response.ResponseToPost;
import com.jalmevik.teamie.util.CommonUtil;
import com.jalmevik.teamie.util.DialogUtil;
import com.jalmevik.teamie.util.JurisdictionUtil;
import com.jalmevik.teamie.util.ToastUtil;
import com.jalmevik.teamie.view.base.TMIButton;
import com.jalmevik.teamie.view.base.TMITextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;

public class EditTeamTextInfoActivity extends Activity {
	/**
	 * The limits are in the units returned by calculateIDLength and calculateLength. The ID
	 * minimum only gates Save and never trims input.
	 */
	private static final int TEAM_ID_MAX_COUNT = 16;
	private static final int TEAM_ID_MIN_COUNT = 2;
	private static final int TEAM_NAME_MAX_COUNT = 16;

	private int mTeamId;
	private String mEditInfo;
	/**
	 * formerInfo keeps the value passed in, and the watchers compare against it so Save stays
	 * disabled while the text is unchanged. mEditInfo is overwritten on Save with the normalized
	 * text that is sent and returned.
	 */
	private String formerInfo;
	private int mType;

	private EditText edtTextInfo;
	private TMIButton buttonLeft;
	private TMIButton buttonRight;
	private TMITextView textViewTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeManager.setCurrentTheme(this);
		this.setContentView(R.layout.activity_edit_with_input_box);

		Intent intent = this.getIntent();
		formerInfo = intent.getStringExtra("FormerInfo");
		mEditInfo = formerInfo;
		mTeamId = intent.getIntExtra("TeamId", 0);
		// Missing extras default to 0. Any Type other than 1 or 2 gets no hint, watcher or title,
		// so Save is never enabled.
		mType = intent.getIntExtra("Type", 0);

		setupActionBar();

		edtTextInfo = (EditText) findViewById(R.id.edtTextInSetting);
		TextView txInputTips = (TextView) this
				.findViewById(R.id.txInSetting);
		// The initial text is set before any watcher is attached, so loading the old value runs no
		// checks and Save stays disabled until the user edits.
		edtTextInfo.setText(mEditInfo);
		edtTextInfo.setSelection(edtTextInfo.length());

		switch (mType) {
		case 1:
			edtTextInfo.setHint("在此输入你的Club名称");
			txInputTips.setText("好的Club名称，可以聚集更多有共同兴趣的人");
			edtTextInfo.addTextChangedListener(mTeamNameWatcher);
			break;
		case 2:
			edtTextInfo.setHint("在此输入你的ClubID");
			txInputTips.setText("好的ClubID，会让你的Club更容易被发现");
			// A text class with the caps flag asks the keyboard for capitals. The watcher still
			// accepts lowercase letters.
			edtTextInfo.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
			edtTextInfo.addTextChangedListener(mTeamIdWatcher);

			break;

		}

	}

	private void setupActionBar() {
		this.getActionBar().setDisplayHomeAsUpEnabled(false);
		this.getActionBar().setDisplayShowHomeEnabled(false);
		this.getActionBar().setHomeButtonEnabled(false);
		this.getActionBar().setDisplayShowTitleEnabled(false);
		this.getActionBar().setDisplayShowCustomEnabled(true);
		this.getActionBar().setCustomView(LayoutInflater.from(this)
				.inflate(R.layout.actionbar_common_text, null));

		buttonLeft = (TMIButton) findViewById(R.id.buttonLeft);
		buttonLeft.setText("取消");
		buttonLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		textViewTitle = (TMITextView) findViewById(R.id.textViewTitle);
		switch (mType) {
		case 1:
			textViewTitle.setText("编辑名字");
			break;
		case 2:
			textViewTitle.setText("编辑Club ID");
			break;
		default:
			break;
		}

		buttonRight = (TMIButton) findViewById(R.id.buttonRight);
		buttonRight.setText("保存");
		// Save starts grey and unclickable, and only the watchers change that state.
		buttonRight.setTextColor(Color.GRAY);
		buttonRight.setClickable(false);
		buttonRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog opened here is closed in both onSuccess and onFailure of the request
				// that follows.
				DialogUtil.startChangingDialog(EditTeamTextInfoActivity.this);
				mEditInfo = edtTextInfo.getText().toString();
				// Every run of whitespace becomes one space, e.g. "my  \t club" is sent as "my
				// club". Leading or trailing runs are collapsed, not removed.
				Pattern pattern = Pattern.compile("\\s+"); 
				Matcher matcher = pattern.matcher(mEditInfo); 
				mEditInfo = matcher.replaceAll(" ");
				switch (mType) {
				case 1:
					RequestUpdateTeamName requestUpdateTeamName = new RequestUpdateTeamName(
							mTeamId, mEditInfo);

					NetworkUtil.asyncPost(EditTeamTextInfoActivity.this,
							2003,
							requestUpdateTeamName,
							new AsyncHttpResponseHandler() {
								@Override
								public void onSuccess(int statusCode,
										Header[] headers, byte[] responseBody) {
									DialogUtil.finishDialog();
									String jsonData = new String(
											responseBody);
									Gson gson = new Gson();

									// If the JSON parses, code 0 returns result 21 with the new
									// value in CurrentInfo, and any other code returns -1 with
									// Code and Description. Code 4002 also forces logout. A null
									// parse sets no result, and the activity finishes in every
									// case.
									ResponseToPost responseToPost = gson
											.fromJson(jsonData,
													ResponseToPost.class);
									Intent intent;
									if (responseToPost != null
											&& responseToPost.getCode() == 0) {
										intent = new Intent()
												.putExtra("CurrentInfo",
														mEditInfo);
										setResult(21, intent);
									}
									if (responseToPost != null
											&& responseToPost.getCode() != 0) {
										intent = new Intent();
										intent.putExtra("Code",
												responseToPost.getCode());
										intent.putExtra("Description",
												responseToPost
												.getDescription());
										setResult(-1,intent);
									}

									if (responseToPost != null
											&& responseToPost.getCode() == 4002) {
										JurisdictionUtil
												.ForceLogOut(getApplicationContext());

									}
									finish();

								}

								@Override
								public void onFailure(int statusCode,
										Header[] headers,
										byte[] responseBody,
										Throwable error) {
									// A transport failure sets no result. It shows a network error
									// toast and then finishes.
									DialogUtil.finishDialog();
									ToastUtil.show(
											getApplicationContext(),
											"网络错误");
									finish();

								}
							});
					break;
				case 2:
					RequestUpdateTeamDisplayId requestUpdateTeamDisplayId = new RequestUpdateTeamDisplayId(
							mTeamId, mEditInfo);

					NetworkUtil.asyncPost(EditTeamTextInfoActivity.this,
							2004,
							requestUpdateTeamDisplayId,
							new AsyncHttpResponseHandler() {
								@Override
								public void onSuccess(int statusCode,
										Header[] headers, byte[] responseBody) {
									DialogUtil.finishDialog();
									String jsonData = new String(
											responseBody);
									Gson gson = new Gson();

									// This follows the same flow as the name update, except that
									// success returns 22 and code 4005 also shows a duplicate-ID
									// toast before returning -1.
									ResponseToPost responseToPost = gson
											.fromJson(jsonData,
													ResponseToPost.class);
									Intent intent;
									if (responseToPost != null
											&& responseToPost.getCode() == 0) {
										intent = new Intent()
												.putExtra("CurrentInfo",
														mEditInfo);
										setResult(22, intent);
									}
									if (responseToPost != null
											&& responseToPost.getCode() != 0) {
										intent = new Intent();
										intent.putExtra("Code",
												responseToPost.getCode());
										intent.putExtra("Description",
												responseToPost
														.getDescription());
										if (responseToPost.getCode() == 4005) {
											ToastUtil
													.show(EditTeamTextInfoActivity.this,
															"你输入的 Club ID 重复了");
										}
										setResult(-1,intent);
									}

									if (responseToPost != null
											&& responseToPost.getCode() == 4002) {
										JurisdictionUtil
												.ForceLogOut(getApplicationContext());
									}
									finish();
								}

								@Override
								public void onFailure(int statusCode,
										Header[] headers,
										byte[] responseBody,
										Throwable error) {
									DialogUtil.finishDialog();
									ToastUtil.show(
											getApplicationContext(),
											"网络错误");
									finish();
								}
							});
					break;
				}

			}
		});
		buttonRight.setClickable(false);

	}

	/** 文本编辑限制相关代码 **/
	TextWatcher mTeamNameWatcher = new TextWatcher() {

		// temp is the sequence handed to onTextChanged, which afterTextChanged measures. editStart
		// and editEnd record the cursor at that moment.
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
			editStart = edtTextInfo.getSelectionStart();
			editEnd = edtTextInfo.getSelectionEnd();
			// ASCII chars count as half a unit and other chars as one, rounded. A return of -2
			// means the text starts with a space.
			long length = calculateLength(temp);
			if (length == -2) {
				ToastUtil.show(EditTeamTextInfoActivity.this,
						"Club 名称不能以空格开头");
				// Only the first char is dropped. setText re-runs this watcher on the shortened
				// text, and that pass sets Save's state, hence the early return.
				s.delete(0, 1);
				edtTextInfo.setText(s);
				edtTextInfo.setSelection(edtTextInfo.length());
				return;
			}
			if (length > TEAM_NAME_MAX_COUNT) {
				ToastUtil.show(EditTeamTextInfoActivity.this,
						"Club 名称不能超过16个字");
				// The char before the cursor is removed as the one just typed. For example, with
				// 17 units and the cursor after the last char, that char is deleted.
				if (editStart > 0) {
					s.delete(editStart - 1, editEnd);
				} else {
					s.delete(0, (int) calculateLength(temp));
				}
				edtTextInfo.setText(s);
				edtTextInfo.setSelection(edtTextInfo.length());

			}
			// Save needs non-empty text that differs from formerInfo. length is the value measured
			// before any trimming above.
			if (length == 0) {
				buttonRight.setTextColor(Color.GRAY);
				buttonRight.setClickable(false);
			} else {
				if (edtTextInfo.getText().toString().equals(formerInfo)) {
					buttonRight.setTextColor(Color.GRAY);
					buttonRight.setClickable(false);
				} else {
					buttonRight.setTextColor(Color.WHITE);
					buttonRight.setClickable(true);
				}
			}
		}
	};

	TextWatcher mTeamIdWatcher = new TextWatcher() {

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
			editStart = edtTextInfo.getSelectionStart();
			editEnd = edtTextInfo.getSelectionEnd();
			// The ID rules use -2 for a leading underscore, -1 for a disallowed char, or else the
			// char count. For both negatives, Save is set by the pass on the corrected text.
			long length = calculateIDLength(temp);
			if (length == -2) {
				ToastUtil.show(EditTeamTextInfoActivity.this,
						"Club ID 不能以下划线开头");
				s.delete(0, 1);
				edtTextInfo.setText(s);
				edtTextInfo.setSelection(edtTextInfo.length());
				return;
			}
			if (length == -1) {
				ToastUtil.show(EditTeamTextInfoActivity.this,
						"Club ID 只能包含数字、字母和下划线");
				// The invalid char is taken to be the one just typed before the cursor. If the
				// cursor is at 0, everything up to the selection end is deleted instead.
				if (editStart > 0) {
					s.delete(editStart - 1, editEnd);
				} else {
					s.delete(0, editEnd);
				}
				edtTextInfo.setText(s);
				edtTextInfo.setSelection(edtTextInfo.length());
				return;
			}
			if (length > TEAM_ID_MAX_COUNT) {
				ToastUtil.show(EditTeamTextInfoActivity.this, "Club ID不能超过16个字符");
				if (editStart > 0) {
					s.delete(editStart - 1, editEnd);
				} else {
					s.delete(0, (int) length);
				}
				edtTextInfo.setText(s);
				edtTextInfo.setSelection(edtTextInfo.length());

			}
			// An ID shorter than 2 chars keeps Save disabled, e.g. "A" gives 1.
			if (length < TEAM_ID_MIN_COUNT) {
				buttonRight.setTextColor(Color.GRAY);
				buttonRight.setClickable(false);
			} else {
				if (edtTextInfo.getText().toString().equals(formerInfo)) {
					buttonRight.setTextColor(Color.GRAY);
					buttonRight.setClickable(false);
				} else {
					buttonRight.setTextColor(Color.WHITE);
					buttonRight.setClickable(true);
				}
			}
		}
	};

	/**
	 * Adds 0.5 for each char with code 1–126 and 1 for any other char, then rounds half up: "abc"
	 * gives 1.5, which rounds to 2, and "ab中" gives 2. A space at index 0 returns -2 before
	 * anything is counted, and empty input returns 0.
	 */
	private long calculateLength(CharSequence c) {
		double len = 0;
		for (int i = 0; i < c.length(); i++) {
			int tmp = (int) c.charAt(i);
			if (i == 0 && tmp == 32)
				return -2;
			if (tmp > 0 && tmp < 127) {
				len += 0.5;
			} else {
				len++;
			}
		}
		return Math.round(len);
	}

	/**
	 * Counts one per char in 0–9, A–Z, a–z or underscore, so the result is the plain char count,
	 * e.g. "Ab_1" gives 4. An underscore at index 0 returns -2, any other char anywhere returns -1
	 * at once, and empty input gives 0.
	 */
	private long calculateIDLength(CharSequence c) {
		double len = 0;
		for (int i = 0; i < c.length(); i++) {
			int tmp = (int) c.charAt(i);
			if (i == 0 && tmp == 95)
				return -2;
			if ((tmp > 47 && tmp < 58) || (tmp > 64 && tmp < 91) || tmp == 95
					|| (tmp > 96 && tmp < 123)) {
				len++;
			} else {
				return -1;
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
		// Each activity started from here opens with the scale-in animation.
		overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
	}

	@Override
	public void finish() {
		super.finish();
		// This screen's exit plays the scale-out animation.
		overridePendingTransition(0, R.anim.scale_out);
	}
}
