package com.jalmevik.teamie.manager;

import android.content.Context;

import com.jalmevik.teamie.database.UsersDatabase;
import com.jalmevik.teamie.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 当新版本号比本地保存的版本号大时采取的处理工作
 */
public class VersionUpgradeManager {

	/**
	 * Each entry's index selects its upgrade step in doUpdateInitWork.
	 */
	private static List<String> mMidVersionList = new ArrayList();

	/**
	 * 需要做升级处理的中间版本号列表
	 */
	private static void initMidVersion() {
		mMidVersionList.add("0.8.0");
	}

	public static void initialize(final Context context, String local, String version) {

        // Entries are added on every call, so repeated calls leave duplicates in the list.
        initMidVersion();

		//找到第一个比本地版本新的中间版本，执行对应的处理工作
		for (int i = 0; i < mMidVersionList.size(); i++) {
			// Runs only the step for the first listed version newer than the local one, then
			// stops.
			if (isNewVersion(local, mMidVersionList.get(i))) {
				doUpdateInitWork(i, context);
				break;
			}
		}

		// Local version is saved whether or not any step ran.
		PreferenceUtil.setLocalVersion(version);
	}

	/**
	 * 判断是不是新版本
	 * @param toVersion 待判断的版本, fromVersion 标准版本
	 * @return 是待判断的版本大于标准版本返回true，否则返回false
	 */
	public static boolean isNewVersion(String fromVersion, String toVersion) {
		boolean result = false;
		//版本号格式：XXX.XXX.XXXX...
		String[] fromVersionSplit = fromVersion.split("\\.");
		String[] toVersionSplit = toVersion.split("\\.");

		int minLength = Math.min(fromVersionSplit.length, toVersionSplit.length);
		// Compares numeric parts in order; the first difference decides. With equal prefixes of
		// unequal length, e.g. "0.8" against "0.8.1", the result is false.
		for (int i = 0; i < minLength; i++) {
			if (null != fromVersionSplit[i] && null != toVersionSplit[i]) {
				try {
					int localVersion = Integer.parseInt(fromVersionSplit[i]);
					int serverVersion = Integer.parseInt(toVersionSplit[i]);
					if (localVersion < serverVersion) {
						result = true;
						break;
					} else if (localVersion > serverVersion) {
						break;
					}
					continue;
				} catch (Exception e) {
					break;
				}
			}
		}
		return result;
	}


	/**
	 * 本地版本号低于指定中间版本时采取的处理工作，这些工作可能影响本地存储。
	 * @param key 中间版本在列表中的下标
	 * @param context 
	 */
	private static void doUpdateInitWork(int key, Context context) {
		switch (key) {
			case 0:
				updateTo_0_7_2_30(context);
				break;
			default:
				break;
		}
	}

	private static void updateTo_0_7_2_30(Context context) {
		//更改用户数据库
		UsersDatabase.AlterUserTable_0_8_0(context);
	}
}
