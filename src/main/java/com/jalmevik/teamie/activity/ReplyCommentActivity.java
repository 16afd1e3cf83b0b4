/*
 * Lets the user type a reply to one floor of a feed and posts it to the server. onCreate reads the
 * feed id, floor and author name from the launching intent, builds the custom action bar, then
 * watches the text box so the publish button is live only while it holds text. Publishing hands
 * the text and floor back to the caller as the activity result, posts the comment asynchronously,
 * and closes the screen as soon as the request starts, so the outcome appears only as a status bar
 * notification. Cancel and the back key open a reminder dialog when text has been typed and close
 * straight away otherwise.
 */
package com.jalmevik.teamie.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.manager.ThemeManager;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestCreateFeedComment;
import com.jalmevik.teamie.protocol.response.ResponseGetEditComment;
import com.jalmevik.teamie.util.CommonUtil;
import com.jalmevik.teamie.util.DialogUtil;
import com.jalmevik.teamie.util.PreferenceUtil;
import com.jalmevik.teamie.util.StatisticsUtil;
import com.jalmevik.teamie.util.StatusBarUtil;
import com.jalmevik.teamie.view.base.TMIButton;
import com.jalmevik.teamie.view.base.TMITextView;

import org.apache.http.Header;

public class ReplyCommentActivity extends Activity {
	
	private EditText editComment;
	/**
	 * Text captured at the moment publish is tapped; the same string goes into both the result
	 * intent and the server request.
	 */
	private String mComment;
	/**
	 * Filled from intent extras in onCreate; the feed id and floor fall back to 0 when their
	 * extras are absent.
	 */
	private int targetFeedId;
	private int targetFloor;
	private String toUserName;
	
	/**
	 * Assigned in setupActionBar and read by the text watcher, so setupActionBar must run before
	 * any text change can fire.
	 */
	private TMIButton buttonRight;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ThemeManager.setCurrentTheme(this);

		this.setContentView(R.layout.activity_reply_comment);
		
		editComment=(EditText) this.findViewById(R.id.textViewComposeText);
		this.toUserName=getIntent().getStringExtra("feedUser");
		this.targetFeedId=getIntent().getIntExtra("feedId", 0);
		this.targetFloor=getIntent().getIntExtra("floor", 0);
		// Must come before the watcher is attached below, because afterTextChanged dereferences
		// buttonRight, which this call assigns.
		this.setupActionBar();
			
		
		//add text changed listener for EditText editComment
		editComment.addTextChangedListener(new TextWatcher(){

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {	
				
			}

			@Override
			public void afterTextChanged(Editable s) {

			    // Empty text greys out and disables publish; any character re-enables it with
			    // white text, so a reply of only spaces is still accepted.
			    if (s == null || s.length()==0) {
			    	buttonRight.setClickable(false);
			    	buttonRight.setEnabled(false);
			        buttonRight.setTextColor(Color.GRAY);
			    } else {
			        buttonRight.setEnabled(true);
			        buttonRight.setClickable(true);
			    	buttonRight.setTextColor(Color.WHITE);
			    }
			}
			
		});
	}
	
	/**
	 * Replaces the standard action bar with a custom two-line layout holding a cancel button, a
	 * title naming the replied-to user, a subtitle with the floor number, and the publish button.
	 */
	private void setupActionBar()
	{
		this.getActionBar().setDisplayHomeAsUpEnabled(false); 
		this.getActionBar().setDisplayShowHomeEnabled(false); 
		this.getActionBar().setHomeButtonEnabled(false);
		this.getActionBar().setDisplayShowTitleEnabled(false);
		this.getActionBar().setDisplayShowCustomEnabled(true);
		// The buttons and text views looked up below belong to this custom view, so they can be
		// found only after it is set.
		this.getActionBar().setCustomView(LayoutInflater.from(this)
						.inflate(R.layout.actionbar_2_line_text, null));
		
		//cancel button
		TMIButton buttonLeft = (TMIButton)this.findViewById(R.id.buttonLeft);
		buttonLeft.setText("取消");
		buttonLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any typed text opens the reminder dialog from DialogUtil instead of closing.
				// With an empty box the keyboard is hidden and the screen closes at once.
				if((editComment.getText().toString()!=null)&&!(editComment.getText().toString().equals("")))
					DialogUtil.cancelReminderDialog(ReplyCommentActivity.this);
				else
				{
					InputMethodManager inputManager = (InputMethodManager) ReplyCommentActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(ReplyCommentActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					ReplyCommentActivity.this.finish();
				}	
			}
		});

		TMITextView textViewTitle = (TMITextView)this.findViewById(R.id.textViewTitle);
		// For example, a feedUser extra of "abc" and floor 3 give the title "回复 abc" and the
		// subtitle "-- 回复 3 楼 --".
		textViewTitle.setText("回复 "+this.toUserName);

		TMITextView textViewSubTitle = (TMITextView)this.findViewById(R.id.textViewSubTitle);
		textViewSubTitle.setText("-- 回复 "+this.targetFloor+" 楼 --");
		
		//publish button
		buttonRight = (TMIButton)this.findViewById(R.id.buttonRight);
		buttonRight.setText("发布");
		// Publish starts disabled because the box starts empty; from here on the text watcher
		// toggles it.
		buttonRight.setEnabled(false);
		buttonRight.setTextColor(Color.GRAY);
		
		buttonRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//forbid to click on button for second time
				buttonRight.setEnabled(false);
				InputMethodManager inputManager =
						(InputMethodManager) ReplyCommentActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE); 
				inputManager.hideSoftInputFromWindow(ReplyCommentActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				mComment=editComment.getText().toString();
				Intent intent=new Intent().putExtra("content", mComment);
				intent.putExtra("targetFloor", targetFloor);
				// The result is set before the request is sent, so the caller receives the content
				// and targetFloor extras even though this screen closes before the server answers.
				ReplyCommentActivity.this.setResult(2, intent);
				StatusBarUtil.showNotification(ReplyCommentActivity.this, "正在发布评论");
				// The request carries the current user id from preferences, the feed id, the floor
				// being replied to and the typed text.
				RequestCreateFeedComment req=new RequestCreateFeedComment
						(PreferenceUtil.getCurrentUserId(ReplyCommentActivity.this),
						ReplyCommentActivity.this.targetFeedId, 
						ReplyCommentActivity.this.targetFloor, 
						mComment);
				// 18 is the request code handed to NetworkUtil. The handler below runs after this
				// activity has already finished, so it reports only through the status bar.
				NetworkUtil.asyncPost(ReplyCommentActivity.this,
						18, 
						req,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {		
						super.onStart();						
						//close activity to show notification
						ReplyCommentActivity.this.finish();
					}
					
				    @Override
				    public void onSuccess(int statusCode, Header[] headers, byte[] content){
				        // The body is decoded with the platform default charset before Gson parses
				        // it.
				        String jsonData = new String(content);
				        Gson gson = new Gson();
				        ResponseGetEditComment req = gson.fromJson(jsonData, ResponseGetEditComment.class);
				            	
				        // A null parse or a missing or empty results list is shown as a server
				        // error. Only a non-empty list records the comment in statistics and shows
				        // the success notice.
				        if (req == null || req.results == null || req.results.size() == 0) {
				        		StatusBarUtil.showBriefNotification(ReplyCommentActivity.this, "服务器错误");
				        }
				        else{
				        		StatisticsUtil.markCreateComment(ReplyCommentActivity.this);
				        		StatusBarUtil.showBriefNotification(ReplyCommentActivity.this, "发布成功");
				        }	
				    }

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable e) {
						// Uses showNotification, the same call that put up the in-progress notice,
						// rather than the brief variant used in onSuccess.
						StatusBarUtil.showNotification(ReplyCommentActivity.this, "网络链接错误");
					}
				});
			}
		});

	}
	
	@Override
    public boolean onKeyDown(int keyCode,KeyEvent event){
    	// The back key mirrors the cancel button: reminder dialog when text is present, otherwise
    	// hide the keyboard and close.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		if((editComment.getText().toString()!=null)&&!(editComment.getText().toString().equals("")))
				DialogUtil.cancelReminderDialog(this);
			else
			{
				InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				this.finish();
			}
    	    	
        }   	
    	// Returns false for every key, so no key event is reported as consumed here, the back key
    	// included.
    	return false;
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with CommonUtil.whenOnPause in onPause below.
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
		// Any activity launched from here opens with a scale-in animation, while this one stays
		// still.
		overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
	}
	
	@Override
	public void finish() {
		super.finish();		
	    // Runs after super.finish so the scale-out exit animation replaces the default one. This
	    // also applies when the network handler's onStart closes the screen.
	    overridePendingTransition(0, R.anim.scale_out);
	}
}
