/*
 * A no-op action, used as the completion callback when a retry finishes.
 */
package com.fennora.isop.elibrary.elibrarylist.ui;

import io.reactivex.functions.Action;

final class EmptyAction implements Action {
    public static final EmptyAction INSTANCE = new EmptyAction();

    @Override
    public final void run() {
    }
}
