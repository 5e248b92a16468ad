/*
 * Action that repeats a failed first-page load with the params and callback kept by its error
 * handler.
 */
package com.fennora.isop.elibrary.elibrarylist.ui;

import io.reactivex.functions.Action;

final class RetryLoadInitialAction implements Action {
    final LoadInitialErrorHandler handler;

    RetryLoadInitialAction(LoadInitialErrorHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        this.handler.source.loadInitial(this.handler.params, this.handler.callback);

    }
}
