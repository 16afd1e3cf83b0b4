package com.jalmevik.teamie.manager;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalmevik.teamie.activity.MainActivity2;
import com.jalmevik.teamie.fragment.NotificationFragment;
import com.jalmevik.teamie.model.BadgeModel;
import com.jalmevik.teamie.util.CommonViewUtil;
import com.jalmevik.teamie.util.IMUtil;
import com.jalmevik.teamie.view.base.TMITextView;

/**
 * Sizes and places the red badge views; every method hides the badge for counts of zero or below
 * and shows it otherwise.
 */
public class BadgeDisplayManager {

    /**
     * 更新右下的小红豆数字.
     */
    @SuppressWarnings("deprecation")
    public static void updateBadge(Context context,TMITextView textView,int totalBadge){
        if(totalBadge > 0){
            textView.setVisibility(View.VISIBLE);

            // Text is capped at "999+" so the widest badge (30dp) still holds it.
            if(totalBadge<=999){
                textView.setText("" + totalBadge);
            }
            else{
                textView.setText("999+");
            }

            int h = CommonViewUtil.dp2Px(18);
            int w;
            int right_margin;
            // Width grows with digit count: 18dp for 1 digit, 24dp for 2, 30dp for 3 or more; the
            // right margin shrinks (10, 7, 4dp) as the badge widens.
            if(totalBadge < 10){
                w = CommonViewUtil.dp2Px(18);
                right_margin = CommonViewUtil.dp2Px(10);
            }
            else if(totalBadge < 100){
                w = CommonViewUtil.dp2Px(24);
                right_margin = CommonViewUtil.dp2Px(7);
            }else{
                w = CommonViewUtil.dp2Px(30);
                right_margin = CommonViewUtil.dp2Px(4);
            }

            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

            //上边的宽度分别是父layout宽度的1/5
            int ScreenWidth = wm.getDefaultDisplay().getWidth();

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
            // Puts the badge near the right edge of the first fifth of the screen, e.g. 1080px
            // wide at 3x density, 2 digits: 216 - 72 - 21 = 123px left margin.
            lp.setMargins(ScreenWidth / 5 - w - right_margin, 0, 0, 0);
            textView.setLayoutParams(lp);
        }else
            textView.setVisibility(View.INVISIBLE);
    }

    /**
     * 更新用户头像右上方的数字
     */
    @SuppressWarnings("deprecation")
    public static  void updateAvatarBadge(Context context,TMITextView textView,int totalBadge){
        if(totalBadge > 0){
            textView.setVisibility(View.VISIBLE);

            if(totalBadge<=999){
                textView.setText("" + totalBadge);
            }
            else{
                textView.setText("999+");
            }

            int h = CommonViewUtil.dp2Px(18);
            int w;
            if(totalBadge < 10){
                w = CommonViewUtil.dp2Px(18);
            }
            else if(totalBadge < 100){
                w = CommonViewUtil.dp2Px(24);
            }else{
                w = CommonViewUtil.dp2Px(30);
            }

            // Centres the badge on the point 54dp from the left: half the width is taken off the
            // margin.
            int margin = CommonViewUtil.dp2Px(54) - w/2;

            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
            lp.setMargins(margin, 0, 0, 0);
            textView.setLayoutParams(lp);
        }else
            textView.setVisibility(View.INVISIBLE);
    }

    /**
     * 更新在列表中头像下面的那部分数字。
     */
    public static void updateBadgeInList(Context context,TMITextView textView,int totalBadge){
        // Shows the raw count with no "999+" cap.
        if(totalBadge > 0){
            textView.setVisibility(View.VISIBLE);
            textView.setText("" + totalBadge);

            int vertical_margin = CommonViewUtil.dp2Px(27);
            int h = CommonViewUtil.dp2Px(18);
            int w;

            if(totalBadge < 10){
                w = CommonViewUtil.dp2Px(18);
            }
            else if(totalBadge < 100){
                w = CommonViewUtil.dp2Px(24);
            }else{
                w = CommonViewUtil.dp2Px(30);
            }

            // These layout params are built but never set on the view, so only visibility and text
            // change here.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
            lp.setMargins(0, vertical_margin, 0, 0);
        }else
            textView.setVisibility(View.INVISIBLE);
    }


    /**
     * 更改所有地方的badge.
     * @param context
     */
    @SuppressWarnings("deprecation")
    public static void updateAllBadge(Context context,TMITextView notificationBadge,ImageView chatRedDot,ImageView noticeRedDot,ImageView newsRedDot,BadgeModel badgeModel){
        if(notificationBadge != null) {
            // The bottom badge adds unread chat messages to the model total, so it can exceed the
            // sum of the model's own fields.
            int totalBadge = badgeModel.getTotalBadge() + IMUtil.getUnreadMsgCount();
            BadgeDisplayManager.updateBadge(context, notificationBadge,totalBadge);
        }

        if(noticeRedDot != null) {
            if (badgeModel.getNoticeBadge() > 0) {
                noticeRedDot.setVisibility(View.VISIBLE);
            } else {
                noticeRedDot.setVisibility(View.INVISIBLE);
            }
        }
        if(newsRedDot != null) {
            // The news dot reflects comment, like, new-member and new-follower counts, but not
            // notices.
            if (badgeModel.getCommentBadge() > 0 || badgeModel.getLikeBadge() > 0 || badgeModel.getNewMemberBadge() > 0 || badgeModel.getNewFollowerBadge() > 0) {
                newsRedDot.setVisibility(View.VISIBLE);
            } else {
                newsRedDot.setVisibility(View.INVISIBLE);
            }
        }

        if(chatRedDot != null) {
            int unreadCount = IMUtil.getUnreadMsgCount();
            if (unreadCount > 0) {
                chatRedDot.setVisibility(View.VISIBLE);
            } else {
                chatRedDot.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Reads static view fields, which may be null; each null view is skipped by the overload
     * above.
     */
    public static void updateAllBadge(Context context,BadgeModel badgeModel){
        updateAllBadge(context, MainActivity2.textViewNotificationRedDot,NotificationFragment.mRedDotChat,NotificationFragment.mRedDotNotice,NotificationFragment.mRedDotNews,badgeModel);
    }

    public static void updateAllBadge(Context context){
        updateAllBadge(context,BadgeManager.getBadge(context));
    }
}
