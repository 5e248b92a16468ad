/*
 * A stateless click listener that dismisses its dialog, used by showDialog's FragmentActivity
 * overload for cancel.
 */
package com.fennora.isop.helper

import android.content.DialogInterface

internal object DismissDialogClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
