/*
 * Checks that a picture sent from another app becomes a post. share builds an image ACTION_SEND
 * for a content Uri whose PNG bytes are registered, and checks that exactly one manifest activity,
 * PostQuestionFromGallery, resolves it. It may add a gang id, starts that screen, fills and posts
 * the form, and requires the screen to finish with RESULT_OK. The test then reads the server's
 * lists to see where each post landed.
 */
package com.fennora.isop.classroom

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.fennora.isop.R
import com.fennora.isop.StubBackend
import com.fennora.isop.receiveintent.PostQuestionFromGallery
import com.fennora.isop.receiveintent.PostQuestionTaskView
import com.fennora.isop.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayInputStream

/** Job 10: a picture shared into the app from another app becomes a question, or a gang's post. */
@RunWith(RobolectricTestRunner::class)
class SharedIntoAppTest {
    @get:Rule val backend = StubBackend()
    @get:Rule val screens = Screens()

    private fun share(title: String, gangId: String?): PostQuestionFromGallery {
        val app = RuntimeEnvironment.getApplication()
        val picture = Uri.parse("content://com.example.photos/shared/$title.png")
        shadowOf(app.contentResolver).registerInputStream(picture, ByteArrayInputStream(PNG))
        val send = Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, picture)
        // single() fails if no activity or more than one activity handles the send intent.
        val target = app.packageManager.queryIntentActivities(send, 0).single()
        assertEquals(PostQuestionFromGallery::class.java.name, target.activityInfo.name)
        // Added after resolution. With a gang id the post must go to that gang's posts instead of
        // the question list.
        gangId?.let { send.putExtra("GANG_DATA", it) }

        // setClassName makes the intent explicit for the activity just resolved.
        val screen = screens.start(PostQuestionFromGallery::class.java, send.setClassName(app, target.activityInfo.name))
        // The screen must also implement PostQuestionTaskView.
        assertTrue(screen is PostQuestionTaskView)
        // The shared picture must already show when the screen opens, before any input.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.ivPostImage).visibility)
        screen.findViewById<EditText>(R.id.etPostSubject).setText("Shared")
        screen.findViewById<EditText>(R.id.etPostTitle).setText(title)
        screen.findViewById<EditText>(R.id.etPostDescription).setText("Look at this picture")
        screen.findViewById<Button>(R.id.btnPostQuestion).performClick()
        waitUntil { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        return screen
    }

    @Test
    fun aSharedPictureIsPostedAsAQuestionOrIntoTheGangGiven() {
        backend.signIn("asha@example.com", "asha1234")
        share("whiteboard", null)
        // first() is the newest question of type "other", the one just shared.
        val question = questionsOf("questions", "other").first()
        assertEquals("whiteboard", question.qTitle)
        assertTrue(question.qQuestionImage!!.endsWith("whiteboard.png"))

        share("gangboard", "2")
        val gangPost = questionsOf("gangs/2/posts").first()
        assertEquals("gangboard", gangPost.qTitle)
        // A post into a gang is stored with category "gang".
        assertEquals("gang", gangPost.qCategory)
        assertTrue(gangPost.qQuestionImage!!.endsWith("gangboard.png"))
    }
}
