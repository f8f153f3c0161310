/*
 * Stand-in for ShareSDK (cn.sharesdk, not served), plain: the result listener of a platform's
 * sign-in or share.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable throwable);

    void onCancel(Platform platform, int action);
}
