/*
 * Stored by LoadInitialErrorHandler as the pending retry. When retry() runs it, loadInitial is
 * called again with the original params and callback, so Paging receives the first page through
 * that callback.
 */
package com.fennora.isop.studygang.datasource;

import io.reactivex.functions.Action;
final class LoadInitialRetryAction implements Action {
    final LoadInitialErrorHandler errorHandler;

    LoadInitialRetryAction(LoadInitialErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
    }

    @Override
    public final void run() {
        errorHandler.dataSource.loadInitial(errorHandler.params, errorHandler.callback);
    }
}
