package com.fennora.isop.studygang.datasource;

import i.q.f;

import l.a.t.c;

/**
 * The retry is stored before the error is reported, so retry() works as soon as observers see the
 * failure.
 */
final class LoadAfterErrorHandler<T> implements c<Throwable> {
    final StudyGangDataSource source;
    final f.f_2 params;
    final f.a callback;

    LoadAfterErrorHandler(StudyGangDataSource source, f.f_2 params, f.a callback) {
        this.source = source;
        this.params = params;
        this.callback = callback;
    }

    @Override
    public final void e(Throwable throwable) {
        this.source.setRetry(new LoadAfterRetryAction(this));
        this.source.handleError(throwable);
    }
}
