package com.fennora.isop.studygang.datasource;

import io.reactivex.functions.Consumer;
import timber.log.Timber;
/**
 * A shared instance that passes errors from the retry subscription to Timber.e.
 */
final class ErrorLogger<T> implements Consumer<Throwable> {
    public static final ErrorLogger INSTANCE = new ErrorLogger();

    private ErrorLogger() {
    }

    @Override
    public final void accept(Throwable t) {
        Timber.e(t);
    }
}
