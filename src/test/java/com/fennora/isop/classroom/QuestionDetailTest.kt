/*
 * Checks that OptimizedGiveAnswerActivity can start either from a question_id extra or from a
 * whole Question extra. With only the id, the test waits for the detail layout to become visible,
 * so the question has to be fetched first. With the whole question, the layout must be visible
 * right after start with no wait. In both cases the answers load into the
 * OptimizeClassRoomFragment in contentFrame and are read through items().
 */
package com.fennora.isop.classroom

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.fennora.isop.R
import com.fennora.isop.StubBackend
import com.fennora.isop.optimization.questionlist.adapter.AnswerListViewHolder
import com.fennora.isop.optimization.questionlist.ui.OptimizeClassRoomFragment
import com.fennora.isop.optimization.questionlist.ui.OptimizedGiveAnswerActivity
import com.fennora.isop.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Job 4: the question's detail screen and its answer list. */
@RunWith(RobolectricTestRunner::class)
class QuestionDetailTest {
    @get:Rule val backend = StubBackend()
    @get:Rule val screens = Screens()

    @Test
    fun theDetailOpensWithTheQuestionOrWithOnlyItsIdAndListsItsAnswers() {
        backend.signIn("asha@example.com", "asha1234")
        val app = RuntimeEnvironment.getApplication()
        // Starts from the seeded question 1 by id only; title and subject are asserted with
        // contains, so surrounding text in the fields is allowed.
        val byId = screens.start(OptimizedGiveAnswerActivity::class.java,
            Intent(app, OptimizedGiveAnswerActivity::class.java).putExtra("question_id", "1"))
        waitUntil { byId.findViewById<View>(R.id.questionDetailLayout).visibility == View.VISIBLE }
        assertTrue(byId.findViewById<EditText>(R.id.etQuestionTitle).text.contains("How do I integrate x times e^x?"))
        assertTrue(byId.findViewById<EditText>(R.id.etQuestionSub).text.contains("Mathematics"))
        // The count text must agree with the two answers the list then loads.
        assertEquals("2", byId.findViewById<TextView>(R.id.txtAnsCount).text.toString())
        val answers = byId.supportFragmentManager.findFragmentById(R.id.contentFrame) as OptimizeClassRoomFragment
        waitUntil { answers.items().size == 2 }
        // Answers arrive in the order of ids 1, then 4.
        assertEquals(listOf("1", "4"), answers.items().map { it.notificationAndAnswerId })
        // laidOut() runs first so position 0 has a bound holder. The row must use the answer
        // holder type, not a question row.
        assertTrue(answers.list.laidOut().findViewHolderForAdapterPosition(0) is AnswerListViewHolder)
        // The first answer shows its reply count in the form "1 Replied".
        assertEquals("1 Replied", answers.list.row(0).findViewById<TextView>(R.id.tvReplyCount).text.toString())

        // With the whole question it shows at once; only the answers are fetched.
        val question = questionOnServer("2")
        val withQuestion = screens.start(OptimizedGiveAnswerActivity::class.java,
            Intent(app, OptimizedGiveAnswerActivity::class.java).putExtra("Question", question))
        // Checked without waitUntil: the detail must be filled during start, from the extra alone.
        assertEquals(View.VISIBLE, withQuestion.findViewById<View>(R.id.questionDetailLayout).visibility)
        assertTrue(withQuestion.findViewById<EditText>(R.id.etQuestionTitle).text.contains("Process vs thread?"))
        val itAnswers = withQuestion.supportFragmentManager.findFragmentById(R.id.contentFrame) as OptimizeClassRoomFragment
        waitUntil { itAnswers.items().size == 1 }
        assertTrue(itAnswers.items()[0].answer!!.startsWith("A process has its own address space"))
    }
}
