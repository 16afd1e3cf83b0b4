/*
 * Lets the user edit a team's slogan. It reads the previous slogan and the team id from the
 * launching intent, shows the slogan in an edit box with a remaining-length counter, and enables
 * the save button only while the text is non-empty and differs from the previous value. A text
 * watcher keeps the counter and save button in step with every edit and trims input that goes past
 * the length limit. Saving collapses whitespace, posts the new slogan asynchronously, and hands
 * the caller either the new slogan or the server's code and description before closing.
 */
package com.jalmevik.teamie.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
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
import com.jalmevik.teamie.protocol.request.RequestUpdateTeamSlogan;
import com.jalmevik.teamie.protocol.response.ResponseToPost;
import com.jalmevik.teamie.util.CommonUtil;
import com.jalmevik.teamie.util.DialogUtil;
import com.jalmevik.teamie.util.ToastUtil;
import com.jalmevik.teamie.view.base.TMIButton;
import com.jalmevik.teamie.view.base.TMITextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;

public class EditTeamSloganActivity extends Activity {
    /**
     * Measured in calculateLength units, where ASCII counts half, so the limit fits 128 ASCII
     * characters or 64 other characters.
     */
    private static final int MAX_COUNT = 64;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeManager.setCurrentTheme(this);
        setContentView(R.layout.activity_edit_comment);

        setupActionBar();

        // get data from intent
        Intent intent = getIntent();
        // May be null if the extra is absent; formerInfo stays the baseline the watcher compares
        // against, while mEditInfo is later overwritten with the text actually sent.
        formerInfo = intent.getStringExtra("FormerInfo");
        mEditInfo = formerInfo;
        // Falls back to 0 when the caller passes no team id.
        mTeamId = intent.getIntExtra("TeamId", 0);

        // config the editText
        edtSlogan = (EditText) findViewById(R.id.textViewComposeText);
        edtSlogan.setHint("在此输入你的Slogan");
        if (mEditInfo != null) {
            edtSlogan.setText(mEditInfo);
        }
        // Added after setText, so filling in the old slogan does not fire the watcher and save
        // stays disabled until the user edits.
        edtSlogan.addTextChangedListener(mTextWatcher);
        edtSlogan.setSelection(edtSlogan.length());

        wordCounter = (TextView) findViewById(R.id.textViewWordCounter);
        wordCounter.setVisibility(View.VISIBLE);
        if (mEditInfo == null) {
            wordCounter.setText("(" + MAX_COUNT + ")");
        } else {
            // For example, "Go team!" is 8 ASCII characters, giving 4 units, so the counter shows
            // (60).
            wordCounter.setText("("
                    + (MAX_COUNT - calculateLength(mEditInfo)) + ")");
        }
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
        buttonLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        textViewTitle = (TMITextView) findViewById(R.id.textViewTitle);
        textViewTitle.setText("编辑Slogan");

        buttonRight = (TMIButton) findViewById(R.id.buttonRight);
        buttonRight.setText("保存");
        buttonRight.setTextColor(Color.GRAY);
        // Stays disabled until the text watcher sees non-empty text that differs from formerInfo.
        buttonRight.setClickable(false);
        buttonRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogUtil.startChangingDialog(EditTeamSloganActivity.this);

                mEditInfo = edtSlogan.getText().toString();
                // 用空格代替换行和制表符
                Pattern pattern = Pattern.compile("\\s+");
                // Each run of whitespace, including newlines and tabs, becomes one space, so
                // "a\n\n b" is sent as "a b"; leading or trailing runs become a single space
                // rather than being removed.
                Matcher matcher = pattern.matcher(mEditInfo);
                mEditInfo = matcher.replaceAll(" ");
                RequestUpdateTeamSlogan req = new RequestUpdateTeamSlogan(mTeamId, mEditInfo);
                NetworkUtil.asyncPost(EditTeamSloganActivity.this,
                        2007, req,
                        new AsyncHttpResponseHandler() {

                            @Override
                            public void onSuccess(int statusCode,
                                    Header[] headers, byte[] responseBody) {
                                DialogUtil.finishDialog();
                                String jsonData = new String(responseBody);
                                // If the body parses to null, neither branch below sets a result,
                                // and the activity closes with whatever result the caller gets by
                                // default.
                                ResponseToPost resp = new Gson().fromJson(jsonData,
                                		ResponseToPost.class);
                                // 如果修改成功，把新的值传给前台
                                if (resp != null && resp.getCode() == 0) {
                                    Intent intent = new Intent().putExtra(
                                            "CurrentInfo", mEditInfo);
                                    // On success the new slogan goes back under result code 23,
                                    // while a non-zero server code goes back as RESULT_OK with
                                    // Code and Description. The caller therefore has to tell the
                                    // two apart by result code.
                                    setResult(23, intent);
                                }
                                if (resp != null && resp.getCode() != 0) {
                                    Intent intent = new Intent();
                                    intent.putExtra("Code", resp.getCode());
                                    intent.putExtra("Description", resp.getDescription());
                                    setResult(Activity.RESULT_OK, intent);
                                }
                                finish();
                            }

                            @Override
                            public void onFailure(int statusCode,
                                    Header[] headers, byte[] responseBody,
                                    Throwable error) {
                                DialogUtil.finishDialog();
                                // On a failed request, a message chosen from the HTTP status is
                                // shown and the activity closes without setting a result.
                                ToastUtil.show(getApplicationContext(), statusCode);
                                finish();
                            }
                        });
            }
        });
        buttonRight.setClickable(false);

    }

    TextWatcher mTextWatcher = new TextWatcher() {
        private int editStart;
        private int editEnd;
        private CharSequence temp;

        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            // Kept so that afterTextChanged measures the current text.
            temp = s;
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

        }

        public void afterTextChanged(Editable s) {
            // The selection is read before any trimming, because the delete below is placed
            // relative to the cursor.
            editStart = edtSlogan.getSelectionStart();
            editEnd = edtSlogan.getSelectionEnd();
            wordCounter.setText("("
                    + (MAX_COUNT - calculateLength(temp)) + ")");
            if (calculateLength(temp) > MAX_COUNT) {
            	ToastUtil.show(EditTeamSloganActivity.this, "Slogan不能超过" + MAX_COUNT + "个字");
                if (editStart > 0) {
                    // Removes the character just before the cursor, through the selection end. The
                    // delete itself notifies this watcher again, so the length check runs once
                    // more on the shorter text.
                    s.delete(editStart - 1, editEnd);
                } else {
                    s.delete(0, (int) calculateLength(temp));
                }
                edtSlogan.setText(s);
                // setText replaces the content, so the cursor is moved back to the end.
                edtSlogan.setSelection(edtSlogan.length());
            }
            // Save is enabled only for non-empty text that differs from the starting slogan;
            // editing the text back to the original disables it again.
            if (calculateLength(temp) == 0) {
                buttonRight.setTextColor(Color.GRAY);
                buttonRight.setClickable(false);
            } else if (edtSlogan.getText().toString().equals(formerInfo)) {
                buttonRight.setTextColor(Color.GRAY);
                buttonRight.setClickable(false);
            } else {
                buttonRight.setTextColor(Color.WHITE);
                buttonRight.setClickable(true);
            }
        }
    };

    // ASCII characters count as half a character, everything else as one
    private long calculateLength(CharSequence c) {
        double len = 0;
        for (int i = 0; i < c.length(); i++) {
            int tmp = (int) c.charAt(i);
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
        // Lifecycle bookkeeping is delegated to CommonUtil, paired with the call in onPause.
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
        // Any activity started from here opens with a scale-in animation.
        this.overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
    }

    @Override
    public void finish() {
        super.finish();
        // Because finish is overridden, the cancel button and both network callbacks all close
        // with the scale-out animation.
        this.overridePendingTransition(0, R.anim.scale_out);
    }

    private EditText edtSlogan;
    private TextView wordCounter;
    private TMIButton buttonLeft;
    private TMITextView textViewTitle;
    private TMIButton buttonRight;

    private int mTeamId;
    /**
     * Holds the starting slogan first, then the whitespace-collapsed text that was posted, which
     * onSuccess returns to the caller.
     */
    private String mEditInfo;
    private String formerInfo;
}
