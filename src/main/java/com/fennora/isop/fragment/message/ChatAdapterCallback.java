package com.fennora.isop.fragment.message;

import n.z.c.k_2;

public interface ChatAdapterCallback {
    void itemViewClicked(String memberId);

    void retryPageLoad();

    /**
     * The default itemViewClicked does nothing beyond passing memberId to k_2.e.
     */
    final class DefaultImpls {
        public static void itemViewClicked(ChatAdapterCallback chatAdapterCallback, String memberId) {
            k_2.e(memberId, "memberId");
        }
    }
}
