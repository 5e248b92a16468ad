/*
 * Supplies the classroom screen's tabs, switching on the global AppText.CLASS_ROOM_TYPE. The value
 * classroom, in any letter case, gives two tabs, and any other value gives three. Tab 0 is a
 * question list filtered as other or IT. Tab 1 is a posting form. The third tab, present only
 * outside classroom mode, is a question list filtered as NCUG. getCount, getItem and getPageTitle
 * each re-read the type, so they agree only while the type stays the same.
 */
package com.fennora.isop.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.fennora.isop.fragment.PostYourQuestionFragment;
import com.fennora.isop.fragment.itfragment.PostITQuestionFragment;
import com.fennora.isop.helper.AppText;
import com.fennora.isop.optimization.questionlist.ui.OptimizeClassRoomFragment;

public class ClassRoomViewPagerAdapter extends FragmentPagerAdapter {
    public static final int int_items = 3;
    /**
     * Both posting fragments are created once per adapter, and the same instance is returned for
     * tab 1 each time it is requested.
     */
    PostYourQuestionFragment postYourQuestionFragment = new PostYourQuestionFragment();
    PostITQuestionFragment postYourItQuestionFragment = new PostITQuestionFragment();

    public ClassRoomViewPagerAdapter(FragmentManager fragmentManager) {
        // Only the visible page reaches RESUMED.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public int getCount() {
        if (AppText.CLASS_ROOM_TYPE.equalsIgnoreCase("classroom")) {
            return 2;
        }
        return 3;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            // Example: type Classroom gives category other, and type it gives IT.
            return OptimizeClassRoomFragment.newInstance(false, "questions", "", false, false, AppText.CLASS_ROOM_TYPE.equalsIgnoreCase("classroom") ? "other" : "IT", "");
        }
        if (position == 1) {
            return AppText.CLASS_ROOM_TYPE.equalsIgnoreCase("classroom") ? this.postYourQuestionFragment : this.postYourItQuestionFragment;
        }
        // Position 2 in classroom mode yields null, but getCount returns 2 there and never asks
        // for it.
        if (position != 2 || AppText.CLASS_ROOM_TYPE.equalsIgnoreCase("classroom")) {
            return null;
        }
        return OptimizeClassRoomFragment.newInstance(false, "questions", "", false, false, "NCUG", "");
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0) {
            if (AppText.CLASS_ROOM_TYPE.equalsIgnoreCase("classroom")) {
                return "Question";
            }
            return "IT Room";
        } else if (position == 1) {
            return "Post";
        } else {
            if (position != 2) {
                return null;
            }
            if (AppText.CLASS_ROOM_TYPE.equalsIgnoreCase("classroom")) {
                return "Study Gang";
            }
            return "NCUG";
        }
    }
}
