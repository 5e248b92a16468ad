/*
 * Covers deleting and hiding answers and replies, and deleting and editing a question, on the
 * detail screen and the reply list. detail() starts the screen for a question id and waits for it
 * to load. ownQuestion() also signs in and posts a new question, then waits until the owner's
 * toolbar items appear. menuOf(), choose() and confirm() act as the taps on a row's popup menu and
 * on the confirm dialog. Bus events and toast counts show that one delete causes one refresh.
 * backend.down() and up() make the server calls fail and then work again.
 */
package com.fennora.isop.classroom

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import com.fennora.isop.R
import com.fennora.isop.StubBackend
import com.fennora.isop.helper.eventbus.DecreasePointEvent
import com.fennora.isop.helper.eventbus.SwitchTabAfterQuestionPost
import com.fennora.isop.optimization.questionlist.model.Questions
import com.fennora.isop.optimization.questionlist.ui.OptimizeClassRoomFragment
import com.fennora.isop.optimization.questionlist.ui.OptimizedGiveAnswerActivity
import com.fennora.isop.receiveintent.PostQuestionFromGallery
import com.fennora.isop.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast

/** Job 8: deleting and hiding answers and replies, deleting and editing a question. */
@RunWith(RobolectricTestRunner::class)
class DeleteAndEditTest {
    @get:Rule val backend = StubBackend()
    @get:Rule val screens = Screens()

    /**
     * The screen loads the question named by the "question_id" extra.
     */
    private fun detail(questionId: String): OptimizedGiveAnswerActivity {
        val detail = screens.start(OptimizedGiveAnswerActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), OptimizedGiveAnswerActivity::class.java).putExtra("question_id", questionId))
        // The detail layout turns visible only after the question has loaded.
        waitUntil { detail.findViewById<View>(R.id.questionDetailLayout).visibility == View.VISIBLE }
        return detail
    }

    /** A new question of Asha's, and its screen once the owner's edit and delete show in the toolbar. */
    private fun ownQuestion(title: String): Pair<String, OptimizedGiveAnswerActivity> {
        // The new question belongs to the member signed in here, so its screen offers the owner's
        // items.
        backend.signIn("asha@example.com", "asha1234")
        val id = postQuestion(title)
        val detail = detail(id)
        // The delete item may be missing or hidden at first. "?.isVisible == true" keeps waiting
        // until it shows.
        waitUntil { detail.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.item_delete)?.isVisible == true }
        return id to detail
    }

    /**
     * The answer list sits in the detail screen's content frame.
     */
    private fun OptimizedGiveAnswerActivity.answers() = supportFragmentManager.findFragmentById(R.id.contentFrame) as OptimizeClassRoomFragment

    /** Opens the row's answer menu; returns it. */
    private fun OptimizeClassRoomFragment.menuOf(row: Int): android.view.Menu {
        // row() scrolls to the row and lays it out so its option icon can be clicked.
        list.row(row).findViewById<View>(R.id.ivAnswerOption).performClick()
        // The popup that the click just opened is the latest one the shadow saw.
        return ShadowPopupMenu.getLatestPopupMenu().menu
    }

    private fun choose(itemId: Int) {
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // The popup's listener is called directly with the item, as a tap on it would do.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(itemId))
    }

    /**
     * Presses the positive button of the last dialog shown, which is the delete confirmation.
     */
    private fun confirm() = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

    @Test
    fun anAnswerDeletedAfterTheConfirmLeavesTheListAndEachDeleteRefreshesOnce() {
        backend.signIn("asha@example.com", "asha1234")
        // These answers are posted before the screen opens, so its first load already includes
        // them.
        post("questions/2/answers", "answer" to "First answer of Asha")
        post("questions/2/answers", "answer" to "Second answer of Asha")
        val answers = detail("2").answers()
        // One answer on the server at start plus the two posted gives 3.
        waitUntil { answers.items().size == 3 }
        // The bus is shared by the app, so the recorder is unregistered in finally even when an
        // assertion fails.
        val bus = BusEvents().register()
        try {
            // The member's own answer offers Delete.
            assertTrue(answers.menuOf(1).findItem(R.id.item_delete).isVisible)
            choose(R.id.item_delete)
            confirm()
            waitUntil { answers.items().size == 2 }
            assertEquals("Answer deleted successfully", ShadowToast.getTextOfLatestToast())
            // One delete posts exactly one point-decrease event.
            assertEquals(1, bus.events.count { it is DecreasePointEvent })

            // A second delete: one more refresh, toast and point event, not two.
            answers.menuOf(1)
            choose(R.id.item_delete)
            confirm()
            waitUntil { answers.items().size == 1 }
            // A second of extra clock would let any duplicate refresh post its own event and toast
            // before the counts are checked.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
            assertEquals(2, bus.events.count { it is DecreasePointEvent })
            // Two deletes, so two toasts in all.
            assertEquals(2, ShadowToast.shownToastCount())
            // Only the answer that was there at the start is left on the server.
            assertEquals(1, questionsOf("questions/2/answers").size)
        } finally {
            bus.unregister()
        }
    }

    @Test
    fun aReplyIsDeletedFromTheReplyListAndOthersAnswersAreOnlyHidden() {
        backend.signIn("asha@example.com", "asha1234")
        val answers = detail("1").answers()
        // Question 1 starts with two answers on the stub server.
        waitUntil { answers.items().size == 2 }
        // Bilal's answer: only hiding is offered, and only this device forgets it.
        val menu = answers.menuOf(0)
        // On another member's answer, the menu hides Delete and shows Hide.
        assertFalse(menu.findItem(R.id.item_delete).isVisible)
        assertTrue(menu.findItem(R.id.hide_answer).isVisible)
        choose(R.id.hide_answer)
        // Hiding sets the row's card to GONE on this screen.
        assertEquals(View.GONE, answers.list.row(0).findViewById<View>(R.id.card_detail).visibility)
        // The server still has both answers, so hiding changes nothing there.
        assertEquals(2, questionsOf("questions/1/answers").size)

        // Tapping the reply count starts the reply list. The test then starts that activity itself
        // with the captured intent.
        answers.list.row(1).findViewById<View>(R.id.tvReplyCount).performClick()
        val replyList = screens.start(com.fennora.isop.activity.AnswerReplyListActivity::class.java,
            shadowOf(answers.requireActivity()).nextStartedActivity)
        val replies = replyList.supportFragmentManager.findFragmentById(R.id.contentFrame) as OptimizeClassRoomFragment
        // Answer 4 has two replies on the stub server.
        waitUntil { replies.items().size == 2 }
        replies.menuOf(1)
        choose(R.id.item_delete)
        confirm()
        waitUntil { replies.items().size == 1 }
        assertEquals("Reply deleted successfully", ShadowToast.getTextOfLatestToast())
        // Only reply "3" is left on the server after the delete.
        assertEquals(listOf("3"), questionsOf("questions/1/answers/4/reply").map { it.replyId })
    }

    @Test
    fun aRowReusedAfterAHiddenLikedAnswerShowsTheNextAnswerWholeAndLikeable() {
        // A different member is signed in, so the answers shown here belong to others.
        backend.signIn("bilal@example.com", "bilal1234")
        val answers = detail("1").answers()
        waitUntil { answers.items().size == 2 }
        // Farhan's answer, which Bilal liked, is hidden; its row is then used for Bilal's unliked one.
        answers.menuOf(1)
        choose(R.id.hide_answer)
        // After Hide, the whole row view is GONE, not just its card.
        val hidden = answers.list.row(1)
        assertEquals(View.GONE, hidden.visibility)
        val holder = answers.list.getChildViewHolder(hidden)
        // Binding the same holder to position 0 acts like a reused row. The binding must restore
        // visibility, full width and the like control.
        answers.adapter.onBindViewHolder(holder, 0)
        assertEquals(View.VISIBLE, holder.itemView.visibility)
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, holder.itemView.layoutParams.width)
        assertTrue(holder.itemView.findViewById<View>(R.id.likeLayout).isEnabled)
    }

    @Test
    fun aFailedReloadAfterAFailedDeleteShowsTheScreensRetry() {
        // The question is only needed for its screen; its id is not used.
        val (_, detail) = ownQuestion("A question kept")
        val toolbar = detail.findViewById<Toolbar>(R.id.toolbar)
        // From here, every call to the server fails until up().
        backend.down()
        toolbar.menu.performIdentifierAction(R.id.item_delete, 0)
        // The delete fails, and its failure shows this toast.
        waitUntil { ShadowToast.getTextOfLatestToast() == "Something Went Wrong" }
        // The edit's result reloads the question, which fails too.
        toolbar.menu.performIdentifierAction(R.id.item_edit, 0)
        // A RESULT_OK from the edit makes the screen reload the question, and that reload fails as
        // well.
        shadowOf(detail).receiveResult(shadowOf(detail).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        val retry = detail.findViewById<View>(R.id.progressLayout).findViewById<View>(R.id.retryLoadingButton)
        waitUntil { retry.visibility == View.VISIBLE }
        // With the server back, Retry reloads the question and the detail shows again.
        backend.up()
        retry.performClick()
        waitUntil { detail.findViewById<View>(R.id.questionDetailLayout).visibility == View.VISIBLE }
    }

    @Test
    fun theOwnerDeletesAQuestionFromTheToolbarAndTheListTabIsToldToReload() {
        val (id, detail) = ownQuestion("A question to delete")
        val toolbar = detail.findViewById<Toolbar>(R.id.toolbar)
        val bus = BusEvents().register()
        try {
            toolbar.menu.performIdentifierAction(R.id.item_delete, 0)
            waitUntil { detail.isFinishing }
            // Deleting posts one event that asks for tab 0 to reload. It is compared with equals.
            assertEquals(listOf(SwitchTabAfterQuestionPost(0, true)), bus.events)
            // questionOnServer returns null when the detail call fails, as it does for a deleted
            // id.
            assertNull(questionOnServer(id))
        } finally {
            bus.unregister()
        }
    }

    @Test
    fun theOwnerEditsAQuestionAndTheDetailReloads() {
        val (id, detail) = ownQuestion("A question to edit")
        val toolbar = detail.findViewById<Toolbar>(R.id.toolbar)
        toolbar.menu.performIdentifierAction(R.id.item_edit, 0)
        val edit = shadowOf(detail).nextStartedActivityForResult
        // Edit opens the gallery posting form, passing the question as a Parcelable.
        assertEquals(PostQuestionFromGallery::class.java.name, edit.intent.component!!.className)
        assertEquals(id, edit.intent.getParcelableExtra<Questions>("Question")!!.qId)

        val form = screens.start(PostQuestionFromGallery::class.java, edit.intent)
        // The form is filled with the question's title.
        assertEquals("A question to edit", form.findViewById<EditText>(R.id.etPostTitle).text.toString())
        form.findViewById<EditText>(R.id.etPostTitle).setText("An edited question")
        form.findViewById<Button>(R.id.btnPostQuestion).performClick()
        waitUntil { form.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(form).resultCode)
        // Without a handed-back result, the detail screen would not reload.
        shadowOf(detail).receiveResult(edit.intent, Activity.RESULT_OK, null)
        // contains is used because the title field's text is only checked for the new title, not
        // matched whole.
        waitUntil { detail.findViewById<EditText>(R.id.etQuestionTitle).text.contains("An edited question") }
        // The edit keeps the question's type, "other", which postQuestion used by default.
        assertEquals("other", questionOnServer(id)!!.qCategory)
    }
}
