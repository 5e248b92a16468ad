package com.fennora.isop.classroom

import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.view.View
import com.fennora.isop.R
import com.fennora.isop.StubBackend
import com.fennora.isop.optimization.questionlist.ui.OptimizeClassRoomFragment
import com.fennora.isop.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Job 9: sharing a question's card as a screenshot through the app's FileProvider. */
@RunWith(RobolectricTestRunner::class)
class ShareTest {
    @get:Rule val backend = StubBackend()
    @get:Rule val screens = Screens()

    @Test
    fun theShareButtonSendsTheCardsScreenshotThroughTheFileProvider() {
        backend.signIn("asha@example.com", "asha1234")
        val list = OptimizeClassRoomFragment.newInstance(false, "questions", "", false, false, "other", "")
        val activity = screens.host(list)
        waitUntil { list.items().size == 2 }
        list.list.row(0).findViewById<View>(R.id.ivShare).performClick()

        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // getParcelableExtra returns null when the extra is missing, and !! then fails the test.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("image/*", send.type)
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content", uri.scheme)
        assertEquals("com.fennora.isop.provider", uri.authority)
        // Finds the screenshot by the Uri's last path segment directly inside external Pictures,
        // so the provider's Uri must end in the plain file name.
        val shot = File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), uri.lastPathSegment!!)
        assertTrue(shot.length() > 0)
    }
}
