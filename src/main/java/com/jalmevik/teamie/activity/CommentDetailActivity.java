/*
 * Shows one comment in detail. It reads a comment id and a feed id from the launching intent and
 * sends two independent asynchronous requests. The views are filled as the responses arrive. The
 * comment response fills the author photo, name, time, replied-to text and comment body, and it
 * stores the author name, feed id and floor for the reply button. The feed response stores the
 * parent feed in mFeedModel, which both the reply button and the replied-content view check before
 * opening another screen. The two responses may arrive in either order, so the click handlers set
 * in onCreate work from whatever state has arrived.
 */
package com.jalmevik.teamie.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.manager.ThemeManager;
import com.jalmevik.teamie.model.FeedModel;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestGetCommentInfoByCommentId;
import com.jalmevik.teamie.protocol.request.RequestGetFeedByFeedId;
import com.jalmevik.teamie.protocol.response.ResponseGetCommentInfoByCommentId;
import com.jalmevik.teamie.protocol.response.ResponseGetFeedByFeedId2;
import com.jalmevik.teamie.protocol.response.ResponseToPost;
import com.jalmevik.teamie.util.CommonUtil;
import com.jalmevik.teamie.util.CommonViewUtil;
import com.jalmevik.teamie.util.ImageUtil;
import com.jalmevik.teamie.util.JurisdictionUtil;
import com.jalmevik.teamie.util.PreferenceUtil;
import com.jalmevik.teamie.util.ToastUtil;
import com.jalmevik.teamie.view.base.TMITextView;

import org.apache.http.Header;

public class CommentDetailActivity extends Activity {

	private ImageView imageViewUserProfilePhoto;
	private TMITextView textViewUserName;
	private TMITextView textViewCreateTime;
	private TMITextView textViewRepliedContent;
	private TMITextView textViewCommentContent;

	private Button buttonReply;

	private TMITextView textViewTitle;

	/**
	 * These start with the intent's values and are then overwritten by the comment response. Until
	 * that response arrives, feedUser stays null and floor stays 0.
	 */
	private int commentId;
	private int feedId;
	private String feedUser;
	private int floor;
	/**
	 * Stays null until the feed request succeeds with exactly one result. Both click handlers
	 * treat null as content that has been deleted.
	 */
	private FeedModel mFeedModel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Themes
		ThemeManager.setCurrentTheme(this);
		setContentView(R.layout.activity_comment_detail);

		setupActionBar();

		imageViewUserProfilePhoto = (ImageView) findViewById(R.id.imageViewUserProfilePhoto);
		textViewUserName = (TMITextView) findViewById(R.id.textViewUserName);
		textViewCreateTime = (TMITextView) findViewById(R.id.textViewCreateTime);
		textViewRepliedContent = (TMITextView) findViewById(R.id.textViewRepliedContent);
		textViewCommentContent = (TMITextView) findViewById(R.id.textViewCommentContent);

		buttonReply = (Button) findViewById(R.id.buttonReply);

		// Kept unclickable until the feed response stores mFeedModel.
		textViewRepliedContent.setClickable(false);
		// A missing extra defaults to 0. That fails the positive check below, so the error toast
		// is shown and no request is sent.
		commentId = getIntent().getIntExtra("commentId", 0);
		feedId = getIntent().getIntExtra("feedId", 0);
		if (commentId > 0 && feedId > 0) {
			// 95: get comment info by comment id
			NetworkUtil
					.asyncGet(
							95,
							new RequestGetCommentInfoByCommentId(commentId,
									PreferenceUtil
											.getCurrentUserId(CommentDetailActivity.this))
									.getParams(),
							new AsyncHttpResponseHandler() {
								@Override
								public void onSuccess(int statusCode,
										Header[] headers, byte[] responseBody) {
									String jsonData = new String(responseBody);

									ResponseGetCommentInfoByCommentId resp = new Gson()
											.fromJson(
													jsonData,
													ResponseGetCommentInfoByCommentId.class);

									// Only a response with exactly one result is shown. An empty
									// or multi-result response falls to the error branch, which
									// parses the same JSON again as a generic response.
									if (resp != null && resp.results != null
											&& resp.results.size() == 1) {
										ResponseGetCommentInfoByCommentId.Result result = resp.results
												.get(0);

										// A null or empty photo URL falls back to the bundled
										// default avatar instead of loading an image.
										if (result.getUserProfilePhotoUrl() != null
												&& !result
														.getUserProfilePhotoUrl()
														.equals("")) {
											ImageUtil
													.displayCommonImage(
															result.getUserProfilePhotoUrl(),
															imageViewUserProfilePhoto);
										} else {
											imageViewUserProfilePhoto
													.setImageResource(R.drawable.user_avatar_default);
										}

										textViewUserName.setText(result
												.getUserName());
										feedUser = result.getUserName();
										// Replaces the intent's feedId with the one the server
										// reports. The feed request below was already built with
										// the intent's value, so only the reply button sees this
										// one.
										feedId = result.getFeedId();
										floor = result.floor;

										textViewCreateTime.setText(CommonUtil
												.getFriendlyTime(result
														.getCreateTime()));

										// A reply floor of zero or below takes the first branch,
										// which adds a prefix label to the replied text. A
										// positive floor shows the text without it. Feed types 2
										// and 3 show a fixed label in place of the text, and any
										// other type leaves the view unchanged.
										if (result.getReplyCommentFloor() <= 0) {
											// if you reply on feed
											if (result.getFeedType() == 1
													|| result.getFeedType() == 4) {
												if (result
														.getReplyCommentContent() != null) {
													// replaceAll strips every whitespace character, so
													// "a b\nc" is shown as "abc".
													textViewRepliedContent
															.setText("我: "
																	+ result.getReplyCommentContent()
																			.trim()
																			.replaceAll(
																					"\\s",
																					""));
												}
											} else if (result.getFeedType() == 2
													|| result.getFeedType() == 3) {
												if (result
														.getReplyCommentContent() != null) {
													textViewRepliedContent
															.setText("我: [图片]");
												}
											}

										} else {

											// if you reply on a comment
											if (result.getFeedType() == 1
													|| result.getFeedType() == 4) {
												if (result
														.getReplyCommentContent() != null) {
													textViewRepliedContent
															.setText(result
																	.getReplyCommentContent()
																	.trim()
																	.replaceAll(
																			"\\s",
																			""));
												}
											} else if (result.getFeedType() == 2
													|| result.getFeedType() == 3) {
												if (result
														.getReplyCommentContent() != null) {
													textViewRepliedContent
															.setText("[图片]");
												}
											}
										}

										textViewCommentContent.setText(result
												.getCommentContent());

										// Runs after setText so that links are found in the
										// comment body just set.
										CommonViewUtil
												.extractUrl2Link(
														CommentDetailActivity.this,
														textViewCommentContent);

										// One listener serves both the photo and the name. It
										// captures this result, so it opens the author's home page
										// with the id and name from this response.
										View.OnClickListener gotoUserHomePage = new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												Intent intent = new Intent(
														CommentDetailActivity.this,
														UserHomepageActivity.class);
												intent.putExtra("userId",
														result.getUserId());
												intent.putExtra("userName",
														result.getUserName());
												startActivity(intent);
											}
										};
										imageViewUserProfilePhoto
												.setOnClickListener(gotoUserHomePage);
										textViewUserName
												.setOnClickListener(gotoUserHomePage);

									} else {
										// Only error codes 4002 or 1003 force a logout; any other
										// code is ignored.
										ResponseToPost resp_err = new Gson()
												.fromJson(jsonData,
														ResponseToPost.class);
										if (resp_err != null
												&& (resp_err.getCode() == 4002 || resp_err
														.getCode() == 1003)) {
											JurisdictionUtil
													.ForceLogOut(getApplicationContext());
										}
									}

								}

								@Override
								public void onFailure(int statusCode,
										Header[] headers, byte[] responseBody,
										Throwable error) {
								}
							});

			// 139: get feed by feed id
			NetworkUtil
					.asyncGet(
							139,
							new RequestGetFeedByFeedId(feedId, PreferenceUtil
									.getCurrentUserId())
									.getParams(), new AsyncHttpResponseHandler() {
								@Override
								public void onSuccess(int statusCode,
										Header[] headers, byte[] responseBody) {
									String jsonData = new String(responseBody);
									ResponseGetFeedByFeedId2 resp = new Gson()
											.fromJson(jsonData,
													ResponseGetFeedByFeedId2.class);
									if (resp != null && resp.results != null
											&& resp.results.size() == 1) {
										// Storing the feed is what lets the reply button and the
										// replied-content link go ahead.
										mFeedModel = resp.results.get(0);
										textViewRepliedContent
												.setClickable(true);
									} else {
										ResponseToPost resp_err = new Gson()
												.fromJson(jsonData,
														ResponseToPost.class);
										if (resp_err != null
												&& (resp_err.getCode() == 4002 || resp_err
														.getCode() == 1003)) {
											JurisdictionUtil
													.ForceLogOut(getApplicationContext());
										}
									}

								}

								@Override
								public void onFailure(int statusCode,
										Header[] headers, byte[] responseBody,
										Throwable error) {
								}
							});
		} else {
			// Shown when either id is missing or not positive. No request is sent, so mFeedModel
			// stays null and both click handlers only show toasts.
			ToastUtil.show(CommentDetailActivity.this, "服务器错误");
		}

		buttonReply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null feed means the feed request has not succeeded, so the reply screen is not
				// opened.
				if (mFeedModel == null) {
					ToastUtil.show(CommentDetailActivity.this, "内容已被删除，您无法再做评论");
				} else {
					Intent intent = new Intent(CommentDetailActivity.this,
							ReplyCommentActivity.class);
					// feedUser holds the comment author's name and floor holds the comment's
					// floor, both taken from the comment response.
					intent.putExtra("feedUser", feedUser);
					intent.putExtra("feedId", feedId);
					intent.putExtra("floor", floor);
					startActivity(intent);
				}
			}
		});
		
		textViewRepliedContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mFeedModel == null) {
					ToastUtil.show(CommentDetailActivity.this, "您查看的内容已被删除");
				} else if (mFeedModel.getFeedId() != 0) {
					Intent intent = new Intent(CommentDetailActivity.this,
							FeedActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("feed", mFeedModel);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Swaps the action bar's title and home button for a custom layout. findViewById can then
	 * reach its buttons and title because the custom view is attached to the window.
	 */
	private void setupActionBar() {
		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setHomeButtonEnabled(false);
		// Here you specify that actionbar will have custom view instead of just
		// title.
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setCustomView(
				LayoutInflater.from(this).inflate(
						R.layout.actionbar_common_text_with_image_button, null));
		ImageButton buttonLeft = (ImageButton) findViewById(R.id.buttonLeft);
		buttonLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ImageButton buttonRight = (ImageButton) findViewById(R.id.buttonRight);
		// INVISIBLE keeps the right button's space, so the title keeps its position.
		buttonRight.setVisibility(View.INVISIBLE);
		textViewTitle = (TMITextView) findViewById(R.id.textViewTitle);
		textViewTitle.setText("评论详情");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Hands off to shared resume handling, which onPause pairs with its own hook.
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
