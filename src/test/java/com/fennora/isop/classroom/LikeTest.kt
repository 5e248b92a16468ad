/*
 * Likes a question in a hosted list and an answer on the detail screen, checking the count, the
 * filled heart and what the server keeps. It also checks that rows reused by scrolling past liked
 * questions stay likeable. Another test stops the server and catches uncaught exceptions on the
 * main thread to show that failed likes crash neither screen.
 */
package com.fennora.isop.classroom

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import com.fennora.isop.R
import com.fennora.isop.StubBackend
import com.fennora.isop.optimization.questionlist.ui.OptimizeClassRoomFragment
import com.fennora.isop.optimization.questionlist.ui.OptimizedGiveAnswerActivity
import com.fennora.isop.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import com.fennora.isop.call
import com.fennora.isop.retrofit.WebServiceModule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Job 7: liking a question in the list and an answer on the detail screen. */
@RunWith(RobolectricTestRunner::class)
class LikeTest {
    @get:Rule val backend = StubBackend()
    @get:Rule val screens = Screens()

    /**
     * Gives the drawable resource the heart image was set from, so filled and outlined hearts can
     * be told apart.
     */
    private fun ImageView.heart() = shadowOf(drawable).createdFromResId

    @Test
    fun aLikeRaisesTheCountFillsTheHeartAndTheServerKeepsIt() {
        backend.signIn("asha@example.com", "asha1234")
        // The list is built directly and shown in a plain themed activity, with the arguments the
        // other tests use for the "other" questions.
        val list = OptimizeClassRoomFragment.newInstance(false, "questions", "", false, false, "other", "")
        screens.host(list)
        waitUntil { list.items().size == 2 }
        // The first row is question 4, which is the question looked up on the server below.
        assertEquals("Why is the sky blue?", list.items()[0].qTitle)
        assertEquals(R.drawable.ic_baseline_favorite_border_24, list.list.row(0).findViewById<ImageView>(R.id.ivLike).heart())

        list.list.row(0).findViewById<ImageView>(R.id.ivLike).performClick()
        val row = list.list.row(0)
        // The count and the heart change at once, before the server has confirmed the like.
        assertEquals("1", row.findViewById<TextView>(R.id.tvLikeCount).text.toString())
        assertEquals(R.drawable.ic_baseline_favorite_24, row.findViewById<ImageView>(R.id.ivLike).heart())
        // The like reaches the server asynchronously, so the test waits for the server's count.
        waitUntil { questionOnServer("4")?.qLikeCount == 1 }
        assertEquals(true, questionOnServer("4")!!.questionAnswerIsLiked)

        val detail = screens.start(OptimizedGiveAnswerActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), OptimizedGiveAnswerActivity::class.java).putExtra("question_id", "4"))
        val answers = detail.supportFragmentManager.findFragmentById(R.id.contentFrame) as OptimizeClassRoomFragment
        waitUntil { answers.items().size == 1 }
        // On answers, the whole like layout takes the tap.
        answers.list.row(0).findViewById<android.view.View>(R.id.likeLayout).performClick()
        val answerRow = answers.list.row(0)
        // The answer already had one like, so this one makes 2.
        assertEquals("2", answerRow.findViewById<TextView>(R.id.tvLikeCount).text.toString())
        assertEquals(R.drawable.ic_baseline_favorite_24, answerRow.findViewById<ImageView>(R.id.ivLike).heart())
        // After a like, the control is disabled, so it cannot be liked a second time.
        assertFalse(answerRow.findViewById<android.view.View>(R.id.likeLayout).isEnabled)
        waitUntil { questionsOf("questions/4/answers").single().answerLikesCount == 2 }
        assertEquals(true, questionsOf("questions/4/answers").single().questionAnswerIsLiked)
    }

    @Test
    fun aRowReusedForAnUnlikedQuestionCanBeLikedAgain() {
        backend.signIn("asha@example.com", "asha1234")
        // Thirty new questions on top of the two seeded ones give 32 in the list.
        val ids = (1..30).map { postQuestion("Question $it") }
        // The last 10 are the newest, so they fill the top rows, and they are liked through the
        // API before the list opens.
        ids.takeLast(10).forEach { id -> call { WebServiceModule(token()).classRoomService.perFormLikeForQuestion(id).blockingFirst() } }
        val list = OptimizeClassRoomFragment.newInstance(false, "questions", "", false, false, "other", "")
        screens.host(list)
        waitUntil { list.items().isNotEmpty() }
        // Scrolling down to the end: the rows of the liked questions at the top are used again below.
        var position = 0
        // Each step scrolls one row further, which also makes the list load later pages. The wait
        // ends when all 32 are loaded and the last position, 31, is reached.
        waitUntil { list.list.rowOrNull(position); position = minOf(position + 1, list.items().size - 1); list.items().size == 32 && position == 31 }
        list.list.row(31)
        val rows = (0 until list.list.childCount).map { list.list.getChildViewHolder(list.list.getChildAt(it)) }
        // These are the bound rows whose questions are not liked. Their views were likely used
        // before for liked questions at the top.
        val unliked = rows.filter { list.items()[it.adapterPosition].questionAnswerIsLiked == false }
        assertTrue(unliked.isNotEmpty())
        // Each such row's heart must be enabled again.
        unliked.forEach { assertTrue(it.itemView.findViewById<ImageView>(R.id.ivLike).isEnabled) }
    }

    @Test
    fun aLikeThatFailsLeavesBothScreensRunning() {
        backend.signIn("asha@example.com", "asha1234")
        val detail = screens.start(OptimizedGiveAnswerActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), OptimizedGiveAnswerActivity::class.java).putExtra("question_id", "4"))
        val answers = detail.supportFragmentManager.findFragmentById(R.id.contentFrame) as OptimizeClassRoomFragment
        val list = OptimizeClassRoomFragment.newInstance(false, "questions", "", false, false, "other", "")
        screens.host(list)
        waitUntil { list.items().size == 2 && answers.items().size == 1 }
        // From here, the like calls fail.
        backend.down()
        val crashes = ArrayList<Throwable>()
        val main = Thread.currentThread()
        val handler = main.uncaughtExceptionHandler
        // A failure on the main thread is recorded here and not thrown, and the old handler is
        // restored in finally.
        main.setUncaughtExceptionHandler { _, e -> crashes.add(e) }
        try {
            list.list.row(0).findViewById<ImageView>(R.id.ivLike).performClick()
            answers.list.row(0).findViewById<android.view.View>(R.id.likeLayout).performClick()
            // 30 rounds of 100 ms frames with short sleeps give the failed calls time to return
            // and be handled.
            repeat(30) { frames(); Thread.sleep(20) }
        } finally {
            main.uncaughtExceptionHandler = handler
        }
        // No exception may have reached the main thread.
        assertEquals(emptyList<Throwable>(), crashes)
    }
}
