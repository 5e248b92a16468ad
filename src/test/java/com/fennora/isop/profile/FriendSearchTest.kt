/*
 * Robolectric tests for the search screen, the friend list and the path from a profile's friends
 * count into them, all run against the stub backend rule. A test signs a member in, creates any
 * extra data through the stub's HTTP API, then opens a screen. Typing goes through type(), which
 * sets the search field and advances the paused main looper past the search delay. waitUntil then
 * polls until the adapter's differ holds results. Results are read from CommonAdapter's three
 * differs rather than from laid-out rows, and rows are laid out only when a test clicks or scrolls
 * them.
 */
package com.fennora.isop.profile

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.fennora.isop.R
import com.fennora.isop.StubBackend
import com.fennora.isop.activity.MyFriendListActivity
import com.fennora.isop.activity.MyProfileActivity
import com.fennora.isop.activity.SearchActivity
import com.fennora.isop.activity.SearchActivityKt
import com.fennora.isop.activity.viewmodel.CommonViewModel
import com.fennora.isop.adapter.CommonAdapter
import com.fennora.isop.api.ApiHelperImpl
import com.fennora.isop.adapter.FriendListViewHolder
import com.fennora.isop.model.FriendListResponse
import com.google.gson.Gson
import com.fennora.isop.fragment.FriendListFragment
import com.fennora.isop.fragment.GangSearchFragment
import com.fennora.isop.fragment.itfragment.QuestionSearchFragment
import com.fennora.isop.helper.PreferenceHelper
import com.fennora.isop.retrofit.WebServiceModule
import com.fennora.isop.studygang.activity.StudyGangProfileActivity
import com.fennora.isop.waitUntil
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FriendSearchTest {
    /**
     * JUnit applies the rule around each test, so every test starts from the stub's seeded data.
     */
    @get:Rule val backend = StubBackend()

    /**
     * Picasso needs its provider before any screen loads an image, so this runs ahead of every
     * test.
     */
    @Before fun picasso() = startPicasso()

    /**
     * Reads the auth token the app has stored; every call here comes after backend.signIn, so API
     * calls made with it act as the signed-in member.
     */
    private fun token() = PreferenceHelper.getInstance(RuntimeEnvironment.getApplication())!!.getAuthToken()

    /**
     * The friend list and all four search pages keep their results in a RecyclerView with this
     * same id, so one helper serves each of them.
     */
    private fun Fragment.list() = requireView().findViewById<RecyclerView>(R.id.qnList)
    /**
     * The helpers below read the differs' currentList, which is the data handed to the adapter,
     * whether or not any row has been bound.
     */
    private fun Fragment.adapter() = list().adapter as CommonAdapter
    /**
     * First and last name are joined with one space, e.g. "Bilal Khan".
     */
    private fun friendNames(f: Fragment) = f.adapter().friendDiffer.currentList.map { it.firstName + " " + it.lastName }
    private fun gangNames(f: Fragment) = f.adapter().gangSearchDiffer.currentList.map { it.gangName }
    private fun questionTitles(f: Fragment) = f.adapter().questionGangSearchDiffer.currentList.map { it.qTitle }

    /**
     * A null tab leaves TAB_POSITION out, so the activity opens on whatever page it picks by
     * itself.
     */
    private fun openSearch(tab: Int? = null): SearchActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), SearchActivity::class.java)
        tab?.let { intent.putExtra("TAB_POSITION", it) }
        // setup() runs create, start and resume, so the pager's fragments are attached before the
        // activity is returned.
        return Robolectric.buildActivity(SearchActivity::class.java, intent).setup().get()
    }

    /**
     * A FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>"; the !!
     * throws if the pager has not created that page yet.
     */
    private fun SearchActivity.page(position: Int): Fragment =
        supportFragmentManager.findFragmentByTag("android:switcher:${R.id.viewPager}:$position")!!

    /** Emily's results in the gang tab for the query, once shown. */
    private fun emilysGangResults(query: String): Pair<SearchActivity, Fragment> {
        // Emily is the member whose gang results the join tests act on.
        backend.signIn("emily@example.com", "emily1234")
        val search = openSearch(3)
        search.type(query)
        val gangs = search.page(3)
        // Returns only once the first page of gangs is in the differ, so callers can click row 0
        // at once.
        waitUntil { gangNames(gangs).isNotEmpty() }
        return search to gangs
    }

    /** Picks a tab as a member would and lets the pager settle on it. */
    private fun SearchActivity.showTab(position: Int) {
        // select() only starts the page change; the main looper is paused, so idleFor runs the
        // pager's posted work and it lands on the page before anything is typed.
        findViewById<TabLayout>(R.id.tabLayout).getTabAt(position)!!.select()
        idleFor(1000)
    }

    /** Types the query as a member would and lets the live search's delay pass. */
    private fun SearchActivity.type(query: String) {
        // Each test selects a tab before typing and reads the results from that same tab's page.
        findViewById<EditText>(R.id.etSearch).setText(query)
        idleFor(SearchActivityKt.SEARCH_TIME_DELAY)
    }

    // Job 3: the friends count opens the friend list; a row opens that profile; search opens the users tab.
    @Test
    fun theFriendsCountListsTheFriends() {
        // The returned member gives Asha's id for opening her own profile.
        val asha = backend.signIn("asha@example.com", "asha1234")
        // A bare activity stands in as the caller; openMyProfileActivity starts the profile from
        // it, and started() hands that intent, extras included, to buildActivity.
        val launcher = Robolectric.buildActivity(Activity::class.java).setup().get()
        MyProfileActivity.openMyProfileActivity(launcher, asha.memberId)
        val profile = Robolectric.buildActivity(MyProfileActivity::class.java, launcher.started()).setup().get()
        profile.findViewById<View>(R.id.r1FriendLayout).performClick()
        // started() takes the next started intent off the shadow's queue, so each call sees a new
        // launch.
        val intent = profile.started()!!
        assertEquals(MyFriendListActivity::class.java.name, intent.component!!.className)
        // The friend list is asked for Asha's own friends, by her id as a string.
        assertEquals("1", intent.getStringExtra("member_id"))

        val friends = Robolectric.buildActivity(MyFriendListActivity::class.java, intent).setup().get()
        // single() fails unless the activity holds exactly one FriendListFragment.
        val fragment = friends.supportFragmentManager.fragments.filterIsInstance<FriendListFragment>().single()
        waitUntil { friendNames(fragment).isNotEmpty() }
        assertEquals(listOf("Bilal Khan"), friendNames(fragment))
        // layOut measures the list at 1080 by 1920 so that row 0 exists; an unlaid list has no
        // children to click.
        val row = fragment.list().layOut().getChildAt(0)
        // The row joins the friend's name with the points, e.g. "Bilal Khan" and 180 give "Bilal
        // Khan(Point : 180)".
        assertEquals("Bilal Khan(Point : 180)", row.findViewById<TextView>(R.id.tvUserName).text.toString())
        row.performClick()
        val opened = friends.started()!!
        assertEquals(MyProfileActivity::class.java.name, opened.component!!.className)
        // A row opens that friend's profile, passing the friend's id as sender_id rather than
        // member_id.
        assertEquals("2", opened.getStringExtra("sender_id"))
        (fragment.list().getChildViewHolder(row) as FriendListViewHolder)
            .bindTo(Gson().fromJson("{\"profile_image\":null}", FriendListResponse.FriendListData::class.java))
        // The holder was just rebound with a record whose profile_image is JSON null, so the image
        // must fall back to general_profile; the shadow records which resource built the drawable.
        assertEquals(R.drawable.general_profile, shadowOf(row.findViewById<ImageView>(R.id.ivUserProfileImage).drawable).createdFromResId)

        friends.findViewById<View>(R.id.actionSearch).performClick()
        val search = friends.started()!!
        assertEquals(SearchActivity::class.java.name, search.component!!.className)
        // Search from the friend list opens on page 1, the users tab.
        assertEquals(1, Robolectric.buildActivity(SearchActivity::class.java, search).setup().get()
            .findViewById<ViewPager>(R.id.viewPager).currentItem)
    }

    // A list that cannot load shows the server's reason with a retry in place of the list.
    @Test
    fun aFriendListThatCannotLoadShowsTheReasonAndRetry() {
        backend.signIn("asha@example.com", "asha1234")
        // Member 99 is not in the seed, so the server answers the friend-list request with an
        // error.
        val intent = Intent(RuntimeEnvironment.getApplication(), MyFriendListActivity::class.java).putExtra("member_id", "99")
        val friends = Robolectric.buildActivity(MyFriendListActivity::class.java, intent).setup().get()
        val fragment = friends.supportFragmentManager.fragments.filterIsInstance<FriendListFragment>().single()
        val reason = fragment.requireView().findViewById<TextView>(R.id.errorMessageTextView)
        waitUntil { reason.visibility == View.VISIBLE }
        // The text shown is the server's message, not a fixed app string.
        assertEquals("Member not found", reason.text.toString())
        assertEquals(View.VISIBLE, fragment.requireView().findViewById<View>(R.id.retryLoadingButton).visibility)
        // The error view takes the list's place: the list is GONE while reason and retry are
        // shown.
        assertEquals(View.GONE, fragment.list().visibility)
    }

    // Job 4: four tabs, live search in each, and joining a gang from the results.
    @Test
    fun theSearchFindsQuestionsUsersGangPostsAndGangs() {
        backend.signIn("emily@example.com", "emily1234")
        val search = openSearch()
        val tabs = search.findViewById<TabLayout>(R.id.tabLayout)
        // The four tab titles, in order: questions, users, gang posts, all gangs.
        assertEquals(listOf(R.string.questions, R.string.users, R.string.gang_post, R.string.all_gang).map { search.getString(it) },
            (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })

        // No tab was given, and the query "sky" is read from page 0, the questions tab.
        search.type("sky")
        waitUntil { questionTitles(search.page(0)).isNotEmpty() }
        assertEquals(listOf("Why is the sky blue?"), questionTitles(search.page(0)))

        search.showTab(1)
        search.type("bilal")
        waitUntil { friendNames(search.page(1)).isNotEmpty() }
        assertEquals(listOf("Bilal Khan"), friendNames(search.page(1)))

        search.showTab(2)
        search.type("algorithms")
        // Gang posts are held in the questionGangSearchDiffer as well, so questionTitles reads
        // this page too.
        waitUntil { questionTitles(search.page(2)).isNotEmpty() }
        assertEquals(listOf("Share your favourite algorithms book"), questionTitles(search.page(2)))

        search.showTab(3)
        search.type("admission")
        val gangs = search.page(3)
        waitUntil { gangNames(gangs).isNotEmpty() }
        assertEquals(listOf("Admission Warriors"), gangNames(gangs))
        val join = gangs.list().layOut().getChildAt(0).findViewById<Button>(R.id.join)
        join.performClick()
        // The label reads REQUESTED right after the click, before the server has answered.
        assertEquals("REQUESTED", join.text.toString())
        // Gang 3 is Admission Warriors; waiting for subscribed 1 proves the click reached the
        // server, not only the button.
        waitUntil { backend.api("GET", "gangs/3", token()).contains("\"subscribed\":1") }
    }

    // A join from the gang's profile, opened from a result, marks that result's row.
    @Test
    fun aJoinFromTheGangProfileUpdatesItsRow() {
        val (search, gangs) = emilysGangResults("math")
        // A result row opens that gang's profile.
        gangs.list().layOut().getChildAt(0).performClick()
        val intent = search.started()!!
        assertEquals(StudyGangProfileActivity::class.java.name, intent.component!!.className)
        val gangProfile = Robolectric.buildActivity(StudyGangProfileActivity::class.java, intent).setup().get()
        gangProfile.findViewById<Button>(R.id.join).performClick()
        // The join made in the gang's profile must change the search result's item without a new
        // search.
        waitUntil { gangs.adapter().gangSearchDiffer.currentList[0].joinStatus == 1 }
        // Laying out again rebinds row 0 from the changed item.
        assertEquals("REQUESTED", gangs.list().layOut().getChildAt(0).findViewById<Button>(R.id.join).text.toString())
    }

    // Gang results page on scroll, and a new search starts over instead of appending.
    @Test
    fun gangResultsPageOnScrollAndANewSearchStartsOver() {
        // The 11 gangs are created by a member other than Emily.
        val owner = backend.register("gangowner")
        (1..11).forEach { backend.api("POST", "gangs", owner, "name" to "Circle $it", "description" to "A study circle") }
        backend.signIn("emily@example.com", "emily1234")
        val search = openSearch(3)
        search.type("circle")
        val gangs = search.page(3)
        waitUntil { gangNames(gangs).isNotEmpty() }
        // The first page holds 10 of the 11 circles, so exactly one more is left for the second
        // page.
        assertEquals(10, gangNames(gangs).size)
        // Scrolling 5000 pixels past a 1920-pixel list reaches its end, which asks for the next
        // page.
        gangs.list().layOut().scrollBy(0, 5000)
        waitUntil { gangNames(gangs).size == 11 }
        // Compared as sets, since only membership matters here, not the order.
        assertEquals((1..11).map { "Circle $it" }.toSet(), gangNames(gangs).toSet())

        search.type("warriors")
        // Waits for the list to change from 11, then checks that the new query replaced it instead
        // of appending.
        waitUntil { gangNames(gangs).size != 11 }
        assertEquals(listOf("Admission Warriors"), gangNames(gangs))
    }

    // One scroll gesture going on past a page pages in the current search's gangs only, and a new gesture pages on.
    @Test
    fun gangResultsPageOnlyInTheCurrentSearch() {
        val owner = backend.register("gangowner")
        // Twenty-one gangs per name make three pages each: 10, 10 and 1.
        for (name in listOf("Lagoon", "Tidepool"))
            (1..21).forEach { backend.api("POST", "gangs", owner, "name" to "$name $it", "description" to "A study group") }
        backend.signIn("emily@example.com", "emily1234")
        val search = openSearch(3)
        val gangs = search.page(3)
        search.type("lagoon")
        // The lagoon search must have a full first page before it is replaced.
        waitUntil { gangNames(gangs).size == 10 }
        search.type("tidepool")
        // Waiting for "Tidepool 1" at the top shows the lagoon results are gone before any scroll.
        waitUntil { gangNames(gangs).firstOrNull() == "Tidepool 1" }
        val list = gangs.list()
        list.scrollBy(0, 5000)
        // The first scroll loads Tidepool's second page, 10 plus 10.
        waitUntil { gangNames(gangs).size == 20 }
        // Going on in the same gesture, as a fling does, brings nothing of the earlier search.
        list.scrollBy(0, 5000)
        // A new drag, from the top to the end.
        list.scrollBy(0, -5000)
        // A fresh gesture: a down at y 400, then a move 50 ms later to y −5000, drags the list to
        // its end and asks for the third page.
        val t = SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 400f, 0))
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10f, -5000f, 0))
        waitUntil { gangNames(gangs).size == 21 }
        // Exactly Tidepool 1 to 21 in order: 10 plus 10 plus 1, with no lagoon gang and no repeats
        // from the earlier scroll.
        assertEquals((1..21).map { "Tidepool $it" }, gangNames(gangs))
    }

    // A join the server refuses (requested meanwhile from another phone) leaves the results in place.
    @Test
    fun aRefusedJoinLeavesTheGangResults() {
        // The activity is not needed, only the gangs page.
        val (_, gangs) = emilysGangResults("admission")
        // Emily's join is sent to gang 3 through the API first, so the app's own join for the same
        // gang is refused.
        backend.api("GET", "gangs/3/join", token())
        val swipe = gangs.requireView().findViewById<SwipeRefreshLayout>(R.id.swipeQList)
        gangs.list().layOut().getChildAt(0).findViewById<Button>(R.id.join).performClick()
        // The refresh indicator stopping is the sign that the refused request has been handled.
        waitUntil { !swipe.isRefreshing }
        assertEquals(View.VISIBLE, gangs.list().visibility)
        assertEquals(View.GONE, gangs.requireView().findViewById<View>(R.id.errorMessageTextView).visibility)
        // The refusal neither hides the list nor swaps it for the error view; the result stays as
        // it was.
        assertEquals(listOf("Admission Warriors"), gangNames(gangs))
    }

    // User results page on scroll, and a new search starts over.
    @Test
    fun userResultsPageOnScrollAndANewSearchStartsOver() {
        (1..11).forEach { backend.register("learner$it") }
        backend.signIn("asha@example.com", "asha1234")
        // Tab 1 is the users page.
        val search = openSearch(1)
        search.type("learner")
        val users = search.page(1)
        waitUntil { friendNames(users).isNotEmpty() }
        // Eleven registered learners give a first page of 10.
        assertEquals(10, friendNames(users).size)
        users.list().layOut().scrollBy(0, 5000)
        waitUntil { friendNames(users).size == 11 }

        search.type("farhan")
        waitUntil { friendNames(users).size != 11 }
        // The new query replaces the 11 learners with the one match.
        assertEquals(listOf("Farhan Ahmed"), friendNames(users))
    }

    // Question results page on scroll, and a new search starts over.
    @Test
    fun questionResultsPageOnScrollAndANewSearchStartsOver() {
        // Asha signs in first, because token() is needed to post the 11 questions.
        backend.signIn("asha@example.com", "asha1234")
        (1..11).forEach { backend.api("POST", "questions", token(), "title" to "Volcano question $it", "description" to "About volcanoes", "type" to "other") }
        val search = openSearch()
        search.type("volcano")
        val questions = search.page(0)
        waitUntil { questionTitles(questions).isNotEmpty() }
        // Eleven matching questions give a first page of 10 and a second of 1.
        assertEquals(10, questionTitles(questions).size)
        questions.list().layOut().scrollBy(0, 5000)
        waitUntil { questionTitles(questions).size == 11 }

        search.type("sky")
        waitUntil { questionTitles(questions).size != 11 }
        assertEquals(listOf("Why is the sky blue?"), questionTitles(questions))
    }

    /**
     * Drives the view model directly, with no screen, to check that two requests on one model
     * report to separate LiveData.
     */
    @Test
    fun aFailedFriendListReachesItsOwnObserverAfterTheTopFive() {
        // The API client carries the token from backend.login, so no sign-in through the app is
        // needed.
        val vm = CommonViewModel(ApiHelperImpl(WebServiceModule(backend.login("asha@example.com", "asha1234").accessToken).apiService))
        vm.getTopFiveUser()
        // The top-five request must finish first, so the friend-list error arrives on a model that
        // already has a result.
        waitUntil { vm.topFiveUserResponse.value?.data != null }
        vm.getFriendList("99", 1)
        // The error for the missing member 99 must show up on friendListResponse, the friend
        // list's own LiveData.
        waitUntil { vm.friendListResponse.value?.message == "Member not found" }
    }
}
