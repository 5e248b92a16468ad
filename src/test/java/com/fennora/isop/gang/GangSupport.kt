package com.fennora.isop.gang

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.fennora.isop.R
import com.fennora.isop.StubBackend
import com.fennora.isop.adapter.ViewPagerAdapter
import com.fennora.isop.call
import com.fennora.isop.helper.PreferenceHelper
import com.fennora.isop.optimization.questionlist.adapter.ClassRoomAdapter
import com.fennora.isop.optimization.questionlist.model.Questions
import com.fennora.isop.optimization.questionlist.ui.OptimizeClassRoomFragment
import com.fennora.isop.retrofit.WebServiceModule
import com.fennora.isop.studygang.adapter.adapter.GangListAdapter
import com.fennora.isop.studygang.fragment.GangListFragment
import com.fennora.isop.studygang.model.GangData
import com.squareup.picasso.PicassoProvider
import okhttp3.MultipartBody
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import java.io.ByteArrayOutputStream

/** Starts the app's screens and destroys them after the test, so none stays on the app's bus. */
class Screens : ExternalResource() {
    private val started = ArrayList<ActivityController<out Activity>>()

    override fun before() {
        Robolectric.setupContentProvider(PicassoProvider::class.java, "com.fennora.isop.com.squareup.picasso")
    }

    override fun after() {
        started.reversed().forEach { runCatching { it.pause().stop().destroy() } }
    }

    fun <T : Activity> start(cls: Class<T>, intent: Intent? = null): T {
        val controller = Robolectric.buildActivity(cls, intent ?: Intent(RuntimeEnvironment.getApplication(), cls))
        started.add(controller)
        return controller.setup().get()
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> recreate(activity: T): T = started.first { it.get() === activity }.recreate().get() as T

    /** A fragment in a plain activity with the app's theme, laid out so its pages are built. */
    fun host(fragment: Fragment): AppCompatActivity {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        started.add(controller)
        controller.get().setTheme(R.style.AppTheme)
        val activity = controller.setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        fragment.requireView().laidOut()
        return activity
    }
}

fun <T : View> T.laidOut(): T {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 1920)
    shadowOf(Looper.getMainLooper()).idle()
    return this
}

fun token(): String = PreferenceHelper.getInstance(RuntimeEnvironment.getApplication())!!.getAuthToken()!!

fun gangService(token: String = token()) = WebServiceModule(token).studyGangService

/** A gang as the member with this token sees it, from the stub. */
fun gangOnServer(id: String, token: String = token()): GangData = call { gangService(token).getGangDetail(id).blockingFirst().gangData!! }

/** Posts into a gang as the member with this token, through the app's own ApiService. */
fun postIntoGang(token: String, gangId: String, title: String) = call {
    WebServiceModule(token).apiService.postYourQuestion(
        MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("subject", "Gang")
            .addFormDataPart("title", title).addFormDataPart("description", "About $title")
            .addFormDataPart("type", "gang").addFormDataPart("gang_id", gangId).build(), "questions")
}

/** The pages of a screen's ViewPager (StudyGangFragment, the gang profile). */
fun View.pages(pagerId: Int): ViewPagerAdapter = findViewById<ViewPager>(pagerId).adapter as ViewPagerAdapter

val GangListFragment.list: RecyclerView get() = requireView().findViewById(R.id.gangListRecyclerView)
val GangListFragment.adapter: GangListAdapter get() = list.adapter as GangListAdapter
fun GangListFragment.gangs(): List<GangData> = adapter.currentList?.toList() ?: emptyList()
fun GangListFragment.names(): List<String?> = gangs().map { it.gangName }
fun GangListFragment.members(): List<String> = gangs().map { "${it.requestedMemberFName}" }

val OptimizeClassRoomFragment.list: RecyclerView get() = requireView().findViewById(R.id.questionRecyclerView)
fun OptimizeClassRoomFragment.items(): List<Questions> = (list.adapter as ClassRoomAdapter).currentList?.toList() ?: emptyList()
fun OptimizeClassRoomFragment.titles(): List<String?> = items().map { it.qTitle }

/** The item view of the row at position, after a layout. */
fun RecyclerView.row(position: Int): View = laidOut().findViewHolderForAdapterPosition(position)!!.itemView
fun View.button(id: Int): Button = findViewById(id)
fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()

/** The text of the snackbar the screen shows, or null. */
fun Activity.snackbar(): String? = findViewById<TextView?>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

/** Picks the nth entry of the latest list dialog (FileUtil's chooser). */
fun chooseInLatestDialog(position: Int) {
    (ShadowDialog.getLatestDialog() as AlertDialog).listView.let { it.performItemClick(it, position, position.toLong()) }
}

/** The stub stopped: the app's calls fail to connect until comeBack. */
fun StubBackend.goDown(): Int = server.port().also { server.stop() }

/** A fresh stub on the same port that still knows the signed-in session's token. */
fun StubBackend.comeBack(port: Int, token: String, memberId: Int) {
    server = StubServer(port).start()
    val store = StubServer::class.java.getDeclaredField("store").apply { isAccessible = true }.get(server)
    @Suppress("UNCHECKED_CAST")
    val tokens = store.javaClass.getDeclaredField("tokens").apply { isAccessible = true }.get(store) as MutableMap<String, Int>
    tokens[token] = memberId
}

fun png(width: Int, height: Int): ByteArray = ByteArrayOutputStream().also {
    javax.imageio.ImageIO.write(java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", it)
}.toByteArray()

fun Activity.resultOf(): Int = shadowOf(this).resultCode

fun uri(s: String): Uri = Uri.parse(s)
