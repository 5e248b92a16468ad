package com.fennora.isop.studygang.datasource;

import io.reactivex.functions.Consumer;
import timber.log.Timber;
/**
 * A failed like only reaches Timber.d with its message, and likedData stays unchanged.
 */
final class LikeErrorLogger<T> implements Consumer<Throwable> {
    public static final LikeErrorLogger instance = new LikeErrorLogger();

    @Override
    public final void accept(Throwable throwable) {
        Timber.d(throwable.getMessage());
    }
}
