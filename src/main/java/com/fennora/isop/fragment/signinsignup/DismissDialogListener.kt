/*
 * Shared, stateless click listener that dismisses the dialog it is given, whatever button index
 * arrives.
 */
package com.fennora.isop.fragment.signinsignup

import android.content.DialogInterface

internal class DismissDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        dialogInterface.dismiss()
    }

    companion object {
        val instance = DismissDialogListener()
    }
}
