package com.fennora.isop.media

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.fennora.isop.MainActivity
import com.fennora.isop.helper.AppController
import com.fennora.isop.helper.AppText
import com.fennora.isop.helper.PreferenceHelper
import com.fennora.isop.retrofit.WebServiceModule
import com.squareup.picasso.PicassoProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/**
 * A fresh process of the app: its static flags cleared, and Picasso's provider (which Picasso.get()
 * needs, and Robolectric does not start) started.
 */
fun freshProcess() {
    AppController.isMessageDetail = false
    AppText.setNOTIFICATION_OPEN_FROM_SPLASH(false)
    Robolectric.setupContentProvider(PicassoProvider::class.java, "com.fennora.isop.com.squareup.picasso")
}

/** MainActivity as the signed-in app opens it. */
fun openMain(): MainActivity {
    freshProcess()
    return Robolectric.buildActivity(MainActivity::class.java).setup().get()
}

/** Lays the list out on a 1080x1920 screen, as a frame would, so its rows are bound. */
fun RecyclerView.layOut() {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 1920)
}

/** The bound row at an adapter position, scrolled to first. */
fun RecyclerView.row(position: Int): View {
    scrollToPosition(position)
    layOut()
    return findViewHolderForAdapterPosition(position)!!.itemView
}

/** The signed-in member's services, for reading the server's state as the app would. */
fun api() = WebServiceModule(PreferenceHelper.getInstance(RuntimeEnvironment.getApplication())!!.getAuthToken()!!)
