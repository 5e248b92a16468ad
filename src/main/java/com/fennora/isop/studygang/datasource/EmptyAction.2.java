package com.fennora.isop.studygang.datasource;

import io.reactivex.functions.Action;
/**
 * A finished retry needs no handling here because each load reports its own state.
 */
final class EmptyAction implements Action {
    public static final EmptyAction instance = new EmptyAction();

    @Override
    public final void run() {
    }
}
