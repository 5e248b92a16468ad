package com.fennora.isop.studygang.datasource;

import l.a.t.a;

/**
 * Replays loadInitial with the captured params and callback, so page 1 is requested again.
 */
final class LoadInitialRetryAction implements a {
    final LoadInitialErrorHandler errorHandler;

    LoadInitialRetryAction(LoadInitialErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
    }

    @Override
    public final void run() {
        errorHandler.dataSource.loadInitial(errorHandler.params, errorHandler.callback);
    }
}
