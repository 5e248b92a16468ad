/*
 * Creates the paging data sources and publishes each new one through a LiveData, so the view model
 * can reach the current source. Every source gets the same access token and the shared
 * CompositeDisposable.
 */
package com.fennora.isop.elibrary.elibrarylist.ui;

import androidx.lifecycle.MutableLiveData;
import androidx.paging.DataSource;

import com.fennora.isop.elibrary.model.ELibraryYoutubeItem;

import io.reactivex.disposables.CompositeDisposable;

public final class YoutubeDataFactory extends DataSource.Factory<Integer, ELibraryYoutubeItem> {
    private final String accessToken;
    private final CompositeDisposable compositeDisposable;

    private final MutableLiveData<YoutubeDataSource> usersDataSourceLiveData = new MutableLiveData();

    public YoutubeDataFactory(String accessToken, CompositeDisposable compositeDisposable) {
        super();
        this.accessToken = accessToken;
        this.compositeDisposable = compositeDisposable;
    }

    @Override
    public DataSource<Integer, ELibraryYoutubeItem> create() {
        YoutubeDataSource source = new YoutubeDataSource(this.accessToken, this.compositeDisposable);
        // postValue delivers later on the main thread, so right after create() the LiveData may
        // still hold the previous source.
        this.usersDataSourceLiveData.postValue(source);
        return source;
    }

    public final MutableLiveData<YoutubeDataSource> getUsersDataSourceLiveData() {
        return this.usersDataSourceLiveData;
    }
}
