/*
 * Posts a question with a PNG attached and opens its detail screen. A tap on the picture starts
 * GalleryActivity with the image URL the server stored. The test starts that activity with the
 * captured intent and checks for one page, the "1/1" label and a Picasso-loaded image.
 */
package com.fennora.isop.classroom

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.fennora.isop.R
import com.fennora.isop.StubBackend
import com.fennora.isop.activity.GalleryActivity
import com.fennora.isop.adapter.UrlGalleryAdapter
import com.fennora.isop.customviews.galleryview.GalleryView
import com.fennora.isop.optimization.questionlist.ui.OptimizedGiveAnswerActivity
import com.fennora.isop.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Job 11: a question's picture opened full screen. */
@RunWith(RobolectricTestRunner::class)
class GalleryTest {
    @get:Rule val backend = StubBackend()
    @get:Rule val screens = Screens()

    @Test
    fun theQuestionsPictureOpensInTheGallery() {
        backend.signIn("asha@example.com", "asha1234")
        // image = true adds the PNG as the "image" part of the post.
        val id = postQuestion("A question with a picture", image = true)
        val detail = screens.start(OptimizedGiveAnswerActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), OptimizedGiveAnswerActivity::class.java).putExtra("question_id", id))
        waitUntil { detail.findViewById<View>(R.id.questionDetailLayout).visibility == View.VISIBLE }
        detail.findViewById<View>(R.id.qImage).performClick()
        val opened = shadowOf(detail).nextStartedActivity
        // The intent carries the same URL that the server returns for the question's image.
        assertEquals(questionOnServer(id)!!.qQuestionImage, opened.getStringExtra("POSTED_IMAGE_URL"))

        val gallery = screens.start(GalleryActivity::class.java, opened)
        val pager = gallery.findViewById<GalleryView>(R.id.gallery)
        // A single URL gives the gallery adapter exactly one page.
        assertEquals(1, (pager.adapter as UrlGalleryAdapter).count())
        // The label reads as position out of total, here 1 of 1.
        assertEquals("1/1", gallery.findViewById<TextView>(R.id.tvLabel).text.toString())
        val image = pager.getChildAt(0) as ImageView
        // The drawable is checked by its simple class name. The wait ends once Picasso has put its
        // drawable in the view.
        waitUntil { image.drawable?.javaClass?.simpleName == "PicassoDrawable" }
    }
}
