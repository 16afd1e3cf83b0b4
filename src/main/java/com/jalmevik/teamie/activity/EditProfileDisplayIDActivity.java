/*
 * Lets the user edit their display ID and send it to the server. onCreate fills the input from the
 * "UserDisplayId" extra and attaches mTeamIdWatcher. The watcher checks each edit with
 * calculateIDLength, trims characters that break the rules, and enables the save button only for a
 * value of at least two characters that differs from the original. Saving shows a progress dialog
 * and posts a RequestUpdateUserDisplayId under request number 3003. On any response or failure it
 * closes the dialog, sets a result for the caller and finishes: 3 with the new ID, -3 with the
 * server's code and description, or -2 when the request failed.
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
import com.jalmevik.teamie.protocol.request.RequestUpdateUserDisplayId;
import com.jalmevik.teamie.protocol.response.ResponseToPost;
import com.jalmevik.teamie.util.CommonUtil;
import com.jalmevik.teamie.util.DialogUtil;
import com.jalmevik.teamie.util.JurisdictionUtil;
import com.jalmevik.teamie.util.ToastUtil;
import com.jalmevik.teamie.view.base.TMIButton;
import com.jalmevik.teamie.view.base.TMITextView;

import org.apache.http.Header;

public class EditProfileDisplayIDActivity extends Activity {

    /**
     * 「编辑用户ID」界面。
     */
    private TMIButton buttonLeft;
    private TMITextView textViewTitle;
    private TMIButton buttonRight;
    private EditText edtDisplayId;
    /**
     * Starts equal to formerInfo and is overwritten with the field text when saving; the success
     * handler returns this value to the caller.
     */
    private String mDisplayId;
    /**
     * The watcher keeps saving disabled while the text equals this. If the extra was absent it is
     * null, no string equals null, and any valid ID of two or more characters enables saving.
     */
    private String formerInfo;
    /**
     * Falls back to 0 when the "UserId" extra is missing, and is sent as is in the update request.
     */
    private int mUserId;


    /**
     * ID最大字符数量(16个字符)
     */
    private final static int TEAM_ID_MAX_COUNT = 16;
    /**
     * Input shorter than this is not trimmed; the watcher only disables the save button for it.
     */
    private final static int TEAM_ID_MIN_COUNT = 2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the layout is inflated with it.
        ThemeManager.setCurrentTheme(this);
        setContentView(R.layout.activity_edit_with_input_box);
        setupActionBar();

        Intent intent = getIntent();
        formerInfo = intent.getStringExtra("UserDisplayId");//其字符或null
        mDisplayId = formerInfo;
        mUserId = intent.getIntExtra("UserId", 0);
        edtDisplayId = (EditText) findViewById(R.id.edtTextInSetting);
        edtDisplayId.setHint("\u5728\u6b64\u8f93\u5165\u4f60\u7684ID");
        // The text is set before the watcher is attached, so the initial value is not validated
        // and cannot enable saving by itself.
        edtDisplayId.setText(mDisplayId);
        edtDisplayId.addTextChangedListener(mTeamIdWatcher);
        edtDisplayId.setSelection(edtDisplayId.length());
        TextView  txInSetting= (TextView) findViewById(R.id.txInSetting);
        txInSetting.setText("\u7528\u6237 ID \u662f\u4f60\u72ec\u4e00\u65e0\u4e8c\u7684\u6807\u8bc6");

    }

    private void setupActionBar() {
        getActionBar().setDisplayHomeAsUpEnabled(false);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setHomeButtonEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setCustomView(LayoutInflater.from(this).inflate(R.layout.actionbar_common_text, null));
        // These lookups must come after setCustomView, because the buttons live in the inflated
        // action bar layout.
        buttonLeft = (TMIButton) findViewById(R.id.buttonLeft);
        buttonLeft.setText("\u53d6\u6d88");
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        textViewTitle = (TMITextView) findViewById(R.id.textViewTitle);
        textViewTitle.setText("\u7f16\u8f91\u7528\u6237ID");

        buttonRight = (TMIButton) findViewById(R.id.buttonRight);
        buttonRight.setText("\u4fdd\u5b58");
        // Save starts grey and disabled; only the watcher's final branch turns it on.
        buttonRight.setTextColor(Color.GRAY);
        buttonRight.setEnabled(false);
        buttonRight.setClickable(false);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog opens before the request, and both callbacks close it before
                // finishing.
                DialogUtil.startChangingDialog(EditProfileDisplayIDActivity.this);
                // The ID is read at tap time, so the value sent and the value returned on success
                // are the same string.
                mDisplayId = edtDisplayId.getText().toString();
                RequestUpdateUserDisplayId req=new RequestUpdateUserDisplayId(mDisplayId, mUserId);
                NetworkUtil.asyncPost(EditProfileDisplayIDActivity.this, 3003, req,
                        new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                DialogUtil.finishDialog();
                                // new String(byte[]) decodes the body with the platform default
                                // charset before Gson parses it.
                                String jsonData = new String(responseBody);
                                ResponseToPost resp = new Gson().fromJson(jsonData, ResponseToPost.class);
                                // The three checks are independent. Code 0 gives result 3, and any
                                // other code gives -3. Code 4002 is non-zero, so it gets -3 and
                                // also triggers ForceLogOut. A null parse sets no result here.
                                if (resp != null && resp.getCode() == 0) {
                                    Intent intent = new Intent().putExtra("UserDisplayId", mDisplayId);
                                    setResult(3, intent);
                                }
                                if (resp != null && resp.getCode() != 0) {
                                    Intent intent = new Intent();
                                    intent.putExtra("Code", resp.getCode());
                                    intent.putExtra("Description", resp.getDescription());
                                    setResult(-3, intent);
                                }
                                if (resp != null && resp.getCode() == 4002) {
                                    JurisdictionUtil.ForceLogOut(getApplicationContext());
                                }
                                // The activity finishes on every server reply, whatever its code.
                                finish();
                            }
                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                DialogUtil.finishDialog();
                                Intent intent = new Intent();
                                // Result -2 carries no extras, so the caller can tell a transport
                                // failure from a server-side rejection (-3).
                                setResult(-2, intent);
                                finish();

                            }
                        }
                );
            }


        });

    }
    TextWatcher mTeamIdWatcher = new TextWatcher() {
        private CharSequence temp;
        private int editStart;
        private int editEnd;


        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {//记录改变后的字符串s
            // Keeps the sequence passed here; afterTextChanged measures it with calculateIDLength.
            temp = s;

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {//监听改变方法，获得改变后的字符串s
            // The selection is captured before any deletion, so the ranges below refer to the
            // caret position just after the edit.
            editStart = edtDisplayId.getSelectionStart();
            editEnd = edtDisplayId.getSelectionEnd();
            long length = calculateIDLength(temp);

            // A leading underscore is stripped. For example, "_ab" loses index 0 and becomes "ab".
            if (length == -2) {
                ToastUtil.show(EditProfileDisplayIDActivity.this, "ID \u4e0d\u80fd\u4ee5\u4e0b\u5212\u7ebf\u5f00\u5934");
                s.delete(0, 1);
                // Calling setText from inside the watcher runs the watcher again on the shortened
                // text, so the checks repeat on the new value; the caret is then moved to the end.
                edtDisplayId.setText(s);
                edtDisplayId.setSelection(edtDisplayId.length());
                return;
            }

            if (length == -1) {
                ToastUtil.show(EditProfileDisplayIDActivity.this,
                        "ID \u53ea\u80fd\u5305\u542b\u6570\u5b57\u3001\u5b57\u6bcd\u548c\u4e0b\u5212\u7ebf");
                // When the caret is past the start, only the character just before it is removed,
                // which is normally the one that was typed. With the caret at the start, everything
                // up to the selection end is cleared.
                if (editStart > 0)
                    s.delete(editStart - 1, editEnd);
                else
                    s.delete(0, editEnd);
                edtDisplayId.setText(s);
                edtDisplayId.setSelection(edtDisplayId.length());
                return;
            }


            if (length > TEAM_ID_MAX_COUNT) {
                ToastUtil.show(EditProfileDisplayIDActivity.this,
                        "ID\u4e0d\u80fd\u8d85\u8fc716\u4e2a\u5b57\u7b26");

                // Over-long input loses the character just before the caret, wherever the caret
                // sits. With the caret at the start, the whole counted length is deleted.
                if (editStart > 0)
                    s.delete(editStart - 1, editEnd);
                else
                    s.delete(0, (int) length);
                edtDisplayId.setText(s);
                edtDisplayId.setSelection(edtDisplayId.length());
            }
            // Lengths 0 and 1 land here. For example, "a" counts 1 and keeps save disabled.
            if (length < TEAM_ID_MIN_COUNT) {
                buttonRight.setTextColor(Color.GRAY);
                buttonRight.setClickable(false);
                buttonRight.setEnabled(false);
            }
            else if (edtDisplayId.getText().toString().equals(formerInfo)) {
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

    /**
     * Counts the characters, returning early with -2 when the first one is '_' (95) or -1 at the
     * first character outside ASCII 0-9, A-Z, '_' and a-z. Examples: "ab_1" gives 4, "a-b" gives
     * -1, "_a" gives -2 and "" gives 0. Accented or CJK letters fall outside these ranges and give
     * -1. The double counter and Math.round return the plain count.
     */
    private long calculateIDLength(CharSequence c) {
        double len = 0;
        for (int i = 0; i < c.length(); i++) {

            int tmp = (int) c.charAt(i);
            if (i == 0 && tmp == 95)
                return -2;//首字母不能是下划线
            if (!((tmp > 47 && tmp < 58) || (tmp > 64 && tmp < 91) || tmp == 95 || (tmp > 96 && tmp < 123)))//0-9 A-Z _ a-z
            {
                return -1;//包含非法字符
            }
            len++;
        }
        return Math.round(len);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume and onPause pass this activity to the matching CommonUtil hooks as a pair.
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
        // Any activity started from here enters with scale_in while this one plays no_anim.
        overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
    }

    @Override
    public void finish() {
        super.finish();
        // Overriding finish makes every exit path (cancel, saved, rejected, failed) play
        // scale_out.
        overridePendingTransition(0, R.anim.scale_out);
    }

}
