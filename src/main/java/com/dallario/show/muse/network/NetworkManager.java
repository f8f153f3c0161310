/*
 * Sends app HTTP requests through one shared Volley queue that adds the app's basic headers, and
 * serves images from a small in-memory bitmap cache. It also downloads files to disk one at a
 * time. addFileDownloadTask records the source URL, appends the task and calls
 * proceedNextFileDownloadTask, which starts a background download for the head of the queue only
 * when none is running. Each download streams the response into the target file and broadcasts
 * percentage progress locally. When it ends, the callback hears of success or failure, the task
 * and its URL are dropped, and the next queued task starts.
 */
package com.dallario.show.muse.network;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.collection.LruCache;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpResponse;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageCache;
import com.android.volley.toolbox.Volley;
import com.beyondz.android.library.BZUtils;
import com.dallario.show.muse.main.AppManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class NetworkManager {

    private static final String DEBUG_TAG = "NetworkManager";

    /**
     * Negative status codes returned by isInternetConnected.
     */
    public static final int NO_INTERNET_CONNECTION = -10;
    public static final int INTERNET_CONNECTED = -20;

    /**
     * onDownloadTaskExisted is reported instead of queueing when a task with the same source URL
     * is already queued or running.
     */
    public static interface NetworkManagerCallback {
        public void onDownloadTaskCompleted(NetworkManager netManager, FileDownloadTask task);
        public void onDownloadTaskFailed(NetworkManager netManager, FileDownloadTask task);
        public void onDownloadTaskExisted(NetworkManager netManager, FileDownloadTask task);
    }

    private RequestQueue mRequestQueue;

    /**
     * Created lazily by getInstance and reused for every later caller.
     */
    private static NetworkManager sNetworkManager;

    /**
     * Source URLs of tasks that are queued or downloading, used for duplicate detection; the
     * synchronized wrapper makes each single add, contains or remove call synchronized.
     */
    private Set<String> mDownladingUrlSet;
    /**
     * The running task stays at index 0 until its onPostExecute removes it.
     */
    private Vector<FileDownloadTask> mDownloadTaskQueue;
    /**
     * Non-null while a download runs, which keeps downloads strictly one at a time.
     */
    private FileDownloadTask mDownloadingTask;

    private Context mContext;

    /**
     * Only the application context is kept, so the singleton holds no reference to the calling
     * activity or service.
     */
    public static NetworkManager getInstance(Context context) {
        if (sNetworkManager != null)
            return sNetworkManager;

        sNetworkManager = new NetworkManager(context.getApplicationContext());
        return sNetworkManager;
    }

    private ImageLoader mImageLoader;

    private NetworkManager(Context context) {
        mContext = context;

        // Turns off Volley's debug logging globally.
        VolleyLog.DEBUG = false;

        // Every request gets the app's basic headers; headers a request sets itself win.
        mRequestQueue = Volley.newRequestQueue(context, new HurlStack() {
            @Override
            public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError {
                // The basic headers are copied into a fresh map per request, so putAll changes
                // only the copy and never AppManager's map.
                HashMap<String, String> headers = new HashMap<String, String>(AppManager.getInstance(mContext).getBasicRequestHeaders());
                headers.putAll(additionalHeaders);
                return super.executeRequest(request, headers);
            }
        });

        mImageLoader = new ImageLoader(mRequestQueue, new ImageCache() {

            // The default sizeOf counts entries, so this holds up to 20 bitmaps whatever their
            // byte size.
            private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(20);

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                mCache.put(url, bitmap);
            }
            @Override
            public Bitmap getBitmap(String url) {
                return mCache.get(url);
            }
            public void invalidateBitmap(String url) {
            }
            public void clear() {
            }

        });

        mDownladingUrlSet = Collections.synchronizedSet(new HashSet<String>());
        mDownloadTaskQueue = new Vector<FileDownloadTask>();
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    public NetworkManagerCallback getCallback() {
        return mCallback;
    }

    /**
     * Only one callback is kept; setting a new one replaces the old, and null turns reporting off.
     */
    public void setCallback(NetworkManagerCallback mCallback) {
        this.mCallback = mCallback;
    }

    /**
     * May be null; every use checks for null first.
     */
    private NetworkManagerCallback mCallback;

    /**
     * Volley response caching is turned off before the request is queued; the app's basic headers
     * are added by the queue's HTTP stack.
     */
    public void startRequest(Request<?> request) {
        Log.d(DEBUG_TAG, "startRequest: " + request.getUrl() + " | " + request.getPriority());
        request.setShouldCache(false);
        mRequestQueue.add(request);
    }

    /**
     * Duplicates are judged by source path alone, so a second task for the same URL with a
     * different target path still gets onDownloadTaskExisted and is not queued. The URL is
     * recorded before queueing, so a repeat added during the download is caught.
     */
    public void addFileDownloadTask(FileDownloadTask task) {
        if (this.isDownloadTaskExists(task)) {
            if (mCallback != null)
                mCallback.onDownloadTaskExisted(this, task);
        } else {
            mDownladingUrlSet.add(task.getSourcePath());

            mDownloadTaskQueue.add(task);
            proceedNextFileDownloadTask();
        }
    }

    /**
     * Returning early while a task runs or the queue is empty makes repeated calls harmless; the
     * next task is started from onPostExecute.
     */
    private void proceedNextFileDownloadTask() {
        if (mDownloadingTask != null)
            return;
        if (mDownloadTaskQueue.size() == 0)
            return;

        mDownloadingTask = mDownloadTaskQueue.get(0);

        final AsyncTask<Void, Integer, Boolean> connectionTask = new AsyncTask<Void, Integer, Boolean>() {

            @Override
            protected void onPreExecute() {
                Log.d(DEBUG_TAG, "onPreExecute: " + mDownloadingTask.getSourcePath());
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                // Tasks without a progress action name get no broadcasts.
                if (BZUtils.isNullOrEmptyString(mDownloadingTask.getProgressNotification()))
                    return;

                Intent intent = new Intent();
                intent.setAction(mDownloadingTask.getProgressNotification());
                // "dataObject" carries the percentage; the task's progress object, if any, rides
                // along so receivers can tell which download it is.
                intent.putExtra("dataObject", values[0]);
                if (mDownloadingTask.getProgressObject() != null)
                    intent.putExtra("ProgressObject", (Serializable)mDownloadingTask.getProgressObject());
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            }

            @Override
            protected Boolean doInBackground(Void... arg0) {
                HttpURLConnection connection = null;
                InputStream inputStream = null;
                FileOutputStream targetOutputStream = null;
                boolean bSuccessful = false;

                try {
                    Log.v(DEBUG_TAG, "proceedNextFileDownloadTask: " + mDownloadingTask.getSourcePath());

                    URL url = new URL(mDownloadingTask.getSourcePath());
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    // do not use caches
                    connection.setUseCaches(false);
                    // The server host is sent as the Referer header of the file request.
                    String strPath = AppManager.getInstance(mContext).getServerHost();
                    connection.setRequestProperty("Referer", strPath);

                    final int KBYTE = 1024;
                    final int nBufferSize = KBYTE;
                    long nExpectedBytes = 0;
                    long nTotalReadBytes = 0;

                    // The response code is only logged; for an error status getInputStream below
                    // throws, which leaves the result false.
                    int responseCode = connection.getResponseCode();
                    Log.v(DEBUG_TAG, "responseCode: " + responseCode);

                    long contentLength = connection.getContentLength();
                    Log.v(DEBUG_TAG, "contentLength: " + contentLength);

                    Log.v(DEBUG_TAG, "getExpectedFileSize: " + mDownloadingTask.getExpectedFileSize());

                    // HttpURLConnection reports -1 when the server sends no length; the task's
                    // expected size is used instead if it has one. If both are -1, no progress is
                    // published.
                    if (contentLength == -1) {
                        if (mDownloadingTask.getExpectedFileSize() != -1)
                            contentLength = mDownloadingTask.getExpectedFileSize();
                    }

                    nExpectedBytes = contentLength;

                    inputStream = connection.getInputStream();
                    File file = new File(mDownloadingTask.getTargetPath());
                    // Missing parent folders are created; FileOutputStream then truncates any
                    // existing file at the target path.
                    file.getParentFile().mkdirs();
                    file.createNewFile();

                    targetOutputStream = new FileOutputStream(file);

                    byte[] buffer = new byte[nBufferSize];
                    int nBytesRead = 0;
                    while ((nBytesRead = inputStream.read(buffer)) != -1) {
                        targetOutputStream.write(buffer, 0, nBytesRead);
                        nTotalReadBytes += nBytesRead;
                        if (nExpectedBytes <= 0)
                            continue;
                        // The float cast avoids integer division: 512,000 of 2,048,000 bytes gives
                        // 0.25 * 100 = 25.
                        int nProgress = (int)((float)nTotalReadBytes / nExpectedBytes * 100); // 100%
                        Log.v(DEBUG_TAG, "totalBytesRead: " + nTotalReadBytes + " out of " + nExpectedBytes + "(" + nProgress + "/100");
                        publishProgress(nProgress);
                    }

                    // Reached only when the stream hits its end without an exception; any
                    // exception, such as a failed connection or file write, leaves this false.
                    bSuccessful = true;

                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    // Both streams are closed before the connection is disconnected, and a failing
                    // close does not stop the disconnect.
                    try {
                        if (targetOutputStream != null)
                            targetOutputStream.close();
                        if (inputStream != null)
                            inputStream.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    if (connection != null)
                        connection.disconnect();
                }

                return bSuccessful;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // onPostExecute runs on the main thread, and the callback gets the task before it
                // is removed from the queue.
                if (mCallback != null) {
                    Log.v(DEBUG_TAG, "NetworkManager.onPostExecute result -->" + result);
                    if (result)
                        mCallback.onDownloadTaskCompleted(NetworkManager.this, mDownloadingTask);
                    else
                        mCallback.onDownloadTaskFailed(NetworkManager.this, mDownloadingTask);
                }

                // Clearing the URL allows the same source to be downloaded again later.
                mDownladingUrlSet.remove(mDownloadingTask.getSourcePath());
                mDownloadTaskQueue.remove(mDownloadingTask);
                mDownloadingTask = null;

                proceedNextFileDownloadTask(); // continue task in queue
            }
        };

        // Uses the thread pool rather than AsyncTask's default serial executor; the
        // mDownloadingTask guard still allows only one download at a time.
        connectionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Checks the source path only, the same key addFileDownloadTask records.
     */
    public boolean isDownloadTaskExists(FileDownloadTask task) {
        boolean bExists = mDownladingUrlSet.contains(task.getSourcePath());
        return bExists;
    }

    /**
     * Builds a form-encoded query string: {"q": "a b"} becomes "q=a+b". Pair order follows HashMap
     * iteration, so it is not guaranteed to match insertion order.
     */
    public String encodeParams(HashMap<String, String> params) {
        StringBuilder encodedParams = new StringBuilder();
        try {
            for (String key : params.keySet()) {
                if (encodedParams.length() > 0) {
                    encodedParams.append("&");
                }
                encodedParams.append(URLEncoder.encode(key, "UTF-8"));
                encodedParams.append("=");
                encodedParams.append(URLEncoder.encode(params.get(key), "UTF-8"));
            }

        } catch (UnsupportedEncodingException ex) {
            // On this exception, whatever pairs were already appended are returned.
            ex.printStackTrace();
        }
        String encodedString = encodedParams.toString();
        return encodedString;
    }

    /**
     * Static helper that relies on the singleton, so getInstance must have been called first.
     */
    public static int isInternetConnected() {
        if (sNetworkManager.isNetworkAvailable()) {
            return INTERNET_CONNECTED;
        } else {
            Log.d(DEBUG_TAG, "No network available!");
            return NO_INTERNET_CONNECTION;
        }
    }

    /**
     * Returns true whenever an active network is reported, without checking whether it is actually
     * connected.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager conMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conMgr.getActiveNetworkInfo();
        return (info != null);
    }
}
