/* Stand-in working replacement for QuickBlox 2.x (not served): a dialog (conversation) of the
 * in-process QuickBlox server, known by its id; its history is kept by the server. */
package com.quickblox.chat.model;

public class QBDialog {

    private String mDialogId;

    public QBDialog(String dialogId) {
        mDialogId = dialogId;
    }

    public String getDialogId() {
        return mDialogId;
    }
}
