/*
 * Shows a short transition screen when the theme changes, then hands over to MainActivity2.
 */
package com.jalmevik.teamie.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;

import com.jalmevik.teamie.R;

/**
 * 改变主题过渡界面
 */
public class ChangeThemeActivity extends Activity{
	@Override
	public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState){
		super.onCreate(savedInstanceState, persistentState);

		setContentView(R.layout.activity_change_theme);

	}

	@Override
	protected void onResume(){
		super.onResume();

		// The "changeTheme" extra set to 1 tells MainActivity2 it was opened for a theme change.
		// Finishing removes this screen from the back stack.
		Intent intent = new Intent(this, MainActivity2.class);
		intent.putExtra("changeTheme", 1);
		startActivity(intent);
		overridePendingTransition(R.anim.alpha_in_slow, R.anim.no_anim);
		finish();
	}


}
