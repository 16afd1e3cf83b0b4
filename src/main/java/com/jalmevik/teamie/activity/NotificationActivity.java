/*
 * Shows a single NotificationNoticeFragment under a custom action bar with a back button and a
 * fixed title, and leaves with a scale-out animation.
 */
package com.jalmevik.teamie.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import com.jalmevik.teamie.R;
import com.jalmevik.teamie.fragment.NotificationNoticeFragment;
import com.jalmevik.teamie.manager.ThemeManager;
import com.jalmevik.teamie.util.CommonUtil;
import com.jalmevik.teamie.view.base.TMITextView;

/**
 * The notices page that the campus screen's bell opens once a push has arrived: it hosts the
 * user's notice list (NotificationNoticeFragment) on a screen of its own.
 */
public class NotificationActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is set before setContentView, the last point at which it still reaches the
		// inflated views.
		ThemeManager.setCurrentTheme(this);
		setContentView(R.layout.activity_notification);
		setupTitleActionBar();

		// replace rather than add: when the activity is recreated, a restored fragment may already
		// sit in the container, and replace swaps it out instead of stacking a second one.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.layoutNotificationSingleFragment, new NotificationNoticeFragment())
				.commit();
	}

	private void setupTitleActionBar() {
		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setHomeButtonEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		// The stock title and home icon are hidden, so only the custom layout shows.
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setCustomView(LayoutInflater.from(this).inflate(
				R.layout.actionbar_common_text_with_image_button, null));

		ImageButton buttonLeft = (ImageButton) getActionBar().getCustomView().findViewById(R.id.buttonLeft);
		ImageButton buttonRight = (ImageButton) getActionBar().getCustomView().findViewById(R.id.buttonRight);
		TMITextView textViewTitle = (TMITextView) getActionBar().getCustomView().findViewById(R.id.textViewTitle);

		buttonLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		textViewTitle.setText("通知");
		// INVISIBLE keeps the right button's space in the layout, unlike GONE.
		buttonRight.setVisibility(View.INVISIBLE);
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
	public void finish() {
		super.finish();
		// Zero means no enter animation for the screen beneath; this one leaves with scale_out.
		overridePendingTransition(0, R.anim.scale_out);
	}
}
