package com.fennora.isop.studygang.datasource;

import io.reactivex.functions.Consumer;
import timber.log.Timber;
/**
 * Failures of retry() itself only reach Timber.d with their message.
 */
final class RetryErrorLogger<T> implements Consumer<Throwable> {
    public static final RetryErrorLogger instance = new RetryErrorLogger();

    @Override
    public final void accept(Throwable throwable) {
        Timber.d(throwable.getMessage());
    }
}
