/*
 * Wraps one ProgressDialog per instance: the constructor creates it with an indeterminate
 * "Loading..." message. showDialogue and dismissDialogue act only when the dialog exists and is in
 * the opposite state, and tearDown drops the dialog.
 */
package com.fennora.isop.helper;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

import com.android.volley.toolbox.Volley;

public class ProgressDialogueUtil {
    private ProgressDialog progressDialog;

    public ProgressDialogueUtil(Context context) {
        getDialogInstance(context);
    }

    public static ProgressDialogueUtil getInstance(Context context) {
        return new ProgressDialogueUtil(context);
    }

    public void dismissDialogue() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void getDialogInstance(Context context) {
        // The null check creates the dialog only on the first call, or again after tearDown, so a
        // repeat call keeps the existing message and listener.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            setProgressDialogueMsgTag(context, "Loading...", "");
        }
    }

    public ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    public void setProgressDialogueMsgTag(Context context, String msg, String requestTag) {
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(msg);
        progressDialog.setCanceledOnTouchOutside(false);
        // Back can cancel the dialog but a touch outside cannot, and cancelling fires the tag
        // listener below if one was set.
        progressDialog.setCancelable(true);

        // Only a non-empty tag installs a listener that passes it to Volley.newRequestQueue(context).cancelAll on cancel.
        // An empty tag leaves any earlier listener in place.
        if (!TextUtils.isEmpty(requestTag)) {
            progressDialog.setOnCancelListener(dialogInterface -> Volley.newRequestQueue(context).cancelAll(requestTag));
        }
    }

    public void showDialogue() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void tearDown() {
        // Afterwards showDialogue and dismissDialogue do nothing, but setProgressDialogueMsgTag
        // throws NullPointerException until getDialogInstance runs again.
        progressDialog = null;

    }
}
