/*
 * Builds and sends Sina Weibo shares for teams, feeds, invite codes and school pages, and runs the
 * Weibo login that signs the user into the app server and the Easemob chat service. Each share
 * method first reads the stored OAuth token and starts SSO authorization if the token is null.
 * Team and feed shares then record the shared object in static fields and report it to the app
 * server through sendToServer. Each share then starts an AsyncTask that loads an image off the
 * main thread, fills a WebpageObject and a WeiboMultiMessage, and in onPostExecute hands the
 * request to the Weibo client or to the web share flow. Login goes SSO, then UsersAPI.show, then
 * the app server, then loginToHuanXin.
 */
package com.jalmevik.teamie.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.google.gson.Gson;
import com.huanxin.Util.DemoHXSDKHelper;
import com.huanxin.controller.HXSDKHelper;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.TeamieApplication;
import com.jalmevik.teamie.activity.EditSchoolInformationActivity;
import com.jalmevik.teamie.common.Constant;
import com.jalmevik.teamie.model.FeedContentModel;
import com.jalmevik.teamie.model.FeedModel;
import com.jalmevik.teamie.model.InviteCodeModel;
import com.jalmevik.teamie.model.TeamModel;
import com.jalmevik.teamie.model.UserModel;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestShareFeed;
import com.jalmevik.teamie.protocol.request.RequestShareTeam;
import com.jalmevik.teamie.protocol.request.RequestUpdateUserProfilePhoto;
import com.jalmevik.teamie.protocol.request.RequestWeiBoLogin;
import com.jalmevik.teamie.protocol.response.ResponseGetFeedByFeedId2;
import com.jalmevik.teamie.protocol.response.ResponseGetTeamFeeds2;
import com.jalmevik.teamie.protocol.response.ResponseLogInMobile;
import com.jalmevik.teamie.protocol.response.ResponseToPost;
import com.jalmevik.teamie.weiboapi.UsersAPI;
import com.jalmevik.teamie.weiboapi.WeiboUser;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.utils.Utility;
import com.umeng.message.PushAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

public class WeiBoUtil {
    /**
     * Redirect URI given to AuthInfo for the web share flow; it must match the one registered for
     * the app key, or authorization fails.
     */
    public static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    /**
     * Comma-separated OAuth scopes passed with the app key and redirect URI whenever an AuthInfo
     * is built for a share without the Weibo client.
     */
    public static final String SCOPE =
            "email,direct_messages_read,direct_messages_write,"
                    + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                    + "follow_app_official_microblog,invitation_write";

    /**
     * Values of shareObject that tell sendToServer which request to build; any other value makes
     * it send nothing.
     */
    public static final int SHARE_TEAM_OBJECT = 1;
    public static final int SHARE_FEED_OBJECT = 2;

    public static IWeiboShareAPI iWeiboShareAPI;
    public static AuthInfo mAuthInfo;
    public static SsoHandler mSsoHandler;

    /**
     * Shared static state: each team or feed share writes shareObject and shareObjectId just
     * before calling sendToServer, which reads them. Calls must keep that order. Two shares
     * running at once would overwrite each other's values.
     */
    public static int shareObject;
    public static int shareObjectId;
    public static final int SHARE_CLIENT = 1;
    public static final int SHARE_ALL_IN_ONE = 2;
    /**
     * Share channel reported to the server with every share request; it starts as SHARE_ALL_IN_ONE
     * and nothing in this class changes it.
     */
    public static int shareType = SHARE_ALL_IN_ONE;

    /**
     * Feed and team share URLs are built by appending the feed id or the team display id to these
     * prefixes.
     */
    public static String SHARE_FEED_LINK = Constant.SHARE_FEED_LINK;
    public static String SHARE_CLUB_LINK = Constant.SHARE_CLUB_LINK;

    // 当前应用的 APP_KEY，第三方应用应该使用自己的 APP_KEY 替换该 APP_KEY
    public static String sinaAppKey = "YOUR_WEIBO_APP_KEY";
    /**
     * Built once when the class initializes, so a later assignment to sinaAppKey does not change
     * this URL.
     */
    public static final String AUTHOR_URL = "https://api.weibo.com/oauth2/authorize?client_id="+sinaAppKey+"&response_type=code&redirect_uri="+REDIRECT_URL;

    /**
     * Preference keys under which writeAccessToken and readAccessToken store the token fields;
     * both methods must use the same keys.
     */
    private static final String KEY_UID  = "uid";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_EXPIRES_IN = "expires_in";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";

    /**
     * Name of the SharedPreferences file that holds the Weibo token.
     */
    private static final String PREFERENCES_NAME = "com_weibo_sdk_android";

    /**
     * Side length in pixels of every share thumbnail. It is also used as the JPEG quality when
     * saving and when encoding some full images.
     */
    private static final int SHAPE_STANDARD = 100;

    private boolean isInstalledWeibo;

    /**
     * Saves uid, access token, refresh token and expiry time into the token preferences. A null
     * context or token returns without writing anything. The commit writes synchronously, so a
     * readAccessToken that runs later sees the new values.
     */
    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        if (null == context || null == token) {
            return;
        }

        // Every token field is replaced on each call, so the last token written is the only one
        // kept.
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_UID, token.getUid());
        editor.putString(KEY_ACCESS_TOKEN, token.getToken());
        editor.putString(KEY_REFRESH_TOKEN, token.getRefreshToken());
        editor.putLong(KEY_EXPIRES_IN, token.getExpiresTime());
        editor.commit();
    }

    /**
     * Rebuilds a token from the stored preferences. Missing fields come back as empty strings and
     * an expiry of 0. Returns null only when the context is null; otherwise it returns a token
     * object even if nothing was ever saved.
     */
    public static Oauth2AccessToken readAccessToken(Context context) {
        if (null == context) {
            return null;
        }

        // A fresh Oauth2AccessToken is filled field by field, so a token that was never saved
        // comes back with empty uid and token strings.
        Oauth2AccessToken token = new Oauth2AccessToken();
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
        token.setUid(pref.getString(KEY_UID, ""));
        token.setToken(pref.getString(KEY_ACCESS_TOKEN, ""));
        token.setRefreshToken(pref.getString(KEY_REFRESH_TOKEN, ""));
        token.setExpiresTime(pref.getLong(KEY_EXPIRES_IN, 0));
        return token;
    }

    private int mShareType = 1;

    /**
     * Auth callback used by the share methods. It only stores a valid token and reports failure,
     * cancel or error with a toast. It does not log in to the app server.
     */
    private static class AuthListener implements WeiboAuthListener {
        private Activity activity;
        private AuthListener(Activity activity) {
            this.activity=activity;
        }
        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            // A session counts as valid only when the parsed token says so. Otherwise the optional
            // "code" value from the bundle is added to the failure toast.
            if (mAccessToken.isSessionValid()) {
                // 保存 Token 到 SharedPreferences
                WeiBoUtil.writeAccessToken(activity, mAccessToken);
            } else {
                String code = values.getString("code");
                String message = "授权失败";
                if (!TextUtils.isEmpty(code)) {
                    message = message + "\nObtained the code: " + code;
                }
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onCancel() {
            Toast.makeText(activity, "取消授权", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(activity, "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shares a team. If the stored token is null it starts SSO authorization, but the share
     * continues without waiting for it. It then reports the team share to the server and starts
     * the shareTeam task using the team logo URL.
     */
    public static void shareTeamToWeiBo(Activity activity, SsoHandler mSsoHandler, TeamModel teamModel, IWeiboShareAPI iWeiboShareAPI) {
        Oauth2AccessToken accessToken = readAccessToken(activity);
        if(accessToken==null){
            //登录
            mSsoHandler.authorize(new AuthListener(activity));
        }

        // These two fields must be set before sendToServer, because it reads them to build the
        // request.
        shareObject = SHARE_TEAM_OBJECT;
        shareObjectId = teamModel.getTeamId();
        sendToServer();

        // An empty or null logo URL is handled inside shareTeam, which then uses the default team
        // logo.
        String url = teamModel.getLogoUrl();
        try {
            WebpageObject mediaObject = new WebpageObject();
            WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
            // Whether the Weibo client is installed is read here, on the calling thread, and is
            // fixed for the task's later onPostExecute.
            new shareTeam(activity,url,weiboMessage,mediaObject,teamModel,iWeiboShareAPI,iWeiboShareAPI.isWeiboAppInstalled()).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Shares an invite code. It reports nothing to the app server and starts the shareInviteCode
     * task, which uses only the bundled default logo.
     */
    public static void shareInviteCodeToWeiBo(Activity activity, SsoHandler mSsoHandler, InviteCodeModel inviteCodeModel, IWeiboShareAPI iWeiboShareAPI){
        Oauth2AccessToken accessToken = readAccessToken(activity);
        if(accessToken==null){
            //登录
            mSsoHandler.authorize(new AuthListener(activity));
        }
        try {
            WebpageObject mediaObject = new WebpageObject();
            WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
            // shareInviteCode checks whether the Weibo client is installed at post time, not here.
            new shareInviteCode(activity,weiboMessage,mediaObject,inviteCodeModel,iWeiboShareAPI).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Copies the fields a share needs from a single-feed response model into a FeedModel, then
     * uses the FeedModel overload. The user id and review time are not copied, so they keep
     * FeedModel's defaults.
     */
    public static void shareFeedToWeiBo(Activity activity, SsoHandler mSsoHandler, ResponseGetFeedByFeedId2.InnerFeedModel feedModel, IWeiboShareAPI iWeiboShareAPI,int type){
        FeedModel mFeedModel = new FeedModel();
        mFeedModel.setFeedId(feedModel.getFeedId());
        mFeedModel.setUserName(feedModel.getUserName());
        mFeedModel.setFeedType(feedModel.getFeedType());
        mFeedModel.setTeamLogoUrl(feedModel.getTeamLogoUrl());
        mFeedModel.setFeedContent(feedModel.getFeedContent());
        mFeedModel.setCreateTime(feedModel.getCreateTime());
        mFeedModel.setTeamName(feedModel.getTeamName());
        WeiBoUtil.shareFeedToWeiBo(activity, mSsoHandler, mFeedModel, iWeiboShareAPI, type);
    }


    /**
     * Same copy as the other adapter overload, but for a feed taken from a team feed list
     * response.
     */
    public static void shareFeedToWeiBo(Activity activity, SsoHandler mSsoHandler, ResponseGetTeamFeeds2.InnerFeedModel feedModel, IWeiboShareAPI iWeiboShareAPI,int type){
        FeedModel mFeedModel = new FeedModel();
        mFeedModel.setFeedId(feedModel.getFeedId());
        mFeedModel.setFeedType(feedModel.getFeedType());
        mFeedModel.setUserName(feedModel.getUserName());
        mFeedModel.setTeamLogoUrl(feedModel.getTeamLogoUrl());
        mFeedModel.setFeedContent(feedModel.getFeedContent());
        mFeedModel.setCreateTime(feedModel.getCreateTime());
        mFeedModel.setTeamName(feedModel.getTeamName());
        WeiBoUtil.shareFeedToWeiBo(activity, mSsoHandler, mFeedModel, iWeiboShareAPI, type);
    }

    /**
     * Chooses the share task from feedType. Type 1 is text, shared by shareTextFeed with the team
     * logo. Type 2 is a JSON array of image-text pairs and shares the first image. Type 3 is a
     * JSON picture object and shares the first entry of imgList. Any other type is an article,
     * which shares its cover image. The type argument picks how article JSON is parsed and how
     * shareImageFeed writes titles.
     */
    public static void shareFeedToWeiBo(Activity activity, SsoHandler mSsoHandler, FeedModel feedModel, IWeiboShareAPI iWeiboShareAPI,int type){
        Oauth2AccessToken accessToken = readAccessToken(activity);
        if(accessToken==null){
            //登录
            mSsoHandler.authorize(new AuthListener(activity));
        }

        // Marks a feed share and reports it to the server before any Weibo work starts, so the
        // report is sent even if the share is later cancelled.
        shareObject = SHARE_FEED_OBJECT;
        shareObjectId = feedModel.getFeedId();
        sendToServer();
        WebpageObject mediaObject = new WebpageObject();
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        if(feedModel.feedType==1){
            new shareTextFeed(activity,weiboMessage,mediaObject,feedModel,iWeiboShareAPI,iWeiboShareAPI.isWeiboAppInstalled()).execute();
        }else if(feedModel.feedType==2){
            // Only element 0 is read, so the share image is the first pair's img. Its txt becomes
            // the title later in shareImageFeed.
            FeedContentModel.ImageTextPair[] imageTextPairs = new Gson().fromJson(feedModel.feedContent, FeedContentModel.ImageTextPair[].class);
            String url = imageTextPairs[0].img;
            try {
                new shareImageFeed(activity,url,weiboMessage,mediaObject,feedModel,iWeiboShareAPI,iWeiboShareAPI.isWeiboAppInstalled(),type).execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if(feedModel.feedType==3){
          // Parsed into the private PictureFeedContentModel. Index 0 of imgList is the share
          // image.
          PictureFeedContentModel pictureFeedContentModel = new Gson().fromJson(feedModel.feedContent, PictureFeedContentModel.class);

            String url = pictureFeedContentModel.imgList.get(0);
            try {
                new shareImageFeed(activity,url,weiboMessage,mediaObject,feedModel,iWeiboShareAPI,iWeiboShareAPI.isWeiboAppInstalled(),type).execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // For articles, type 2 parses the brief model and any other type parses the full
            // article model. Both give a cover URL. An empty cover falls back to the default logo
            // in shareImageFeed.
            String url="";
            if(type==2){
            FeedContentModel.ArticleBriefFeedContentModel feedContent = new Gson().fromJson(feedModel!=null?feedModel.feedContent:null, FeedContentModel.ArticleBriefFeedContentModel.class);
                url = feedContent.cover;
            }else{
            FeedContentModel.ArticleFeedContentModel feedContent = new Gson().fromJson(feedModel!=null?feedModel.feedContent:null, FeedContentModel.ArticleFeedContentModel.class);
                 url = feedContent.cover;
            }
            try {
                new shareImageFeed(activity, url, weiboMessage, mediaObject, feedModel, iWeiboShareAPI, iWeiboShareAPI.isWeiboAppInstalled(), type).execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shares a school page described by hashMap, using the "url", "image", "title" and "text"
     * keys. Unlike the other methods, the caller supplies whether the Weibo client is installed.
     */
    public static void shareSchoolToWeiBo(Activity activity, IWeiboShareAPI iWeiboShareAPI, boolean isWeiboInstalled,SsoHandler mSsoHandler,HashMap<String, String> hashMap){
        Oauth2AccessToken accessToken = readAccessToken(activity);
        if(accessToken==null){
            //登录
            mSsoHandler.authorize(new AuthListener(activity));
        }

        // shareObject and shareObjectId are not set here, so this report uses whatever the last
        // team or feed share left in them. While shareObject is still 0, the switch sends nothing.
        sendToServer();
        WebpageObject mediaObject = new WebpageObject();
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

            try{
                new ShareSchool(activity,iWeiboShareAPI,isWeiboInstalled,mSsoHandler,hashMap,mediaObject,weiboMessage).execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
    }


    /**
     * 按 hashMap 中的 url、image、title、text 分享网页
     */
    private static class ShareSchool extends AsyncTask<Void, Void, WeiboMultiMessage> {

        Activity activity;
        IWeiboShareAPI iWeiboShareAPI;
        boolean isWeiboInstalled;
        SsoHandler mSsoHandler;
        HashMap<String, String> hashMap;
        WebpageObject mediaObject;
        WeiboMultiMessage weiboMessage;

        private ShareSchool(Activity activity, IWeiboShareAPI iWeiboShareAPI, boolean isWeiboInstalled,SsoHandler mSsoHandler,HashMap<String, String> hashMap,WebpageObject mediaObject,WeiboMultiMessage weiboMessage) {
            this.activity = activity;
            this.iWeiboShareAPI = iWeiboShareAPI;
            this.isWeiboInstalled = isWeiboInstalled;
            this.mSsoHandler = mSsoHandler;
            this.hashMap = hashMap;
            this.mediaObject = mediaObject;
            this.weiboMessage = weiboMessage;
        }

        /**
         * Runs off the main thread. It downloads the "image" URL, or decodes the default logo when
         * the URL is missing or empty. It builds a 100x100 center-cropped thumbnail and compresses
         * the full image to at most 490 KB. An IOException leaves the message without its objects,
         * and that message is still returned and sent.
         */
        @Override
        protected WeiboMultiMessage doInBackground(Void... params) {
            //1、设置对应的url
            mediaObject.actionUrl = hashMap.get("url");
            // Image URL for the share; a null or empty value falls back to the bundled logo.
            String url = hashMap.get("image");

            try {
                Bitmap bmp;
                if(url!=null&&!url.equals("")){
                    bmp = BitmapFactory.decodeStream(new java.net.URL(url).openStream());
                }else{ //没有图片地址时使用默认图片
                    bmp = BitmapFactory.decodeResource(TeamieApplication.getAppContext().getResources(), R.drawable.team_logo_default);
                }
                Bitmap bmp1;
                // Takes the largest centered square. For a 400x300 image the ratio is 0.75, so the
                // crop starts at x = 200 - 150 = 50, y = 0, and is 300x300. For a 300x400 image
                // the crop starts at x = 0, y = 200 - 150 = 50.
                if((double)bmp.getHeight()/bmp.getWidth()<1){
                    bmp1 = Bitmap.createBitmap(bmp, bmp.getWidth()/2-bmp.getHeight()/2 , 0, bmp.getHeight(), bmp.getHeight());
                }else{
                    bmp1 = Bitmap.createBitmap(bmp, 0 , bmp.getHeight()/2-bmp.getWidth()/2, bmp.getWidth(), bmp.getWidth());
                }

                // The square crop is scaled to SHAPE_STANDARD on each side, so the thumbnail is
                // not distorted.
                Bitmap bmp2 = Bitmap.createScaledBitmap(bmp1,SHAPE_STANDARD,SHAPE_STANDARD,true);
                mediaObject.title = hashMap.get("title");
                mediaObject.description = hashMap.get("text");
                mediaObject.identify = Utility.generateGUID();
                mediaObject.defaultText = "来自Club的分享";
                mediaObject.setThumbImage(bmp2);

                ImageObject imageObject = new ImageObject();
                imageObject.identify = Utility.generateGUID();

                // The uncropped bitmap is the one that is compressed for imageData; only the
                // thumbnail uses the crop.
                ByteArrayOutputStream stream = new ByteArrayOutputStream();

                int compressRatio = 100;

                bmp.compress(Bitmap.CompressFormat.JPEG, compressRatio, stream);//第一次压缩

                // The loop re-encodes until the JPEG is at most 490*1024 = 501760 bytes, or until
                // quality reaches 0.
                while(stream.toByteArray().length > 490 * 1024 && compressRatio > 0){ //压缩到 490KB 以内
                    // Integer division happens before the double conversion. For example, 3000000
                    // bytes gives 5, and 900000 bytes gives 1.
                    final double  imageRatio =  stream.toByteArray().length/(490*1024);
                    // The stream is reset so that each pass holds only the newest encoding.
                    stream.reset();

                    //加速压缩速度用的
                    if(imageRatio>=5){
                        // With a ratio of 5 or more, quality drops by 30 percent (100 to 70). With
                        // a ratio of 2 to 4 it drops by 10 percent (100 to 90). Otherwise it falls
                        // by 10 points down to 10, then by 5 percent with truncation (10 to 9, and
                        // 1 to 0), which ends the loop.
                        compressRatio = (int) (compressRatio * 0.7);
                    }else if(imageRatio>=2){
                        compressRatio = (int) (compressRatio * 0.9);
                    }else if (compressRatio > 0) {
                        if (compressRatio > 10) {
                            compressRatio -= 10;
                        } else {
                            compressRatio = (int) (compressRatio * 0.95);
                        }
                    }
                    bmp.compress(Bitmap.CompressFormat.JPEG, compressRatio, stream);
                }
                // bmp2 is not recycled because the web page object still holds it as its
                // thumbnail.
                byte[] byteArray = stream.toByteArray();
                imageObject.imageData = byteArray;
                bmp1.recycle();
                bmp.recycle();
                weiboMessage.imageObject = imageObject;
                weiboMessage.mediaObject = mediaObject;

            } catch (IOException e) {
                e.printStackTrace();
            }
            return weiboMessage;
        }

        @Override
        protected void onPostExecute(WeiboMultiMessage msg) {
            super.onPostExecute(msg);
            // The transaction id is the current millisecond time, so two requests built in the
            // same millisecond would share an id.
            SendMultiMessageToWeiboRequest  request = new SendMultiMessageToWeiboRequest();
            // 用transaction唯一标识一个请求
            request.transaction = String.valueOf(System.currentTimeMillis());
            request.multiMessage = msg;

            // 发送请求消息到微博，唤起微博分享界面
            if (isWeiboInstalled) {
                // When the client is installed, the request goes straight to it, but only if it
                // supports the share API; otherwise only a toast is shown.
                if (iWeiboShareAPI.isWeiboAppSupportAPI()) {
                    iWeiboShareAPI.sendRequest(activity, request);
                } else {
                    Toast.makeText(activity, "微博客户端不支持 SDK 分享或微博客户端未安装或微博客户端是非官方版本。", Toast.LENGTH_SHORT).show();
                }
            } else {
                // Without the client, the SDK's web share flow is used with the stored token, or
                // an empty string when there is none. A token returned by that flow is saved for
                // later shares.
                AuthInfo authInfo = new AuthInfo(activity, WeiBoUtil.sinaAppKey, WeiBoUtil.REDIRECT_URL, WeiBoUtil.SCOPE);
                Oauth2AccessToken accessToken = WeiBoUtil.readAccessToken(activity);
                String token = "";
                if (accessToken != null) {
                    token = accessToken.getToken();
                }
                // Errors and cancellations in the web flow are ignored. Only a completed flow
                // writes a token.
                iWeiboShareAPI.sendRequest(activity, request, authInfo, token, new WeiboAuthListener() {

                    @Override
                    public void onWeiboException(WeiboException arg0) {
                    }
                    @Override
                    public void onComplete(Bundle bundle) {
                        Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                        WeiBoUtil.writeAccessToken(activity, newToken);
                    }
                    @Override
                    public void onCancel() {
                    }
                });
            }
        }
    }



    /**
     * Posts a share record to the app server for the current user. A team share uses request code
     * 113 and a feed share uses 112, each carrying shareObjectId and shareType. The response
     * handler ignores both success and failure.
     */
    private static void sendToServer(){
        AsyncHttpResponseHandler mAsyncHttpResponseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] responseBody, Throwable error) {
            }

            @Override
            public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] responseBody) {
            }
        };

        // Reads the static state set by the caller. Any value other than the two share constants
        // sends no request.
        switch (shareObject){
            case SHARE_TEAM_OBJECT: {
                RequestShareTeam req = new RequestShareTeam(PreferenceUtil.getCurrentUserId(), shareObjectId,shareType);
                NetworkUtil.asyncPost(113, req, mAsyncHttpResponseHandler);
                break;
            }
            case SHARE_FEED_OBJECT: {
                RequestShareFeed req = new RequestShareFeed(PreferenceUtil.getCurrentUserId(), shareObjectId, shareType);
                NetworkUtil.asyncPost(112, req, mAsyncHttpResponseHandler);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Starts SSO login through AuthListener1, which goes on to sign the Weibo user into the app
     * server.
     */
    public static void WeiBoLogin(Activity context, SsoHandler mSsoHandler){
        // SSO 授权, ALL IN ONE
        mSsoHandler.authorize(new AuthListener1(context));
    }
    /**
     * Login callback. On a valid token it saves the token, parses the uid as a long, and fetches
     * the user's profile with UsersAPI.show. WeiBoRequestListener handles the profile response.
     * Cancel and Weibo errors are ignored without any message.
     */
    public static class AuthListener1 implements WeiboAuthListener {
        private Activity activity;
        public  AuthListener1(Activity activity)
        {
            this.activity=activity;
        }

        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            if (mAccessToken.isSessionValid()) {
                // 保存 Token 到 SharedPreferences
                writeAccessToken(activity, mAccessToken);

                // Long.parseLong throws NumberFormatException if the uid is empty or not numeric.
                long uid = Long.parseLong(mAccessToken.getUid());
                UsersAPI mUsersAPI = new UsersAPI(activity, sinaAppKey, mAccessToken);
                mUsersAPI.show(uid,new WeiBoRequestListener(activity));
            } else {
                String code = values.getString("code");
                String message = "授权失败";
                if (!TextUtils.isEmpty(code)) {
                    message = message + "\nObtained the code: " + code;
                }
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onWeiboException(WeiboException e) {
        }
    }

    /**
     * Receives the Weibo profile JSON. It shows a loading dialog and sends the profile (id, gender
     * code, screen name, large avatar, location, description) to the app server with request code
     * 230. It then routes the reply to the toasts or to chat login.
     */
    public static class WeiBoRequestListener implements RequestListener {
    private Activity activity;
    public WeiBoRequestListener(Activity activity){
        this.activity = activity;
    }
    @Override
    public void onComplete(String response) {
        // An empty response or a profile that fails to parse does nothing, and no dialog is shown.
        if (!TextUtils.isEmpty(response)) {
            // 解析用户信息
            WeiboUser user = WeiboUser.parse(response);
            if (user != null) {
                DialogUtil.startLoadingDialog(activity, "正在登录");
                //用微博用户信息登录服务器
                RequestWeiBoLogin req = new RequestWeiBoLogin(user.id,getGender(user.gender), user.screen_name, user.avatar_large, user.location,user.description);

                // Every path through onSuccess and onFailure closes the loading dialog first.
                NetworkUtil.asyncPost(230, req, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        DialogUtil.finishDialog();
                        String jsonData = new String(responseBody);
                        ResponseLogInMobile resp = new Gson().fromJson(jsonData, ResponseLogInMobile.class);
                        // With no user in the results, the body is parsed again as a plain code
                        // response. Codes 5002, 5005, 5006 and 5007 each get their own toast, and
                        // any other code gets a generic server-error toast.
                        if (resp == null || resp.results == null || resp.results.isEmpty()) {
                            ResponseToPost resp_err= new Gson().fromJson(jsonData, ResponseToPost.class);
                            if(resp_err.getCode()==5002){
                                ToastUtil.show(activity, "该微博账号错误，请重试");
                            }else if(resp_err.getCode()==5005) {
                                ToastUtil.show(activity, "登陆失败");
                            }else if(resp_err.getCode()==5006) {
                                ToastUtil.show(activity, "注册失败");
                            }else if(resp_err.getCode()==5007) {
                                ToastUtil.show(activity, "你的账号已被封禁");
                            }else {
                                ToastUtil.show(activity, "服务器错误");
                            }
                        }else{
                            // The login channel is recorded before chat login, and only the first
                            // user in the results is used.
                            PreferenceUtil.setLoginChannel(2);
                            UserModel userModel = resp.results.get(0);
                            ResponseToPost resp_code= new Gson().fromJson(jsonData, ResponseToPost.class);
                            // Code 5004 means a new user and uses loginToHuanXin type 2, which
                            // runs the sign-up initialization. Code 0 uses type 1, the normal
                            // login initialization. Any other code with results does nothing
                            // further, and the dialog is already closed.
                            if (resp_code.getCode() == 5004) {//新用户注册即登录
                                String user = null;
                                String pwd = null;
                                try {
                                    user = IMUtil.getUser(userModel.getUserId());
                                    pwd = IMUtil.getPwd(userModel.getPassword());
                                    loginToHuanXin(activity,userModel,user,pwd, 2);
                                }catch(Exception e){
                                    e.printStackTrace();
                                    DialogUtil.finishDialog();
                                }

                            } else if (resp_code.getCode() == 0) {//老用户登录
                                // The chat user name and password come from IMUtil. If either call
                                // throws, chat login is skipped and the dialog is closed.
                                String user = null;
                                String pwd = null;
                                try{
                                    user = IMUtil.getUser(userModel.getUserId());
                                    pwd = IMUtil.getPwd(userModel.getPassword());
                                    loginToHuanXin(activity, userModel, user, pwd, 1);
                                }catch (Exception e){
                                    e.printStackTrace();
                                    DialogUtil.finishDialog();
                                }
                            }
                        }
                    }


                    // Any HTTP failure is shown as a network-connection toast, whatever the status
                    // code.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        DialogUtil.finishDialog();
                        ToastUtil.show(activity, "当前无网络连接");
                    }
                });
            }
        }
    }
    @Override
    public void onWeiboException(WeiboException e) {
    }
    }

    /**
     * Logs in to Easemob chat. The app's own post-login setup runs whether chat login succeeds or
     * fails. The type argument chooses the setup: 1 runs login initialization and any other value
     * runs sign-up initialization.
     */
    private static void loginToHuanXin(final Activity context, final UserModel UserInfo, final String currentUsername, final String currentPassword,final int type){
        EMChatManager.getInstance().login(currentUsername, currentPassword, new EMCallBack() {//回调
            @Override
            public void onSuccess() {
                // The chat credentials are stored in the SDK helper before groups and
                // conversations are loaded from local storage.
                HXSDKHelper.getInstance().setHXId(currentUsername);
                HXSDKHelper.getInstance().setPassword(currentPassword);

                EMGroupManager.getInstance().loadAllGroups();
                EMChatManager.getInstance().loadAllConversations();

                // If contact setup fails, a chat logout is posted to the UI thread, but this
                // callback goes on to set the nickname and run the app setup anyway.
                try {
                    IMUtil.initializeContacts(context);
                } catch (Exception e) {
                    e.printStackTrace();
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DemoHXSDKHelper.getInstance().logout(true,null);
                        }
                    });
                }
                // The chat nickname is set to the app user name.
                EMChatManager.getInstance().updateCurrentUserNick(UserInfo.getUserName());//设置Usernick

                if(type == 1){
                    CommonUtil.InitWhenLogin(context,UserInfo);//初始化自己独立的登录数据

                }else{
                    CommonUtil.initWhenSignUp(context,UserInfo);
                }

            }
            @Override
            public void onProgress(int progress, String status) {
            }

            // A chat login error still runs the same app setup, so the user is logged in to the
            // app without chat.
            @Override
            public void onError(int code, String message) {
                if(type == 1){
                    CommonUtil.InitWhenLogin(context,UserInfo);//初始化自己独立的登录数据
                }else{
                    CommonUtil.initWhenSignUp(context,UserInfo);
                }
            }
        });
    }

    /**
     * Maps Weibo gender letters to server codes: "m" gives 1, "f" gives 2, and anything else gives
     * 0.
     */
    private static int getGender(String sex){
        int result = 0;//未知
        if(sex.equals("m")){
            result = 1;//男
        }else if(sex.equals("f")){
            result = 2;//女
        }
        return result;
    }

    /**
     * Downloads a bitmap from stringURL on a background task, saves it to disk, then uploads the
     * profile photo. The caller's user list is refreshed from the server reply.
     */
    public static void saveWeiBoBitmapToFile(Activity context, String stringURL, String fileFolderPath, String fileName, UserModel UserInfo, List<UserModel> mUserList){
        new saveWeiBoBitmapTask(context,stringURL,fileFolderPath,fileName,UserInfo,mUserList).execute();
    }
    /**
     * The task holds the calling Activity. onPostExecute finishes that Activity after a successful
     * upload reply.
     */
    private static class saveWeiBoBitmapTask extends AsyncTask<Void,Void,Bitmap> {
        String stringURL;
        String fileFolderPath;
        Activity context;
        String fileName;
        UserModel UserInfo;
        List<UserModel> mUserList;
        private saveWeiBoBitmapTask(Activity context,String stringURL,String fileFolderPath,String fileName,UserModel UserInfo,List<UserModel> mUserList ){
            this.stringURL=stringURL;
            this.fileFolderPath=fileFolderPath;
            this.context = context;
            this.fileName = fileName;
            this.UserInfo = UserInfo;
            this.mUserList = mUserList;
        }

        /**
         * Returns null when the download or the decode fails.
         */
        @Override
        protected Bitmap doInBackground(Void... params) {
            return getBitmapByURL(stringURL);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A null bitmap only shows a toast. The upload below still runs.
            if(bitmap == null){
                ToastUtil.show(context, "图片获取错误，请检查网络连接");
            }else{
                saveWeiBoBitmapToFile(context, bitmap, fileFolderPath, fileName);
            }
            // The upload path is fixed under external storage and is not built from fileFolderPath
            // or fileName. The uploaded file is the one saved above only when callers pass that
            // folder and the name "portrait".
            String pathToPortrait = Environment.getExternalStorageDirectory().getPath() + "/Qihai/portrait.jpg";

            RequestUpdateUserProfilePhoto req = new RequestUpdateUserProfilePhoto(UserInfo.userId);

            List<String> filePathArray = new ArrayList<>();

            filePathArray.add(0, pathToPortrait);

            // The profile photo upload uses request code 3001 and sends this single file path.
            // onFailure does nothing.
            NetworkUtil.asyncPost(context, 3001, req, filePathArray, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] responseBody) {
                    String jsonData = new String(responseBody);
                    ResponseLogInMobile resp = new Gson().fromJson(jsonData, ResponseLogInMobile.class);
                    // If the reply has no user, it is parsed again as a plain code response. Codes
                    // 4002 and 1003 force a logout, and other codes are ignored.
                    if (resp == null || resp.results == null || resp.results.size() <= 0 || resp.results.get(0) == null) {
                        ResponseToPost resp_err = new Gson().fromJson(new String(responseBody), ResponseToPost.class);
                        if (resp_err != null && (resp_err.getCode() == 4002 || resp_err.getCode() == 1003)) {
                            JurisdictionUtil.ForceLogOut(context);
                        }
                    } else  {

                        // The caller's list is cleared and refilled in place, so anyone holding
                        // the same list sees the new user data.
                        mUserList.clear();
                        mUserList.addAll(resp.results);
                        UserInfo = mUserList.get(0);

                        // Push is enabled and the push token is updated only after the server
                        // confirms the user.
                        PushAgent.getInstance(context).enable(TeamieApplication.mRegisterCallback);
                        ApnsTokenUtil.UpdateToken(context);

                        //跳转
                        PreferenceUtil.setJustSignUp();
                        // Marks the session as just signed up, then opens the school information
                        // screen.
                        Intent intent = new Intent(context, EditSchoolInformationActivity.class);
                        context.startActivity(intent);

                    }
                    // Runs for every successful HTTP reply, including error codes, so the calling
                    // Activity closes either way.
                    context.finish();
                }

                @Override
                public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] responseBody, Throwable error) {
                }
            });

            super.onPostExecute(bitmap);
        }
    }

    /**
     * Opens a connection to the URL and decodes the stream into a bitmap. Returns null on
     * IOException, and also when BitmapFactory cannot decode the data.
     */
    public static Bitmap getBitmapByURL(String stringURL){
        Bitmap bitmap = null;
        try {
            URL url = new URL(stringURL);
            URLConnection conn = url.openConnection();
            conn.connect();
            InputStream in;
            in = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Saves the bitmap as a JPEG at quality 100. It creates the folder first if it is missing. If
     * the file cannot be opened, it returns without a toast.
     */
    public static void saveWeiBoBitmapToFile(Context context, Bitmap bitmap, String fileFolderPath, String fileName){

            File fileFolder = new File(fileFolderPath);
            if (!fileFolder.exists()) // 如果目录不存在，则创建一个目录
            {
                fileFolder.mkdirs();
            }
        // The folder and name are joined with no separator, so fileFolderPath must end with one.
        // For example, "/sdcard/a/" with "p" gives "/sdcard/a/p.jpg".
        String filePath = fileFolderPath + fileName + ".jpg";
        FileOutputStream fOut = null;
            try {
                fOut = new FileOutputStream(filePath);
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
                return;
            }
        // The toast is shown before the stream is flushed and closed.
        bitmap.compress(Bitmap.CompressFormat.JPEG, SHAPE_STANDARD, fOut);
        ToastUtil.show(context, "图片保存到：" + fileFolderPath);

            // Flush and close are attempted separately, so a failed flush still leads to a close.
            if (fOut != null) {
                try {
                    fOut.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    /**
     * Gson target for picture feeds (feedType 3): optional caption text and the list of image
     * URLs.
     */
    private class PictureFeedContentModel{
        String txt;
        List<String> imgList;

    }


    /**
     * Background task that builds a team share. It loads the logo or the default drawable and
     * scales it to 100x100 without cropping. The full image is encoded at quality 100, and the web
     * page text is filled from the team model.
     */
    private static class shareTeam extends AsyncTask<Void,Void,WeiboMultiMessage>{
        Activity activity;
        String url;
        WeiboMultiMessage msg;
        WebpageObject webPage;
        TeamModel teamModel;
        boolean isWeiboInstalled;
        IWeiboShareAPI iWeiboShareAPI;

        private shareTeam(Activity activity,String url,WeiboMultiMessage msg,WebpageObject webPage,TeamModel teamModel,IWeiboShareAPI iWeiboShareAPI,boolean isWeiboInstalled){
            this.activity = activity;
            this.url = url;
            this.msg = msg;
            this.webPage = webPage;
            this.teamModel = teamModel;
            this.iWeiboShareAPI = iWeiboShareAPI;
            this.isWeiboInstalled = isWeiboInstalled;
        }

        @Override
        protected WeiboMultiMessage doInBackground(Void... params) {
            try {
                ImageObject imageObject = new ImageObject();
                Bitmap thumbBmp;
                // A null or empty URL uses the bundled default logo; it is not recycled
                // afterwards.
                if(url!=null&&!url.equals("")){
                    Bitmap bmp = BitmapFactory.decodeStream(new java.net.URL(url).openStream());
                    // The thumbnail is scaled straight to a square, so logos that are not square
                    // are stretched.
                    thumbBmp = Bitmap.createScaledBitmap(bmp,SHAPE_STANDARD,SHAPE_STANDARD,true);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bmp.compress(Bitmap.CompressFormat.JPEG, SHAPE_STANDARD, stream);
                    byte[] byteArray = stream.toByteArray();
                    imageObject.imageData = byteArray;
                    bmp.recycle();
                }else{
                    Bitmap thumb = BitmapFactory.decodeResource(TeamieApplication.getAppContext().getResources(), R.drawable.team_logo_default);
                    thumbBmp = Bitmap.createScaledBitmap(thumb,SHAPE_STANDARD,SHAPE_STANDARD,true);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    thumb.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    byte[] byteArray = stream.toByteArray();
                    imageObject.imageData = byteArray;
                }

                webPage.setThumbImage(thumbBmp);
                webPage.identify = Utility.generateGUID();
                // The link uses the team's display id, not the team id that sendToServer reports.
                webPage.actionUrl = WeiBoUtil.SHARE_CLUB_LINK + teamModel.getTeamDisplayId();
                webPage.title = "这个 Club 不错: " + teamModel.getTeamName();
                // For a team named "Chess" with display id 123, 10 members and 5 followers, this
                // gives "Chess（Club ID: 123）10 位成员，5 人关注".
                webPage.description = teamModel.getTeamName() + "（Club ID: " + teamModel.getTeamDisplayId() + "）" + teamModel.getMemberSum() + " 位成员，" + teamModel.getFollowerSum() + " 人关注";
                webPage.defaultText = "来自Club的分享";
                // The thumbnail bitmap is also handed to the image object after imageData was
                // filled from the full logo.
                imageObject.setImageObject(thumbBmp);
                msg.imageObject = imageObject;
                msg.mediaObject = webPage;
           } catch (IOException e) {
               e.printStackTrace();
          }
            // After an IOException, the message is returned without its image and media objects
            // and is sent as it is.
            return msg;
    }
        /**
         * Sends the built message in the same way as the other share tasks. The isWeiboInstalled
         * value was captured when the task was created.
         */
        @Override
        protected void onPostExecute(WeiboMultiMessage msg) {
            super.onPostExecute(msg);
            // The transaction id is the current millisecond time.
            SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
            // 用transaction唯一标识一个请求
            request.transaction = String.valueOf(System.currentTimeMillis());
            request.multiMessage = msg;

            // 发送请求消息到微博，唤起微博分享界面
            if (isWeiboInstalled) {
                // When the client is installed but does not support the share API, only a toast is
                // shown.
                if (iWeiboShareAPI.isWeiboAppSupportAPI()) {
                    iWeiboShareAPI.sendRequest(activity, request);
                } else {
                    Toast.makeText(activity, "微博客户端不支持 SDK 分享或微博客户端未安装或微博客户端是非官方版本。", Toast.LENGTH_SHORT).show();
                }
            } else {
                // Web share flow with the stored token, or an empty string if there is none. A
                // token returned by the flow is saved.
                AuthInfo authInfo = new AuthInfo(activity, WeiBoUtil.sinaAppKey, WeiBoUtil.REDIRECT_URL, WeiBoUtil.SCOPE);
                Oauth2AccessToken accessToken = WeiBoUtil.readAccessToken(activity);
                String token = "";
                if (accessToken != null) {
                    token = accessToken.getToken();
                }
                iWeiboShareAPI.sendRequest(activity, request, authInfo, token, new WeiboAuthListener() {

                    @Override
                    public void onWeiboException(WeiboException arg0) {
                    }
                    @Override
                    public void onComplete(Bundle bundle) {
                        Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                        WeiBoUtil.writeAccessToken(activity, newToken);
                    }
                    @Override
                    public void onCancel() {
                    }
                });
            }
        }
    }

    /**
     * Background task for text feeds. The team logo, or the default drawable, is both the
     * thumbnail and the image. The title names the poster, or uses "我" when the feed belongs to
     * the current user. The description is the start of the text.
     */
    public static class shareTextFeed extends AsyncTask<Void,Void,WeiboMultiMessage>{
        Activity activity;
        WeiboMultiMessage msg;
        WebpageObject webPage;
        FeedModel feedModel;
        boolean isWeiboInstalled;
        IWeiboShareAPI iWeiboShareAPI;

        private shareTextFeed(Activity activity,WeiboMultiMessage msg,WebpageObject webPage,FeedModel feedModel,IWeiboShareAPI iWeiboShareAPI,boolean isWeiboInstalled){
            this.activity = activity;
            this.msg = msg;
            this.webPage = webPage;
            this.feedModel = feedModel;
            this.iWeiboShareAPI = iWeiboShareAPI;
            this.isWeiboInstalled = isWeiboInstalled;
        }

        @Override
        protected WeiboMultiMessage doInBackground(Void... params) {
            try {
                ImageObject imageObject = new ImageObject();
                Bitmap thumbBmp;
                // The null and empty check uses getTeamLogoUrl, while the download reads the
                // teamLogoUrl field directly.
                if(feedModel.getTeamLogoUrl()!=null&&!feedModel.getTeamLogoUrl().equals("")){
                    Bitmap bmp = BitmapFactory.decodeStream(new java.net.URL(feedModel.teamLogoUrl).openStream());
                    thumbBmp = Bitmap.createScaledBitmap(bmp,SHAPE_STANDARD,SHAPE_STANDARD,true);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    byte[] byteArray = stream.toByteArray();
                    imageObject.imageData = byteArray;
                    bmp.recycle();
                }else{
                    Bitmap thumb = BitmapFactory.decodeResource(TeamieApplication.getAppContext().getResources(), R.drawable.team_logo_default);
                    thumbBmp = Bitmap.createScaledBitmap(thumb,SHAPE_STANDARD,SHAPE_STANDARD,true);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    thumb.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    byte[] byteArray = stream.toByteArray();
                    imageObject.imageData = byteArray;
                }

                webPage.identify = Utility.generateGUID();
                // Compares the feed's user id with the logged-in user. The feed models built by
                // the shareFeedToWeiBo adapters do not copy the user id.
                if(PreferenceUtil.getCurrentUserId() == feedModel.getUserId()){
                    webPage.title = "我在 " + feedModel.teamName + " 说..."  ;
                }else{
                    webPage.title = feedModel.getUserName() + "在 " + feedModel.teamName + " 说...";
                }

                // Keeps at most the first 64 characters. A 100-character post is cut to 64, and a
                // 20-character post is kept whole.
                webPage.description = feedModel.feedContent.substring(0,Math.min(64,feedModel.feedContent.length()));
                webPage.actionUrl = WeiBoUtil.SHARE_FEED_LINK + feedModel.feedId;
                webPage.defaultText = "来自Club的分享";
                webPage.setThumbImage(thumbBmp);

                imageObject.setImageObject(thumbBmp);
                msg.imageObject = imageObject;
                msg.mediaObject = webPage;
            } catch (IOException e) {
                e.printStackTrace();
            }
            return msg;
        }
        /**
         * Same send path as the other share tasks: direct to the client when installed, web flow
         * with token storage otherwise.
         */
        @Override
        protected void onPostExecute(WeiboMultiMessage msg) {
            super.onPostExecute(msg);
            SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
            // 用transaction唯一标识一个请求
            request.transaction = String.valueOf(System.currentTimeMillis());
            request.multiMessage = msg;

            // 发送请求消息到微博，唤起微博分享界面
            if (isWeiboInstalled) {
                if (iWeiboShareAPI.isWeiboAppSupportAPI()) {
                    iWeiboShareAPI.sendRequest(activity, request);
                } else {
                    Toast.makeText(activity, "微博客户端不支持 SDK 分享或微博客户端未安装或微博客户端是非官方版本。", Toast.LENGTH_SHORT).show();
                }
            } else {
                AuthInfo authInfo = new AuthInfo(activity, WeiBoUtil.sinaAppKey, WeiBoUtil.REDIRECT_URL, WeiBoUtil.SCOPE);
                Oauth2AccessToken accessToken = WeiBoUtil.readAccessToken(activity);
                String token ="";
                if (accessToken != null) {
                    token = accessToken.getToken();
                }
                iWeiboShareAPI.sendRequest(activity, request, authInfo, token, new WeiboAuthListener() {
                    @Override
                    public void onWeiboException(WeiboException arg0) {
                    }
                    @Override
                    public void onComplete(Bundle bundle) {
                        Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                        WeiBoUtil.writeAccessToken(activity, newToken);
                    }
                    @Override
                    public void onCancel() {
                    }
                });
            }
        }
    }

    /**
     * Background task for image, picture and article feeds. It center-crops the first image or
     * cover to a 100x100 thumbnail. The title and description depend on feedType and type, and the
     * full image is compressed to at most 490 KB.
     */
    public static class shareImageFeed extends AsyncTask<Void,Void,WeiboMultiMessage>{
        Activity activity;
        WeiboMultiMessage msg;
        WebpageObject webPage;
        FeedModel feedModel;
        boolean isWeiboInstalled;
        IWeiboShareAPI iWeiboShareAPI;
        String url;
        int type;

        /**
         * Full constructor. type selects article parsing for feedType 4: 1 uses the full article
         * model and 2 uses the brief model.
         */
        private shareImageFeed(Activity activity,String url,WeiboMultiMessage msg,WebpageObject webPage,FeedModel feedModel,IWeiboShareAPI iWeiboShareAPI,boolean isWeiboInstalled,int type){
            this.activity = activity;
            this.msg = msg;
            this.webPage = webPage;
            this.feedModel = feedModel;
            this.iWeiboShareAPI = iWeiboShareAPI;
            this.isWeiboInstalled = isWeiboInstalled;
            this.url = url;
            this.type = type;
        }

        /**
         * Leaves type at 0. For feedType 4 neither article branch then runs, so the title and
         * description are not set.
         */
        private shareImageFeed(Activity activity,String url,WeiboMultiMessage msg,WebpageObject webPage,FeedModel feedModel,IWeiboShareAPI iWeiboShareAPI,boolean isWeiboInstalled){
            this.activity = activity;
            this.msg = msg;
            this.webPage = webPage;
            this.feedModel = feedModel;
            this.iWeiboShareAPI = iWeiboShareAPI;
            this.isWeiboInstalled = isWeiboInstalled;
            this.url = url;
        }

        /**
         * Any IOException returns the message without its objects. A failed download decodes to a
         * null bitmap, and the crop then throws outside this catch.
         */
        @Override
        protected WeiboMultiMessage doInBackground(Void... params) {
            try {
                Bitmap bmp;
                // A null or empty URL falls back to the bundled default logo.
                if(url!=null&&!url.equals("")){
                    bmp = BitmapFactory.decodeStream(new java.net.URL(url).openStream());
                }else{ //没有图片地址时使用默认图片
                    bmp = BitmapFactory.decodeResource(TeamieApplication.getAppContext().getResources(), R.drawable.team_logo_default);
                }
                Bitmap bmp1;
                // Center-crops to a square in the same way as ShareSchool. For a 400x300 image the
                // crop is 300x300 at x = 50.
                if((double)bmp.getHeight()/bmp.getWidth()<1){
                    bmp1 = Bitmap.createBitmap(bmp, bmp.getWidth()/2-bmp.getHeight()/2 , 0, bmp.getHeight(), bmp.getHeight());
                }else{
                    bmp1 = Bitmap.createBitmap(bmp, 0 , bmp.getHeight()/2-bmp.getWidth()/2, bmp.getWidth(), bmp.getWidth());
                }
                Bitmap bmp2 = Bitmap.createScaledBitmap(bmp1,SHAPE_STANDARD,SHAPE_STANDARD,true);

                webPage.identify = Utility.generateGUID();

                // Only feedType 4 is treated as an article here. The shareFeedToWeiBo dispatcher
                // sends every type other than 1, 2 and 3 to this task.
                if(feedModel.feedType == 4){
                    // Full article: the description is the first 64 characters of the first
                    // content entry. If that entry is null, the description becomes the poster
                    // name, the friendly review time and the team name.
                    if(type == 1){
                        FeedContentModel.ArticleFeedContentModel feedContent = new Gson().fromJson(feedModel!=null?feedModel.feedContent:null, FeedContentModel.ArticleFeedContentModel.class);
                        webPage.title = feedContent.title;
                        webPage.description= feedContent.content.get(0)!=null?feedContent.content.get(0).substring(0,Math.min(64,feedContent.content.get(0).length())):feedModel.getUserName() + CommonUtil.getFriendlyTime(feedModel.getReviewTime()) + " 发在 " + feedModel.getTeamName();
                    }else if(type == 2){
                        // Brief article: the brief is used when present. Otherwise the description
                        // is built from the poster ("我 " for the current user), the friendly
                        // review time and the team name.
                        FeedContentModel.ArticleBriefFeedContentModel articleContent = new Gson().fromJson(feedModel.feedContent, FeedContentModel.ArticleBriefFeedContentModel.class);
                        webPage.title = articleContent.title;
                        webPage.description=articleContent.brief==null?(feedModel.userId == PreferenceUtil.getCurrentUserId()?"我 " : feedModel.getUserName()) + CommonUtil.getFriendlyTime(feedModel.getReviewTime()) + " 发在 " + feedModel.getTeamName():articleContent.brief;
                    }
                }else{
                    // Every feed that is not an article gets the same "来自 <team> 的图片" description.
                    // Only the title varies.
                    webPage.description="来自 "+ feedModel.getTeamName() + " 的图片";
                    // For picture feeds, the title is the first 64 characters of the caption, or
                    // "分享图片" when there is no caption.
                    if(feedModel.feedType == 3){
                        PictureFeedContentModel pictureFeedContentModel = new Gson().fromJson(feedModel.feedContent, PictureFeedContentModel.class);
                        if(pictureFeedContentModel.txt!=null&&!pictureFeedContentModel.txt.equals("")){
                            webPage.title ="" + pictureFeedContentModel.txt.substring(0,Math.min(64,pictureFeedContentModel.txt.length()));
                        }else{
                            webPage.title = "分享图片";
                        }
                    }else if(feedModel.feedType == 2){
                        // For image-text feeds, the title is the first 64 characters of the first
                        // pair's text. If that text is null or empty, the title becomes the
                        // poster, time and team.
                        FeedContentModel.ImageTextPair[] imageTextPairs = new Gson().fromJson(feedModel.feedContent, FeedContentModel.ImageTextPair[].class);
                        if(imageTextPairs[0].txt!=null&&!imageTextPairs[0].txt.equals("")){
                            webPage.title="" + imageTextPairs[0].txt.substring(0,Math.min(64,imageTextPairs[0].txt.length()));
                        }else{
                            webPage.title =(feedModel.userId == PreferenceUtil.getCurrentUserId()?"我 " : feedModel.getUserName()) + CommonUtil.getFriendlyTime(feedModel.getReviewTime()) + " 发在 " + feedModel.getTeamName();
                        }
                    }else{
                        // Any other non-article type uses the poster, time and team title.
                        webPage.title = (feedModel.userId == PreferenceUtil.getCurrentUserId()?"我 " : feedModel.getUserName()) + CommonUtil.getFriendlyTime(feedModel.getReviewTime()) + " 发在 " + feedModel.getTeamName();
                    }
                }

                // The link is the feed-link prefix followed by the feed id.
                webPage.actionUrl = WeiBoUtil.SHARE_FEED_LINK  + feedModel.feedId;
                webPage.defaultText = "来自Club的分享";
                webPage.setThumbImage(bmp2);

                ImageObject imageObject = new ImageObject();
                imageObject.identify = Utility.generateGUID();

                ByteArrayOutputStream stream = new ByteArrayOutputStream();

                // Compression starts at quality 100 and is lowered by the loop below.
                int compressRatio = 100;
                bmp.compress(Bitmap.CompressFormat.JPEG, compressRatio, stream);//第一次压缩
                // The result of this call is discarded; the loop condition reads the size again.
                stream.toByteArray();


                    // Repeats until the JPEG is at most 501760 bytes or the quality reaches 0.
                    while(stream.toByteArray().length > 490 * 1024 && compressRatio > 0){ //压缩到 490KB 以内
                        // Integer division: 1200000 bytes gives a ratio of 2, so the quality goes
                        // from 100 to 90.
                        final double  imageRatio =  stream.toByteArray().length/(490*1024);
                        stream.reset();

                        //加速压缩速度用的
                        if(imageRatio>=5){
                            // At 5 times the limit or more, quality drops by 30 percent. From 2 to
                            // 4 times it drops by 10 percent. Below that it falls by 10 points
                            // down to 10, then by 5 percent with truncation to 0.
                            compressRatio = (int) (compressRatio * 0.7);
                        }else if(imageRatio>=2){
                            compressRatio = (int) (compressRatio * 0.9);
                        }else if (compressRatio > 0) {
                            if (compressRatio > 10) {
                                compressRatio -= 10;
                            } else {
                                compressRatio = (int) (compressRatio * 0.95);
                            }
                        }
                        bmp.compress(Bitmap.CompressFormat.JPEG, compressRatio, stream);
                    }
                    // The uncropped image bytes become imageData. bmp2 is kept because the web
                    // page holds it as its thumbnail.
                    byte[] byteArray = stream.toByteArray();
                    imageObject.imageData = byteArray;
                    bmp1.recycle();
                    bmp.recycle();
                    msg.imageObject = imageObject;
                    msg.mediaObject = webPage;

            } catch (IOException e) {
                e.printStackTrace();
            }
            return msg;
        }
        /**
         * Same send path as the other share tasks. isWeiboInstalled was captured when the task was
         * constructed.
         */
        @Override
        protected void onPostExecute(WeiboMultiMessage msg) {
            super.onPostExecute(msg);
            SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
            // 用transaction唯一标识一个请求
            request.transaction = String.valueOf(System.currentTimeMillis());
            request.multiMessage = msg;

            // 发送请求消息到微博，唤起微博分享界面
            if (isWeiboInstalled) {
                if (iWeiboShareAPI.isWeiboAppSupportAPI()) {
                    iWeiboShareAPI.sendRequest(activity, request);
                } else {
                    Toast.makeText(activity, "微博客户端不支持 SDK 分享或微博客户端未安装或微博客户端是非官方版本。", Toast.LENGTH_SHORT).show();
                }
            } else {
                AuthInfo authInfo = new AuthInfo(activity, WeiBoUtil.sinaAppKey, WeiBoUtil.REDIRECT_URL, WeiBoUtil.SCOPE);
                Oauth2AccessToken accessToken = WeiBoUtil.readAccessToken(activity);
                String token ="";
                if (accessToken != null) {
                    token = accessToken.getToken();
                }
                iWeiboShareAPI.sendRequest(activity, request, authInfo, token, new WeiboAuthListener() {
                    @Override
                    public void onWeiboException(WeiboException arg0) {
                    }
                    @Override
                    public void onComplete(Bundle bundle) {
                        Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                        WeiBoUtil.writeAccessToken(activity, newToken);
                    }
                    @Override
                    public void onCancel() {
                    }
                });
            }
        }
    }

    /**
     * Background task for invite codes. The page always uses the bundled default logo, a fixed
     * link, and a title with the invite code appended. No network image is loaded.
     */
    public static class shareInviteCode extends AsyncTask<Void, Void, WeiboMultiMessage> {

        Activity activity;
        InviteCodeModel inviteCodeModel;
        WebpageObject mediaObject;
        WeiboMultiMessage weiboMessage;
        IWeiboShareAPI iWeiboShareAPI;

        public shareInviteCode(Activity activity, WeiboMultiMessage weiboMessage, WebpageObject mediaObject, InviteCodeModel inviteCodeModel, IWeiboShareAPI iWeiboShareAPI) {
            this.activity = activity;
            this.inviteCodeModel = inviteCodeModel;
            this.iWeiboShareAPI = iWeiboShareAPI;
            this.mediaObject = mediaObject;
            this.weiboMessage = weiboMessage;
        }

        /**
         * Fills the media object passed in, but builds and returns a new WeiboMultiMessage. The
         * message passed to the constructor stays empty.
         */
        @Override
        protected WeiboMultiMessage doInBackground(Void... params) {
            //1、设置对应的url
            mediaObject.identify = Utility.generateGUID();
            // The action URL is fixed and does not include the code; the code appears only in the
            // title.
            mediaObject.actionUrl = "http://invite.example";
            mediaObject.title = "上Club，找组织！Club 邀请码 " + inviteCodeModel.inviteCode;
            mediaObject.description = "班级 · 社团 · 情感 · 户外 · 同城 · 音乐 · 电影 · 读书 · 运动 · 生活";
            mediaObject.defaultText = "来自Club的分享";
            // The full default logo is encoded at quality 100 for imageData, and its 100x100
            // scaled copy is the thumbnail.
            Bitmap thumb = BitmapFactory.decodeResource(TeamieApplication.getAppContext().getResources(), R.drawable.team_logo_default);
            Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, SHAPE_STANDARD, SHAPE_STANDARD, true);
            mediaObject.setThumbImage(thumbBmp);

            // This local message hides the field of the same name, and it is the one onPostExecute
            // receives.
            WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
            ImageObject imageObject = new ImageObject();

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            thumb.compress(Bitmap.CompressFormat.JPEG, SHAPE_STANDARD, stream);
            byte[] byteArray = stream.toByteArray();
            imageObject.imageData = byteArray;

            weiboMessage.imageObject = imageObject;
            weiboMessage.mediaObject = mediaObject;
            return weiboMessage;
        }

        /**
         * Unlike the other share tasks, this one checks at post time whether the Weibo client is
         * installed.
         */
        @Override
        protected void onPostExecute(WeiboMultiMessage msg) {
            super.onPostExecute(msg);
            SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
            // 用transaction唯一标识一个请求
            request.transaction = String.valueOf(System.currentTimeMillis());
            request.multiMessage = msg;

            // 发送请求消息到微博，唤起微博分享界面
            if (iWeiboShareAPI.isWeiboAppInstalled()) {
                // An installed client that does not support the share API only gets a toast.
                if (iWeiboShareAPI.isWeiboAppSupportAPI()) {
                    iWeiboShareAPI.sendRequest(activity, request);
                } else {
                    Toast.makeText(activity, "微博客户端不支持 SDK 分享或微博客户端未安装或微博客户端是非官方版本。", Toast.LENGTH_SHORT).show();
                }
            } else {
                // Without the client, the web share flow runs with the stored token, or an empty
                // string. A token returned by the flow is saved.
                AuthInfo authInfo = new AuthInfo(activity, WeiBoUtil.sinaAppKey, WeiBoUtil.REDIRECT_URL, WeiBoUtil.SCOPE);
                Oauth2AccessToken accessToken = WeiBoUtil.readAccessToken(activity);
                String token = "";
                if (accessToken != null) {
                    token = accessToken.getToken();
                }
                iWeiboShareAPI.sendRequest(activity, request, authInfo, token, new WeiboAuthListener() {

                    @Override
                    public void onWeiboException(WeiboException arg0) {
                    }

                    @Override
                    public void onComplete(Bundle bundle) {
                        Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                        WeiBoUtil.writeAccessToken(activity, newToken);
                    }

                    @Override
                    public void onCancel() {
                    }
                });

            }

        }
    }

}
