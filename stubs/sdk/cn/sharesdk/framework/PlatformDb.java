package cn.sharesdk.framework;

/**
 * Stand-in for ShareSDK's PlatformDb: the token and user a platform's sign-in gave.
 */
public class PlatformDb {
    String token;
    String userId;
    String userName;
    String userIcon;
    String userGender;

    public String getToken() {
        return token;
    }

    public String getUserGender() {
        return userGender;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}
