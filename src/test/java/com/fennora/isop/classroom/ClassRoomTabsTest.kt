/*
 * Starts MainActivity and opens the tab fragment from dashboard icons 0 and 1. It checks each set
 * of page titles, the first list page for each question type, and the type that
 * AppText.SEARCH_PAGE_SELECTED holds as pages change. It also checks the search intent. openTabs
 * waits for the fragment swap, list() finds a list page by its QUESTION_TYPE argument and waits
 * for its first page, and swipeTo advances the main looper so the pager's scroll and page
 * callbacks finish.
 */
package com.fennora.isop.classroom

import android.content.Intent
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.fennora.isop.dashboard.fragment.DashboardFragment
import com.fennora.isop.MainActivity
import com.fennora.isop.R
import com.fennora.isop.StubBackend
import com.fennora.isop.adapter.ClassRoomViewPagerAdapter
import com.fennora.isop.fragment.ClassRoomTabFragment
import com.fennora.isop.fragment.PostYourQuestionFragment
import com.fennora.isop.fragment.itfragment.PostITQuestionFragment
import com.fennora.isop.helper.AppText
import com.fennora.isop.optimization.questionlist.ui.OptimizeClassRoomFragment
import com.fennora.isop.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import java.time.Duration

/** Job 1: the classroom's tabs, as MainActivity opens them from the dashboard. */
@RunWith(RobolectricTestRunner::class)
class ClassRoomTabsTest {
    @get:Rule val backend = StubBackend()
    @get:Rule val screens = Screens()

    private fun MainActivity.openTabs(dashboardIcon: Int): ClassRoomTabFragment {
        // The index picks which dashboard icon is clicked, and so which set of tabs opens.
        dashBoardIconClicked(dashboardIcon)
        // The fragment is swapped in asynchronously, so the cast below waits for it.
        waitUntil { supportFragmentManager.findFragmentById(R.id.contentFrame) is ClassRoomTabFragment }
        return supportFragmentManager.findFragmentById(R.id.contentFrame) as ClassRoomTabFragment
    }

    private fun ClassRoomTabFragment.pages(): List<String> {
        val adapter = requireView().findViewById<ViewPager>(R.id.signInSignUpViewpager).adapter as ClassRoomViewPagerAdapter
        // Titles come back in page order, straight from the pager's adapter.
        return (0 until adapter.count).map { adapter.getPageTitle(it).toString() }
    }

    /** The list page of this question type, once its first page has come. */
    private fun ClassRoomTabFragment.list(type: String): OptimizeClassRoomFragment {
        // first() throws if no list page has this QUESTION_TYPE.
        val list = childFragmentManager.fragments.filterIsInstance<OptimizeClassRoomFragment>()
            .first { it.requireArguments().getString("QUESTION_TYPE") == type }
        waitUntil { list.items().isNotEmpty() }
        return list
    }

    /** Moves to the page as a tab click does, running the frames of its scroll. */
    private fun ViewPager.swipeTo(page: Int) {
        // Setting currentItem starts a smooth scroll rather than a jump.
        currentItem = page
        // 60 frames of 16 ms is about a second of clock. computeScroll moves the scroller each
        // frame so the page is settled and selected.
        repeat(60) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            computeScroll()
        }
    }

    @Test
    fun classroomHasQuestionsAndPostItRoomHasItPostAndNcugPagingAndSwitchingTabs() {
        backend.signIn("asha@example.com", "asha1234")
        val main = screens.start(MainActivity::class.java)

        val classroom = main.openTabs(0)
        assertEquals(listOf("Question", "Post"), classroom.pages())
        // The classroom's questions are the "other" type.
        assertEquals(listOf("Why is the sky blue?", "How do I integrate x times e^x?"), classroom.list("other").items().map { it.qTitle })
        // The second child fragment is the page for posting a question.
        assertEquals(PostYourQuestionFragment::class.java, classroom.childFragmentManager.fragments[1].javaClass)

        val itRoom = main.openTabs(1)
        assertEquals(listOf("IT Room", "Post", "NCUG"), itRoom.pages())
        assertEquals(listOf("Process vs thread?"), itRoom.list("IT").items().map { q -> q.qTitle })
        assertEquals(listOf("Tips for the university admission test"), itRoom.list("NCUG").items().map { q -> q.qTitle })
        // The IT room holds exactly one posting page.
        assertEquals(1, itRoom.childFragmentManager.fragments.filterIsInstance<PostITQuestionFragment>().size)

        val pager = itRoom.requireView().findViewById<ViewPager>(R.id.signInSignUpViewpager)
        pager.swipeTo(2)
        // Selecting page 2 sets the search target to NCUG, and going back to page 0 sets it to IT.
        assertEquals("NCUG", AppText.SEARCH_PAGE_SELECTED)
        pager.swipeTo(0)
        assertEquals("IT", AppText.SEARCH_PAGE_SELECTED)

        // The question is posted through the API, not through the posting page.
        postQuestion("Which entrance exam books?", "NCUG")
        // After switching to page 2, the NCUG list reloads and shows the new question first.
        itRoom.switchTabAfterQuestionPost(2)
        assertEquals(2, pager.currentItem)
        val ncug = itRoom.list("NCUG")
        waitUntil { ncug.items().size == 2 }
        assertEquals("Which entrance exam books?", ncug.items()[0].qTitle)
    }

    /** Taps the main screen's search icon; returns the search screen's intent. */
    private fun MainActivity.search(): Intent {
        // performIdentifierAction runs the search item as a menu tap would.
        findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_search, 0)
        // nextStartedActivity returns the latest started intent and removes it from the queue.
        return shadowOf(this).nextStartedActivity
    }

    @Test
    fun aSearchFromTheClassroomLooksInClassroomQuestionsAndTheDashboardKeepsNoEarlierTarget() {
        backend.signIn("asha@example.com", "asha1234")
        val main = screens.start(MainActivity::class.java)
        main.openTabs(1).requireView().findViewById<ViewPager>(R.id.signInSignUpViewpager).swipeTo(2)
        // Leaving the IT room, which was on its NCUG page, returns to the dashboard.
        main.onBackPressed()
        waitUntil { main.supportFragmentManager.findFragmentById(R.id.contentFrame) is DashboardFragment }
        // A search from the dashboard carries no SEARCH_PAGE, so the NCUG page left behind is not
        // used.
        assertNull(main.search().getStringExtra("SEARCH_PAGE"))

        val pager = main.openTabs(0).requireView().findViewById<ViewPager>(R.id.signInSignUpViewpager)
        // The pager moves to the posting page and back to the questions page. The search still
        // carries no SEARCH_PAGE.
        pager.swipeTo(1)
        pager.swipeTo(0)
        assertNull(main.search().getStringExtra("SEARCH_PAGE"))
    }
}
