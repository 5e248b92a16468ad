/*
 * Runs loadAfter again with the params and callback its LoadAfterErrorHandler captured, so the
 * failed page key is requested again.
 */
package com.fennora.isop.optimization.questionlist.datasource;

import io.reactivex.functions.Action;
final class RetryLoadAfterAction implements Action {
    final LoadAfterErrorHandler handler;

    RetryLoadAfterAction(LoadAfterErrorHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        this.handler.dataSource.loadAfter(this.handler.params, this.handler.callback);
    }
}
