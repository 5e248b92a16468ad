/*
 * Re-runs a failed loadAfter with the params and callback its error handler kept, so the same page
 * key is requested again.
 */
package com.fennora.isop.studygang.datasource;

import io.reactivex.functions.Action;
final class StudyGangLoadAfterRetryAction implements Action {
    final StudyGangLoadAfterErrorHandler errorHandler;

    StudyGangLoadAfterRetryAction(StudyGangLoadAfterErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
    }

    @Override
    public final void run() {
        errorHandler.source.loadAfter(errorHandler.params, errorHandler.callback);
    }
}
