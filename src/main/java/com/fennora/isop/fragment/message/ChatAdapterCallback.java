package com.fennora.isop.fragment.message;

import kotlin.jvm.internal.Intrinsics;

public interface ChatAdapterCallback {
    default void itemViewClicked(String memberId) {
        DefaultImpls.itemViewClicked(this, memberId);
    }

    void retryPageLoad();

    /**
     * The default itemViewClicked does nothing beyond checking that memberId is not null.
     */
    final class DefaultImpls {
        public static void itemViewClicked(ChatAdapterCallback chatAdapterCallback, String memberId) {
            Intrinsics.checkNotNullParameter(memberId, "memberId");
        }
    }
}
