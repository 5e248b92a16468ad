/*
 * Drives MainActivity end to end under Robolectric against a StubBackend. Each test signs a seeded
 * member in through Screens.main, then checks the drawer header, the dashboard tiles and slider,
 * navigation from drawer items, header icons and the toolbar search, point events on the app's
 * event bus, and back-press handling. The two private extensions open a drawer item or tap a
 * dashboard tile and then drain the main looper, so fragment commits and started activities are
 * visible to the next assertion. waitUntil polls wherever a result depends on a backend response
 * rather than on the main looper alone.
 */
package com.fennora.isop.main

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.RatingBar
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.core.view.GravityCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.fennora.isop.MainActivity
import com.fennora.isop.R
import com.fennora.isop.StubBackend
import com.fennora.isop.activity.CareerCounselingActivity
import com.fennora.isop.activity.MyFriendListActivity
import com.fennora.isop.activity.MyProfileActivity
import com.fennora.isop.activity.NoticeBoardActivity
import com.fennora.isop.activity.SearchActivity
import com.fennora.isop.activity.SettingsActivity
import com.fennora.isop.adapter.CommonAdapter
import com.fennora.isop.dashboard.fragment.DashboardFragment
import com.fennora.isop.elibrary.elibrarylist.ui.LibraryListFragment
import com.fennora.isop.fragment.ClassRoomTabFragment
import com.fennora.isop.fragment.TopFiveUserFragment
import com.fennora.isop.helper.AppText
import com.fennora.isop.helper.PreferenceHelper
import com.fennora.isop.helper.eventbus.BusProvider
import com.fennora.isop.helper.eventbus.DecreasePointEvent
import com.fennora.isop.helper.eventbus.SwitchTabAfterQuestionPost
import com.fennora.isop.helper.eventbus.UpdatePointEvent
import com.fennora.isop.optimization.questionlist.ui.OptimizeClassRoomFragment
import com.fennora.isop.studygang.fragment.StudyGangFragment
import com.fennora.isop.waitUntil
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    /**
     * JUnit makes a new instance per test, so every test gets its own backend and screen tracker.
     */
    private val backend = StubBackend()
    private val screens = Screens(backend)

    /**
     * backend is the outer rule: its setup runs first and its teardown last, so the server is
     * still up while Screens destroys the opened activities.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(screens)

    private fun MainActivity.drawerItem(id: Int) {
        // The drawer opens without animation (false). performIdentifierAction then dispatches the
        // item as if chosen, and idling the main looper lets queued fragment transactions run
        // before the caller asserts.
        findViewById<DrawerLayout>(R.id.drawerLayout).openDrawer(GravityCompat.START, false)
        findViewById<NavigationView>(R.id.navigationView).menu.performIdentifierAction(id, 0)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun MainActivity.tile(position: Int) {
        // rows() measures and lays the grid out first, so its children exist. position indexes
        // those laid-out child views, not adapter positions.
        val grid = findViewById<RecyclerView>(R.id.featureRecyclerView)
        grid.rows()[position].performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theMainScreenOpensSignedInWithItsHeaderBadgesAndDashboard() {
        // Puts a real 4x4 PNG among the server's uploads, so the header image download below has a
        // picture to decode.
        backend.putUpload("seed-asha.jpg", png())
        val main = screens.main("asha@example.com", "asha1234")
        val header = main.header

        assertEquals("Asha Rahman", header.text(R.id.nvHeaderUserTv))
        assertEquals("320 Points", header.text(R.id.userPoints))
        // The leading space is part of the expected rank label.
        assertEquals(" My Rank : 3", header.text(R.id.navigationViewHeaderRank))
        assertEquals(4f, header.findViewById<RatingBar>(R.id.userRating).rating)
        // The kind badge is shown for this premium member and carries its kind in
        // contentDescription. The GONE and Mentor cases are checked in the last test but one.
        val kind = header.findViewById<View>(R.id.tvSubscribeUser)
        assertEquals(View.VISIBLE, kind.visibility)
        assertEquals("Premium", kind.contentDescription)
        // The profile image comes from the member's URL on the server.
        val image = header.findViewById<ImageView>(R.id.profileImage)
        // Picasso hands its decoded batch to the main thread after a 200 ms delay on the clock.
        waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)); image.drawable?.javaClass?.simpleName == "PicassoDrawable" }

        // Unread: messages 2 and 5 to Asha, notifications 1 and 4.
        waitUntil { badgeOn(header.findViewById(R.id.msgIcon)) != null && badgeOn(header.findViewById(R.id.notificationIcon)) != null }
        // badgeOn looks for a BadgeView in the icon's parent frame and returns null until one is
        // bound. That is why the wait above checks both icons before any count is read.
        assertEquals(2, badgeOn(header.findViewById(R.id.msgIcon))!!.badgeCount)
        assertEquals(2, badgeOn(header.findViewById(R.id.notificationIcon))!!.badgeCount)

        assertTrue(main.content() is DashboardFragment)
        // Tile labels are read in child order after a forced layout. The next test depends on this
        // order when it taps positions 0 to 5.
        val tiles = main.findViewById<RecyclerView>(R.id.featureRecyclerView).rows().map { it.text(R.id.item_text) }
        assertEquals(listOf("Classroom", "IT", "E-Library", "Study Gang", "Career Counseling", "Notice Board"), tiles)
        val slider = main.findViewById<ViewPager>(R.id.sliderViewPager)
        assertEquals(View.VISIBLE, slider.visibility)
        // Two banners came from the backend. Screens.main has already waited for this adapter to
        // be set.
        assertEquals(2, slider.adapter!!.count)
        // The ViewPager creates page views only during layout, so it is measured and laid out at
        // 1080x600 before its children are read. Comparing as a set keeps the check independent of
        // child order.
        slider.measure(0, 0); slider.layout(0, 0, 1080, 600)
        assertEquals(setOf("Ask a question, get answers from mentors", "Join a study gang and learn together"),
            (0 until slider.childCount).map { slider.getChildAt(it).text(R.id.tv_slide_text) }.toSet())
    }

    @Test
    fun eachDashboardTileOpensItsPart() {
        val main = screens.main("asha@example.com", "asha1234")
        // Positions 0 and 1 both open ClassRoomTabFragment and differ only in the
        // AppText.CLASS_ROOM_TYPE they set. A null second value means no type is checked for that
        // tile.
        val expected = listOf(ClassRoomTabFragment::class.java to "Classroom", ClassRoomTabFragment::class.java to "IT",
            LibraryListFragment::class.java to null, StudyGangFragment::class.java to null)
        expected.forEachIndexed { position, (type, classRoomType) ->
            main.tile(position)
            assertEquals(type, main.content()!!.javaClass)
            if (classRoomType != null) assertEquals(classRoomType, AppText.CLASS_ROOM_TYPE)
            // Going Home between taps puts the DashboardFragment back in the content frame, so the
            // next tile() call finds featureRecyclerView again.
            main.drawerItem(R.id.drawer_menu_Home)
            assertTrue(main.content() is DashboardFragment)
        }
        // Tiles 4 and 5 start activities rather than swapping fragments, so they are checked
        // through the shadow's started-intent queue.
        main.tile(4)
        assertEquals(CareerCounselingActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        main.tile(5)
        assertEquals(NoticeBoardActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun drawerItemsHeaderIconsAndSearchOpenTheirScreens() {
        val main = screens.main("asha@example.com", "asha1234")
        // Each call to nextStartedActivity takes the next intent from the shadow's queue. Every
        // action below must therefore start exactly one activity, or later checks would read the
        // wrong intent.
        val started = { shadowOf(main).nextStartedActivity }
        // A device with an app that takes shared text.
        val share = android.content.ComponentName("com.example.share", "com.example.share.Share")
        // Registers an activity that accepts ACTION_SEND with text/plain on the Robolectric
        // package manager, so the invite item's share intent has a receiver.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).addActivityIfNotPresent(share)
        shadowOf(RuntimeEnvironment.getApplication().packageManager).addIntentFilterForActivity(share,
            android.content.IntentFilter(Intent.ACTION_SEND).apply { addDataType("text/plain"); addCategory(Intent.CATEGORY_DEFAULT) })

        // The Classroom drawer item sets CLASS_ROOM_TYPE the same way tile 0 does.
        main.drawerItem(R.id.drawer_menu_classroom)
        assertTrue(main.content() is ClassRoomTabFragment)
        assertEquals("Classroom", AppText.CLASS_ROOM_TYPE)
        main.drawerItem(R.id.drawer_menu_Home)
        assertTrue(main.content() is DashboardFragment)
        main.drawerItem(R.id.drawer_menu_cc)
        assertEquals(CareerCounselingActivity::class.java.name, started().component!!.className)
        main.drawerItem(R.id.drawer_menu_browse_friend)
        started().let {
            assertEquals(MyFriendListActivity::class.java.name, it.component!!.className)
            // "1" is the signed-in member's id, the same id other tests pass to memberField.
            assertEquals("1", it.getStringExtra("member_id"))
        }
        main.drawerItem(R.id.drawer_menu_notice)
        assertEquals(NoticeBoardActivity::class.java.name, started().component!!.className)
        // The intent started here is the share itself. It is checked by action, MIME type and a
        // fragment of its text.
        main.drawerItem(R.id.drawer_menu_invite)
        started().let {
            assertEquals(Intent.ACTION_SEND, it.action)
            assertEquals("text/plain", it.type)
            assertTrue(it.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Please Download ISOP App"))
        }
        main.drawerItem(R.id.drawer_menu_setting)
        assertEquals(SettingsActivity::class.java.name, started().component!!.className)

        // The message badge must be bound before the tap. Otherwise the assertNull below could
        // pass without the tap having cleared anything.
        waitUntil { badgeOn(main.header.findViewById(R.id.msgIcon)) != null }
        main.header.findViewById<View>(R.id.headerMsgLayout).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(main.content() is OptimizeClassRoomFragment)
        assertNull(badgeOn(main.header.findViewById(R.id.msgIcon)))
        val messages = main.content()
        main.header.findViewById<View>(R.id.headerNotificationLayout).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(main.content() is OptimizeClassRoomFragment)
        // Identity check: the notification tap puts a new OptimizeClassRoomFragment instance in
        // place instead of keeping the one opened from messages.
        assertTrue(main.content() !== messages)

        main.header.findViewById<View>(R.id.profileImage).performClick()
        started().let {
            assertEquals(MyProfileActivity::class.java.name, it.component!!.className)
            // The profile image opens MyProfileActivity with the signed-in member's own id, 1, as
            // sender_id.
            assertEquals("1", it.getStringExtra("sender_id"))
        }

        // SEARCH_PAGE_SELECTED is global state read by the search action. "gang_question" leads to
        // TAB_POSITION 2, and the last assertion checks that the action resets the field
        // afterwards.
        AppText.SEARCH_PAGE_SELECTED = "gang_question"
        main.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_search, 0)
        started().let {
            assertEquals(SearchActivity::class.java.name, it.component!!.className)
            assertEquals(2, it.getIntExtra("TAB_POSITION", -1))
        }
        assertEquals("", AppText.SEARCH_PAGE_SELECTED)
    }

    @Test
    fun thePointsOpenTheTopFiveMembers() {
        val main = screens.main("asha@example.com", "asha1234")
        // Tapping the points label opens TopFiveUserFragment. Its list is filled from the backend,
        // hence the wait for five items.
        main.header.findViewById<View>(R.id.userPoints).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(main.content() is TopFiveUserFragment)
        val list = main.findViewById<RecyclerView>(R.id.qnList)
        waitUntil { (list.adapter as? CommonAdapter)?.itemCount == 5 }
        // Each row is read as name, points and rank. The expected rows are ordered by points,
        // highest first, with ranks 1 to 5.
        val rows = list.rows().map { Triple(it.text(R.id.tvTopUserName), it.text(R.id.tv_friend_point), it.text(R.id.tv_friend_rank)) }
        assertEquals(listOf(Triple("Farhan Ahmed", "540", "1"), Triple("Emily Sarker", "410", "2"), Triple("Asha Rahman", "320", "3"),
            Triple("Bilal Khan", "180", "4"), Triple("Chandni Das", "95", "5")), rows)
    }

    @Test
    fun pointEventsChangeTheStoredPointsTheHeaderAndTheRating() {
        // This member starts at 540 points with a rating of 5.
        val main = screens.main("farhan@example.com", "farhan1234")
        val helper = PreferenceHelper.getInstance(main)!!
        val rating = main.header.findViewById<RatingBar>(R.id.userRating)
        assertEquals(5f, rating.rating)

        // Each check follows its post directly, so the subscribers apply the events before post
        // returns. DecreasePointEvent takes 540 down to 538 and the rating from 5 to 1;
        // UpdatePointEvent adds the 2 back.
        BusProvider.getInstance().post(DecreasePointEvent())
        assertEquals(538, helper.getInt("point"))
        assertEquals("538 Points", main.header.text(R.id.userPoints))
        assertEquals(1f, rating.rating)
        BusProvider.getInstance().post(UpdatePointEvent())
        assertEquals(540, helper.getInt("point"))
        assertEquals("540 Points", main.header.text(R.id.userPoints))

        // Tile 0 shows ClassRoomTabFragment, which holds the pager the SwitchTabAfterQuestionPost
        // event moves. Without it, the findViewById below would find no pager.
        main.tile(0)
        val pager = main.findViewById<ViewPager>(R.id.signInSignUpViewpager)
        // Besides selecting tab 0, a question post adds 2 points (540 to 542). With
        // isDeleteQuestion = true, the 2 are taken back.
        BusProvider.getInstance().post(SwitchTabAfterQuestionPost(0))
        assertEquals(0, pager.currentItem)
        assertEquals("542 Points", main.header.text(R.id.userPoints))
        BusProvider.getInstance().post(SwitchTabAfterQuestionPost(0, isDeleteQuestion = true))
        assertEquals("540 Points", main.header.text(R.id.userPoints))
    }

    @Test
    fun backClosesTheDrawerThenReturnsToTheDashboardThenLeaves() {
        val main = screens.main("asha@example.com", "asha1234")
        val drawer = main.findViewById<DrawerLayout>(R.id.drawerLayout)
        drawer.openDrawer(GravityCompat.START, false)
        // With the drawer open, the first back only closes it and must not finish the activity.
        main.onBackPressed()
        // The drawer slides shut over the next frames.
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); drawer.computeScroll() }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        assertFalse(main.isFinishing)

        // Tile 2 opens the library list in a way that lets back return to the dashboard, with
        // neither a warning nor an exit.
        main.tile(2)
        assertTrue(main.content() is LibraryListFragment)
        main.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(main.content() is DashboardFragment)
        assertFalse(main.isFinishing)

        // On the dashboard, this back finishes the activity without a second press.
        main.onBackPressed()
        assertTrue(main.isFinishing)
        // Stay-login is on by default, so the session is kept.
        assertTrue(PreferenceHelper.getInstance(main)!!.getBoolean(MainActivity.IS_LOGIN, false))
    }

    // ---- rules and branches

    @Test
    fun badgesShowOnlyCountsAboveZeroAndTheKindBadgeFollowsTheMember() {
        // Chandni: one unread notification, no unread message; neither premium nor mentor.
        val chandni = screens.main("chandni@example.com", "chandni1234")
        // A badge is bound only for a count above zero. One unread notification gives a badge of
        // 1; zero unread messages leave the message icon bare.
        waitUntil { badgeOn(chandni.header.findViewById(R.id.notificationIcon)) != null }
        assertEquals(1, badgeOn(chandni.header.findViewById(R.id.notificationIcon))!!.badgeCount)
        assertNull(badgeOn(chandni.header.findViewById(R.id.msgIcon)))
        // A member who is neither premium nor mentor gets the kind badge GONE, not merely
        // invisible.
        assertEquals(View.GONE, chandni.header.findViewById<View>(R.id.tvSubscribeUser).visibility)
        // Emily: a mentor, not premium.
        val emily = screens.main("emily@example.com", "emily1234")
        // A second MainActivity is opened in the same test. Screens destroys both when the test
        // ends.
        assertEquals("Mentor", emily.header.findViewById<View>(R.id.tvSubscribeUser).contentDescription)
    }

    @Test
    fun withoutABackStackTheFirstBackOnlyWarnsForTwoSeconds() {
        val main = screens.main("asha@example.com", "asha1234")
        // With nothing to pop, the first back only shows the toast.
        main.onBackPressed()
        assertEquals("Press again to exit.", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        // Advancing the clock 2100 ms, just past two seconds, makes the next back warn again
        // instead of exiting. Only the press after it, inside the window, finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
        main.onBackPressed()
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }
}
