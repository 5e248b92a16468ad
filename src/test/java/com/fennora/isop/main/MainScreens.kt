package com.fennora.isop.main

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.allenliu.badgeview.BadgeView
import com.fennora.isop.MainActivity
import com.fennora.isop.R
import com.fennora.isop.StubBackend
import com.fennora.isop.helper.PreferenceHelper
import com.fennora.isop.waitUntil
import org.robolectric.RuntimeEnvironment
import com.google.android.material.navigation.NavigationView
import com.squareup.picasso.PicassoProvider
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController

/**
 * Opens the app's screens for a test and destroys them afterwards, so no screen of an earlier test
 * stays registered on the app's one event bus.
 */
class Screens(private val backend: StubBackend) : ExternalResource() {
    private val opened = ArrayList<ActivityController<out Activity>>()

    /** Picasso takes its context from its provider, which the app's manifest declares. */
    override fun before() {
        Robolectric.setupContentProvider(PicassoProvider::class.java, "com.fennora.isop.com.squareup.picasso")
    }

    fun <T : Activity> open(type: Class<T>): T {
        val controller = Robolectric.buildActivity(type).setup()
        opened.add(controller)
        return controller.get()
    }

    /** Signs the member in and opens MainActivity once its dashboard banners have arrived. */
    fun main(email: String, password: String, before: (PreferenceHelper) -> Unit = {}): MainActivity {
        backend.signIn(email, password)
        before(PreferenceHelper.getInstance(RuntimeEnvironment.getApplication())!!)
        val main = open(MainActivity::class.java)
        waitUntil { main.findViewById<androidx.viewpager.widget.ViewPager>(R.id.sliderViewPager)?.adapter != null }
        return main
    }

    override fun after() {
        opened.reversed().forEach { runCatching { it.pause().stop().destroy() } }
    }
}

val MainActivity.header: View get() = findViewById<NavigationView>(R.id.navigationView).getHeaderView(0)

fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()

fun FragmentActivity.content() = supportFragmentManager.findFragmentById(R.id.contentFrame)

/** The count badge bound over an icon, if any: binding wraps the icon in a frame with the badge. */
fun badgeOn(icon: View): BadgeView? = (icon.parent as? ViewGroup)?.let { frame ->
    (0 until frame.childCount).map { frame.getChildAt(it) }.filterIsInstance<BadgeView>().firstOrNull()
}

/** Lays the list out and returns its row views. */
fun RecyclerView.rows(): List<View> {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 5000)
    return (0 until childCount).map { getChildAt(it) }
}

/** A field of the stub server's member record (its in-memory state), read for checks only. */
fun StubBackend.memberField(id: Int, field: String): Any? {
    val store = server.javaClass.getDeclaredField("store").apply { isAccessible = true }.get(server)
    val member = store.javaClass.getDeclaredMethod("member", Int::class.javaPrimitiveType).apply { isAccessible = true }.invoke(store, id)
    return member.javaClass.getDeclaredField(field).apply { isAccessible = true }.get(member)
}

/** Puts a file among the stub server's uploads (seed.json names pictures it does not hold). */
@Suppress("UNCHECKED_CAST")
fun StubBackend.putUpload(name: String, bytes: ByteArray) {
    val store = server.javaClass.getDeclaredField("store").apply { isAccessible = true }.get(server)
    (store.javaClass.getDeclaredField("uploads").apply { isAccessible = true }.get(store) as MutableMap<String, ByteArray>)[name] = bytes
}

/** A small real PNG picture. */
fun png(): ByteArray = java.io.ByteArrayOutputStream().also {
    javax.imageio.ImageIO.write(java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", it)
}.toByteArray()
