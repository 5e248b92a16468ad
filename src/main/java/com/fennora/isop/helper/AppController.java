package com.fennora.isop.helper;

import i.p.b;

public class AppController extends b {
    /**
     * Process-wide flag: false at start, and back to false whenever the process restarts.
     */
    public static boolean isMessageDetail = false;

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
