package com.jalmevik.teamie.manager;

import android.content.Context;

import com.jalmevik.teamie.R;
import com.jalmevik.teamie.util.PreferenceUtil;

/**
 * 管理主题的类
 * 
 */
public class ThemeManager {

	/**
	 * -1 means not yet loaded; the stored preference is read lazily on first use.
	 */
	private static int themeType = -1;
	private static boolean debugNight = false;

	/**
	 * 将当前context的主题设置为指定主题
	 * 
	 * @param context
	 */
	public static void setCurrentTheme(Context context) {
		// debugNight forces the night style and type 1 without touching the stored preference.
		if (debugNight) {
			context.setTheme(R.style.night);
		} else {
			if (themeType == -1) {
				themeType = PreferenceUtil.getCurrentTheme();
			}
			switch (themeType) {
			case 0:
				context.setTheme(R.style.light);
				break;
			case 1:
				context.setTheme(R.style.night);
				break;
			// Any unknown stored value falls back to the light style.
			default:
				context.setTheme(R.style.light);
				break;
			}
		}
	}

	/**
	 * 获取当前的主题
	 * 
	 * @return
	 */
	public static int getCurrentThemeType() {
		if (debugNight) {
			return 1;
		}
		if (themeType == -1) {
			themeType = PreferenceUtil.getCurrentTheme();
		}
		return themeType;
	}

	/**
	 * 改变当前的主题为另一种
	 */
	public static void changeTheme() {
		if (themeType == -1) {
			themeType = PreferenceUtil.getCurrentTheme();
		}
		// Toggles between 0 and 1; any other stored value becomes 0.
		if (themeType == 0) {
			themeType = 1;
			PreferenceUtil.SetCurrentTheme(1);
		} else {
			themeType = 0;
			PreferenceUtil.SetCurrentTheme(0);
		}
	}
}
