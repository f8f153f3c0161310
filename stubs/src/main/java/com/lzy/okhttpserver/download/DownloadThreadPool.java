/* Stand-in for the lzy okhttpserver library (not served): holds the executor of the downloads,
 * three at a time. */
package com.lzy.okhttpserver.download;

import com.lzy.okhttpserver.task.ExecutorWithListener;

import java.util.concurrent.LinkedBlockingQueue;

public class DownloadThreadPool {
    private static final int POOL_SIZE = 3;

    private final ExecutorWithListener executor = new ExecutorWithListener(POOL_SIZE, new LinkedBlockingQueue<Runnable>());

    public ExecutorWithListener getExecutor() {
        return executor;
    }
}
