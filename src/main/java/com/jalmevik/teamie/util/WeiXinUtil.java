package com.jalmevik.teamie.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.jalmevik.teamie.R;
import com.jalmevik.teamie.TeamieApplication;
import com.jalmevik.teamie.model.FeedModel;
import com.jalmevik.teamie.model.InviteCodeModel;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import java.io.IOException;
import java.util.HashMap;

/**
 * WeChat sign-in and web-page shares through TeamieApplication.api. The sign-in answer and the
 * share results come back in wxapi/WXEntryActivity, which also calls the two OAuth links below.
 */
public class WeiXinUtil {
    public static final String SECRET = "YOUR_WEIXIN_APP_SECRET";
    // Not final, so that a test can point them at a local server.
    public static String ACCESS_TOKEN_LINK = "https://api.weixin.qq.com/sns/oauth2/access_token";
    public static String USERINFO_LINK = "https://api.weixin.qq.com/sns/userinfo";

    // WeChat takes a title of at most 512 bytes and a description of at most 1 KB.
    private static final int TITLE_LENGTH = 64;
    private static final int TEXT_LENGTH = 128;

    /**
     * Side of the square thumbnail in pixels.
     */
    private static final int SHAPE_STANDARD = 100;

    public static void loginWithWeiXin() {
        SendAuth.Req req = new SendAuth.Req();
        // snsapi_userinfo asks for a token that USERINFO_LINK accepts. snsapi_base would give only
        // the openid.
        req.scope = "snsapi_userinfo";
        TeamieApplication.api.sendReq(req);
    }

    /**
     * @param scene 1 朋友圈, 0 好友会话
     * @param type  ShareSDKUtil.getShareText 的文章格式: 1 完整文章, 2 文章摘要
     */
    public static void shareFeedToWeiXin(int scene, FeedModel feedModel, int type) {
        new ShareSchool(scene, ShareSDKUtil.getShareText(feedModel, TITLE_LENGTH, TEXT_LENGTH, type)).execute();
    }

    public static void shareInviteCodeToWeiXin(int scene, InviteCodeModel inviteCodeModel) {
        new ShareSchool(scene, ShareSDKUtil.getShareText(inviteCodeModel, TITLE_LENGTH, TEXT_LENGTH)).execute();
    }

    /**
     * 按 hashMap 中的 url、image、title、text 分享网页 (schools, and also feeds and invite codes).
     * The image is downloaded and cut to a square thumbnail off the main thread.
     */
    public static class ShareSchool extends AsyncTask<Void, Void, SendMessageToWX.Req> {
        int scene;
        HashMap<String, String> hashMap;

        /**
         * hashMap needs the keys url, title, text and image. A missing key leaves that field null.
         */
        public ShareSchool(int scene, HashMap<String, String> hashMap) {
            this.scene = scene;
            this.hashMap = hashMap;
        }

        @Override
        protected SendMessageToWX.Req doInBackground(Void... params) {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = hashMap.get("url");
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = hashMap.get("title");
            msg.description = hashMap.get("text");

            Bitmap bmp = null;
            try {
                // A missing or bad url, a network error or undecodable data all leave bmp null.
                bmp = BitmapFactory.decodeStream(new java.net.URL(hashMap.get("image")).openStream());
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (bmp == null) { //图片取不到时使用默认图片
                bmp = BitmapFactory.decodeResource(TeamieApplication.getAppContext().getResources(), R.drawable.team_logo_default);
            }
            Bitmap bmp1;
            // Centre-crop to a square of the shorter side. For example, 300x200 keeps x 50 to 250
            // at full height.
            if ((double) bmp.getHeight() / bmp.getWidth() < 1) {
                bmp1 = Bitmap.createBitmap(bmp, bmp.getWidth() / 2 - bmp.getHeight() / 2, 0, bmp.getHeight(), bmp.getHeight());
            } else {
                bmp1 = Bitmap.createBitmap(bmp, 0, bmp.getHeight() / 2 - bmp.getWidth() / 2, bmp.getWidth(), bmp.getWidth());
            }
            // Scaled, not cropped, so every source gives a 100 x 100 thumbnail.
            msg.setThumbImage(Bitmap.createScaledBitmap(bmp1, SHAPE_STANDARD, SHAPE_STANDARD, true));

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // 用transaction唯一标识一个请求
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = scene;
            return req;
        }

        @Override
        protected void onPostExecute(SendMessageToWX.Req req) {
            super.onPostExecute(req);
            TeamieApplication.api.sendReq(req);
        }
    }
}
