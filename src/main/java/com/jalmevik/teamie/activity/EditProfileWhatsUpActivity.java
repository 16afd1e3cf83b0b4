/*
 * Lets the user edit their signature text and saves it with one asynchronous post. The old text
 * and user id arrive as the "WhatsUp" and "UserId" extras. The TextWatcher keeps the input within
 * 64 weighted units, refreshes the remaining-count label, and enables Save only for non-empty text
 * that differs from the old text. Save collapses whitespace, posts the update and reports back
 * through the activity result: 6 with the new text, -3 with the server code and description, or -2
 * on a network failure.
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
import com.jalmevik.teamie.protocol.request.RequestUpdateUserWhatsUp;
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

/**
 * 编辑个人签名界面
 */
public class EditProfileWhatsUpActivity extends Activity {

    /**
     * The limit is in calculateLength units, not chars: ASCII counts half, so up to 128 ASCII
     * characters or 64 other characters fit.
     */
    private static final int MAX_COUNT = 64;
    /**
     * Text the screen opened with, or null when no extra was passed; Save stays disabled while the
     * input equals it.
     */
    private String formerInfo;
    /**
     * Attached only after onCreate has set the initial text, so the prefilled signature does not
     * fire it; it reads buttonRight, which setupActionBar must have assigned first.
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        private CharSequence temp;
        private int editStart;
        private int editEnd;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Keeps the changed text for afterTextChanged, which measures this instead of the
            // Editable it receives.
            temp = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) // 设置最大输入字数限制，不能超过64
        {
            // Cursor and selection are read before any trimming so the deletion below acts on the
            // spot just edited.
            editStart = edtWhatsUp.getSelectionStart();
            editEnd = edtWhatsUp.getSelectionEnd();
            // Shows the remaining units in parentheses, e.g. 40 ASCII chars plus 10 others weigh
            // 20 + 10 = 30, giving "(34)"; over the limit it is briefly negative until the
            // re-entered call below redraws it.
            wordCounter.setText("(" + (MAX_COUNT - calculateLength(temp)) + ")");

            if (calculateLength(temp) > MAX_COUNT) {
                ToastUtil.show(EditProfileWhatsUpActivity.this, "签名不能超过" + MAX_COUNT + "个字");
                // Removes the character just before the cursor, up to the end of any selection, so
                // the last typed character is usually what goes; a cursor at the very start falls
                // to the else branch.
                if (editStart > 0 && editStart <= s.length()) {
                    s.delete(editStart - 1, editEnd);
                } else {
                    // Cursor at position 0: removes the first N characters, where N is the
                    // weighted length; each char weighs at most 1, so N never exceeds the text
                    // length.
                    s.delete(0, (int) calculateLength(temp));
                }
                // Setting the text fires this watcher again, so the counter and Save state are
                // recomputed for the trimmed text before the cursor is moved to the end.
                edtWhatsUp.setText(s);
                edtWhatsUp.setSelection(edtWhatsUp.length());
            }
            // Save is grey and disabled when the text is empty or equals formerInfo, white and
            // enabled otherwise; clickable and enabled are always set together.
            if (calculateLength(temp) == 0) {
                buttonRight.setTextColor(Color.GRAY);
                buttonRight.setClickable(false);
                buttonRight.setEnabled(false);
            } else if (edtWhatsUp.getText().toString().equals(formerInfo)) {
                buttonRight.setTextColor(Color.GRAY);
                buttonRight.setClickable(false);
                buttonRight.setEnabled(false);
            } else {
                buttonRight.setTextColor(Color.WHITE);
                buttonRight.setClickable(true);
                buttonRight.setEnabled(true);
            }
        }
    };

    private TMIButton buttonLeft;
    private TMITextView textViewTitle;
    private TMIButton buttonRight;
    private EditText edtWhatsUp;
    private TextView wordCounter;
    private String mWhatsUp;
    private int mUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeManager.setCurrentTheme(this);
        setContentView(R.layout.activity_edit_comment);

        setupActionBar();

        Intent intent = getIntent();
        // mWhatsUp starts as the old text and is overwritten with the cleaned text on Save, which
        // is both sent and returned.
        formerInfo = intent.getStringExtra("WhatsUp");
        mWhatsUp = formerInfo;
        // Defaults to 0 when the caller omits the id.
        mUserId = intent.getIntExtra("UserId", 0);

        edtWhatsUp = (EditText) findViewById(R.id.textViewComposeText);
        edtWhatsUp.setHint("在此输入你的签名");
        if (mWhatsUp != null) {
            edtWhatsUp.setText(mWhatsUp);
        }
        edtWhatsUp.addTextChangedListener(mTextWatcher);
        // Places the cursor after the prefilled text.
        edtWhatsUp.setSelection(edtWhatsUp.length());

        wordCounter = (TextView) findViewById(R.id.textViewWordCounter);
        wordCounter.setVisibility(View.VISIBLE);
        if (mWhatsUp == null) {
            wordCounter.setText("(" + MAX_COUNT + ")");
        } else {
            // Initial counter uses the same weighting as the watcher, so it matches what the first
            // keystroke will show.
            wordCounter.setText("(" + (MAX_COUNT - calculateLength(mWhatsUp)) + ")");
        }

    }

    private void setupActionBar() {
        getActionBar().setDisplayHomeAsUpEnabled(false);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setHomeButtonEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setCustomView(
                LayoutInflater.from(this).inflate(R.layout.actionbar_common_text, null));

        // 左侧的按钮
        buttonLeft = (TMIButton) findViewById(R.id.buttonLeft);
        buttonLeft.setText("取消");
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 标题
        textViewTitle = (TMITextView) findViewById(R.id.textViewTitle);
        textViewTitle.setText("编辑签名");

        // 右侧的按钮
        buttonRight = (TMIButton) findViewById(R.id.buttonRight);
        // 右侧设置为保存按钮
        buttonRight.setText("保存");
        // Save starts disabled and only the text watcher enables it, so an untouched screen cannot
        // post.
        buttonRight.setTextColor(Color.GRAY);
        buttonRight.setEnabled(false);
        buttonRight.setClickable(false);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.startChangingDialog(EditProfileWhatsUpActivity.this);
                mWhatsUp = edtWhatsUp.getText().toString();
                // Every whitespace run, including tabs and newlines, becomes one space, e.g.
                // "hi\n\n there" becomes "hi there"; leading and trailing runs also shrink to one
                // space rather than being dropped.
                Pattern pattern = Pattern.compile("\\s+");
                Matcher matcher = pattern.matcher(mWhatsUp);
                mWhatsUp = matcher.replaceAll(" ");
                RequestUpdateUserWhatsUp req = new RequestUpdateUserWhatsUp(mWhatsUp, mUserId);

                // Posted under request code 3006; the progress dialog opened above is closed in
                // both callbacks.
                NetworkUtil.asyncPost(EditProfileWhatsUpActivity.this, 3006, req, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        DialogUtil.finishDialog();
                        // Bytes are decoded with the platform default charset before Gson maps
                        // them onto ResponseToPost.
                        String jsonData = new String(responseBody);
                        Gson gson = new Gson();
                        ResponseToPost resp = gson.fromJson(jsonData, ResponseToPost.class);

                        // Code 0 returns result 6 with the cleaned text; any other code returns -3
                        // with the server code and description, and 4002 also forces a logout. A
                        // body that parses to null sets no result here before the screen closes.
                        if (resp != null && resp.getCode() == 0) {
                            Intent intent = new Intent().putExtra("WhatsUp", mWhatsUp);
                            EditProfileWhatsUpActivity.this.setResult(6, intent);
                        }

                        if (resp != null && resp.getCode() != 0) {
                            Intent intent = new Intent();
                            intent.putExtra("Code", resp.getCode());
                            intent.putExtra("Description", resp.getDescription());
                            EditProfileWhatsUpActivity.this.setResult(-3, intent);
                        }

                        if (resp != null && resp.getCode() == 4002) {
                            JurisdictionUtil.ForceLogOut(getApplicationContext());
                        }

                        finish();

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        DialogUtil.finishDialog();
                        Intent intent = new Intent();
                        // A network failure returns -2 with an empty intent.
                        EditProfileWhatsUpActivity.this.setResult(-2, intent);
                        finish();
                    }
                });
            }
        });

    }

    /**
     * Weighs each char: codes 1 to 126 count 0.5, everything else (0 and all non-ASCII) counts 1,
     * and the sum is rounded half up, e.g. "abc" = 1.5 → 2 and "ab中" = 2.0 → 2.
     */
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

    private void setLeftCount() {
        wordCounter.setText(String.valueOf((MAX_COUNT - getInputCount())));
    }

    private long getInputCount() {
        return calculateLength(wordCounter.getText().toString());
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
        // Plays scale_out on close; startActivity above plays scale_in for screens opened from
        // here.
        super.finish();
        overridePendingTransition(0, R.anim.scale_out);
    }
}
