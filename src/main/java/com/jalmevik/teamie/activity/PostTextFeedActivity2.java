/*
 * Screen for writing a text-only feed and posting it to one team. The team is either fixed by the
 * launching intent (teamId, teamName, teamLogo and postWithoutReview extras) or picked from a
 * drop-down grid. The grid lists joined teams followed by followed teams, and both lists are
 * filled by asynchronous requests. setupActionBar builds the custom action bar and its buttons,
 * and it runs again after each grid pick to refresh the title, the button label and the grid
 * state. The post button sends the request and closes the screen as soon as the request starts.
 * Outcomes are reported as status-bar notifications, and a failed post is saved as a draft.
 */
package com.jalmevik.teamie.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.database.feedDraftDatabase;
import com.jalmevik.teamie.manager.ThemeManager;
import com.jalmevik.teamie.model.FeedModel;
import com.jalmevik.teamie.model.TeamModel;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestCreateFeedText;
import com.jalmevik.teamie.protocol.request.RequestGetFollowedTeams;
import com.jalmevik.teamie.protocol.request.RequestGetJoinedTeams;
import com.jalmevik.teamie.protocol.response.ResponseCreateFeed;
import com.jalmevik.teamie.protocol.response.ResponseGetFollowedTeams;
import com.jalmevik.teamie.protocol.response.ResponseGetJoinedTeams;
import com.jalmevik.teamie.protocol.response.ResponseToPost;
import com.jalmevik.teamie.util.AuthorityUtil;
import com.jalmevik.teamie.util.CommonUtil;
import com.jalmevik.teamie.util.CommonViewUtil;
import com.jalmevik.teamie.util.DialogUtil;
import com.jalmevik.teamie.util.ImageUtil;
import com.jalmevik.teamie.util.JurisdictionUtil;
import com.jalmevik.teamie.util.PreferenceUtil;
import com.jalmevik.teamie.util.StatisticsUtil;
import com.jalmevik.teamie.util.StatusBarUtil;
import com.jalmevik.teamie.util.ToastUtil;
import com.jalmevik.teamie.view.base.GridViewFitScrollView;
import com.jalmevik.teamie.view.base.GridViewFitScrollView.OnTouchBlankPositionListener;
import com.jalmevik.teamie.view.base.TMIButton;
import com.jalmevik.teamie.view.base.TMITextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Fields are shared by onCreate, setupActionBar and the many listeners. The animation fields are
 * rebuilt on every setupActionBar call.
 */
public class PostTextFeedActivity2 extends FragmentActivity {
	RotateAnimation rotateDropDown;
	RotateAnimation rotateTakeBack;
	EditText textViewComposeText;
	TranslateAnimation translateDropDown;
	TranslateAnimation translateTakeBack;
	/**
	 * Full-screen overlay, sized in onCreate. It is brought in front of the grid whenever the grid
	 * slides away.
	 */
	RelativeLayout Occlusion;

	/**
	 * Read once in onCreate. ScreenHeight is the slide distance of the grid animations, so it must
	 * be set before setAnimation runs.
	 */
	int ScreenWidth;
	int ScreenHeight;

	GridViewFitScrollView teamSelectorGrid;
	TeamSelectorGridAdapter teamSelectorGridAdapter;

	/**
	 * Joined teams come first and followed teams second; the adapter and the item click handler
	 * index across both in that order. Only the refreshTeamList callbacks replace their contents.
	 */
	private List<TeamModel> mJoinedTeamList = new ArrayList<TeamModel>();
	private List<TeamModel> mFollowedTeamList = new ArrayList<TeamModel>();

	private TMIButton buttonRight;
	/**
	 * Null until a team is known, either from the intent or from a grid tap. The post button
	 * refuses to send while it is null.
	 */
	private TeamModel mSelectedTeam;
	private FeedModel toPostFeed;
	/**
	 * Comes from the intent extra for a fixed team, or from AuthorityUtil for a grid pick. It
	 * chooses the button label and every status text used for the post.
	 */
	private boolean sendWithoutReview = false;
	/**
	 * True when the intent carried a teamId other than -1. It locks the title so the team grid can
	 * never be opened.
	 */
	private boolean getTeamInfo = false;

	private ImageView tvInfoMidArrow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/*
		 * 设置当前主题
		 */
		ThemeManager.setCurrentTheme(this);

		setContentView(R.layout.activity_post_text_feed);
		
		// -1 is the default that means no team was passed, so only an explicit other id takes the
		// fixed-team path.
		if (getIntent().getIntExtra("teamId", -1) != -1) {
			getTeamInfo = true;
			mSelectedTeam = new TeamModel();
			mSelectedTeam.setTeamId(getIntent().getIntExtra("teamId", -1));
			mSelectedTeam.setTeamName(getIntent().getStringExtra("teamName"));
			mSelectedTeam.setLogoUrl(getIntent().getStringExtra("teamLogo"));
			sendWithoutReview = getIntent().getBooleanExtra(
					"postWithoutReview", false);
		}

		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		ScreenWidth = wm.getDefaultDisplay().getWidth();
		ScreenHeight = wm.getDefaultDisplay().getHeight();

		// Must run before the TextWatcher below, because afterTextChanged uses buttonRight, which
		// is assigned in setupActionBar. On this first call a team exists only when getTeamInfo is
		// true, so the branch that animates the not yet found grid is skipped.
		setupActionBar();
		Occlusion = (RelativeLayout) findViewById(R.id.Occlusion);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ScreenWidth, ScreenHeight);
		Occlusion.setLayoutParams(lp);

		textViewComposeText = (EditText) findViewById(R.id.textViewComposeText);
		textViewComposeText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The button is disabled first and re-enabled only for real content. For example,
				// "  \n " leaves it grey and disabled, while " a " turns it white and clickable.
				buttonRight.setClickable(false);
				buttonRight.setEnabled(false);
				buttonRight.setTextColor(Color.GRAY);
				if (s != null) {
					String string = s.toString();
					// After trimming, all remaining whitespace is stripped, so any single
					// non-whitespace character counts as content.
					if (!string.trim().replaceAll("\\s", "").equals("")) {
						buttonRight.setEnabled(true);
						buttonRight.setClickable(true);
						buttonRight.setTextColor(Color.WHITE);
					}
				}
			}
		});

		teamSelectorGrid = (GridViewFitScrollView) findViewById(R.id.select_team_to_post);
		teamSelectorGridAdapter = new TeamSelectorGridAdapter(this);
		teamSelectorGrid.setAdapter(teamSelectorGridAdapter);
		teamSelectorGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mSelectedTeam = new TeamModel();
				// Positions run across both lists. With 3 joined and 2 followed teams, position 4
				// maps to followed index 4 - 3 = 1.
				if (position < mJoinedTeamList.size()) {
					mSelectedTeam = mJoinedTeamList.get(position);
				} else {
					mSelectedTeam = mFollowedTeamList.get(position
							- mJoinedTeamList.size());
				}

				// The review choice is recomputed for each pick from the team's relation type and
				// review type.
				sendWithoutReview = AuthorityUtil.getSendAuthority(
						mSelectedTeam.getRelationType(),
						mSelectedTeam.getReviewType());
				// Re-inflates the action bar for the new team; the selection branch there
				// collapses the grid, shows the keyboard and sets the label.
				setupActionBar();
			}
		});
		// Both fetches start at once, so the grid is usually filled before the user first opens
		// it.
		refreshTeamList();

		Occlusion.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) PostTextFeedActivity2.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});

		teamSelectorGrid
				.setOnTouchBlankPositionListener(new OnTouchBlankPositionListener() {
					@Override
					public void onTouchBlank(MotionEvent event) {
						// Tapping empty grid space collapses the grid the same way a second title
						// tap does.
						unfold = false;
						InputMethodManager imm = (InputMethodManager) PostTextFeedActivity2.this
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(textViewComposeText, 0);
						teamSelectorGrid.startAnimation(translateTakeBack);
						tvInfoMidArrow.startAnimation(rotateTakeBack);
						// The 200 ms delay matches the animation length set in setAnimation, so
						// the overlay comes to the front only after the grid has slid away.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								Occlusion.bringToFront();
							}
						}, 200);
					}
				});
	}

	private void refreshTeamList() {
		// Two independent requests, with request codes 28 and 29. Each callback replaces only its
		// own list and notifies the adapter. Arrival order does not matter, because the adapter
		// always puts joined teams first.
		NetworkUtil.asyncGet(28,
				new RequestGetJoinedTeams(PreferenceUtil
						.getCurrentUserId(this)).getParams(),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						ResponseGetJoinedTeams resp = new Gson().fromJson(
								new String(responseBody),
								ResponseGetJoinedTeams.class);
						// The list is replaced only when the result is non-empty and its first
						// item is non-null. An empty or unparseable result keeps whatever the list
						// held before.
						if (resp != null && resp.results != null
								&& resp.results.size() > 0
								&& resp.results.get(0) != null) {
							mJoinedTeamList.clear();
							mJoinedTeamList.addAll(resp.results);
							teamSelectorGridAdapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// A failed fetch only shows a toast with the HTTP status code; the list is
						// left unchanged.
						ToastUtil.show(PostTextFeedActivity2.this, statusCode);
					}
				});

		NetworkUtil.asyncGet(29,
				new RequestGetFollowedTeams(PreferenceUtil
						.getCurrentUserId(this)).getParams(),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						ResponseGetFollowedTeams resp = new Gson().fromJson(
								new String(responseBody),
								ResponseGetFollowedTeams.class);
						if (resp != null && resp.results != null
								&& resp.results.size() > 0
								&& resp.results.get(0) != null) {
							mFollowedTeamList.clear();
							mFollowedTeamList.addAll(resp.results);
							// Drops followed teams whose submit type is 2. The i-- keeps the index
							// on the element that shifted into the removed slot. For [a(2), b(2),
							// c(1)], a is removed at i=0, i returns to 0 and b is removed, then c
							// is kept.
							for (int i = 0; i < mFollowedTeamList.size(); i++) {
								if (mFollowedTeamList.get(i).getSubmitType() == 2) {
									mFollowedTeamList.remove(i);
									i--;
								}
							}
							teamSelectorGridAdapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						ToastUtil.show(PostTextFeedActivity2.this, statusCode);
					}
				});
	}

	private void setupActionBar() {
		// Rebuilt first, because the selection branch below starts the take-back animations.
		setAnimation();
		this.getActionBar().setDisplayHomeAsUpEnabled(false);
		this.getActionBar().setDisplayShowHomeEnabled(false);
		this.getActionBar().setHomeButtonEnabled(false);
		this.getActionBar().setDisplayShowTitleEnabled(false);
		this.getActionBar().setDisplayShowCustomEnabled(true);

		// A fresh custom view on every call, so the buttons are looked up again and all listeners
		// reattached. buttonRight is reassigned here each time.
		View mCustomView = LayoutInflater.from(this).inflate(
				R.layout.actionbar_post_feed, null);
		this.getActionBar().setCustomView(mCustomView);

		TMIButton buttonLeft = (TMIButton) this.findViewById(R.id.buttonLeft);
		buttonLeft.setText("取消");
		buttonLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (textViewComposeText != null
						&& !textViewComposeText.getText().toString().equals("")) {
					DialogUtil.cancelReminderDialog(PostTextFeedActivity2.this);
				} else {
					InputMethodManager imm = (InputMethodManager) PostTextFeedActivity2.this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getWindow().getDecorView()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					finish();
				}
			}
		});

		buttonRight = (TMIButton) this.findViewById(R.id.buttonRight);
		buttonRight.setText("发布");
		// A fixed team or a missing selection starts the button disabled. Any selected team that
		// needs review gets the submit label instead of the publish label.
		if (getTeamInfo || mSelectedTeam == null) {
			buttonRight.setEnabled(false);
			buttonRight.setTextColor(Color.GRAY);
		}
		if (mSelectedTeam != null && !sendWithoutReview) {
			buttonRight.setText("投稿");
		}
		// Empty text keeps the button disabled whatever the team state; the TextWatcher enables it
		// once content is typed.
		if (textViewComposeText != null
				&& textViewComposeText.getText().toString().equals("")) {
			buttonRight.setEnabled(false);
			buttonRight.setTextColor(Color.GRAY);
		}
		CircleImageView tvInfoMidTeamLogo = (CircleImageView) this
				.findViewById(R.id.tvInfoMidTeamLogo);
		tvInfoMidArrow = (ImageView) this.findViewById(R.id.tvInfoMidArrow);
		TMITextView tvInfoMidText = (TMITextView) this
				.findViewById(R.id.tvInfoMidText);
		LinearLayout buttonTitle = (LinearLayout) this
				.findViewById(R.id.tvInfoMid);
		int px;
		int px_top_bottom;
		// Fixed team: show its logo, or the default logo when the URL is null or empty. Show its
		// name, hide the arrow and make the title unclickable.
		if (getTeamInfo) {
			if (mSelectedTeam.getLogoUrl() != null
					&& !mSelectedTeam.getLogoUrl().equalsIgnoreCase("")) {
				ImageUtil.displayCommonImage(mSelectedTeam.getLogoUrl(),
						tvInfoMidTeamLogo);
			} else {
				tvInfoMidTeamLogo
						.setImageResource(R.drawable.team_logo_default_middle);
			}
			tvInfoMidArrow.setVisibility(View.GONE);
			tvInfoMidText.setText(mSelectedTeam.getTeamName());
			buttonTitle.setClickable(false);

			// An 18 dp square logo with 12 dp margins at top, right and bottom, converted to
			// pixels.
			px = CommonViewUtil.dp2Px(18);
			px_top_bottom = CommonViewUtil.dp2Px(12);
			LinearLayout.LayoutParams Teamlogo = new LinearLayout.LayoutParams(
					px, px);
			Teamlogo.setMargins(0, px_top_bottom, px_top_bottom,
					px_top_bottom);
			tvInfoMidTeamLogo.setLayoutParams(Teamlogo);
		}
		
		// Reached only after a grid pick. It collapses the grid, shows the keyboard and puts the
		// chosen team into the title.
		if (!getTeamInfo && mSelectedTeam != null) {
			unfold = false;
			InputMethodManager imm = (InputMethodManager) PostTextFeedActivity2.this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(textViewComposeText, 0);
			teamSelectorGrid.startAnimation(translateTakeBack);
			tvInfoMidArrow.startAnimation(rotateTakeBack);
			tvInfoMidText.setText(mSelectedTeam.getTeamName());
			if (mSelectedTeam.getLogoUrl() != null
					&& !mSelectedTeam.getLogoUrl().equalsIgnoreCase("")) {
				ImageUtil.displayCommonImage(mSelectedTeam.getLogoUrl(),
						tvInfoMidTeamLogo);
			} else {
				tvInfoMidTeamLogo
						.setImageResource(R.drawable.team_logo_default_middle);
			}

			px = CommonViewUtil.dp2Px(18);
			px_top_bottom = CommonViewUtil.dp2Px(12);
			LinearLayout.LayoutParams Teamlogo = new LinearLayout.LayoutParams(
					px, px);
			Teamlogo.setMargins(0, px_top_bottom, px_top_bottom,
					px_top_bottom);
			tvInfoMidTeamLogo.setLayoutParams(Teamlogo);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					Occlusion.bringToFront();
				}
			}, 200);
			if (!sendWithoutReview) {
				buttonRight.setText("投稿");
			}
		}

		// The title toggles the grid open and closed, but only when the team is not fixed by the
		// intent.
		buttonTitle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!getTeamInfo) {
					// If both fetches have produced nothing yet, they are retried before the grid
					// opens.
					if (mJoinedTeamList.size() + mFollowedTeamList.size() == 0) {
						refreshTeamList();
					}
					if (unfold) {
						unfold = false;
						InputMethodManager imm = (InputMethodManager) PostTextFeedActivity2.this
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(textViewComposeText, 0);
						teamSelectorGrid.startAnimation(translateTakeBack);
						tvInfoMidArrow.startAnimation(rotateTakeBack);
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								Occlusion.bringToFront();
							}
						}, 200);
					} else {
						unfold = true;
						InputMethodManager imm = (InputMethodManager) PostTextFeedActivity2.this
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						// The keyboard is hidden through the currently focused view's window
						// before the grid slides down.
						imm.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
						// The grid is raised above the overlay before sliding down, so it is drawn
						// on top.
						teamSelectorGrid.bringToFront();
						teamSelectorGrid.startAnimation(translateDropDown);
						tvInfoMidArrow.startAnimation(rotateDropDown);
					}
				}
			}
		});

		buttonRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is sent without a team; only a toast is shown.
				if (mSelectedTeam == null) {
					ToastUtil.show(PostTextFeedActivity2.this, "请选择一个Club");
				} else {
					InputMethodManager imm = (InputMethodManager) PostTextFeedActivity2.this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);

					final String content = textViewComposeText.getText()
							.toString();
					// A local placeholder feed is built from the team, marked in progress, set to
					// type 1 with the typed content, and passed to whenPostFeed before any network
					// call.
					toPostFeed = CommonUtil.getToPostFeed(mSelectedTeam);
					toPostFeed
							.setReleaseStatus(sendWithoutReview ? "正在发布"
									: "正在投稿");
					toPostFeed.setFeedType(1);
					toPostFeed.setFeedContent(content);
					CommonUtil.whenPostFeed(PostTextFeedActivity2.this,
							mSelectedTeam, toPostFeed);
					if (sendWithoutReview) {
						StatusBarUtil.showNotification(
								PostTextFeedActivity2.this, "正在发布");
					} else {
						StatusBarUtil.showNotification(
								PostTextFeedActivity2.this, "正在投稿");
					}
					// Team id, current user id, type 1, the content, zero coordinates and an empty
					// string.
					RequestCreateFeedText req = new RequestCreateFeedText(
							mSelectedTeam.getTeamId(),
							PreferenceUtil.getCurrentUserId(),
							1, content,
							0.0, 0.0, "");

					NetworkUtil
							.asyncPost(
									PostTextFeedActivity2.this,
									3,
									req,
									new AsyncHttpResponseHandler() {
										@Override
										public void onStart() {
											super.onStart();
											// The activity finishes as soon as the request starts.
											// The later callbacks still use it as a Context and
											// read its fields.
											finish();
										}

										@Override
										public void onSuccess(
												int statusCode,
												Header[] headers,
												byte[] responseBody) {
											String jsonData = new String(
													responseBody);
											ResponseCreateFeed resp = new Gson()
													.fromJson(
															jsonData,
															ResponseCreateFeed.class);
											// A usable reply has a non-null, non-empty result list
											// with a non-null first feed. Anything else is parsed
											// again as a generic error body.
											if (resp == null
													|| resp.results == null
													|| resp.results
															.isEmpty()
													|| resp.results.get(0) == null) {
												ResponseToPost errorResp = new Gson()
														.fromJson(
																jsonData,
																ResponseToPost.class);
												// An error body with code 4002 forces a log out
												// through the application context, then the normal
												// failure handling still runs.
												if (errorResp != null
														&& errorResp
																.getCode() == 4002) {
													JurisdictionUtil
															.ForceLogOut(getApplicationContext());
												}
												StatusBarUtil
														.showNotification(
																PostTextFeedActivity2.this,
																"发布失败，已存至草稿");
												toPostFeed
														.setReleaseStatus("发布失败，请到草稿箱中查看");
												// The placeholder is stored as a draft and reported
												// again with its failure status.
												feedDraftDatabase
														.InsertFeedDraft(
																PostTextFeedActivity2.this,
																toPostFeed);
												CommonUtil
														.whenPostFeed(
																PostTextFeedActivity2.this,
																mSelectedTeam,
																toPostFeed);
											} else {
												StatisticsUtil
														.markCreateFeed(PostTextFeedActivity2.this);
												// Published directly: the server's first feed
												// replaces the placeholder, after its team name and
												// logo are filled from the selected team.
												if (sendWithoutReview) {
													StatusBarUtil
															.showNotification(
																	PostTextFeedActivity2.this,
																	"发布成功");
													FeedModel feedModel = resp.results
															.get(0);
													feedModel
															.setTeamName(mSelectedTeam
																	.getTeamName());
													feedModel
															.setTeamLogoUrl(mSelectedTeam
																	.getLogoUrl());
													CommonUtil
															.whenPostFeed(
																	PostTextFeedActivity2.this,
																	mSelectedTeam,
																	feedModel);
												} else {
													StatusBarUtil
															.showNotification(
																	PostTextFeedActivity2.this,
																	"投稿成功");
													// Sent for review: the local placeholder is kept and
													// only its status text changes.
													toPostFeed
															.setReleaseStatus("投稿成功，请等待审核");
													CommonUtil
															.whenPostFeed(
																	PostTextFeedActivity2.this,
																	mSelectedTeam,
																	toPostFeed);
												}
											}
										}

										@Override
										public void onFailure(
												int statusCode,
												Header[] headers,
												byte[] responseBody,
												Throwable error) {
											// Transport failure takes the same draft path as an
											// unusable reply, without the forced log-out check.
											StatusBarUtil
													.showNotification(
															PostTextFeedActivity2.this,
															"发布失败，已存至草稿");
											toPostFeed
													.setReleaseStatus("发布失败，请到草稿箱中查看");
											feedDraftDatabase
													.InsertFeedDraft(
															PostTextFeedActivity2.this,
															toPostFeed);
											CommonUtil
													.whenPostFeed(
															PostTextFeedActivity2.this,
															mSelectedTeam,
															toPostFeed);
										}
									});
				}
			}
		});
	}

	private void setAnimation() {
		// Both arrow rotations pivot on the view centre and last 200 ms. fillAfter keeps the arrow
		// at its final angle.
		rotateDropDown = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateDropDown.setDuration(200);
		rotateDropDown.setFillAfter(true);
		rotateTakeBack = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateTakeBack.setDuration(200);
		rotateTakeBack.setFillAfter(true);
		// The grid slides from one screen height above into place and back. fillAfter keeps the
		// collapsed grid drawn off screen.
		translateDropDown = new TranslateAnimation(0, 0, -ScreenHeight, 0);
		translateDropDown.setDuration(200);
		translateDropDown.setFillAfter(true);
		translateTakeBack = new TranslateAnimation(0, 0, 0, -ScreenHeight);
		translateTakeBack.setDuration(200);
		translateTakeBack.setFillAfter(true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Empty text closes at once with the keyboard hidden; otherwise the cancel reminder
			// dialog decides.
			if (textViewComposeText.getText().toString().equals("")
					|| textViewComposeText.getText().toString() == null) {
				InputMethodManager imm = (InputMethodManager) PostTextFeedActivity2.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				finish();
			} else {
				DialogUtil.cancelReminderDialog(PostTextFeedActivity2.this);
			}
		}
		// Returns false for every key, including back.
		return false;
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
		// Every activity started from here opens with the scale-in transition.
		overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
	}

	@Override
	public void finish() {
		super.finish();
		// The transition is set after super.finish so the closing uses the scale-out animation,
		// including the finish in onStart.
		overridePendingTransition(0, R.anim.scale_out);
	}

	/**
	 * True while the team grid is dropped down. Title taps toggle it; blank-area taps and a grid
	 * pick set it false.
	 */
	boolean unfold;

	/**
	 * Caches the two views of a grid cell so they are not searched for again when a cell is
	 * reused.
	 */
	private static class TeamViewHolder {
		CircleImageView teamLogo;
		TMITextView teamName;
	}

	/**
	 * Non-static, so it reads the activity's two team lists directly, and it must be notified
	 * after they change.
	 */
	private class TeamSelectorGridAdapter extends BaseAdapter {

		private LayoutInflater mInflater = null;

		public TeamSelectorGridAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The grid shows every joined and followed team, so an empty pair of lists gives an
			// empty grid.
			return mJoinedTeamList.size() + mFollowedTeamList.size();
		}

		@Override
		public Object getItem(int position) {
			// Uses the same joined-then-followed mapping as the item click handler.
			return position < mJoinedTeamList.size() ? mJoinedTeamList
					.get(position) : mFollowedTeamList.get(position
					- mJoinedTeamList.size());
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getTeamView(position, convertView, parent);
		}

		public View getTeamView(int position, View convertView, ViewGroup parent) {
			TeamViewHolder viewHolder = null;
			// A recycled view without a holder tag is treated like a new one and is inflated
			// again.
			if (convertView == null || convertView.getTag() == null) {
				convertView = mInflater.inflate(
						R.layout.griditem_select_team_to_post, null);
				viewHolder = new TeamViewHolder();

				viewHolder.teamLogo = (CircleImageView) convertView
						.findViewById(R.id.team_logo_SelectToPost);
				viewHolder.teamName = (TMITextView) convertView
						.findViewById(R.id.team_name_SelectToPost);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (TeamViewHolder) convertView.getTag();
			}

			TeamModel tmpTeamModel = (TeamModel) getItem(position);
			// A null or empty logo URL falls back to the default team logo.
			if (tmpTeamModel.getLogoUrl() != null
					&& !tmpTeamModel.getLogoUrl().equalsIgnoreCase("")) {
				ImageUtil.displayCommonImage(tmpTeamModel.getLogoUrl(),
						viewHolder.teamLogo);
			} else {
				viewHolder.teamLogo
						.setImageResource(R.drawable.team_logo_default_middle);
			}
			viewHolder.teamName.setText(tmpTeamModel.getTeamName());

			return convertView;
		}
	}
}
