package com.fennora.isop.studygang.datasource;

import io.reactivex.functions.Action;
/**
 * Runs loadAfter again with the params and callback of the failed attempt.
 */
final class LoadAfterRetryAction implements Action {
    final LoadAfterErrorHandler errorHandler;

    LoadAfterRetryAction(LoadAfterErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
    }

    @Override
    public final void run() {
        errorHandler.source.loadAfter(errorHandler.params, errorHandler.callback);
    }
}
