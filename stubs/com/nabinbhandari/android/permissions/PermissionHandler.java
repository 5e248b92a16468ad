package com.nabinbhandari.android.permissions;

import android.content.Context;

import java.util.ArrayList;

/**
 * Stand-in for the permissions library's callback, which no registry serves.
 */
public abstract class PermissionHandler {
    public abstract void onGranted();

    /** Called with the permissions that are not granted. Does nothing by default. */
    public void onDenied(Context context, ArrayList<String> deniedPermissions) {
    }
}
