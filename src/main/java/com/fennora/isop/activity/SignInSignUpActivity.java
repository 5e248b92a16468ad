/*
 * Places a LoginSignUpTabFragment in containerView, tagged with its simple class name, and
 * forwards input to it. onActivityResult and the event-bus handler both look the fragment up by
 * that tag. onCreate registers with the shared bus and onDestroy unregisters, so events reach the
 * activity only between those two calls.
 */
package com.fennora.isop.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fennora.isop.R;
import com.fennora.isop.baseview.BaseActivity;
import com.fennora.isop.fragment.LoginSignUpTabFragment;
import com.fennora.isop.helper.eventbus.BusProvider;
import com.fennora.isop.helper.eventbus.SwitchTabAfterQuestionPost;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

/**
 * Hosts the Login / Signup tab fragment
 */
public final class SignInSignUpActivity extends BaseActivity {
    private Bus bus = BusProvider.INSTANCE.getInstance();
    private FragmentManager fm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_sign_in_sign_up);
        // Must stay paired with the unregister in onDestroy, or the bus keeps delivering events to
        // a destroyed activity.
        this.bus.register(this);
        // fm is cached for the bus handler; it is null until onCreate runs, which the handler
        // checks.
        FragmentTransaction transaction = (this.fm = this.getSupportFragmentManager()) != null ? fm.beginTransaction() : null;
        if (transaction != null) {
            // This tag is the lookup key for both onActivityResult and switchTabAfterQuestionPost;
            // changing it here alone breaks both lookups.
            transaction.replace(R.id.containerView, new LoginSignUpTabFragment(), LoginSignUpTabFragment.class.getSimpleName());
            transaction.commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed on explicitly; if no fragment carries the tag, the result is dropped.
        LoginSignUpTabFragment fragment = (LoginSignUpTabFragment) this.getSupportFragmentManager().findFragmentByTag(LoginSignUpTabFragment.class.getSimpleName());
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        this.bus.unregister(this);
        super.onDestroy();
    }

    /**
     * To switch the tab of the Login fragment
     */
    @Subscribe
    public final void switchTabAfterQuestionPost(SwitchTabAfterQuestionPost switchTabAfterQuestionPost) {
        Fragment fragment = (this.fm != null) ? this.fm.findFragmentByTag(LoginSignUpTabFragment.class.getSimpleName()) : null;
        // The instanceof check yields null for a fragment of another type under the tag, so
        // nothing is switched.
        LoginSignUpTabFragment tabFragment = fragment instanceof LoginSignUpTabFragment ? (LoginSignUpTabFragment) fragment : null;
        if (tabFragment != null) {
            tabFragment.switchTab(switchTabAfterQuestionPost.getPosition());
        }

    }
}
