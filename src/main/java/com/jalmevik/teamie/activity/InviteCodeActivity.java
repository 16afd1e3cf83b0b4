/*
 * Shows the signed-in user's invite codes in a pull-to-refresh list, with a header image row at
 * position 0 and one row per code after it. An unused code can be shared to WeChat, QQ or Weibo,
 * or copied; a used code opens the invitee's homepage. sendRequestGetInviteCodes fills
 * mInviteCodeList, which the inner adapter reads with a one-row offset for the header. It runs on
 * create, on pull-to-refresh and when an invite-code broadcast arrives. The Weibo share objects
 * are built in onCreate before any share can be picked, and Weibo results come back through
 * onNewIntent, onResponse and onActivityResult. The broadcast receiver is active only between
 * onResume and onPause.
 */
package com.jalmevik.teamie.activity;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.manager.RemoteNotificationManager;
import com.jalmevik.teamie.manager.ThemeManager;
import com.jalmevik.teamie.model.InviteCodeModel;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestGetInviteCodes;
import com.jalmevik.teamie.protocol.response.ResponseGetInviteCodes;
import com.jalmevik.teamie.util.CommonUtil;
import com.jalmevik.teamie.util.ImageUtil;
import com.jalmevik.teamie.util.PreferenceUtil;
import com.jalmevik.teamie.util.ShareSDKUtil;
import com.jalmevik.teamie.util.ToastUtil;
import com.jalmevik.teamie.util.WeiBoUtil;
import com.jalmevik.teamie.util.WeiXinUtil;
import com.jalmevik.teamie.view.base.HomeSwipeRefreshLayout;
import com.jalmevik.teamie.view.base.TMIButton;
import com.jalmevik.teamie.view.base.TMITextView;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class InviteCodeActivity extends ListActivity implements IWeiboHandler.Response {

	//顶部栏
	private TMIButton buttonLeft;
	private TMIButton buttonRight;
	private TMITextView textViewTitle;

	private HomeSwipeRefreshLayout homeSwipeRefreshLayout;

	/**
	 * Shared by the request callback, the click handler and the adapter. A successful load
	 * replaces its contents, and row position p in the list maps to index p - 1 here.
	 */
	private List<InviteCodeModel> mInviteCodeList = new ArrayList<InviteCodeModel>();

	/**
	 * Must be set before the first request is sent, because the success callback calls
	 * notifyDataSetChanged on it.
	 */
	private InviteCodeAdapter mAdapter = null;

	//weibo
	private IWeiboShareAPI iWeiboShareAPI;
	private AuthInfo mAuthInfo;
	private SsoHandler mSsoHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//set theme
		ThemeManager.setCurrentTheme(this);
		//set view
		setContentView(R.layout.activity_invite_code);
		//set action bar
		setupActionBar();
		//set adapter
		mAdapter = new InviteCodeAdapter(this);
		setListAdapter(mAdapter);

		//set refresh
		homeSwipeRefreshLayout = (HomeSwipeRefreshLayout)findViewById(R.id.swipeRefreshLayout);
		// A pull gesture sends the same request as the initial load, and the spinner is cleared in
		// both the success and failure callbacks.
		homeSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				sendRequestGetInviteCodes();
			}
		});

		//获取数据
		sendRequestGetInviteCodes();

		// create weibo
		// 用于分享weibo界面初始化
		iWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, WeiBoUtil.sinaAppKey);

		iWeiboShareAPI.registerApp(); // 将应用注册到微博客户端

		// 初始化SsoHandler
		mAuthInfo = new AuthInfo(this, WeiBoUtil.sinaAppKey, "https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		// Kept as a field because the Weibo share option passes this same handler, and
		// onActivityResult forwards authorization results to it.
		mSsoHandler = new SsoHandler(this, mAuthInfo);

		if (savedInstanceState != null) {
			iWeiboShareAPI.handleWeiboResponse(getIntent(), this); // 当 Activity 被重新初始化时（该 Activity 处于后台时，可能会由于内存不足被杀掉了），需要调用此方法。
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		iWeiboShareAPI.handleWeiboResponse(intent, this); // 处理微博客户端返回的分享结果
	}

	/**
	 * weibo发送操作回调
	 *
	 * @param baseResp
	 * 微博请求的数据
     */
	@Override
	public void onResponse(BaseResponse baseResp) {
		// Weibo result codes 0, 1 and 2 map to success, cancel and failure toasts. Any other code
		// shows nothing.
		switch (baseResp.errCode) {
			case 0:
				Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
				break;
			case 1:
				Toast.makeText(this, "取消分享", Toast.LENGTH_LONG).show();
				break;
			case 2:
				Toast.makeText(this, "分享失败 Error Message: " + baseResp.errMsg,
						Toast.LENGTH_LONG).show();
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A null data intent skips the SSO callback, so the handler only sees results that carry
		// an Intent.
		super.onActivityResult(requestCode, resultCode, data);

		// SSO 授权回调
		// 重要：发起 SSO 登陆的 Activity 必须重写 onActivityResult
		if (mSsoHandler != null && data != null) {

			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);

		}

	}

	/**
	 * 获取该用户的邀请码
	 */
	private void sendRequestGetInviteCodes() {
		// Builds the request parameters from the stored current user id and sends them with the
		// 108 argument. The handler callbacks then touch the refresh layout and the adapter.
		NetworkUtil.asyncGet(108, new RequestGetInviteCodes(PreferenceUtil.getCurrentUserId()).getParams(), new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Decodes the body with the platform default charset before Gson maps it onto
				// ResponseGetInviteCodes.
				String jsonData = new String(responseBody);
				ResponseGetInviteCodes resp = new Gson().fromJson(jsonData, ResponseGetInviteCodes.class);
				// The spinner is stopped before the content check, so it also stops when the
				// response carries no codes.
				homeSwipeRefreshLayout.setRefreshing(false);
				// The list is replaced only when the response has at least one result and the
				// first entry is non-null. Otherwise the previously shown codes stay as they are.
				if (resp != null && resp.results != null && resp.results.size() > 0 && resp.results.get(0) != null) {
					mInviteCodeList.clear();
					mInviteCodeList.addAll(resp.results);
					mAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// On failure the list is left untouched and only a toast and the spinner reset
				// happen.
				ToastUtil.show(InviteCodeActivity.this,"服务器错误");
				homeSwipeRefreshLayout.setRefreshing(false);
			}
		});
	}

	/**
	 * listview itemclick
	 * 当点击item时事件跳转
	 *
	 * @param l
	 * @param v
	 * @param position
	 * @param id
     */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Position 0 is the header row and does nothing when tapped. For example, tapping position
		// 3 reads the code at list index 2.
		if (position > 0) {
			final InviteCodeModel inviteCodeModel = mInviteCodeList.get(position - 1);
			// An invitee id of exactly 0 opens the share menu, and any other value opens the
			// invitee's homepage.
			if (inviteCodeModel.inviteeUserId == 0) {
				//邀请码未被使用,可以点击将其分享
				new AlertDialog.Builder(this)
						.setItems(new String[]{"分享到微信朋友圈", "分享给微信好友", "QQ 空间", "QQ 好友", "新浪微博", "复制"}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// which is the index into the items array above, in the same
								// order: Moments, WeChat friend, QQ Zone, QQ friend, Weibo, copy.
								switch (which) {
									case 0: {
											// The first argument is 1 for the Moments item and 0
											// for the WeChat friend item.
											WeiXinUtil.shareInviteCodeToWeiXin(1, inviteCodeModel);
										}
										break;
									case 1: {
											WeiXinUtil.shareInviteCodeToWeiXin(0, inviteCodeModel);
										}
										break;
									case 2: {
											ShareSDKUtil.shareToQZone(InviteCodeActivity.this, inviteCodeModel);
										}
										break;
									case 3: {
											ShareSDKUtil.shareToQQ(InviteCodeActivity.this, inviteCodeModel);
										}
										break;
									case 4: {
											// Uses the share API and SSO handler created in
											// onCreate.
											WeiBoUtil.shareInviteCodeToWeiBo(InviteCodeActivity.this, mSsoHandler, inviteCodeModel, iWeiboShareAPI);
										}
										break;
									case 5: {
										//复制
										ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
										ClipData clip = ClipData.newPlainText("inviteCode", inviteCodeModel.inviteCode);
										clipboard.setPrimaryClip(clip);
										// The code is copied even when empty, but the success
										// toast appears only for a non-empty code.
										if (!inviteCodeModel.inviteCode.equals("")) {
											ToastUtil.show(InviteCodeActivity.this, "复制成功");
										}
										break;
									}
									default:
										break;
								}
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.show();
			} else {
				//邀请码已被使用,可以点击查看其使用者的资料
				Intent intent = new Intent(this, UserHomepageActivity.class);
				// UserHomepageActivity receives the invitee through the "userId" and "userName"
				// extras.
				intent.putExtra("userId", inviteCodeModel.inviteeUserId);
				intent.putExtra("userName", inviteCodeModel.inviteeUserName);
				startActivity(intent);
			}
		}
	}

	/**
	 * Adapts mInviteCodeList plus one extra leading row, so every position index is shifted by one
	 * relative to the list.
	 */
	private class InviteCodeAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public InviteCodeAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getViewTypeCount() {
			// With two view types, ListView recycles header views and code-row views separately.
			// That is why getView can cast the tag of convertView to the matching holder class.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			if (position == 0) return 0;
			return 1;
		}

		@Override
		public int getCount() {
			// The extra one keeps the header row visible even when there are no codes.
			return mInviteCodeList.size() + 1;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			// The header row has no model and returns null.
			return position == 0 ? null : mInviteCodeList.get(position - 1);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View tmpView = null;
			switch (getItemViewType(position)) {
				case 0:
					tmpView = getInviteCodeHeaderView(convertView, parent);
					break;
				case 1:
					tmpView = getInviteCodeView(position, convertView, parent);
					break;
			}
			return tmpView;

		}

		private View getInviteCodeHeaderView(View convertView, ViewGroup parent) {
			InviteCodeHeaderViewHolder viewHolder;
			// A new row is inflated only when nothing is recycled. The holder stored in the tag
			// avoids repeated findViewById calls on reuse.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listview_item_invite_code_header, parent, false);
				viewHolder = new InviteCodeHeaderViewHolder();
				viewHolder.imageViewBackground = (ImageView) convertView.findViewById(R.id.imageViewBackground);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (InviteCodeHeaderViewHolder) convertView.getTag();
			}
			// 头图按 16:9 的比例设置高度
			ViewGroup.LayoutParams layoutParams = viewHolder.imageViewBackground.getLayoutParams();
			// Height is width times 9/16, truncated. For example, a 1080 px wide list gives 607,
			// and a list not yet laid out has width 0, which gives height 0.
			layoutParams.height = (int) (getListView().getWidth() * 9d / 16);
			viewHolder.imageViewBackground.setLayoutParams(layoutParams);
			return convertView;
		}

		private View getInviteCodeView(int position, View convertView, ViewGroup parent) {
			InviteCodeViewHolder viewHolder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listview_item_invite_code, parent, false);
				viewHolder = new InviteCodeViewHolder();
				viewHolder.textViewInviteCode = (TMITextView) convertView.findViewById(R.id.textViewInviteCode);
				viewHolder.textViewTime = (TMITextView) convertView.findViewById(R.id.textViewTime);
				viewHolder.imageViewUserProfilePhoto = (ImageView) convertView.findViewById(R.id.imageViewUserProfilePhoto);
				viewHolder.imageViewUsedStamp = (ImageView) convertView.findViewById(R.id.imageViewUsedStamp);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (InviteCodeViewHolder) convertView.getTag();
			}
			InviteCodeModel inviteCodeModel = (InviteCodeModel) getItem(position);
			viewHolder.textViewInviteCode.setText(inviteCodeModel.inviteCode);
			// A positive invitee id marks the code as used: gray text, the use time, the used
			// stamp and the invitee avatar. Any other value is drawn as unused: green text, the
			// expiry time and the unused icon.
			if (inviteCodeModel.inviteeUserId > 0) {//邀请码被使用
				viewHolder.textViewInviteCode.setTextColor(getResources().getColor(R.color.tmi_deep_gray));
				viewHolder.textViewTime.setText(CommonUtil.getDate(inviteCodeModel.useTime) + " 已使用");
				// Both branches set the color, the time text, the stamp visibility and the image,
				// so a recycled row never keeps state from the code it showed before.
				viewHolder.imageViewUsedStamp.setVisibility(View.VISIBLE);
				// A null or empty photo URL falls back to the default avatar instead of loading an
				// image.
				if (inviteCodeModel.inviteeProfilePhotoUrl == null || inviteCodeModel.inviteeProfilePhotoUrl.equals("")) {
					viewHolder.imageViewUserProfilePhoto.setImageResource(R.drawable.user_avatar_default);
				} else {
					ImageUtil.displayCommonImage(inviteCodeModel.inviteeProfilePhotoUrl, viewHolder.imageViewUserProfilePhoto);
				}
			} else {//邀请码未被使用
				viewHolder.textViewInviteCode.setTextColor(getResources().getColor(R.color.tmi_green));
				viewHolder.textViewTime.setText(CommonUtil.getDate(inviteCodeModel.expireTime) + " 将作废");
				// GONE, rather than INVISIBLE, removes the stamp from layout for unused codes.
				viewHolder.imageViewUsedStamp.setVisibility(View.GONE);
				viewHolder.imageViewUserProfilePhoto.setImageResource(R.drawable.invite_code_unused);
			}
			return convertView;
		}

		private class InviteCodeHeaderViewHolder {
			ImageView imageViewBackground;
		}

		private class InviteCodeViewHolder {
			TMITextView textViewInviteCode;
			TMITextView textViewTime;
			ImageView imageViewUserProfilePhoto;
			ImageView imageViewUsedStamp;
		}
	}

	/**
	 * Replaces the standard action bar content with a custom layout. The left button closes the
	 * screen, and the right button is present but not clickable.
	 */
	private void setupActionBar() {
		//设置actionbar左上角的图标是否可点击返回
		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setHomeButtonEnabled(false);

		//设置自定义的布局,即替换掉actionbar,并设置回退按钮和标题
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		// The custom view is attached before the findViewById calls below, so those lookups can
		// find its buttons and title.
		getActionBar().setCustomView(LayoutInflater.from(this).inflate(R.layout.actionbar_common_text, null));
		buttonLeft = (TMIButton) findViewById(R.id.buttonLeft);
		buttonLeft.setText("返回");
		buttonLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//大标题
		textViewTitle = (TMITextView) findViewById(R.id.textViewTitle);
		textViewTitle.setText("我的邀请码");
		buttonRight = (TMIButton) findViewById(R.id.buttonRight);
		buttonRight.setClickable(false);
	}



	@Override
	protected void onResume() {
		super.onResume();
		// Registration happens here and unregistering in onPause, so the receiver only gets
		// invite-code notices while the screen is in the foreground.
		CommonUtil.whenOnResume(this);
		//广播设置
		RemoteNotificationManager.registerGetNoticeReceiver(this, mMessageReceiver);
	}

	@Override
	protected void onPause() {
		super.onPause();
		CommonUtil.whenOnPause(this);
		//广播设置
		unregisterReceiver(mMessageReceiver);
	}

	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		/**
		 * 在其中处理所接收到的通知
		 * @param context 模块context
		 * @param intent 传输内容
         */
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the "getInviteCodeNotice" message reloads the codes, and all other messages are
			// ignored.
			if(intent.getStringExtra("message").equals("getInviteCodeNotice")){//邀请码通知，则更新相关数据
				sendRequestGetInviteCodes();
			}
		}
	};

	//override translation animation
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Every startActivity call from this screen, including opening a user's homepage, uses the
		// scale-in enter animation with no exit animation.
		overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
	}

	@Override
	public void finish() {
		super.finish();
		// The back button calls finish, so every exit from this screen plays the scale-out
		// animation.
		overridePendingTransition(0, R.anim.scale_out);
	}
}
