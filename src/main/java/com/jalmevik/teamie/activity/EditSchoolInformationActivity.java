/*
 * Collects a school, an optional department and an entrance year, and sends them in one update
 * request. An optional serialized UserModel prefills the school and year labels and supplies
 * fallbacks on submit. With "type" 0 both school and year are required, Back and the left button
 * are blocked, and success leads on to interest selection; with type 1 either field suffices,
 * cancelling is allowed, and the choice is returned as result 7. The school pick arrives through
 * onNewIntent, which reruns initUI to redraw labels and rebind listeners, while the department and
 * year pickers return through onActivityResult keyed on the result code.
 */
package com.jalmevik.teamie.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.manager.ThemeManager;
import com.jalmevik.teamie.model.UserModel;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestUpdateUserSchoolInfo;
import com.jalmevik.teamie.protocol.response.ResponseToPost;
import com.jalmevik.teamie.protocol.response.ResponseUpdateUserSchoolInfo;
import com.jalmevik.teamie.util.CommonUtil;
import com.jalmevik.teamie.util.DialogUtil;
import com.jalmevik.teamie.util.PreferenceUtil;
import com.jalmevik.teamie.util.ToastUtil;
import com.jalmevik.teamie.view.base.TMITextView;

import org.apache.http.Header;

public class EditSchoolInformationActivity extends Activity {
    RelativeLayout layoutSelectUniversity;
    RelativeLayout layoutSelectMajor;
    RelativeLayout layoutSelectEntranceYear;
    TMITextView textViewValueUniversity;
    TMITextView textViewValueMajor;
    TMITextView textViewValueEntranceYear;
    RelativeLayout btnSubmit;
    /**
     * Gates the department picker. initUI sets it only once a school has arrived via onNewIntent,
     * and submit recomputes it from mSelectedSchoolName, so a school known only from mUserInfo
     * does not count.
     */
    boolean isUniversitySelected = false;
    boolean isDepartmentSelected = true;
    /**
     * Recomputed from enrollmentYear on submit, so that value, not the one set in
     * onActivityResult, decides completion.
     */
    boolean isTimeSelected = false;
    /**
     * -1 means no school was picked on this screen, and submit then falls back to the stored
     * school id; the department id stays -1 in the request when none was picked.
     */
    private int mSelectedSchoolId = -1;
    private String mSelectedSchoolName;
    private int mSelectedDepartmentId = -1;
    private String mSelectedDepartmentName;
    /**
     * -1 until the year picker returns; a 0 from the picker means unset.
     */
    private int enrollmentYear = -1;
    /**
     * Read from the "type" extra with a default of 0; it decides the back key, the left button,
     * the completion rule and what happens after a successful save.
     */
    private int type;
    /**
     * May be null from the intent; initUI then replaces it with an empty UserModel so the submit
     * fallbacks always have an object to read.
     */
    private UserModel mUserInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeManager.setCurrentTheme(this);
        setContentView(R.layout.activity_signup_select_activity);

        // Read before setupActionBar, which shows or hides the left button based on it.
        type = getIntent().getIntExtra("type", 0);

        mUserInfo = (UserModel) getIntent().getSerializableExtra("UserInfo");

        setupActionBar();

        initUI();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // -1 when the intent carries no SchoolId; a change of school also drops the department,
        // since the department belongs to the old school.
        int newSchoolId = intent.getIntExtra("SchoolId", -1);
        if (newSchoolId != mSelectedSchoolId) {
            // A department belongs to its school, so it is cleared when the school changes.
            mSelectedDepartmentId = -1;
            mSelectedDepartmentName = null;
            textViewValueMajor.setText("未设置");
        }
        mSelectedSchoolId = newSchoolId;
        mSelectedSchoolName = intent.getStringExtra("SchoolName");
        // Re-running initUI shows the new school name and sets isUniversitySelected, which unlocks
        // the department picker.
        initUI();
    }

    /**
     * Runs from onCreate and again after every new school, so it re-finds the views and rebinds
     * all listeners from the current field values each time.
     */
    private void initUI() {
        layoutSelectUniversity = (RelativeLayout) findViewById(R.id.layoutSelectUniversity);

        layoutSelectMajor = (RelativeLayout) findViewById(R.id.layoutSelectMajor);
        layoutSelectEntranceYear = (RelativeLayout) findViewById(R.id.layoutSelectEntranceYear);
        textViewValueUniversity = (TMITextView) findViewById(R.id.textViewValueUniversity);
        textViewValueMajor = (TMITextView) findViewById(R.id.textViewValueMajor);
        textViewValueEntranceYear = (TMITextView) findViewById(R.id.textViewValueEntranceYear);

        // 学校，年级信息
        String schoolName = "";
        int currentEnrollmentYear = 0;
        if (mUserInfo != null) {
            schoolName = mUserInfo.getSchoolName();
            currentEnrollmentYear = mUserInfo.getEnrollmentYear();
        } else {
            mUserInfo = new UserModel();
        }

        // 如果传来了新选择的学校
        if (mSelectedSchoolId > 0 && mSelectedSchoolName != null && !mSelectedSchoolName.equals("")) {
            isUniversitySelected = true;
            textViewValueUniversity.setText(mSelectedSchoolName);
        } else {
            textViewValueUniversity.setText(schoolName == null || schoolName.equals("") ? "未设置" : schoolName);
        }

        // 当前的入学年份
        textViewValueEntranceYear.setText(currentEnrollmentYear > 0 ? "" + currentEnrollmentYear : "未设置");

        layoutSelectUniversity.setOnClickListener(clickListener);
        layoutSelectMajor.setOnClickListener(clickListener);
        layoutSelectEntranceYear.setOnClickListener(clickListener);
        btnSubmit = (RelativeLayout) findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Completion depends only on picks made on this screen, not on values already
                // stored in mUserInfo.
                isUniversitySelected = mSelectedSchoolName != null && !mSelectedSchoolName.equals("");
                isTimeSelected = enrollmentYear > 0;

                final boolean isCompleted;
                // Example: with only a year picked, type 1 is complete (OR) and the school falls
                // back to the stored one below, while type 0 shows "请完善你的信息".
                if (type == 0) {
                    isCompleted = isUniversitySelected && isTimeSelected;
                } else {
                    isCompleted = isUniversitySelected || isTimeSelected;
                }
                if (isCompleted) {
                    DialogUtil.startChangingDialog(EditSchoolInformationActivity.this);
                    // Unpicked school and year fall back to mUserInfo, so the request carries a
                    // school and a year even when only one was picked; the department id is sent
                    // as -1 when none was picked.
                    mSelectedSchoolId = mSelectedSchoolId > 0 ? mSelectedSchoolId : mUserInfo.getSchoolId();
                    mSelectedSchoolName = mSelectedSchoolName == null || mSelectedSchoolName.equals("") ? mUserInfo.schoolName
                            : mSelectedSchoolName;
                    enrollmentYear = enrollmentYear > 0 ? enrollmentYear : mUserInfo.getEnrollmentYear();
                    RequestUpdateUserSchoolInfo req = new RequestUpdateUserSchoolInfo(PreferenceUtil.getCurrentUserId(),
                            mSelectedSchoolId, mSelectedDepartmentId, enrollmentYear, 1);
                    // Posted under request code 213 with the current user id from preferences; the
                    // last constructor argument is fixed at 1.
                    NetworkUtil.asyncPost(213, req, new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            DialogUtil.finishDialog();
                            // An empty body or unparsable JSON only closes the dialog and leaves
                            // the screen open with no message.
                            if (responseBody == null) {
                                return;
                            }
                            String jsonData = new String(responseBody);

                            Gson gson = new Gson();
                            ResponseUpdateUserSchoolInfo resp;
                            try {
                                resp = gson.fromJson(jsonData, ResponseUpdateUserSchoolInfo.class);
                            } catch (JsonParseException e) {
                                return;
                            }
                            // When the body has results, only the first result's time message, if
                            // non-empty, is toasted; no school id is stored and the screen stays
                            // open.
                            if (resp != null && resp.getResults() != null) {
                                if (resp.getResults().get(0).getTimeMessage() != null && !resp.getResults().get(0).getTimeMessage().equals("")) {
                                    ToastUtil.show(EditSchoolInformationActivity.this, resp.getResults().get(0).getTimeMessage());
                                }
                            } else {
                                // Without results, the same JSON is parsed again as ResponseToPost
                                // so its code can be read.
                                ResponseToPost responseToPost = gson.fromJson(jsonData, ResponseToPost.class);
                                if (responseToPost == null) {
                                    return;
                                }
                                if (responseToPost.getCode() == 0) {
                                    // Code 0 stores the school id locally before branching, so
                                    // both types save it.
                                    PreferenceUtil.setCurrentSchoolId(mSelectedSchoolId);
                                    if (type == 0) {
                                        // 去选择兴趣页面
                                        PreferenceUtil.setGoToSelectCategory();
                                        Intent intent = new Intent(EditSchoolInformationActivity.this,
                                                SelectInterestedCategoryActivity.class);
                                        startActivity(intent);

                                    } else {
                                        Intent intent = new Intent();
                                        intent.putExtra("schoolId", mSelectedSchoolId);
                                        intent.putExtra("schoolName", mSelectedSchoolName);
                                        intent.putExtra("departmentId", mSelectedDepartmentId);
                                        intent.putExtra("departmentName", mSelectedDepartmentName);
                                        intent.putExtra("enrollmentYear", enrollmentYear);
                                        // Other types return result code 7 carrying the ids, names
                                        // and year that were sent.
                                        setResult(7, intent);
                                        finish();
                                    }
                                } else {
                                    ToastUtil.show(EditSchoolInformationActivity.this, "服务器错误");
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            // A network failure only closes the dialog; the user stays here and
                            // can submit again.
                            DialogUtil.finishDialog();
                        }
                    });
                } else {
                    if (type == 0) {
                        ToastUtil.show(EditSchoolInformationActivity.this, "请完善你的信息");
                    } else {
                        finish();
                    }
                }
            }
        });
    }

    /**
     * As an instance field it is assigned at construction, so it is already set when onCreate
     * calls initUI. Every picker uses request code 1, so onActivityResult tells them apart by
     * result code.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layoutSelectUniversity:
                    // 去选择学校页面
                    Intent intent = new Intent(EditSchoolInformationActivity.this, SelectSchoolActivity.class);
                    startActivityForResult(intent, 1);
                    break;

                case R.id.layoutSelectMajor: // 到选择学院页面
                    // Needs a school picked on this screen; its id and the current department (-1
                    // for none) are passed as "School" and "Default".
                    if (isUniversitySelected) {
                        Intent intent2 = new Intent(EditSchoolInformationActivity.this, SelectDepartmentActivity.class);
                        intent2.putExtra("School", mSelectedSchoolId);
                        intent2.putExtra("Default", mSelectedDepartmentId);
                        startActivityForResult(intent2, 1);
                    } else {
                        ToastUtil.show(getApplicationContext(), "请先选择学校");
                    }
                    break;

                case R.id.layoutSelectEntranceYear: // 到选择年级页面
                    Intent intent3 = new Intent(EditSchoolInformationActivity.this, SelectEnrollmentYearActivity.class);
                    // Passes the current pick, which is -1 when no year has been chosen yet.
                    intent3.putExtra("enrollmentYear", enrollmentYear);
                    startActivityForResult(intent3, 1);
                    break;
                default:
                    break;

            }

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 3 carries a department and 4 a year; any other result code is ignored here.
        switch (resultCode) {

            case 3:
                // 获得返回结果
                if (data.getStringExtra("DepartmentName") != null) {
                    mSelectedDepartmentName = data.getStringExtra("DepartmentName");
                    textViewValueMajor.setText(mSelectedDepartmentName);
                }
                mSelectedDepartmentId = data.getIntExtra("DepartmentId", -1);
                if (!textViewValueMajor.getText().toString().equals("")
                        && !textViewValueMajor.getText().toString().equals("未设置")) {

                    isDepartmentSelected = true;
                }
                break;
            case 4:
                // A 0 year resets the label to "未设置"; any other year is shown with the " 年"
                // suffix.
                enrollmentYear = data.getIntExtra("enrollmentYear", 0);
                if (enrollmentYear != 0) {
                    textViewValueEntranceYear.setText(enrollmentYear + " 年");
                    isTimeSelected = true;
                } else {
                    textViewValueEntranceYear.setText("未设置");
                }
                break;
            default:
                break;
        }
    }

    private void setupActionBar() {
        getActionBar().setDisplayHomeAsUpEnabled(false);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setHomeButtonEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setCustomView(
                LayoutInflater.from(this).inflate(R.layout.actionbar_common_text_with_image_button, null));

        // 左侧按钮

        ImageButton buttonLeft = (ImageButton) findViewById(R.id.buttonLeft);
        // Only type 1 gets a visible, working left button that closes the screen.
        if (type == 1) {
            buttonLeft.setClickable(true);
            buttonLeft.setVisibility(View.VISIBLE);
            buttonLeft.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            buttonLeft.setClickable(false);
            buttonLeft.setVisibility(View.INVISIBLE);
        }

        // 中间标题TextView
        TMITextView textViewTitle = (TMITextView) findViewById(R.id.textViewTitle);
        textViewTitle.setText("设置你的学校");

        // 右侧按钮
        ImageButton buttonRight = (ImageButton) findViewById(R.id.buttonRight);
        // The right button has no role on this screen and stays hidden and unclickable.
        buttonRight.setVisibility(View.INVISIBLE);
        buttonRight.setClickable(false);

    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // For any type other than 1, every key press returns false without reaching Activity's
        // default handling, so Back does not close the screen.
        if (type == 1) {
            return super.onKeyDown(keyCode, event);
        }
        return false;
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
        super.finish();
        overridePendingTransition(0, R.anim.scale_out);
    }
}
