package com.fennora.isop.studygang.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager

import com.fennora.isop.R
import com.fennora.isop.adapter.ViewPagerAdapter
import com.fennora.isop.baseview.BaseFragment
import com.fennora.isop.helper.AppText
import com.fennora.isop.helper.eventbus.BusProvider
import com.fennora.isop.helper.eventbus.DecreasePointEvent
import com.fennora.isop.helper.eventbus.JoinClickEvent
import com.fennora.isop.helper.eventbus.RefreshGangQuestionEvent
import com.fennora.isop.helper.gone
import com.fennora.isop.helper.visible
import com.fennora.isop.optimization.questionlist.ui.OptimizeClassRoomFragment
import com.fennora.isop.studygang.activity.CreateStudyGangActivity
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout

import com.squareup.otto.Subscribe

import kotlinx.android.synthetic.main.activity_sudy_gang_main_activity.view.*

/**
 * The page that the manager brought back after a rotation or a restore, under the tag a pager's
 * adapter gives the page at this position, or else a new one: the restored pages are those shown.
 */
@Suppress("UNCHECKED_CAST")
internal fun <T : Fragment> FragmentManager.page(pagerId: Int, position: Int, create: () -> T): T =
    findFragmentByTag("android:switcher:$pagerId:$position") as T? ?: create()

class StudyGangFragment : BaseFragment() {

    // The four pages are built once, with the fragment (or taken back from the child manager), so
    // the instances shown by the adapter are the same ones that events and results refresh later.
    private val allGang by restoredOr(2) {
        GangListFragment.newInstance(false, "", "", "all")
    }
    private val myGang by restoredOr(1) {
        GangListFragment.newInstance(false, "", "", "joined")
    }
    private val createdGang by restoredOr(3) {
        GangListFragment.newInstance(false, "", "", "")
    }
    private val allGangQuestion by restoredOr(0) {
        OptimizeClassRoomFragment.newInstance(false, "questions", "", false, false, "gang")
    }
    private val bus = BusProvider.getInstance()

    private fun <T : Fragment> restoredOr(position: Int, create: () -> T) = lazy { childFragmentManager.page(R.id.viewPager, position, create) }

    private fun onClick(rootView: View) {
        rootView.fabAddGang.setOnClickListener {
            val intent = Intent(activity, CreateStudyGangActivity::class.java)
            startActivityForResult(intent, AppText.REFRESH_GANG_LIST_DATA)
        }
    }

    private fun setUpViewPager(rootView: View) {
        val adapter = ViewPagerAdapter(childFragmentManager)
        // The order of addFragment fixes the tab positions. The scroll listener treats position 0
        // as the posts tab, so allGangQuestion must stay first.
        adapter.addFragment(allGangQuestion, getString(R.string.gang_post))
        adapter.addFragment(myGang, getString(R.string.my_gang))
        adapter.addFragment(allGang, getString(R.string.all_gang))
        adapter.addFragment(createdGang, getString(R.string.all_created_gang))
        rootView.viewPager.adapter = adapter
        // There are four pages, so a limit of 3 keeps every page alive next to the current one,
        // and switching tabs does not recreate them.
        rootView.viewPager.offscreenPageLimit = 3
        rootView.tabLayout.setupWithViewPager(rootView.viewPager)


        rootView.viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                // The first tab lists gang posts, where creating a gang is not offered
                if (position == 0) {
                    AppText.SEARCH_PAGE_SELECTED = "gang_question"
                    rootView.fabAddGang.gone()
                } else {
                    AppText.SEARCH_PAGE_SELECTED = "all"
                    rootView.fabAddGang.visible()
                }
            }

            override fun onPageSelected(position: Int) {}

        })

    }

    @Subscribe
    fun joinClickEvent(clickEvent: JoinClickEvent) {
        allGang?.updateAdapter(clickEvent.position)
    }

    @Subscribe
    fun refreshGangQuestion(refresh: RefreshGangQuestionEvent) {
        allGangQuestion?.refreshTabData()
        bus.post(DecreasePointEvent())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Subscribed only while the fragment has a view: the events refresh its pages' views, gone
        // while it waits on the back stack.
        bus.register(this)
    }

    override fun onDestroyView() {
        bus.unregister(this)
        super.onDestroyView()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView =
            inflater.inflate(R.layout.activity_sudy_gang_main_activity, container, false)
        setUpViewPager(rootView)
        onClick(rootView)
        return rootView
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the request code is checked, so any result from the create screen reloads the three
        // gang lists.
        if (requestCode == AppText.REFRESH_GANG_LIST_DATA) {
            myGang?.refreshTabData()
            createdGang?.refreshTabData()
            allGang?.refreshTabData()
        }
    }

}
