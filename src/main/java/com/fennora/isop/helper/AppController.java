/*
 * Application subclass built on MultiDexApplication, with one mutable global flag,
 * isMessageDetail, that starts false.
 */
package com.fennora.isop.helper;

import androidx.multidex.MultiDexApplication;

public class AppController extends MultiDexApplication {
    public static boolean isMessageDetail = false;

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
