/*
 * Stand-in for ShareSDK's OnekeyShare (cn.sharesdk, not served), plain: there is no platform
 * chooser; show() shares the content to every platform, each after the customize callback had
 * its say, which records it (ShareSDK.getLastShare) and reports completion to the platform's
 * listener.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

public class OnekeyShare {

    private final Platform.ShareParams params = new Platform.ShareParams();
    private ShareContentCustomizeCallback customizeCallback;
    private boolean ssoDisabled;

    public void disableSSOWhenAuthorize() {
        ssoDisabled = true;
    }

    public void setTitle(String title) {
        params.setTitle(title);
    }

    public void setText(String text) {
        params.setText(text);
    }

    public void setImageUrl(String imageUrl) {
        params.setImageUrl(imageUrl);
    }

    public void setUrl(String url) {
        params.setUrl(url);
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        this.customizeCallback = callback;
    }

    public void show(Context context) {
        for (Platform platform : ShareSDK.getPlatformList()) {
            Platform.ShareParams toShare = new Platform.ShareParams(params);
            if (customizeCallback != null) {
                customizeCallback.onShare(platform, toShare);
            }
            platform.share(toShare);
        }
    }
}
