/*
 * Does nothing; ClassRoomDataSource.retry() uses the shared NO_OP instance as its completion
 * callback.
 */
package com.fennora.isop.optimization.questionlist.datasource;

import io.reactivex.functions.Action;
final class NoOpAction implements Action {
    public static final NoOpAction NO_OP;

    @Override
    public final void run() {
    }

    static {
        NoOpAction instance = new NoOpAction();
        NO_OP = instance;
    }
}
