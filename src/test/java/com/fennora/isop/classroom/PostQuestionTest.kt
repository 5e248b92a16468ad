/*
 * Drives posting a question from the tab host inside MainActivity, end to end under Robolectric.
 * The open helper signs in through the StubBackend rule, grants camera and storage permissions,
 * starts MainActivity, picks a dashboard icon and moves the tab pager to page 1, where the post
 * form is. The fill helper types the subject, title and description and answers the add-image
 * chooser. Each test then hands back a fake camera or gallery result and presses post. postedTo
 * then checks that the matching list fragment shows the new question first and that the pager went
 * back to page 0.
 */
package com.fennora.isop.classroom

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.viewpager.widget.ViewPager
import com.fennora.isop.MainActivity
import com.fennora.isop.R
import com.fennora.isop.StubBackend
import com.fennora.isop.fragment.ClassRoomTabFragment
import com.fennora.isop.fragment.PostYourQuestionFragment
import com.fennora.isop.optimization.questionlist.ui.OptimizeClassRoomFragment
import com.fennora.isop.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayInputStream
import java.io.File

/** Job 3: posting a question from the Post tab, with a picture, as MainActivity hosts the tabs. */
@RunWith(RobolectricTestRunner::class)
class PostQuestionTest {
    @get:Rule val backend = StubBackend()
    @get:Rule val screens = Screens()

    /**
     * In these tests icon 0 leads to a tab host whose post form is PostYourQuestionFragment, and
     * icon 1 to one whose form is PostITQuestionFragment. The permissions are granted before the
     * activity starts, so they already hold when the chooser's camera item is used.
     */
    private fun open(dashboardIcon: Int): Pair<MainActivity, ClassRoomTabFragment> {
        backend.signIn("asha@example.com", "asha1234")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val main = screens.start(MainActivity::class.java)
        main.dashBoardIconClicked(dashboardIcon)
        waitUntil { main.supportFragmentManager.findFragmentById(R.id.contentFrame) is ClassRoomTabFragment }
        val tabs = main.supportFragmentManager.findFragmentById(R.id.contentFrame) as ClassRoomTabFragment
        // Page 1 is the post form. postedTo later asserts that the pager is back on page 0 after a
        // post.
        tabs.requireView().findViewById<ViewPager>(R.id.signInSignUpViewpager).currentItem = 1
        frames()
        return main to tabs
    }

    /** Fills the Post tab and picks the chooser's item (0: camera, 1: gallery). */
    private fun fill(form: View, subject: String, title: String, description: String, chooserItem: Int) {
        form.findViewById<EditText>(R.id.etPostSubject).setText(subject)
        form.findViewById<EditText>(R.id.etPostTitle).setText(title)
        form.findViewById<EditText>(R.id.etPostDescription).setText(description)
        form.findViewById<Button>(R.id.btnPostAddImage).performClick()
        // The chooser is read as the latest dialog, so it must be the one opened by the click just
        // above. performItemClick needs a row view, a position and an id; all three here come from
        // the chooser index.
        val chooser = ShadowDialog.getLatestDialog() as AlertDialog
        chooser.listView.performItemClick(chooser.listView.adapter.getView(chooserItem, null, chooser.listView), chooserItem, chooserItem.toLong())
    }

    /**
     * Picks the child list whose QUESTION_TYPE argument equals type; first throws if there is
     * none. Waiting for the title at index 0 means new posts must appear at the top of that list.
     */
    private fun ClassRoomTabFragment.postedTo(type: String, title: String): OptimizeClassRoomFragment {
        val list = childFragmentManager.fragments.filterIsInstance<OptimizeClassRoomFragment>()
            .first { it.requireArguments().getString("QUESTION_TYPE") == type }
        waitUntil { list.items().firstOrNull()?.qTitle == title }
        assertEquals(0, requireView().findViewById<ViewPager>(R.id.signInSignUpViewpager).currentItem)
        return list
    }

    @Test
    fun aClassroomQuestionWithACameraPhotoIsPostedAndShownInTheListTab() {
        val (main, tabs) = open(0)
        // Registers an activity for ACTION_IMAGE_CAPTURE in the shadow package manager, so a
        // camera intent resolves in the test. The package and class exist only in this
        // registration.
        shadowOf(main.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.example.camera"; name = "Camera" } })
        // Matches the exact class rather than using is, so a subclass of PostYourQuestionFragment
        // in the same pager is not picked.
        val form = tabs.childFragmentManager.fragments.first { it.javaClass == PostYourQuestionFragment::class.java }.requireView()
        fill(form, "Chemistry", "What is a mole?", "How many particles are in one mole?", 0)

        val camera = shadowOf(main).nextStartedActivityForResult
        // The camera request must carry this request code; receiveResult below answers the request
        // recorded under it.
        assertEquals(9873, camera.requestCode)
        // The camera writes its photo into the file the app made for it.
        main.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.listFiles()!!.maxByOrNull { it.lastModified() }!!.writeBytes(PNG)
        // The result carries no data Intent, so the app has to read the picture from the file it
        // created itself.
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null)
        assertEquals(View.VISIBLE, form.findViewById<View>(R.id.ivPostImage).visibility)

        form.findViewById<Button>(R.id.btnPostQuestion).performClick()
        val posted = tabs.postedTo("other", "What is a mole?").items()[0]
        assertEquals("Chemistry", posted.qaSubject)
        assertEquals("How many particles are in one mole?", posted.qDescription)
        // The stored name ends in .jpg although PNG bytes were written, so the name comes from the
        // file the app made and not from the content.
        assertTrue(posted.qQuestionImage!!.endsWith(".jpg"))
        // After a successful post the form's title field must be cleared.
        assertEquals("", form.findViewById<EditText>(R.id.etPostTitle).text.toString())
    }

    @Test
    fun anItQuestionWithAGalleryPictureGoesToTheItRoom() {
        val (main, tabs) = open(1)
        val form = tabs.childFragmentManager.fragments.first { it.javaClass.simpleName == "PostITQuestionFragment" }.requireView()
        fill(form, "Networks", "What is a subnet mask?", "Why is 255.255.255.0 used?", 1)

        val gallery = shadowOf(main).nextStartedActivityForResult
        // The gallery request is expected under request code 1, unlike the camera's code.
        assertEquals(1, gallery.requestCode)
        val picked = Uri.parse("content://media/external/images/media/mask.png")
        // Serves the PNG bytes for the picked content Uri, so the app can open a stream on it when
        // it handles the result.
        shadowOf(main.contentResolver).registerInputStream(picked, ByteArrayInputStream(PNG))
        shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(picked))

        form.findViewById<Button>(R.id.btnPostQuestion).performClick()
        val posted = tabs.postedTo("IT", "What is a subnet mask?").items()[0]
        assertEquals("IT", posted.qCategory)
        // The stored image name keeps the last path segment of the picked Uri.
        assertTrue(posted.qQuestionImage!!.endsWith("mask.png"))
    }
}
