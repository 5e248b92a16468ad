/*
 * A stateless click listener that dismisses its dialog, used by showDialog's Context overload for
 * cancel.
 */
package com.fennora.isop.helper

import android.content.DialogInterface

internal object DismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
