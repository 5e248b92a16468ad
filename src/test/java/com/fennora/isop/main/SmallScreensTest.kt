/*
 * Exercises the notice board, career-counselling list and bottom-navigation screens against a
 * StubBackend, each opened after a seeded sign-in. The list tests wait for the adapter to fill,
 * tap rows to check the intents they start, then rebind a row's view holder with sparse data. This
 * shows that missing colours, images and links reset the recycled row. The bottom-bar tests check
 * that three DashboardFragment instances under tags 1 to 3 are shown one at a time, including
 * after recreation. The last test checks both lists' error-and-retry state once the token is
 * revoked.
 */
package com.fennora.isop.main

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fennora.isop.R
import com.fennora.isop.StubBackend
import com.fennora.isop.activity.CareerCounselingActivity
import com.fennora.isop.activity.MyProfileActivity
import com.fennora.isop.activity.NoticeBoardActivity
import com.fennora.isop.adapter.CCViewHolder
import com.fennora.isop.adapter.NoticeBoardViewHolder
import com.fennora.isop.call
import com.fennora.isop.dashboard.bottomnavigation.BottomNavigationMainActivity
import com.fennora.isop.dashboard.fragment.DashboardFragment
import com.fennora.isop.model.CCData
import com.fennora.isop.model.MentorDetail
import com.fennora.isop.model.NoticeBoardData
import com.fennora.isop.retrofit.WebServiceModule
import com.fennora.isop.waitUntil
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SmallScreensTest {
    private val backend = StubBackend()
    private val screens = Screens(backend)

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(screens)

    @Test
    fun theNoticeBoardListsNoticesOnTheirGradientsAndATapOpensTheLink() {
        backend.signIn("asha@example.com", "asha1234")
        val board = screens.open(NoticeBoardActivity::class.java)
        val list = board.findViewById<RecyclerView>(R.id.noticeRecyclerView)
        // The seed data holds two notices. Once they arrive, the progress bar is GONE.
        waitUntil { list.adapter?.itemCount == 2 }
        assertEquals(View.GONE, board.findViewById<View>(R.id.loadingProgressBar).visibility)
        val notice = list.rows()[1].findViewById<TextView>(R.id.tvNoticeBoard)
        assertEquals("New e-library videos on calculus are online.", notice.text.toString())
        // Row 1's background is a GradientDrawable built from that notice's two colours.
        assertArrayEquals(intArrayOf(Color.parseColor("#2193B0"), Color.parseColor("#6DD5ED")), (notice.background as GradientDrawable).colors)
        // A tap starts ACTION_VIEW on the notice's link.
        notice.performClick()
        shadowOf(board).nextStartedActivity.let {
            assertEquals(Intent.ACTION_VIEW, it.action)
            assertEquals("https://example.org/notices/elibrary", it.dataString)
        }
        // Rebinding with null colours gives the gradient two zero (transparent) colours, so a
        // recycled row does not keep the previous notice's colours.
        val first = list.rows()[0]
        (list.getChildViewHolder(first) as NoticeBoardViewHolder).bindTo(NoticeBoardData("Exams", null, null))
        assertArrayEquals(intArrayOf(0, 0), (first.findViewById<TextView>(R.id.tvNoticeBoard).background as GradientDrawable).colors)
    }

    @Test
    fun careerCounsellingListsMentorsWithDescriptionWebsiteAndConnect() {
        backend.signIn("asha@example.com", "asha1234")
        val cc = screens.open(CareerCounselingActivity::class.java)
        val list = cc.findViewById<RecyclerView>(R.id.ccRecyclerView)
        waitUntil { list.adapter?.itemCount == 2 }
        // Rows come in server order. Each row's description starts GONE and a row click toggles
        // it.
        val (farhan, emily) = list.rows()
        assertEquals("Farhan Ahmed", farhan.text(R.id.ccName))
        assertEquals("Senior Lecturer, BUET", farhan.text(R.id.ccOccupation))
        val description = farhan.findViewById<View>(R.id.ccDescription)
        assertEquals(View.GONE, description.visibility)
        farhan.performClick()
        assertEquals(View.VISIBLE, description.visibility)
        assertEquals("Guides students choosing between engineering and science careers.", farhan.text(R.id.ccDescription))

        farhan.findViewById<View>(R.id.ccWebsite).performClick()
        assertEquals("https://example.org/mentors/farhan", shadowOf(cc).nextStartedActivity.dataString)
        // Connect opens MyProfileActivity with sender_id 4, the mentor's member id.
        farhan.findViewById<View>(R.id.connectTx).performClick()
        shadowOf(cc).nextStartedActivity.let {
            assertEquals(MyProfileActivity::class.java.name, it.component!!.className)
            assertEquals("4", it.getStringExtra("sender_id"))
        }
        farhan.performClick()
        assertEquals(View.GONE, description.visibility)
        assertEquals("Emily Sarker", emily.text(R.id.ccName))
        // A mentor without a link gets no website view.
        assertEquals(View.GONE, emily.findViewById<View>(R.id.ccWebsite).visibility)
        // Farhan's row rebound to a mentor without link or picture keeps neither of his.
        val image = farhan.findViewById<ImageView>(R.id.ccImage).apply { setImageDrawable(ColorDrawable(Color.RED)) }
        (list.getChildViewHolder(farhan) as CCViewHolder).bindTo(CCData(mentorDetail = MentorDetail(link = null)))
        // The red drawable set just before the rebind shows that the image is replaced: it now
        // comes from general_profile. The website is hidden again.
        assertEquals(R.drawable.general_profile, shadowOf(image.drawable).createdFromResId)
        assertEquals(View.GONE, farhan.findViewById<View>(R.id.ccWebsite).visibility)
    }

    @Test
    fun theBottomBarSwitchesBetweenItsThreeDashboards() {
        backend.signIn("asha@example.com", "asha1234")
        val bottom = screens.open(BottomNavigationMainActivity::class.java)
        val fm = bottom.supportFragmentManager
        // Each dashboard is found by tag. At start, only tag 1 is visible.
        val tabs = listOf("1", "2", "3").map { fm.findFragmentByTag(it) as DashboardFragment }
        assertEquals(listOf(false, true, true), tabs.map { it.isHidden })
        val bar = bottom.findViewById<BottomNavigationViewEx>(R.id.bnve)
        bar.selectedItemId = R.id.navigation_dashboard
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(true, false, true), tabs.map { it.isHidden })
        bar.selectedItemId = R.id.navigation_notifications
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(true, true, false), tabs.map { it.isHidden })
        // The third dashboard, now showing, has its full six-tile grid.
        assertEquals(6, tabs[2].requireView().findViewById<RecyclerView>(R.id.featureRecyclerView).adapter!!.itemCount)
    }

    @Test
    fun theBottomBarKeepsItsThreeDashboardsWhenRecreated() {
        backend.signIn("asha@example.com", "asha1234")
        // The controller is built directly rather than through Screens so the test can call
        // recreate. It is destroyed at the end of the test.
        val controller = Robolectric.buildActivity(BottomNavigationMainActivity::class.java).setup()
        controller.get().findViewById<BottomNavigationViewEx>(R.id.bnve).selectedItemId = R.id.navigation_dashboard
        // recreate swaps in a new activity on the same controller, so the second selection is made
        // on the new instance's bar.
        controller.recreate().get().findViewById<BottomNavigationViewEx>(R.id.bnve).selectedItemId = R.id.navigation_notifications
        shadowOf(Looper.getMainLooper()).idle()
        // Tags 3, 2, 1 in the order added: only the third shows.
        assertEquals(listOf(false, true, true), controller.get().supportFragmentManager.fragments.map { it.isHidden })
        controller.pause().stop().destroy()
    }

    // ---- rules and branches

    @Test
    fun listsOfARevokedSessionShowTheServersErrorWithARetry() {
        backend.signIn("asha@example.com", "asha1234")
        // The token stored by signIn is logged out on the server, so both screens' list requests
        // are refused.
        val token = com.fennora.isop.helper.PreferenceHelper.getInstance(null)!!.authToken!!
        call { WebServiceModule(token).apiService.logout() }
        for (type in listOf(NoticeBoardActivity::class.java, CareerCounselingActivity::class.java)) {
            val screen = screens.open(type)
            val error = screen.findViewById<TextView>(R.id.errorMessageTextView)
            // A timeout is rethrown as an AssertionError naming the screen, so the failure says
            // which list showed no error.
            runCatching { waitUntil(5000) { error.visibility == View.VISIBLE } }
                .onFailure { throw AssertionError(type.simpleName + " shows no error") }
            assertEquals(type.simpleName, "Unauthenticated.", error.text.toString())
            assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.retryLoadingButton).visibility)
            // The progress bar must not stay visible; either GONE or INVISIBLE passes.
            assertFalse(screen.findViewById<View>(R.id.loadingProgressBar).visibility == View.VISIBLE)
        }
    }
}
