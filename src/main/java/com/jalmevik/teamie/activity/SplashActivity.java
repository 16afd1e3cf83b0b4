/*
 * Routes the user from the launch screen each time it resumes. It goes to the welcome slides on
 * first login, to the welcome screen when no user id is stored, and otherwise to MainActivity2.
 * When the chat SDK helper has no stored chat id or password, it first logs in to the chat
 * service. A successful login stores the credentials, loads groups and conversations, and seeds
 * three fixed contact entries before opening the main screen. A login error or exception still
 * opens the main screen.
 */
package com.jalmevik.teamie.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.huanxin.Database.UserDao;
import com.huanxin.Util.DemoHXSDKHelper;
import com.huanxin.controller.HXSDKHelper;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.database.DatabaseVersionManager;
import com.jalmevik.teamie.manager.IconBadgeManager;
import com.jalmevik.teamie.model.HXUser;
import com.jalmevik.teamie.util.CommonUtil;
import com.jalmevik.teamie.util.IMUtil;
import com.jalmevik.teamie.util.PreferenceUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SplashActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The database upgrade runs on every creation, before any later step that reads stored
        // data.
        DatabaseVersionManager.DataBaseUpdate(this);
        MobclickAgent.updateOnlineConfig(this);
        MobclickAgent.setDebugMode(true);
    }

    @Override
    protected void onResume() {

        super.onResume();
        CommonUtil.whenOnResume(this);
        IconBadgeManager.setIconBadge(this);
        // Routing lives in onResume rather than onCreate, so it runs again each time this activity
        // comes back to the front.
        if (PreferenceUtil.getFirstLogin()) {
            Intent intent = new Intent(SplashActivity.this, WelcomeSlideActivity.class);
            startActivity(intent);
        } else {
            // A stored id of -1 means nobody is signed in; any other id takes the default branch.
            switch (PreferenceUtil.getCurrentUserId()) {
                case -1: {
                    Intent intent = new Intent(SplashActivity.this, WelcomeActivity.class);
                    startActivity(intent);
                }
                break;
                default: {
                    // The login step is skipped only when the stored chat id and password are both
                    // non-null and non-empty; if either is missing, a fresh login runs.
                    if (HXSDKHelper.getInstance().getHXId() != null && HXSDKHelper.getInstance().getPassword() != null
                            && !HXSDKHelper.getInstance().getHXId().equals("") && !HXSDKHelper.getInstance().getPassword().equals("")) {
                        Intent intent = new Intent(SplashActivity.this, MainActivity2.class);
                        startActivityForResult(intent, 0);
                    } else {
                        try {
                            // The chat credentials are built from the app's user id and password.
                            // They are final so the callback below can read them.
                            final String user = IMUtil.getUser(PreferenceUtil.getCurrentUserId());
                            final String pwd = IMUtil.getPwd(PreferenceUtil.getCurrentPassword());
                            // onError sends its navigation through runOnUiThread, while onSuccess
                            // starts the activity directly.
                            EMChatManager.getInstance().login(user, pwd, new EMCallBack() {

                                @Override
                                public void onSuccess() {

                                    // Credentials are stored only after a successful login, so the
                                    // next resume takes the direct branch above.
                                    HXSDKHelper.getInstance().setHXId(user);
                                    HXSDKHelper.getInstance().setPassword(pwd);
                                    EMGroupManager.getInstance().loadAllGroups();
                                    EMChatManager.getInstance().loadAllConversations();
                                    // If seeding the contacts throws, the chat session is logged
                                    // out on the UI thread. The main screen is still opened right
                                    // after.
                                    try {
                                        // 加载联系人列表
                                        initializeContacts();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                DemoHXSDKHelper.getInstance().logout(true, null);
                                            }
                                        });
                                    }
                                    Intent intent = new Intent(SplashActivity.this, MainActivity2.class);
                                    startActivityForResult(intent, 0);
                                }

                                @Override
                                public void onProgress(int progress, String status) {

                                }

                                @Override
                                public void onError(final int code, final String message) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent intent = new Intent(SplashActivity.this, MainActivity2.class);
                                            startActivityForResult(intent, 0);
                                        }
                                    });

                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            Intent intent = new Intent(SplashActivity.this, MainActivity2.class);
                            startActivityForResult(intent, 0);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a map keyed by username with three placeholder entries: notifications, group chat and
     * robot. Their labels come from string resources. The same map becomes the chat helper's
     * contact list and is saved through UserDao as a list. Iteration order is not fixed because
     * the map is a HashMap. Only the group and robot entries get an empty header.
     */
    private void initializeContacts() {

        Map<String, HXUser> userlist = new HashMap<String, HXUser>();
        // 添加user"申请与通知"
        HXUser newFriends = new HXUser();
        newFriends.setUsername("item_new_friends");
        String strChat = getResources().getString(R.string.Application_and_notify);
        newFriends.setNick(strChat);

        userlist.put("item_new_friends", newFriends);
        // 添加"群聊"
        HXUser groupHXUser = new HXUser();
        String strGroup = getResources().getString(R.string.group_chat);
        groupHXUser.setUsername("item_groups");
        groupHXUser.setNick(strGroup);
        groupHXUser.setHeader("");

        userlist.put("item_groups", groupHXUser);

        // 添加robot
        HXUser robotHXUser = new HXUser();
        String strRobot = getResources().getString(R.string.robot_chat);
        robotHXUser.setUsername("item_robots");
        robotHXUser.setNick(strRobot);
        robotHXUser.setHeader("");
        userlist.put("item_robots", robotHXUser);

        ((DemoHXSDKHelper) HXSDKHelper.getInstance()).setContactList(userlist);
        UserDao dao = new UserDao(this);
        List<HXUser> HXUsers = new ArrayList<HXUser>(userlist.values());
        dao.saveContactList(HXUsers);
    }

    @Override
    protected void onPause() {

        super.onPause();
        CommonUtil.whenOnPause(this);
    }

    @Override
    public void startActivity(Intent intent) {

        super.startActivity(intent);
        // Every activity started from here fades in over an unchanged splash.
        overridePendingTransition(R.anim.alpha_in, R.anim.no_anim);
    }

    @Override
    public void finish() {

        super.finish();
        // Finishing fades this screen out with no enter animation for the next one.
        overridePendingTransition(0, R.anim.alpha_out);
    }
}
