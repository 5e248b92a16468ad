/*
 * Re-runs a failed loadInitial with the params and callback its error handler kept, so page 1 is
 * requested again and initialLoad shows loading.
 */
package com.fennora.isop.studygang.datasource;

import io.reactivex.functions.Action;
final class StudyGangLoadInitialRetryAction implements Action {
    final StudyGangLoadInitialErrorHandler errorHandler;

    StudyGangLoadInitialRetryAction(StudyGangLoadInitialErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
    }

    @Override
    public final void run() {
        errorHandler.source.loadInitial(errorHandler.params, errorHandler.callback);
    }
}
