package com.jalmevik.teamie.manager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.jalmevik.teamie.model.FeedModel;

/**
 * Sends and listens for in-app broadcasts about feeds, comments and teams; every sent intent is
 * limited to this app's package.
 */
public class LocalNotificationManager {
// =============================== BROAD CAST ===============================
	/** Feed 和 Comment的富名 */
	private static final String ACTION_FEED_AND_COMMENT = "feed&comment";
	/** team的富名 */
	private static final String ACTION_TEAM = "team";

	/** 发送POST FEED 消息 */
	public static void sendPostFeedBroadCast(Activity activity,FeedModel model){
		Intent intent = new Intent(ACTION_FEED_AND_COMMENT);
		intent.setPackage(activity.getPackageName());

		Bundle mBundle = new Bundle();
		mBundle.putSerializable("feed", model);

		intent.putExtras(mBundle);
		// Receivers tell events apart by the "message" extra, since all feed and comment events
		// share one action.
		intent.putExtra("message", "postFeed");
		activity.sendBroadcast(intent);
	}

	/** 发送DELETE FEED 消息 */
	public static void sendDeleteFeedBroadCast(Activity activity){
		Intent intent = new Intent(ACTION_FEED_AND_COMMENT);
		intent.setPackage(activity.getPackageName());
		intent.putExtra("message", "deleteFeed");
		activity.sendBroadcast(intent);
	}

	/** 发送POST Comment 消息 */
	public static void sendPostCommentBroadCast(Activity activity, int replyIndex){
		Intent intent = new Intent(ACTION_FEED_AND_COMMENT);
		intent.setPackage(activity.getPackageName());
		intent.putExtra("message", "postComment");
		// The reply index travels under the key "feedId".
		intent.putExtra("feedId", replyIndex);
		activity.sendBroadcast(intent);
	}

	/** 发送POST Comment 消息 */
	public static void sendPostCommentBroadCast(Activity activity, int targetFeedId, int targetFloor, String commentContent){
		Intent intent = new Intent(ACTION_FEED_AND_COMMENT);
		intent.setPackage(activity.getPackageName());
		// "postComment2" carries the target feed, floor and text, while "postComment" carries only
		// an index.
		intent.putExtra("message", "postComment2");
		intent.putExtra("targetFeedId", targetFeedId);
		intent.putExtra("targetFloor", targetFloor);
		intent.putExtra("content", commentContent);
		activity.sendBroadcast(intent);
	}
	
	/** 发送Delete Comment 消息 */
	public static void sendDeleteCommentBroadCast(Activity activity){
		Intent intent = new Intent(ACTION_FEED_AND_COMMENT);
		intent.setPackage(activity.getPackageName());
		intent.putExtra("message", "deleteComment");
		activity.sendBroadcast(intent);
	}

	/** 发送Delete Team 消息 */
	public static void sendDeleteTeamBroadCast(Activity activity, int teamId){
		Intent intent = new Intent(ACTION_TEAM);
		intent.setPackage(activity.getPackageName());
		intent.putExtra("message", "deleteTeam");
		intent.putExtra("teamId", teamId);
		activity.sendBroadcast(intent);
	}

	/** 注册接收TeamFeed和Comment消息广播接收者 */
	public static void registerFeedAndCommentReceiver(
			Activity activity, BroadcastReceiver broadcastReceiver) {
		registerAppOnlyReceiver(activity, broadcastReceiver,
				new IntentFilter(ACTION_FEED_AND_COMMENT));
	}

	/** 注册仅接收本应用广播的接收者 */
	public static void registerAppOnlyReceiver(Activity activity,
			BroadcastReceiver broadcastReceiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			activity.registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			activity.registerReceiver(broadcastReceiver, filter);
		}
	}

	/** 取消接收TeamFeed和Comment消息广播接收者 */
	public static void unregisterFeedAndCommentReceiver(
			Activity activity, BroadcastReceiver broadcastReceiver) {
		// Unregistering a receiver that was never registered throws IllegalArgumentException; it
		// is swallowed so a double unregister is harmless.
		try {
			activity.unregisterReceiver(broadcastReceiver);
		} catch (IllegalArgumentException e) {

		}
	}

	/** 注册接收Team消息广播接收者 */
	public static void registerTeamReceiver(Activity activity, BroadcastReceiver broadcastReceiver){
		registerAppOnlyReceiver(activity,
				broadcastReceiver,
				new IntentFilter(ACTION_TEAM));
	}

	/** 取消接收Team消息广播接收者 */
	public static void unregisterTeamReceiver(Activity activity, BroadcastReceiver broadcastReceiver){
		try {
			activity.unregisterReceiver(broadcastReceiver);
		} catch (IllegalArgumentException e) {

		}
	}
}
