package com.jalmevik.teamie.manager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Broadcasts a request to fetch notices; the caller's action name goes in the "message" extra.
 */
public class RemoteNotificationManager {
	/** 获取新消息的广播接收器的富名 */
	private static final String ACTION_GET_NOTICE = "getNotice";
	
	/** 发送GetNotice 消息 */
	public static void sendGetNoticeBroadCast(Context context, String actionName){
		Intent intent = new Intent(ACTION_GET_NOTICE);
		intent.setPackage(context.getPackageName());
		intent.putExtra("message", actionName);
		context.sendBroadcast(intent);
	}

	/** 注册Get Notice消息接收者 */
	public static void registerGetNoticeReceiver(
			Activity activity, BroadcastReceiver broadcastReceiver) {
		LocalNotificationManager.registerAppOnlyReceiver(activity, broadcastReceiver,
				new IntentFilter(ACTION_GET_NOTICE));
	}

	/** 取消接收Get Notice消息广播接收者 */
	public static void unregisterGetNoticeReceiver(
			Activity activity, BroadcastReceiver broadcastReceiver) {
		// Ignores the exception thrown when the receiver was not registered.
		try {
			activity.unregisterReceiver(broadcastReceiver);
		} catch (IllegalArgumentException e) {

		}
	}
}
