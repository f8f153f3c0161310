/*
 * Stand-in for ShareSDK (cn.sharesdk, not served), plain: the signed-in user a platform holds.
 */
package cn.sharesdk.framework;

public class PlatformDb {

    private String userId;
    private String token;

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    void putUser(String userId, String token) {
        this.userId = userId;
        this.token = token;
    }
}
