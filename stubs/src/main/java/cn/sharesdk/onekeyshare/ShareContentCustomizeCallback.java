/*
 * Stand-in for ShareSDK's OnekeyShare (cn.sharesdk, not served), plain: lets the caller adjust
 * what goes to one platform.
 */
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {

    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
