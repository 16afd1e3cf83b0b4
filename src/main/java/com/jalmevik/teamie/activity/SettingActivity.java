/*
 * Settings screen built in onCreate: it wires each row of the layout to an action such as a
 * version check, clearing the image disk cache, opening other screens, or logging out. The version
 * row's behaviour is fixed once, from the static new-version flag in MainActivity2, when the
 * screen is created. Logout sends a request to the server and also logs out of the chat SDK at the
 * same time. Both server outcomes clear the stored user id, open WelcomeActivity and stop the push
 * agent. finish is overridden so every close of this screen plays the same exit animation.
 */
package com.jalmevik.teamie.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.easemob.EMCallBack;
import com.huanxin.Util.DemoHXSDKHelper;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.fragment.ProfileFragment;
import com.jalmevik.teamie.manager.ThemeManager;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestLogOutMobile;
import com.jalmevik.teamie.util.CommonUtil;
import com.jalmevik.teamie.util.DialogUtil;
import com.jalmevik.teamie.util.PreferenceUtil;
import com.jalmevik.teamie.util.ToastUtil;
import com.jalmevik.teamie.util.UpdateAPKUtil;
import com.jalmevik.teamie.view.base.TMITextView;
import com.umeng.message.PushAgent;

import org.apache.http.Header;

//设置
public class SettingActivity extends Activity{

	private ImageView imageViewCurrentVersionRedDot;
	/**
	 * Initialised in onCreate, once the activity is attached; every logout path calls disable() on it.
	 */
	public PushAgent mPushAgent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Taken before any listener is set, because both logout callbacks call disable() on it.
		mPushAgent = PushAgent.getInstance(getApplication());
        ThemeManager.setCurrentTheme(this);

		setContentView(R.layout.activity_setting);
		setupActionBar();
		RelativeLayout btnCurrentVersion = (RelativeLayout) findViewById(R.id.btnCurrentVersion);
		imageViewCurrentVersionRedDot  = (ImageView)findViewById(R.id.red_dot_current_version);
		// The flag is read only here, so if it changes while this screen is open, the row keeps
		// the listener chosen now until the activity is created again.
		if(MainActivity2.getNewVersion){//有新版本
			imageViewCurrentVersionRedDot.setVisibility(View.VISIBLE);
			btnCurrentVersion.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					imageViewCurrentVersionRedDot.setVisibility(View.INVISIBLE);
					// Hides the red dots held in static fields of ProfileFragment and
					// MainActivity2; this assumes those views have already been created, since a
					// null field here would throw on click.
					ProfileFragment.imageSettingRedDot.setVisibility(View.INVISIBLE);
					MainActivity2.imageViewProfileRedDot.setVisibility(View.INVISIBLE);
					UpdateAPKUtil.setupUpdateDialog(SettingActivity.this);
				}
			});
		}else{//已经最新版本
			imageViewCurrentVersionRedDot.setVisibility(View.INVISIBLE);
			btnCurrentVersion.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ToastUtil.show(SettingActivity.this, "当前版本为最新版本！");
				}
			});
		}
		
		
		//当前版本信息赋值
		TMITextView txtCurrentVersion  = (TMITextView)findViewById(R.id.txtClubVersion);
		txtCurrentVersion.setText(getVersionWithBuild());
		
		// 清除图片缓存
		RelativeLayout btnClearCache = (RelativeLayout) findViewById(R.id.btnClearCache);
		btnClearCache.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the disk cache is cleared; the image loader's memory cache is left as it
				// is.
				ImageLoader.getInstance().clearDiskCache();
				ToastUtil.show(SettingActivity.this, "缓存已清理！");
			}
		});
		
		//动态屏蔽
		RelativeLayout btnShieldFeed = (RelativeLayout)findViewById(R.id.btnFeedShield);
		btnShieldFeed.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,FeedShieldActivity.class);
				startActivity(intent);
			}
		});
		
		//草稿箱
		RelativeLayout btnFeedDraft = (RelativeLayout)findViewById(R.id.btnFeedDraft);
		btnFeedDraft.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,FeedDraftActivity.class);
				startActivity(intent);
			}
		});
		
		//黑名单
		RelativeLayout btnChatBlackList = (RelativeLayout)findViewById(R.id.btnChatBlackList);
		btnChatBlackList.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,HXBlacklistActivity.class);
				startActivity(intent);
			}
		});
		
		//欢迎页
		RelativeLayout btnWelcomePage = (RelativeLayout)findViewById(R.id.btnWelcomePage);
		btnWelcomePage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,WelcomeSlideActivity.class);
				startActivity(intent);
				// The fade-in for the welcome slides replaces the default enter animation; no_anim
				// keeps this screen still underneath.
				overridePendingTransition(R.anim.alpha_in_slow, R.anim.no_anim);
			}
		});
		
		//退出登录
		View btnLogOut = findViewById(R.id.btnLogOut);
		btnLogOut.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The loading dialog is closed in both the success and failure callbacks, so it
				// never stays open after the request ends.
				DialogUtil.startLoadingDialog(SettingActivity.this, "正在退出登录");
				RequestLogOutMobile req = new RequestLogOutMobile(PreferenceUtil.getCurrentUserId(SettingActivity.this));
				// The HTTP request and the chat logout after it start together, and neither waits
				// for the other to finish.
				NetworkUtil.asyncPost(SettingActivity.this, 88, req, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						DialogUtil.finishDialog();
						//保存用户ID，当前为-1
						PreferenceUtil.setCurrentUserId(-1);
						
						//跳转
						Intent intent = new Intent(SettingActivity.this,WelcomeActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
						
						//友盟推送服务停止
						mPushAgent.disable();
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						DialogUtil.finishDialog();
						// Failure does exactly what success does, so a network error still logs
						// the user out on the device.
						PreferenceUtil.setCurrentUserId(-1);
						//跳转
						Intent intent = new Intent(SettingActivity.this,WelcomeActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
						
						//友盟推送服务停止
						mPushAgent.disable();
					}
				});
				//emchat退出
				DemoHXSDKHelper.getInstance().logout(true,new EMCallBack() {
					
					// All three chat logout callbacks are empty, so errors and progress from the
					// chat SDK are ignored.
					@Override
					public void onSuccess() {
					}
					
					@Override
					public void onProgress(int progress, String status) {
					}
					
					@Override
					public void onError(int code, String message) {
					}
				});
			}
		});
	}
	
	/**
	 * 获得当前版本号
	 */
	public String getVersionWithBuild()
	{
	    // Stays empty if the package lookup throws, so the version label then shows an empty
	    // string.
	    String version = "";
	    try
	    {
	        PackageManager pm = getPackageManager();
	        PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
	        String versionName = pi.versionName;
	        String versionCode = "" + pi.versionCode;
	        // Joins the name and code with a dot; for example, versionName "2.1" and versionCode
	        // 35 give "2.1.35".
	        version = versionName + "." + versionCode;
	    }
	    catch (Exception e)
	    {
	        e.printStackTrace();
	    }
	    return version;
	}
	
	/**
	 * 设置自定义ActionBar
	 */
	private void setupActionBar() {
		// Hides the home icon, the up arrow and the default title so that only the inflated custom
		// view is shown.
		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setHomeButtonEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setCustomView(
				LayoutInflater.from(this).inflate(
						R.layout.actionbar_common_text_with_image_button, null));

		// findViewById can find the action bar buttons because the custom view is part of the
		// window's view tree once it is set above.
		ImageButton buttonLeft = (ImageButton) findViewById(R.id.buttonLeft);
		buttonLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TMITextView textViewTitle = (TMITextView) findViewById(R.id.textViewTitle);
		textViewTitle.setText("设置");
		
		ImageButton buttonRight = (ImageButton) findViewById(R.id.buttonRight);
		// INVISIBLE rather than GONE, so the hidden button still takes up its space in the action
		// bar layout.
		buttonRight.setVisibility(View.INVISIBLE);

	}

	protected void onResume() {
		super.onResume();
		// Paired with the call in onPause, so the two hooks always run in matching resume and
		// pause order.
		CommonUtil.whenOnResume(SettingActivity.this);
	};

	protected void onPause() {
		super.onPause();
		CommonUtil.whenOnPause(SettingActivity.this);
	};

	@Override
	public void startActivity(Intent intent) {
		// Only forwards to the default, so the transitions set after each startActivity call come
		// from the callers.
		super.startActivity(intent);
	}

	@Override
	public void finish() {
		super.finish();
		// Runs on every finish, including the left action bar button, so leaving this screen
		// always plays scale_out.
		overridePendingTransition(0, R.anim.scale_out);
	}

	
	
	
}
