/*
 * Exposes a paged list of library video items, plus the load, refresh and like state of the data
 * source behind it. The constructor wires a YoutubeDataFactory into a LivePagedListBuilder. The
 * factory publishes each data source it creates through a LiveData, and the state getters switch
 * to the matching LiveData of whichever source is current. Retry, refresh and like act on the
 * latest published source. All subscriptions share one CompositeDisposable, which is disposed when
 * the view model is cleared.
 */
package com.fennora.isop.elibrary.elibrarylist.ui;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;

import com.fennora.isop.baseview.BaseViewModel;
import com.fennora.isop.elibrary.elibrarylist.datasource.NetworkState;
import com.fennora.isop.elibrary.model.ELibraryYoutubeItem;
import com.fennora.isop.optimization.questionlist.model.GeneralResponse;

import io.reactivex.disposables.CompositeDisposable;

public final class ELibraryViewModel extends BaseViewModel {

    private final int pageSize;
    private final YoutubeDataFactory sourceFactory;
    private LiveData<PagedList<ELibraryYoutubeItem>> userList;
    /**
     * Shared with the factory and every data source it builds, so the single dispose in onCleared
     * disposes every subscription they add.
     */
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    public ELibraryViewModel(String accessToken) {
        super();

        this.pageSize = 10;


        this.sourceFactory = new YoutubeDataFactory(accessToken, this.compositeDisposable);

        // The first load and each later page both ask for 10 items, and with placeholders off the
        // list holds no null slots for unloaded items.
        PagedList.Config config = new PagedList.Config.Builder()
                .setPageSize(this.pageSize)
                .setInitialLoadSizeHint(this.pageSize)
                .setEnablePlaceholders(false)
                .build();

        this.userList = new LivePagedListBuilder(this.sourceFactory, config).build();
    }

    public final LiveData<PagedList<ELibraryYoutubeItem>> getUserList() {
        return this.userList;
    }

    public final void setUserList( LiveData<PagedList<ELibraryYoutubeItem>> value) {
        this.userList = value;
    }

    public final LiveData<NetworkState> getNetworkState() {
        // Each call builds a new switchMap LiveData that follows whichever data source the factory
        // published last.
        return Transformations.switchMap(this.sourceFactory.getUsersDataSourceLiveData(), NetworkStateMapper.INSTANCE);
    }

    public final LiveData<NetworkState> getRefreshState() {
        return Transformations.switchMap(this.sourceFactory.getUsersDataSourceLiveData(), RefreshStateMapper.INSTANCE);
    }

    public final LiveData<GeneralResponse> getLikedData() {
        return Transformations.switchMap(this.sourceFactory.getUsersDataSourceLiveData(), LikedDataMapper.INSTANCE);
    }

    public final void retry() {
        // Reads the last published source; if none has been published yet, the call does nothing.
        YoutubeDataSource source = sourceFactory.getUsersDataSourceLiveData().getValue();
        if (source != null) {
            source.retry();
        }
    }

    public final void refresh() {
        YoutubeDataSource dataSource = sourceFactory.getUsersDataSourceLiveData().getValue();
        if (dataSource != null) {
            // Invalidating makes the paging library ask the factory for a new source, which starts
            // again from page 1.
            dataSource.invalidate();
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        this.compositeDisposable.dispose();
    }

    public final void perFormLike(String eLibraryId) {
        YoutubeDataSource source = sourceFactory.getUsersDataSourceLiveData().getValue();
        if (source != null) {
            source.perFormLike(eLibraryId);
        }
    }
}
