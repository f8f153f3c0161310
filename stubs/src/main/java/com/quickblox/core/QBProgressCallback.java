/* Stand-in working replacement for QuickBlox 2.x (not served): progress of a file transfer with
 * the in-process QuickBlox server, in percent. */
package com.quickblox.core;

public interface QBProgressCallback {

    void onProgressUpdate(int progress);
}
