/*
 * Receives the result of a WeChat authorization request and turns it into an app login. The SDK
 * handle created in onCreate passes incoming intents to onResp. On success, the auth code is
 * exchanged for an access token, the token fetches the WeChat profile, and sendToServer posts that
 * profile to the app's backend. A valid backend reply is stored in UserInfo, then loginToHuanXin
 * signs into the chat server and runs login or sign-up initialization with that shared user. Every
 * other outcome only shows a toast.
 */
package com.jalmevik.teamie.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.google.gson.Gson;
import com.huanxin.Util.DemoHXSDKHelper;
import com.huanxin.controller.HXSDKHelper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.model.UserModel;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestGetWeiXinUserInfo;
import com.jalmevik.teamie.protocol.request.RequestWeiXinGetAccessToken;
import com.jalmevik.teamie.protocol.request.RequestWeiXinLogin;
import com.jalmevik.teamie.protocol.response.ResponseGetWeiXinUserInfo;
import com.jalmevik.teamie.protocol.response.ResponseLogInMobile;
import com.jalmevik.teamie.protocol.response.ResponseToPost;
import com.jalmevik.teamie.protocol.response.ResponseWeiXinGetAccessToken;
import com.jalmevik.teamie.util.CommonUtil;
import com.jalmevik.teamie.util.DialogUtil;
import com.jalmevik.teamie.util.IMUtil;
import com.jalmevik.teamie.util.PreferenceUtil;
import com.jalmevik.teamie.util.ToastUtil;
import com.jalmevik.teamie.util.WeiXinUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.apache.http.Header;

/**
 * Implementing IWXAPIEventHandler lets handleIntent call back onReq and onResp on this activity.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	/**
	 * Created in onCreate and reused by onNewIntent, so onNewIntent relies on onCreate having run
	 * first.
	 */
	private IWXAPI api;
	/**
	 * Replaced by the first element of the backend results in sendToServer, and read later by the
	 * chat login callbacks; until then it is an empty model.
	 */
	private UserModel UserInfo = new UserModel();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wxentry);
		// The app id comes from resources; handleIntent parses the launching intent and calls
		// onReq or onResp on this handler.
		api = WXAPIFactory.createWXAPI(this, getResources().getString(R.string.wxAppId), false);
		api.handleIntent(getIntent(), this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_wxentry, menu);
		return true;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent in step with the newest intent, since the activity can be reused rather
		// than recreated.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp Resp) {
		String result = "";
		Bundle bundle = new Bundle();
		switch (Resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				// Copying through a Bundle rebuilds the generic response as SendAuth.Resp, so its
				// code field can be read.
				Resp.toBundle(bundle);
				SendAuth.Resp resp = new SendAuth.Resp(bundle);
				String code = resp.code;
				// Only a non-empty code starts the login chain; a null or empty code on success is
				// treated as a completed send and just toasted.
				if ((code != null) && (!code.equals(""))) {
					RequestWeiXinGetAccessToken request = new RequestWeiXinGetAccessToken("YOUR_WEIXIN_APP_ID", WeiXinUtil.SECRET, code);
					// Uses the default ports, 80 for HTTP and 443 for HTTPS.
					AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
					client.get(WeiXinUtil.ACCESS_TOKEN_LINK, request.getParams(), new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            // The body bytes are decoded with the platform default charset before
                            // Gson parses them.
                            String jsonData = new String(responseBody);
                            ResponseWeiXinGetAccessToken resp = new Gson().fromJson(jsonData, ResponseWeiXinGetAccessToken.class);
							// The token and openid from the first reply build the profile request,
							// so the two calls must run in this order.
							RequestGetWeiXinUserInfo request = new RequestGetWeiXinUserInfo(resp.getAccess_token(), resp.getOpenid());
							AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
							client.get(WeiXinUtil.USERINFO_LINK, request.getParams(), new AsyncHttpResponseHandler() {
								@Override
								public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
									String jsonData = new String(responseBody);
									ResponseGetWeiXinUserInfo resp = new Gson().fromJson(jsonData, ResponseGetWeiXinUserInfo.class);
									sendToServer(resp);
								}

								@Override
								public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
									ToastUtil.show(WXEntryActivity.this, "当前无网络连接");
								}
							});
						}

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            ToastUtil.show(WXEntryActivity.this, "当前无网络连接");
                        }
                    });
				} else {
					result = "发送成功";
					ToastUtil.show(this, result);
				}
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				result = "发送取消";
				ToastUtil.show(this, result);
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				result = "发送被拒绝";
				ToastUtil.show(this, result);
				break;
			default:
				result = "发送返回";
				ToastUtil.show(this, result);
				break;
		}
		// Runs on every branch, including right after the token request is queued; the
		// asynchronous callbacks still run afterwards and use this activity as the toast context.
		finish();
	}

	private void sendToServer(ResponseGetWeiXinUserInfo resp){
		int gender = 0;
		try {
			// Gender stays 0 whenever the sex text is not an integer; null also throws
			// NumberFormatException here. For example, "1" gives 1 and "" gives 0.
			gender = Integer.parseInt(resp.getSex());
		} catch (NumberFormatException e) {
		}
		ToastUtil.show(WXEntryActivity.this, "正在登录");
		// Location is province and city joined by a space, for example "A" and "B" give "A B"; the
		// last argument is an empty string.
		RequestWeiXinLogin request = new RequestWeiXinLogin(
				resp.getOpenid(),
				gender,
				resp.getNickname(),
				resp.getHeadimgurl(),
				resp.getProvince() + " " + resp.getCity(),
				"");
		NetworkUtil.asyncPost(161, request, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String jsonData = new String(responseBody);
				ResponseLogInMobile resp = new Gson().fromJson(jsonData, ResponseLogInMobile.class);
				// A user is accepted only when results exists, is non-empty and has a non-null
				// first element. Otherwise, the same JSON is read again as ResponseToPost to pick
				// an error toast by its code.
				if(resp != null && resp.results != null && !resp.results.isEmpty() && resp.results.get(0) != null){
					PreferenceUtil.setLoginChannel(1);
					UserInfo = resp.results.get(0);
					// The body is parsed a second time to read its status code. Code 5004 calls
					// loginToHuanXin with type 2 and code 0 with type 1; any other code with a
					// valid user does nothing more.
					ResponseToPost resp_err = new Gson().fromJson(jsonData, ResponseToPost.class);
					if(resp_err.getCode() == 5004){
						try {
							// Chat credentials are derived from the user id and password through
							// IMUtil; if that throws, the dialog is closed and no chat login
							// happens.
							String user = IMUtil.getUser(UserInfo.getUserId());
							String pwd = IMUtil.getPwd(UserInfo.getPassword());
							loginToHuanXin(user, pwd, 2);
						} catch (Exception e) {
							e.printStackTrace();
							DialogUtil.finishDialog();
						}
					}
					else if(resp_err.getCode() == 0){
						try {
							String user = IMUtil.getUser(UserInfo.getUserId());
							String pwd = IMUtil.getPwd(UserInfo.getPassword());
							loginToHuanXin(user, pwd, 1);
						} catch (Exception e) {
							e.printStackTrace();
							DialogUtil.finishDialog();
						}
					}
				}
				else {
					ResponseToPost resp_err = new Gson().fromJson(jsonData, ResponseToPost.class);
					if(resp_err.getCode() == 5002)
						ToastUtil.show(WXEntryActivity.this, "该微信账号错误，请重试");
					else if(resp_err.getCode() == 5005)
						ToastUtil.show(WXEntryActivity.this, "登陆失败");
					else if(resp_err.getCode() == 5006)
						ToastUtil.show(WXEntryActivity.this, "注册失败");
					else if(resp_err.getCode() == 5007)
						ToastUtil.show(WXEntryActivity.this, "你的账号已被封禁");
					else
						ToastUtil.show(WXEntryActivity.this, "服务器错误");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// The toast shows the HTTP status code of the failed post.
				ToastUtil.show(WXEntryActivity.this, statusCode);
			}
		});
	}

	/**
	 * The type argument chooses the follow-up step: 1 runs InitWhenLogin, and any other value runs
	 * initWhenSignUp.
	 */
	private void loginToHuanXin(final String currentUsername, final String currentPassword, final int type){
		// 调用sdk登陆方法登陆聊天服务器
		EMChatManager.getInstance().login(currentUsername, currentPassword, new EMCallBack() {

			@Override
			public void onSuccess() {
				// 登陆成功，保存用户名密码
				HXSDKHelper.getInstance().setHXId(currentUsername);
				HXSDKHelper.getInstance().setPassword(currentPassword);

				// 加载群组和会话
				EMGroupManager.getInstance().loadAllGroups();
				EMChatManager.getInstance().loadAllConversations();

				// 处理好友和群组
				try {
					// If contact setup fails, logout is posted to the UI thread, but this callback
					// still goes on to the nickname update and initialization below.
					IMUtil.initializeContacts(WXEntryActivity.this);
				} catch (Exception e) {
					// 取好友或者群聊失败，退出登录
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							DemoHXSDKHelper.getInstance().logout(true, null);
						}
					});
				}
				// Sets the chat nickname from the user name in the backend response.
				EMChatManager.getInstance().updateCurrentUserNick(UserInfo.getUserName());
				if(type == 1)
					CommonUtil.InitWhenLogin(WXEntryActivity.this, UserInfo);
				else
					CommonUtil.initWhenSignUp(WXEntryActivity.this, UserInfo);
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, final String message) {
				// A failed chat login runs the same initialization as a successful one, so the app
				// carries on without a chat session.
				if(type == 1)
					CommonUtil.InitWhenLogin(WXEntryActivity.this, UserInfo);
				else
					CommonUtil.initWhenSignUp(WXEntryActivity.this, UserInfo);
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// Returns true for the settings item with no further action; other items fall through
			// to the default handling.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
