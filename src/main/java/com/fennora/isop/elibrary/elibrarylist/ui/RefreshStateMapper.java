/*
 * Switch map function that picks a data source's initial-load state, so the refresh state reflects
 * only the first-page request of each source.
 */
package com.fennora.isop.elibrary.elibrarylist.ui;

import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;

import com.fennora.isop.elibrary.elibrarylist.datasource.NetworkState;

final class RefreshStateMapper<I, O> implements Function<YoutubeDataSource, LiveData<NetworkState>> {
    public static final RefreshStateMapper INSTANCE = new RefreshStateMapper();

    @Override
    public final LiveData<NetworkState> apply(YoutubeDataSource it) {
        return it.getInitialLoad();
    }
}
