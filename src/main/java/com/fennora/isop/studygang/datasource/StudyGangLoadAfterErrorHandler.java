/*
 * Handles a failed loadAfter. It keeps that load's source, params and callback, stores a retry
 * action built from itself on the source, and then has the source post an error state.
 */
package com.fennora.isop.studygang.datasource;

import androidx.paging.PageKeyedDataSource;
import io.reactivex.functions.Consumer;
final class StudyGangLoadAfterErrorHandler<T> implements Consumer<Throwable> {
    final StudyGangDataSource source;
    final PageKeyedDataSource.LoadParams params;
    final PageKeyedDataSource.LoadCallback callback;

    StudyGangLoadAfterErrorHandler(StudyGangDataSource source, PageKeyedDataSource.LoadParams params, PageKeyedDataSource.LoadCallback callback) {
        this.source = source;
        this.params = params;
        this.callback = callback;
    }

    @Override
    public final void accept(Throwable throwable) {
        // The retry is stored before the error is posted, so an observer reacting to the error can
        // already call retry().
        this.source.setRetry(new StudyGangLoadAfterRetryAction(this));
        this.source.handleError(throwable);
    }
}
