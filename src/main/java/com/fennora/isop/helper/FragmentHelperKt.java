package com.fennora.isop.helper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import kotlin.jvm.internal.Intrinsics;

public final class FragmentHelperKt {
    public static final void openFragment(FragmentTransaction fragmentTransaction, Fragment fragment, int i, String simpleName) {
        Intrinsics.checkNotNullParameter(fragmentTransaction, "fragmentTransaction");
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        Intrinsics.checkNotNullParameter(simpleName, "simpleName");
        fragmentTransaction.replace(i, fragment);
        String backStackName = null;
        // An empty simpleName passes null to addToBackStack rather than "".
        if (!(simpleName.length() == 0)) {
            backStackName = simpleName;
        }
        fragmentTransaction.addToBackStack(backStackName);
        fragmentTransaction.commit();
    }

    public static final void openFragment(FragmentTransaction fragmentTransaction, Fragment fragment, int i) {
        Intrinsics.checkNotNullParameter(fragmentTransaction, "fragmentTransaction");
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        // Unlike the other overload, this one never calls addToBackStack.
        fragmentTransaction.replace(i, fragment);
        fragmentTransaction.commit();
    }
}
