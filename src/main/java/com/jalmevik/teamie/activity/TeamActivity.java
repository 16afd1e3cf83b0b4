package com.jalmevik.teamie.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.database.TeamNewsDatabase;
import com.jalmevik.teamie.fragment.TeamFollowersFragment;
import com.jalmevik.teamie.fragment.TeamHomeFragment;
import com.jalmevik.teamie.fragment.TeamInformationFragment;
import com.jalmevik.teamie.fragment.TeamMembersFragment;
import com.jalmevik.teamie.manager.ThemeManager;
import com.jalmevik.teamie.model.TeamModel;
import com.jalmevik.teamie.model.TeamNewsModel;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestGetTeamInfoByTeamId;
import com.jalmevik.teamie.protocol.request.RequestLeaveTeam;
import com.jalmevik.teamie.protocol.response.ResponseGetTeamInfoByTeamId;
import com.jalmevik.teamie.protocol.response.ResponseToPost;
import com.jalmevik.teamie.util.AuthorityUtil;
import com.jalmevik.teamie.util.CommonUtil;
import com.jalmevik.teamie.util.JurisdictionUtil;
import com.jalmevik.teamie.util.PreferenceUtil;
import com.jalmevik.teamie.util.ToastUtil;
import com.jalmevik.teamie.view.SystemBarTintManager;
import com.jalmevik.teamie.view.base.TMITextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * The team page: hosts the team's home, members, information and followers tabs, which all read
 * the shared mTeamModel, switching between them by hiding and showing fragments kept in one
 * container. The post button and the bar's menu reach the team's own screens (apply, leave, edit,
 * review, notify switch, invite codes) as the user's relation to the team allows.
 */
public class TeamActivity extends FragmentActivity {

	private static final String MENU_APPLY = "申请加入";
	private static final String MENU_LEAVE = "退出 Club";
	private static final String MENU_EDIT = "编辑 Club 资料";
	private static final String MENU_REVIEW = "审核投稿";
	private static final String MENU_NOTIFY = "个性设置";
	private static final String MENU_INVITE_CODE = "我的邀请码";

	/**
	 * The team shown, read and replaced by the four fragments. Its team id is set before they are
	 * added, since they read it in onCreate.
	 */
	public TeamModel mTeamModel;

	private FragmentManager mFragmentManager;
	private TeamHomeFragment mTeamHomeFragment;
	private TeamMembersFragment mTeamMembersFragment;
	private TeamInformationFragment mTeamInformationFragment;
	private TeamFollowersFragment mTeamFollowersFragment;

	private ImageView imageViewPost;
	private TMITextView textViewTitle;

	/**1:主页，2：成员，3：资料，4：关注者*/
	int mMode = 1;
	/** First visible row of the home tab: 0 shows a transparent bar with no title. */
	private int position = 0;

	/** The admin red dots this page was opened with. */
	private boolean mApply;
	private boolean mReview;
	private boolean mMessage;

	SystemBarTintManager tintManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Translucent bars exist from KitKat (API 19) on. Below that tintManager stays null, and
		// refreshActionBar checks for that.
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
		}

		// The tabs are rebuilt below and read mTeamModel in onCreate, so saved fragments are not restored.
		super.onCreate(null);

		// Callers pass either the whole team or only its id; with only the id the team is loaded.
		mTeamModel = (TeamModel) getIntent().getSerializableExtra("team");
		// getTeamInfo answers later, so the tabs below are first built from a team that holds only
		// its id. A missing "teamId" extra gives id 0.
		if (mTeamModel == null) {
			mTeamModel = new TeamModel();
			mTeamModel.setTeamId(getIntent().getIntExtra("teamId", 0));
			getTeamInfo();
		}
		// Read once here. finish uses these to mark the dots seen, whatever happens on the page.
		mApply = getIntent().getBooleanExtra("apply", false);
		mReview = getIntent().getBooleanExtra("review", false);
		mMessage = getIntent().getBooleanExtra("message", false);

		ThemeManager.setCurrentTheme(this);
		setContentView(R.layout.activity_team);
		setupActionBar();
		setupSubviews();

		// New fragment instances every time, to match the null state passed to super.onCreate.
		mFragmentManager = getSupportFragmentManager();
		mTeamHomeFragment = new TeamHomeFragment();
		mTeamMembersFragment = new TeamMembersFragment();
		mTeamInformationFragment = new TeamInformationFragment();
		mTeamFollowersFragment = new TeamFollowersFragment();

		// "jumpFragment" 1 opens the followers tab.
		if (getIntent().getIntExtra("jumpFragment", 0) == 1) {
			mMode = 4;
			changeFragment(mTeamFollowersFragment);
		} else {
			changeFragment(mTeamHomeFragment);
		}
		// Must come after setupActionBar, which sets textViewTitle, and after mMode is chosen,
		// since a non-home start gets the opaque bar.
		refreshActionBar();
	}

	private void getTeamInfo() {
		NetworkUtil.asyncGet(158, new RequestGetTeamInfoByTeamId(PreferenceUtil.getCurrentUserId(),
				mTeamModel.getTeamId()).getParams(), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String jsonData = new String(responseBody);
				ResponseGetTeamInfoByTeamId resp = new Gson().fromJson(jsonData, ResponseGetTeamInfoByTeamId.class);
				// An empty or missing result list means the reply is not a team. The same body is
				// then read as an error reply: codes 4002 and 1003 log the user out, and any other
				// error leaves the page as it is.
				if (resp != null && resp.results != null && !resp.results.isEmpty() && resp.results.get(0) != null) {
					// The server copy replaces the model as a whole. Later reads (title, menu,
					// post button, finish) use it.
					mTeamModel = resp.results.get(0);
					refreshActionBar();
					refreshPostButton();
				} else {
					ResponseToPost resp_err = new Gson().fromJson(jsonData, ResponseToPost.class);
					if (resp_err != null && (resp_err.getCode() == 4002 || resp_err.getCode() == 1003))
						JurisdictionUtil.ForceLogOut(TeamActivity.this);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				ToastUtil.show(TeamActivity.this, statusCode);
			}
		});
	}

	private void setupActionBar() {
		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setHomeButtonEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setCustomView(LayoutInflater.from(this).inflate(
				R.layout.actionbar_transparent_text_with_image_button, null));

		ImageButton buttonLeft = (ImageButton) getActionBar().getCustomView().findViewById(R.id.buttonLeft);
		ImageButton buttonRight = (ImageButton) getActionBar().getCustomView().findViewById(R.id.buttonRight);
		textViewTitle = (TMITextView) getActionBar().getCustomView().findViewById(R.id.textViewTitle);

		buttonLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes through the overridden finish, so leaving by this button also marks the
				// dots seen.
				finish();
			}
		});
		buttonRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The menu is rebuilt on every tap, so it follows the relation of the latest
				// loaded team.
				setupMenuDialog();
			}
		});
	}

	/**
	 * Called by the home tab while its first rows scroll: row 0 on top leaves the bar transparent
	 * over the team header, further down it turns opaque with the team name.
	 */
	public void setActionBarChange(int firstVisibleItem) {
		position = firstVisibleItem;
		refreshActionBar();
	}

	/**
	 * Only the home tab has the header under the bar; the other tabs, and screens before KitKat
	 * (no translucent status bar), always get the opaque bar.
	 */
	private void refreshActionBar() {
		boolean transparent = mMode == 1 && position == 0 && CommonUtil.afterKitKat();
		// Both colours are ARGB. The status bar tint gets the same colour so the two bars match.
		int color = Color.parseColor(transparent ? "#00000000" : "#FF000000");
		getActionBar().setBackgroundDrawable(new ColorDrawable(color));
		if (tintManager != null) {
			tintManager.setTintColor(color);
		}
		// No title while transparent, because the team header under the bar already shows the
		// team.
		textViewTitle.setText(transparent ? "" : mTeamModel.getTeamName());
	}

	private void setupSubviews() {
		imageViewPost = (ImageView) findViewById(R.id.imageViewPostInFeedActivity);
		imageViewPost.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TeamActivity.this, SelectPostFeedTypeActivity.class);
				intent.putExtra("teamId", mTeamModel.getTeamId());
				intent.putExtra("teamName", mTeamModel.getTeamName());
				intent.putExtra("teamLogo", mTeamModel.getLogoUrl());
				intent.putExtra("postWithoutReview",
						AuthorityUtil.getSendAuthority(mTeamModel.getRelationType(), mTeamModel.getReviewType()));
				startActivity(intent);
			}
		});
		// Runs here for the team from the intent. It runs again once getTeamInfo has loaded the
		// full team.
		refreshPostButton();

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.buttonTeamHome:
					mMode = 1;
					changeFragment(mTeamHomeFragment);
					break;
				case R.id.buttonTeamMembers:
					mMode = 2;
					changeFragment(mTeamMembersFragment);
					break;
				case R.id.buttonTeamNotification:
					mMode = 3;
					changeFragment(mTeamInformationFragment);
					break;
				case R.id.buttonTeamFollowers:
					mMode = 4;
					changeFragment(mTeamFollowersFragment);
					break;
				}
				// Runs after every tab tap, because transparency depends on mMode. position is
				// kept from the home tab's last scroll, so returning home restores the matching
				// bar.
				refreshActionBar();
			}
		};
		findViewById(R.id.buttonTeamHome).setOnClickListener(listener);
		findViewById(R.id.buttonTeamMembers).setOnClickListener(listener);
		findViewById(R.id.buttonTeamNotification).setOnClickListener(listener);
		findViewById(R.id.buttonTeamFollowers).setOnClickListener(listener);
	}

	/** The post button shows only to those the team accepts submissions from. */
	private void refreshPostButton() {
		imageViewPost.setVisibility(AuthorityUtil.getSubmitAuthority(mTeamModel.getRelationType(),
				mTeamModel.getSubmitType()) ? View.VISIBLE : View.GONE);
	}

	/**
	 * Hides all four fragments and shows the target in one transaction; a fragment is added on its
	 * first visit only, so later visits keep its state.
	 */
	private void changeFragment(Fragment toFragment) {
		// Tapping the tab already shown does nothing. isVisible is false for a hidden or
		// never-added fragment, so those go on.
		if (toFragment.isVisible()) {
			return;
		}
		FragmentTransaction trans = mFragmentManager.beginTransaction()
				.hide(mTeamHomeFragment)
				.hide(mTeamMembersFragment)
				.hide(mTeamInformationFragment)
				.hide(mTeamFollowersFragment);
		// Adding a second time would throw, so only the first visit adds.
		if (!toFragment.isAdded()) {
			trans.add(R.id.layoutTeamFragment, toFragment);
		}
		trans.show(toFragment).commit();
	}

	/**
	 * Lists only the routes the user's relation allows: apply for non-members, leave for members
	 * other than the owner, edit and review for admins, the notify switch for followers and
	 * members, and the user's invite codes for everyone.
	 */
	private void setupMenuDialog() {
		int relationType = mTeamModel.getRelationType();
		final List<String> items = new ArrayList<String>();
		if (relationType < 2) {
			items.add(MENU_APPLY);
		}
		if (relationType >= 2 && !AuthorityUtil.isTeamOwner(relationType)) {
			items.add(MENU_LEAVE);
		}
		if (AuthorityUtil.getTeamAdminAuthority(relationType)) {
			items.add(MENU_EDIT);
			items.add(MENU_REVIEW);
		}
		if (relationType >= 1) {
			items.add(MENU_NOTIFY);
		}
		items.add(MENU_INVITE_CODE);

		new AlertDialog.Builder(this)
		.setItems(items.toArray(new String[items.size()]), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The list differs by relation, so the tapped row is matched by its label, not its
				// index. The labels must stay distinct; the last branch takes the invite-code
				// label, the only one left.
				String item = items.get(which);
				if (item.equals(MENU_APPLY)) {
					startActivity(new Intent(TeamActivity.this, EditApplyInfoActivity.class)
							.putExtra("TeamId", mTeamModel.getTeamId()));
				} else if (item.equals(MENU_LEAVE)) {
					setupLeaveDialog();
				} else if (item.equals(MENU_EDIT)) {
					// Request code 2 is what onActivityResult reloads the team on.
					startActivityForResult(new Intent(TeamActivity.this, EditTeamInfoActivity.class)
							.putExtra("team", mTeamModel), 2);
				} else if (item.equals(MENU_REVIEW)) {
					startActivity(new Intent(TeamActivity.this, ReviewSubmissionActivity.class)
							.putExtra("teamId", mTeamModel.getTeamId()));
				} else if (item.equals(MENU_NOTIFY)) {
					// Request 0. The screen answers with result 8 and an "enableNotify" extra.
					startActivityForResult(new Intent(TeamActivity.this, EditPersonalitySetting.class)
							.putExtra("teamId", mTeamModel.getTeamId())
							.putExtra("status", mTeamModel.getEnableNotify()), 0);
				} else {
					startActivity(new Intent(TeamActivity.this, InviteCodeActivity.class));
				}
			}
		}).show();
	}

	private void setupLeaveDialog() {
		new AlertDialog.Builder(this)
		.setMessage("确定退出该 Club？")
		.setNegativeButton("取消", null)
		.setPositiveButton("退出", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				leaveTeam();
			}
		}).show();
	}

	/** Sends 16 with the user as both operator and the one leaving, and relation 0 (none). */
	private void leaveTeam() {
		RequestLeaveTeam req = new RequestLeaveTeam(PreferenceUtil.getCurrentUserId(),
				PreferenceUtil.getCurrentUserId(), mTeamModel.getTeamId(), 0);
		NetworkUtil.asyncPost(this, 16, req, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				ResponseToPost resp = new Gson().fromJson(new String(responseBody), ResponseToPost.class);
				// Code 0 is the only success; 4002 and 1003 force a log-out like in getTeamInfo.
				if (resp != null && resp.getCode() == 0) {
					ToastUtil.show(TeamActivity.this, "已退出该 Club");
					// Reloads the team so the relation, menu and post button follow the server.
					getTeamInfo();
				} else if (resp != null && (resp.getCode() == 4002 || resp.getCode() == 1003)) {
					JurisdictionUtil.ForceLogOut(TeamActivity.this);
				} else {
					ToastUtil.show(TeamActivity.this, "服务器错误");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				ToastUtil.show(TeamActivity.this, statusCode);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// EditTeamInfoActivity (request 2): 7 means the team was deleted; any other return may
		// follow changed settings, so the team info is read again.
		if (resultCode == 7) {
			// Checked before the request code, so result 7 closes the page whichever screen sent
			// it.
			finish();
		} else if (requestCode == 2) {
			getTeamInfo();
		} else if (resultCode == 8 && data != null) {
			// EditPersonalitySetting's new notify switch.
			mTeamModel.setEnableNotify(data.getIntExtra("enableNotify", 0));
		}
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

	/**
	 * Opened with admin red dots, leaving marks them seen: their seen times become now, and the
	 * caller gets result 1 with every dot of this team off.
	 */
	@Override
	public void finish() {
		if (mApply || mReview || mMessage) {
			long now = System.currentTimeMillis();
			TeamNewsModel seen = new TeamNewsModel();
			seen.setTeamId(mTeamModel.getTeamId());
			// A 0 leaves that category's stored seen time unchanged. With only mReview set, just
			// reviewSeenTime becomes now.
			seen.setApplyJoinTeamMessageTopNewTime(mApply ? now : 0);
			seen.setReviewingFeedTopNewTime(mReview ? now : 0);
			seen.setTeamMessageTopNewTime(mMessage ? now : 0);
			TeamNewsDatabase.updateSeenTime(this, seen);

			Intent data = new Intent();
			data.putExtra("teamId", mTeamModel.getTeamId());
			data.putExtra("total", false);
			data.putExtra("apply", false);
			data.putExtra("review", false);
			data.putExtra("message", false);
			// Result 1 is set only when the page was opened with dots. Otherwise the caller gets
			// the default result.
			setResult(1, data);
		}
		super.finish();
		// Must follow super.finish for the exit animation to replace the default one.
		overridePendingTransition(0, R.anim.scale_out);
	}
}
