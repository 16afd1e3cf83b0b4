/*
 * Changes the signed-in user's password on the server and then records it locally. The click
 * handler reads both fields and hex-encodes their MD5 digests. It requires both fields to be
 * filled and the new one to be 6–16 characters, then posts a request carrying both hashes. A
 * success reply stores the new hash in preferences, the UserModel passed in the "UserModel" extra
 * and the users database, then closes the screen. Other reply codes show a message or force a
 * logout.
 */
package com.jalmevik.teamie.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalmevik.common.Digests;
import com.jalmevik.common.StringUtil;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.database.UsersDatabase;
import com.jalmevik.teamie.manager.ThemeManager;
import com.jalmevik.teamie.model.UserModel;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestChangePassword;
import com.jalmevik.teamie.protocol.response.ResponseToPost;
import com.jalmevik.teamie.util.CommonUtil;
import com.jalmevik.teamie.util.DialogUtil;
import com.jalmevik.teamie.util.JurisdictionUtil;
import com.jalmevik.teamie.util.PreferenceUtil;
import com.jalmevik.teamie.util.ToastUtil;
import com.jalmevik.teamie.view.base.TMIEditText;
import com.jalmevik.teamie.view.base.TMITextView;

import org.apache.http.Header;

public class ChangePasswordActivity extends Activity {
    private ImageButton buttonLeft, buttonRight;
    private TMITextView textViewTitle;
    TMIEditText edtOldPassword, edtNewPassword;
    TMITextView btnChangePassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeManager.setCurrentTheme(this);

        setContentView(R.layout.activity_change_password);

        setupActionBar();

        edtOldPassword = (TMIEditText) findViewById(R.id.edt_old_password);

        edtNewPassword = (TMIEditText) findViewById(R.id.edt_new_password);

        btnChangePassword = (TMITextView) findViewById(R.id.btnChangePassword);
        // Final so the click and response handlers can use it. The same object is updated and
        // saved on success.
        final UserModel mUserInfo = (UserModel) getIntent().getSerializableExtra("UserModel");

        btnChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //检测两个密码不为空

                final String oldPassword = edtOldPassword.getText().toString();
                final String newPassword = edtNewPassword.getText().toString();
                // Start as the raw text and keep that value if hashing throws.
                String oldPassword_MD5 = oldPassword;
                String newPassword_MD5 = newPassword;

                try {
                    // Digests the platform-default bytes of the text and turns the digest into a
                    // hex string, which is the form sent and stored.
                    oldPassword_MD5 = StringUtil.parseByte2HexStr(Digests.md5(oldPassword.getBytes()));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    newPassword_MD5 = StringUtil.parseByte2HexStr(Digests.md5(newPassword.getBytes()));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The checks run on the typed text, not the hashes, so the lengths counted are
                // those the user entered.
                if(oldPassword.length() == 0 || newPassword.length() == 0){
                    ToastUtil.show(ChangePasswordActivity.this,"请完成填写");
                    return;
                }
                if(newPassword.length() < 6 || newPassword.length() > 16){//密码长度要求为6-16位
                    ToastUtil.show(ChangePasswordActivity.this,"新密码必须为6-16位");
                    return;
                }

                DialogUtil.startLoadingDialog(ChangePasswordActivity.this, "正在修改密码");


                //联网修改密码
                RequestChangePassword req = new RequestChangePassword(mUserInfo.getUserId(), newPassword_MD5, oldPassword_MD5);

                // newPassword_MD5 is reassigned above, so the anonymous handler needs this final
                // copy to use it.
                final String finalNewPassword_MD5 = newPassword_MD5;
                // Posts request 105 with the user id, the new hash and the old hash, in that
                // order.
                NetworkUtil.asyncPost(ChangePasswordActivity.this, 105, req, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {

                        String jsonData = new String(responseBody);
                        ResponseToPost resp = new Gson().fromJson(jsonData, ResponseToPost.class);
                        // Code 0 means the change was accepted. The hash is saved in three places
                        // so preferences, the in-memory model and the database agree on the new
                        // value.
                        if (resp != null && resp.getCode() == 0) {
                            PreferenceUtil.setCurrentPassword(finalNewPassword_MD5);
                            mUserInfo.setPassword(finalNewPassword_MD5);
                            UsersDatabase.InsertUserInfoToDataBase(ChangePasswordActivity.this,mUserInfo);//保存密码
                            ToastUtil.show(ChangePasswordActivity.this, "修改成功");
                            finish();
                        } else if (resp != null && resp.getCode() == 4025) {
                            ToastUtil.show(ChangePasswordActivity.this, "初始密码不正确");
                        } else if(resp != null && resp.getCode() == 4002)
                        {
                            JurisdictionUtil.ForceLogOut(getApplicationContext());
                        }

                        // Closes the loading dialog for every reply, including after finish() on
                        // success and for codes that get no message.
                        DialogUtil.finishDialog();

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        DialogUtil.finishDialog();
                        // Shows the HTTP status code of the failed request.
                        ToastUtil.show(ChangePasswordActivity.this, statusCode);
                    }
                });

            }
        });
    }

    /**
     * 初始化标题栏
     */
    private void setupActionBar() {
        getActionBar().setDisplayHomeAsUpEnabled(false);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setHomeButtonEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setCustomView(LayoutInflater.from(this).inflate(R.layout.actionbar_common_text_with_image_button, null));


        buttonLeft = (ImageButton) findViewById(R.id.buttonLeft);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        textViewTitle = (TMITextView) findViewById(R.id.textViewTitle);
        textViewTitle.setText("修改密码");

        // INVISIBLE rather than GONE keeps the button's space in the custom bar while hiding it
        // and blocking taps.
        buttonRight = (ImageButton) findViewById(R.id.buttonRight);
        buttonRight.setClickable(false);
        buttonRight.setVisibility(View.INVISIBLE);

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
        // Every launch from this screen plays the scale-in animation.
        this.overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
    }

    @Override
    public void finish() {
        super.finish();
        // Closing plays scale-out for this screen with no entry animation.
        this.overridePendingTransition(0, R.anim.scale_out);
    }
}
