package com.fennora.isop.studygang.datasource;

import l.a.t.c;

import s.a.a;

/**
 * A failed like only reaches s.a.a.b with its message, and likedData stays unchanged.
 */
final class LikeErrorLogger<T> implements c<Throwable> {
    public static final LikeErrorLogger instance = new LikeErrorLogger();

    @Override
    public final void e(Throwable throwable) {
        a.b(throwable.getMessage());
    }
}
