/*
 * Forces a logout unless justLogIn is set or no user is stored. It clears the stored user id and
 * disables push messages. It then starts MainActivity2 with the reset-pages flag, followed by
 * WelcomeActivity with forceLogout set to 1, each in a new task.
 */
package com.jalmevik.teamie.util;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.jalmevik.teamie.activity.MainActivity2;
import com.jalmevik.teamie.activity.WelcomeActivity;
import com.umeng.message.PushAgent;

import java.util.List;

public class JurisdictionUtil {
    private static boolean justLogIn = false;

    /**
     * Clears justLogIn, so the next ForceLogOut call goes ahead if a user is stored.
     */
    public static void setJustLogIn() {
        justLogIn = false;
    }

    public static void ForceLogOut(Context context) {
        ForceLogOut(context, 0);
    }

    public static void ForceLogOut(Context context, int type) {
        int userId = PreferenceUtil.getCurrentUserId();
        boolean justLoginLocal = justLogIn;
        // A stored id of -1 means nobody is logged in.
        if (justLogIn || PreferenceUtil.getCurrentUserId() == -1) {
            return;
        } else {
            // Clearing the id first makes any later call return at once.
            PreferenceUtil.setCurrentUserId(-1);
            PushAgent mPushAgent = PushAgent.getInstance(context);
            mPushAgent.disable();

            // Each start has its own try, so a failure in the first still lets the welcome screen
            // open. FLAG_ACTIVITY_NEW_TASK is needed because context may not be an Activity.
            try {
                Intent toMainPage = new Intent(context,
                        MainActivity2.class);
                toMainPage.putExtra("Flag", IntentType.ResetMainPages.getValue());
                toMainPage
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(toMainPage);
            } catch (ActivityNotFoundException | NullPointerException e) {
                ;
            }

            try {
                Intent WelcomePageIntent = new Intent(context,
                        WelcomeActivity.class);
                WelcomePageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                WelcomePageIntent.putExtra("forceLogout", 1);
                context.startActivity(WelcomePageIntent);
            } catch (ActivityNotFoundException | NullPointerException e) {
                ;
            }
        }
    }


    /**
     * @param context
     * @return 判断程序是否在栈顶
     */
    private static boolean isTopActivity(Context context)
    {
        ActivityManager am = (ActivityManager)context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        if(list.size()==0) return false;
        for(ActivityManager.RunningAppProcessInfo process:list)
        {
            if(process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && process.equals(context))
            {
                return true;
            }
        }
        return false;
    }

}
