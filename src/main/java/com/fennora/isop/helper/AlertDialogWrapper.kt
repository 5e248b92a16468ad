/*
 * Builds and shows alert dialogs. Each one's positive button calls
 * DialogListener.positiveButtonClicked and its negative button, labelled with R.string.cancel,
 * only dismisses. The Context overload always adds the cancel button. The FragmentActivity
 * overload can also set an icon and leave the cancel button out.
 */
package com.fennora.isop.helper

import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.Drawable
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.fennora.isop.R

fun showDialog(
    context: Context,
    title: String,
    message: String,
    positiveButtonTitle: String,
    dialogListener: DialogListener
) {
    // The dialog is created but not shown, so title, message and buttons are set on it before
    // show().
    val dialog = AlertDialog.Builder(context).create()
    dialog.setTitle(title)
    dialog.setMessage(message)
    dialog.setButton(
        DialogInterface.BUTTON_POSITIVE,
        positiveButtonTitle
    ) { _, _ -> dialogListener.positiveButtonClicked() }
    dialog.setButton(
        DialogInterface.BUTTON_NEGATIVE,
        context.getString(R.string.cancel),
        DismissClickListener
    )
    dialog.show()
}

fun showDialog(
    context: FragmentActivity,
    title: String,
    message: String,
    positiveButtonTitle: String,
    dialogListener: DialogListener,
    drawable: Drawable? = null,
    showCancelButton: Boolean = true
) {
    val dialog = AlertDialog.Builder(context).create()
    // With a null drawable, no icon is set.
    if (drawable != null)
        dialog.setIcon(drawable)
    dialog.setTitle(title)
    dialog.setMessage(message)
    dialog.setButton(
        DialogInterface.BUTTON_POSITIVE,
        positiveButtonTitle
    ) { _, _ -> dialogListener.positiveButtonClicked() }
    // When showCancelButton is false, the dialog has only the positive button.
    if (showCancelButton) {
        dialog.setButton(
            DialogInterface.BUTTON_NEGATIVE,
            context.getString(R.string.cancel),
            DismissDialogClickListener
        )
    }
    dialog.show()
}
