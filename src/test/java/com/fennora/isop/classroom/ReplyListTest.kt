/*
 * Covers the replies of an answer. replyList signs in, opens question 1's detail by id, waits for
 * its two answers and taps the reply count of the chosen answer row. It checks that the recorded
 * intent targets AnswerReplyListActivity, starts that intent through Screens, and returns the
 * activity with its reply list. The edit test goes from the row's popup menu to
 * PostCommentActivity and hands its result back to the reply list activity.
 */
package com.fennora.isop.classroom

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.fennora.isop.R
import com.fennora.isop.StubBackend
import com.fennora.isop.activity.AnswerReplyListActivity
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
import org.robolectric.shadows.ShadowPopupMenu

/** Job 6: an answer's replies, opened from its reply count; and the edit of a reply there. */
@RunWith(RobolectricTestRunner::class)
class ReplyListTest {
    @get:Rule val backend = StubBackend()
    @get:Rule val screens = Screens()

    private fun replyList(answerRow: Int): Pair<AnswerReplyListActivity, OptimizeClassRoomFragment> {
        backend.signIn("asha@example.com", "asha1234")
        val detail = screens.start(OptimizedGiveAnswerActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), OptimizedGiveAnswerActivity::class.java).putExtra("question_id", "1"))
        val answers = detail.supportFragmentManager.findFragmentById(R.id.contentFrame) as OptimizeClassRoomFragment
        waitUntil { answers.items().size == 2 }
        // Robolectric records the started activity instead of launching it, so the test starts it
        // itself from the recorded intent.
        answers.list.row(answerRow).findViewById<View>(R.id.tvReplyCount).performClick()
        val opened = shadowOf(detail).nextStartedActivity
        assertEquals(AnswerReplyListActivity::class.java.name, opened.component!!.className)
        val activity = screens.start(AnswerReplyListActivity::class.java, opened)
        val replies = activity.supportFragmentManager.findFragmentById(R.id.contentFrame) as OptimizeClassRoomFragment
        waitUntil { replies.items().isNotEmpty() }
        return activity to replies
    }

    @Test
    fun theReplyCountOpensTheAnswersReplies() {
        // Row 1 is the second answer, id 4 in the detail's order. Its replies come oldest first.
        val (_, replies) = replyList(1)
        assertEquals(listOf("Good tip, differentiating is the quickest check.", "It works, thank you!"), replies.items().map { it.replyAnswer })
        // repliedBy is nullable; a missing author gives null and fails the comparison.
        assertEquals(listOf("Bilal", "Asha"), replies.items().map { it.repliedBy?.firstName })
    }

    @Test
    fun aReplyEditedFromTheListIsSavedAndTheListReloads() {
        val (activity, replies) = replyList(0)
        replies.list.row(0).findViewById<View>(R.id.ivAnswerOption).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        // Calls the popup's listener directly with the edit item, as a tap on that item would.
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.item_edit))
        val edit = shadowOf(activity).nextStartedActivityForResult
        // The three extras name the edit mode, answer 1 and reply 1.
        assertEquals("EDIT_REPLY_ANS", edit.intent.getStringExtra("INTENT_STATUS"))
        assertEquals("1", edit.intent.getStringExtra("ANSWER_ID"))
        assertEquals("1", edit.intent.getStringExtra("ANSWER_REPLY_ID"))

        val comment = screens.start(PostCommentActivity::class.java, edit.intent)
        // The comment screen starts with the existing reply text filled in.
        assertEquals("Thanks, that fixed my sign error!", comment.findViewById<EditText>(R.id.etComment).text.toString())
        comment.findViewById<EditText>(R.id.etComment).setText("Thanks, the sign is right now!")
        comment.findViewById<Button>(R.id.btnPostComment).performClick()
        waitUntil { comment.isFinishing }
        // Hands the comment screen's result code back for the edit request. The reply list must
        // reload, which the new text at index 0 confirms.
        shadowOf(activity).receiveResult(edit.intent, shadowOf(comment).resultCode, null)
        waitUntil { replies.items().firstOrNull()?.replyAnswer == "Thanks, the sign is right now!" }
    }
}
