/*
 * Drives the e-library screens under Robolectric against a stubbed backend. Each test signs in
 * through the backend rule, opens MainActivity and taps a dashboard feature to reach
 * LibraryListFragment. It then checks paging, refresh, error retry, likes, sharing and the video
 * player. The `main` and `list` fields are set only by openLibrary, so a test that reads them must
 * call it first. List contents come from the adapter's currentList through titles(), rows are
 * bound on demand by row(), server state is seeded or broken through StubState, and serverItem
 * reads it back.
 */
package com.fennora.isop.media

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.fennora.isop.MainActivity
import com.fennora.isop.R
import com.fennora.isop.StubBackend
import com.fennora.isop.activity.SplashActivity
import com.fennora.isop.call
import com.fennora.isop.elibrary.elibrarylist.adapter.ELibraryAdapter
import com.fennora.isop.elibrary.elibrarylist.ui.LibraryListFragment
import com.fennora.isop.elibrary.elibrarylist.ui.detailactivity.PlayVideoActivity
import com.fennora.isop.elibrary.model.ELibraryYoutubeItem
import com.fennora.isop.waitUntil
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.plugins.RxJavaPlugins
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ELibraryTest {
    /**
     * The tests call signIn on this rule before opening any screen, and pass its server to
     * StubState to seed or refuse requests.
     */
    @get:Rule
    val backend = StubBackend()

    /**
     * Set by openLibrary; because the field is lateinit, reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var main: MainActivity
    private lateinit var list: RecyclerView

    /** Opens the e-library from its dashboard icon in MainActivity. */
    private fun openLibrary() {
        main = openMain()
        // Position 2 is the third dashboard feature; row() scrolls to it and lays the list out, so
        // the view exists before the click.
        main.findViewById<RecyclerView>(R.id.featureRecyclerView).row(2).performClick()
        // The wait is needed because requireView below would throw if the frame did not yet hold
        // the library fragment with its view.
        waitUntil { main.supportFragmentManager.findFragmentById(R.id.contentFrame) is LibraryListFragment }
        list = main.supportFragmentManager.findFragmentById(R.id.contentFrame)!!.requireView().findViewById(R.id.usersRecyclerView)
    }

    /**
     * currentList can be null before the adapter has data; orEmpty makes it an empty list, so
     * polling conditions such as size == 20 stay false instead of throwing.
     */
    private fun titles() = (list.adapter as ELibraryAdapter).currentList.orEmpty().map { it.title }

    /**
     * Reads one item directly from the server with the signed-in token from api(); the !! fails
     * the test if the response carries no item.
     */
    private fun serverItem(id: String): ELibraryYoutubeItem =
        call { api().getISOPYouTubeService().getELibraryItem(id).blockingFirst().item!! }

    /** 25 videos: pages of 10, newest first, the seed's three last. */
    private fun add22Videos(stub: StubState) {
        // Adds ids 4 through 25 in ascending order, which is 22 videos. allTitles expects Video 25
        // first, so the list is expected newest-first by id.
        for (i in 4..25) stub.addVideo(i, "vid$i", "Video $i")
    }

    /**
     * Video 25 down to Video 4 gives 22 titles, and the three seed titles make 25. take(20) is the
     * first two pages of 10.
     */
    private val allTitles get() = (25 downTo 4).map { "Video $it" } + seedTitles

    /**
     * The seed's three titles in list order. Tests that add nothing wait for exactly this list to
     * know the first load has finished.
     */
    private val seedTitles = listOf("What the heck is the event loop anyway?", "The Essence of Calculus", "Learn Python - Full Course for Beginners")

    @Test
    fun theVideoListLoadsItsNextPageOnScroll() {
        backend.signIn("asha@example.com", "asha1234")
        add22Videos(StubState(backend.server))
        openLibrary()
        // The first rows shown ask for the page after theirs at once; the third waits for the scroll.
        waitUntil { titles().size == 20 }
        assertEquals(allTitles.take(20), titles())

        // Binding row 12, which is inside the second page, is what makes the adapter ask for page
        // three; the returned view is not needed.
        list.row(12)
        waitUntil { titles().size == 25 }
        assertEquals(allTitles, titles())
        // Position 24 is the last one, the oldest seed video, so the third page is bound as a row
        // and not only present in currentList.
        assertEquals("Learn Python - Full Course for Beginners", list.row(24).findViewById<TextView>(R.id.tvTitle).text)
    }

    @Test
    fun aSwipeRefreshLoadsTheListAgainFromTheFirstPage() {
        backend.signIn("asha@example.com", "asha1234")
        openLibrary()
        waitUntil { titles() == seedTitles }
        // Id 4 ranks above the seed videos, so a reload from page one should put this video first.
        StubState(backend.server).addVideo(4, "newvid", "Fresh video")

        // mListener is the private field holding the listener the fragment registered. The test
        // reads it by reflection and calls onRefresh directly to act as the user's pull gesture.
        val swipe = main.findViewById<SwipeRefreshLayout>(R.id.usersSwipeRefreshLayout)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe)
                as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitUntil { titles() == listOf("Fresh video") + seedTitles }
        // The spinner is checked after the new list arrives: refreshing must end once the reload
        // is done.
        waitUntil { !swipe.isRefreshing }
    }

    @Test
    fun aFailedFirstLoadShowsItsErrorAndTheRetryButtonLoadsTheList() {
        backend.signIn("asha@example.com", "asha1234")
        val stub = StubState(backend.server)
        // Refusal starts before the library opens, so the very first page fails and the
        // full-screen error shows.
        stub.refuseAll()
        openLibrary()
        val retry = main.findViewById<Button>(R.id.retryLoadingButton)
        waitUntil { retry.visibility == View.VISIBLE }
        assertEquals("Something went wrong", main.findViewById<TextView>(R.id.errorMessageTextView).text.toString())

        // Requests are admitted again before the click; otherwise the retry would fail the same
        // way.
        stub.admitAgain()
        retry.performClick()
        waitUntil { titles() == seedTitles }
        // After a successful retry, the retry button and the error text are both hidden.
        assertEquals(View.GONE, retry.visibility)
        assertEquals(View.GONE, main.findViewById<TextView>(R.id.errorMessageTextView).visibility)
    }

    @Test
    fun aFailedNextPageShowsRetryInTheFooterAndItLoadsThatPage() {
        backend.signIn("asha@example.com", "asha1234")
        val stub = StubState(backend.server)
        add22Videos(stub)
        openLibrary()
        waitUntil { titles().size == 20 }
        // The first two pages load normally. Refusing only now makes the third page, asked for by
        // the scroll below, the one that fails.
        stub.refuseAll()
        list.row(12)
        // 21 items means the 20 videos plus one footer row at position 20, which holds the page's
        // retry button and error text.
        waitUntil { list.adapter!!.itemCount == 21 && list.row(20).findViewById<Button>(R.id.retryLoadingButton).visibility == View.VISIBLE }
        val footer = list.row(20)
        assertEquals("Something went wrong", footer.findViewById<TextView>(R.id.errorMessageTextView).text.toString())

        stub.admitAgain()
        // The footer's own retry button reloads only the failed page, keeping the 20 rows already
        // shown.
        footer.findViewById<Button>(R.id.retryLoadingButton).performClick()
        waitUntil { titles().size == 25 }
        assertEquals(allTitles, titles())
        // Once the page is in, the footer row goes away and the count is just the 25 videos.
        waitUntil { list.adapter!!.itemCount == 25 }
    }

    @Test
    fun aVideoCardOpensThePlayerWithItsTextCountsAndEmbedPage() {
        backend.signIn("asha@example.com", "asha1234")
        openLibrary()
        waitUntil { titles() == seedTitles }
        list.row(0).findViewById<View>(R.id.imageCard).performClick()

        // nextStartedActivity only records the intent. The test builds PlayVideoActivity from that
        // intent itself to check what the player shows.
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(PlayVideoActivity::class.java.name, intent.component!!.className)
        val player = Robolectric.buildActivity(PlayVideoActivity::class.java, intent).setup().get()
        assertEquals("What the heck is the event loop anyway?", player.findViewById<TextView>(R.id.tvVideoTitle).text)
        assertEquals("How JavaScript's event loop works.", player.findViewById<TextView>(R.id.tvVideoDescription).text)
        // The like and comment counts are shown with their labels, taken from the seed item's
        // data.
        assertEquals("2 Likes", player.findViewById<TextView>(R.id.tvVideoLikeCount).text)
        assertEquals("0 Comments", player.findViewById<TextView>(R.id.tvVideoCommentCount).text)
        // The embed URL uses the same video key that the share test finds in the watch link.
        assertEquals("https://www.youtube.com/embed/8aGhZQkoFbQ", shadowOf(player.findViewById<WebView>(R.id.videoWebView)).lastLoadedUrl)
    }

    @Test
    fun openedFromAPushWithOnlyAnIdItLoadsTheVideoAndBackReturnsToTheMainScreen() {
        backend.signIn("asha@example.com", "asha1234")
        // The intent carries only a type and an id, as a push does, and SplashActivity is expected
        // to route it to the player.
        val splash = Robolectric.buildActivity(SplashActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), SplashActivity::class.java).putExtra("type", "elibrary").putExtra("id", "2")).setup().get()
        val intent = shadowOf(splash).nextStartedActivity
        assertEquals(PlayVideoActivity::class.java.name, intent.component!!.className)

        val player = Robolectric.buildActivity(PlayVideoActivity::class.java, intent).setup().get()
        // The title is polled because, with only an id, the player has to fetch the item from the
        // server first.
        waitUntil { player.findViewById<TextView>(R.id.tvVideoTitle).text == "The Essence of Calculus" }
        assertEquals("0 Likes", player.findViewById<TextView>(R.id.tvVideoLikeCount).text)
        assertEquals("https://www.youtube.com/embed/WUvTyaaNkzM", shadowOf(player.findViewById<WebView>(R.id.videoWebView)).lastLoadedUrl)

        // Back from a player opened this way starts MainActivity and finishes the player, so the
        // user lands on the main screen.
        player.onBackPressed()
        assertEquals(MainActivity::class.java.name, shadowOf(player).nextStartedActivity.component!!.className)
        assertTrue(player.isFinishing)
    }

    @Test
    fun theHeartLikesTheVideoAndTheServerKeepsTheLike() {
        backend.signIn("asha@example.com", "asha1234")
        openLibrary()
        waitUntil { titles() == seedTitles }
        val row = list.row(1)
        row.findViewById<ImageView>(R.id.ivLike).performClick()

        // The row is looked up again after the click, so the count and heart are read from
        // whatever view is bound now.
        val liked = list.row(1)
        assertEquals("1", liked.findViewById<TextView>(R.id.tvLikeCount).text.toString())
        val heart = liked.findViewById<ImageView>(R.id.ivLike)
        assertEquals(R.drawable.ic_baseline_favorite_24, shadowOf(heart.drawable).createdFromResId)
        // Once liked, the heart is disabled, so a second tap cannot send another like.
        assertFalse(heart.isEnabled)
        // The screen updates at once, but the server's copy changes asynchronously, so isLiked is
        // polled. The count then goes from 0 to 1.
        waitUntil { serverItem("2").isLiked }
        assertEquals(1, serverItem("2").videoLikesCount)
    }

    @Test
    fun aRecycledHeartIsEnabledAgainForAVideoNotYetLiked() {
        backend.signIn("asha@example.com", "asha1234")
        openLibrary()
        waitUntil { titles() == seedTitles }
        // Asha has liked "Learn Python" (row 2) but not "The Essence of Calculus" (row 1).
        list.row(2)
        // The holder bound to row 2 is kept so the same views can be rebound to another position.
        val holder = list.findViewHolderForAdapterPosition(2)!!
        assertFalse(holder.itemView.findViewById<ImageView>(R.id.ivLike).isEnabled)

        // The row is recycled for another video, as the list does on scrolling.
        list.adapter!!.bindViewHolder(holder, 1)
        val heart = holder.itemView.findViewById<ImageView>(R.id.ivLike)
        // After rebinding to row 1, the heart is the outline drawable and enabled again. The
        // disabled state from the liked row must not carry over.
        assertEquals(R.drawable.ic_baseline_favorite_border_24, shadowOf(heart.drawable).createdFromResId)
        assertTrue(heart.isEnabled)
    }

    @Test
    fun aLikeThatCannotReachTheServerLeavesNoUnhandledError() {
        val errors = mutableListOf<Throwable>()
        // RxJavaPlugins sends errors that no subscriber handled to this handler. Collecting them
        // shows whether the failing like leaks one.
        RxJavaPlugins.setErrorHandler { errors.add(it) }
        try {
            backend.signIn("asha@example.com", "asha1234")
            openLibrary()
            waitUntil { titles() == seedTitles }
            // The server stops only after the list has loaded, so the like request is the one that
            // cannot reach it.
            backend.server.stop()
            list.row(1).findViewById<ImageView>(R.id.ivLike).performClick()
            // Waits up to 3000 ms for an error to appear. runCatching swallows the timeout, which
            // is the outcome the test expects.
            runCatching { waitUntil(3000) { errors.isNotEmpty() } }
            assertEquals(listOf<Throwable>(), errors)
        } finally { RxJavaPlugins.reset() }
    }

    @Test
    fun leavingTheLibraryDisposesItsRequests() {
        backend.signIn("asha@example.com", "asha1234")
        openLibrary()
        waitUntil { titles() == seedTitles }
        val fragment = main.supportFragmentManager.findFragmentById(R.id.contentFrame)!!
        // viewModel and compositeDisposable are private and are read by reflection. The model is
        // captured before leaving, because the fragment is then removed.
        val model = fragment.javaClass.getDeclaredField("viewModel").apply { isAccessible = true }.get(fragment)
        main.onBackPressed()
        waitUntil { !fragment.isAdded }
        // isDisposed shows the view model cleared its subscriptions when the fragment went away.
        assertTrue((model.javaClass.getDeclaredField("compositeDisposable").apply { isAccessible = true }.get(model) as CompositeDisposable).isDisposed)
    }

    @Test
    fun shareSendsTheVideosWatchLinkAsText() {
        backend.signIn("asha@example.com", "asha1234")
        // A device app that takes shared text.
        val target = ComponentName("org.example.share", "org.example.share.ShareActivity")
        val packages = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        // The shadowed package manager gets an activity that accepts ACTION_SEND with text/plain,
        // so the share intent has a matching target.
        packages.addActivityIfNotPresent(target)
        // CATEGORY_DEFAULT is added because implicit intents passed to startActivity match only
        // filters that declare it.
        packages.addIntentFilterForActivity(target, IntentFilter(Intent.ACTION_SEND, "text/plain").apply { addCategory(Intent.CATEGORY_DEFAULT) })
        openLibrary()
        waitUntil { titles() == seedTitles }
        list.row(0).findViewById<View>(R.id.layoutShare).performClick()

        val shared = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, shared.action)
        assertEquals("text/plain", shared.type)
        // The shared text is a fixed phrase followed by the watch URL, built from the same key as
        // the player's embed URL.
        assertEquals("Please Watch ISOP Video: https://www.youtube.com/watch?v=8aGhZQkoFbQ", shared.getStringExtra(Intent.EXTRA_TEXT))
    }
}
