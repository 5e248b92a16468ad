/*
 * Hosts an OptimizeClassRoomFragment for the "questions" path and type "other" and checks paging,
 * swipe refresh, and the full-screen and footer error states. StubBackend can be taken down and
 * brought back up within a test. The seed holds two questions, and postQuestion adds more that
 * list above them. A refresh is started by reading SwipeRefreshLayout's private mListener field
 * reflectively and calling onRefresh on it.
 */
package com.fennora.isop.classroom

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.fennora.isop.R
import com.fennora.isop.StubBackend
import com.fennora.isop.optimization.questionlist.ui.OptimizeClassRoomFragment
import com.fennora.isop.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 2: the paged question list, its swipe refresh and its two error states with retry. */
@RunWith(RobolectricTestRunner::class)
class QuestionListTest {
    @get:Rule val backend = StubBackend()
    @get:Rule val screens = Screens()

    private fun classroomList() = OptimizeClassRoomFragment.newInstance(false, "questions", "", false, false, "other", "")

    /** Ten more questions of type "other": twelve with the seed's two, so a second page. */
    private fun twelveQuestions() = (1..10).forEach { postQuestion("Question $it") }

    /**
     * A null view or a missing id counts as not shown, so the nullable result of rowOrNull can be
     * passed in directly.
     */
    private fun View?.shown(id: Int) = this?.findViewById<View>(id)?.visibility == View.VISIBLE

    @Test
    fun pagesComeOnScrollAndSwipeRefreshReloads() {
        backend.signIn("asha@example.com", "asha1234")
        twelveQuestions()
        val list = classroomList()
        screens.host(list)
        waitUntil { list.items().isNotEmpty() }
        // The newest post is first: of Question 1 to 10, Question 10 is at the top.
        assertEquals("Question 10", list.items()[0].qTitle)
        // Each poll lays the list out again so rows near the end get bound and can ask for the
        // next page. 10 posted plus 2 seeded gives 12, with the oldest seeded question last.
        waitUntil { list.list.laidOut(); list.items().size == 12 }
        assertEquals("How do I integrate x times e^x?", list.items()[11].qTitle)

        postQuestion("Fresh question")
        val swipe = list.requireView().findViewById<SwipeRefreshLayout>(R.id.questionSwipeRefreshLayout)
        val onRefresh = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (onRefresh.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitUntil { list.items().firstOrNull()?.qTitle == "Fresh question" }
        // Once the reload has finished, the refresh indicator must be off.
        assertFalse(swipe.isRefreshing)
    }

    @Test
    fun aFailedFirstPageShowsTheFullScreenErrorAgainOnEachFailedRetryTillOneLoadsIt() {
        backend.signIn("asha@example.com", "asha1234")
        backend.down()
        val list = classroomList()
        screens.host(list)
        val view = list.requireView()
        val retry = view.findViewById<Button>(R.id.retryLoadingButton)
        waitUntil { view.shown(R.id.retryLoadingButton) }
        assertEquals("Something went wrong", view.findViewById<TextView>(R.id.errorMessageTextView).text.toString())

        // Still offline: the empty list it has now must not hide the error.
        retry.performClick()
        // A retry hides the error button at once, before the request completes. The wait below
        // then needs the second failure to show the error again even though the list is still
        // empty.
        assertFalse(view.shown(R.id.retryLoadingButton))
        waitUntil { view.shown(R.id.retryLoadingButton) && view.shown(R.id.errorMessageTextView) }

        backend.up()
        retry.performClick()
        // With the backend up, the list holds just the two seeded questions, and both error views
        // must be gone.
        waitUntil { list.items().size == 2 }
        assertFalse(view.shown(R.id.retryLoadingButton) || view.shown(R.id.errorMessageTextView))
    }

    @Test
    fun aFailedNextPageShowsTheFooterRetryWhichLoadsThatPage() {
        backend.signIn("asha@example.com", "asha1234")
        (1..20).forEach { postQuestion("Question $it") }
        val list = classroomList()
        screens.host(list)
        waitUntil { list.items().isNotEmpty() }

        backend.down()
        // Scrolling on asks for the next page, which fails: the footer shows the error and retry.
        waitUntil { list.list.rowOrNull(list.adapter.itemCount - 1).shown(R.id.retryLoadingButton) }
        val loaded = list.items().size
        // The adapter counts one row more than the loaded items: the footer with the error.
        assertEquals(loaded + 1, list.adapter.itemCount)
        val footer = list.list.row(loaded)
        assertEquals("Something went wrong", footer.findViewById<TextView>(R.id.errorMessageTextView).text.toString())

        backend.up()
        footer.findViewById<Button>(R.id.retryLoadingButton).performClick()
        // After the retry the footer is gone, so itemCount equals the 22 items.
        waitUntil { list.list.rowOrNull(list.adapter.itemCount - 1); list.items().size == 22 && list.adapter.itemCount == 22 }
        assertEquals("How do I integrate x times e^x?", list.items()[21].qTitle)
    }

    @Test
    fun aRowReusedForAQuestionOutsideAGangShowsNoGangName() {
        backend.signIn("asha@example.com", "asha1234")
        // The seeded profile posts hold exactly two items, and only one of them is in a gang.
        val list = OptimizeClassRoomFragment.newInstance(false, "profile/1/posts", "", false, false, "other")
        screens.host(list)
        waitUntil { list.items().size == 2 }
        val inGang = list.items().indexOfFirst { it.gang != null }
        val row = list.list.row(inGang)
        assertTrue(row.shown(R.id.tvGangTitle))
        // With exactly two items, 1 - inGang is the other index (0 to 1, or 1 to 0). Rebinding the
        // same holder to it must hide the gang title left over from the previous bind.
        list.adapter.onBindViewHolder(list.list.getChildViewHolder(row), 1 - inGang)
        assertFalse(row.shown(R.id.tvGangTitle))
    }
}
