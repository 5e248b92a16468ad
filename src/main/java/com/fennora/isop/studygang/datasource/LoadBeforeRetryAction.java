package com.fennora.isop.studygang.datasource;

import l.a.t.a;

/**
 * Replays the failed request through loadAfter with the captured key and callback.
 */
final class LoadBeforeRetryAction implements a {
    final LoadBeforeErrorHandler errorHandler;

    LoadBeforeRetryAction(LoadBeforeErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
    }

    @Override
    public final void run() {
        errorHandler.dataSource.loadAfter(errorHandler.params, errorHandler.callback);
    }
}
