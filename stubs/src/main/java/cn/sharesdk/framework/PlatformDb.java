/*
 * Stand-in for ShareSDK (cn.sharesdk, not served), plain: the signed-in user a platform holds.
 */
package cn.sharesdk.framework;

public class PlatformDb {

    private String userId;
    private String token;
    private String userName;

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserName() {
        return userName;
    }

    void putUser(String userId, String token, String userName) {
        this.userId = userId;
        this.token = token;
        this.userName = userName;
    }
}
