package com.fennora.isop.helper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.v;

import n.z.c.k_2;

public final class FragmentHelperKt {
    public static final void openFragment(v fragmentTransaction, Fragment fragment, int i, String simpleName) {
        k_2.e(fragmentTransaction, "fragmentTransaction");
        k_2.e(fragment, "fragment");
        k_2.e(simpleName, "simpleName");
        fragmentTransaction.q(i, fragment);
        String backStackName = null;
        // An empty simpleName passes null to g rather than "".
        if (!(simpleName.length() == 0)) {
            backStackName = simpleName;
        }
        fragmentTransaction.g(backStackName);
        fragmentTransaction.i();
    }

    public static final void openFragment(v fragmentTransaction, Fragment fragment, int i) {
        k_2.e(fragmentTransaction, "fragmentTransaction");
        k_2.e(fragment, "fragment");
        // Unlike the other overload, this one never calls g.
        fragmentTransaction.q(i, fragment);
        fragmentTransaction.i();
    }
}
