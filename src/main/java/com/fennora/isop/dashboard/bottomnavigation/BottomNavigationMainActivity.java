/*
 * Hosts three DashboardFragment instances in one container and switches among them from a bottom
 * navigation bar by hiding and showing them rather than replacing them. The constructor creates
 * the fragments, stores the support fragment manager and builds the selection listener. onCreate
 * styles the bar, attaches that listener, and then either adds the three fragments under tags or,
 * after recreation, finds them by those tags. The listener and onCreate share the active field,
 * which must name the fragment currently shown. The dashboard icon callback does nothing.
 */
package com.fennora.isop.dashboard.bottomnavigation;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fennora.isop.R;
import com.fennora.isop.dashboard.fragment.DashboardFragment;
import com.fennora.isop.drawer.DashBoardIconClickListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;

import kotlin.jvm.internal.Intrinsics;

public final class BottomNavigationMainActivity extends AppCompatActivity implements DashBoardIconClickListener {
    private Fragment fragment1;
    private Fragment fragment2;
    private Fragment fragment3;
    private Fragment active;
    private final BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener;

    /**
     * Looks the bar up by R.id.bnve again for each call and turns off its animation, shifting mode
     * and item shifting mode.
     */
    private final void disableAllAnimation() {
        ((BottomNavigationViewEx) findViewById(R.id.bnve)).enableAnimation(false);
        ((BottomNavigationViewEx) findViewById(R.id.bnve)).enableShiftingMode(false);
        ((BottomNavigationViewEx) findViewById(R.id.bnve)).enableItemShiftingMode(false);
    }

    /**
     * Needs the layout already set, because findViewById reads the inflated bnve view, so onCreate
     * calls it after setContentView.
     */
    private final void initMargin() {
        this.disableAllAnimation();
        ((BottomNavigationViewEx) findViewById(R.id.bnve)).setTextVisibility(false);
        BottomNavigationViewEx bnve = (BottomNavigationViewEx) findViewById(R.id.bnve);
        Intrinsics.checkNotNullExpressionValue(bnve, "bnve");
        // dp2px converts 56dp to pixels for this context's screen density, so the item height is
        // the same physical size on each device.
        bnve.setItemHeight(BottomNavigationViewEx.dp2px(this, 56.0f));
        ((BottomNavigationViewEx) findViewById(R.id.bnve)).setIconsMarginTop(BottomNavigationViewEx.dp2px(this, 16.0f));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bottom_navigation_main);
        this.initMargin();
        BottomNavigationViewEx bnve = (BottomNavigationViewEx) findViewById(R.id.bnve);
        Intrinsics.checkNotNullExpressionValue(bnve, "bnve");
        // The listener built in the constructor is attached before the fragments are restored or
        // added, so it reads the fields those steps set.
        bnve.setOnNavigationItemSelectedListener(this.mOnNavigationItemSelectedListener);
        if (savedInstanceState != null) {
            // Recreated: the fragment manager has restored the three tagged fragments, hidden as they were.
            this.fragment1 = this.fm.findFragmentByTag("1");
            this.fragment2 = this.fm.findFragmentByTag("2");
            this.fragment3 = this.fm.findFragmentByTag("3");
            // Picks as active a restored fragment that is not hidden; if several are visible, the
            // last one in the order 1, 2, 3 wins.
            for (Fragment fragment : new Fragment[]{this.fragment1, this.fragment2, this.fragment3}) {
                if (!fragment.isHidden()) this.active = fragment;
            }
            return;
        }
        // Each fragment is added in its own transaction, and fragments 3 and 2 are hidden in the
        // same transaction that adds them.
        FragmentTransaction transaction = this.fm.beginTransaction();
        transaction.add(R.id.main_container, this.fragment3, "3");
        transaction.hide(this.fragment3);
        transaction.commit();
        transaction = this.fm.beginTransaction();
        transaction.add(R.id.main_container, this.fragment2, "2");
        transaction.hide(this.fragment2);
        transaction.commit();
        transaction = this.fm.beginTransaction();
        // fragment1 is added last with tag "1" and is the only one left out of the hide calls,
        // matching the initial value of active.
        transaction.add(R.id.main_container, this.fragment1, "1");
        transaction.commit();
    }

    /**
     * Required by DashBoardIconClickListener; position is ignored.
     */
    @Override
    public void dashBoardIconClicked(int position) {
    }

    public BottomNavigationMainActivity() {
        this.fragment1 = new DashboardFragment();
        this.fragment2 = new DashboardFragment();
        this.fragment3 = new DashboardFragment();
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        Intrinsics.checkNotNullExpressionValue(supportFragmentManager, "supportFragmentManager");
        // Kept in the final fm field, which every later transaction in onCreate and in the
        // listener uses.
        this.fm = supportFragmentManager;
        // Starts as fragment1 because onCreate adds fragment1 last and, unlike fragments 2 and 3,
        // does not pass it to hide.
        this.active = this.fragment1;
        // Hides the currently shown fragment and shows the one for the selected item
        this.mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public final boolean onNavigationItemSelected(MenuItem item) {
                Intrinsics.checkNotNullParameter(item, "item");
                Fragment selected;
                // Worked example: with active as fragment1, tapping navigation_dashboard hides
                // fragment1, shows fragment2 and returns true, so the bar marks that item as
                // selected. An unknown id returns false and runs no transaction.
                switch (item.getItemId()) {
                    case R.id.navigation_dashboard:
                        selected = BottomNavigationMainActivity.this.fragment2;
                        break;
                    case R.id.navigation_home:
                        selected = BottomNavigationMainActivity.this.fragment1;
                        break;
                    case R.id.navigation_notifications:
                        selected = BottomNavigationMainActivity.this.fragment3;
                        break;
                    default:
                        return false;
                }
                FragmentTransaction transaction = BottomNavigationMainActivity.this.fm.beginTransaction();
                transaction.hide(BottomNavigationMainActivity.this.active);
                transaction.show(selected);
                transaction.commit();
                // active must always name the fragment last passed to show, because the next
                // selection passes it to hide.
                BottomNavigationMainActivity.this.active = selected;
                return true;
            }
        };
    }

    /**
     * Assigned once in the constructor, before onCreate runs.
     */
    private final FragmentManager fm;
}
