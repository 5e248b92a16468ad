/*
 * Loads library video pages by integer page number from the service and reports progress through
 * three LiveData: a general network state, a first-page state and the latest like result. The
 * first load requests page 1 and hands back 2 as the next key; each later load requests its key
 * and hands back key + 1. A failure handler stores a retry action for the failed load, a success
 * clears it, and retry() runs whatever is stored. Every subscription is added to the
 * CompositeDisposable shared with the view model.
 */
package com.fennora.isop.elibrary.elibrarylist.ui;

import androidx.lifecycle.MutableLiveData;
import androidx.paging.PageKeyedDataSource;

import com.fennora.isop.elibrary.elibrarylist.datasource.NetworkState;
import com.fennora.isop.elibrary.model.ELibrary;
import com.fennora.isop.elibrary.model.ELibraryYoutubeItem;
import com.fennora.isop.elibrary.service.ISOPYouTubeService;
import com.fennora.isop.optimization.questionlist.model.GeneralResponse;
import com.fennora.isop.retrofit.WebServiceModule;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Response;

public final class YoutubeDataSource extends PageKeyedDataSource<Integer, ELibraryYoutubeItem> {
    /**
     * Holds the last failed load, wrapped so it runs only when subscribed; it is null when there
     * is nothing to retry.
     */
    private Completable retryCompletable;
    private final MutableLiveData<NetworkState> networkState;
    private final MutableLiveData<NetworkState> initialLoad;
    private final MutableLiveData<GeneralResponse> likedData;
    private final CompositeDisposable compositeDisposable;
    private final ISOPYouTubeService eLibraryService;

    public YoutubeDataSource(String accessToken, CompositeDisposable compositeDisposable) {
        super();
        this.compositeDisposable = compositeDisposable;
        networkState = new MutableLiveData();
        initialLoad = new MutableLiveData();
        likedData = new MutableLiveData();
        eLibraryService = new WebServiceModule(accessToken).getISOPYouTubeService();
    }


    public final MutableLiveData<NetworkState> getNetworkState() {
        return this.networkState;
    }

    public final MutableLiveData<NetworkState> getInitialLoad() {
        return this.initialLoad;
    }

    public final MutableLiveData<GeneralResponse> getLikedData() {
        return this.likedData;
    }

    // Keeps the failed request so that retry() can run it again; null clears it.
    final void setRetry( Action action) {
        this.retryCompletable = action == null ? null : Completable.fromAction(action);

    }

    /**
     * Left empty because the initial load passes null as the previous key, so the paging library
     * never asks for earlier pages.
     */
    @Override
    public void loadBefore(PageKeyedDataSource.LoadParams<Integer> params,  PageKeyedDataSource.LoadCallback<Integer, ELibraryYoutubeItem> callback) {
    }

    @Override
    public void loadAfter(PageKeyedDataSource.LoadParams<Integer> params,  PageKeyedDataSource.LoadCallback<Integer, ELibraryYoutubeItem> callback) {
        this.networkState.postValue(NetworkState.Companion.getLOADING());
        if (this.eLibraryService != null)
            this.compositeDisposable.add(this.eLibraryService.getELibraryList(params.key).subscribe(new Consumer<ELibrary>() {
                @Override
                public final void accept(ELibrary it) {
                    // For example, with key 3 this request fetched page 3, and the next load will
                    // ask for page 4.
                    int nextPage = params.key + 1;
                    // Clears a retry left by an earlier failure, so retry() does nothing after
                    // this success.
                    YoutubeDataSource.this.setRetry(null);
                    YoutubeDataSource.this.getNetworkState().postValue(NetworkState.Companion.getLOADED());
                    callback.onResult(it.getItems(), nextPage);
                }
            }, new LoadAfterErrorHandler<>(this, params, callback)));
    }

    @Override
    public void loadInitial( PageKeyedDataSource.LoadInitialParams<Integer> params,  PageKeyedDataSource.LoadInitialCallback<Integer, ELibraryYoutubeItem> callback) {

        this.networkState.postValue(NetworkState.Companion.getLOADING());
        // Both states go to loading; the initial-load state also drives the refresh state in the
        // view model.
        this.initialLoad.postValue(NetworkState.Companion.getLOADING());
        if (this.eLibraryService != null)
            this.compositeDisposable.add(this.eLibraryService.getELibraryList(1).subscribe(new Consumer<ELibrary>() {
                @Override
                public final void accept(ELibrary it) {
                    YoutubeDataSource.this.setRetry(null);
                    YoutubeDataSource.this.getNetworkState().postValue(NetworkState.Companion.getLOADED());
                    YoutubeDataSource.this.getInitialLoad().postValue(NetworkState.Companion.getLOADED());
                    // A null previous key ends paging backwards; 2 is the key the first loadAfter
                    // will request.
                    callback.onResult(it.getItems(), null, 2);
                }
            }, new LoadInitialErrorHandler<>(this, params, callback)));
    }

    /**
     * Sends a like for the given id on an io thread and handles the reply on the main thread.
     */
    public final void perFormLike(String eLibraryId) {
        if (this.eLibraryService != null)
            this.compositeDisposable.add(this.eLibraryService.perFormLike(eLibraryId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Response<GeneralResponse>>() {
                @Override
                public final void accept(Response<GeneralResponse> like) {
                    // Only a successful HTTP response posts its body; an unsuccessful response is
                    // dropped, and a thrown error is only logged.
                    if (like.isSuccessful()) {
                        YoutubeDataSource.this.likedData.postValue(like.body());
                    }
                }
            }, LogErrorConsumer.INSTANCE));
    }

    public final void retry() {
        // Copied to a local so that the null check and the subscribe see the same value.
        Completable retryCompletable = this.retryCompletable;
        // subscribeOn io runs the stored load on a background thread; the completion callback
        // itself does nothing.
        if (retryCompletable != null)
            this.compositeDisposable.add(retryCompletable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(EmptyAction.INSTANCE, LogErrorConsumer.INSTANCE));
    }

}
