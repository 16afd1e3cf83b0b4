/*
 * Hosts a four-tab club-league screen in which home, square, newest and follow fragments share one
 * container and a bottom indicator slides under the chosen tab. onCreate reads the school name and
 * league id from the intent, fetches the name over the network when it is missing, builds the
 * views, then shows the home fragment. Tab clicks switch fragments through changeFragment and
 * rebuild the custom action bar for that tab. The static position field decides whether the home
 * bar is transparent and untitled or opaque and titled, and the static showNotice flag, set by a
 * broadcast receiver, shows the notification button on the opaque bars.
 */
package com.jalmevik.teamie.activity;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.fragment.CampusFollowFragment;
import com.jalmevik.teamie.fragment.CampusHomeFragment;
import com.jalmevik.teamie.fragment.CampusNewestFragment;
import com.jalmevik.teamie.fragment.CampusSquareFragment;
import com.jalmevik.teamie.manager.RemoteNotificationManager;
import com.jalmevik.teamie.manager.ThemeManager;
import com.jalmevik.teamie.model.SchoolModel;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestGetSchoolInfoBySchoolId;
import com.jalmevik.teamie.protocol.response.ResponseGetSchoolInfoBySchoolId;
import com.jalmevik.teamie.util.CommonUtil;
import com.jalmevik.teamie.util.CommonViewUtil;
import com.jalmevik.teamie.util.PreferenceUtil;
import com.jalmevik.teamie.util.StatisticsUtil;
import com.jalmevik.teamie.view.SystemBarTintManager;
import com.jalmevik.teamie.view.base.TMIButton;
import com.jalmevik.teamie.view.base.TMITextView;

import org.apache.http.Header;

public class ClubLeagueActivity extends FragmentActivity {

	/**
	 * Used as the log tag for the fragment add/show messages in changeFragment.
	 */
	private final static String TAG = "CampusActivity";

	private FragmentManager mFragmentManager;

	private TMIButton buttonCampusHome;
	private TMIButton buttonSquare;
	private RelativeLayout viewButtonCampusSquare;
	private TMIButton buttonNewest;
	private TMIButton buttonFollow;
	private View viewBottomLine;

	private CampusHomeFragment mCampusHomeFragment;
	private CampusSquareFragment mCampusSquareFragment;
	private CampusNewestFragment mCampusNewestFragment;
	private CampusFollowFragment mCampusFollowFragment;

	/**
	 * Public and static, so other classes can read these without a reference to the activity; each
	 * onCreate overwrites both from the intent extras, with leagueId defaulting to 0.
	 */
	public static String mSchoolName;
	public static int mLeagueId;
	/**
	 * Display width in pixels, read in onCreate before setupSubviews, which needs it to size the
	 * tab indicator.
	 */
	int screenWidth;
	/**1:各社团首页，2：广场，3：最新,4：我的*/
	int mMode = 1;

	/**
	 * Static, so the bar level set through setActionBarChange outlives this instance and a newly
	 * created activity starts from the last stored value, since onCreate never resets it.
	 */
	private static int position = 0;
	/**
	 * Static flag set true by mNotificationReceiver and cleared when the notification button on an
	 * opaque title bar is tapped; it decides that button's visibility whenever setupTitleActionBar
	 * is rebuilt.
	 */
	private static boolean showNotice = false;

	/**
	 * Created only on API 19 and above, so every tint call elsewhere checks it for null first.
	 */
	SystemBarTintManager tintManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The translucent status and navigation flags are added before setContentView, and the
		// tint manager is created only on API 19 and above, where these flags exist.
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
		}

		super.onCreate(savedInstanceState);

		mSchoolName = this.getIntent().getStringExtra("schoolName");
		mLeagueId = this.getIntent().getIntExtra("leagueId", 0);
		StatisticsUtil.markSchoolPage(this,mLeagueId);

		// The name is fetched only when the intent gave none; until the response arrives the bar
		// is built with a null or empty title.
		if (mSchoolName == null || mSchoolName.equals("")) {
			getSchoolInfo();
		}

		// When the MainActivity2 flag is false, its discovery red dot is hidden on entering this
		// screen.
		if (!MainActivity2.myClubRedDot) {
			MainActivity2.imageViewDiscoveryRedDot.setVisibility(View.INVISIBLE);
		} 

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();

		ThemeManager.setCurrentTheme(this);
		setContentView(R.layout.activity_campus);

		if (!CommonUtil.afterKitKat()) {
			findViewById(R.id.topShadow).setVisibility(View.INVISIBLE);
		}

		// Builds the bar with the stored static position, so at position 0 the bar is transparent
		// and shows no title.
		setupTransparentTitleActionBar(mSchoolName, false, position);

		setupSubviews();
		// The fragment manager must be obtained before setupFragments and the transaction below,
		// and changeFragment relies on it later.
		mFragmentManager = getSupportFragmentManager();
		setupFragments();

		// Home is put in place with replace, so it is already added when changeFragment later
		// switches back to it and takes the show branch.
		FragmentTransaction trans = mFragmentManager.beginTransaction();
		trans.replace(R.id.layoutCampusFragment, mCampusHomeFragment);
		trans.commit();
	}

	/**
	 * Posts the current user id and league id; on success the first school in the Gson-parsed
	 * results replaces mSchoolName and the bar is rebuilt with the stored position. Null, empty or
	 * failed responses leave the title unchanged.
	 */
	private void getSchoolInfo() {
		RequestGetSchoolInfoBySchoolId requestParams =
				new RequestGetSchoolInfoBySchoolId
				(PreferenceUtil.getCurrentUserId(), mLeagueId);

		NetworkUtil.asyncPost(192, requestParams,
				new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String jsonData = new String(responseBody);
				ResponseGetSchoolInfoBySchoolId resp = 
					new Gson().fromJson(jsonData, ResponseGetSchoolInfoBySchoolId.class);
				if (resp != null && resp.results != null
						&& !resp.results.isEmpty()) {
					SchoolModel schoolModel = resp.results.get(0);
					if (schoolModel != null) {
						mSchoolName = schoolModel.getSchoolName();
						setupTransparentTitleActionBar(mSchoolName, false, position);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
			}
		});
	}

	/**
	 * At pos 0 the bar and status tint become fully transparent and the title is blank; at pos 1
	 * or more both become opaque black and the title is shown. Before KitKat pos is forced to 2,
	 * so the title always shows and no background is set. A negative pos matches neither branch
	 * and leaves the inflated title text as it is.
	 */
	public void setupTransparentTitleActionBar(final String title, boolean getNotice, int pos) {
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			if (CommonUtil.afterKitKat()) {
				if (pos == 0) {
					actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
					actionBar.setSplitBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
					if (tintManager != null) {
						tintManager.setTintColor(Color.parseColor("#00000000"));
					}
				}

				if (pos >= 1) {
					actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FF000000")));
					actionBar.setSplitBackgroundDrawable(new ColorDrawable(Color.parseColor("#FF000000")));
					if (tintManager != null) {
						tintManager.setTintColor(Color.parseColor("#FF000000"));
					}
				}
			} else {
				// Only the local copy changes; the static position keeps its value.
				pos = 2;
			}

			getActionBar().setDisplayHomeAsUpEnabled(false);
			getActionBar().setDisplayShowHomeEnabled(false);
			getActionBar().setHomeButtonEnabled(false);
			getActionBar().setDisplayShowTitleEnabled(false);
			getActionBar().setDisplayShowCustomEnabled(true);
			getActionBar().setCustomView(LayoutInflater.from(this).inflate(
					R.layout.actionbar_common_text_with_image_button, null));

			ImageButton buttonLeft = (ImageButton) getActionBar()
					.getCustomView().findViewById(R.id.buttonLeft);
			ImageButton buttonRight = (ImageButton) getActionBar()
					.getCustomView().findViewById(R.id.buttonRight);
			TMITextView textViewTitle = (TMITextView) getActionBar()
					.getCustomView().findViewById(R.id.textViewTitle);

			buttonLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});

			// Opening notifications rebuilds the bar with getNotice false, which hides this button
			// again; the rebuild uses the static position, not the pos argument.
			buttonRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ClubLeagueActivity.this, NotificationActivity.class);
					startActivity(intent);
					setupTransparentTitleActionBar(title, false, position);
				}
			});
			if (pos == 0) {
				textViewTitle.setText("");
			}
			if (pos >= 1) {
				textViewTitle.setText(title);
			}
			if (getNotice) {
				buttonRight.setVisibility(View.VISIBLE);
			} else {
				buttonRight.setVisibility(View.INVISIBLE);
			}

		}

	}

	/**
	 * Stores the level statically first so that later rebuilds, from tab switches back to home or
	 * from the school-name response, reuse it.
	 */
	public void setActionBarChange(int pos) {
		position = pos;
		setupTransparentTitleActionBar(mSchoolName, false, position);
	}

	/**
	 * Always paints the bar and status tint opaque black and always shows the title; the
	 * notification button appears only when getNotice is true.
	 */
	public void setupTitleActionBar(final String title, boolean getNotice) {
		ActionBar actionBar = getActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FF000000")));
		if (tintManager != null) {
			tintManager.setTintColor(Color.parseColor("#FF000000"));
		}

		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setHomeButtonEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setCustomView(LayoutInflater.from(this).inflate(
				R.layout.actionbar_common_text_with_image_button, null));

		ImageButton buttonLeft = (ImageButton) getActionBar().getCustomView()
				.findViewById(R.id.buttonLeft);
		ImageButton buttonRight = (ImageButton) getActionBar().getCustomView()
				.findViewById(R.id.buttonRight);
		TMITextView textViewTitle = (TMITextView) getActionBar()
				.getCustomView().findViewById(R.id.textViewTitle);

		buttonLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// Tapping clears the shared showNotice flag before rebuilding, so the button stays hidden
		// on later tab switches until another broadcast arrives.
		buttonRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ClubLeagueActivity.this, NotificationActivity.class);
				startActivity(intent);
				showNotice = false;
				setupTitleActionBar(title, showNotice);
			}
		});
		textViewTitle.setText(title);
		if (getNotice) {
			buttonRight.setVisibility(View.VISIBLE);
		} else {
			buttonRight.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Uses the two-line layout with a fixed main title and the given subtitle; the right button
	 * opens the square fragment's ordering dialog, and its visibility is left as the layout
	 * defines it.
	 */
	public void setupSquareTitleActionBar(String subTitle) {
		ActionBar actionBar = getActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FF000000")));
		if (tintManager != null) {
			tintManager.setTintColor(Color.parseColor("#FF000000"));
		}

		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setHomeButtonEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setCustomView(LayoutInflater.from(this).inflate(
				R.layout.actionbar_2_line_text_with_image_button, null));

		ImageButton buttonLeft = (ImageButton) getActionBar().getCustomView()
				.findViewById(R.id.buttonLeft);
		ImageButton buttonRight = (ImageButton) getActionBar().getCustomView()
				.findViewById(R.id.buttonRight);
		TMITextView textViewTitle = (TMITextView) getActionBar()
				.getCustomView().findViewById(R.id.textViewTitle);
		TMITextView textViewSubTitle = (TMITextView) getActionBar()
				.getCustomView().findViewById(R.id.textViewSubTitle);

		buttonLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		buttonRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCampusSquareFragment.setChangeOrderDialog();
			}
		});
		textViewTitle.setText("广场");
		textViewSubTitle.setText(subTitle);
	}

	private void setupSubviews() {

		buttonCampusHome = (TMIButton) findViewById(R.id.buttonCampusHome);
		buttonSquare = (TMIButton) findViewById(R.id.buttonCampusSquare);
		buttonNewest = (TMIButton) findViewById(R.id.buttonCampusNewest);
		buttonFollow = (TMIButton) findViewById(R.id.buttonCampusFollow);

		viewBottomLine = findViewById(R.id.viewBottomLine);
		// The indicator is one quarter of the screen wide and 2 dp tall; on a 1080-pixel-wide
		// screen it is 270 pixels, one per tab.
		LinearLayout.LayoutParams lp = 
				new LinearLayout.LayoutParams(screenWidth / 4, CommonViewUtil.dp2Px(2));
		viewBottomLine.setLayoutParams(lp);
		viewButtonCampusSquare = (RelativeLayout) findViewById(R.id.viewButtonCampusSquare);

		TeamButtonOnClickListener listener = new TeamButtonOnClickListener();
		buttonCampusHome.setOnClickListener(listener);
		buttonSquare.setOnClickListener(listener);
		buttonNewest.setOnClickListener(listener);
		buttonFollow.setOnClickListener(listener);
	}

	/**
	 * Each case sets mMode before checking visibility, so tapping the tab that is already shown
	 * keeps the same mode and returns without animating or rebuilding the bar.
	 */
	private class TeamButtonOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			float moveDeltaX = 0;
			switch (v.getId()) {
			case R.id.buttonCampusHome:
				mMode = 1;
				if (mCampusHomeFragment.isVisible()) {
					return;
				}

				viewBottomLine.animate().x(buttonCampusHome.getX())
				.setDuration(200).start();

				changeFragment(mCampusHomeFragment);
				setupTransparentTitleActionBar(mSchoolName, false, position);
				break;

			case R.id.buttonCampusSquare:
				mMode = 2;
				if (mCampusSquareFragment.isVisible()) {
					return;
				}

				// The indicator moves to the x of the RelativeLayout around the square button
				// rather than to the button itself.
				viewBottomLine.animate().x(viewButtonCampusSquare.getX())
				.setDuration(200).start();

				changeFragment(mCampusSquareFragment);
				setupSquareTitleActionBar("按最近创建排序");
				break;

			case R.id.buttonCampusNewest:
				mMode = 3;
				if (mCampusNewestFragment.isVisible()) {
					return;
				}

				viewBottomLine.animate().x(buttonNewest.getX())
				.setDuration(200).start();

				// The newest and follow tabs reload their content each time they are switched to,
				// and onResume does the same while one of them is current.
				changeFragment(mCampusNewestFragment);
				setupTitleActionBar("最新", showNotice);
				mCampusNewestFragment.refreshPageWhenResume(ClubLeagueActivity.this);
				break;

			case R.id.buttonCampusFollow:
				mMode = 4;
				if (mCampusFollowFragment.isVisible()) {
					return;
				}

				viewBottomLine.animate().x(buttonFollow.getX())
				.setDuration(200).start();

				changeFragment(mCampusFollowFragment);
				setupTitleActionBar("我的", showNotice);
				mCampusFollowFragment.refreshPageWhenResume(ClubLeagueActivity.this);
				break;
			}

			// moveDeltaX stays 0 in every case, so this translation does not move the indicator;
			// the 200 ms animate() calls above do the sliding.
			TranslateAnimation animation = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_PARENT,
					moveDeltaX, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
					0.0f);
			animation.setDuration(200);
			animation.setFillBefore(false);
			animation.setFillAfter(true);
			animation.setFillEnabled(false);
			viewBottomLine.startAnimation(animation);
		}

	}

	/**
	 * All four fragments are created once per onCreate and reused on every switch, so their state
	 * is kept while hidden.
	 */
	private void setupFragments() {
		mCampusHomeFragment = new CampusHomeFragment();
		mCampusFollowFragment = new CampusFollowFragment();
		mCampusSquareFragment = new CampusSquareFragment();
		mCampusNewestFragment = new CampusNewestFragment();
	}

	/**
	 * Hides all four fragments and then adds the target if needed and shows it, in one
	 * transaction, so exactly one is visible afterwards; if the target is already visible nothing
	 * is committed.
	 */
	private void changeFragment(Fragment toFragment) {
		if (toFragment.isVisible()) {
			return;
		}

		FragmentTransaction fragmentTransaction =
				mFragmentManager.beginTransaction();

		if (!toFragment.isAdded()) {
			Log.d(TAG, "Add " + toFragment.getClass().getName() + " to FragmentManager");

			fragmentTransaction.hide(mCampusHomeFragment)
			.hide(mCampusFollowFragment)
			.hide(mCampusSquareFragment)
			.hide(mCampusNewestFragment)
			.add(R.id.layoutCampusFragment, toFragment).show(toFragment)
			.commit();
		} else {
			Log.d(TAG, "Show " + toFragment.getClass().getName() + " from FragmentManager");

			fragmentTransaction.hide(mCampusHomeFragment)
			.hide(mCampusFollowFragment)
			.hide(mCampusSquareFragment)
			.hide(mCampusNewestFragment)
			.show(toFragment).commit();
		}
	}

	/**
	 * Any broadcast sets showNotice, but the bar is rebuilt only for the GetNotice message and
	 * only in modes 1, 3 and 4. In mode 2 the square bar is kept, and the flag takes effect when
	 * the newest or follow tab is next opened. In mode 1 the opaque title bar replaces the
	 * transparent home bar.
	 */
	private BroadcastReceiver mNotificationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String message = intent.getStringExtra("message");
			showNotice = true;
			if (message.equals("GetNotice")) {
				switch (mMode) {
				case 1: setupTitleActionBar(mSchoolName, showNotice); break;
				case 3: setupTitleActionBar("最新", showNotice); break;
				case 4: setupTitleActionBar("我的", showNotice); break;
				}
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();

		// The receiver is registered here and unregistered only in onDestroy.
		RemoteNotificationManager.registerGetNoticeReceiver(this, mNotificationReceiver);
		CommonUtil.whenOnResume(this);

		if (mMode == 3) {
			mCampusNewestFragment.refreshPageWhenResume(this);
		}
		if(mMode == 4){
			mCampusFollowFragment.refreshPageWhenResume(this);	
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		CommonUtil.whenOnPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		RemoteNotificationManager.unregisterGetNoticeReceiver(this, mNotificationReceiver);
	}

	/**
	 * Every activity started from here, including the notification screen, enters with the
	 * scale-in animation.
	 */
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
