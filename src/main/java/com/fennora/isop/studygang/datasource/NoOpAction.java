/*
 * A shared do-nothing completion action; retry() uses it because reloads report through LiveData.
 */
package com.fennora.isop.studygang.datasource;

import io.reactivex.functions.Action;
final class NoOpAction implements Action {
    @Override
    public final void run() {
    }

    public static final  NoOpAction EMPTY_ACTION;

    static {
        EMPTY_ACTION = new NoOpAction();
    }
}
