/*
 * Hosts a tabbed ViewPager filled by ClassRoomViewPagerAdapter and, as pages scroll, records in
 * AppText.SEARCH_PAGE_SELECTED which question list a search should target. Activity results with
 * request code 1 or 9873 are passed to the page-1 fragment, whose class depends on
 * AppText.CLASS_ROOM_TYPE. switchTabAfterQuestionPost lets a caller jump to a tab and refresh it
 * after a question is posted. Every method looks up its views through requireView, so each must
 * run only while the fragment's view exists.
 */
package com.fennora.isop.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.fennora.isop.R
import com.fennora.isop.adapter.ClassRoomViewPagerAdapter
import com.fennora.isop.baseview.BaseFragment
import com.fennora.isop.fragment.itfragment.PostITQuestionFragment
import com.fennora.isop.helper.AppText
import com.fennora.isop.helper.Logger
import com.fennora.isop.optimization.questionlist.ui.OptimizeClassRoomFragment
import com.google.android.material.tabs.TabLayout

/**
 * A simple [Fragment] subclass.
 */
class ClassRoomTabFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_class_room_tab, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val classRoomViewPagerAdapter = ClassRoomViewPagerAdapter(childFragmentManager)
        requireView().findViewById<ViewPager>(R.id.signInSignUpViewpager).adapter =
            classRoomViewPagerAdapter
        // Keeps up to two pages on each side of the current one alive, so pages 0 to 2 all stay
        // created and keep their state while any of them is shown.
        requireView().findViewById<ViewPager>(R.id.signInSignUpViewpager).offscreenPageLimit = 2
        requireView().findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(
            requireView().findViewById<ViewPager>(R.id.signInSignUpViewpager)
        )

        requireView().findViewById<ViewPager>(R.id.signInSignUpViewpager).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                // Fires repeatedly during a drag with position set to the leftmost visible page.
                // Page 1 leaves the value alone, so after a swipe from 0 to 1 it still holds what
                // page 0 set during the drag.
                when(position) {
                    // In classroom mode page 0 lists the "other" questions, which a search
                    // without SEARCH_PAGE looks in.
                    0 -> AppText.SEARCH_PAGE_SELECTED = if (AppText.CLASS_ROOM_TYPE.equals("classroom", true)) "" else "IT"
                    1 -> {

                    }
                    2 -> {
                        AppText.SEARCH_PAGE_SELECTED = "NCUG"
                    }
                }
            }

            override fun onPageSelected(position: Int) {

            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Logger.e("onActivityResult2", "${requestCode} : $requestCode")
        // Results are passed on only for these two request codes and only while page 1 is showing;
        // all others end here.
        if(requestCode == 1 || requestCode == 9873) {
            val viewPagerAdapter = requireView().findViewById<ViewPager>(R.id.signInSignUpViewpager).adapter as ClassRoomViewPagerAdapter?
            if(requireView().findViewById<ViewPager>(R.id.signInSignUpViewpager).currentItem == 1) {
                if (AppText.CLASS_ROOM_TYPE.equals("classroom", true)) {
                    (viewPagerAdapter?.instantiateItem(requireView().findViewById(R.id.signInSignUpViewpager), 1) as PostYourQuestionFragment).onActivityResult(requestCode, resultCode, data)
                } else {
                    (viewPagerAdapter?.instantiateItem(requireView().findViewById(R.id.signInSignUpViewpager), 1) as PostITQuestionFragment).onActivityResult(requestCode, resultCode, data)
                }
            }
        }
    }

    /**
     * Moves to the given tab, then calls refreshTabData on that page, which must be an
     * OptimizeClassRoomFragment or the cast throws.
     */
    fun switchTabAfterQuestionPost(position: Int){
        val viewPagerAdapter = requireView().findViewById<ViewPager>(R.id.signInSignUpViewpager).adapter as ClassRoomViewPagerAdapter?
        requireView().findViewById<ViewPager>(R.id.signInSignUpViewpager).currentItem = position
        (viewPagerAdapter?.instantiateItem(requireView().findViewById(R.id.signInSignUpViewpager), position) as OptimizeClassRoomFragment).refreshTabData()
    }

}
