package com.fennora.isop.studygang.datasource;

import l.a.t.a;

/**
 * A single shared no-op run when a retry subscription completes. Nothing further follows a
 * successful retry.
 */
final class EmptyAction implements a {
    public static final EmptyAction INSTANCE = new EmptyAction();

    private EmptyAction() {
    }

    @Override
    public final void run() {
    }
}
