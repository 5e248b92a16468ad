/*
 * Lists a member's friends. The member_id extra is read from the intent and handed to
 * FriendListFragment, which fills the content frame. The toolbar's navigation icon and back both
 * finish the activity, and the floating search button opens SearchActivity with tab position 1.
 */
package com.fennora.isop.activity

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentTransaction
import com.fennora.isop.R
import com.fennora.isop.baseview.BaseActivity
import com.fennora.isop.fragment.FriendListFragment
import com.fennora.isop.helper.FragmentHelperKt.openFragment
import com.google.android.material.floatingactionbutton.FloatingActionButton

class MyFriendListActivity : BaseActivity() {

    private var memberId: String? = ""

    private fun getIntentData() {
        // A missing extra leaves memberId null, replacing the empty-string default.
        memberId = intent?.getStringExtra("member_id")
    }

    override fun onBackPressed() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_friend_list)

        /*  Toolbar   */
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        toolbar.setNavigationOnClickListener { onBackPressed() }

        // This must run before newInstance below, or the fragment would get the empty default
        // instead of the intent's id.
        getIntentData()
        val fragment = FriendListFragment.newInstance(memberId)
        val transaction: FragmentTransaction = supportFragmentManager.beginTransaction()
        openFragment(transaction, fragment, R.id.contentFrame, fragment.javaClass.simpleName)

        val actionSearch: FloatingActionButton = findViewById(R.id.actionSearch)
        actionSearch.setOnClickListener {
            val intent = Intent(this, SearchActivity::class.java)
            intent.putExtra(
                "TAB_POSITION", 1
            )
            startActivity(intent)
        }
    }
}
