package com.fennora.isop.signin

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.fennora.isop.StubBackend
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.net.URI
import java.time.Duration
import java.util.Properties

/**
 * The start command: a stub server, then the app as Android starts it. The launcher activity of
 * the manifest is started with the launcher's intent, the clock runs, and each activity the shown
 * one starts is started in turn (the host's part), until one stays. Prints that screen and its
 * visible texts, and saves a screenshot to the build directory's screenshot.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStartTest {
    @get:Rule val backend = StubBackend()

    @Test
    fun start() {
        println("Stub server: " + backend.server.baseUrl())
        startProviders()
        val app = RuntimeEnvironment.getApplication()
        var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var controller: ActivityController<out Activity>
        var activity: Activity
        while (true) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<out Activity>
            controller = Robolectric.buildActivity(type, intent).setup()
            activity = controller.get()
            println("Started " + type.simpleName)
            var next: android.content.Intent? = null
            for (second in 1..10) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
                next = shadowOf(activity).nextStartedActivity
                if (next != null) break
            }
            intent = next ?: break
        }

        val decor = activity.window.decorView
        val shown = if (activity is FragmentActivity) shownFragments(activity.supportFragmentManager) else emptyList()
        println("Screen: " + activity.javaClass.simpleName + shown.joinToString("") { " > $it" })
        val texts = visibleTexts(decor)
        texts.forEach { println("  $it") }

        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val file = File(buildDir(), "screenshot.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: " + file.absolutePath)

        assertEquals("SignInSignUpActivity", activity.javaClass.simpleName)
        // The screen leaves the app's Otto bus when it goes, as the other tests expect.
        controller.pause().stop().destroy()
    }

    private fun shownFragments(fm: FragmentManager): List<String> = fm.fragments
        .filter { it.isVisible && it.view?.let(::onScreen) == true }
        .flatMap { f: Fragment -> listOf(f.javaClass.simpleName) + shownFragments(f.childFragmentManager) }

    private fun onScreen(view: View) = view.isShown && view.getGlobalVisibleRect(Rect())

    private fun visibleTexts(view: View): List<String> = when {
        !onScreen(view) -> emptyList()
        view is EditText -> listOf("[" + (view.text.ifEmpty { view.hint ?: "" }) + "]")
        view is TextView -> view.text.toString().trim().let { if (it.isEmpty()) emptyList() else listOf(it) }
        view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The build directory (target unless build.dir names another), where the resource APK of test_config.properties lies. */
    private fun buildDir(): File {
        val props = Properties()
        javaClass.classLoader!!.getResourceAsStream("com/android/tools/test_config.properties")!!.use { props.load(it) }
        return File(URI(props.getProperty("android_resource_apk"))).parentFile
    }
}
