package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.UUID;

/**
 * Stand-in for ShareSDK's Platform: signs in to the platform with a token and user it makes for
 * the request, and answers through the listener on the main thread: authorize() with action 1,
 * showUser() with action 8 and the user's details. A test reads getDb().
 */
public class Platform {
    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_USER_INFOR = 8;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void authorize() {
        answer(ACTION_AUTHORIZING);
    }

    /**
     * Asks for the details of the signed-in user (account null), signing in first if needed.
     */
    public void showUser(String account) {
        // The account is ignored in this stub; ShareSDK asks about that account when it is not
        // null.
        answer(ACTION_USER_INFOR);
    }

    private void answer(final int action) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (db.token == null) {
                    String id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
                    db.token = name + "-" + UUID.randomUUID();
                    db.userId = id;
                    db.userName = name + " user " + id.substring(0, 6);
                    db.userIcon = "http://q.qlogo.cn/qqapp/" + id + "/100";
                }
                HashMap<String, Object> res = new HashMap<String, Object>();
                res.put("nickname", db.userName);
                res.put("figureurl_qq_2", db.userIcon);
                res.put("province", "");
                res.put("city", "");
                if (listener != null) {
                    listener.onComplete(Platform.this, action, res);
                }
            }
        });
    }
}
