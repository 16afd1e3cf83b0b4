/*
 * Shows one team invitation, passed in the launching intent as a serialized notification, and lets
 * the user accept or refuse it or open the team page or the inviter's homepage. onCreate first
 * fills the views from the notification alone. It then fetches the team's current details in the
 * background and overwrites the logo and name and adds the counts and slogan. Accept and refuse
 * post the same request, differing only in the final status argument. On success each clears the
 * notice's flags, saves it through NoticesDatabase, updates the matching entry in the fragment's
 * static notice list and closes the screen.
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
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.database.NoticesDatabase;
import com.jalmevik.teamie.fragment.NotificationNoticeFragment;
import com.jalmevik.teamie.manager.ThemeManager;
import com.jalmevik.teamie.model.TeamModel;
import com.jalmevik.teamie.model.notification.user.UserNotificationBaseModel;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestAcceptInvitation;
import com.jalmevik.teamie.protocol.request.RequestGetTeamInfoByTeamId;
import com.jalmevik.teamie.protocol.response.ResponseGetTeamInfoByTeamId;
import com.jalmevik.teamie.util.CommonUtil;
import com.jalmevik.teamie.util.DialogUtil;
import com.jalmevik.teamie.util.ImageUtil;
import com.jalmevik.teamie.util.PreferenceUtil;
import com.jalmevik.teamie.util.ToastUtil;
import com.jalmevik.teamie.view.base.TMITextView;

import org.apache.http.Header;

public class InviteDetailActivity extends Activity {
	
	private RelativeLayout buttonToTeam;
	private ImageView imageViewUserProfilePhoto, imageViewTeamLogo;
	private TMITextView textViewUserName, textViewTeamName, textViewCreateTime,
			textViewTeamInfo, textViewTeamSlogan, textViewInviteContent;
	private Button buttonAccept, buttonRefuse;

	/**
	 * Index of this notice in NotificationNoticeFragment.mNoticeList, read from the "position"
	 * extra with 0 as default; it is used only after a successful accept or refuse.
	 */
	private int position;
	private UserNotificationBaseModel mNotification;
	/**
	 * Set only when the team lookup returns a non-null first result; until then it stays null.
	 */
	private TeamModel mTeamModel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeManager.setCurrentTheme(this);
		setContentView(R.layout.activity_invite_detail);
		setupActionBar();

		imageViewUserProfilePhoto = (ImageView) findViewById(R.id.imageViewUserProfilePhoto);
		imageViewTeamLogo = (ImageView) findViewById(R.id.imageViewTeamLogo);

		textViewUserName = (TMITextView) findViewById(R.id.textViewUserName);
		textViewTeamName = (TMITextView) findViewById(R.id.textViewTeamName);
		textViewCreateTime = (TMITextView) findViewById(R.id.textViewCreateTime);
		textViewTeamInfo = (TMITextView) findViewById(R.id.textViewTeamInformation);
		textViewTeamSlogan = (TMITextView) findViewById(R.id.textViewTeamSlogan);
		textViewInviteContent = (TMITextView) findViewById(R.id.textViewInviteContent);

		buttonAccept = (Button) findViewById(R.id.buttonAccept);
		buttonRefuse = (Button) findViewById(R.id.buttonRefuse);

		buttonToTeam = (RelativeLayout) findViewById(R.id.buttonToTeam);
		textViewTeamInfo.setClickable(false);

		// Every later step dereferences this without a guard, so the launching intent must carry a
		// "notice" extra.
		mNotification = (UserNotificationBaseModel) this.getIntent()
				.getSerializableExtra("notice");
		this.position = this.getIntent().getIntExtra("position", 0);

		// 头像
		if (mNotification.getFromUserProfilePhotoUrl() == null
				|| mNotification.getFromUserProfilePhotoUrl().equals("")) {
			// A null or empty URL falls back to the default avatar drawable; the team logo below
			// follows the same rule.
			imageViewUserProfilePhoto
					.setImageResource(R.drawable.user_avatar_default); // default
			// picture
		} else
			ImageUtil
					.displayCommonImage(
							mNotification.getFromUserProfilePhotoUrl(),
							imageViewUserProfilePhoto);

		// 小组logo
		if (mNotification.getTeamLogoUrl() == null
				|| mNotification.getTeamLogoUrl().equals("")) {
			imageViewTeamLogo.setImageResource(R.drawable.user_avatar_default); // default
			// picture
		} else
			ImageUtil
					.displayCommonImage(mNotification.getTeamLogoUrl(),
							imageViewTeamLogo);

		textViewCreateTime.setText(CommonUtil.getFriendlyTime(mNotification
				.getTimestamp()));

		textViewUserName.setText(mNotification.getFromUserName());
		textViewTeamName.setText(mNotification.getTeamName());
		textViewInviteContent.setText(mNotification.getMessage());

		// 先获取小组信息，设置初始文字
		if (mNotification != null && mNotification.getObjectId() != null
				&& !mNotification.getObjectId().equals("")) {
			// The lookup runs only when the notice has a non-empty object id, and it asks for the
			// team by the notice's tid on behalf of the current user.
			RequestGetTeamInfoByTeamId request = //
			new RequestGetTeamInfoByTeamId(PreferenceUtil.getCurrentUserId(),
					mNotification.getTid());
			NetworkUtil.asyncGet(158, request.getParams(),
					new AsyncHttpResponseHandler() {

						// A failed lookup does nothing, so the views keep the values taken from
						// the notification and the info and slogan views keep their layout text.
						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							// The body is decoded with the platform default charset before Gson
							// parses it, and only the first result is used.
							String jsonData = new String(responseBody);
							ResponseGetTeamInfoByTeamId response = new Gson()
									.fromJson(jsonData,
											ResponseGetTeamInfoByTeamId.class);
							// An empty or null result list skips every update, leaving the
							// notification's values on screen.
							if (response != null
									&& response.results != null
									&& !response.results.isEmpty()
									&& response.results.get(0) != null) {
								mTeamModel = response.results.get(0);
								// 小组logo
								if (mTeamModel.getLogoUrl() == null
										|| mTeamModel.getLogoUrl().equals("")) {
									imageViewTeamLogo
											.setImageResource(R.drawable.user_avatar_default); // default
									// picture
								} else
									ImageUtil
											.displayCommonImage(
													mTeamModel.getLogoUrl(),
													imageViewTeamLogo);
								textViewTeamName.setText(mTeamModel
										.getTeamName());
								// For example memberSum 12, followerSum 3 and feedSum 40 produce
								// "12成员 · 3关注 · 40篇内容".
								textViewTeamInfo.setText(mTeamModel
										.getMemberSum() + "成员 · "
										+ mTeamModel.getFollowerSum()
										+ "关注 · "
										+ mTeamModel.getFeedSum() + "篇内容");
								textViewTeamSlogan.setText(mTeamModel
										.getSlogan());
							}
						}
					});
		} else {
			// Only the toast is shown here; the button listeners below are still attached.
			ToastUtil.show(this, "服务器错误");
		}

		buttonAccept.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The progress dialog opens before the request, and both callbacks close it.
				DialogUtil.startChangingDialog(InviteDetailActivity.this);
				// The final argument 1 marks acceptance and matches the status 1 written to the
				// list entry on success; refusal sends 2.
				RequestAcceptInvitation request = new RequestAcceptInvitation(
						mNotification.getObjectId(),

						mNotification.getFromUid(), PreferenceUtil
								.getCurrentUserId(), mNotification.getTid(), 1);
				NetworkUtil.asyncPost(70, request,
						new AsyncHttpResponseHandler() {

							@Override
							public void onFailure(int statusCode, Header[] headers,
									byte[] responseBody, Throwable error) {
								// On failure only the dialog closes; the screen stays open so the
								// user can try again.
								DialogUtil.finishDialog();
							}

							@Override
							public void onSuccess(int statusCode, Header[] headers,
									byte[] responseBody) {
								DialogUtil.finishDialog();
								ToastUtil.show(InviteDetailActivity.this,
										"已接受 TA 的邀请！");
								// Both flags are cleared before saving so the database stores the
								// notice as read and handled.
								mNotification.setUnread(0);
								mNotification.setUntreated(0);
								// 读数据库，更改状态
								NoticesDatabase.UpdateStatusToDataBase(
										InviteDetailActivity.this,
										mNotification);

								// The list is static and shared with the fragment, so its entry
								// shows the new status; an out-of-range position makes get throw
								// IndexOutOfBoundsException.
								NotificationNoticeFragment.mNoticeList.get(position)
										.setStatus(1);
								InviteDetailActivity.this.finish();
							}
						});
			}
		});
		buttonRefuse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtil.startChangingDialog(InviteDetailActivity.this);
				// Identical to the accept request except for status 2.
				RequestAcceptInvitation request = new RequestAcceptInvitation(
						mNotification.getObjectId(),

						mNotification.getFromUid(), PreferenceUtil
								.getCurrentUserId(), mNotification.getTid(), 2);
				NetworkUtil.asyncPost(70, request,
						new AsyncHttpResponseHandler() {

							@Override
							public void onFailure(int statusCode, Header[] headers,
									byte[] responseBody, Throwable error) {
								DialogUtil.finishDialog();
							}

							@Override
							public void onSuccess(int statusCode, Header[] headers,
									byte[] responseBody) {
								DialogUtil.finishDialog();
								ToastUtil.show(InviteDetailActivity.this,
										"已拒绝 TA 的邀请！");
								mNotification.setUnread(0);
								mNotification.setUntreated(0);
								// 读数据库，更改状态
								NoticesDatabase.UpdateStatusToDataBase(InviteDetailActivity.this, mNotification);
								// Status 2 records the refusal, matching the value sent in the
								// request.
								NotificationNoticeFragment.mNoticeList.get(position)
										.setStatus(2);
								InviteDetailActivity.this.finish();
							}
						});
			}
		});
		buttonToTeam.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(InviteDetailActivity.this,
						TeamActivity.class);
				// The team page is opened with the notice's tid under the "teamId" key.
				i.putExtra("teamId", mNotification.getTid());
				InviteDetailActivity.this.startActivity(i);
			}
		});
		textViewUserName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(InviteDetailActivity.this,
						UserHomepageActivity.class);
				// The name and the photo open the same homepage, with the inviter's id and name as
				// extras.
				i.putExtra("userId", mNotification.getFromUid());
				i.putExtra("userName", mNotification.getFromUserName());
				InviteDetailActivity.this.startActivity(i);
			}
		});
		imageViewUserProfilePhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(InviteDetailActivity.this,
						UserHomepageActivity.class);
				i.putExtra("userId", mNotification.getFromUid());
				i.putExtra("userName", mNotification.getFromUserName());
				InviteDetailActivity.this.startActivity(i);
			}
		});
	}
	
	/**
	 * Replaces the standard action bar contents with a custom layout that has a back button, a
	 * hidden right button and a fixed title. The buttons are looked up through the activity after
	 * setCustomView, so the custom view must be installed before these lookups.
	 */
	private void setupActionBar() {
		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setHomeButtonEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setCustomView(
				LayoutInflater.from(this).inflate(
						R.layout.actionbar_common_text_with_image_button,
						null));
		// 设置left button
		ImageButton buttonLeft = (ImageButton) findViewById(R.id.buttonLeft);
		buttonLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InviteDetailActivity.this.finish();

			}
		});
		// 隐藏right button
		ImageButton buttonRight = (ImageButton) findViewById(R.id.buttonRight);
		// INVISIBLE keeps the button's space in the layout, so the title's position does not
		// shift.
		buttonRight.setVisibility(View.INVISIBLE);

		// 设置title
		TMITextView textViewTitle = (TMITextView) findViewById(R.id.textViewTitle);
		textViewTitle.setText("邀请加入");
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
		// Every launch from this screen, including the team and homepage links, plays scale_in for
		// the new screen and no_anim for this one.
		super.startActivity(intent);
		this.overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
	}

	@Override
	public void finish() {
		// Every exit, whether by the back button or after accepting or refusing, plays scale_out,
		// with no animation for the screen underneath.
		super.finish();
		this.overridePendingTransition(0, R.anim.scale_out);
	}

}
