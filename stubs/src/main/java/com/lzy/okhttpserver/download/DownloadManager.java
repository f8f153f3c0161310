/* Stand-in for the lzy okhttpserver library (not served): downloads over okhttp into the app's
 * files dir ("download"), resumes from the bytes already on disk with a Range header, reports
 * state, lengths and speed to each task's listener on the main thread, and keeps its task list
 * across restarts (a task cut off by the end of the process comes back paused). */
package com.lzy.okhttpserver.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lzy.okhttpserver.listener.DownloadListener;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.request.BaseRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadManager {
    public static final int NONE = 0;
    public static final int WAITING = 1;
    public static final int DOWNLOADING = 2;
    public static final int PAUSE = 3;
    public static final int FINISH = 4;
    public static final int ERROR = 5;

    private static final String PREFS = "okhttpserver_download";
    private static final String KEY_TASKS = "tasks";
    private static final Pattern CONTENT_RANGE = Pattern.compile("bytes\\s+(\\d+)-(\\d+)/(\\d+)");

    private static DownloadManager instance;

    private final Context context;
    private final File targetFolder;
    private final SharedPreferences store;
    private final List<DownloadInfo> allTask = new CopyOnWriteArrayList<>();
    private final DownloadThreadPool threadPool = new DownloadThreadPool();
    private final Handler handler = new Handler(Looper.getMainLooper());

    static synchronized DownloadManager getInstance(Context context) {
        // One manager per application; a new application (a test's) gets its own.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new DownloadManager(context.getApplicationContext());
        }
        return instance;
    }

    private DownloadManager(Context context) {
        this.context = context;
        // This stub writes files to a "download" folder in the app's private files dir, while the
        // library by default writes to a download folder on external storage.
        targetFolder = new File(context.getFilesDir(), "download");
        // This stub keeps the task list as one JSON string in SharedPreferences, while the library
        // keeps its download tasks in an SQLite database.
        store = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        restore();
    }

    public DownloadThreadPool getThreadPool() {
        return threadPool;
    }

    /** The live list of every task, in the order they were added. */
    public List<DownloadInfo> getAllTask() {
        return allTask;
    }

    /** Adds a task for the request's url under taskKey, or starts the task of that key again (unless it is finished). */
    public void addTask(String taskKey, BaseRequest request, DownloadListener listener) {
        DownloadInfo info = getTask(taskKey);
        if (info == null) {
            info = new DownloadInfo(taskKey);
            info.setUrl(request.getUrl());
            info.setRequest(request);
            info.setTargetPath(new File(targetFolder, fileName(taskKey, request.getUrl())).getAbsolutePath());
            allTask.add(info);
        } else if (request != null) {
            info.setRequest(request);
        }
        if (listener != null) info.setListener(listener);
        if (info.getState() == FINISH && new File(info.getTargetPath()).exists()) {
            save();
            return;
        }
        start(info);
    }

    public void pauseTask(String taskKey) {
        DownloadInfo info = getTask(taskKey);
        if (info != null) pause(info);
    }

    /** Stops the task, drops it from the list and deletes its file. */
    public void removeTask(String taskKey) {
        DownloadInfo info = getTask(taskKey);
        if (info == null) return;
        synchronized (info) {
            if (info.task != null) info.task.cancel();
            info.task = null;
            info.setState(NONE);
        }
        allTask.remove(info);
        new File(info.getTargetPath()).delete();
        save();
    }

    public void pauseAllTask() {
        for (DownloadInfo info : allTask) {
            pause(info);
        }
    }

    public void startAllTask() {
        for (DownloadInfo info : allTask) {
            if (info.getState() != FINISH) start(info);
        }
    }

    public void removeAllTask() {
        for (DownloadInfo info : allTask) {
            removeTask(info.getTaskKey());
        }
    }

    private DownloadInfo getTask(String taskKey) {
        for (DownloadInfo info : allTask) {
            if (info.getTaskKey().equals(taskKey)) return info;
        }
        return null;
    }

    private void start(DownloadInfo info) {
        synchronized (info) {
            // Already queued or running.
            if (info.task != null) return;
            info.task = new DownloadTask(info);
            info.setState(WAITING);
            info.setNetworkSpeed(0);
        }
        save();
        postProgress(info);
        threadPool.getExecutor().execute(info.task);
    }

    private void pause(DownloadInfo info) {
        synchronized (info) {
            if (info.task == null) return;
            info.task.cancel();
            info.task = null;
            info.setState(PAUSE);
            info.setNetworkSpeed(0);
        }
        save();
        postProgress(info);
    }

    private static String fileName(String taskKey, String url) {
        String name = null;
        if (url != null) name = Uri.parse(url).getLastPathSegment();
        if (name == null || name.isEmpty()) name = "download";
        return taskKey.replaceAll("[^A-Za-z0-9._-]", "_") + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    private void postProgress(final DownloadInfo info) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                DownloadListener listener = info.getListener();
                if (listener != null) listener.onProgress(info);
            }
        });
    }

    private synchronized void save() {
        JSONArray tasks = new JSONArray();
        try {
            for (DownloadInfo info : allTask) {
                JSONObject task = new JSONObject();
                task.put("taskKey", info.getTaskKey());
                task.put("url", info.getUrl());
                task.put("targetPath", info.getTargetPath());
                task.put("state", info.getState());
                task.put("totalLength", info.getTotalLength());
                tasks.put(task);
            }
        } catch (JSONException e) {
            return;
        }
        store.edit().putString(KEY_TASKS, tasks.toString()).apply();
    }

    private void restore() {
        String saved = store.getString(KEY_TASKS, null);
        if (saved == null) return;
        try {
            JSONArray tasks = new JSONArray(saved);
            for (int i = 0; i < tasks.length(); i++) {
                JSONObject task = tasks.getJSONObject(i);
                DownloadInfo info = new DownloadInfo(task.getString("taskKey"));
                String url = task.optString("url", null);
                info.setUrl(url);
                if (url != null) info.setRequest(OkHttpUtils.get(url));
                info.setTargetPath(task.getString("targetPath"));
                info.setTotalLength(task.optLong("totalLength"));
                info.setDownloadLength(new File(info.getTargetPath()).length());
                int state = task.optInt("state");
                info.setState(state == WAITING || state == DOWNLOADING ? PAUSE : state);
                allTask.add(info);
            }
        } catch (JSONException e) {
            allTask.clear();
        }
    }

    /** One run of a task: from the bytes on disk to the end of the file, a pause, or an error. */
    class DownloadTask implements Runnable {
        private final DownloadInfo info;
        private volatile boolean canceled;
        private volatile Call call;

        DownloadTask(DownloadInfo info) {
            this.info = info;
        }

        void cancel() {
            canceled = true;
            threadPool.getExecutor().remove(this);
            Call running = call;
            if (running != null) running.cancel();
        }

        @Override
        public void run() {
            synchronized (info) {
                if (canceled) return;
                info.setState(DOWNLOADING);
            }
            postProgress(info);
            File file = new File(info.getTargetPath());
            file.getParentFile().mkdirs();
            long start = file.exists() ? file.length() : 0;
            Response response = null;
            OutputStream out = null;
            try {
                Request request = info.getRequest().generateRequest();
                if (start > 0) {
                    request = request.newBuilder().header("Range", "bytes=" + start + "-").build();
                }
                call = OkHttpUtils.getInstance().getOkHttpClient().newCall(request);
                if (canceled) return;
                response = call.execute();
                ResponseBody body = response.body();
                int code = response.code();
                boolean append;
                long total;
                if (code == 206) {
                    append = true;
                    Matcher range = CONTENT_RANGE.matcher(String.valueOf(response.header("Content-Range")));
                    if (range.find()) {
                        start = Long.parseLong(range.group(1));
                        total = Long.parseLong(range.group(3));
                    } else {
                        total = body.contentLength() < 0 ? -1 : start + body.contentLength();
                    }
                } else if (code == 416 && start > 0) {
                    // Nothing left past the bytes on disk.
                    info.setTotalLength(start);
                    info.setDownloadLength(start);
                    finish();
                    return;
                } else if (response.isSuccessful()) {
                    append = false;
                    start = 0;
                    total = body.contentLength();
                } else {
                    throw new IOException("HTTP " + code + " " + response.message());
                }
                info.setTotalLength(total);
                info.setDownloadLength(start);
                if (append) {
                    // Cuts a partial write past the range start, if any.
                    java.io.RandomAccessFile raf = new java.io.RandomAccessFile(file, "rw");
                    raf.setLength(start);
                    raf.close();
                }
                out = new FileOutputStream(file, append);
                InputStream in = body.byteStream();
                byte[] buffer = new byte[8192];
                long lastTime = SystemClock.elapsedRealtime();
                long lastLength = start;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (canceled) return;
                    out.write(buffer, 0, read);
                    info.setDownloadLength(info.getDownloadLength() + read);
                    long now = SystemClock.elapsedRealtime();
                    if (now - lastTime >= 500) {
                        info.setNetworkSpeed((info.getDownloadLength() - lastLength) * 1000 / (now - lastTime));
                        lastTime = now;
                        lastLength = info.getDownloadLength();
                        postProgress(info);
                    }
                }
                out.flush();
                if (total < 0) info.setTotalLength(info.getDownloadLength());
                finish();
            } catch (final IOException | RuntimeException e) {
                synchronized (info) {
                    if (canceled) return;
                    info.task = null;
                    info.setState(ERROR);
                    info.setNetworkSpeed(0);
                }
                save();
                postProgress(info);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        DownloadListener listener = info.getListener();
                        if (listener != null) listener.onError(info, e.getMessage(), e);
                    }
                });
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ignored) {
                    }
                }
                if (response != null) response.close();
            }
        }

        private void finish() {
            synchronized (info) {
                if (canceled) return;
                info.task = null;
                info.setState(FINISH);
                info.setNetworkSpeed(0);
            }
            save();
            postProgress(info);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    DownloadListener listener = info.getListener();
                    if (listener != null) listener.onFinish(info);
                }
            });
        }
    }
}
