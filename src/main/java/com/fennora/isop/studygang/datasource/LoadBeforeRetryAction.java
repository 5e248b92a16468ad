/*
 * Stored by LoadBeforeErrorHandler as the pending retry. When retry() runs it, the data source
 * issues a page request with that handler's saved params and callback.
 */
package com.fennora.isop.studygang.datasource;

import io.reactivex.functions.Action;
final class LoadBeforeRetryAction implements Action {
    final LoadBeforeErrorHandler errorHandler;

    LoadBeforeRetryAction(LoadBeforeErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
    }

    @Override
    public final void run() {
        errorHandler.dataSource.loadAfter(errorHandler.params, errorHandler.callback);
    }
}
