package com.fennora.isop.studygang.datasource;

import io.reactivex.functions.Action;
/**
 * Replays loadAfter with the failed attempt's key and callback, so the same page is requested
 * again.
 */
final class LoadAfterRetryAction implements Action {
    final LoadAfterErrorHandler errorHandler;

    LoadAfterRetryAction(LoadAfterErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
    }

    @Override
    public final void run() {
        errorHandler.dataSource.loadAfter(errorHandler.params, errorHandler.callback);
    }
}
