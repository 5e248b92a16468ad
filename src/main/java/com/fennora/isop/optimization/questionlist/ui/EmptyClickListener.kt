/*
 * A shared click listener whose onClick deliberately does nothing.
 */
package com.fennora.isop.optimization.questionlist.ui

import android.view.View

object EmptyClickListener : View.OnClickListener{
    override fun onClick(v: View?) {
        //empty click listener
    }
}
