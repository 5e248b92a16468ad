package com.fennora.isop.studygang.datasource;

import l.a.t.a;

/**
 * Runs loadAfter again with the params and callback of the failed attempt.
 */
final class LoadAfterRetryAction implements a {
    final LoadAfterErrorHandler errorHandler;

    LoadAfterRetryAction(LoadAfterErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
    }

    @Override
    public final void run() {
        errorHandler.source.loadAfter(errorHandler.params, errorHandler.callback);
    }
}
