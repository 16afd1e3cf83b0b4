/*
 * Reports user actions to Umeng analytics through MobclickAgent. Each mark method sends one event
 * whose id comes from getEventId, which puts the prefix P_ in front of a fixed name. Most methods
 * send the bare event. markSearchCategory and the three markShare overloads also attach a
 * String-to-String attribute map. Every method passes its Activity as the context to
 * MobclickAgent.onEvent.
 */
package com.jalmevik.teamie.util;

import android.app.Activity;

import com.jalmevik.teamie.model.FeedModel;
import com.jalmevik.teamie.model.TeamModel;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class StatisticsUtil {

  /**
   * Fixed channel strings. markShare stores whatever channel string it receives, unchanged, as the
   * event's "channel" attribute.
   */
  public static final String SHARE_CHANNEL_WECHAT_CHAT = "wxSession";
  public static final String SHARE_CHANNEL_WECHAT_TIMELINE = "wxTimeline";
  public static final String SHARE_CHANNEL_QQ_CHAT = "QQSession";
  public static final String SHARE_CHANNEL_QZONE = "QZone";
  public static final String SHARE_CHANNEL_SINA_WEIBO = "weibo";
  public static final String SHARE_CHANNEL_COPY_LINK = "copy";

  /**
   * Every event in this class goes through this method, so "searchClub" is sent as "P_searchClub",
   * and changing the prefix renames every event at once.
   */
  public static String getEventId(String eventName) {
    return "P_" + eventName;
  }

  /**
   * 统计显示注册页面事件
   *
   * @param context
   */
  public static void markShowSignUpPage(Activity context) {
    MobclickAgent.onEvent(context, getEventId("showSignUpPage"));
  }

  public static void markClickForVerifyCode(Activity context) {
    MobclickAgent.onEvent(context, getEventId("clickForVerifyCode"));
  }

  /**
   * 点击注册
   *
   * @param context
   */
  public static void markClickSignUp(Activity context) {
    MobclickAgent.onEvent(context, getEventId("clickSignUp"));
  }

  /**
   * 点击feed事件
   * @param context
   * @param feedId feedId
   */
  public static void markFeedPage(Activity context, int feedId) {
    // The event name differs from the method name: markFeedPage reports showFeedDetailPage.
    MobclickAgent.onEvent(context, getEventId("showFeedDetailPage"));
  }

  /**
   * 点击club事件
   * @param context
   * @param teamId teamId
   */
  public static void markTeamPage(Activity context, int teamId) {
    // Reported as showClubHomePage, not under a team name.
    MobclickAgent.onEvent(context, getEventId("showClubHomePage"));
  }

  /**
   * 点击学校信息事件
   * @param context
   * @param schoolId schoolId
   */
  public static void markSchoolPage(Activity context, int schoolId) {
    // Reported as showSchoolHomePage.
    MobclickAgent.onEvent(context, getEventId("showSchoolHomePage"));
  }

  /**
   * 点击某用户事件
   * @param context
   * @param userId userId
   */
  public static void markUserPage(Activity context, int userId) {
    // Reported as showOtherUserHomePage.
    MobclickAgent.onEvent(context, getEventId("showOtherUserHomePage"));
  }

  /**
   * 点击某条对话界面事件
   * @param context
   * @param userId userId
   */
  public static void markChatPage(Activity context, int userId) {
	  // Reported as showChatDetailPage.
	  MobclickAgent.onEvent(context, getEventId("showChatDetailPage"));
  }

  /**
   * 浏览推荐feed流事件
   * @param context
   */
  public static void markBrowseRecommendPage(Activity context) {
    MobclickAgent.onEvent(context, getEventId("browseRecommend"));
  }

  /**
   * 搜索分类行为
   * @param context
   * @param categoryId categoryId
   */
  public static void markSearchCategory(Activity context, int categoryId) {
    // Attribute values must be strings, so categoryId 7 becomes the map entry categoryId → "7".
    HashMap<String, String> map=new HashMap<>();
    map.put("categoryId",""+categoryId);
    MobclickAgent.onEvent(context, getEventId("searchClubByCategory"),map);
  }

  /**
   * 搜索club输入内容
   * @param context
   * @param searchText searchText
   */
  public static void markSearchClub(Activity context, String searchText) {
    // Reported as the single event searchClub with no attributes.
    MobclickAgent.onEvent(context, getEventId("searchClub"));
  }

  /**
   * 搜索user输入内容
   * @param context
   * @param searchText searchText
   */
  public static void markSearchUser(Activity context, String searchText) {
    MobclickAgent.onEvent(context, getEventId("searchUser"));

  }

  /**
   * 浏览已加入club的动态事件
   * @param context
   */
  public static void markBrowseFollowedFeed(Activity context) {
    MobclickAgent.onEvent(context, getEventId("browseFollowedFeed"));
  }

	/**
	 * 浏览热门feed流
	 * 
	 * @param context
	 */
  public static void markBrowseHotFeed(Activity context) {
    MobclickAgent.onEvent(context, getEventId("browseHotFeed"));
  }

  /**
   * The overload is chosen by the static type of the third argument: TeamModel sends shareClub,
   * FeedModel sends shareFeed, and int sends shareSchool. Only channel goes into the map.
   */
  public static void markShare(Activity context, String channel, TeamModel team) {
    HashMap<String, String> map=new HashMap<>();
    map.put("channel",channel);
    MobclickAgent.onEvent(context, getEventId("shareClub"),map);
  }

  public static void markShare(Activity context, String channel, FeedModel feed) {
    HashMap<String, String> map=new HashMap<>();
    map.put("channel",channel);
    MobclickAgent.onEvent(context, getEventId("shareFeed"),map);
  }

  public static void markShare(Activity context, String channel, int schoolId) {
    HashMap<String, String> map=new HashMap<>();
    map.put("channel",channel);
    MobclickAgent.onEvent(context, getEventId("shareSchool"),map);
  }
  /**
   * Creation events are sent with no attributes, one event name for each kind of item created.
   */
  public static void markCreateFeed(Activity context){
    MobclickAgent.onEvent(context, getEventId("createFeed"));
  }

  public static void markCreateLike(Activity context){
    MobclickAgent.onEvent(context, getEventId("createLike"));
  }
  public static void markCreateComment(Activity context){
    MobclickAgent.onEvent(context, getEventId("createComment"));
  }

  public static void markCreateClub(Activity context){
    MobclickAgent.onEvent(context, getEventId("createClub"));
  }
}
