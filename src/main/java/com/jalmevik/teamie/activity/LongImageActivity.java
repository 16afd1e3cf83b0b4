/*
 * Applies the current theme, inflates the layout and loads one fixed remote image into its
 * MatrixImageView; nothing is read from the launching Intent.
 */
package com.jalmevik.teamie.activity;

import android.app.Activity;
import android.os.Bundle;

import com.jalmevik.teamie.R;
import com.jalmevik.teamie.manager.ThemeManager;
import com.jalmevik.teamie.util.ImageUtil;
import com.jalmevik.teamie.view.base.MatrixImageView;

public class LongImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ThemeManager.setCurrentTheme(this);
		setContentView(R.layout.activity_long_image);
		
		MatrixImageView imageView = (MatrixImageView) findViewById(R.id.img);
		String url = "http://cdn.example/long_image.jpg";
		ImageUtil.displayCommonImage(url, imageView);
	}

}
