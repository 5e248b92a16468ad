package com.fennora.isop.classroom

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.fennora.isop.R
import com.fennora.isop.StubBackend
import com.fennora.isop.call
import com.fennora.isop.helper.PreferenceHelper
import com.fennora.isop.optimization.questionlist.adapter.ClassRoomAdapter
import com.fennora.isop.optimization.questionlist.model.Questions
import com.fennora.isop.optimization.questionlist.ui.OptimizeClassRoomFragment
import com.fennora.isop.retrofit.WebServiceModule
import com.squareup.picasso.PicassoProvider
import com.fennora.isop.helper.eventbus.BusProvider
import com.fennora.isop.helper.eventbus.DecreasePointEvent
import com.fennora.isop.helper.eventbus.SwitchTabAfterQuestionPost
import com.squareup.otto.Subscribe
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import org.robolectric.android.controller.ActivityController

/** Starts the app's screens and destroys them after the test, so none stays on the app's bus. */
class Screens : ExternalResource() {
    private val started = ArrayList<ActivityController<out Activity>>()

    override fun before() {
        // Picasso takes its context from its provider, which the manifest declares.
        Robolectric.setupContentProvider(PicassoProvider::class.java, "com.fennora.isop.com.squareup.picasso")
        // FileProvider keeps the roots it read, and each test has other external directories.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    override fun after() {
        started.reversed().forEach { runCatching { it.pause().stop().destroy() } }
    }

    fun <T : Activity> start(cls: Class<T>, intent: Intent? = null): T {
        val controller = Robolectric.buildActivity(cls, intent ?: Intent(RuntimeEnvironment.getApplication(), cls))
        started.add(controller)
        return controller.setup().get()
    }

    /** A fragment in a plain activity with the app's theme. */
    fun host(fragment: Fragment): AppCompatActivity {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        started.add(controller)
        controller.get().setTheme(R.style.AppTheme)
        val activity = controller.setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return activity
    }
}

/** A 1x1 PNG. */
val PNG: ByteArray = java.util.Base64.getDecoder()
    .decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==")

/** Collects what the app posts on its bus. */
class BusEvents {
    val events = ArrayList<Any>()
    @Subscribe fun decrease(e: DecreasePointEvent) { events.add(e) }
    @Subscribe fun switchTab(e: SwitchTabAfterQuestionPost) { events.add(e) }
    fun register() = apply { BusProvider.getInstance().register(this) }
    fun unregister() = BusProvider.getInstance().unregister(this)
}

fun token(): String = PreferenceHelper.getInstance(RuntimeEnvironment.getApplication())!!.getAuthToken()!!

/** Posts the parts to live/api/v1/url as the signed-in member, through the app's own ApiService. */
fun post(url: String, vararg parts: Pair<String, String>, image: Boolean = false) = call {
    val body = MultipartBody.Builder().setType(MultipartBody.FORM)
    parts.forEach { body.addFormDataPart(it.first, it.second) }
    if (image) body.addFormDataPart("image", "photo.png", PNG.toRequestBody("image/png".toMediaType()))
    WebServiceModule(token()).apiService.postYourQuestion(body.build(), url)
}

/** Posts a question; returns its id. */
fun postQuestion(title: String, type: String = "other", image: Boolean = false): String =
    post("questions", "subject" to "Test", "title" to title, "description" to "About $title", "type" to type, image = image)
        .let { questionsOf("questions", type).first { q -> q.qTitle == title }.qId!! }

/** Page 1 of a question, answer or reply list, through the app's ClassRoomService. */
fun questionsOf(url: String, type: String = ""): List<Questions> =
    call { WebServiceModule(token()).classRoomService.getQuestionList(url, 100, type, 1).blockingFirst().questions }

fun questionOnServer(id: String): Questions? =
    call { runCatching { WebServiceModule(token()).apiService.getQuestionDetailById(id).data }.getOrNull() }

/** Stops the stub server: the app's calls fail until up(). */
fun StubBackend.down() = server.stop()

/** The stub server answers again, on its port and with its state. */
fun StubBackend.up() {
    server.start()
}

/** Lets the frames run, then lays the list out at a phone's size, binding its visible rows. */
fun RecyclerView.laidOut(): RecyclerView {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    requestLayout()
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 1920)
    return this
}

val OptimizeClassRoomFragment.adapter: ClassRoomAdapter
    get() = requireView().findViewById<RecyclerView>(R.id.questionRecyclerView).adapter as ClassRoomAdapter

val OptimizeClassRoomFragment.list: RecyclerView
    get() = requireView().findViewById(R.id.questionRecyclerView)

/** The loaded items, read without making the list load more. */
fun OptimizeClassRoomFragment.items(): List<Questions> = adapter.currentList?.snapshot() ?: emptyList()

/** The view holder's item view of the row at position, scrolled to and laid out. */
fun RecyclerView.row(position: Int): View = rowOrNull(position)!!

fun RecyclerView.rowOrNull(position: Int): View? {
    scrollToPosition(position)
    return laidOut().findViewHolderForAdapterPosition(position)?.itemView
}

/** Lets the main looper's clock run on, so frames (layout passes) and delayed posts run. */
fun frames() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
