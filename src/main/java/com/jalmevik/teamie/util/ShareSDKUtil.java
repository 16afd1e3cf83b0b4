/*
 * Builds share payloads for feeds, schools, clubs and invite codes and opens ShareSDK's
 * OnekeyShare for QQ or QZone; it also starts a QQ login. Each shareTo method initialises
 * ShareSDK, gets a map with the keys title, text, image and url from one of the getShare*Text
 * builders, copies those into OnekeyShare and calls show. The feed, team and invite builders cut
 * title and text to the limits the caller passes: 30 and 40 for QQ, 200 and 600 for QZone. The
 * school builder applies no limit. loginByQQ registers a listener on the QQ platform and then
 * calls authorize, reading the user profile in onComplete.
 */
package com.jalmevik.teamie.util;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.google.gson.Gson;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.common.Constant;
import com.jalmevik.teamie.model.FeedContentModel;
import com.jalmevik.teamie.model.FeedModel;
import com.jalmevik.teamie.model.InviteCodeModel;
import com.jalmevik.teamie.model.SchoolModel;
import com.jalmevik.teamie.model.TeamModel;
import com.sharesdk.onekeyshare.OnekeyShare;

import java.util.HashMap;

public class ShareSDKUtil {

  //分享feed到qq好友
  public static void shareToQQ(Context context, FeedModel feedModel, int type) {
    ShareSDK.initSDK(context);//在调用分享代码之前先初始化ShareSDK，否则将抛出异常。
    OnekeyShare oks = new OnekeyShare();
    oks.disableSSOWhenAuthorize();//关闭sso授权,保证使用客户端分享时候不会弹出授权界

    //构建分享内容信息
    HashMap<String, String> shareText = getShareText(feedModel, 30, 40, type);
    // The limits 30 and 40 cap the title and text for QQ, so a 55-character feed title arrives as
    // its first 30 characters.
    oks.setTitle(shareText.get("title"));
    //qq客户端取不到上面的title 将使用text
    oks.setText(shareText.get("text"));
    oks.setImageUrl(shareText.get("image"));
    oks.setTitleUrl(shareText.get("url"));


    // The platform name passed here must match the ShareSDK platform name; the QZone variants pass
    // "QZone" instead.
    oks.setPlatform("QQ");
    //显示快捷分享列表
    oks.show(context);
  }

  /**
   * Same flow as the feed shareToQQ, but with limits 200 and 600, and with a site name and site
   * URL set, which only the QZone variants do.
   */
  public static void shareToQZone(Context context, FeedModel feedModel, int type) {
    ShareSDK.initSDK(context);//在调用分享代码之前先初始化ShareSDK，否则将抛出异常。
    OnekeyShare oks = new OnekeyShare();
    oks.disableSSOWhenAuthorize();//关闭sso授权,保证使用客户端分享时候不会弹出授权界面
    //构建分享内容信息
    HashMap<String, String> shareText = getShareText(feedModel, 200, 600, type);
    oks.setTitle(shareText.get("title"));
    oks.setTitleUrl(shareText.get("url"));
    oks.setText(shareText.get("text"));
    oks.setImageUrl(shareText.get("image"));
    // The site name is resolved from the app_name string resource at call time, so it follows the
    // current locale.
    oks.setSite(context.getString(R.string.app_name));
    oks.setSiteUrl("http://groupapp.example");
    oks.setPlatform("QZone");
    oks.show(context);
  }

  //分享club学校页学校信息到qq好友
  public static void shareToQQ(Context context, SchoolModel schoolModel) {
    ShareSDK.initSDK(context);//在调用分享代码之前先初始化ShareSDK，否则将抛出异常。
    OnekeyShare oks = new OnekeyShare();
    oks.disableSSOWhenAuthorize();//关闭sso授权,保证使用客户端分享时候不会弹出授权界

    //构建分享内容信息
    HashMap<String, String> shareText = getShareSchoolText(schoolModel);
    // The school payload is used exactly as built, with no length cut, unlike the feed, team and
    // invite payloads.
    oks.setTitle(shareText.get("title"));
    //qq客户端取不到上面的title 将使用text
    oks.setText(shareText.get("text"));
    oks.setImageUrl(shareText.get("image"));
    oks.setTitleUrl(shareText.get("url"));


    oks.setPlatform("QQ");
    //显示快捷分享列表
    oks.show(context);
  }

  //分享club学校页学校信息到qq空间
  public static void shareToQZone(Context context, SchoolModel schoolModel) {
    ShareSDK.initSDK(context);//在调用分享代码之前先初始化ShareSDK，否则将抛出异常。
    OnekeyShare oks = new OnekeyShare();
    oks.disableSSOWhenAuthorize();//关闭sso授权,保证使用客户端分享时候不会弹出授权界面
    //构建分享内容信息
    HashMap<String, String> shareText = getShareSchoolText(schoolModel);
    // Takes the same uncut school payload as the QQ variant; only the site fields and the platform
    // name differ.
    oks.setTitle(shareText.get("title"));
    oks.setTitleUrl(shareText.get("url"));
    oks.setText(shareText.get("text"));
    oks.setImageUrl(shareText.get("image"));
    oks.setSite(context.getString(R.string.app_name));
    oks.setSiteUrl("http://groupapp.example");
    oks.setPlatform("QZone");
    oks.show(context);
  }

  /**
   * The school name goes into the title and twice into the text, while the image and url are
   * fixed.
   */
  public static HashMap<String, String> getShareSchoolText(SchoolModel schoolModel) {
    HashMap<String, String> sharesText = new HashMap<>();
    sharesText.put("title", "来 Club 加入 " + schoolModel.getSchoolName() + " 吧！");
    // The missing count is 100 minus getUserSum, so a school with 37 users reads "还差 63 人"; 120
    // users would give -20.
    sharesText.put("text", "还差 " + (100 - schoolModel.getUserSum()) +
      " 人就能开通 " + schoolModel.getSchoolName() + " Club 联盟了！\n" +
      "我发现 Club 里有很多 " + schoolModel.getSchoolName() + " 同学，快来一起加入吧！");
    sharesText.put("image", "http://cdn.groupapp.example/share_club_qrcode.png");
    sharesText.put("url", "http://groupapp.example");

    return sharesText;
  }

  /**
   * 获取feed分享对象的分享内容
   *
   * @param titleLength 分享标题的长度
   * @param textLength  内容长度
   */
  public static HashMap<String, String> getShareText(FeedModel feedModel, int titleLength,
                                                     int textLength, int type) {
    HashMap<String, String> shareText = new HashMap<>();
    // The current user id selects first-person wording: when it equals the feed's author id, the
    // title or text starts with 我 instead of the author's name.
    int mUserId = PreferenceUtil.getCurrentUserId();
    // Callers must pass a feed type from 1 to 4, and for type 4 a type of 1 or 2, because the
    // truncation at the end reads both title and text and needs both set.
    switch (feedModel.getFeedType()) {
      case 1:
        if (mUserId == feedModel.getUserId()) {
          shareText.put("title", "我在 " + feedModel.teamName + " 说...");
        } else {
          shareText.put("title", feedModel.getUserName() + " 在 " + feedModel.teamName + " 说...");
        }

        // Type 1 shares feedContent as the plain text and uses the team logo as the image.
        shareText.put("text", feedModel.feedContent);
        // Every image URL built in this method gets the same w/150/h/150 suffix appended.
        shareText.put("image", feedModel.getTeamLogoUrl() + "?imageView2/1/w/150/h/150");
        break;
      case 2:
        shareText.put("title", "来自 " + feedModel.getTeamName() + " 的图片");
        // Type 2 content is a JSON array of image and text pairs; only the first pair is read, so
        // the array must hold at least one element.
        FeedContentModel.ImageTextPair[] imageTextPairs =
          new Gson().fromJson(feedModel.feedContent, FeedContentModel.ImageTextPair[].class);
        shareText.put("image", imageTextPairs[0].img + "?imageView2/1/w/150/h/150");
        // Uses the first pair's txt when it is non-null and non-empty; otherwise the text becomes
        // the poster line, for example 我 <friendly time> 发在 <team>.
        if (imageTextPairs[0].txt != null && !imageTextPairs[0].txt.equals("")) {
          shareText.put("text", imageTextPairs[0].txt);
        } else {
          if (mUserId == feedModel.getUserId()) {
            shareText.put("text", "我 " + CommonUtil.getFriendlyTime(feedModel.getReviewTime()) +
              " 发在 " + feedModel.getTeamName());
          } else {
            shareText.put("text", feedModel.getUserName() + " " +
              CommonUtil.getFriendlyTime(feedModel.getReviewTime()) +
              " 发在 " + feedModel.getTeamName());
          }
        }
        break;
      case 3:
        // Type 3 has the same title as type 2, but its text is always the poster line, and its
        // image is the first imgList entry, so imgList must not be empty.
        shareText.put("title", "来自 " + feedModel.getTeamName() + " 的图片");
        if (mUserId == feedModel.getUserId()) {
          shareText.put("text", "我 " + CommonUtil.getFriendlyTime(feedModel.getReviewTime()) +
            " 发在 " + feedModel.getTeamName());
        } else {
          shareText.put("text", feedModel.getUserName() + " " +
            CommonUtil.getFriendlyTime(feedModel.getReviewTime()) + " 发在 " +
            feedModel.getTeamName());
        }
        FeedContentModel.PictureFeedContentModel pictureFeedContentModel =
          new Gson().fromJson(feedModel.feedContent, FeedContentModel.PictureFeedContentModel.class);
        shareText.put("image", pictureFeedContentModel.imgList.get(0) + "?imageView2/1/w/150/h/150");
        break;
      case 4:
        // The caller's type chooses how an article is parsed: 1 reads the full model and uses its
        // first content entry, 2 reads the brief model and uses brief.
        if (type == 1) {
          FeedContentModel.ArticleFeedContentModel articleFeedContentModel =
            new Gson().fromJson(feedModel.feedContent, FeedContentModel.ArticleFeedContentModel.class);
          shareText.put("title", articleFeedContentModel.title);
          // A 300-character first paragraph is cut to 128 characters here, then cut again to
          // textLength below, so QQ gets 40; if the entry is null, the name and time are joined
          // with no space.
          shareText.put("text", articleFeedContentModel.content.get(0) != null ?
                  articleFeedContentModel.content.get(0).substring(0,
                          Math.min(128, articleFeedContentModel.content.get(0).length())) :
                  feedModel.getUserName() + CommonUtil.getFriendlyTime(feedModel.getReviewTime()) +
                          " 发在 " + feedModel.getTeamName());

          shareText.put("image", articleFeedContentModel.cover + "?imageView2/1/w/150/h/150");
        } else if (type == 2) {
          FeedContentModel.ArticleBriefFeedContentModel articleBriefFeedContentModel =
            new Gson().fromJson(feedModel.feedContent, FeedContentModel.ArticleBriefFeedContentModel.class);
          shareText.put("title", articleBriefFeedContentModel.title);
          // A null brief falls back to the same name, time and team line as type 1 articles.
          shareText.put("text", articleBriefFeedContentModel.brief == null ?
                  (feedModel.getUserName() + CommonUtil.getFriendlyTime(feedModel.getReviewTime())
                          + " 发在 " + feedModel.getTeamName()) : articleBriefFeedContentModel.brief);
          shareText.put("image", articleBriefFeedContentModel.cover + "?imageView2/1/w/150/h/150");
        }

        break;
    }
    // Every feed type gets the same share link: SHARE_FEED_LINK followed by the feed id.
    shareText.put("url", Constant.SHARE_FEED_LINK + feedModel.feedId);

    // Math.min keeps shorter strings whole, so with limit 40 a 25-character text stays 25 and a
    // 70-character text becomes its first 40. Lengths count UTF-16 units.
    shareText.put("title", shareText.get("title").substring(0,
            Math.min(titleLength, shareText.get("title").length())));
    shareText.put("text", shareText.get("text").substring(0,
            Math.min(textLength, shareText.get("text").length())));

    return shareText;
  }

  /**
   * Shares a club to QQ with the team payload capped at a 30-character title and a 40-character
   * text.
   */
  public static void shareToQQ(Context context, TeamModel teamModel) {
    ShareSDK.initSDK(context);//在调用分享代码之前先初始化ShareSDK，否则将抛出异常。
    OnekeyShare oks = new OnekeyShare();
    oks.disableSSOWhenAuthorize();//关闭sso授权,保证使用客户端分享时候不会弹出授权界

    //构建分享内容信息
    HashMap<String, String> shareText = getShareText(teamModel, 30, 40);
    oks.setTitle(shareText.get("title"));
    //qq客户端取不到上面的title 将使用text
    oks.setText(shareText.get("text"));
    oks.setImageUrl(shareText.get("image"));
    oks.setTitleUrl(shareText.get("url"));


    oks.setPlatform("QQ");
    //显示快捷分享列表
    oks.show(context);
  }

  /**
   * QZone variant of the club share, with limits 200 and 600 and the site fields set.
   */
  public static void shareToQZone(Context context, TeamModel teamModel) {
    ShareSDK.initSDK(context);//在调用分享代码之前先初始化ShareSDK，否则将抛出异常。
    OnekeyShare oks = new OnekeyShare();
    oks.disableSSOWhenAuthorize();//关闭sso授权,保证使用客户端分享时候不会弹出授权界面
    //构建分享内容信息
    HashMap<String, String> shareText = getShareText(teamModel, 200, 600);
    oks.setTitle(shareText.get("title"));
    oks.setTitleUrl(shareText.get("url"));
    oks.setText(shareText.get("text"));
    oks.setImageUrl(shareText.get("image"));
    oks.setSite(context.getString(R.string.app_name));
    oks.setSiteUrl("http://groupapp.example");
    oks.setPlatform("QZone");
    oks.show(context);
  }

  public static HashMap<String, String> getShareText(TeamModel teamModel, int titleLength,
                                                     int textLength) {
    HashMap<String, String> sharesText = new HashMap<>();
    sharesText.put("title", "这个 Club 不错: " + teamModel.getTeamName());
    // A club named Chess with display id 1024, 12 members and 30 followers gives "Chess（Club ID:
    // 1024）12 位成员，30 人关注".
    sharesText.put("text", teamModel.getTeamName() + "（Club ID: " + teamModel.getTeamDisplayId() +
      "）" + teamModel.getMemberSum() + " 位成员，" + teamModel.getFollowerSum() + " 人关注");
    // The logo URL is used as is, without the size suffix that feed images get.
    sharesText.put("image", teamModel.getLogoUrl());
    // The link uses the display id, the same value shown in the text.
    sharesText.put("url", Constant.SHARE_CLUB_LINK + teamModel.getTeamDisplayId());

    sharesText.put("title", sharesText.get("title").substring(0,
      Math.min(titleLength, sharesText.get("title").length())));
    sharesText.put("text", sharesText.get("text").substring(0,
      Math.min(textLength, sharesText.get("text").length())));

    return sharesText;
  }

  public static void shareToQQ(Context context, InviteCodeModel inviteCodeModel) {
    ShareSDK.initSDK(context);//在调用分享代码之前先初始化ShareSDK，否则将抛出异常。
    OnekeyShare oks = new OnekeyShare();
    oks.disableSSOWhenAuthorize();//关闭sso授权,保证使用客户端分享时候不会弹出授权界

    //构建分享内容信息
    HashMap<String, String> shareText = getShareText(inviteCodeModel, 30, 40);
    oks.setTitle(shareText.get("title"));
    //qq客户端取不到上面的title 将使用text
    oks.setText(shareText.get("text"));
    oks.setImageUrl(shareText.get("image"));
    oks.setTitleUrl(shareText.get("url"));


    oks.setPlatform("QQ");
    //显示快捷分享列表
    oks.show(context);
  }

  public static void shareToQZone(Context context, InviteCodeModel inviteCodeModel) {
    ShareSDK.initSDK(context);//在调用分享代码之前先初始化ShareSDK，否则将抛出异常。
    OnekeyShare oks = new OnekeyShare();
    oks.disableSSOWhenAuthorize();//关闭sso授权,保证使用客户端分享时候不会弹出授权界面
    //构建分享内容信息
    HashMap<String, String> shareText = getShareText(inviteCodeModel, 200, 600);
    oks.setTitle(shareText.get("title"));
    oks.setTitleUrl(shareText.get("url"));
    oks.setText(shareText.get("text"));
    oks.setImageUrl(shareText.get("image"));
    oks.setSite(context.getString(R.string.app_name));
    oks.setSiteUrl("http://groupapp.example");
    oks.setPlatform("QZone");
    oks.show(context);
  }

  public static HashMap<String, String> getShareText(InviteCodeModel inviteCodeModel, int titleLength,
                                                     int textLength) {
    HashMap<String, String> sharesText = new HashMap<>();
    // The fixed prefix is 19 characters long, so QQ's 30-character limit leaves room for 11
    // characters of the invite code.
    sharesText.put("title", "上Club，找组织！Club 邀请码 " + inviteCodeModel.inviteCode);
    // This text is 47 characters, so QQ cuts it to its first 40, partway through the list, while
    // QZone's 600 keeps all of it.
    sharesText.put("text", "班级 · 社团 · 情感 · 户外 · 同城 · 音乐 · 电影 · 读书 · 运动 · 生活");
    sharesText.put("image", "http://cdn.groupapp.example/team_logo_default_2.jpg");
    sharesText.put("url", "http://groupapp.example");

    sharesText.put("title", sharesText.get("title").substring(0,
      Math.min(titleLength, sharesText.get("title").length())));
    sharesText.put("text", sharesText.get("text").substring(0,
      Math.min(textLength, sharesText.get("text").length())));

    return sharesText;
  }

  /**
   * 通过qq登录
   *
   * @param context
   */
  public static void loginByQQ(Context context) {
    // Looks up the QQ platform by QQ.NAME; the calls below all act on this instance.
    Platform qq = ShareSDK.getPlatform(context, QQ.NAME);

    qq.showUser(null);
    // The listener has to be attached before authorize at the end runs, so that the authorization
    // results reach it.
    qq.setPlatformActionListener(new PlatformActionListener() {
      @Override
      public void onComplete(Platform platform, int action, HashMap<String, Object> object) {//授权成功的回调
        // nickname, province and city are read with toString, so each must be present in the
        // result map; only figureurl_qq_2 falls back to an empty string.
        String userName = object.get("nickname").toString();
        String userLogoUrl = object.get("figureurl_qq_2") == null ? "" :
          object.get("figureurl_qq_2").toString();
        String userAuthInfo = object.get("province").toString() + " " +
          object.get("city").toString();
        // openId is the path segment right after the qlogo prefix: prefix + "ABC/100" gives "ABC".
        // A missing or too short avatar URL leaves openId empty. A URL with no further "/" keeps
        // the whole rest of the URL.
        String openId = userLogoUrl.length() < "http://q.qlogo.cn/qqapp/".length() ? "" :
          userLogoUrl.substring("http://q.qlogo.cn/qqapp/".length());
        if (openId.indexOf("/") >= 0) {
          openId = openId.substring(0, openId.indexOf("/"));
        }
        // 8: 获取用户信息
        if (action == 8) {
          // When action is 8, the name, icon and id from the platform DB replace the values taken
          // from the map, so the prefix-based openId only stands for other actions.
          PlatformDb platDB = platform.getDb();//获取数平台数据DB
          //通过DB获取各种数据
          platDB.getToken();
          platDB.getUserGender();
          userLogoUrl = platDB.getUserIcon();
          openId = platDB.getUserId();
          userName = platDB.getUserName();
        }
        String userSummary = userName + userLogoUrl + userAuthInfo;
        String userSummaryWithId = userSummary + openId;
      }

      @Override
      public void onError(Platform platform, int i, Throwable throwable) {//授权出错的回调
      }

      @Override
      public void onCancel(Platform platform, int i) {//中止授权的回调
      }
    });


    // Starts QQ authorization; the outcome arrives through the listener registered above.
    qq.authorize();
  }

}
