/*
 * Shows the start screen from which a user logs in or signs up, choosing between an invite-code
 * form and plain login and sign-up buttons according to a welcome-info request. onCreate starts an
 * app-version check, which may store a force-update flag and open an update dialog, and also reads
 * that stored flag itself. Each button handler rechecks the flag before navigating, so a pending
 * forced update blocks login and sign-up. The invite-code path posts the code and opens
 * SignUpActivity only when the server answers with code 0. Back sends the user to the home screen,
 * and every activity started from here gets a scale-in transition.
 */
package com.jalmevik.teamie.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.manager.ThemeManager;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestCheckAndroidAppVersion;
import com.jalmevik.teamie.protocol.request.RequestCheckInviteCode;
import com.jalmevik.teamie.protocol.request.RequestLogOutMobile;
import com.jalmevik.teamie.protocol.response.ResponseCheckAndroidAppVersion;
import com.jalmevik.teamie.protocol.response.ResponseGetWelcomeInfo0;
import com.jalmevik.teamie.protocol.response.ResponseToPost;
import com.jalmevik.teamie.util.CommonUtil;
import com.jalmevik.teamie.util.PreferenceUtil;
import com.jalmevik.teamie.util.StatisticsUtil;
import com.jalmevik.teamie.util.ToastUtil;
import com.jalmevik.teamie.util.UpdateAPKUtil;
import com.jalmevik.teamie.view.base.TMIEditTextNoUnderLine;
import com.jalmevik.teamie.view.base.TMITextView;

import org.apache.http.Header;

public class WelcomeActivity extends Activity {

    TMITextView textViewWelcomeThereAre;
    TMITextView textViewWelcomeHowMany;
    RelativeLayout layoutWelcomeJoinedClub;
    TMITextView textViewWelcomePeopleJoined;
    ImageView imageViewWelcomeClub;
    ImageView imageViewAppBigLogo;
    TMITextView btnLogin;
    RelativeLayout btnSignUp;
    TMITextView txtSignUp;
    TMIEditTextNoUnderLine edtInviteCode;
    ImageView loadingIcon;
    RotateAnimation loadingRotate;
    String inviteCode;
    /**
     * Starts at 1 and is overwritten from the welcome-info response. A value above 0 shows the
     * invite-code form, exactly 0 shows the two plain buttons, and a negative value leaves the
     * layout that onCreate set.
     */
    int mNeedsInviteCode = 1;
    LinearLayout linearLayoutLoginAndSignUp;
    TMITextView btnLoginWithoutInviteCode;
    TMITextView btnSignUpWithoutInviteCode;
    //动态传值
    public static String getVersion;
    public static String updateMessage;
    public static String clientVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, which is why both window
        // calls come before the layout is inflated.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ThemeManager.setCurrentTheme(this);
        setContentView(R.layout.activity_welcome);

        //版本判断
        checkUpdate();
        // The stored force-update flag is read here synchronously, so it reflects whatever an
        // earlier check saved. The check started just above completes later and may open the
        // dialog a second time, this time with version details.
        if (PreferenceUtil.getForceUpdateStatus()) {
            UpdateAPKUtil.setupForceUpdateDialog(this);
        }
        //登录过期检测
        if (getIntent().getIntExtra("forceLogout", 0) > 0) {
            ToastUtil.show(this, "登录凭证已失效，请重新登陆");
            RequestLogOutMobile req = new RequestLogOutMobile(PreferenceUtil.getCurrentUserId());
            NetworkUtil.asyncPost(this, 88, req, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                }
            });
        }

        //id
        textViewWelcomeThereAre = (TMITextView) findViewById(R.id.textViewWelcomePrefix);
        textViewWelcomeHowMany = (TMITextView) findViewById(R.id.textViewWelcome);
        layoutWelcomeJoinedClub = (RelativeLayout) findViewById(R.id.layoutWelcomeSuffix);
        imageViewAppBigLogo = (ImageView) findViewById(R.id.imageViewAppName);
        textViewWelcomePeopleJoined = (TMITextView) findViewById(R.id.text_welcome_page);
        imageViewWelcomeClub = (ImageView) findViewById(R.id.club_title_welcome_page);
        btnLogin = (TMITextView) findViewById(R.id.btn_login_welcome_page);
        btnSignUp = (RelativeLayout) findViewById(R.id.btn_sign_up_welcome_page);
        txtSignUp = (TMITextView) findViewById(R.id.txt_sign_up_welcome_page);
        edtInviteCode = (TMIEditTextNoUnderLine) findViewById(R.id.edt_invite_code);
        loadingIcon = (ImageView) findViewById(R.id.loading_sign_in);
        linearLayoutLoginAndSignUp = (LinearLayout) findViewById(R.id.linearLayoutLoginAndSignUp);
        btnLoginWithoutInviteCode = (TMITextView) findViewById(R.id.btnLoginWithoutInviteCode);
        btnSignUpWithoutInviteCode = (TMITextView) findViewById(R.id.btnSignUpWithoutInviteCode);
        //代码控制可见状态
        linearLayoutLoginAndSignUp.setVisibility(View.VISIBLE);
        btnLogin.setVisibility(View.INVISIBLE);
        btnSignUp.setVisibility(View.INVISIBLE);
        edtInviteCode.setVisibility(View.INVISIBLE);

        //btn loading rotate
        loadingRotate = new RotateAnimation(0f, 150 * 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lin = new LinearInterpolator();
        loadingRotate.setInterpolator(lin);
        loadingRotate.setDuration(100000);


        //login
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PreferenceUtil.getForceUpdateStatus()) {
                    UpdateAPKUtil.setupForceUpdateDialog(WelcomeActivity.this);
                } else {
                    Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
                    startActivity(intent);
                }

            }
        });
        btnLoginWithoutInviteCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PreferenceUtil.getForceUpdateStatus()) {
                    UpdateAPKUtil.setupForceUpdateDialog(WelcomeActivity.this);
                } else {
                    Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
                    startActivity(intent);
                }

            }
        });
        //singup
        btnSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PreferenceUtil.getForceUpdateStatus()) {
                    UpdateAPKUtil.setupForceUpdateDialog(WelcomeActivity.this);
                } else {
                    // Only a code of exactly six characters is sent. For example, "12345" or
                    // "1234567" is rejected locally with an error toast and no request is made.
                    inviteCode = edtInviteCode.getText().toString();
                    if (inviteCode.length() != 6) {
                        ToastUtil.show(getApplicationContext(), "邀请码错误");

                    } else {

                        // Swaps the button label for the spinning icon while the check is in
                        // flight; both callbacks below undo this.
                        txtSignUp.setVisibility(View.INVISIBLE);
                        loadingIcon.setVisibility(View.VISIBLE);
                        loadingIcon.startAnimation(loadingRotate);
                        RequestCheckInviteCode req = new RequestCheckInviteCode(inviteCode);
                        NetworkUtil.asyncPost(WelcomeActivity.this, 77, req, new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                // The body is decoded with the platform default charset before
                                // Gson maps it onto ResponseToPost.
                                String jsonData = new String(responseBody);
                                Gson gson = new Gson();
                                ResponseToPost resp = gson.fromJson(jsonData, ResponseToPost.class);
                                // Only code 0 opens SignUpActivity, passing type 1 and the checked
                                // code. Code 1000 also clears the field, while 4009 and 4010 keep
                                // the entry. A null result or any other code shows no toast.
                                if (resp != null && resp.getCode() == 0) {
                                    ToastUtil.show(getApplicationContext(), "验证成功");
                                    // Clearing the field before leaving means the form is empty if
                                    // the user comes back to this screen.
                                    edtInviteCode.setText("");
                                    Intent intent = new Intent(WelcomeActivity.this, SignUpActivity.class);
                                    intent.putExtra("type", 1);
                                    intent.putExtra("inviteCode", inviteCode);
                                    startActivity(intent);
                                } else if (resp != null && resp.getCode() == 1000) {
                                    ToastUtil.show(getApplicationContext(), "邀请码错误");
                                    edtInviteCode.setText("");
                                } else if (resp != null && resp.getCode() == 4009) {
                                    ToastUtil.show(getApplicationContext(), "邀请码已被使用");
                                } else if (resp != null && resp.getCode() == 4010) {
                                    ToastUtil.show(getApplicationContext(), "邀请码已过期");
                                }
                                // Runs after every branch above, so the button is restored even
                                // when no toast was shown. setAnimation(null) detaches the
                                // rotation before the icon is hidden.
                                txtSignUp.setVisibility(View.VISIBLE);
                                loadingIcon.setAnimation(null);
                                loadingIcon.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                ToastUtil.show(getApplicationContext(), "网络错误！");
                                txtSignUp.setVisibility(View.VISIBLE);
                                loadingIcon.setAnimation(null);
                                loadingIcon.setVisibility(View.INVISIBLE);
                            }
                        });
                    }
                }


            }
        });
        //singup
        btnSignUpWithoutInviteCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PreferenceUtil.getForceUpdateStatus()) {
                    UpdateAPKUtil.setupForceUpdateDialog(WelcomeActivity.this);
                } else {
                    // Without an invite code, SignUpActivity gets the same type 1 as the invite
                    // path but an empty inviteCode extra.
                    StatisticsUtil.markShowSignUpPage(WelcomeActivity.this);
                    Intent intent = new Intent(WelcomeActivity.this, SignUpActivity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("inviteCode", "");
                    startActivity(intent);
                }
            }
        });

        //load welcome info
        NetworkUtil.asyncGet(4000, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String jsonData = new String(responseBody);
                Gson gson = new Gson();
                ResponseGetWelcomeInfo0 resp = gson.fromJson(jsonData, ResponseGetWelcomeInfo0.class);
                if (resp != null) {
                    // A non-null response always shows the big logo and hides the welcome texts;
                    // layoutWelcomeJoinedClub is made visible only on the invite-code branch. A
                    // null response changes nothing.
                    mNeedsInviteCode = resp.needsInviteCode;
                    imageViewAppBigLogo.setVisibility(View.VISIBLE);
                    textViewWelcomeThereAre.setVisibility(View.INVISIBLE);
                    textViewWelcomeHowMany.setVisibility(View.INVISIBLE);
                    imageViewWelcomeClub.setVisibility(View.INVISIBLE);
                    textViewWelcomePeopleJoined.setVisibility(View.INVISIBLE);
                    if (mNeedsInviteCode > 0) {
                        linearLayoutLoginAndSignUp.setVisibility(View.INVISIBLE);
                        btnLogin.setVisibility(View.VISIBLE);
                        btnSignUp.setVisibility(View.VISIBLE);
                        edtInviteCode.setVisibility(View.VISIBLE);
                        layoutWelcomeJoinedClub.setVisibility(View.VISIBLE);
                    } else if (mNeedsInviteCode == 0) {
                        linearLayoutLoginAndSignUp.setVisibility(View.VISIBLE);
                        btnLogin.setVisibility(View.INVISIBLE);
                        btnSignUp.setVisibility(View.INVISIBLE);
                        edtInviteCode.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On failure the plain buttons set in onCreate stay in place, and only the logo is
                // added.
                textViewWelcomeThereAre.setVisibility(View.INVISIBLE);
                textViewWelcomeHowMany.setVisibility(View.INVISIBLE);
                layoutWelcomeJoinedClub.setVisibility(View.INVISIBLE);
                imageViewAppBigLogo.setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * 拦截手机Key事件
     */

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back does not finish this activity. It opens the home screen as a new task, so this
        // screen remains in its task, and the overridden startActivity applies the scale-in
        // transition to this home intent too.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }
        return false;

    }

    private void checkUpdate() {
        // Stores the installed versionName in the static field before the request. It is then
        // available both to the request parameters and to the dialog opened from the callback.
        clientVersion = getVersion();//get current version

        // Stays empty if the package lookup fails. The channel string is read from the application
        // meta-data and sent as the last request parameter.
        String sourceChannel = "";
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(
                    getPackageName(), PackageManager.GET_META_DATA);
            sourceChannel = appInfo.metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }
        NetworkUtil.asyncGetWithoutToken(115,
                new RequestCheckAndroidAppVersion(
                        clientVersion, android.os.Build.MODEL, "android",
                        android.os.Build.DISPLAY, android.os.Build.VERSION.RELEASE,
                        sourceChannel
                ).getParams(),
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        String jsonData = new String(responseBody);
                        Gson gson = new Gson();
                        ResponseCheckAndroidAppVersion resp = gson.fromJson(jsonData, ResponseCheckAndroidAppVersion.class);
                        // The static fields and the force-update flag change only when both the
                        // latest version and the update content are present; otherwise the flag
                        // stored earlier is kept. shouldForceUpdate above 0 stores the flag and
                        // opens the dialog with the current version, latest version and content,
                        // while 0 or less clears it.
                        if (resp.getLatestAndroidVersion() != null && resp.getUpdateContent() != null) {
                            updateMessage = resp.getUpdateContent();
                            getVersion = resp.getLatestAndroidVersion();
                            if (resp.getShouldForceUpdate() > 0) {
                                PreferenceUtil.setForceUpdate();
                                UpdateAPKUtil.setupForceUpdateDialog(WelcomeActivity.this, clientVersion, getVersion, updateMessage);
                            } else {
                                PreferenceUtil.resetForceUpdate();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        //nothing to do
                    }
                }
        );

    }

    /**
     * 获取版本名称
     */
    private String getVersion() {
        // Returns the installed versionName, or an empty string when the package lookup throws.
        String versionName = "";
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            versionName = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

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
        // Every start from this activity, including the login, sign-up and home intents, gets the
        // scale_in enter animation, with no_anim for the outgoing screen.
        super.startActivity(intent);
        overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
    }

    @Override
    public void finish() {
        super.finish();
        // Leaving applies the scale_out exit animation; 0 means no enter animation for the screen
        // underneath.
        overridePendingTransition(0, R.anim.scale_out);
    }

}
