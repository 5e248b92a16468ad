/*
 * Runs loadInitial again with the params and callback its LoadInitialErrorHandler captured, so
 * page 1 is requested again and both load states return to LOADING.
 */
package com.fennora.isop.optimization.questionlist.datasource;

import io.reactivex.functions.Action;
final class RetryLoadInitialAction implements Action {
    final LoadInitialErrorHandler handler;

    RetryLoadInitialAction(LoadInitialErrorHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        this.handler.dataSource.loadInitial(this.handler.params, this.handler.callback);
    }
}
