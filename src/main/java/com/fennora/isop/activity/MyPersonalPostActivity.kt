/*
 * Shows one profile's posts. The sender_id extra becomes a "profile/<id>/posts" path that an
 * OptimizeClassRoomFragment loads in the content frame. A click anywhere on the toolbar, or back,
 * finishes the activity.
 */
package com.fennora.isop.activity

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentTransaction
import com.fennora.isop.R
import com.fennora.isop.baseview.BaseActivity
import com.fennora.isop.helper.FragmentHelperKt.openFragment
import com.fennora.isop.optimization.questionlist.ui.OptimizeClassRoomFragment

class MyPersonalPostActivity : BaseActivity() {

    private var profileId: String? = null

    private fun getIntentData() {
        profileId = intent?.getStringExtra("sender_id")
    }

    override fun onBackPressed() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_personal_post)

        /*  Toolbar   */
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        // The listener covers the whole toolbar, not only its navigation icon.
        toolbar.setOnClickListener { onBackPressed() }

        this.getIntentData()

        // For sender_id "42" this gives "profile/42/posts". getIntentData must run first so that
        // profileId is set.
        val path = "profile/$profileId/posts"
        val fragment = OptimizeClassRoomFragment.newInstance(
            false,
            path,
            "",
            false, false, "other"
        )
        val transaction: FragmentTransaction = supportFragmentManager.beginTransaction()
        fragment?.let {
            openFragment(transaction, it, R.id.contentFrame, it.javaClass.simpleName)
        }

    }
}
