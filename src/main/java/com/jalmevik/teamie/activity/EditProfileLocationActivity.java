/*
 * Lets the user edit their located-region text and send it to the server. onCreate fills the field
 * from the "LocatedRegion" extra, or with an empty string when it is absent, and attaches
 * mTextWatcher. The watcher enables the save button whenever the text differs from mLocatedRegion,
 * with no format or length checks. Saving posts a RequestUpdateUserLocatedRegion under request
 * number 3005 behind a progress dialog. It then finishes with result 5 and the new region, -3 with
 * the server's code and description, or -2 when the request failed.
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
import com.jalmevik.teamie.protocol.request.RequestUpdateUserLocatedRegion;
import com.jalmevik.teamie.protocol.response.ResponseToPost;
import com.jalmevik.teamie.util.CommonUtil;
import com.jalmevik.teamie.util.DialogUtil;
import com.jalmevik.teamie.util.JurisdictionUtil;
import com.jalmevik.teamie.view.base.TMIButton;
import com.jalmevik.teamie.view.base.TMITextView;

import org.apache.http.Header;

public class EditProfileLocationActivity extends Activity {
    /**
     * 「编辑地区」界面。
     */
    private TMIButton buttonLeft;
    private TMITextView textViewTitle;
    private TMIButton buttonRight;
    /**
     * Both this field and edtInputInfo are bound to R.id.edtTextInSetting, so they are the same
     * view: the watcher reads one name and the save handler reads the other.
     */
    private EditText edtLocatedRegion;
    EditText edtInputInfo;
    /**
     * Never null after onCreate. It is compared against the field text and replaced by the saved
     * text when save is tapped.
     */
    String mLocatedRegion;
    int mUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        ThemeManager.setCurrentTheme(this);
        setContentView(R.layout.activity_edit_with_input_box);
        setupActionBar();
        Intent intent = getIntent();
        mLocatedRegion = intent.getStringExtra("LocatedRegion");//其字符或null
        // Replacing null with "" lets setSelection(length) and the equals check below work. With
        // an empty original, any typed text enables save, and clearing the field disables it
        // again.
        if (mLocatedRegion == null) mLocatedRegion = "";
        mUserId = intent.getIntExtra("UserId", 0);
        edtInputInfo = (EditText) findViewById(R.id.edtTextInSetting);
        edtLocatedRegion = (EditText) findViewById(R.id.edtTextInSetting);
        edtInputInfo.setHint("\u5728\u6b64\u8f93\u5165\u4f60\u7684\u4f4d\u7f6e");
        // The text is set before the watcher is attached, so the initial fill cannot enable
        // saving.
        edtInputInfo.setText(mLocatedRegion);
        edtInputInfo.setSelection(mLocatedRegion.length());
        edtInputInfo.addTextChangedListener(mTextWatcher);
        TextView  txInSetting= (TextView) findViewById(R.id.txInSetting);
        txInSetting.setText("\u771f\u5b9e\u51c6\u786e\u7684\u4f4d\u7f6e\u53ef\u4ee5\u8ba9\u5728\u4f60\u9644\u8fd1\u7684\u4eba\u6ce8\u610f\u5230\u4f60");
    }


    private void setupActionBar() {
        getActionBar().setDisplayHomeAsUpEnabled(false);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setHomeButtonEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setCustomView(LayoutInflater.from(this).inflate(R.layout.actionbar_common_text, null));
        buttonLeft = (TMIButton) findViewById(R.id.buttonLeft);
        buttonLeft.setText("\u53d6\u6d88");
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        textViewTitle = (TMITextView) findViewById(R.id.textViewTitle);
        textViewTitle.setText("\u7f16\u8f91\u5730\u533a");

        buttonRight = (TMIButton) findViewById(R.id.buttonRight);
        buttonRight.setText("\u4fdd\u5b58");
        // Save starts grey and disabled; only the watcher turns it on.
        buttonRight.setTextColor(Color.GRAY);
        buttonRight.setEnabled(false);
        buttonRight.setClickable(false);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.startChangingDialog(EditProfileLocationActivity.this);
                // The region is read at tap time, so the value sent and the value returned on
                // success are the same string.
                mLocatedRegion = edtLocatedRegion.getText().toString();
                RequestUpdateUserLocatedRegion req=new RequestUpdateUserLocatedRegion(mLocatedRegion, mUserId);
                NetworkUtil.asyncPost(EditProfileLocationActivity.this, 3005, req,
                        new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                DialogUtil.finishDialog();
                                // new String(byte[]) uses the platform default charset before Gson
                                // parses the body.
                                String jsonData = new String(responseBody);
                                ResponseToPost resp = new Gson().fromJson(jsonData, ResponseToPost.class);
                                // The checks are independent. Code 0 gives result 5, and any other
                                // code gives -3. Code 4002 also triggers ForceLogOut. A null parse
                                // sets no result.
                                if (resp != null && resp.getCode() == 0) {
                                    Intent intent = new Intent().putExtra("LocatedRegion", mLocatedRegion);
                                    setResult(5, intent);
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
                                finish();
                            }
                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                DialogUtil.finishDialog();
                                Intent intent = new Intent();
                                // Result -2 has no extras, so the caller can tell a transport
                                // failure from a server rejection (-3).
                                setResult(-2, intent);
                                finish();

                            }
                        }
                );

            }

        });
    }
    TextWatcher mTextWatcher = new TextWatcher() {
        private CharSequence temp;

        private int editStart;
        private int editEnd;


        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {//记录改变后的字符串s
            temp = s;

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {//监听改变方法，获得改变后的字符串s
            // The comparison is exact, including whitespace. If the original is "North", typing
            // "Nort" or "North " enables save, and retyping "North" disables it.
            if (edtInputInfo.getText().toString().equals(mLocatedRegion)) {

                buttonRight.setTextColor(Color.GRAY);
                buttonRight.setEnabled(false);
                buttonRight.setClickable(false);
            } else {
                buttonRight.setTextColor(Color.WHITE);
                buttonRight.setEnabled(true);
                buttonRight.setClickable(true);
            }
        }
    };
    @Override
    protected void onResume() {
        super.onResume();

        // Lifecycle changes are passed to the shared CommonUtil hooks as a pair with onPause.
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
        // Activities started from here enter with scale_in while this one plays no_anim.
        overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
    }

    @Override
    public void finish() {
        super.finish();
        // Cancel, success and failure all exit through here, so each plays scale_out.
        overridePendingTransition(0, R.anim.scale_out);
    }

}
