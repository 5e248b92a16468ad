/*
 * Replaces whatever fragment is in the given container and commits the transaction. The
 * four-argument overload also records the change on the back stack, so Back undoes it.
 */
package com.fennora.isop.helper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import kotlin.jvm.internal.Intrinsics;

public final class FragmentHelperKt {
    /**
     * The transaction is used up by commit, so callers pass a fresh one from beginTransaction on
     * each call.
     */
    public static final void openFragment(FragmentTransaction fragmentTransaction, Fragment fragment, int containerViewId, String simpleName) {
        Intrinsics.checkNotNullParameter(fragmentTransaction, "fragmentTransaction");
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        Intrinsics.checkNotNullParameter(simpleName, "simpleName");
        fragmentTransaction.replace(containerViewId, fragment);
        String backStackName = null;
        // An empty simpleName passes null to addToBackStack rather than "".
        if (!(simpleName.length() == 0)) {
            backStackName = simpleName;
        }
        fragmentTransaction.addToBackStack(backStackName);
        // commit runs asynchronously and throws IllegalStateException if it is called after the
        // host has saved its state.
        fragmentTransaction.commit();
    }

    public static final void openFragment(FragmentTransaction fragmentTransaction, Fragment fragment, int containerViewId) {
        Intrinsics.checkNotNullParameter(fragmentTransaction, "fragmentTransaction");
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        // Unlike the other overload, this one never calls addToBackStack.
        fragmentTransaction.replace(containerViewId, fragment);
        fragmentTransaction.commit();
    }
}
