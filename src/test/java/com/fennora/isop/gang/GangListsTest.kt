/*
 * Tests StudyGangFragment, whose pager holds a question list for gang posts and three
 * GangListFragment pages, and standalone GangListFragment instances against StubBackend. The two
 * seeded accounts see different gangs: one is admin of Math Wizards and has joined Code Crafters,
 * and the other starts with only a request to Code Crafters. Join state is read from joinStatus (0
 * or 1) and the row's join button. A join from a profile reaches the list rows through
 * JoinClickEvent on the Otto bus from BusProvider, and page changes write the static
 * AppText.SEARCH_PAGE_SELECTED.
 */
package com.fennora.isop.gang

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.fennora.isop.R
import com.fennora.isop.StubBackend
import com.fennora.isop.call
import com.fennora.isop.helper.AppText
import com.fennora.isop.helper.eventbus.BusProvider
import com.fennora.isop.helper.eventbus.JoinClickEvent
import com.fennora.isop.optimization.questionlist.ui.OptimizeClassRoomFragment
import com.fennora.isop.studygang.activity.CreateStudyGangActivity
import com.fennora.isop.studygang.activity.StudyGangProfileActivity
import com.fennora.isop.studygang.adapter.viewholder.StudyGangListViewHolder
import com.fennora.isop.studygang.fragment.GangListFragment
import com.fennora.isop.studygang.fragment.StudyGangFragment
import com.fennora.isop.waitUntil
import com.squareup.otto.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The study gang screen: its tabs, the paged gang lists, joining and creating a gang. */
@RunWith(RobolectricTestRunner::class)
class GangListsTest {
    @get:Rule
    val backend = StubBackend()

    @get:Rule
    val screens = Screens()

    /**
     * Reads the pager adapter's item at position. Page 0 is cast to OptimizeClassRoomFragment and
     * pages 1 to 3 to GangListFragment.
     */
    private fun StudyGangFragment.page(position: Int) = requireView().pages(R.id.viewPager).getItem(position)

    /** Emily's All Gangs, loaded: Math Wizards, Code Crafters (requested) and Admission Warriors. */
    private fun emilysAllGangs(): Pair<AppCompatActivity, GangListFragment> {
        backend.signIn("emily@example.com", "emily1234")
        val all = GangListFragment.newInstance(false, "", "", "all")
        val host = screens.host(all)
        waitUntil { all.gangs().size == 3 }
        return host to all
    }

    @Test
    fun theFourTabsListGangPostsMyAllAndCreatedGangsAndPagingSetsTheSearchPage() {
        backend.signIn("asha@example.com", "asha1234")
        val gangs = StudyGangFragment()
        screens.host(gangs)
        val pages = gangs.requireView().pages(R.id.viewPager)
        // Tab order: gang posts, my gangs, all gangs, created gangs.
        assertEquals(listOf("Gang Posts", "My Gangs", "All Gangs", "Created Gangs"), (0 until pages.count).map { pages.getPageTitle(it) })
        val posts = gangs.page(0) as OptimizeClassRoomFragment
        val (mine, all, created) = (1..3).map { gangs.page(it) as GangListFragment }
        // One wait covers all four pages, since each loads on its own.
        waitUntil { posts.items().size == 2 && mine.gangs().isNotEmpty() && all.gangs().size == 3 && created.gangs().isNotEmpty() }
        assertEquals(listOf("Share your favourite algorithms book", "Group study schedule for this week"), posts.titles())
        assertEquals(listOf("Code Crafters"), mine.names())
        assertEquals(listOf("Math Wizards", "Code Crafters", "Admission Warriors"), all.names())
        assertEquals(listOf("Math Wizards"), created.names())

        val pager = gangs.requireView().findViewById<ViewPager>(R.id.viewPager)
        val fab = gangs.requireView().findViewById<View>(R.id.fabAddGang)
        // smoothScroll is false so the page change applies at once. SEARCH_PAGE_SELECTED is static
        // and keeps its value across tests, so each test that depends on it sets the page first.
        pager.setCurrentItem(2, false)
        assertEquals("all", AppText.SEARCH_PAGE_SELECTED)
        assertEquals(View.VISIBLE, fab.visibility)
        pager.setCurrentItem(0, false)
        assertEquals("gang_question", AppText.SEARCH_PAGE_SELECTED)
        assertEquals(View.GONE, fab.visibility)
    }

    @Test
    fun aGangListPagesByTenAndARefreshShowsANewGang() {
        backend.signIn("asha@example.com", "asha1234")
        // A second account's token creates the gangs, so they show in All Gangs but not among the
        // signed-in user's own.
        val farhan = backend.login("farhan@example.com", "farhan1234").accessToken
        (1..11).forEach { n -> call { gangService(farhan).createGang("Gang $n", "Gang number $n").blockingFirst() } }
        val all = GangListFragment.newInstance(false, "", "", "all")
        screens.host(all)
        // Binding the last rows of a page asks for the next one.
        waitUntil { all.list.laidOut(); all.gangs().size == 14 }
        // Gangs list oldest first, the seed and then creation order. 3 plus 11 gives 14, which is
        // more than the page of ten.
        assertEquals(listOf("Math Wizards", "Code Crafters", "Admission Warriors") + (1..11).map { "Gang $it" }, all.names())

        // Made after loading, so only the refresh can bring it in, as the 15th and last gang.
        call { gangService(farhan).createGang("Late Gang", "Made after the list loaded").blockingFirst() }
        val swipe = all.requireView().findViewById<SwipeRefreshLayout>(R.id.gangSwipeSwipeRefreshLayout)
        val pull = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (pull.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitUntil { all.list.laidOut(); all.gangs().size == 15 }
        assertEquals("Late Gang", all.names().last())
    }

    @Test
    fun aFailedFirstLoadShowsTheFullScreenErrorAndRetryLoadsTheList() {
        backend.signIn("asha@example.com", "asha1234")
        // The token is read while the backend is up, and goDown returns a port. Both go to
        // comeBack before the last retry.
        val token = token()
        val port = backend.goDown()
        val mine = GangListFragment.newInstance(false, "", "", "joined")
        screens.host(mine)
        val view = mine.requireView()
        val retry = view.findViewById<View>(R.id.retryLoadingButton)
        waitUntil { retry.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.errorMessageTextView).visibility)
        assertEquals("Something went wrong", view.text(R.id.errorMessageTextView))
        // A retry that fails again, over the empty list, shows the full-screen error again.
        retry.performClick()
        // Retry hides its button at once; the second failure must bring it back over the still
        // empty list.
        assertEquals(View.GONE, retry.visibility)
        waitUntil { retry.visibility == View.VISIBLE }

        backend.comeBack(port, token, 1)
        retry.performClick()
        // The "joined" list of this account holds only Code Crafters.
        waitUntil { mine.names() == listOf("Code Crafters") }
        assertEquals(View.GONE, view.findViewById<View>(R.id.errorMessageTextView).visibility)
        assertEquals(View.GONE, retry.visibility)
    }

    @Test
    fun joiningFromTheListAndFromAGangProfileOpenedFromItMarksTheRowsRequested() {
        backend.signIn("emily@example.com", "emily1234")
        val gangs = StudyGangFragment()
        val host = screens.host(gangs)
        val all = gangs.page(2) as GangListFragment
        waitUntil { all.gangs().size == 3 }
        // Only Code Crafters, row 1, starts as requested.
        assertEquals(listOf(0, 1, 0), all.gangs().map { it.joinStatus })

        // From the list: Admission Warriors, row 2.
        all.list.row(2).button(R.id.join).performClick()
        // A disabled button marks the request as sent; its text and the server's status follow.
        waitUntil { !all.list.row(2).button(R.id.join).isEnabled }
        assertEquals("REQUESTED", all.list.row(2).button(R.id.join).text.toString())
        assertEquals(1, gangOnServer("3").joinStatus)

        // From the profile of Math Wizards, opened from row 0.
        all.list.row(0).performClick()
        val opened = shadowOf(host).nextStartedActivity
        // The row's layout position goes to the profile in the LAYOUT_POSITION extra, so a join
        // there can update that row.
        assertEquals(0, opened.getIntExtra("LAYOUT_POSITION", -1))
        val profile = screens.start(StudyGangProfileActivity::class.java, opened)
        val join = profile.findViewById<Button>(R.id.join)
        join.performClick()
        waitUntil { !join.isEnabled }
        assertEquals(profile.getString(R.string.requested), join.text.toString())
        assertEquals(1, gangOnServer("1").joinStatus)
        // The join from the profile also updated row 0 of the list, so all three rows now read 1.
        assertEquals(listOf(1, 1, 1), all.gangs().map { it.joinStatus })
        assertEquals("REQUESTED", all.list.row(0).button(R.id.join).text.toString())
    }

    @Test
    fun aSecondJoinFromTheListThatFailsLeavesItsRowJoinable() {
        // Row 2 is joined successfully first, then the backend goes down before the tap on row 0.
        val (_, all) = emilysAllGangs()
        all.list.row(2).button(R.id.join).performClick()
        waitUntil { !all.list.row(2).button(R.id.join).isEnabled }

        backend.goDown()
        all.list.row(0).button(R.id.join).performClick()
        // The failure shows as the list's error row; the first join's answer is not applied here.
        waitUntil { all.adapter.itemCount == 4 }
        // Row 0 stays at 0 and enabled, and row 2 keeps the 1 from its successful join.
        assertEquals(listOf(0, 1, 1), all.gangs().map { it.joinStatus })
        assertTrue(all.list.row(0).button(R.id.join).isEnabled)
    }

    @Test
    fun aReusedRowOfAGangNotJoinedOffersJoinAndAJoinTheServerRefusesShowsItsMessage() {
        val (host, all) = emilysAllGangs()
        // The row that showed Code Crafters (requested), bound again to Admission Warriors as a scroll does.
        val reused = all.list.laidOut().findViewHolderForAdapterPosition(1)!!
        all.adapter.bindViewHolder(reused, 2)
        val join = reused.itemView.button(R.id.join)
        assertEquals("Join", join.text.toString())
        assertTrue(join.isEnabled)

        // Requested meanwhile from another phone: the server refuses the tap.
        call { gangService().perFormJoin("3").blockingFirst() }
        join.performClick()
        waitUntil { host.snackbar() != null }
        assertEquals("You have already requested to join this gang.", host.snackbar())
        // A refused join leaves the button enabled.
        assertTrue(join.isEnabled)
    }

    @Test
    fun joiningFromAProfileNotOpenedFromAListLeavesTheListRowsAlone() {
        backend.signIn("emily@example.com", "emily1234")
        val gangs = StudyGangFragment()
        val host = screens.host(gangs)
        val all = gangs.page(2) as GangListFragment
        waitUntil { all.gangs().size == 3 }
        // Collects the positions of any JoinClickEvent posted while the profile is used. The
        // finally block unregisters it even if a wait fails, so it does not stay on the shared
        // bus.
        val events = ArrayList<Int>()
        val listener = object {
            @Subscribe
            fun on(event: JoinClickEvent) { events.add(event.position) }
        }
        BusProvider.getInstance().register(listener)
        try {
            // Opened through the static helper, not from a row, so no layout position is given.
            // The join must reach the server but post no event and leave the rows untouched.
            StudyGangProfileActivity.openStudyGangProfileActivity(host, all.gangs()[2])
            val profile = screens.start(StudyGangProfileActivity::class.java, shadowOf(host).nextStartedActivity)
            val join = profile.findViewById<Button>(R.id.join)
            join.performClick()
            waitUntil { !join.isEnabled }
        } finally {
            BusProvider.getInstance().unregister(listener)
        }
        assertEquals(emptyList<Int>(), events)
        assertEquals(1, gangOnServer("3").joinStatus)
        assertEquals(listOf(0, 1, 0), all.gangs().map { it.joinStatus })
        assertTrue(all.list.row(0).button(R.id.join).isEnabled)
    }

    @Test
    fun creatingAGangNeedsAFreeNameAndTheListsThenShowIt() {
        backend.signIn("emily@example.com", "emily1234")
        val gangs = StudyGangFragment()
        val host = screens.host(gangs)
        val all = gangs.page(2) as GangListFragment
        val created = gangs.page(3) as GangListFragment
        waitUntil { all.gangs().size == 3 }
        assertEquals(emptyList<String>(), created.names())

        gangs.requireView().findViewById<View>(R.id.fabAddGang).performClick()
        val request = shadowOf(host).nextStartedActivityForResult
        assertEquals(CreateStudyGangActivity::class.java.name, request.intent.component!!.className)
        val create = screens.start(CreateStudyGangActivity::class.java, request.intent)
        create.findViewById<EditText>(R.id.etGangDes).setText("Mechanics and waves")
        create.findViewById<View>(R.id.btnCreateGang).performClick()
        // An empty name is rejected with a toast, before any request.
        assertEquals(create.getString(R.string.gang_name_required), ShadowToast.getTextOfLatestToast())
        create.findViewById<EditText>(R.id.etGangName).setText("Math Wizards")
        create.findViewById<View>(R.id.btnCreateGang).performClick()
        // The server refuses a name already in use, and the create screen stays open.
        waitUntil { ShadowToast.getTextOfLatestToast() == "The name has already been taken." }
        assertFalse(create.isFinishing)

        create.findViewById<EditText>(R.id.etGangName).setText("Physics Pals")
        create.findViewById<View>(R.id.btnCreateGang).performClick()
        waitUntil { create.isFinishing }
        assertEquals("Gang created successfully", ShadowToast.getTextOfLatestToast())
        // Hands the create screen's result back to the host; both the Created and the All list
        // must then reload.
        shadowOf(host).receiveResult(request.intent, shadowOf(create).resultCode, null)
        waitUntil { created.names() == listOf("Physics Pals") && all.gangs().size == 4 }
        assertEquals("Physics Pals", all.names().last())
    }

    @Test
    fun aGangWithoutLogoOrAdminPictureShowsTheDefaultPicture() {
        val (_, all) = emilysAllGangs()
        val holder = all.list.laidOut().findViewHolderForAdapterPosition(0) as StudyGangListViewHolder
        val gang = all.gangs()[0]
        // Two bare cases: no logo and no admin; or an empty logo and an admin with no profile
        // picture. Each must show the general_profile drawable.
        for (bare in listOf(gang.copy(gangLogo = null, gangAdmin = null), gang.copy(gangLogo = "", gangAdmin = gang.gangAdmin!!.copy(gangAdminProfile = null)))) {
            holder.bindTo(bare)
            assertEquals(R.drawable.general_profile, shadowOf(holder.itemView.findViewById<ImageView>(R.id.ivProfileImage).drawable).createdFromResId)
        }
    }

    @Test
    fun restoredGangListsAreTheOnesACreatedGangRefreshes() {
        backend.signIn("emily@example.com", "emily1234")
        val gangs = StudyGangFragment()
        val manager = screens.host(gangs).supportFragmentManager
        // A new instance gets the hosted fragment's saved state and replaces it in
        // android.R.id.content, so its child lists are recreated from saved state.
        val restored = StudyGangFragment().apply { setInitialSavedState(manager.saveFragmentInstanceState(gangs)) }
        manager.beginTransaction().replace(android.R.id.content, restored).commitNow()
        restored.requireView().laidOut()
        call { gangService().createGang("Physics Pals", "Mechanics and waves").blockingFirst() }
        // onActivityResult is called directly with 205 and RESULT_OK. The wait needs one restored
        // GangListFragment child to list exactly the new gang, so the refresh must reach children
        // rebuilt from saved state.
        restored.onActivityResult(205, Activity.RESULT_OK, null)
        waitUntil { restored.childFragmentManager.fragments.any { it is GangListFragment && it.names() == listOf("Physics Pals") } }
    }
}
