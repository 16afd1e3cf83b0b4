/*
 * Shows a single on/off switch for a team's notifications and saves the choice. onCreate reads the
 * team id and current state from the intent, where status 1 means on. Each tap on the switch
 * layout flips enableNotify and calls refreshUI to redraw it. Saving sets result code 8 with the
 * chosen value, then posts RequestUpdateEnableNotify. The screen closes as soon as the request
 * starts, and the outcome is reported only through toasts.
 */
package com.jalmevik.teamie.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.manager.ThemeManager;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestUpdateEnableNotify;
import com.jalmevik.teamie.protocol.response.ResponseToPost;
import com.jalmevik.teamie.util.CommonUtil;
import com.jalmevik.teamie.util.CommonViewUtil;
import com.jalmevik.teamie.util.PreferenceUtil;
import com.jalmevik.teamie.util.ToastUtil;
import com.jalmevik.teamie.view.base.TMIButton;
import com.jalmevik.teamie.view.base.TMITextView;

import org.apache.http.Header;

public class EditPersonalitySetting extends Activity {

    /**
     * State shared by the tap handler, refreshUI and the save handler; the switch's look is
     * derived from it alone.
     */
    private boolean enableNotify = false;
    private ImageView button_slide;
    private RelativeLayout layoutChangeNotice;
    private int mTeamId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	ThemeManager.setCurrentTheme(this);
	setContentView(R.layout.activity_edit_personality_setting);
	setupActionBar();

	Intent intent = getIntent();
	mTeamId = intent.getIntExtra("teamId", 0);
	// Any status other than 1, including a missing extra, starts with notifications off.
	enableNotify = intent.getIntExtra("status", 0) == 1 ? true : false;

	initUI();
	// refreshUI must run after initUI, since it uses the views that initUI looks up.
	refreshUI();
	layoutChangeNotice.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		enableNotify = !enableNotify;
		refreshUI();
	    }
	});
    }

    private void initUI() {
	button_slide = (ImageView) this.findViewById(R.id.button_slide);
	layoutChangeNotice = (RelativeLayout) findViewById(R.id.switchButton_changeNotice);
    }

    private void refreshUI() {
	// The switch is drawn by swapping the track background and moving a 24dp knob, inset 1dp on
	// each side, to the right edge for on or the left edge for off. New LayoutParams are built
	// each time, so the knob never carries both alignment rules.
	if (enableNotify) {
	    layoutChangeNotice.setBackgroundResource(R.drawable.shape_background_switch_button_on);
	    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(CommonViewUtil.dp2Px(24), CommonViewUtil.dp2Px(24));
	    // -1 is RelativeLayout.TRUE, which turns the rule on.
	    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
	    lp.setMargins(CommonViewUtil.dp2Px(1), CommonViewUtil.dp2Px(1), CommonViewUtil.dp2Px(1), CommonViewUtil.dp2Px(1));
	    button_slide.setLayoutParams(lp);
	} else {
	    layoutChangeNotice.setBackgroundResource(R.drawable.shape_background_switch_button_off);
	    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(CommonViewUtil.dp2Px(24), CommonViewUtil.dp2Px(24));
	    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
	    lp.setMargins(CommonViewUtil.dp2Px(1), CommonViewUtil.dp2Px(1), CommonViewUtil.dp2Px(1), CommonViewUtil.dp2Px(1));
	    button_slide.setLayoutParams(lp);
	}
    }

    private void setupActionBar() {
	getActionBar().setDisplayHomeAsUpEnabled(false);
	getActionBar().setDisplayShowHomeEnabled(false);
	getActionBar().setHomeButtonEnabled(false);
	getActionBar().setDisplayShowTitleEnabled(false);

	getActionBar().setDisplayShowCustomEnabled(true);
	getActionBar().setCustomView(LayoutInflater.from(this).inflate(R.layout.actionbar_common_text, null));

	TMIButton buttonLeft = (TMIButton) findViewById(R.id.buttonLeft);
	buttonLeft.setText("取消");
	buttonLeft.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		finish();
	    }
	});

	TMITextView textViewTitle = (TMITextView) findViewById(R.id.textViewTitle);
	textViewTitle.setText("个性设置");

	TMIButton buttonRight = (TMIButton) findViewById(R.id.buttonRight);
	buttonRight.setText("保存");
	buttonRight.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		Intent intent = new Intent();
		// The caller receives the choice as 1 or 0 under enableNotify with result code 8, before
		// the server has answered.
		intent.putExtra("enableNotify", enableNotify ? 1 : 0);
		setResult(8, intent);

		// The same 1/0 value goes to the server for the current user and the team from the intent.
		RequestUpdateEnableNotify req = new RequestUpdateEnableNotify(PreferenceUtil.getCurrentUserId(), mTeamId, enableNotify ? 1 : 0);
		NetworkUtil.asyncPost(247, req, new AsyncHttpResponseHandler() {

		    @Override
		    public void onStart() {
			super.onStart();
			finish();
		    }

		    @Override
		    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String responseData = new String(responseBody);
			ResponseToPost resp = new Gson().fromJson(responseData, ResponseToPost.class);
			// Only code 0 counts as success; a null parse result or any other code shows the
			// generic error toast.
			if (resp != null && resp.getCode() == 0) {
			    ToastUtil.show(EditPersonalitySetting.this, "设置成功");
			} else {
			    ToastUtil.show(EditPersonalitySetting.this, "服务器错误，请稍后再试");
			}
		    }

		    @Override
		    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			// On a transport failure the raw HTTP status code is passed to ToastUtil.
			ToastUtil.show(EditPersonalitySetting.this, statusCode);
		    }
		});
	    }
	});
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
	// Closing plays scale_out, including the finish triggered from the request's onStart.
	overridePendingTransition(0, R.anim.scale_out);
    }
}
