/*
 * Shows the replies to one answer. openAnsListFragment builds a reply path from the question and
 * answer ids held in PreferenceHelper, then places an OptimizeClassRoomFragment in the content
 * frame. When a launched activity returns RESULT_OK, onActivityResult asks that fragment to
 * refresh. The cancel button and back both close the screen with a slide-down exit.
 */
package com.fennora.isop.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageButton
import androidx.fragment.app.FragmentTransaction
import com.fennora.isop.R
import com.fennora.isop.baseview.BaseActivity
import com.fennora.isop.helper.PreferenceHelper
import com.fennora.isop.helper.FragmentHelperKt.openFragment
import com.fennora.isop.optimization.questionlist.ui.OptimizeClassRoomFragment

class AnswerReplyListActivity : BaseActivity() {
    private var helper: PreferenceHelper? = null

    init {
        helper = PreferenceHelper.getInstance(this@AnswerReplyListActivity)
    }

    private fun openAnsListFragment() {
        // Both ids come from preferences, not from the intent. For question_id "7" and ANSWER_ID
        // "3", the path is "questions/7/answers/3/reply".
        val path = "questions/" + helper?.getString("question_id") +
                "/answers/" + helper?.getString("ANSWER_ID") + "/reply"
        val fragment = OptimizeClassRoomFragment
                .newInstance(false, path, "", false, false, "", "REPLY_LIST_PAGE")
        val transaction: FragmentTransaction = supportFragmentManager.beginTransaction()
        // newInstance returns a nullable fragment, so nothing is opened when it is null.
        fragment?.let {
            openFragment(transaction, it, R.id.contentFrame, it.javaClass.simpleName)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            val fragment = supportFragmentManager.findFragmentById(R.id.contentFrame)
            // The cast relies on the content frame holding the fragment that openAnsListFragment
            // added.
            val optimizeClassRoomFragment = fragment as OptimizeClassRoomFragment
            optimizeClassRoomFragment.refreshTabData()
        }
    }

    override fun onBackPressed() {
        finish()
        // This runs right after finish, so the closing screen uses the stay/bottom_down animation
        // pair.
        overridePendingTransition(R.anim.stay, R.anim.bottom_down)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_answer_reply_list)

        val ibCancel: ImageButton = findViewById(R.id.ibCancel)
        ibCancel.setOnClickListener { onBackPressed() }

        openAnsListFragment()
    }
}
