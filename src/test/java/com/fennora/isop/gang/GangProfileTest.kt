/*
 * Drives the gang profile screen under Robolectric against a stub backend. Each test signs a
 * member in, starts the profile from a gang id or from a list row's intent, and waits for the
 * ViewPager adapter. It then takes the posts, members and requests fragments from pages 0, 1 and
 * 2. Assertions read the adapters' lists and the views they bind. They cross-check the server by
 * calling the same Retrofit services with the session token, waiting with waitUntil wherever a
 * result arrives after a network call.
 */
package com.fennora.isop.gang

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.fennora.isop.R
import com.fennora.isop.StubBackend
import com.fennora.isop.activity.GalleryActivity
import com.fennora.isop.adapter.ViewPagerAdapter
import com.fennora.isop.call
import com.fennora.isop.main.putUpload
import com.fennora.isop.optimization.questionlist.ui.OptimizeClassRoomFragment
import com.fennora.isop.profile.idleFor
import com.fennora.isop.receiveintent.PostQuestionFromGallery
import com.fennora.isop.retrofit.WebServiceModule
import com.fennora.isop.studygang.activity.StudyGangProfileActivity
import com.fennora.isop.studygang.adapter.viewholder.StudyGangListViewHolder
import com.fennora.isop.studygang.fragment.GangListFragment
import com.fennora.isop.studygang.fragment.StudyGangFragment
import com.fennora.isop.studygang.model.GangData
import com.fennora.isop.waitUntil
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream

/** A gang's profile: its header and tabs, requests and members, posts, and its pictures. */
@RunWith(RobolectricTestRunner::class)
class GangProfileTest {
    /**
     * Provides signIn, login and the stub server that gangOnServer, likesOf and postIntoGang query
     * with the stored token.
     */
    @get:Rule
    val backend = StubBackend()

    /**
     * Records every activity a test starts, hosts or recreates, so each is torn down afterwards;
     * recreate only finds activities that went through start.
     */
    @get:Rule
    val screens = Screens()

    /**
     * An intent carrying only the gang id; the first test also checks that a list row's intent
     * carries a parcelled GangData.
     */
    private fun profileIntent(gangId: String) =
        Intent(RuntimeEnvironment.getApplication(), StudyGangProfileActivity::class.java).putExtra("GANG_ID_FOR_API_CALL", gangId)

    /**
     * The nullable cast returns null until the profile has built its tabs, which is the condition
     * openProfile waits on.
     */
    private fun StudyGangProfileActivity.pages(): ViewPagerAdapter? =
        findViewById<androidx.viewpager.widget.ViewPager>(R.id.profileViewPage).adapter as ViewPagerAdapter?

    /** The profile opened with the gang id only, once the gang has loaded and its tabs are built. */
    private fun openProfile(gangId: String, intent: Intent = profileIntent(gangId)): StudyGangProfileActivity {
        val profile = screens.start(StudyGangProfileActivity::class.java, intent)
        // Each pass lays out the decor view and drains the main looper, so posted work that builds
        // the pager adapter gets to run before the check.
        waitUntil { profile.window.decorView.laidOut(); profile.pages() != null }
        // A last layout after the adapter appears measures the newly added pages, so their views
        // exist for the callers.
        profile.window.decorView.laidOut()
        return profile
    }

    /** Asha's Math Wizards, as its admin, once its members (Asha, Bilal) and requests (Chandni) have loaded. */
    private fun openAsAdmin(): Triple<StudyGangProfileActivity, GangListFragment, GangListFragment> {
        // Signing in before the start stores the token the profile's calls use.
        backend.signIn("asha@example.com", "asha1234")
        val profile = openProfile("1")
        // Pages are fixed by position: 1 holds members and 2 holds requests, and page 2 exists
        // only for the admin.
        val members = profile.pages()!!.getItem(1) as GangListFragment
        val requests = profile.pages()!!.getItem(2) as GangListFragment
        // Two members and one request are gang 1's starting counts; waiting on both keeps a
        // half-loaded list from being read.
        waitUntil { members.gangs().size == 2 && requests.gangs().size == 1 }
        return Triple(profile, members, requests)
    }

    /**
     * Tab labels in order; the requests label carries a pending count, as "Requests(1)", and reads
     * plain "Requests" once none remain.
     */
    private fun StudyGangProfileActivity.tabs(): List<String> =
        findViewById<TabLayout>(R.id.profileTabLayout).let { t -> (0 until t.tabCount).map { t.getTabAt(it)!!.text.toString() } }

    /**
     * Searches from the content root, so it works for GalleryActivity as well as the profile.
     */
    private fun Activity.header(id: Int) = findViewById<View>(android.R.id.content).text(id)

    /**
     * Question detail as the signed-in member sees it, including whether that member has liked it.
     */
    private fun likesOf(questionId: String) = call { WebServiceModule(token()).apiService.getQuestionDetailById(questionId).data }

    /** Confirms the delete entry of the latest popup menu, which shows the given title. */
    private fun confirmDeleteEntry(title: String) {
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        val delete = popup.menu.findItem(R.id.item_delete)
        // Only the admin's menus reach this entry; non-admins have the menu anchor hidden, as
        // aMemberWhoIsNotTheAdmin checks.
        assertTrue(delete.isVisible)
        assertEquals(title, delete.title.toString())
        // Fires the listener the shadow captured instead of a UI click, then accepts the
        // confirmation AlertDialog through its positive button.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(delete)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun theProfileShowsTheGangFromAListRowOrFromItsIdWithTheAdminsRequestCount() {
        backend.signIn("asha@example.com", "asha1234")
        // With these arguments the list holds exactly one gang for the admin, as the wait below
        // confirms.
        val created = GangListFragment.newInstance(false, "", "", "")
        val host = screens.host(created)
        waitUntil { created.gangs().size == 1 }
        created.list.row(0).performClick()
        // The shadow records the intent the row click started without launching it, so it can be
        // replayed below.
        val fromList = shadowOf(host).nextStartedActivity
        assertNotNull(fromList.getParcelableExtra<GangData>("GANG_DATA"))

        // Both entry paths must render the same header, so the full check runs once for each
        // intent.
        for (intent in listOf(fromList, profileIntent("1"))) {
            val profile = openProfile("1", intent)
            assertEquals("Math Wizards", profile.header(R.id.tvGangName))
            assertEquals("We solve calculus problems together.", profile.header(R.id.tvGangDescription))
            assertEquals("Created by : Asha Rahman", profile.header(R.id.tvCreatedBy))
            assertEquals("Gang Members : 2", profile.header(R.id.tvTotalMember))
            assertEquals("Total Posts : 1", profile.header(R.id.tvTotalPost))
            // The upload icon is visible for the admin; a plain member sees it GONE.
            assertEquals(View.VISIBLE, profile.findViewById<View>(R.id.ivUploadGangProfile).visibility)
            // The request count arrives after the header, so the tab label gets its own wait.
            waitUntil { profile.tabs().size == 3 && profile.tabs()[2] == "Requests(1)" }
            assertEquals(listOf("Gang Posts", "Gang Members", "Requests(1)"), profile.tabs())
        }
    }

    @Test
    fun theAdminApprovesAJoinRequestAndRemovesAMember() {
        // Puts a 4x4 PNG upload on the stub, which row 0's photo needs in order to load as a
        // PicassoDrawable below.
        backend.putUpload("seed-asha.jpg", png(4, 4))
        val (profile, members, requests) = openAsAdmin()
        assertEquals(listOf("Asha", "Bilal"), members.members())
        assertEquals(listOf("Chandni"), requests.members())

        // In the requests list the row's join button is the approve action, labelled Approve.
        val approve = requests.list.row(0).button(R.id.join)
        assertEquals("Approve", approve.text.toString())
        approve.performClick()
        // Approval moves the requester into members (2 to 3), empties the requests list and drops
        // the count from the tab label.
        waitUntil { members.gangs().size == 3 && requests.gangs().isEmpty() && profile.tabs()[2] == "Requests" }
        assertEquals(listOf("Asha", "Bilal", "Chandni"), members.members())

        members.list.row(1).findViewById<View>(R.id.navPopUpOption).performClick()
        confirmDeleteEntry("Remove Member")
        waitUntil { members.gangs().size == 2 }
        assertEquals(listOf("Asha", "Chandni"), members.members())
        assertEquals("Bilal Khan was removed from Math Wizards", ShadowToast.getTextOfLatestToast())
        // Reads the stub's count rather than the list: 3 after the approval minus 1 removed leaves
        // 2 on the server.
        assertEquals(2, gangOnServer("1").totalGangMember)

        // Chandni has no photo: the row that showed Asha's, bound again to her as a scroll does, shows the default.
        val photo = members.list.row(0).findViewById<ImageView>(R.id.ivProfileImage)
        // Idles until the loaded photo is in place, so the rebind below replaces a real image
        // instead of an empty view.
        waitUntil { idleFor(250); photo.drawable?.javaClass?.simpleName == "PicassoDrawable" }
        val row = members.list.findViewHolderForAdapterPosition(0) as StudyGangListViewHolder
        // Binding the same holder to position 1 mimics recycling; the default image must replace
        // the loaded one, not sit beside it.
        members.adapter.bindViewHolder(row, 1)
        assertEquals(R.drawable.general_profile, shadowOf(photo.drawable).createdFromResId)
        // Nor a member whose photo is missing altogether.
        photo.setImageDrawable(null)
        // Clearing the view first proves the bind itself sets the default when the image field is
        // null.
        row.bindTo(members.gangs()[0].copy(requestedMemberProfileImage = null))
        assertEquals(R.drawable.general_profile, shadowOf(photo.drawable).createdFromResId)
    }

    @Test
    fun anApprovalTheServerRefusesShowsItsMessageAndARefusedRemovalEndsTheLoading() {
        val (profile, members, requests) = openAsAdmin()
        // Both done meanwhile from another phone: Chandni approved, Bilal removed.
        call { gangService().perFormApprove("3", "1").blockingFirst() }
        // The screen still shows the stale request and member, so both actions below meet a server
        // that no longer matches.
        call { gangService().removeGangMember("2", "1").blockingFirst() }

        requests.list.row(0).button(R.id.join).performClick()
        waitUntil { profile.snackbar() != null }
        // The server's own message is shown in the snackbar rather than a generic one.
        assertEquals("There is no join request from this member.", profile.snackbar())

        members.list.row(1).findViewById<View>(R.id.navPopUpOption).performClick()
        confirmDeleteEntry("Remove Member")
        val spinner = members.requireView().findViewById<SwipeRefreshLayout>(R.id.gangSwipeSwipeRefreshLayout)
        // Drains the main looper on each pass so the refused removal's callback can clear the
        // refresh spinner.
        waitUntil { shadowOf(Looper.getMainLooper()).idle(); !spinner.isRefreshing }
    }

    @Test
    fun afterARotationAnApprovalRefreshesTheShownLists() {
        val turned = screens.recreate(openAsAdmin().first)
        // The new instance builds its own adapter, so the pages are looked up again from it.
        waitUntil { turned.window.decorView.laidOut(); turned.pages() != null }
        val (members, requests) = (1..2).map { turned.pages()!!.getItem(it) as GangListFragment }
        waitUntil { members.gangs().size == 2 && requests.gangs().size == 1 }
        requests.list.row(0).button(R.id.join).performClick()
        // The approval must reach the lists of the recreated screen.
        waitUntil { members.gangs().size == 3 && requests.gangs().isEmpty() }
    }

    @Test
    fun aMemberWhoIsNotTheAdminGetsNoRequestsTabNoUploadAndNoRemoveEntries() {
        backend.signIn("bilal@example.com", "bilal1234")
        val profile = openProfile("1")
        val posts = profile.pages()!!.getItem(0) as OptimizeClassRoomFragment
        val members = profile.pages()!!.getItem(1) as GangListFragment
        // Waiting on both lists ensures the rows checked below are bound.
        waitUntil { members.gangs().size == 2 && posts.items().size == 1 }
        // No requests tab for a non-admin: two tabs instead of three.
        assertEquals(listOf("Gang Posts", "Gang Members"), profile.tabs())
        assertEquals(View.GONE, profile.findViewById<View>(R.id.ivUploadGangProfile).visibility)
        assertEquals(View.GONE, profile.findViewById<View>(R.id.ivCoverImageEditCamera).visibility)
        // Both member rows hide the options anchor, so no remove entry can be reached.
        assertEquals(listOf(View.GONE, View.GONE), (0..1).map { members.list.row(it).findViewById<View>(R.id.navPopUpOption).visibility })
        assertEquals(View.GONE, posts.list.row(0).findViewById<View>(R.id.navPopUpOption).visibility)
    }

    @Test
    fun aMemberPostsIntoTheGangAndThePostsTabShowsIt() {
        backend.signIn("bilal@example.com", "bilal1234")
        // The Study Gang section, then another in its place: the gangs screen waits on the back stack without a view.
        val section = screens.host(StudyGangFragment()).supportFragmentManager
        // The gangs screen's fragment stays on the back stack without a view while the post flow
        // runs.
        section.beginTransaction().replace(android.R.id.content, Fragment()).addToBackStack(null).commit()
        section.executePendingTransactions()
        val profile = openProfile("1")
        val posts = profile.pages()!!.getItem(0) as OptimizeClassRoomFragment
        waitUntil { posts.items().size == 1 }

        profile.findViewById<View>(R.id.fabAdd).performClick()
        // The shadow records the for-result request instead of launching it; its code and gang id
        // extra are asserted as recorded.
        val request = shadowOf(profile).nextStartedActivityForResult
        assertEquals(206, request.requestCode)
        assertEquals(PostQuestionFromGallery::class.java.name, request.intent.component!!.className)
        assertEquals("1", request.intent.getStringExtra("GANG_DATA"))
        // The post screen is started by hand from that intent, because the shadow does not launch
        // it.
        val post = screens.start(PostQuestionFromGallery::class.java, request.intent)
        post.findViewById<EditText>(R.id.etPostSubject).setText("Calculus")
        post.findViewById<EditText>(R.id.etPostTitle).setText("Limits worksheet")
        post.findViewById<EditText>(R.id.etPostDescription).setText("Ten limits to try before Friday")
        post.findViewById<View>(R.id.btnPostQuestion).performClick()
        // Finishing is the sign that the post was sent and accepted.
        waitUntil { post.isFinishing }

        // Hands the post screen's result code back to the profile with no data, which makes the
        // posts tab reload.
        shadowOf(profile).receiveResult(request.intent, shadowOf(post).resultCode, null)
        waitUntil { posts.items().size == 2 }
        // Newest first: the new post sits above the existing one.
        assertEquals(listOf("Limits worksheet", "Group study schedule for this week"), posts.titles())
        assertEquals("1", posts.items()[0].gang?.gangId)
    }

    @Test
    fun theGangPostsTabListsLikesAndLetsTheAdminRemoveAMembersPost() {
        // Posted through the API as the member before the admin opens the profile, so the tab
        // loads two posts.
        postIntoGang(backend.login("bilal@example.com", "bilal1234").accessToken, "1", "Past papers to share")
        backend.signIn("asha@example.com", "asha1234")
        val profile = openProfile("1")
        val posts = profile.pages()!!.getItem(0) as OptimizeClassRoomFragment
        waitUntil { posts.items().size == 2 }
        assertEquals(listOf("Past papers to share", "Group study schedule for this week"), posts.titles())

        posts.list.row(1).findViewById<View>(R.id.ivLike).performClick()
        // The test reads question 5 for row 1's post; a count of 2 shows the like reached the
        // server.
        waitUntil { likesOf("5").qLikeCount == 2 }
        assertEquals(true, likesOf("5").questionAnswerIsLiked)

        posts.list.row(0).findViewById<View>(R.id.navPopUpOption).performClick()
        // The admin's remove entry on a member's post.
        confirmDeleteEntry("Remove Post")
        waitUntil { posts.items().size == 1 }
        assertEquals(listOf("Group study schedule for this week"), posts.titles())
        assertEquals("Question deleted successfully", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theGangPostsTabShowsTheFullScreenErrorWhenItsLoadFailsAndRetryLoadsThePosts() {
        backend.signIn("bilal@example.com", "bilal1234")
        // Taken while the server is up, so comeBack can register the same session again.
        val token = token()
        val mine = GangListFragment.newInstance(false, "", "", "joined")
        val host = screens.host(mine)
        waitUntil { mine.names() == listOf("Math Wizards") }
        mine.list.row(0).performClick()
        val opened = shadowOf(host).nextStartedActivity

        // Stops the stub but keeps its port, so the new server answers at the same address.
        val port = backend.goDown()
        // Opened from the row's intent while the server is down, so the posts load fails and shows
        // the error view.
        val profile = openProfile("1", opened)
        val posts = profile.pages()!!.getItem(0) as OptimizeClassRoomFragment
        val retry = posts.requireView().findViewById<View>(R.id.retryLoadingButton)
        waitUntil { retry.visibility == View.VISIBLE }
        assertEquals("Something went wrong", posts.requireView().text(R.id.errorMessageTextView))

        // The fresh stub knows no sessions; comeBack maps the saved token to member id 2 so the
        // retried request is accepted.
        backend.comeBack(port, token, 2)
        retry.performClick()
        waitUntil { posts.items().size == 1 }
        assertEquals(listOf("Group study schedule for this week"), posts.titles())
        // A successful retry hides the error view again.
        assertEquals(View.GONE, retry.visibility)
    }

    /** Picks a picture from the gallery through FileUtil's chooser, opened by a click on the view. */
    private fun pickFromGallery(profile: StudyGangProfileActivity, viewId: Int, picture: String, bytes: ByteArray) {
        profile.findViewById<View>(viewId).performClick()
        // Entry 1 of the chooser is taken as the gallery, which the ACTION_PICK check confirms.
        chooseInLatestDialog(1)
        val pick = shadowOf(profile).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        val picked = uri(picture)
        // Registers the bytes under the picked URI, so the app's content resolver reads them when
        // it opens the picture.
        shadowOf(profile.contentResolver).registerInputStreamSupplier(picked) { ByteArrayInputStream(bytes) }
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(picked))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theAdminUploadsTheLogoThenTheBannerEachWithOnlyItsOwnPicture() {
        backend.signIn("asha@example.com", "asha1234")
        val profile = openProfile("1")

        pickFromGallery(profile, R.id.flProfile, "content://com.android.providers.media.documents/document/image%3A41", png(40, 30))
        waitUntil { ShadowToast.getTextOfLatestToast() == "Gang image updated successfully" }
        // The stored name must end in image_41.jpg, matching the 41 in the picked URI.
        assertTrue(gangOnServer("1").gangLogo!!, gangOnServer("1").gangLogo!!.endsWith("image_41.jpg"))

        pickFromGallery(profile, R.id.frCoverImage, "content://com.android.providers.media.documents/document/image%3A42", png(80, 20))
        waitUntil { ShadowToast.getTextOfLatestToast() == "Gang banner updated successfully" }
        val gang = gangOnServer("1")
        assertTrue(gang.gangBanner!!, gang.gangBanner!!.endsWith("image_42.jpg"))
        // The logo still ends in image_41, so the banner upload left it untouched.
        assertTrue(gang.gangLogo!!, gang.gangLogo!!.endsWith("image_41.jpg"))

        // A file that is no picture is not sent.
        pickFromGallery(profile, R.id.frCoverImage, "content://com.android.providers.media.documents/document/image%3A43", "no picture".toByteArray())
        // No request is expected, so there is nothing to wait on; a fixed idle precedes the check
        // that the banner is unchanged.
        idleFor(250)
        assertTrue(gangOnServer("1").gangBanner!!.endsWith("image_42.jpg"))
    }

    @Test
    fun aMemberViewsTheLogoAndTheBannerFullScreen() {
        backend.signIn("bilal@example.com", "bilal1234")
        val profile = openProfile("1")
        val gang = gangOnServer("1")

        // For a member, tapping the logo opens it full screen instead of a chooser.
        profile.findViewById<View>(R.id.flProfile).performClick()
        val logo = shadowOf(profile).nextStartedActivity
        assertEquals(GalleryActivity::class.java.name, logo.component!!.className)
        assertEquals(gang.gangLogo, logo.getStringExtra("POSTED_IMAGE_URL"))
        val gallery = screens.start(GalleryActivity::class.java, logo)
        // A single image is labelled 1/1.
        assertEquals("1/1", gallery.header(R.id.tvLabel))

        profile.findViewById<View>(R.id.frCoverImage).performClick()
        val banner = shadowOf(profile).nextStartedActivity
        assertEquals(gang.gangBanner, banner.getStringExtra("POSTED_IMAGE_URL"))
        // No dialog appeared during the test, so neither tap offered the member a chooser.
        assertNull(ShadowDialog.getLatestDialog())
    }
}
