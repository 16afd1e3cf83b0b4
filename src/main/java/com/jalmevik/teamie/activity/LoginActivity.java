/*
 * Runs the phone-and-password login screen and hands off social logins. A login click hashes the
 * password to hex MD5 and posts it. On a non-empty result it takes the first returned user and
 * logs into the Easemob chat server with credentials derived from the user id and hash, then calls
 * CommonUtil.InitWhenLogin; an error body is mapped to a toast instead. The WeChat, QQ and Weibo
 * buttons delegate to helper utilities, and a global layout listener slides the form up while the
 * soft keyboard is open. UserInfo and mPassword are written by the network callback and read later
 * by the chat callbacks.
 */
package com.jalmevik.teamie.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.google.gson.Gson;
import com.huanxin.Util.DemoHXSDKHelper;
import com.huanxin.controller.HXSDKHelper;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalmevik.common.Digests;
import com.jalmevik.common.StringUtil;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.manager.ThemeManager;
import com.jalmevik.teamie.model.UserModel;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestLogInMobile2;
import com.jalmevik.teamie.protocol.response.ResponseLogInMobile;
import com.jalmevik.teamie.protocol.response.ResponseToPost;
import com.jalmevik.teamie.protocol.statuscode.ResponseStatusCodeLogin;
import com.jalmevik.teamie.util.CommonUtil;
import com.jalmevik.teamie.util.CommonViewUtil;
import com.jalmevik.teamie.util.DialogUtil;
import com.jalmevik.teamie.util.IMUtil;
import com.jalmevik.teamie.util.PreferenceUtil;
import com.jalmevik.teamie.util.ShareSDKUtil;
import com.jalmevik.teamie.util.ToastUtil;
import com.jalmevik.teamie.util.UpdateAPKUtil;
import com.jalmevik.teamie.util.WeiBoUtil;
import com.jalmevik.teamie.util.WeiXinUtil;
import com.jalmevik.teamie.view.base.ResizableImageView;
import com.jalmevik.teamie.view.base.TMIEditTextNoUnderLine;
import com.jalmevik.teamie.view.base.TMITextView;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class LoginActivity extends Activity{
	private TMIEditTextNoUnderLine edtTextMobile;
	private TMIEditTextNoUnderLine edtTextPassword;
	private List<UserModel> mUserList = new ArrayList<UserModel>();
	private UserModel UserInfo = new UserModel();
	private String txMobile,txPassword;
	private String mPassword;
	/**
	 * Holds the last keyboard state the layout listener saw, so each opening or closing is
	 * animated once instead of on every layout pass.
	 */
	private boolean isShowKeyboard = false; //键盘是否已经显示
	/**
	 * Static so that WeiBoUtil's login and onActivityResult use the same handler; onActivityResult
	 * checks it for null before forwarding.
	 */
	public static SsoHandler mSsoHandler;
    public static IWeiboShareAPI iWeiboShareAPI;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//去除标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// 记录首次登录状态
		PreferenceUtil.setHaveFirstLogin();
		
		// 查看是否需要强制更新
		if (PreferenceUtil.getForceUpdateStatus()) {
			UpdateAPKUtil.setupForceUpdateDialog(this);
		}
		
		ThemeManager.setCurrentTheme(this);
		setContentView(R.layout.activity_login);
       
		//create weibo api
        iWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, WeiBoUtil.sinaAppKey);  
        iWeiboShareAPI.registerApp();
        
        //初始化微博对象，此处只是创建对象，供微博登录以及其他功能使用，并没有跳转。
        AuthInfo mAuthInfo = new AuthInfo(LoginActivity.this, WeiBoUtil.sinaAppKey, "https://api.weibo.com/oauth2/default.html",
        		"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        // This only builds the handler; authorization starts when the Weibo button passes it to
        // WeiBoUtil.WeiBoLogin.
        mSsoHandler = new SsoHandler(LoginActivity.this, mAuthInfo);
		
		//取消按钮监听器
		RelativeLayout btnCancel = (RelativeLayout)findViewById(R.id.btnCancel);
		//event listener for cancel button
	    btnCancel.setOnClickListener(new View.OnClickListener(){
	    		
	    	public void onClick(View v) {
	    		//quit this activity
	    		finish();
	    	}
	    });
	    
	    FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
	    LinearLayout linearLayout = (LinearLayout) findViewById(R.id.LinearLayout);
	    
	    //登录按钮监听器
	    //login button and its listener
	    TMITextView btnLogin = (TMITextView)findViewById(R.id.btnLogin);
	    TMITextView btnForgetPassword = (TMITextView)findViewById(R.id.btnForgetPassword);
	    btnForgetPassword.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	    
	    //编辑框
	    edtTextMobile = (TMIEditTextNoUnderLine)findViewById(R.id.editTextMobile);
	    edtTextPassword = (TMIEditTextNoUnderLine)findViewById(R.id.editTextPassword);
	    
	    //微信登录按钮监听器
	    TMITextView btnWeixin = (TMITextView)findViewById(R.id.btnWechatLogin);
	    btnWeixin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//登录开始
				WeiXinUtil.loginWithWeiXin();
			}
		});
	    
	    //QQ登录按钮监听器
	    TMITextView btnQQ = (TMITextView)findViewById(R.id.btnQQLogin);
	    btnQQ.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
           	 	// 登录
				ShareSDKUtil.loginByQQ(LoginActivity.this);
			}
		});
	    
	    //微博登录按钮监听器
	    TMITextView btnWebibo = (TMITextView)findViewById(R.id.btnWeiboLogin);
	    btnWebibo.setOnClickListener(new View.OnClickListener()
	    {
		    	  @Override
		    	  public void onClick(View v)
		    	  {
	    			 WeiBoUtil.WeiBoLogin(LoginActivity.this,mSsoHandler);
		    	  }
	    });
	    
	    // Runs after every layout pass. The hidden height is the root height minus the bottom of
	    // the visible frame, and more than 15% of the root counts as an open keyboard. Example:
	    // root 1920 and r.bottom 1100 give 820, which is over 288. If dp2Px(80) is 240 and the
	    // frame is 1200 tall, the form slides by -(820 - 1920 + 240 + 1200) = -340 pixels over 200
	    // ms.
	    linearLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();

				//获取当前窗口实际的可见区域
				linearLayout.getWindowVisibleDisplayFrame(r);
				
				int screenHeight = linearLayout.getRootView().getHeight();
				//若不可视区域高度大于屏幕高度的15%，则可以判断键盘显示
				int Height = screenHeight - r.bottom;
				int FrameLayoutHeight = frameLayout.getHeight();
				
				// The flag makes this fire only on the change from closed to open; a height
				// exactly at the threshold matches neither branch and changes nothing.
				if (Height > screenHeight*0.15 && !isShowKeyboard) {  //说明键盘是弹出状态
					isShowKeyboard = true;
					ObjectAnimator.ofFloat(linearLayout, "translationY", 0, -(Height - screenHeight + CommonViewUtil.dp2Px(80) + FrameLayoutHeight)).setDuration(200).start();
				} else if(Height < screenHeight*0.15 && isShowKeyboard) { //说明是键盘收起状态
					// When the keyboard is found closed, the input method is hidden from whatever
					// view still holds focus, and the flag is reset so the next opening animates
					// again.
					if (getCurrentFocus() != null) //隐藏输入法
						((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					
					isShowKeyboard = false;
					// Animates the form back to translation 0, starting from an offset recomputed
					// with the current hidden height.
					ObjectAnimator.ofFloat(linearLayout, "translationY", Height - screenHeight + CommonViewUtil.dp2Px(80) + FrameLayoutHeight, 0).setDuration(200).start();
				}
			}
		});
	    
	    // 如果传入了手机号，直接填入
	    txMobile = getIntent().getStringExtra("txMobile");
	    // A non-empty txMobile extra fills in the number and moves focus to the password field;
	    // null or empty leaves the field blank and focuses the number field.
	    if (txMobile != null && !txMobile.equals("")) {
	    		edtTextMobile.setText(txMobile);
	    		edtTextPassword.requestFocus();
	    } else {
	    		edtTextMobile.requestFocus();
	    }
	    
	    btnLogin.setOnClickListener(new View.OnClickListener(){
	    	public void onClick(View v) {
	    		
	    		if (PreferenceUtil.getForceUpdateStatus()) {
	    			UpdateAPKUtil.setupForceUpdateDialog(LoginActivity.this);
	    			
	    		} else {
	    			// Every phone login is sent with this fixed country code.
	    			int phoneCountryCode = 86;
	    			
		    		//读取用户输入的手机号和密码
		    		txMobile = edtTextMobile.getText().toString();
		    		txPassword = edtTextPassword.getText().toString();
		    		
		    		// Either field being empty stops here, before any dialog or request; input of
		    		// only spaces is not treated as empty.
		    		if(txMobile.equals("") || txPassword.equals("")){
		    			ToastUtil.show(LoginActivity.this, "不能为空");
		    			return;
		    		}
		    		
		    		DialogUtil.startLoadingDialog(LoginActivity.this, "正在登录"); //启动对话框
		    		
		    		try {
						// The request carries only the hex-encoded MD5 of the password bytes in
						// the platform default charset; if hashing throws, the dialog closes and
						// the password field is cleared.
						mPassword = StringUtil.parseByte2HexStr(Digests.md5(txPassword.getBytes()));
					} catch (Exception e) {
						e.printStackTrace();
						DialogUtil.finishDialog(); //关闭对话框
						ToastUtil.show(LoginActivity.this, "解析密码错误，请重新输入");
						edtTextPassword.setText("");
						return;
					}
		    		
		    		RequestLogInMobile2 req = new RequestLogInMobile2(phoneCountryCode, txMobile, mPassword);
		    		
		    		// Captures this click's hash so the callback uses it even if a later click
		    		// overwrites mPassword.
		    		final String finalMPassword = mPassword;
		    		NetworkUtil.asyncPost(LoginActivity.this, 224, req, new AsyncHttpResponseHandler() {
						
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							String jsonData = new String(responseBody);
		                  	ResponseLogInMobile resp = new Gson().fromJson(jsonData, ResponseLogInMobile.class);
		                  	
		                  	// Success needs a non-empty results list; any other body, including
		                  	// one with an empty list, falls through to the error mapping.
		                  	if (resp != null && resp.results != null && !resp.results.isEmpty()) {
		                  		// 登录渠道是手机号
		                  		PreferenceUtil.setLoginChannel(0);
		                  		
		                  		// UserInfo becomes the first entry of mUserList, which collects
		                  		// the results of successful responses.
		                  		mUserList.addAll(resp.results);
		                   	    if (mUserList.size() > 0) {
		                   	    	UserInfo = mUserList.get(0);
		                   	    }
		                	    
		                	    try {
									// IMUtil derives the chat credentials from the user id and the
									// password hash, not from the raw password; if deriving them
									// throws, only the dialog is closed.
									String user = IMUtil.getUser(UserInfo.getUserId());
									String pwd = IMUtil.getPwd(finalMPassword);
		                      	    
									loginToHuanXin(user, pwd);
								} catch (Exception e) {
									e.printStackTrace();
									DialogUtil.finishDialog(); //关闭对话框
								}
		                  		
		                  	} else {
	                      		// The same body is parsed again as ResponseToPost to read its
	                      		// status code, and each matching code sets the toast text.
	                      		ResponseToPost resp_error = new Gson().fromJson(jsonData, ResponseToPost.class);
	                  			String msg = null;
                   	  	     
	                  			if(resp_error.getCode() == ResponseStatusCodeLogin.TokenLacked.getValue()){
	                  				msg = "网络异常请重试";
	                   				 
	                  			} else if(resp_error.getCode() == ResponseStatusCodeLogin.TokenIllegal.getValue()){
	                  				msg = "网络异常请重试";
	                  			
	                  			} else if(resp_error.getCode() == ResponseStatusCodeLogin.TokenExpired.getValue()){
	                  				msg = "网络异常请重试";
	                  			
	                  			} else if(resp_error.getCode() == ResponseStatusCodeLogin.AccountLacked.getValue()){
	                  				msg = "网络异常请重试";
	                  			
	                  			} else if(resp_error.getCode() == ResponseStatusCodeLogin.ParameterError.getValue()){
	                  				msg = "网络异常请重试";
	                  				
	                  			} else if(resp_error.getCode() == ResponseStatusCodeLogin.AccountLacked.getValue()){
	                  				msg = "请输入账号";
	                  				
	                  			} else if(resp_error.getCode() == ResponseStatusCodeLogin.PasswordLacked.getValue()){
	                  				msg = "请输入密码";
	                  			
	                  			} else if(resp_error.getCode() == ResponseStatusCodeLogin.AccountPasswordError.getValue()){
	                  				msg = "账号密码错误";
	                  				
	                  			} else if(resp_error.getCode() == ResponseStatusCodeLogin.DatabaseError.getValue()){
	                  				msg = "网络异常请重试";
	                  			} else if( resp_error.getCode() == ResponseStatusCodeLogin.ServerError.getValue()){
	                  				msg = "网络异常请重试";
	                  			} else if(resp_error.getCode() == 5007) {
	                  				msg = "你的账号已被封禁";
	                  			}
	                  			// An unmatched code falls back to a message that carries the raw
	                  			// code, so code 9999 shows "服务器错误(9999)".
	                  			if( msg==null || msg.equals("") ){
	                  				msg = "服务器错误("+resp_error.getCode()+")";
	                  			}
                   	  	     
	                  			DialogUtil.finishDialog(); // 关闭对话框
	                  			ToastUtil.show(getApplicationContext(), msg);
                       	}
						}
						
						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							// Any transport failure closes the dialog and shows one generic
							// network error toast, whatever the status code.
							DialogUtil.finishDialog(); // 关闭对话框
							ToastUtil.show(getApplicationContext(), "网络连接错误！");
						}
					});
		    		
	    		}
	    	}
	    });
	    
	    //忘记密码监听器
	    btnForgetPassword.setOnClickListener(new View.OnClickListener(){
	    	
	    	public void onClick(View v) {
	    		startActivity(new Intent(LoginActivity.this,ForgetPasswordActivity.class));
	    	}
	    });
	    
	    //点击欢迎图片，键盘消失
	    ResizableImageView imageViewWelcome = (ResizableImageView) findViewById(R.id.imageViewWelcome);
	    imageViewWelcome.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (getCurrentFocus() != null)
					((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
	    
	}
	
	/**
	 * Logs into the chat server and then completes app login through CommonUtil.InitWhenLogin.
	 * onError also calls it, so a failed chat login still completes app login. A failure while
	 * initializing contacts logs out of chat and skips it.
	 */
	private void loginToHuanXin(final String currentUsername, final String currentPassword) {
		//调用sdk登陆方法登陆聊天服务器
		EMChatManager.getInstance().login(currentUsername, currentPassword, new EMCallBack() {

		    @Override
		    public void onSuccess() {
		        
		    	// Stores the chat id and password in the SDK helper, then loads groups and
		    	// conversations.
		    	HXSDKHelper.getInstance().setHXId(currentUsername);
		        HXSDKHelper.getInstance().setPassword(currentPassword);
		        EMGroupManager.getInstance().loadAllGroups();
		        EMChatManager.getInstance().loadAllConversations();
		        // 初始化联系人，失败则退出登录
                try {
                	IMUtil.initializeContacts(LoginActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
					// The logout is posted to the UI thread, and the return skips InitWhenLogin.
					runOnUiThread(new Runnable() {
	                    public void run() {
	                        DemoHXSDKHelper.getInstance().logout(true,null);
	                    }
	                });
					return;
				}
		        
                // 更新当前用户的nickname
		        EMChatManager.getInstance().updateCurrentUserNick(UserInfo.getUserName());
		        
		        //设置密码
				UserInfo.setPassword(mPassword);
				
				CommonUtil.InitWhenLogin(LoginActivity.this, UserInfo);
		        
		    }

		    @Override
		    public void onProgress(int progress, String status) {

		    }

		    @Override
		    public void onError(int code, String message) {
				UserInfo.setPassword(mPassword);
				CommonUtil.InitWhenLogin(LoginActivity.this, UserInfo);
		    }
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// SSO 授权回调
		if (mSsoHandler != null && data != null) {
		    // Results are forwarded only when an Intent came back; with null data the SSO handler
		    // is not called.
		    mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Paired with CommonUtil.whenOnPause in onPause.
		CommonUtil.whenOnResume(LoginActivity.this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		CommonUtil.whenOnPause(LoginActivity.this);
	}
	
	@Override
    public void startActivity(Intent intent) {
        // Every activity started from here, including the forgot-password screen, enters with
        // scale_in while this screen stays still under no_anim.
        super.startActivity(intent);
        // this line of code gives the custom animation for the new activity
        overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
    }
	
    @Override
    public void finish() {
        // Runs for the cancel button and for any other call to finish, so this screen leaves with
        // scale_out and the screen below has no enter animation.
        super.finish();
        // this line of code gives the custom animation for finish
        overridePendingTransition(0, R.anim.scale_out);
    }

}
