/*
 * Shows the user's chat blacklist from EMContactManager as a sorted list, where tapping a row's
 * name or avatar opens that user's homepage and its remove button, after a confirm dialog, takes
 * the user off the blacklist. onCreate loads the list, sets the empty-state layout and attaches
 * BlacklistAdapter. A confirmed removal calls removeOutBlacklist, which makes the SDK call on a
 * worker thread and then, on the UI thread, updates blackListSum, the empty-state layout and the
 * adapter. If loading in onCreate throws, a non-cancelable dialog offers a forced logout or
 * leaving the screen.
 */
package com.jalmevik.teamie.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.database.ContactsDatabase;
import com.jalmevik.teamie.manager.ThemeManager;
import com.jalmevik.teamie.util.IMUtil;
import com.jalmevik.teamie.util.JurisdictionUtil;
import com.jalmevik.teamie.view.base.TMITextView;

import java.util.Collections;
import java.util.List;

public class HXBlacklistActivity extends Activity {
	
	private BlacklistAdapter adapter;
	
	private LinearLayout layoutWhenEmpty;
	/**
	 * Row count that decides whether the empty-state layout shows; it is lowered only after a
	 * removal succeeds, keeping it in step with the adapter.
	 */
	private int blackListSum;
	private Dialog dialogMakeSure;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeManager.setCurrentTheme(this);
		setContentView(R.layout.huanxin_activity_black_list);
		setupActionBar();
		
		// Any exception from the view lookups or the SDK blacklist call falls through to the
		// relogin dialog below instead of showing the list.
		try {
			layoutWhenEmpty = (LinearLayout) findViewById(R.id.linearLayout_on_blank);
			listView = ((ListView) findViewById(R.id.list));
			
			List<String> blacklist = EMContactManager.getInstance().getBlackListUsernames();
			blackListSum = blacklist.size();
			
			if(blackListSum == 0){
				layoutWhenEmpty.setVisibility(View.VISIBLE);
			}else{
				layoutWhenEmpty.setVisibility(View.INVISIBLE);
			}
			
			// 显示黑名单列表
			if(blacklist != null){
				// Sorts the usernames in place as strings, so ["bob", "amy"] is shown as ["amy",
				// "bob"].
				Collections.sort(blacklist);
				
				// The resource argument is not used for rows, because getView inflates row_contact
				// itself.
				adapter = new BlacklistAdapter(this, 1, blacklist);
				listView.setAdapter(adapter);
			}
		} catch (Exception e1) {
			
			// show() comes before setContentView on the window so the custom layout replaces the
			// dialog's content after the dialog has built its views.
			dialog_force = new AlertDialog.Builder(this).create();  
			// Not cancelable, so the user must choose either relogin or leaving the screen.
			dialog_force.setCancelable(false);
		    dialog_force.show();  
			dialog_force.getWindow().setContentView(R.layout.alertdialog_common);
			
			((TMITextView) dialog_force.getWindow().findViewById(R.id.textViewAlertDialogTitle)).setText("需要重新登录才能使用咖邮");
			((TMITextView) dialog_force.getWindow().findViewById(R.id.textViewAlertDialogText)).setText("使用咖邮，你可以方便地和其他用户聊天");
			TMITextView buttonRight = (TMITextView) dialog_force.getWindow().findViewById(R.id.buttonRight);
			buttonRight.setText("重新登录");
			buttonRight.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					JurisdictionUtil.ForceLogOut(HXBlacklistActivity.this);
				}
			});
			TMITextView buttonLeft = (TMITextView) dialog_force.getWindow().findViewById(R.id.buttonLeft);
			buttonLeft.setText("暂不使用");
			buttonLeft.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Dismissed before finish so the dialog does not stay attached to a finishing
					// activity.
					dialog_force.dismiss();
					HXBlacklistActivity.this.finish();
				}
			});
		}

	}
	
	/**
	 * 移出黑名单
	 */
	void removeOutBlacklist(final String tobeRemoveUser) {
		// The progress dialog stays up until the worker thread reports back; both the success and
		// failure paths dismiss it.
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage(getString(R.string.be_removing));
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		// The blacklist change runs off the main thread, and every view change is posted back
		// through runOnUiThread.
		new Thread(new Runnable() {
			public void run() {
				try {
				    // 移出黑名单
					EMContactManager.getInstance().deleteUserFromBlackList(tobeRemoveUser);
					
					runOnUiThread(new Runnable() {
						public void run() {
							// With one entry left, a successful removal makes the count 0 and the
							// empty layout visible; with three it becomes 2 and the layout stays
							// invisible.
							blackListSum--;
							if(blackListSum == 0){
								layoutWhenEmpty.setVisibility(View.VISIBLE);
							}else{
								layoutWhenEmpty.setVisibility(View.INVISIBLE);
							}
							
							pd.dismiss();
							// Removes the matching username from the adapter, which refreshes the
							// list.
							adapter.remove(tobeRemoveUser);
						}
					});
				} catch (EaseMobException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							Toast.makeText(getApplicationContext(),
									R.string.Removed_from_the_failure, Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();

	}
	
	/**
	 * Replaces the standard action bar with a custom view that has a back button and a title; the
	 * right button is INVISIBLE, so it still keeps its space.
	 */
	private void setupActionBar(){
		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setHomeButtonEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setCustomView(LayoutInflater.from(this).inflate(R.layout.actionbar_common_text_with_image_button, null));
		
		ImageButton buttonLeft = (ImageButton) findViewById(R.id.buttonLeft);
		buttonLeft.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		TMITextView textViewTitle = (TMITextView) findViewById(R.id.textViewTitle);
		textViewTitle.setText("黑名单管理");
		
		ImageButton buttonRight = (ImageButton) findViewById(R.id.buttonRight);
		buttonRight.setVisibility(View.INVISIBLE);
	}
	

	/**
	 * Closes the screen, the same as the action bar's left button.
	 */
	public void back(View view) {
		finish();
	}

	private class BlacklistAdapter extends ArrayAdapter<String> {

		public BlacklistAdapter(Context context, int res, List<String> blacklist) {
			super(context, res, blacklist);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			// Recycled rows are reused, so every listener below is set again on each bind to use
			// this row's position.
			if (convertView == null) {
				convertView = View.inflate(getContext(), R.layout.row_contact, null);
			}
			
			TextView name = (TextView) convertView.findViewById(R.id.name);
			ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar);
			try {
				// Errors while filling in the name or avatar are only printed, so one bad entry
				// does not stop the list from drawing.
				ContactsDatabase.setContactInfoAnyWay(HXBlacklistActivity.this, getItem(position), name, avatar);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			OnClickListener gotoUserHome = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(HXBlacklistActivity.this, UserHomepageActivity.class);
					try {
						// The chat username is turned into a user id with IMUtil.getUId; if that
						// throws, the tap does nothing.
						intent.putExtra("userId", IMUtil.getUId(getItem(position)));
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			name.setOnClickListener(gotoUserHome);
			avatar.setOnClickListener(gotoUserHome);
			
			TextView button = ((TextView) convertView.findViewById(R.id.buttonRemoveBlackList));
			button.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The username is read when the button is tapped, using the position captured
					// when the row was bound.
					final String tobeRemoveUser = adapter.getItem(position);
					
					// Each tap replaces the dialogMakeSure field, so the cancel and confirm
					// buttons always dismiss the dialog shown last.
					dialogMakeSure = new AlertDialog.Builder(HXBlacklistActivity.this).create();  
				    dialogMakeSure.show();  
				    dialogMakeSure.getWindow().setContentView(R.layout.alertdialog_common);
				    
				    ((TMITextView) dialogMakeSure.getWindow().findViewById(R.id.textViewAlertDialogTitle)).setText("请确认");
					((TMITextView) dialogMakeSure.getWindow().findViewById(R.id.textViewAlertDialogText)).setText("确认将他移出黑名单吗？\n移出黑名单后你将可以收到他发来的消息。");
					
					TMITextView buttonLeft = (TMITextView) dialogMakeSure.getWindow().findViewById(R.id.buttonLeft);
					buttonLeft.setText("取消");
					buttonLeft.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialogMakeSure.dismiss();
						}
					});
					
					TMITextView buttonRight = (TMITextView) dialogMakeSure.getWindow().findViewById(R.id.buttonRight);
					buttonRight.setText("确认");
					buttonRight.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Starts the removal, which shows its own progress dialog, and then
							// closes this confirm dialog.
							removeOutBlacklist(tobeRemoveUser);
							dialogMakeSure.dismiss();
						}
					});
				}
			
			});
			return convertView;
		}
		
	}
	
	/**
	 * Assigned only in onCreate's failure path.
	 */
	private Dialog dialog_force;

}
