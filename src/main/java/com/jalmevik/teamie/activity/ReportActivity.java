/*
 * Lets the user report a feed, team, comment or user for one of five reasons. The item type and id
 * arrive as intent extras. Tapping a reason row stores its number in selectedReason, and refreshUI
 * then shows the tick for that row alone. The report button sends nothing until a reason is
 * picked; after that it maps the reason number to its text and the type to a request object and
 * endpoint code, posts the report under a loading dialog and closes on success.
 */
package com.jalmevik.teamie.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.manager.ThemeManager;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestReportComment;
import com.jalmevik.teamie.protocol.request.RequestReportFeed;
import com.jalmevik.teamie.protocol.request.RequestReportTeam;
import com.jalmevik.teamie.protocol.request.RequestReportUser;
import com.jalmevik.teamie.protocol.response.ResponseToPost;
import com.jalmevik.teamie.util.CommonUtil;
import com.jalmevik.teamie.util.DialogUtil;
import com.jalmevik.teamie.util.PreferenceUtil;
import com.jalmevik.teamie.util.ToastUtil;
import com.jalmevik.teamie.view.base.TMITextView;

import org.apache.http.Header;

public class ReportActivity extends Activity {
	
	/**
	 * Values expected in the "type" extra; each one selects a request class and an endpoint code
	 * in the report handler.
	 */
	public static final int REPORT_TYPE_FEED = 1;
	public static final int REPORT_TYPE_TEAM = 2;
	public static final int REPORT_TYPE_COMMENT = 3;
	public static final int REPORT_TYPE_USER = 4;
	
	/**
	 * Read from the intent in onCreate; both default to 0 when the extra is missing.
	 */
	private int mType;
	private int mReportId;
	/**
	 * Set together with req from mType each time report is tapped with a reason chosen.
	 */
	private int mUri;
	private Object req;
	
	private RelativeLayout btnWasteMarketing;
	private RelativeLayout btnPornographic;
	private RelativeLayout btnIllegalCopy;
	private RelativeLayout btnSlander;
	private RelativeLayout btnOthers;
	private ImageView tickWasteMarketing;
	private ImageView tickPornographic;
	private ImageView tickIllegalCopy;
	private ImageView tickSlander;
	private ImageView tickOthers;
	
	/**
	 * 0 means no reason chosen yet; 1 to 5 match the five rows in the order their listeners are
	 * wired below and the cases of the reason switch.
	 */
	int selectedReason = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ThemeManager.setCurrentTheme(this);

		this.setContentView(R.layout.activity_report);
		
		this.setupActionBar();
		
		Intent intent = getIntent();
		mType = intent.getIntExtra("type", 0);
		mReportId = intent.getIntExtra("id", 0);
		
		// initUI must run before refreshUI and before the listeners below are attached, since both
		// use the views it looks up.
		this.initUI();
		this.refreshUI();
		
		RelativeLayout btnReport = (RelativeLayout) findViewById(R.id.btnReport);
		
		btnWasteMarketing.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				selectedReason = 1;
				refreshUI();
			}		
		});
		
		btnPornographic.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				selectedReason = 2;
				refreshUI();
			}		
		});
		
		btnIllegalCopy.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				selectedReason = 3;
				refreshUI();
			}		
		});
		
		// Example: tapping this row sets 4, refreshUI then shows only tickSlander, and a report
		// sends the case 4 reason text.
		btnSlander.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				selectedReason = 4;
				refreshUI();
			}		
		});
		
		btnOthers.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				selectedReason = 5;
				refreshUI();
			}		
		});
		
		btnReport.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// With no reason picked, only a toast is shown and nothing is sent.
				if(selectedReason == 0) {
					ToastUtil.show(ReportActivity.this, "请选择举报原因");
				}
				else {
					// The loading dialog stays up until one of the response callbacks calls
					// DialogUtil.finishDialog.
					DialogUtil.startLoadingDialog(ReportActivity.this, "正在发送举报");
					
					String reason = "";
					// Turns the number into the reason text the server receives. selectedReason
					// can only be 1 to 5 here, so one case always matches.
					switch(selectedReason){
					case 1: 
						reason = "垃圾营销";
						break;
					case 2:
						reason = "淫秽色情";
						break;
					case 3:
						reason = "抄袭内容";
						break;
					case 4:
						reason = "诽谤他人";
						break;
					case 5:
						reason = "其他原因";
						break;
					}
					
					// Each report type pairs a request class with its endpoint code. All of them
					// take the current user id from preferences, the reported item's id and the
					// reason text.
					switch(mType){
					case REPORT_TYPE_FEED:
						mUri = 109;
						req = new RequestReportFeed(PreferenceUtil.getCurrentUserId(), mReportId, reason);
						break;
					case REPORT_TYPE_TEAM:
						mUri = 111;
						req = new RequestReportTeam(PreferenceUtil.getCurrentUserId(), mReportId, reason);
						break;
					case REPORT_TYPE_COMMENT:
						mUri = 110;
						req = new RequestReportComment(PreferenceUtil.getCurrentUserId(), mReportId, reason);
						break;
					case REPORT_TYPE_USER:
						mUri = 244;
						req = new RequestReportUser(PreferenceUtil.getCurrentUserId(), mReportId, reason);
						break;
					}
					
					// This post keeps the activity open until the answer arrives, unlike the reply
					// screen, which closes when its request starts.
					NetworkUtil.asyncPost(mUri, req, new AsyncHttpResponseHandler(){
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							DialogUtil.finishDialog();
							String jsonData = new String(responseBody);
							Gson gson = new Gson();
							ResponseToPost resp = gson.fromJson(jsonData, ResponseToPost.class);
							// The thanks toast appears only for a parsed response with code 0, but
							// the screen closes after any successful HTTP response.
							if(resp != null && resp.getCode() == 0) {
								ToastUtil.show(ReportActivity.this, "举报成功！\n感谢您帮助我们维护 Club 环境！");
							}
							finish();
						}
						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							// On failure only the dialog is dismissed, so the screen stays open
							// with the chosen reason and report can be tapped again.
							DialogUtil.finishDialog();
						}
					});
				}
			}
		});
	}
	
	/**
	 * Caches the five reason rows and their tick images in fields for the listeners and refreshUI.
	 */
	private void initUI() {
		btnWasteMarketing = (RelativeLayout) findViewById(R.id.btnWasteMarketing);
		btnPornographic = (RelativeLayout) findViewById(R.id.btnPornographic);
		btnIllegalCopy = (RelativeLayout) findViewById(R.id.btnIllegalCopy);
		btnSlander = (RelativeLayout) findViewById(R.id.btnSlander);
		btnOthers = (RelativeLayout) findViewById(R.id.btnOthers);
		tickWasteMarketing = (ImageView) findViewById(R.id.tickWasteMarketing);
		tickPornographic = (ImageView) findViewById(R.id.tickPornographic);
		tickIllegalCopy = (ImageView) findViewById(R.id.tickIllegalCopy);
		tickSlander = (ImageView) findViewById(R.id.tickSlander);
		tickOthers = (ImageView) findViewById(R.id.tickOthers);
	}
	
	/**
	 * Hides all five ticks and then shows the one matching selectedReason, so at most one is
	 * visible; with 0, none is.
	 */
	private void refreshUI() {
		tickWasteMarketing.setVisibility(View.INVISIBLE);
		tickPornographic.setVisibility(View.INVISIBLE);
		tickIllegalCopy.setVisibility(View.INVISIBLE);
		tickSlander.setVisibility(View.INVISIBLE);
		tickOthers.setVisibility(View.INVISIBLE);

		if(selectedReason == 1)
			tickWasteMarketing.setVisibility(View.VISIBLE);
		if(selectedReason == 2)
			tickPornographic.setVisibility(View.VISIBLE);
		if(selectedReason == 3)
			tickIllegalCopy.setVisibility(View.VISIBLE);
		if(selectedReason == 4)
			tickSlander.setVisibility(View.VISIBLE);
		if(selectedReason == 5)
			tickOthers.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Installs a custom action bar with a left button that just closes the screen, a fixed title,
	 * and a hidden right button.
	 */
	private void setupActionBar() {
		
		this.getActionBar().setDisplayHomeAsUpEnabled(false);
		this.getActionBar().setDisplayShowHomeEnabled(false);
		this.getActionBar().setHomeButtonEnabled(false);
		this.getActionBar().setDisplayShowTitleEnabled(false);
		this.getActionBar().setDisplayShowCustomEnabled(true);
		this.getActionBar().setCustomView(
				LayoutInflater.from(this).inflate(R.layout.actionbar_common_text_with_image_button, null));

		ImageButton buttonLeft = (ImageButton) this.findViewById(R.id.buttonLeft);
		buttonLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		TMITextView textViewTitle = (TMITextView) this
				.findViewById(R.id.textViewTitle);
		textViewTitle.setText("举报");
		
		ImageButton buttonRight = (ImageButton) this
				.findViewById(R.id.buttonRight);
		// INVISIBLE rather than GONE keeps the button's space in the layout, so the other action
		// bar views keep their positions.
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
		// Activities launched from here scale in while this screen stays still.
		overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
	}

	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish so the scale-out animation replaces the default exit transition,
		// including the close after a successful report.
		overridePendingTransition(0, R.anim.scale_out);
	}
}
