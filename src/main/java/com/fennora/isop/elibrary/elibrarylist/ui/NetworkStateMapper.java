/*
 * Switch map function that picks a data source's general network state, which moves through
 * loading and loaded for both first and later pages.
 */
package com.fennora.isop.elibrary.elibrarylist.ui;

import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;

import com.fennora.isop.elibrary.elibrarylist.datasource.NetworkState;

final class NetworkStateMapper<I, O> implements Function<YoutubeDataSource, LiveData<NetworkState>> {
    public static final NetworkStateMapper INSTANCE = new NetworkStateMapper();

    @Override
    public final LiveData<NetworkState> apply(YoutubeDataSource it) {
        return it.getNetworkState();
    }
}
