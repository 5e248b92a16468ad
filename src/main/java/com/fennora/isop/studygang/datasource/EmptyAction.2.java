package com.fennora.isop.studygang.datasource;

import l.a.t.a;

/**
 * A finished retry needs no handling here because each load reports its own state.
 */
final class EmptyAction implements a {
    public static final EmptyAction instance = new EmptyAction();

    @Override
    public final void run() {
    }
}
