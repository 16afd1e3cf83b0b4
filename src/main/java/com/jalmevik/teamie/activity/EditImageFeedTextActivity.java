/*
 * Shows a chosen image with a text box so the user can write a caption, then returns the text and
 * the feed id to the caller. The image path, the feed id and any earlier caption come in as intent
 * extras. The image is decoded at a reduced sample size and shown in a full-width 16:9 frame.
 * Saving sets result code 10 with "Text" and "FeedId" and closes. Cancel and back close at once
 * only when the field is empty; otherwise they show DialogUtil.cancelReminderDialog.
 */
package com.jalmevik.teamie.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalmevik.teamie.R;
import com.jalmevik.teamie.manager.ThemeManager;
import com.jalmevik.teamie.util.CommonUtil;
import com.jalmevik.teamie.util.DialogUtil;
import com.jalmevik.teamie.view.base.TMIButton;
import com.jalmevik.teamie.view.base.TMITextView;

import java.io.UnsupportedEncodingException;

public class EditImageFeedTextActivity extends Activity {

	private TMIButton buttonLeft;
	private TMITextView textViewTitle;
	private TMIButton buttonRight;

	EditText editText;
	ImageView img;
	/**
	 * Read from the "FeedId" extra, -1 when missing, and returned unchanged in the result.
	 */
	int imageFeedId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeManager.setCurrentTheme(this);
		setContentView(R.layout.activity_edit_image_feed_text);
		// setupActionBar declares UnsupportedEncodingException; it is caught here and only
		// printed, so onCreate continues either way.
		try {
			setupActionBar();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		img = (ImageView) findViewById(R.id.tvImageFeedPicture);
		editText = (EditText) findViewById(R.id.edtImageFeedText);

		Intent intent = getIntent();
		String path = intent.getStringExtra("FilePath");
		imageFeedId = intent.getIntExtra("FeedId", -1);

		// get the older input, if any
		String formerInput = intent.getStringExtra("formerInput");

		// Get Bitmap info first
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the image dimensions into outWidth and outHeight, without
		// allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		int ScreenWidth = wm.getDefaultDisplay().getWidth();
		int ScreenHeight = wm.getDefaultDisplay().getHeight();
		options.inSampleSize = 1;
		// Doubles the sample size while the next halving would still leave the image at least
		// screen-width wide and at least a 16:9 frame tall. On a 1080-wide screen the frame is 607
		// high: a 4000x3000 image passes at 2 (2000x1500) but fails at 4 (1000 < 1080), so it is
		// decoded at 2000x1500.
		while (options.outWidth / (options.inSampleSize * 2) >= ScreenWidth
				&& options.outHeight / (options.inSampleSize * 2) >= ScreenWidth * 9 / 16) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		// The second pass decodes the pixels at the chosen sample size.
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);

		// Set the imageView
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ScreenWidth, ScreenWidth * 9 / 16);
		// The frame is the screen width by width*9/16, pushed down by a fifth of the screen
		// height.
		lp.setMargins(0, ScreenHeight / 5, 0, 0);
		img.setImageBitmap(bitmap);
		img.setLayoutParams(lp);

		// Set the input
		editText.setText(formerInput);
	}

	@SuppressLint("InflateParams")
	private void setupActionBar() throws UnsupportedEncodingException {
		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setHomeButtonEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setCustomView(
				LayoutInflater.from(this).inflate(
						R.layout.actionbar_common_text, null));

		// Action bar
		buttonLeft = (TMIButton) findViewById(R.id.buttonLeft);
		buttonLeft.setText("取消");
		buttonLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty field closes after hiding the keyboard; typed text goes to the reminder
				// dialog instead of being lost.
				if (editText.getText().toString() == null
						|| editText.getText().toString().equals("")) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					finish();
				} else {
					DialogUtil.cancelReminderDialog(EditImageFeedTextActivity.this);
				}
			}
		});

		textViewTitle = (TMITextView) findViewById(R.id.textViewTitle);
		textViewTitle.setText("写一句话吧");

		buttonRight = (TMIButton) findViewById(R.id.buttonRight);
		buttonRight.setText("保存");
		buttonRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String text = editText.getText().toString();

				Intent intent = new Intent();
				intent.putExtra("Text", text);
				intent.putExtra("FeedId", imageFeedId);
				// Result code 10 carries the caption, which may be empty, and the unchanged feed
				// id.
				setResult(10, intent);

				finish();
			}
		});
	}

	/**
	 * Back key: asks before discarding typed text, otherwise hides the
	 * keyboard and closes.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (editText.getText().toString() == null
					|| editText.getText().toString().equals("")) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				finish();
			} else {
				DialogUtil.cancelReminderDialog(this);
			}
		}
		// Returns false for every key without calling super.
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
		overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
	}

	@Override
	public void finish() {
		super.finish();
		// Every finish, including the one after saving, plays the scale-out exit animation.
		overridePendingTransition(0, R.anim.scale_out);
	}
}
