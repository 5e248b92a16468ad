package com.allenliu.badgeview;

import android.content.Context;

/**
 * Stand-in for the badge view library's factory, which no registry serves: creates a BadgeView.
 */
public final class BadgeFactory {
    private BadgeFactory() {
    }

    public static BadgeView create(Context context) {
        return new BadgeView(context);
    }
}
