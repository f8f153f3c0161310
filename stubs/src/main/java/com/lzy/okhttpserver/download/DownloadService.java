/* Stand-in for the lzy okhttpserver library (not served): gives out the one download manager of
 * the app, built on the context given to OkHttpUtils.init. */
package com.lzy.okhttpserver.download;

import com.lzy.okhttputils.OkHttpUtils;

public class DownloadService {

    public static DownloadManager getDownloadManager() {
        return DownloadManager.getInstance(OkHttpUtils.getContext());
    }
}
