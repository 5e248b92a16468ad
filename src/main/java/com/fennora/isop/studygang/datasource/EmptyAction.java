/*
 * Shared no-op Action that serves as the completion callback when retry() runs a stored retry
 * action.
 */
package com.fennora.isop.studygang.datasource;

import io.reactivex.functions.Action;
final class EmptyAction implements Action {
    public static final EmptyAction INSTANCE = new EmptyAction();

    private EmptyAction() {
    }

    @Override
    public final void run() {
    }
}
