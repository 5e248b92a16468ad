package com.fennora.isop.dashboard.bottomnavigation;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.e;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.m_2;
import androidx.fragment.app.v;

import com.fennora.isop.R;
import com.fennora.isop.dashboard.fragment.DashboardFragment;
import com.fennora.isop.drawer.DashBoardIconClickListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;

import kotlin.jvm.internal.Intrinsics;

/**
 * Holds three DashboardFragment instances for the bottom navigation items. They are created once
 * and switched between, never replaced.
 */
public final class BottomNavigationMainActivity extends e implements DashBoardIconClickListener {
    private final Fragment fragment1;
    private final Fragment fragment2;
    private final Fragment fragment3;
    private Fragment active;
    private final BottomNavigationView.d mOnNavigationItemSelectedListener;

    private final void disableAllAnimation() {
        ((BottomNavigationViewEx) findViewById(R.id.bnve)).k(false);
        ((BottomNavigationViewEx) findViewById(R.id.bnve)).l(false);
        ((BottomNavigationViewEx) findViewById(R.id.bnve)).j(false);
    }

    private final void initMargin() {
        this.disableAllAnimation();
        ((BottomNavigationViewEx) findViewById(R.id.bnve)).u(false);
        BottomNavigationViewEx bnve = (BottomNavigationViewEx) findViewById(R.id.bnve);
        Intrinsics.checkNotNullExpressionValue(bnve, "bnve");
        bnve.t(BottomNavigationViewEx.i(this, 56.0f));
        ((BottomNavigationViewEx) findViewById(R.id.bnve)).s(BottomNavigationViewEx.i(this, 16.0f));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bottom_navigation_main);
        this.initMargin();
        BottomNavigationViewEx bnve = (BottomNavigationViewEx) findViewById(R.id.bnve);
        Intrinsics.checkNotNullExpressionValue(bnve, "bnve");
        bnve.setOnNavigationItemSelectedListener(this.mOnNavigationItemSelectedListener);
        v transaction_2 = this.fm.i();
        transaction_2.c(R.id.main_container, this.fragment3, "3");
        transaction_2.o(this.fragment3);
        transaction_2.i();
        transaction_2 = this.fm.i();
        transaction_2.c(R.id.main_container, this.fragment2, "2");
        transaction_2.o(this.fragment2);
        transaction_2.i();
        transaction_2 = this.fm.i();
        // fragment1 is added last with tag "1" and is the only one left out of the o calls,
        // matching the initial value of active.
        transaction_2.c(R.id.main_container, this.fragment1, "1");
        transaction_2.i();
    }

    @Override
    public void dashBoardIconClicked(int position) {
    }

    public BottomNavigationMainActivity() {
        this.fragment1 = new DashboardFragment();
        this.fragment2 = new DashboardFragment();
        this.fragment3 = new DashboardFragment();
        m_2 supportFragmentManager = getSupportFragmentManager();
        Intrinsics.checkNotNullExpressionValue(supportFragmentManager, "supportFragmentManager");
        this.fm = supportFragmentManager;
        // Starts as fragment1 because onCreate adds fragment1 last and, unlike fragments 2 and 3,
        // does not pass it to o.
        this.active = this.fragment1;
        // Hides the currently shown fragment and shows the one for the selected item
        this.mOnNavigationItemSelectedListener = new BottomNavigationView.d() {
            @Override
            public final boolean a(MenuItem item) {
                Intrinsics.checkNotNullParameter(item, "item");
                Fragment selected;
                // Item to fragment mapping: home to fragment1, dashboard to fragment2,
                // notifications to fragment3, the same as tags "1", "2" and "3".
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
                        // An unknown item id returns false and leaves active unchanged.
                        return false;
                }
                v transaction = BottomNavigationMainActivity.this.fm.i();
                transaction.o(BottomNavigationMainActivity.this.active);
                transaction.u(selected);
                transaction.i();
                // active must always name the fragment last passed to u, because the next
                // selection passes it to o.
                BottomNavigationMainActivity.this.active = selected;
                return true;
            }
        };
    }

    private final m_2 fm;
}
