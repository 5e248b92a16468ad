package com.fennora.isop.optimization.questionlist.datasource;

import io.reactivex.functions.Consumer;
import timber.log.Timber;
/**
 * Error consumer for retry() and the likes. The throwable is handed to Timber and not rethrown; a single shared
 * instance is used.
 */
final class LoggingErrorHandler implements Consumer<Throwable> {
    public static final LoggingErrorHandler LOGGING_ERROR_HANDLER;

    @Override
    public final void accept(Throwable throwable) {
        Timber.e(throwable);
    }

    static {
        LoggingErrorHandler instance = new LoggingErrorHandler();
        LOGGING_ERROR_HANDLER = instance;
    }
}
