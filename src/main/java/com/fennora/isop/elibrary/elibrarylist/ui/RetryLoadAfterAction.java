/*
 * Action that repeats a failed next-page load with the key and callback kept by its error handler.
 */
package com.fennora.isop.elibrary.elibrarylist.ui;

import io.reactivex.functions.Action;

final class RetryLoadAfterAction implements Action {
    final LoadAfterErrorHandler handler;

    RetryLoadAfterAction(LoadAfterErrorHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        this.handler.source.loadAfter(this.handler.params, this.handler.callback);

    }
}
