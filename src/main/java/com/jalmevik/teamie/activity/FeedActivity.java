/*
 * Shows one team feed post with its likes and comments in a single list, and lets the user like,
 * comment, reply, share, copy, report, delete or pin it. The post arrives either as a serialized
 * FeedModel extra or as a bare feedId. With only an id, the list adapter is built after
 * getFeedInfoFromServer loads the post. Refresh re-fetches the first comment page, the like list
 * and the post in three parallel requests, and FeedEndlessAdapter then pages further comments in
 * the background, using mPreviousCommentId as the cursor. FeedActivityListViewAdapter draws all
 * rows from the shared fields mFeedModel, mCommentList, mLikeList, moreData and currentItem, so
 * each change to them is followed by notifyDataSetChanged, and comment rows sit at list positions
 * 3 and up, which is why comment lookups subtract 3.
 */
package com.jalmevik.teamie.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.commonsware.cwac.endless.EndlessAdapter;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.adapter.FeedImageCardViewPagerAdapter;
import com.jalmevik.teamie.common.Constant;
import com.jalmevik.teamie.manager.LocalNotificationManager;
import com.jalmevik.teamie.manager.RemoteNotificationManager;
import com.jalmevik.teamie.manager.ThemeManager;
import com.jalmevik.teamie.model.CodeDescriptionModel;
import com.jalmevik.teamie.model.FeedContentModel;
import com.jalmevik.teamie.model.FeedModel;
import com.jalmevik.teamie.model.UserModel;
import com.jalmevik.teamie.model.notification.user.UserFeedCommentModel;
import com.jalmevik.teamie.model.notification.user.UserFeedCreateOrRemoveLikeModel;
import com.jalmevik.teamie.model.notification.user.UserFeedLikeModel;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestCreateCommentLike;
import com.jalmevik.teamie.protocol.request.RequestCreateFeedLike;
import com.jalmevik.teamie.protocol.request.RequestDeleteFeed;
import com.jalmevik.teamie.protocol.request.RequestDeleteFeedComment;
import com.jalmevik.teamie.protocol.request.RequestGetFeedByFeedId;
import com.jalmevik.teamie.protocol.request.RequestGetFeedComments2;
import com.jalmevik.teamie.protocol.request.RequestGetFeedLike;
import com.jalmevik.teamie.protocol.request.RequestRemoveCommentLike;
import com.jalmevik.teamie.protocol.request.RequestRemoveFeedLike;
import com.jalmevik.teamie.protocol.request.RequestUpdateTopFeed;
import com.jalmevik.teamie.protocol.response.ResponseGetFeedByFeedId2;
import com.jalmevik.teamie.protocol.response.ResponseGetFeedCommentFollowed;
import com.jalmevik.teamie.protocol.response.ResponseGetFeedLikeFollowed;
import com.jalmevik.teamie.protocol.response.ResponseToPost;
import com.jalmevik.teamie.util.AuthorityUtil;
import com.jalmevik.teamie.util.CommonUtil;
import com.jalmevik.teamie.util.CommonViewUtil;
import com.jalmevik.teamie.util.DialogUtil;
import com.jalmevik.teamie.util.ImageUtil;
import com.jalmevik.teamie.util.JurisdictionUtil;
import com.jalmevik.teamie.util.PreferenceUtil;
import com.jalmevik.teamie.util.ScreenUtils;
import com.jalmevik.teamie.util.ShareSDKUtil;
import com.jalmevik.teamie.util.StatisticsUtil;
import com.jalmevik.teamie.util.ToastUtil;
import com.jalmevik.teamie.util.WeiBoUtil;
import com.jalmevik.teamie.util.WeiXinUtil;
import com.jalmevik.teamie.view.base.FeedViewPager;
import com.jalmevik.teamie.view.base.HomeSwipeRefreshLayout;
import com.jalmevik.teamie.view.base.ListViewFitScrollView;
import com.jalmevik.teamie.view.base.RoundImageView;
import com.jalmevik.teamie.view.base.TMIAutoLinkTextView;
import com.jalmevik.teamie.view.base.TMITextView;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Implements IWeiboHandler.Response so that Weibo share results, handed over from onNewIntent or
 * from the launching intent on recreation, arrive at onResponse.
 */
public class FeedActivity extends Activity implements IWeiboHandler.Response {
	private static final String TAG = "FeedActivity";
	private ListView listView = null;
	private Button share = null;
	private Button comment = null;
	private RelativeLayout like = null;
	private TMITextView likeText = null;
	private ImageView likeIcon = null;
	private ImageView imageViewTeamLogo;
	private TMITextView textViewTeamName;
	RotateAnimation loadingRotate;

	/**
	 * Endless wrapper around FeedActivityListViewAdapter. It stays null until a post is available,
	 * and Refresh checks that before doing anything.
	 */
	private FeedEndlessAdapter mAdapter;
	/**
	 * Page of the image card pager shown in the post row. It is kept on the activity so a rebind
	 * of that row restores the same card, and Refresh resets it to 0.
	 */
	private int currentItem = 0;
	/**
	 * Whether further comment pages may exist. cacheInBackground returns it to keep or stop
	 * endless loading, and noMoreDataView reads it to decide between an empty row and the end
	 * footer.
	 */
	private boolean moreData = true;

	/**
	 * The post being shown. Each successful fetch replaces it wholesale, and the like, comment and
	 * top-post actions mutate its counts and flags in place so the buttons and rows agree.
	 */
	private FeedModel mFeedModel;

	/**
	 * Comments in display order. Index i is drawn at list position i + 3.
	 */
	private List<UserFeedCommentModel> mCommentList = new ArrayList<UserFeedCommentModel>();
	/**
	 * Users who liked the post, read directly by the like grid. After a successful like, the
	 * current user is inserted at index 0.
	 */
	private List<UserFeedLikeModel> mLikeList = new ArrayList<UserFeedLikeModel>();

	private int mFeedId;
	/**
	 * Id of the last comment loaded so far, sent as the paging cursor for the next comment page.
	 */
	private int mPreviousCommentId;
	/**
	 * Notice receiver created in onResume, kept so it can be unregistered before re-registering
	 * and in onDestroy.
	 */
	BroadcastReceiver mRemoteReceiver;
	/**
	 * Whether the current user has liked the post. It is taken from likedUserId on each fetch,
	 * flipped after a confirmed like or unlike, and decides which request the like button sends.
	 */
	boolean likeOrNot;
	private HomeSwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Comment order sent with every comment request, both first page and later pages. The
	 * top-right menu toggles it between 0 and 1.
	 */
	private int sortType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeManager.setCurrentTheme(this);
		setContentView(R.layout.activity_feed);
		listView = (ListView) findViewById(R.id.feed_activity_listview);
		share = (Button) findViewById(R.id.buttonShare_in_feed_activity);
		comment = (Button) findViewById(R.id.buttonComment_in_feed_activity);
		like = (RelativeLayout) findViewById(R.id.buttonLike_in_feed_activity);
		likeText = (TMITextView) findViewById(R.id.likeText_in_feed_activity);
		likeIcon = (ImageView) findViewById(R.id.likeIcon_in_feed_activity);
		// The caller may pass the whole post or only its id, and which one arrives decides whether
		// the list can be shown right away.
		mFeedModel = (FeedModel) getIntent().getSerializableExtra("feed");
		
		// Without a model, no adapter is attached yet, so getView cannot run against a null
		// mFeedModel. A missing feedId extra leaves the id at 0.
		if (mFeedModel == null) {
			mFeedId = getIntent().getIntExtra("feedId", 0);
		} else {
			// With a model, the list is shown at once from the passed data. The server fetch below
			// then replaces both the model and the adapter with fresh ones.
			mAdapter = new FeedEndlessAdapter();
			listView.setAdapter(mAdapter);
			mFeedId = mFeedModel.getFeedId();
		}
		StatisticsUtil.markFeedPage(this, mFeedId);
		
		// Computed before any row is drawn, because the like grid's cell count and its "more" cell
		// both depend on it.
		likeItemMax = likeMax();

		// An id of 0 means neither extra supplied a post, so nothing is fetched and the list stays
		// empty.
		if (mFeedId != 0) {
			getFeedInfoFromServer();
		}

		// The spinner turns from 0 to 54000 degrees over 100000 ms with a linear interpolator
		// around the view's centre: 150 turns in 100 s, or 1.5 turns per second.
		loadingRotate = new RotateAnimation(0, 54000, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		LinearInterpolator lin = new LinearInterpolator();
		loadingRotate.setInterpolator(lin);
		loadingRotate.setDuration(100000);
		
		// The title bar reads mFeedModel for the team name and logo, so they appear here only when
		// a model was passed in. Otherwise the post fetch in Refresh fills them in later.
		setupTitleActionBar();
		// Started for a result so that onActivityResult can insert the posted comment locally
		// instead of refetching the list.
		comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FeedActivity.this,
						EditCommentActivity.class);
				intent.putExtra("feedId", mFeedId);
				startActivityForResult(intent, 0);
			}
		});

		like.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// While a request is in flight, the label is hidden, the icon spins and the button
				// is disabled, so a second tap cannot send a duplicate like or unlike.
				likeText.setVisibility(View.INVISIBLE);
				likeIcon.setVisibility(View.VISIBLE);
				likeIcon.startAnimation(loadingRotate);
				like.setClickable(false);

				// likeOrNot chooses between creating the like and removing it.
				if (!likeOrNot) {
					RequestCreateFeedLike req = new RequestCreateFeedLike(
							PreferenceUtil.getCurrentUserId(FeedActivity.this),
							mFeedId);
					NetworkUtil.asyncPost(FeedActivity.this, 20,
							req, new AsyncHttpResponseHandler() {
								@Override
								public void onSuccess(int statusCode,
										Header[] headers, byte[] responseBody) {
										String response = new String(responseBody);
										// Only response codes 0 and 1000 are acted on. Code 0
										// applies the change locally rather than reloading the
										// post.
										UserFeedCreateOrRemoveLikeModel req = new Gson().fromJson(response, UserFeedCreateOrRemoveLikeModel.class);
										if(req.getCode() == 0){
											StatisticsUtil
											.markCreateLike(FeedActivity.this);
											// Count, label, highlight colour and like list are
											// updated together. The current user goes first in
											// mLikeList, so the grid shows them in its first
											// avatar cell.
											mFeedModel.likeSum = mFeedModel.likeSum + 1;
											likeText.setText("已赞 "
													+ mFeedModel.likeSum);
											likeText.setTextColor(Color.rgb(245, 211, 24));
											UserFeedLikeModel userFeedLikeModel = new UserFeedLikeModel();
											userFeedLikeModel.setUserId(PreferenceUtil.getCurrentUserId(FeedActivity.this));
											userFeedLikeModel.setUserProfilePhotoUrl(PreferenceUtil.getCurrentUserInfo(FeedActivity.this).getProfilePhotoUrl());
											mLikeList.add(0, userFeedLikeModel);
											likeOrNot = true;
											likeText.setVisibility(View.VISIBLE);
											likeIcon.setAnimation(null);
											likeIcon.setVisibility(View.INVISIBLE);
											like.setClickable(true);
											mAdapter.notifyDataSetChanged();
										}else if(req.getCode() == 1000){
											// Code 1000 shows a server-error toast and restores
											// the button without changing any like state.
											ToastUtil.show(FeedActivity.this, "服务器错误");
											likeText.setVisibility(View.VISIBLE);
											likeIcon.setAnimation(null);
											likeIcon.setVisibility(View.INVISIBLE);
											like.setClickable(true);
										}
								}

								@Override
								public void onFailure(int statusCode,
										Header[] headers, byte[] responseBody,
										Throwable error) {
										// A network failure shows the status code and restores the
										// button. likeOrNot is untouched, so the next tap retries
										// the same action.
										ToastUtil.show(FeedActivity.this, statusCode);
										likeText.setVisibility(View.VISIBLE);
										likeIcon.setAnimation(null);
										likeIcon.setVisibility(View.INVISIBLE);
										like.setClickable(true);
								}
							});
				} else {
					RequestRemoveFeedLike req = new RequestRemoveFeedLike(
							PreferenceUtil.getCurrentUserId(FeedActivity.this),
							mFeedId);
					NetworkUtil.asyncPost(FeedActivity.this, 21,
							req, new AsyncHttpResponseHandler() {
								@Override
								public void onSuccess(int statusCode,
										Header[] headers, byte[] responseBody) {

										String response = new String(responseBody);
										UserFeedCreateOrRemoveLikeModel req = new Gson().fromJson(response, UserFeedCreateOrRemoveLikeModel.class);
										if(req.getCode() == 0){
											// The label drops its number when the count reaches 0.
											// For example, removing the only like leaves the bare
											// label with no count.
											mFeedModel.likeSum = mFeedModel.likeSum - 1;
											likeText.setText("赞"
													+ (mFeedModel.likeSum > 0? " "+mFeedModel.likeSum : ""));
											likeText.setTextColor(Color.WHITE);
											
											// Scans the whole like list for the current user's
											// entry; with several matches the last one wins. If
											// none is found, a data-error toast is shown, but the
											// count still drops by one.
											int commonPosition = -1;
											for (int i = 0; i<mLikeList.size();i++){
												if(mLikeList.get(i).getUserId() == PreferenceUtil.getCurrentUserId(FeedActivity.this)){
													commonPosition = i;
												}
											}
											if(commonPosition != -1){
												mLikeList.remove(commonPosition);
											}else{
												ToastUtil.show(FeedActivity.this, "数据错误");
											}
											
											likeOrNot = false;
											likeText.setVisibility(View.VISIBLE);
											likeIcon.setAnimation(null);
											likeIcon.setVisibility(View.INVISIBLE);
											like.setClickable(true);
											mAdapter.notifyDataSetChanged();
										}else if(req.getCode() == 1000){
											ToastUtil.show(FeedActivity.this, "服务器错误");
											likeText.setVisibility(View.VISIBLE);
											likeIcon.setAnimation(null);
											likeIcon.setVisibility(View.INVISIBLE);
											like.setClickable(true);
										}
								}

								@Override
								public void onFailure(int statusCode,
										Header[] headers, byte[] responseBody,
										Throwable error) {
										ToastUtil.show(FeedActivity.this, statusCode);
										likeText.setVisibility(View.VISIBLE);
										likeIcon.setAnimation(null);
										likeIcon.setVisibility(View.INVISIBLE);
										like.setClickable(true);
								}
							});
				}
			}
		});

		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog index selects the target: 0 and 1 go to WeChat, 2 and 3 to QQ, 4 to
				// Weibo, and 5 copies a link. Every branch records the share through
				// StatisticsUtil under its own channel tag.
				new AlertDialog.Builder(FeedActivity.this)
						.setTitle("分享到")
						.setItems(new String[] { "微信朋友圈", "微信好友", "QQ 空间", "QQ 好友", "新浪微博", "复制分享链接" },
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										switch (which) {
											case 0:
												// Image and picture posts (types 2 and 3) pass 0 as
												// the last argument to the WeChat helper, and all
												// other types pass 1. The first argument, 1 here and
												// 0 in the next case, separates the two WeChat
												// targets.
												if(mFeedModel.feedType==2||mFeedModel.feedType==3){
													WeiXinUtil.shareFeedToWeiXin(1,mFeedModel,0);
												}else{
													WeiXinUtil.shareFeedToWeiXin(1,mFeedModel,1);
												}
											StatisticsUtil.markShare(FeedActivity.this, "wxTimeline", mFeedModel);
											break;
										case 1:
											if(mFeedModel.feedType==2||mFeedModel.feedType==3){
												WeiXinUtil.shareFeedToWeiXin(0,mFeedModel,0);
											}else{
												WeiXinUtil.shareFeedToWeiXin(0,mFeedModel,1);
											}
											StatisticsUtil.markShare(FeedActivity.this, "wxSession", mFeedModel);
											break;
										case 2:
											// QQ sharing switches on article posts (type 4) rather
											// than on types 2 and 3.
											if (mFeedModel.feedType == 4) {
												ShareSDKUtil.shareToQZone(FeedActivity.this, mFeedModel, 1);
											}else{
												ShareSDKUtil.shareToQZone(FeedActivity.this, mFeedModel, 0);
											}
											StatisticsUtil.markShare(FeedActivity.this, "QZone", mFeedModel);
											break;
										case 3:
											if (mFeedModel.feedType == 4) {
												ShareSDKUtil.shareToQQ(FeedActivity.this, mFeedModel, 1);
											}else{
												ShareSDKUtil.shareToQQ(FeedActivity.this, mFeedModel, 0);
											}
											StatisticsUtil.markShare(FeedActivity.this, "QQSession", mFeedModel);
											break;
										case 4:
											if(mFeedModel.feedType==2||mFeedModel.feedType==3){
												WeiBoUtil.shareFeedToWeiBo(FeedActivity.this,mSsoHandler,mFeedModel,iWeiboShareAPI,0);
											}else{
												WeiBoUtil.shareFeedToWeiBo(FeedActivity.this,mSsoHandler,mFeedModel,iWeiboShareAPI,1);
											}
											StatisticsUtil.markShare(FeedActivity.this, "weibo", mFeedModel);
											break;
										case 5://复制feed分享链接
											ClipboardManager clipboard = (ClipboardManager) FeedActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
											// The copied link is the configured share prefix
											// followed by the numeric feed id.
											String urlString = Constant.SHARE_FEED_LINK+mFeedModel.feedId;
											ClipData clip = ClipData.newPlainText("feedContent",urlString);
											clipboard.setPrimaryClip(clip);
											if(!urlString.equals("")) {
												ToastUtil.show(FeedActivity.this, "复制成功");
											}
											StatisticsUtil.markShare(FeedActivity.this, "copy", mFeedModel);
											break;
										default:
											break;
										}
									}
								}).setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();	
							}
						}).show();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Type codes come from FeedActivityListViewAdapter.getItemViewType: 1 is the like
				// row and 2 a comment row. Taps on the post, header and footer rows do nothing
				// here.
				if (mAdapter.getItemViewType(position) == 1) {
					Intent intent = new Intent(FeedActivity.this,
							LikeUserListActivity.class);
					intent.putExtra("feedId", mFeedId);
					startActivity(intent);
				} else if (mAdapter.getItemViewType(position) == 2) {
					// The comment at position p is mCommentList[p - 3]. Whether its author is the
					// current user decides if the menu offers delete.
					if (mCommentList.get(position-3).getUserId() == PreferenceUtil.getCurrentUserId()){
						setupMyCommentSelector(position);
					}else{
						setupOtherCommentSelector(position);	
					}
				}
			}
		});

		swipeRefreshLayout = (HomeSwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout_feed_activity);
		swipeRefreshLayout.setColorScheme(R.color.tmi_yellow);
		// A pull calls Refresh(1); only that type makes Refresh stop the spinner.
		swipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						Refresh(1);
					}
				});
		//微博分享初始化
		iWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this,
				WeiBoUtil.sinaAppKey);
		// The Weibo share client and SSO handler are built here and used by the share dialog's
		// Weibo branch and by onActivityResult.
		iWeiboShareAPI.registerApp();
		mAuthInfo = new AuthInfo(this, WeiBoUtil.sinaAppKey, "https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		mSsoHandler = new SsoHandler(FeedActivity.this, mAuthInfo);
		
		// When the activity is recreated from saved state, any Weibo result carried by the
		// launching intent is handled here. Later results come through onNewIntent.
		if (savedInstanceState != null) {
			iWeiboShareAPI.handleWeiboResponse(getIntent(), this);
		}
	}

	/**
	 * Fetches the post by id. On success it sets the comment and like buttons, resets both lists
	 * and replaces the adapter, calling Refresh(0) only after mAdapter is assigned, because
	 * Refresh returns early while it is null. An empty result changes nothing, and a null first
	 * entry is treated as a deleted post and closes the screen.
	 */
	private void getFeedInfoFromServer() {

		NetworkUtil.asyncGet(139,
				new RequestGetFeedByFeedId(mFeedId, PreferenceUtil.
										getCurrentUserId()).getParams(),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String jsonData = new String(responseBody);
						ResponseGetFeedByFeedId2 resp = new Gson().fromJson(
								jsonData, ResponseGetFeedByFeedId2.class);
						if (resp != null && resp.results != null
								&& resp.results.size() != 0) {
								mFeedModel = (FeedModel) resp.results.get(0);
									if(mFeedModel==null){
										ToastUtil.show(FeedActivity.this,"您查看的内容已被删除");
										finish();
									}else{
									comment.setText("评论"
									+(mFeedModel.commentSum > 0? " "+mFeedModel.commentSum : ""));
									if (mFeedModel.likedUserId == 0) {
										likeOrNot = false;
										likeText.setText("赞"
												+ (mFeedModel.likeSum > 0? " "+mFeedModel.likeSum : ""));
										likeText.setTextColor(Color.WHITE);
									} else {
										likeOrNot = true;
										likeText.setText("已赞 " + mFeedModel.likeSum);
										likeText.setTextColor(Color.rgb(245, 211, 24));
									}
									// New lists and a new adapter replace any built in onCreate,
									// so rows drawn from the passed model are discarded.
									mCommentList = new ArrayList<UserFeedCommentModel>();
									mLikeList = new ArrayList<UserFeedLikeModel>();
									mAdapter = new FeedEndlessAdapter();
									// Refresh starts its requests before the adapter is attached.
									// Their callbacks run later and notify whatever adapter
									// mAdapter then holds.
									Refresh(0);
									listView.setAdapter(mAdapter);
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						ToastUtil.show(FeedActivity.this, statusCode);
						// A failure closes the screen only when there is no model to show. With a
						// passed model, the already drawn view stays.
						if (mFeedModel == null) {
							finish();
						}
					}
				});
	}
	
	/**
	 * 个人的评论，选择弹出框
	 * @param position listView中的position
	 */
	private void setupMyCommentSelector(final int position) {
		// Items are 0 reply, 1 delete, 2 copy, 3 report. The position is captured when the dialog
		// opens and turned into comment index position - 3 when an item is tapped.
		new AlertDialog.Builder(FeedActivity.this)
		.setItems(new String[] { "回复", "删除","复制","举报" },
			new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
						int which) {
							switch (which) {
								case 0:
									
									// Reply opens ReplyCommentActivity for a result, with the
									// target's user name, the post id and the target's floor. A
									// result code 2 then inserts the reply in onActivityResult.
									Intent intent = new Intent(FeedActivity.this,
											ReplyCommentActivity.class);
									intent.putExtra("feedUser", mCommentList.get(
											position - 3).getUserName());
									intent.putExtra("feedId",
											mFeedModel.feedId);
									intent.putExtra("floor", mCommentList.get(
											position - 3).getFloor());
									startActivityForResult(intent, 0);
									break;
								case 1:
									setupDeleteDialog(position);
									break;
								case 2:
									ClipboardManager clipboard = (ClipboardManager) FeedActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
									ClipData clip = ClipData.newPlainText("feedContent",mCommentList.get(position-3).getCommentContent());
									clipboard.setPrimaryClip(clip);
									break;
								case 3:
									// A comment report sends type 3 with the comment id, while the
									// post menu sends type 1 with the feed id.
									startActivity(new Intent(FeedActivity.this, ReportActivity.class).
										putExtra("type", 3).
										putExtra("id", mCommentList.get(position - 3).getCommentId()));
									break;
								default:
									break;
							}
						}
					}).setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();	
							}
					}).show();
	}
	
	/**
	 * 非个人的评论，选择弹出框
	 * @param position listView中的position
	 */
	private void setupOtherCommentSelector(final int position){
		// Same as setupMyCommentSelector but without delete, so the indices shift to 0 reply, 1
		// copy, 2 report.
		new AlertDialog.Builder(FeedActivity.this)
		.setItems(new String[] { "回复", "复制","举报" },
			new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
						int which) {
							switch (which) {
								case 0:
									Intent intent = new Intent(FeedActivity.this,
											ReplyCommentActivity.class);
									intent.putExtra("feedUser", mCommentList.get(
											position - 3).getUserName());
									intent.putExtra("feedId",
											mFeedModel.feedId);
									intent.putExtra("floor", mCommentList.get(
											position - 3).getFloor());
									startActivityForResult(intent, 0);
									break;
								case 1:
									ClipboardManager clipboard = (ClipboardManager) FeedActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
									ClipData clip = ClipData.newPlainText("feedContent",mCommentList.get(position-3).getCommentContent());
									clipboard.setPrimaryClip(clip);
									break;
								case 2:
									startActivity(new Intent(FeedActivity.this, ReportActivity.class).
										putExtra("type", 3).
										putExtra("id", mCommentList.get(position - 3).getCommentId()));
									break;
								default:
									break;
							}
						}
					}).setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();	
							}
					}).show();
	}

	/**
	 * Asks for confirmation, then deletes comment position - 3 on the server. On code 0 it removes
	 * the comment locally, lowers commentSum and broadcasts the deletion. Any other code shows a
	 * server-error toast and leaves the list as it is.
	 */
	private void setupDeleteDialog(final int position) {
		new AlertDialog.Builder(FeedActivity.this)
				.setTitle("删除评论")
				.setMessage("确定删除该评论吗？")
				.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// A progress dialog stays up until either callback closes it
								// through DialogUtil.finishDialog.
								DialogUtil.startDeletingDialog(FeedActivity.this);
								RequestDeleteFeedComment req = new RequestDeleteFeedComment(
										mCommentList.get(position - 3).getFeedId(),
										mCommentList.get(position - 3).getCommentId(),
										mCommentList.get(position - 3).getUserId());
								NetworkUtil.asyncPost(
										FeedActivity.this, 19,
										req, new AsyncHttpResponseHandler() {
											@Override
											public void onSuccess(int statusCode,
													Header[] headers,
													byte[] responseBody) {
												DialogUtil.finishDialog();
												String jsonData = new String(
														responseBody);
												CodeDescriptionModel resp = new Gson()
														.fromJson(
																jsonData,
																CodeDescriptionModel.class);
												if (resp != null) {
													if (resp.getCode() == 0) {
														// The local removal mirrors the server deletion so
														// no refetch is needed. The comment button drops its
														// number once commentSum reaches 0.
														mCommentList.remove(position - 3);
														mFeedModel.commentSum--;
														mAdapter.notifyDataSetChanged();
														comment.setText("评论"
																+(mFeedModel.commentSum > 0 ? (" "
																		+ mFeedModel.commentSum) : ""));
														ToastUtil.show(
																FeedActivity.this, "删除成功");
														// Sends the delete-comment broadcast through
														// LocalNotificationManager after the list has been
														// updated.
														LocalNotificationManager
																.sendDeleteCommentBroadCast(FeedActivity.this);
													} else {
														ToastUtil.show(
																FeedActivity.this, "服务器错误");
													}
												}
											}

											@Override
											public void onFailure(
													int statusCode,
													Header[] headers,
													byte[] responseBody,
													Throwable error) {
												DialogUtil.finishDialog();
												ToastUtil.show(
														FeedActivity.this,
														statusCode);
											}
										});
							}
						})
				.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
	}

	/**
	 * 微博分享的授权信息
	 */
	private SsoHandler mSsoHandler;
	private AuthInfo mAuthInfo;

	/** 微博分享的接口实例 */
	private IWeiboShareAPI iWeiboShareAPI;

	/**
	 * Share results delivered as a new intent are handed to the Weibo API, which reports them
	 * through onResponse.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		iWeiboShareAPI.handleWeiboResponse(intent, this);
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// errCode 0 shows a success toast, 1 a cancel toast and 2 a failure toast with errMsg
		// appended. Any other code shows nothing.
		switch (baseResp.errCode) {
		case 0:
			Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
			break;
		case 1:
			Toast.makeText(this, "取消分享", Toast.LENGTH_LONG).show();
			break;
		case 2:
			Toast.makeText(this,
					"分享失败" + " Error Message: " + baseResp.errMsg,
					Toast.LENGTH_LONG).show();
			break;
		}
	}

	/**
	 * Registration is redone on every resume. The previous receiver is unregistered first so only
	 * one receiver from this activity is live at a time, and onDestroy removes the last one.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		CommonUtil.whenOnResume(this);
		if (mRemoteReceiver != null) {
			RemoteNotificationManager.unregisterGetNoticeReceiver(this, mRemoteReceiver);
		}
		// Register remote receiver
		mRemoteReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String message = intent
						.getStringExtra("message");
				// A comment or like notice reloads comments, likes and the post through
				// Refresh(0). Type 0 leaves any pull-to-refresh spinner alone.
				if (message.equals("getComment") || message.equals("getLike")) {
					Refresh(0);
				}
			}
		};
		RemoteNotificationManager
				.registerGetNoticeReceiver(this, mRemoteReceiver);
	}
	
	/**
	 * Installs a custom action bar with a back button, a menu button, and the team name and logo.
	 * The menu handler reads mFeedModel on each tap, so it always acts on the latest fetched post.
	 */
	private void setupTitleActionBar(){
		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setHomeButtonEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setCustomView(LayoutInflater.from(FeedActivity.this).inflate(R.layout.actionbar_feed_activity, null));
		ImageButton buttonLeft = (ImageButton) findViewById(R.id.buttonLeft);
		buttonLeft.setImageResource(R.drawable.icon_back_white);
		buttonLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ImageButton buttonRight = (ImageButton) findViewById(R.id.buttonRight);
		buttonRight.setImageResource(R.drawable.icon_menu_white);
		// The setOnClickListener call below makes the view clickable again, so the menu button
		// still responds to taps.
		buttonRight.setClickable(false);
		buttonRight.setOnClickListener(new View.OnClickListener() {
			boolean isMyself;
			@Override
			public void onClick(View v) {
				
				// The author check and the admin check are recomputed on every tap. Admins get
				// five items, the author three ending in delete, and everyone else three ending in
				// report.
				if (mFeedModel.getUserId() == PreferenceUtil
						.getCurrentUserId()) {
					isMyself = true;
				} else {
					isMyself = false;
				}
				final boolean getAdminAuthority = AuthorityUtil.getTeamAdminAuthority(mFeedModel.getRelationType());
				boolean isTopFeed = (mFeedModel.getIsTopFeed() > 0) ? true : false;
				
				String[] items;
				// Item indices line up across the three lists: 0 sort toggle, 1 copy, 2 delete or
				// report, 3 report, 4 top toggle. For example, a non-author, non-admin user taps
				// index 2 to reach the report screen.
				if (getAdminAuthority) {
					if(isTopFeed) {
						items = new String[] { "", "复制", "删除", "举报", "取消置顶" };
					}
					else {
						items = new String[] { "", "复制", "删除", "举报", "设置置顶" };
					}
				}
				else if (isMyself) {
					items = new String[] { "", "复制", "删除" };
				}
				else {
					items = new String[] { "", "复制", "举报" };
				}
				// The first item names the order it switches to: with sortType 0 it offers the
				// earliest comments, and with 1 the latest.
				if(sortType==0){
					items[0]="查看最早评论";
				}else{
					items[0]="查看最新评论";
				}
				new AlertDialog.Builder(FeedActivity.this)
				.setItems(items,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case 0://查看最早/新评论
									// Flips sortType and reloads. The first-page comment request
									// in Refresh and later page requests both carry the new order.
									sortType=sortType==0?1:0;
									Refresh(0);
									break;
								case 1://复制
									// Image posts (type 2) cannot be copied. Other types copy
									// feedContent as stored, which for picture and article posts
									// is the serialized content that getPictureFeedView and
									// getArticleFeedView parse.
									if(mFeedModel.getFeedType()==2){
										ToastUtil.show(FeedActivity.this, "图片Feed无法复制");
									}else{
									ClipboardManager clipboard = (ClipboardManager) FeedActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
									ClipData clip = ClipData.newPlainText("feedContent",mFeedModel.getFeedContent());
									clipboard.setPrimaryClip(clip);
									if(!mFeedModel.getFeedContent().equals("")) {
										ToastUtil.show(FeedActivity.this, "复制成功");
									}
									}
									break;
								case 2://删除/举报
									// Index 2 means delete for the author or an admin and report
									// for anyone else, matching the item lists built above.
									if(isMyself || getAdminAuthority) {
										setupDeleteFeedDialog();
									} else {
										startActivity(new Intent(FeedActivity.this, ReportActivity.class).
												putExtra("type", 1).
												putExtra("id", mFeedId));
									}
									break;
								case 3://举报
									startActivity(new Intent(FeedActivity.this, ReportActivity.class).
											putExtra("type", 1).
											putExtra("id", mFeedId));
									break;
								case 4://设置/取消置顶
									updateTopFeed();
									break;
								default:
									break;
								}
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();	
					}
				}).show();
			}
		});
		
		// Name and logo come from mFeedModel only when it was passed in. Otherwise the name is
		// empty and the logo hidden until Refresh's post fetch fills them in.
		textViewTeamName = (TMITextView) findViewById(R.id.tvInfoMidText);
		textViewTeamName.setText(mFeedModel==null? "" : mFeedModel.getTeamName());
		findViewById(R.id.tvInfoMid).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FeedActivity.this, TeamActivity.class);
				// A team id of 0 is sent when no post has loaded yet.
				intent.putExtra("teamId", mFeedModel==null? 0 : mFeedModel.getTeamId());
				startActivity(intent);
			}
		});
		imageViewTeamLogo = (ImageView) findViewById(R.id.tvInfoMidTeamLogo);
		if(mFeedModel != null && mFeedModel.getTeamLogoUrl() != null && !mFeedModel.getTeamLogoUrl().equals("")) {
			ImageUtil.displayCommonImage(mFeedModel.getTeamLogoUrl(), imageViewTeamLogo);
		}
		else {
			imageViewTeamLogo.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Confirms, then deletes the whole post. Code 0 broadcasts the deletion and closes the screen,
	 * code 4002 forces a logout, and a network failure only closes the progress dialog.
	 */
	private void setupDeleteFeedDialog() {
		new AlertDialog.Builder(FeedActivity.this)
				.setMessage("确定删除吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						DialogUtil.startDeletingDialog(FeedActivity.this);
						RequestDeleteFeed req = new RequestDeleteFeed(
								mFeedModel.getFeedId(),
								PreferenceUtil.getCurrentUserId(),
								mFeedModel.getTeamId());
						NetworkUtil.asyncPost(
								FeedActivity.this, 4, req,
								new AsyncHttpResponseHandler() {
									@Override
									public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
										DialogUtil.finishDialog();
										ResponseToPost resp = new Gson().fromJson(new String(responseBody), ResponseToPost.class);
										if (resp != null) {
											if (resp.getCode() == 0) {
												ToastUtil.show(FeedActivity.this, "删除成功");
												LocalNotificationManager
														.sendDeleteFeedBroadCast(FeedActivity.this);
												FeedActivity.this.finish();
											}
										}
										if (resp != null && resp.getCode() == 4002) {
											JurisdictionUtil.ForceLogOut(FeedActivity.this);
										}
									}

									@Override
									public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
										DialogUtil.finishDialog();
									}
								});
					}
				}).setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();	
						}
				}).show();
	}
	
	/**
	 * Toggles the team's top post. When this post is on top it sends 0 as the feed id, otherwise
	 * this post's id. On code 0 the local isTopFeed flag is flipped so the next menu shows the
	 * opposite action; code 4002 forces a logout, and failures are silent.
	 */
	private void updateTopFeed() {
		RequestUpdateTopFeed req = null;
		if(mFeedModel.isTopFeed > 0) {
			req = new RequestUpdateTopFeed(
					PreferenceUtil.getCurrentUserId(),
					mFeedModel.getTeamId(),
					0);
		}
		else {
			req = new RequestUpdateTopFeed(
					PreferenceUtil.getCurrentUserId(),
					mFeedModel.getTeamId(),
					mFeedModel.feedId);
		}
		NetworkUtil.asyncPost(
				128, req,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String jsonData = new String(responseBody);
						ResponseToPost resp = new Gson().fromJson(jsonData, ResponseToPost.class);
						if (resp != null && resp.getCode() == 0) {
							if(mFeedModel.getIsTopFeed() > 0) {
								ToastUtil.show(FeedActivity.this, "取消置顶成功");
								mFeedModel.setIsTopFeed(0);
								mAdapter.notifyDataSetChanged();
							}
							else {
								ToastUtil.show(FeedActivity.this, "置顶成功");
								mFeedModel.setIsTopFeed(1);
								mAdapter.notifyDataSetChanged();
							}
						}
						else if (resp != null && resp.getCode() == 4002) {
							JurisdictionUtil.ForceLogOut(FeedActivity.this);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
					}
				});
	}
	
	/**
	 * Reloads the first comment page, the like list and the post with three independent requests,
	 * each updating its own field and notifying the adapter when it lands. Type 1 marks a
	 * pull-to-refresh, and only the comment request's callbacks stop that spinner.
	 */
	private void Refresh(final int type) {
		// With no feed id, or before the first load has built the adapter, there is nothing to
		// fetch. The spinner is still cleared so a pull does not hang.
		if(mFeedId==0 || mAdapter==null){
			if(type==1) {
				swipeRefreshLayout.setRefreshing(false);
			}
			return;
		}
		// Returns the image pager to its first card the next time the post row is bound.
		currentItem = 0;
		Log.d(TAG, "onRefresh");
		// A cursor of 0 asks for the first page in the current sortType.
		RequestGetFeedComments2 req = new RequestGetFeedComments2(
				PreferenceUtil.getCurrentUserId(), mFeedId, 0,sortType);
		RequestGetFeedLike req2 = new RequestGetFeedLike(PreferenceUtil
				.getCurrentUserId(FeedActivity.this), mFeedId, 0);
		RequestGetFeedByFeedId req3 = new RequestGetFeedByFeedId(mFeedId,
				PreferenceUtil.getCurrentUserId());

		NetworkUtil.asyncPost(245, req,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String jsonData = new String(responseBody);
						ResponseGetFeedCommentFollowed resp = new Gson()
								.fromJson(jsonData,
										ResponseGetFeedCommentFollowed.class);
						if(type==1){
							swipeRefreshLayout.setRefreshing(false);
						}

						if (resp != null && resp.results != null
								&& !resp.results.isEmpty()) {
							// Replaces rather than appends, records the last id as the paging
							// cursor, and calls restartAppending so endless loading resumes even
							// after an earlier end.
							mCommentList.clear();
							mCommentList.addAll(resp.results);
							mPreviousCommentId = mCommentList.get(
									mCommentList.size() - 1).getCommentId();
							mAdapter.notifyDataSetChanged();
							mAdapter.restartAppending();
							// At least 20 rows leave paging on. For example, 20 rows give true and
							// 12 rows give false.
							moreData = mCommentList.size() >= 20;
						} else {
							// An empty result keeps the old comments visible and only ends paging.
							moreData = false;
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						ToastUtil.show(FeedActivity.this, statusCode);
						if(type==1){
							swipeRefreshLayout.setRefreshing(false);
						}
					}
				});

		NetworkUtil.asyncGet(47,
				req2.getParams(), new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String jsonData = new String(responseBody);
						ResponseGetFeedLikeFollowed resp = new Gson().fromJson(
								jsonData, ResponseGetFeedLikeFollowed.class);

						// An empty like result keeps the previous likes. mLikeList is only
						// replaced when results arrive.
						if (resp != null && resp.results != null
								&& !resp.results.isEmpty()) {
							mLikeList.clear();
							mLikeList.addAll(resp.results);
							mAdapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						ToastUtil.show(FeedActivity.this, statusCode);
					}
				});

		NetworkUtil.asyncGet(139,
				req3.getParams(), new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String jsonData = new String(responseBody);
						ResponseGetFeedByFeedId2 resp = new Gson().fromJson(
								jsonData, ResponseGetFeedByFeedId2.class);

						if (resp != null && resp.results != null
								&& !resp.results.isEmpty()) {
								// Same rule as getFeedInfoFromServer: a null first entry means the
								// post is gone, and the screen closes.
								mFeedModel = (FeedModel) resp.results.get(0);
								if(mFeedModel==null){
									ToastUtil.show(FeedActivity.this,"您查看的内容已被删除");
									finish();
								}else{
									if (textViewTeamName != null) {
										textViewTeamName.setText(mFeedModel.getTeamName());
									}
									// Without a logo URL, the logo view shows the default avatar
									// rather than staying hidden.
									if (imageViewTeamLogo != null && mFeedModel.getTeamLogoUrl() != null && !mFeedModel.getTeamLogoUrl().equals("")) {
										imageViewTeamLogo.setVisibility(View.VISIBLE);
										ImageUtil.displayCommonImage(mFeedModel.getTeamLogoUrl(), imageViewTeamLogo);
									} 
									else if (imageViewTeamLogo != null) {
										imageViewTeamLogo.setImageResource(R.drawable.user_avatar_default);
									}
									mAdapter.notifyDataSetChanged();
									comment.setText("评论"
											+(mFeedModel.commentSum>0?" "+mFeedModel.commentSum:""));
									// A likedUserId of 0 means the current user has not liked the
									// post. Any other value sets likeOrNot and the highlighted
									// "liked" label.
									if (mFeedModel.likedUserId == 0) {
										likeOrNot = false;
										likeText.setText("赞"
												+((mFeedModel.likeSum >0?" "+mFeedModel.likeSum:"")));
										likeText.setTextColor(Color.WHITE);
									}else {
										likeOrNot = true;
										likeText.setText("已赞 " + mFeedModel.likeSum);
										likeText.setTextColor(Color.rgb(245, 211, 24));
									}
								}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						ToastUtil.show(FeedActivity.this, statusCode);
					}
				});
	}

	/**
	 * Forwards every result that carries data to the Weibo SSO handler. It then treats result code
	 * 1 as a new comment and 2 as a reply, inserting a local copy at the top of the list and
	 * raising commentSum by one.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		if (mSsoHandler != null && intent != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, intent);
		}

		if (resultCode == 1) {
			mFeedModel.commentSum++;
			UserFeedCommentModel userFeedCommentModel = new UserFeedCommentModel();
			userFeedCommentModel.setCommentContent(intent
					.getStringExtra("content"));
			userFeedCommentModel.setCreateTime((long) System
					.currentTimeMillis());
			UserModel mySelf = PreferenceUtil.getCurrentUserInfo();
			userFeedCommentModel.setUserName(mySelf.getUserName());
			userFeedCommentModel.setUserProfilePhotoUrl(mySelf
					.getProfilePhotoUrl());
			userFeedCommentModel.setGender(mySelf.getGender());
			// The new comment's floor is one above the first comment's. For example, a first
			// comment at floor 7 gives 8, and an empty list gives floor 1.
			userFeedCommentModel.setFloor(mCommentList.size() > 0 ? mCommentList.get(0).getFloor() + 1 : 1);
			mCommentList.add(0, userFeedCommentModel);
			mAdapter.notifyDataSetChanged();
			comment.setText("评论"
					+ (mFeedModel.commentSum > 0 ? (" " + mFeedModel.commentSum) : ""));
		} else if (resultCode == 2) {
			mFeedModel.commentSum++;
			UserFeedCommentModel userFeedCommentModel = new UserFeedCommentModel();
			userFeedCommentModel
					.setCommentContent(intent.getStringExtra("content"));
			// targetFloor drives the reply prefix in getCommentView, and a value of 0 draws the
			// entry as a plain comment.
			userFeedCommentModel.setReplyFloor(intent.getIntExtra(
					"targetFloor", 0));
			userFeedCommentModel.setCreateTime((long) System
					.currentTimeMillis());
			UserModel mySelf = PreferenceUtil.getCurrentUserInfo();
			userFeedCommentModel.setUserName(mySelf.getUserName());
			userFeedCommentModel.setUserProfilePhotoUrl(mySelf
					.getProfilePhotoUrl());
			userFeedCommentModel.setGender(mySelf.getGender());
			// The floor follows the same rule as above but reads the first comment directly.
			userFeedCommentModel.setFloor(mCommentList.get(0).getFloor() + 1);
			mCommentList.add(0, userFeedCommentModel);
			mAdapter.notifyDataSetChanged();
			comment.setText("评论"
					+(mFeedModel.commentSum > 0 ? (" " + mFeedModel.commentSum)
							: ""));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Number of cells the like grid shows in one row, set once in onCreate from likeMax.
	 */
	private int likeItemMax;

	/**
	 * Divides the screen width, less an 18 dp margin, by a 54 dp cell. At 1080 px and 3 px per dp:
	 * (1080 - 54) / 162 = 6 by integer division.
	 */
	private int likeMax() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int screenWidth = wm.getDefaultDisplay().getWidth();
		int gridItemWidth = CommonViewUtil.dp2Px(54);
		int margin = CommonViewUtil.dp2Px(18);
		return (screenWidth - margin) / gridItemWidth;
	}

	@Override
	protected void onPause() {
		super.onPause();
		CommonUtil.whenOnPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onResume, so no receiver from this activity outlives it.
		RemoteNotificationManager.unregisterGetNoticeReceiver(this, mRemoteReceiver);
	}

	/**
	 * Every launch from this activity, including those made from the adapters and their click
	 * handlers, goes through here and gets the scale-in transition.
	 */
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
	}

	/**
	 * Every exit gets the scale-out animation, whether from the back button, a post deletion or a
	 * missing post.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.scale_out);
	}

	/**
	 * Row holders are stored in the post row's tag so a recycled row skips the findViewById calls.
	 * This one serves article posts.
	 */
	public static class ArticleViewHolder {
		TMITextView teamName;
		ImageView teamLogo;
		TMITextView userName;
		TMITextView suffix;
		TMITextView createTime;

		TMITextView textTitle;
		ImageView imageCover;
		ListViewFitScrollView articleListView;
		WebView feedContentWebView;
	}

	/**
	 * Holder for picture posts: the shared header widgets plus the caption and the image grid.
	 */
	public static class PictureViewHolder {
		TMITextView teamName;
		ImageView teamLogo;
		TMITextView userName;
		TMITextView suffix;
		TMITextView createTime;

		TMIAutoLinkTextView textContent;
		GridView pictureGrid;
	}

	/**
	 * Wraps FeedActivityListViewAdapter and adds a loading row after it. cacheInBackground fetches
	 * the next comment page into cachedComments on the library's background thread, and
	 * appendCachedData then moves those rows into mCommentList on the UI thread.
	 */
	public class FeedEndlessAdapter extends EndlessAdapter {
		private TextView pendingView = null;
		private TextView pendingView1 = null;
		/**
		 * Holding area for a fetched page, so mCommentList is only modified in appendCachedData.
		 */
		private List<UserFeedCommentModel> cachedComments = new ArrayList<UserFeedCommentModel>();

		FeedEndlessAdapter() {
			super(new FeedActivityListViewAdapter(FeedActivity.this));
		}

		/**
		 * The loading row shows text1 and hides text2.
		 */
		@Override
		protected View getPendingView(ViewGroup parent) {
			View row = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.cwac_endless_in_feed_activity, null);
			pendingView1 = (TextView) row.findViewById(R.id.text2);
			pendingView1.setVisibility(View.GONE);
			pendingView = (TextView) row.findViewById(R.id.text1);
			pendingView.setVisibility(View.VISIBLE);
			return (row);
		}

		@Override
		protected boolean cacheInBackground() {

			// With no comments loaded there is no cursor, so no request is made and the current
			// moreData is returned unchanged.
			if (mCommentList.size() > 0) {
				RequestGetFeedComments2 req = new RequestGetFeedComments2(
						PreferenceUtil.getCurrentUserId(), mFeedId,
						mPreviousCommentId,sortType);

				// A synchronous post is used so the callback has already run, and moreData is
				// settled, by the time this method returns.
				NetworkUtil.syncPost(246,
						req, new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, byte[] responseBody) {
								String jsonData = new String(responseBody);
								ResponseGetFeedCommentFollowed resp = new Gson()
										.fromJson(
												jsonData,
												ResponseGetFeedCommentFollowed.class);

								if (resp != null && resp.results != null
										&& !resp.results.isEmpty()) {
									cachedComments.addAll(resp.results);
									mPreviousCommentId = resp.results.get(
											resp.results.size() - 1)
											.getCommentId();
									// mCommentList is non-empty in this branch, so any returned
									// row keeps paging on, and only an empty page ends it.
									moreData = mCommentList.size() > 0;
								} else {
									moreData = false;
								}
							}

							@Override
							public void onFailure(final int statusCode,
									Header[] headers, byte[] responseBody,
									Throwable error) {
								// This callback runs on the loading thread, so the toast is posted
								// to the UI thread. moreData is left as it was.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										ToastUtil.show(FeedActivity.this, statusCode);
									}
								});
							}
						});
			}

			return moreData;
		}

		@Override
		protected void appendCachedData() {
			// The fetched rows are moved into mCommentList here on the UI thread, then redrawn.
			mCommentList.addAll(cachedComments);
			cachedComments.clear();
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Builds every list row from the activity's shared fields. Positions are 0 for the post, 1 for
	 * the like row, 2 for the comment header, 3 to size + 2 for the comments, and size + 3 for the
	 * end footer. For example, two comments give 6 rows, with comments at 3 and 4 and the footer
	 * at 5.
	 */
	public class FeedActivityListViewAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;

		public FeedActivityListViewAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * Five row types: 0 post, 1 likes, 3 comment header, 2 comment, 4 footer.
		 */
		public int getViewTypeCount() {
			return 5;
		}

		public int getItemViewType(int position) {
			int type;

			if (position == 0) {
				type = 0;
			} else if (position == 1) {
				type = 1;
			} else if(position == 2){
				type = 3;
			} else if (position == mCommentList.size() + 3) {
				// The footer check comes after positions 0 to 2, so with no comments, position 3
				// is the footer.
				type = 4;
			} else {
				type = 2;
			}
			return type;
		}

		@Override
		public int getCount() {
			return mCommentList.size() + 4;
		}

		@Override
		public Object getItem(int position) {
			// Only comment rows return a model. The post, like, header and footer rows return
			// null.
			return position >= 3 && position != mCommentList.size() + 3 ? mCommentList
					.get(position - 3) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View tmpView = null;
			switch (getItemViewType(position)) {
			case 0:
				// feedType picks the layout: 1 text, 2 swipeable image cards, 3 picture grid, 4
				// article. Any other type has its content replaced with an unsupported-content
				// notice and is drawn as text.
				switch (mFeedModel.getFeedType()){
					case 1:
						tmpView = getTextFeedView(position, convertView, parent);
						break;
					case 2:
						tmpView = getImageFeedView(position,convertView,parent);
						break;
					case 3:
						tmpView = getPictureFeedView(position,convertView,parent);
						break;
					case 4:
						tmpView = getArticleFeedView(position,convertView,parent);
						break;
					default:
						mFeedModel.setFeedContent("当前版本暂不支持显示该内容");
						tmpView = getTextFeedView(position, convertView, parent);
						break;
				}
				break;
			case 1:
				tmpView = getLikeView(position, convertView, parent);
				break;
			case 2:
				tmpView = getCommentView(position, convertView, parent);
				break;
			case 3:
				tmpView = simpleView(position, convertView, parent);
				break;
			case 4:
				tmpView = noMoreDataView(position, convertView, parent);
			default:
				break;
			}
			return tmpView;
		}

		private View getTextFeedView(int position, View convertView,
									 ViewGroup parent){
			TextFeedHolder textFeedHolder;
			// A tagged recycled row supplies its holder. Otherwise the layout is inflated and its
			// views are cached in a new holder.
			if (convertView != null && convertView.getTag() != null){
				textFeedHolder = (TextFeedHolder)convertView.getTag();
			}else {
				convertView = mInflater.inflate(R.layout.listview_item_feed_detail_feed_text,parent,false);
				textFeedHolder = new TextFeedHolder();
				textFeedHolder.teamLogo = (ImageView) convertView.findViewById(R.id.teamLogo);
				textFeedHolder.teamName = (TMITextView) convertView.findViewById(R.id.teamName);
				textFeedHolder.userName = (TMITextView) convertView.findViewById(R.id.userName);
				textFeedHolder.createTime = (TMITextView) convertView.findViewById(R.id.createTime);
				textFeedHolder.suffix = (TMITextView) convertView.findViewById(R.id.suffix);
				textFeedHolder.textContent = (TMIAutoLinkTextView) convertView.findViewById(R.id.textViewFeedContent);
				convertView.setTag(textFeedHolder);
			}

			setupTitleView(textFeedHolder.teamLogo, textFeedHolder.teamName, textFeedHolder.userName, textFeedHolder.createTime, textFeedHolder.suffix);
			textFeedHolder.textContent.setText(mFeedModel.feedContent);
			// Runs after setText so the link pass works on the current content.
			CommonViewUtil.extractUrl2Link(FeedActivity.this, textFeedHolder.textContent);
			convertView.setTag(textFeedHolder);
			return convertView;
		}

		private View getImageFeedView(int position, View convertView,
									  ViewGroup parent) {
			
			ImageFeedHolder imageFeedHolder;
			final ImageFeedHolder holder;
			if (convertView != null && convertView.getTag() != null){
				holder = imageFeedHolder = (ImageFeedHolder) convertView.getTag();
			} else {
				convertView = mInflater.inflate(R.layout.listview_item_feed_detail_feed_image,parent,false);
				holder = imageFeedHolder = new ImageFeedHolder();
				imageFeedHolder.teamLogo = (ImageView) convertView.findViewById(R.id.teamLogo);
				imageFeedHolder.teamName = (TMITextView) convertView.findViewById(R.id.teamName);
				imageFeedHolder.userName = (TMITextView) convertView.findViewById(R.id.userName);
				imageFeedHolder.createTime = (TMITextView) convertView.findViewById(R.id.createTime);
				imageFeedHolder.suffix = (TMITextView) convertView.findViewById(R.id.suffix);
				imageFeedHolder.imageViewPager = (FeedViewPager) convertView.findViewById(R.id.viewpagerFeedContent);
				imageFeedHolder.textPage = (TMITextView) convertView.findViewById(R.id.text_card_page);
				convertView.setTag(imageFeedHolder);
			}

			setupTitleView(imageFeedHolder.teamLogo, imageFeedHolder.teamName, imageFeedHolder.userName, imageFeedHolder.createTime, imageFeedHolder.suffix);

			Gson gson = new Gson();
			// Image post content is a JSON array of image-text pairs, one per card.
			final FeedContentModel.ImageTextPair[] imageTextPairs = gson.fromJson(mFeedModel.feedContent,
					FeedContentModel.ImageTextPair[].class);

			// A single card hides the page counter. Otherwise the counter shows currentItem + 1
			// over the card count, so the third of five cards reads 3/5.
			if (imageTextPairs.length == 1) {
				imageFeedHolder.textPage.setVisibility(View.INVISIBLE);
			} else {
				imageFeedHolder.textPage.setVisibility(View.VISIBLE);
				imageFeedHolder.textPage.setText((currentItem + 1) + "/"
						+ imageTextPairs.length);
			}

			FeedImageCardViewPagerAdapter feedImageCardViewPagerAdapter = new FeedImageCardViewPagerAdapter(
					FeedActivity.this, imageTextPairs);
			imageFeedHolder.imageViewPager.setAdapter(feedImageCardViewPagerAdapter);
			// Keeps every card alive: with n cards, n - 1 off-screen pages are retained.
			imageFeedHolder.imageViewPager.setOffscreenPageLimit(imageTextPairs.length - 1);
			imageFeedHolder.imageViewPager
					.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

						@Override
						public void onPageScrolled(int i, float v, int i2) {
						}

						@Override
						public void onPageSelected(int i) {
							// currentItem lives on the activity, so the chosen card survives a
							// rebind of this row and the counter stays in step.
							currentItem = i;
							holder.textPage.setText((currentItem + 1)
									+ "/" + imageTextPairs.length);
						}

						@Override
						public void onPageScrollStateChanged(int i) {
						}
					});
			imageFeedHolder.imageViewPager.setCurrentItem(currentItem);
			ViewGroup.LayoutParams layoutParams;
			layoutParams = imageFeedHolder.imageViewPager.getLayoutParams();
			// Pager height follows a 16:9 shape from the list width; a width of 1080 px gives
			// (int) 607.5 = 607 px.
			layoutParams.height = (int) (listView.getWidth() * 9.0 / 16);
			imageFeedHolder.imageViewPager.setLayoutParams(layoutParams);
			return convertView;	
		}

		public View getPictureFeedView(int position, View convertView,
				ViewGroup parent) {
			PictureViewHolder pictureViewHolder;
			if (convertView != null && convertView.getTag() != null) {
				pictureViewHolder = (PictureViewHolder) convertView.getTag();
			} else {
				convertView = mInflater
						.inflate(R.layout.listview_item_feed_detail_feed_picture,
								parent, false);
				pictureViewHolder = new PictureViewHolder();
				pictureViewHolder.teamLogo = (ImageView) convertView.findViewById(R.id.teamLogo);
				pictureViewHolder.teamName = (TMITextView) convertView.findViewById(R.id.teamName);
				pictureViewHolder.userName = (TMITextView) convertView.findViewById(R.id.userName);
				pictureViewHolder.createTime = (TMITextView) convertView.findViewById(R.id.createTime);
				pictureViewHolder.suffix = (TMITextView) convertView.findViewById(R.id.suffix);
				pictureViewHolder.textContent = (TMIAutoLinkTextView) convertView
						.findViewById(R.id.textViewFeedContent);
				pictureViewHolder.pictureGrid = (GridView) convertView
						.findViewById(R.id.gridViewFeedContent);
				convertView.setTag(pictureViewHolder);
			}

			Gson gson = new Gson();
			// Picture post content is parsed into a caption (txt) and a list of image URLs
			// (imgList).
			FeedContentModel.PictureFeedContentModel feedContent = gson.fromJson(
					mFeedModel != null ? mFeedModel.feedContent : null,
					FeedContentModel.PictureFeedContentModel.class);

			if (feedContent.txt != null && !feedContent.txt.equals("")) {
				pictureViewHolder.textContent.setText(feedContent.txt);
				CommonViewUtil.extractUrl2Link(FeedActivity.this,
						pictureViewHolder.textContent);
			} else {
				// Without a caption, the text states how many pictures were posted.
				pictureViewHolder.textContent.setText("发布了"
						+ feedContent.imgList.size() + "张图片");
			}

			PictureFeedGridAdapter adapter = new PictureFeedGridAdapter(
					feedContent.imgList);
			
			ScreenUtils.initScreen(FeedActivity.this);
			// Grid size depends on the picture count. One picture uses a cell height of (W - 36 dp
			// - 6 dp) / 2 in two columns; at W = 1080 px and 3 px per dp that is 477 px, giving a
			// grid 585 px tall.
			if (feedContent.imgList.size() == 1) {
				int itemHeight = ((ScreenUtils.getScreenW()
						- CommonViewUtil.dp2Px(18) * 2 - CommonViewUtil.dp2Px(6)) / 2);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ScreenUtils.getScreenW(), itemHeight + CommonViewUtil.dp2Px(36));
				pictureViewHolder.pictureGrid.setLayoutParams(lp);
				pictureViewHolder.pictureGrid.setNumColumns(2);
				
			} else if (feedContent.imgList.size() == 2 || feedContent.imgList.size() == 4) {
				// Two or four pictures use cells of (W - 36 dp) / 3, two per line. For example,
				// four pictures at 1080 px give 324 px cells and a 774 by 774 px grid.
				int itemHeight = (ScreenUtils.getScreenW() - CommonViewUtil.dp2Px(18) * 2) / 3;
				int line = feedContent.imgList.size() / 2;
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemHeight * 2 + CommonViewUtil.dp2Px(6) + CommonViewUtil.dp2Px(36),
						line * itemHeight + (line - 1) * CommonViewUtil.dp2Px(6) + CommonViewUtil.dp2Px(36));
				pictureViewHolder.pictureGrid.setLayoutParams(lp);
				pictureViewHolder.pictureGrid.setNumColumns(2);
			} else {
				// Any other count uses three columns with cells of (W - 36 dp - 12 dp) / 3 and (n
				// + 2) / 3 lines, which is ceiling division. For example, five pictures at 1080 px
				// give 312 px cells, 2 lines and a 750 px grid.
				int itemHeight = (ScreenUtils.getScreenW() - CommonViewUtil.dp2Px(18) * 2 - CommonViewUtil.dp2Px(6) * 2) / 3;
				int line = (feedContent.imgList.size() + 2) / 3;
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ScreenUtils.getScreenW(),
						line * itemHeight + (line - 1) * CommonViewUtil.dp2Px(6) + CommonViewUtil.dp2Px(36));
				pictureViewHolder.pictureGrid.setLayoutParams(lp);
				pictureViewHolder.pictureGrid.setNumColumns(3);
			}
			pictureViewHolder.pictureGrid.setAdapter(adapter);
			
			setupTitleView(pictureViewHolder.teamLogo, pictureViewHolder.teamName, pictureViewHolder.userName, pictureViewHolder.createTime, pictureViewHolder.suffix);
			return convertView;
		}

		private View getArticleFeedView(int position, View convertView,
				ViewGroup parent) {
			ArticleViewHolder articleViewHolder;
			if (convertView != null && convertView.getTag() != null) {
				articleViewHolder = (ArticleViewHolder) convertView.getTag();
			} else {
				convertView = mInflater.inflate(R.layout.listview_item_feed_detail_feed_article,
										parent, false);
				articleViewHolder = new ArticleViewHolder();
				articleViewHolder.teamLogo = (ImageView) convertView.findViewById(R.id.teamLogo);
				articleViewHolder.teamName = (TMITextView) convertView.findViewById(R.id.teamName);
				articleViewHolder.userName = (TMITextView) convertView.findViewById(R.id.userName);
				articleViewHolder.createTime = (TMITextView) convertView.findViewById(R.id.createTime);
				articleViewHolder.suffix = (TMITextView) convertView.findViewById(R.id.suffix);
				articleViewHolder.textTitle = (TMITextView) convertView.findViewById(R.id.textViewArticleTitle);
				articleViewHolder.imageCover = (ImageView) convertView.findViewById(R.id.imageViewArticleCover);
				articleViewHolder.articleListView = (ListViewFitScrollView) convertView.findViewById(R.id.listViewArticle);
			    articleViewHolder.feedContentWebView = (WebView) convertView.findViewById(R.id.webViewFeedContent);
				convertView.setTag(articleViewHolder);
			}
			
			ScreenUtils.initScreen(FeedActivity.this);
			// The cover spans the screen width at a 16:9 shape.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					ScreenUtils.getScreenW(), (int) (ScreenUtils.getScreenW() * 9.0 / 16));
			articleViewHolder.imageCover.setLayoutParams(lp);
			
			setupTitleView(articleViewHolder.teamLogo, articleViewHolder.teamName, articleViewHolder.userName, articleViewHolder.createTime, articleViewHolder.suffix);
			
			Gson gson = new Gson();
			// Article content carries a title, a cover URL, and the parallel content and imageList
			// lists that ArticleFeedListAdapter renders row by row.
			FeedContentModel.ArticleFeedContentModel feedContent = gson.fromJson(
					mFeedModel != null ? mFeedModel.feedContent : null,
					FeedContentModel.ArticleFeedContentModel.class);

			articleViewHolder.textTitle.setText(feedContent.title);
			ImageLoader.getInstance().displayImage(feedContent.cover, articleViewHolder.imageCover);
			ArticleFeedListAdapter adapter = new ArticleFeedListAdapter(feedContent);
			articleViewHolder.articleListView.setAdapter(adapter);
			convertView.setTag(articleViewHolder);
			return convertView;
		}

		private void initWebView(WebView webView) {
			webView.setWebViewClient(new myWebViewClient());
		}

		/** 在应用内浏览器中打开链接 */
		private class myWebViewClient extends WebViewClient {
			/**
			 * Returning true stops the WebView from loading the link itself; the link opens in
			 * WebBrowserActivity under the URL extra instead.
			 */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				startActivity(new Intent(FeedActivity.this,
						WebBrowserActivity.class).putExtra("URL", url));
				return true;
			}
		}
		
		/**
		 * Fills the header shared by every post layout. teamLogo and teamName show the author's
		 * avatar and name and open the author's page. A non-zero reviewer id adds the reviewer's
		 * name, the reviewed suffix and a link to the reviewer's page.
		 */
		private void setupTitleView(ImageView teamLogo, TMITextView teamName, TMITextView userName, TMITextView createTime, TMITextView suffix) {
			View.OnClickListener gotoUserPage = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(FeedActivity.this, UserHomepageActivity.class);
					intent.putExtra("userId", mFeedModel.getUserId());
					intent.putExtra("userName", mFeedModel.getUserName());
					startActivity(intent);
				}
			};
			
			if(mFeedModel.getUserProfilePhotoUrl() != null && !mFeedModel.getUserProfilePhotoUrl().equals("")){
				ImageUtil.displayCommonImage(mFeedModel.getUserProfilePhotoUrl(), teamLogo);
			}else{
				teamLogo.setImageResource(R.drawable.user_avatar_default);				
			}
			
			teamName.setText(mFeedModel.getUserName());
			// Shows the review time, formatted by getFriendlyTime, rather than a creation time.
			createTime.setText(CommonUtil.getFriendlyTime(mFeedModel.getReviewTime()));
			if (mFeedModel.getReviewerUserId() != 0) {
				suffix.setText("审核发布");
				userName.setText(" " + mFeedModel.getReviewerUserName() + " ");
				userName.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(FeedActivity.this, UserHomepageActivity.class);
						intent.putExtra("userId", mFeedModel.getReviewerUserId());
						intent.putExtra("userName", mFeedModel.getReviewerUserName());
						startActivity(intent);
					}
				});
			}
			else {
				suffix.setText("发布");
				userName.setText(" ");
			}
			teamLogo.setOnClickListener(gotoUserPage);
			teamName.setOnClickListener(gotoUserPage);
		}

		private class ImageFeedHolder {
			TMITextView teamName;
			ImageView teamLogo;
			TMITextView userName;
			TMITextView suffix;
			TMITextView createTime;

			FeedViewPager imageViewPager;
			TMITextView textPage;
		}
		
		private class TextFeedHolder {
			TMITextView teamName;
			ImageView teamLogo;
			TMITextView userName;
			TMITextView suffix;
			TMITextView createTime;

			TMIAutoLinkTextView textContent;
		}

		/**
		 * Inflated anew on every call rather than reused. With no likes it returns an empty
		 * placeholder row, so the like row takes no space.
		 */
		private View getLikeView(int position, View convertView,
				ViewGroup parent) {
			View view;
			if (mFeedModel.likeSum > 0) {
				view = mInflater.inflate(R.layout.listview_item_feed_detail_like, parent,
						false);

				LikeViewHolder likeViewHolder = new LikeViewHolder();
				likeViewHolder.relativeLayout = (RelativeLayout) view
						.findViewById(R.id.relativelayout);
				likeViewHolder.likeGridView = (GridView) view
						.findViewById(R.id.feed_activity_gridview);
				likeViewHolder.clicker = (ImageView) view
						.findViewById(R.id.clicker_feed_activity_grid_view);

				// The grid adapter reads mLikeList and likeItemMax directly, so a
				// notifyDataSetChanged on the list rebuilds this row with the current likes.
				final LikeGridViewAdapter likeGridViewAdapter = new LikeGridViewAdapter(
						FeedActivity.this, mLikeList);
				Log.d("length of feed like", "" + mLikeList.size());
				likeViewHolder.likeGridView.setAdapter(likeGridViewAdapter);
				likeViewHolder.relativeLayout
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Tapping the row opens the full like list only when the grid is
								// full, that is, when it shows likeItemMax cells.
								if (likeGridViewAdapter.getCount() == likeItemMax) {
									Intent intent = new Intent(
											FeedActivity.this,
											LikeUserListActivity.class);
									intent.putExtra("feedId", mFeedId);
									startActivity(intent);
								}
							}
						});
				likeViewHolder.clicker
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(FeedActivity.this,
										LikeUserListActivity.class);
								intent.putExtra("feedId", mFeedId);
								startActivity(intent);
							}
						});
				view.setTag(likeViewHolder);

			} else {
				view = mInflater.inflate(R.layout.null_row_in_listview, parent,
						false);
			}

			return view;
		}

		/**
		 * Binds comment position - 3: avatar, floor, name, an author badge when the commenter
		 * wrote the post, a gender dot (values 1 and 2 get colours, others are hidden), time, text
		 * with any reply prefix, and the comment-like toggle.
		 */
		private View getCommentView(final int position, View convertView,
				ViewGroup parent) {
			CommentViewHolder commentViewHolder;
			if (convertView != null && convertView.getTag() != null) {
				commentViewHolder = (CommentViewHolder) convertView.getTag();
			} else {
				convertView = mInflater.inflate(R.layout.listview_item_feed_detail_comment,
									parent, false);
				commentViewHolder = new CommentViewHolder();
				commentViewHolder.userLogo = (ImageView) convertView.findViewById(R.id.feed_activity_comment_imageview);
				commentViewHolder.commentFloor = (TextView) convertView.findViewById(R.id.feed_activity_comment_floor);
				commentViewHolder.commentUsername = (TextView) convertView.findViewById(R.id.feed_activity_comment_username);
				commentViewHolder.author = (TMITextView) convertView.findViewById(R.id.feed_activity_author);
				commentViewHolder.commentTime = (TextView) convertView.findViewById(R.id.feed_activity_comment_time);
				commentViewHolder.commentText = (TMIAutoLinkTextView) convertView.findViewById(R.id.feed_activity_comment_text);
				commentViewHolder.btnCommentLike = (ImageView) convertView.findViewById(R.id.btnCommentLike);
				commentViewHolder.commentLikeSum = (TextView) convertView.findViewById(R.id.textViewCommentLikeSum);
				commentViewHolder.linearLayout = (LinearLayout) convertView.findViewById(R.id.linearLayoutCommentLike);
				commentViewHolder.genderDot = (RoundImageView) convertView.findViewById(R.id.genderDot);
				convertView.setTag(commentViewHolder);
			}

			if (mCommentList.get(position - 3).getUserProfilePhotoUrl() != null
					&&!mCommentList.get(position - 3).getUserProfilePhotoUrl().equals("")) {
				Log.d("Photo", mCommentList.get(position-3).getUserProfilePhotoUrl());
				ImageUtil.displayCommonImage(mCommentList.get(position - 3).getUserProfilePhotoUrl(),
						commentViewHolder.userLogo);
			} 
			else {
				commentViewHolder.userLogo.setImageResource(R.drawable.user_avatar_default);
			}
			
			commentViewHolder.commentFloor.setText(mCommentList.get(position - 3).getFloor() + "F");
			commentViewHolder.commentUsername.setText(mCommentList.get(position - 3).getUserName());
			if (mCommentList.get(position - 3).getUserId() == mFeedModel.getUserId()) {
				commentViewHolder.author.setVisibility(View.VISIBLE);
			} 
			else {
				commentViewHolder.author.setVisibility(View.GONE);
			}

			if (mCommentList.get(position -3).getGender() == 1) {
				commentViewHolder.genderDot.setBackgroundColor(FeedActivity.this.getResources().getColor(R.color.list_item_gender_male));
				commentViewHolder.genderDot.setVisibility(View.VISIBLE);
			} 
			else if(mCommentList.get(position -3).getGender() == 2) {
				commentViewHolder.genderDot.setBackgroundColor(FeedActivity.this.getResources().getColor(R.color.list_item_gender_female));
				commentViewHolder.genderDot.setVisibility(View.VISIBLE);
			} 
			else{
				commentViewHolder.genderDot.setVisibility(View.INVISIBLE);
			}
					
			commentViewHolder.commentTime.setText(CommonUtil.getFriendlyTime(mCommentList.get(position - 3).getCreateTime()));
			// A replyFloor of 0 means a plain comment. Otherwise the text gets a reply-to-floor
			// prefix, and the grey span covers two characters, the floor digits and two more: 5
			// characters for floors 1 to 9 and 6 for floors 10 to 99.
			if (mCommentList.get(position - 3).getReplyFloor() == 0) {
				commentViewHolder.commentText.setText(mCommentList.get(position - 3).getCommentContent());
			} else if (mCommentList.get(position - 3).getReplyFloor()<10) {
				Spannable String1 = new SpannableString("回复" + mCommentList.get(position - 3).getReplyFloor() + "楼：" + mCommentList.get(position - 3).getCommentContent());
				Log.d("第" + (position - 3) + "个", "" + mCommentList.get(position - 3).getReplyFloor());
				String1.setSpan(new ForegroundColorSpan(Color.argb(255, 112, 112, 112)), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				commentViewHolder.commentText.setText(String1);
			} else {
				Spannable String1 = new SpannableString("回复" + mCommentList.get(position - 3).getReplyFloor() + "楼：" + mCommentList.get(position - 3).getCommentContent());
				String1.setSpan(new ForegroundColorSpan(Color.argb(255, 112, 112, 112)), 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				commentViewHolder.commentText.setText(String1);
			}
			CommonViewUtil.extractUrl2Link(FeedActivity.this, commentViewHolder.commentText);

			// A likedUserId above 0 marks the comment as liked by the current user. A like count
			// of 0 shows no number at all.
			boolean liked = (mCommentList.get(position - 3).getLikedUserId() > 0) ? true
					: false;
			int likeSum = mCommentList.get(position - 3).getLikeSum();

			if (liked) {
				commentViewHolder.btnCommentLike
						.setImageResource(R.drawable.icon_like_comment_liked);
			} else {
				commentViewHolder.btnCommentLike
						.setImageResource(R.drawable.icon_like_comment);
			}

			if (likeSum == 0) {
				commentViewHolder.commentLikeSum.setText("");
			} else {
				commentViewHolder.commentLikeSum.setText("" + likeSum);
			}

			View.OnClickListener gotoUserHomePage = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(FeedActivity.this,
							UserHomepageActivity.class);
					intent.putExtra("userId", mCommentList.get(position - 3)
							.getUserId());
					intent.putExtra("userName", mCommentList.get(position - 3)
							.getUserName());
					startActivity(intent);
				}
			};
			commentViewHolder.userLogo.setOnClickListener(gotoUserHomePage);
			commentViewHolder.commentUsername
					.setOnClickListener(gotoUserHomePage);
			commentViewHolder.linearLayout
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Comment likes are optimistic: the count and flag change at once and
							// are rolled back if the server fails or answers with no body or a
							// non-zero code.
							if (mCommentList.get(position - 3).getLikedUserId() > 0) {
								// 取消赞
								// 样式修改
								mCommentList.get(position - 3).setLikeSum(
										mCommentList.get(position - 3)
												.getLikeSum() - 1);
								mCommentList.get(position - 3).setLikedUserId(0);
								mAdapter.notifyDataSetChanged();
								// 通知后台
								RequestRemoveCommentLike req = new RequestRemoveCommentLike(
										mCommentList.get(position - 3)
												.getCommentId(),
										PreferenceUtil.getCurrentUserId(),
										mFeedId);
								NetworkUtil
										.asyncPost(
												25,
												req,
												new AsyncHttpResponseHandler() {
													@Override
													public void onSuccess(
															int statusCode,
															Header[] headers,
															byte[] responseBody) {
														String jsonData = new String(
																responseBody);
														ResponseToPost resp = new Gson()
																.fromJson(
																		jsonData,
																		ResponseToPost.class);
														// The rollback adds the like back and sets
														// likedUserId to 1, the same marker the like branch
														// uses.
														if (resp == null
																|| resp.getCode() != 0) {
															mCommentList
																	.get(position - 3)
																	.setLikeSum(
																			mCommentList
																					.get(position - 3)
																					.getLikeSum() + 1);
															mCommentList
																	.get(position - 3)
																	.setLikedUserId(
																			1);
															mAdapter.notifyDataSetChanged();
														}
													}

													@Override
													public void onFailure(
															int statusCode,
															Header[] headers,
															byte[] responseBody,
															Throwable error) {
														// 回滚
														mCommentList
																.get(position - 3)
																.setLikeSum(
																		mCommentList
																				.get(position - 3)
																				.getLikeSum() + 1);
														mCommentList
																.get(position - 3)
																.setLikedUserId(
																		1);
														mAdapter.notifyDataSetChanged();
													}
												});
							} else {
								// 赞
								// 样式修改
								mCommentList.get(position - 3).setLikeSum(
										mCommentList.get(position - 3)
												.getLikeSum() + 1);
								mCommentList.get(position - 3).setLikedUserId(1);
								mAdapter.notifyDataSetChanged();
								// 通知后台
								RequestCreateCommentLike req = new RequestCreateCommentLike(
										mCommentList.get(position - 3)
												.getCommentId(),
										PreferenceUtil.getCurrentUserId(),
										mFeedId);
								NetworkUtil
										.asyncPost(
												24,
												req,
												new AsyncHttpResponseHandler() {
													@Override
													public void onSuccess(
															int statusCode,
															Header[] headers,
															byte[] responseBody) {
														String jsonData = new String(
																responseBody);
														ResponseToPost resp = new Gson()
																.fromJson(
																		jsonData,
																		ResponseToPost.class);
														// On an error code, the count is decremented only
														// while the comment still shows as liked, then the
														// flag is cleared. The network-failure rollback
														// below always decrements.
														if (resp == null
																|| resp.getCode() != 0) {
															// 回滚
															if (mCommentList
																	.get(position - 3)
																	.getLikedUserId() > 0) {
																mCommentList
																		.get(position - 3)
																		.setLikeSum(
																				mCommentList
																						.get(position - 3)
																						.getLikeSum() - 1);
															}
															mCommentList
																	.get(position - 3)
																	.setLikedUserId(
																			0);
															mAdapter.notifyDataSetChanged();
														} else {
																// Only a confirmed comment like is recorded in
																// statistics.
																StatisticsUtil.markCreateLike(FeedActivity.this);
														}
													}

													@Override
													public void onFailure(
															int statusCode,
															Header[] headers,
															byte[] responseBody,
															Throwable error) {
														// 回滚
														mCommentList
																.get(position - 3)
																.setLikeSum(
																		mCommentList
																				.get(position - 3)
																				.getLikeSum() - 1);
														mCommentList
																.get(position - 3)
																.setLikedUserId(
																		0);
														mAdapter.notifyDataSetChanged();
													}
												});
							}
						}
					});

			return convertView;
		}

		private class SimpleViewHolder {
			TMITextView comment;
		}

		private class LikeViewHolder {
			RelativeLayout relativeLayout;
			GridView likeGridView;
			ImageView clicker;
		}

		/**
		 * Comment header, inflated on every call. Once any comment is loaded it shows commentSum
		 * in full-width brackets; before that it is an empty placeholder.
		 */
		private View simpleView(int position, View convertView, ViewGroup parent) {
			View view = mInflater.inflate(
					R.layout.listview_item_feed_detail_comment_header, parent,
					false);
			Log.d("length1", "" + mFeedModel.commentSum);
			if (mCommentList.size() > 0) {
				SimpleViewHolder simpleViewHolder = new SimpleViewHolder();
				simpleViewHolder.comment = (TMITextView) view
						.findViewById(R.id.feed_commentSum);
				simpleViewHolder.comment.setText("评论（" + mFeedModel.commentSum
						+ "）");
				view.setTag(simpleViewHolder);
			} else {
				view = mInflater.inflate(R.layout.null_row_in_listview, parent,
						false);
			}
			return view;
		}

		/**
		 * End footer. While more pages may exist it is an empty row, leaving the endless wrapper's
		 * loading row to show. Once moreData is false it shows the end text, replaced by a
		 * no-comments label when commentSum is 0.
		 */
		private View noMoreDataView(int position, View convertView,
				ViewGroup parent) {
			View view;
			if (!moreData) {
				view = mInflater.inflate(
						R.layout.listview_item_feed_no_more_data, parent, false);
				if (mFeedModel.commentSum == 0) {
					TMITextView textView = (TMITextView) view
							.findViewById(R.id.feed_no_more_data);
					textView.setText("暂无评论");
				}

			} else {
				view = mInflater.inflate(R.layout.null_row_in_listview, parent,
						false);
			}

			return view;
		}

		/**
		 * Grid of users who liked the post. Cell 0 shows the like count, the following cells show
		 * avatars from mLikeList, and when the likes overflow the row, the last cell opens the
		 * full like list.
		 */
		private class LikeGridViewAdapter extends BaseAdapter {
			private List<UserFeedLikeModel> userFeedLikeModel;
			private Context mContext;
			private LayoutInflater mInflater;

			public LikeGridViewAdapter(Context context,
					List<UserFeedLikeModel> userFeedLikeModel) {
				mContext = context;
				this.userFeedLikeModel = userFeedLikeModel;
				mInflater = LayoutInflater.from(context);
			}

			@Override
			public int getCount() {
				// Cells are likes + 1, capped at likeItemMax. With likeItemMax 6, three likes give
				// 4 cells and seven likes give 6.
				return mLikeList.size() <= likeItemMax-1 ? mLikeList.size()+1 :likeItemMax;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			/**
			 * The last cell (likeItemMax - 1) becomes the more cell unless exactly likeItemMax - 1
			 * likes exist. With 6 cells, five likes fill cells 1 to 5 with avatars, while seven
			 * likes put avatars in cells 1 to 4 and the more cell at 5.
			 */
			@Override
			public int getItemViewType(int position) {
				if (position == 0) {
					return 0;
				} else if (position == likeItemMax - 1 && mLikeList.size() != likeItemMax - 1) {
					return 2;
				} else {
					return 1;
				}
			}

			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {

				if (getItemViewType(position) == 0) {
					ViewHolder1 viewHolder1 = new ViewHolder1();
					if (convertView != null && convertView.getTag() != null) {
						viewHolder1 = (ViewHolder1) convertView.getTag();
					} else {
						convertView = mInflater.inflate(
								R.layout.like_in_feed_activity, parent, false);

						viewHolder1.linearLayout = (LinearLayout) convertView
								.findViewById(R.id.linearLayout);
						viewHolder1.tmiTextView = (TMITextView) convertView
								.findViewById(R.id.like_in_feed);
						convertView.setTag(viewHolder1);
					}

					viewHolder1.tmiTextView.setText("" + mFeedModel.likeSum);

					viewHolder1
							.linearLayout
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The count cell opens the full like list only when there are
									// at least likeItemMax likes.
									if (mLikeList.size() >= likeItemMax) {
										Intent intent = new Intent(
												FeedActivity.this,
												LikeUserListActivity.class);
										intent.putExtra("feedId", mFeedId);
										startActivity(intent);
									}
								}
							});

				} else if (getItemViewType(position) == 1) {

					ViewHolder2 viewHolder2 = new ViewHolder2();
					if (convertView != null && convertView.getTag() != null) {
						viewHolder2 = (ViewHolder2) convertView.getTag();
					} else {
						convertView = mInflater.inflate(
								R.layout.like_user_icon_in_feed, parent, false);
						viewHolder2.imageView = (ImageView) convertView
								.findViewById(R.id.user_icon_in_feed);
					}
					// Avatar cell p shows like p - 1, since cell 0 holds the count.
					if (mLikeList.size() > 0) {
						if (mLikeList.get(position - 1).getUserProfilePhotoUrl() != null
								&&!mLikeList.get(position - 1).getUserProfilePhotoUrl().equals("")) {
							ImageUtil.displayCommonImage(mLikeList.get(position - 1).getUserProfilePhotoUrl(),
									viewHolder2.imageView);
						} 
						else {
							viewHolder2.imageView.setImageResource(R.drawable.user_avatar_default);
						}

						viewHolder2
								.imageView
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(
												FeedActivity.this,
												UserHomepageActivity.class);
										intent.putExtra("userId", mLikeList.get(position - 1).getUserId());
										startActivity(intent);
									}
								});
					}
				} else {
					// The more cell always opens LikeUserListActivity for this post.
					ViewHolder3 viewHolder3 = new ViewHolder3();
					if (convertView != null && convertView.getTag() != null) {
						viewHolder3 = (ViewHolder3) convertView.getTag();
					} else {
						convertView = mInflater.inflate(
								R.layout.like_user_more_icon_in_feed, parent, false);
						viewHolder3.imageView = (ImageView) convertView
								.findViewById(R.id.user_icon_in_feed);
					}

					viewHolder3.imageView
							.setImageResource(R.drawable.icon_more_like);
					viewHolder3
							.imageView
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(
											FeedActivity.this,
											LikeUserListActivity.class);
									intent.putExtra("feedId", mFeedId);
									startActivity(intent);
								}
							});
				}

				return convertView;
			}

			private class ViewHolder1 {
				TMITextView tmiTextView;
				LinearLayout linearLayout;
			}

			private class ViewHolder2 {
				ImageView imageView;
			}

			private class ViewHolder3 {
				ImageView imageView;
			}
		}

		private class CommentViewHolder {
			ImageView userLogo;
			TextView commentFloor;
			TextView commentUsername;
			RoundImageView genderDot;
			ImageView btnCommentLike;
			TextView commentTime;
			TextView commentLikeSum;
			TMIAutoLinkTextView commentText;
			LinearLayout linearLayout;
			TMITextView author;
		}

		/**
		 * Renders an article as one row per content entry. Row i shows content[i] and, if present,
		 * imageList[i], so images at indices beyond the content count are not drawn.
		 */
		private class ArticleFeedListAdapter extends BaseAdapter {

			FeedContentModel.ArticleFeedContentModel feedContent;
			List<FeedContentModel.ImageTextPair> imageTextPairList;

			private ArticleFeedListAdapter(
					FeedContentModel.ArticleFeedContentModel feedContent) {
				this.feedContent = feedContent;
				// 构造图片列表
				imageTextPairList = new ArrayList<FeedContentModel.ImageTextPair>();
				// Builds the pair list once for the image viewer, giving each image empty text.
				for (int i = 0; i < feedContent.imageList.size(); i++) {
					FeedContentModel.ImageTextPair imageTextPair = new FeedContentModel.ImageTextPair();
					imageTextPair.txt = "";
					imageTextPair.img = feedContent.imageList.get(i);
					imageTextPairList.add(imageTextPair);
				}
			}

			@Override
			public int getCount() {
				return feedContent.content.size();
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				final ArticleFeedListViewHolder viewHolder;
				if (convertView != null	&& convertView.getTag() != null) {
					viewHolder = (ArticleFeedListViewHolder) convertView.getTag();
				} else {
					convertView = LayoutInflater.from(FeedActivity.this).inflate(R.layout.listview_item_article_feed, null);
					viewHolder = new ArticleFeedListViewHolder();
					viewHolder.textView = (TMIAutoLinkTextView) convertView.findViewById(R.id.textViewArticleContent);
					viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageViewArticleImage);
				}

				if (position < feedContent.content.size() && feedContent.content.get(position) != null
						&& !feedContent.content.get(position).equals("")) {
					viewHolder.textView.setVisibility(View.VISIBLE);
					viewHolder.textView.setText(feedContent.content.get(position));
					CommonViewUtil.extractUrl2Link(FeedActivity.this, viewHolder.textView);
				} 
				else {
					viewHolder.textView.setVisibility(View.GONE);
				}

				if (position < feedContent.imageList.size() && feedContent.imageList.get(position) != null
						&& !feedContent.imageList.get(position).equals("")) {
					viewHolder.imageView.setVisibility(View.VISIBLE);
					ScreenUtils.initScreen(FeedActivity.this);
					// A width query set to the screen width in pixels is appended to the image URL
					// before loading.
					ImageLoader.getInstance().displayImage(
							feedContent.imageList.get(position)
								+ "?imageView2/2/w/"
								+ ScreenUtils.getScreenW(), viewHolder.imageView);
					int screenWidth = ScreenUtils.getScreenW();
					// Image width is the screen width minus 18 dp on each side. Height wraps to
					// the content, capped at 20 screen widths.
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(screenWidth - CommonViewUtil.dp2Px(18) * 2, LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.setMargins(CommonViewUtil.dp2Px(18), 0, CommonViewUtil.dp2Px(18), CommonViewUtil.dp2Px(8));
					viewHolder.imageView.setLayoutParams(lp);
					viewHolder.imageView.setMaxWidth(screenWidth- CommonViewUtil.dp2Px(18) * 2);
					viewHolder.imageView.setMaxHeight(screenWidth * 20);
	
					viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Opens the viewer over all article images, starting at this row's
							// index, with type 1.
							Bundle bundle = new Bundle();
							bundle.putSerializable("imageTextPairList",
									(Serializable) imageTextPairList);
	
							Intent intent = new Intent(FeedActivity.this,
									DisplayFeedImageActivity.class);
							intent.putExtras(bundle);
							intent.putExtra("currentPage", position);
							intent.putExtra("type", 1);
							startActivity(intent);
						}
					});
				} 
				else {
					viewHolder.imageView.setVisibility(View.GONE);
				}

				return convertView;
			}

			class ArticleFeedListViewHolder {
				TMIAutoLinkTextView textView;
				ImageView imageView;
			}
		}

		/**
		 * Grid for picture posts. A tap opens the viewer over all pictures, starting at the tapped
		 * one, with type 2.
		 */
		private class PictureFeedGridAdapter extends BaseAdapter {

			private List<String> pictureList;

			public PictureFeedGridAdapter(List<String> pictureList) {
				this.pictureList = pictureList;
			}

			@Override
			public int getCount() {
				return pictureList.size();
			}

			@Override
			public Object getItem(int position) {
				return pictureList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				PictureFeedGridViewHolder viewHolder;
				// Here a non-null convertView is enough to reuse a cell, because every cell of
				// this grid uses the same layout and sets its tag on creation.
				if (convertView == null) {
					convertView = LayoutInflater.from(FeedActivity.this).inflate(R.layout.gridview_item_picture_feed, null);
					viewHolder = new PictureFeedGridViewHolder();
					viewHolder.imageView = (ImageView) convertView.findViewById(R.id.gridViewItemPictureFeed);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (PictureFeedGridViewHolder) convertView.getTag();
				}

				ImageUtil.displayCommonImage(pictureList.get(position), viewHolder.imageView);
				
				viewHolder.imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(FeedActivity.this,
								DisplayFeedImageActivity.class);
						// 构造图片列表
						List<FeedContentModel.ImageTextPair> imageTextPairList = new ArrayList<FeedContentModel.ImageTextPair>();
						for (int i = 0; i < pictureList.size(); i++) {
							FeedContentModel.ImageTextPair imageTextPair = new FeedContentModel.ImageTextPair();
							imageTextPair.img = pictureList.get(i);
							imageTextPair.txt = "";
							imageTextPairList.add(imageTextPair);
						}
						// 压入bundle
						Bundle bundle = new Bundle();
						bundle.putSerializable("imageTextPairList",
								(Serializable) imageTextPairList);
						// 压入intent
						intent.putExtras(bundle);
						intent.putExtra("currentPage", position);
						intent.putExtra("type", 2);
						startActivity(intent);
					}
				});

				return convertView;
			}

			class PictureFeedGridViewHolder {
				ImageView imageView;
			}
		}
	}
}
