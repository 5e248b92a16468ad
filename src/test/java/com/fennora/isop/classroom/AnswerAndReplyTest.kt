/*
 * Opens question 2's detail screen, then posts an answer, a reply and an edit to that answer
 * through PostCommentActivity, which the detail screen starts for a result each time. comment()
 * runs that screen with the request's intent and then hands RESULT_OK back to the detail screen,
 * which makes the detail refresh. After each step the test checks the answer count text, the
 * answer list and what the server keeps.
 */
package com.fennora.isop.classroom

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.fennora.isop.R
import com.fennora.isop.StubBackend
import com.fennora.isop.activity.PostCommentActivity
import com.fennora.isop.optimization.questionlist.ui.OptimizeClassRoomFragment
import com.fennora.isop.optimization.questionlist.ui.OptimizedGiveAnswerActivity
import com.fennora.isop.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowPopupMenu

/** Job 5: answering, replying and editing an answer through PostCommentActivity. */
@RunWith(RobolectricTestRunner::class)
class AnswerAndReplyTest {
    @get:Rule val backend = StubBackend()
    @get:Rule val screens = Screens()

    /** Writes the text in the PostCommentActivity the request starts, posts it and hands its result back. */
    private fun comment(parent: Activity, request: ShadowActivity.IntentForResult, text: String) {
        // Starting it with the request's intent carries extras such as INTENT_STATUS and
        // ANSWER_TEXT into the comment screen.
        val comment = screens.start(PostCommentActivity::class.java, request.intent)
        comment.findViewById<EditText>(R.id.etComment).setText(text)
        comment.findViewById<Button>(R.id.btnPostComment).performClick()
        // The post runs off the main thread, and the screen only finishes after the server has
        // replied.
        waitUntil { comment.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(comment).resultCode)
        // Robolectric does not pass a result from one started activity to another, so it is
        // delivered here by hand.
        shadowOf(parent).receiveResult(request.intent, Activity.RESULT_OK, null)
    }

    @Test
    fun anAnswerAReplyAndAnEditReachTheServerAndTheCountAndListFollow() {
        backend.signIn("asha@example.com", "asha1234")
        val detail = screens.start(OptimizedGiveAnswerActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), OptimizedGiveAnswerActivity::class.java).putExtra("question_id", "2"))
        // The detail layout only becomes visible once the question has loaded.
        waitUntil { detail.findViewById<View>(R.id.questionDetailLayout).visibility == View.VISIBLE }
        val answers = detail.supportFragmentManager.findFragmentById(R.id.contentFrame) as OptimizeClassRoomFragment
        // On the stub server, question 2 starts with one answer.
        waitUntil { answers.items().size == 1 }

        detail.findViewById<Button>(R.id.ansButton).performClick()
        val answer = shadowOf(detail).nextStartedActivityForResult
        assertEquals("NORMAL_ANS", answer.intent.getStringExtra("INTENT_STATUS"))
        comment(detail, answer, "Threads also share open files.")
        // One existing answer plus the new one gives "2".
        assertEquals("2", detail.findViewById<TextView>(R.id.txtAnsCount).text.toString())
        waitUntil { answers.items().size == 2 }
        // The new answer is added after the existing one, at index 1.
        assertEquals("Threads also share open files.", answers.items()[1].answer)

        // row() scrolls to the row and lays the list out so its view holder exists before the
        // click.
        answers.list.row(1).findViewById<View>(R.id.ivReply).performClick()
        val reply = shadowOf(detail).nextStartedActivityForResult
        assertEquals("REPLY_ANS", reply.intent.getStringExtra("INTENT_STATUS"))
        comment(detail, reply, "And the heap.")
        // getOrNull keeps the wait from throwing while the list is being reloaded.
        waitUntil { answers.items().getOrNull(1)?.answerRepliesCount == 1 }
        // A reply does not change the answer count.
        assertEquals("2", detail.findViewById<TextView>(R.id.txtAnsCount).text.toString())

        answers.list.row(1).findViewById<View>(R.id.ivAnswerOption).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        // The popup's listener is called directly, as a tap on the Edit item would do.
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.item_edit))
        val edit = shadowOf(detail).nextStartedActivityForResult
        assertEquals("EDIT_ANS", edit.intent.getStringExtra("INTENT_STATUS"))
        // The edit screen is filled in advance with the answer's current text.
        assertEquals("Threads also share open files.", edit.intent.getStringExtra("ANSWER_TEXT"))
        comment(detail, edit, "Threads share memory and open files.")
        waitUntil { answers.items().getOrNull(1)?.answer == "Threads share memory and open files." }
        // The reply list's URL is built from the answer's notificationAndAnswerId. The reply is
        // still there after the edit.
        assertEquals(listOf("And the heap."), questionsOf("questions/2/answers/${answers.items()[1].notificationAndAnswerId}/reply").map { it.replyAnswer })
    }
}
