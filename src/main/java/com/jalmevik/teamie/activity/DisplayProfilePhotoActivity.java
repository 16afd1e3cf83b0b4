/*
 * Shows one profile photo full screen, as a square the width of the screen placed in the vertical
 * centre. A round progress bar is shown while the photo loads from the "PhotoUrl" extra, and the
 * default avatar is shown when that URL is null or empty. A tap on the photo or on the surrounding
 * layout closes the screen. A long press opens a one-item sheet that saves the image from the same
 * URL to a fixed storage path.
 */
package com.jalmevik.teamie.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalmevik.teamie.R;
import com.jalmevik.teamie.common.Constant;
import com.jalmevik.teamie.manager.ThemeManager;
import com.jalmevik.teamie.util.CommonUtil;
import com.jalmevik.teamie.util.ImageUtil;
import com.jalmevik.teamie.view.base.RoundProgressBar;

public class DisplayProfilePhotoActivity extends Activity {
	private ImageView tvDisplayProfilePhoto;
	private String mProfilePhotoUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before any content is set, so the title bar and
		// full-screen flags are applied before super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		ThemeManager.setCurrentTheme(this);

		setContentView(R.layout.activity_display_profile_photo);

		// 查询屏幕宽高
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		// 设置ImageView的宽高
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width,
				width);
		// The top margin centres the square vertically: on a 1080x1920 screen it is (1920-1080)/2
		// = 420, so the photo spans rows 420 to 1500.
		lp.setMargins(0, (height - width) / 2, 0, 0);

		tvDisplayProfilePhoto = (ImageView) findViewById(R.id.tvDisplayProfilePhoto);

		// 图片加载进度条
		RoundProgressBar roundProgressBar = (RoundProgressBar) findViewById(R.id.round_progress_bar);

		// 进度条居中显示
		FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(width,
				width * 9 / 16);
		// Both sizes are overwritten here, so the bar ends up as a square a quarter of the screen
		// width (270 px for a width of 1080), centred by gravity.
		lp1.height = width / 4;
		lp1.width = width / 4;
		lp1.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		roundProgressBar.setLayoutParams(lp1);

		mProfilePhotoUrl = getIntent().getStringExtra("PhotoUrl");
        if(mProfilePhotoUrl != null && !mProfilePhotoUrl.equals("")){
    		ImageUtil.displayHQImage(mProfilePhotoUrl, tvDisplayProfilePhoto, roundProgressBar);
    		// The square layout params are applied in both branches, so the default avatar gets
    		// the same size and position as a loaded photo.
    		tvDisplayProfilePhoto.setLayoutParams(lp);
        }else{
        	tvDisplayProfilePhoto.setImageResource(R.drawable.user_avatar_default);
    		tvDisplayProfilePhoto.setLayoutParams(lp);
    		roundProgressBar.setVisibility(View.GONE);	//取消progressbar的显示
        }
        
        // 点击图片消失
		tvDisplayProfilePhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// 长按保存图片
		tvDisplayProfilePhoto.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				setDeleteDialogAsPersonal();
				// Returning true consumes the long press, so no click follows it.
				return true;
			}
		});
		
		FrameLayout frameLayout = (FrameLayout) findViewById(R.id.parentLayout);
		frameLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 保存图片sheet
	 */
	private void setDeleteDialogAsPersonal() {
		// The item's index in this array is the "which" value received below, so "保存图片" maps to
		// case 0.
		String[] items = { "保存图片" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					String filePath = Constant.STORAGE_PATH_SAVED_IMAGE;
					// The image is saved from the same URL the screen loaded, into the directory
					// held by Constant.STORAGE_PATH_SAVED_IMAGE.
					ImageUtil.saveBitmapToFile(DisplayProfilePhotoActivity.this, mProfilePhotoUrl, filePath);
					break;
				default:
					break;
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
		builder.show();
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
		// Closing this screen uses no enter animation for the screen below and scales this one
		// out.
		overridePendingTransition(0, R.anim.scale_out);
	}

}
