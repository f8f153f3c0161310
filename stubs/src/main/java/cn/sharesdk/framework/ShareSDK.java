/*
 * Stand-in for ShareSDK (cn.sharesdk, not served), plain: hands out the platforms and keeps, in
 * memory, the last share per platform. setNextUser is for tests: the named platform's next
 * sign-in reports that user instead of failing.
 */
package cn.sharesdk.framework;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {

    private static final Map<String, Platform> platforms = new HashMap<String, Platform>();
    private static final Map<String, String[]> nextUsers = new HashMap<String, String[]>();
    private static final Map<String, Platform.ShareParams> lastShares = new HashMap<String, Platform.ShareParams>();

    public static synchronized Platform getPlatform(String name) {
        Platform platform = platforms.get(name);
        if (platform == null) {
            if (Wechat.NAME.equals(name)) {
                platform = new Wechat();
            } else if (SinaWeibo.NAME.equals(name)) {
                platform = new SinaWeibo();
            } else {
                return null;
            }
            platforms.put(name, platform);
        }
        return platform;
    }

    public static synchronized Platform[] getPlatformList() {
        return new Platform[]{getPlatform(Wechat.NAME), getPlatform(SinaWeibo.NAME)};
    }

    /** For tests: the next sign-in on platformName reports this user through onComplete. */
    public static synchronized void setNextUser(String platformName, String userId, String token, String userName) {
        nextUsers.put(platformName, new String[]{userId, token, userName});
    }

    static synchronized String[] takeNextUser(String platformName) {
        return nextUsers.remove(platformName);
    }

    static synchronized void recordShare(String platformName, Platform.ShareParams params) {
        lastShares.put(platformName, new Platform.ShareParams(params));
    }

    /** What was last shared to platformName, or null. */
    public static synchronized Platform.ShareParams getLastShare(String platformName) {
        return lastShares.get(platformName);
    }
}
