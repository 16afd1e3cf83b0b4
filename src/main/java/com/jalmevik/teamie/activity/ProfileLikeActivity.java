/*
 * Shows a user's like statistics: the user passed in the intent, a total like count, and averages
 * per day, per thousand words of text feeds and per image. onCreate reads the user, binds the
 * views and the action bar, then starts two independent GET requests. One fills the word and image
 * sums; the other replaces the like total with feed likes plus comment likes. Each successful
 * response stores its numbers in the shared count fields and calls reloadData, which redraws
 * everything from the counts known at that moment, so either response may arrive first.
 */
package com.jalmevik.teamie.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.manager.ThemeManager;
import com.jalmevik.teamie.model.UserModel;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestGetUserCompositionSum;
import com.jalmevik.teamie.protocol.request.RequestGetUserInteractiveRecord;
import com.jalmevik.teamie.protocol.response.ResponseGetInteractiveRecode;
import com.jalmevik.teamie.protocol.response.ResponseGetUserCompositionSum;
import com.jalmevik.teamie.util.CommonUtil;
import com.jalmevik.teamie.util.ImageUtil;
import com.jalmevik.teamie.view.base.TMIButton;
import com.jalmevik.teamie.view.base.TMITextView;

import de.hdodenhof.circleimageview.CircleImageView;

import org.apache.http.Header;

public class ProfileLikeActivity extends Activity
{
	private ImageView imageViewTitle;
	private TMIButton buttonLeft;
	private TMIButton buttonRight;

	private CircleImageView imageViewProfilePhoto;
	private TMITextView textViewUserName;
	private TMITextView textViewUserDisplayId;
	private TMITextView textViewBeingLikedTimes;
	private TMITextView textViewAverageLikeDaily;
	private TMITextView textViewAverageLikePerKwords;
	private TMITextView textViewAverageLikePerImage;
	private TMITextView textViewAverageLikeDailyDescription;
	private TMITextView textViewAverageLikePerKwordsDescription;
	private TMITextView textViewAverageLikePerImageDescription;

	/**
	 * Counts shared by both response handlers and reloadData; the word and image sums start at
	 * zero, so a redraw after only one response still computes, with the missing sums treated as
	 * zero.
	 */
	private long mBeingLikedTimes = 0;
	private long mTextFeedWordSum = 0;
	private long mImageFeedImageSum = 0;
	private long mCommentWordSum = 0;

	private UserModel mUser = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ThemeManager.setCurrentTheme(this);
		setContentView(R.layout.activity_profile_like);

		// The caller must put a serialized UserModel under the extra key "userModel"; its like sum
		// is the displayed total until the interactive-record response replaces it.
		mUser = (UserModel) getIntent().getSerializableExtra("userModel");

		mBeingLikedTimes = mUser.getBeingLikedSum();

		imageViewProfilePhoto = (CircleImageView) findViewById(R.id.imageViewUserProfilePhoto);
		textViewUserName = (TMITextView) findViewById(R.id.textViewUserName);
		textViewUserDisplayId = (TMITextView) findViewById(R.id.textViewUserDisplayId);
		textViewBeingLikedTimes = (TMITextView) findViewById(R.id.textViewBeingLikedTimes);
		textViewAverageLikeDaily = (TMITextView) findViewById(R.id.textViewAverageLikeDaily);
		textViewAverageLikePerKwords = (TMITextView) findViewById(R.id.textViewAverageLikePerKwords);
		textViewAverageLikePerImage = (TMITextView) findViewById(R.id.textViewAverageLikePerImage);
		textViewAverageLikeDailyDescription = (TMITextView) findViewById(R.id.textViewAverageLikeDailyDescription);
		textViewAverageLikePerKwordsDescription = (TMITextView) findViewById(R.id.textViewAverageLikePerKwordsDescription);
		textViewAverageLikePerImageDescription = (TMITextView) findViewById(R.id.textViewAverageLikePerImageDescription);

		// The action bar is set up after setContentView, and its buttons are looked up through the
		// activity because the custom view is part of the window.
		setupActionBar();

		// The two requests below run independently; a failure is ignored, leaving the counts
		// unchanged and triggering no redraw.
		RequestGetUserCompositionSum req = new RequestGetUserCompositionSum(mUser.userId);
		NetworkUtil.asyncGet(96, req.getParams(), new AsyncHttpResponseHandler()
		{

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
			{
				String jsonData = new String(responseBody);
				ResponseGetUserCompositionSum resp = new Gson().fromJson(jsonData, ResponseGetUserCompositionSum.class);
				if (resp != null)
				{
					mTextFeedWordSum = resp.textFeedWordSum;
					mImageFeedImageSum = resp.imageFeedImageSum;
					mCommentWordSum = resp.commentWordSum;

					reloadData();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
			{
			}
		});

		RequestGetUserInteractiveRecord req2 = new RequestGetUserInteractiveRecord(mUser.userId);
		NetworkUtil.asyncGet(54, req2.getParams(), new AsyncHttpResponseHandler()
		{

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
			{
				String jsonData = new String(responseBody);
				ResponseGetInteractiveRecode resp = new Gson().fromJson(jsonData, ResponseGetInteractiveRecode.class);
				if (resp != null)
				{
					// The displayed total adds likes on the user's feeds to likes on their
					// comments, overriding the value taken from the model in onCreate.
					mBeingLikedTimes = resp.getBeingLikedSum() + resp.getCommentBeingLikedSum();
					reloadData();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
			{
			}
		});
	}

	private void setupActionBar()
	{
		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setHomeButtonEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		// Home, up and title are turned off so only the inflated custom view shows in the bar.
		getActionBar().setCustomView(LayoutInflater.from(this).inflate(R.layout.actionbar_common_image, null));

		buttonLeft = (TMIButton) findViewById(R.id.buttonLeft);
		buttonLeft.setText("返回");
		buttonLeft.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ProfileLikeActivity.this.finish();
			}
		});
		imageViewTitle = (ImageView) findViewById(R.id.imageViewTitle);
		imageViewTitle.setImageResource(R.drawable.club_title);

		buttonRight = (TMIButton) findViewById(R.id.buttonRight);
		// The right button stays in the layout but does not respond to taps.
		buttonRight.setClickable(false);
	}

	private void reloadData()
	{
		// Any negative count stops the redraw entirely, leaving the views as they were drawn last.
		if (mBeingLikedTimes < 0 || mTextFeedWordSum < 0 || mImageFeedImageSum < 0 || mCommentWordSum < 0) { return; }

		// A null or empty photo URL falls back to the bundled default avatar.
		if (mUser.profilePhotoUrl != null && !mUser.profilePhotoUrl.equals(""))
		{
			ImageUtil.displayCommonImage(mUser.getProfilePhotoUrl(), imageViewProfilePhoto);
		}
		else
		{
			imageViewProfilePhoto.setImageResource(R.drawable.user_avatar_default);
		}
		textViewUserName.setText(mUser.getUserName());
		textViewUserDisplayId.setText(mUser.getUserDisplayId());
		textViewBeingLikedTimes.setText(mBeingLikedTimes + "");

		// Whole days since the account was created, rounded down, plus one, so a new account
		// counts as day 1 and the divisor below is at least 1 for a past creation time; e.g.
		// created 36 hours ago gives 129,600,000 / 86,400,000 = 1, plus 1 = 2 days.
		long tmpDaysInterval = (System.currentTimeMillis() - mUser.getCreateTime()) / (24 * 60 * 60 * 1000) + 1;

		// With no likes every average shows "0" and the three description lines keep whatever text
		// they already had.
		if (mBeingLikedTimes == 0)
		{
			textViewAverageLikeDaily.setText("0");
			textViewAverageLikePerKwords.setText("0");
			textViewAverageLikePerImage.setText("0");
		}
		else
		{
			// Likes per day to two decimals; e.g. 30 likes over 2 days shows 15.00.
			textViewAverageLikeDaily.setText(String.format("%.2f", mBeingLikedTimes * 1.0 / tmpDaysInterval) + "");
			// A zero word sum shows "0" instead of dividing; otherwise the rate is per thousand
			// words, e.g. 30 likes and 12,000 words give 30 × 1000 / 12000 = 2.50.
			if (mTextFeedWordSum != 0)
			{
				textViewAverageLikePerKwords.setText(String.format("%.2f", mBeingLikedTimes * 1000.0 / (mTextFeedWordSum))
						+ "");
			}
			else
			{
				textViewAverageLikePerKwords.setText("0");
			}
			// Same zero guard for images; e.g. 30 likes over 8 images gives 3.75.
			if (mImageFeedImageSum != 0)
			{
				textViewAverageLikePerImage.setText(String.format("%.2f", mBeingLikedTimes * 1.0 / mImageFeedImageSum) + "");
			}
			else
			{
				textViewAverageLikePerImage.setText("0");
			}
			// The descriptions show the raw day, word and image counts behind each average.
			textViewAverageLikeDailyDescription.setText("已加入 Club " + tmpDaysInterval + " 天");
			textViewAverageLikePerKwordsDescription.setText("共书写 " + mTextFeedWordSum + " 字");
			textViewAverageLikePerImageDescription.setText("共发布 " + mImageFeedImageSum + " 张图片");
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		CommonUtil.whenOnResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		CommonUtil.whenOnPause(this);
	}

	/**
	 * Every activity started from here opens with the scale-in animation while this screen uses no
	 * exit animation.
	 */
	@Override
	public void startActivity(Intent intent)
	{
		super.startActivity(intent);
		overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
	}

	/**
	 * Closing plays the scale-out exit animation with no enter animation for the screen beneath.
	 */
	@Override
	public void finish()
	{
		super.finish();
		overridePendingTransition(0, R.anim.scale_out);
	}
}
