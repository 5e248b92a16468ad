/*
 * Pages a list of study gangs from the network for the Paging library and reports request progress
 * through LiveData. loadInitial fetches page 1, while loadAfter and loadBefore fetch the page
 * named by their key; each posts LOADING, then LOADED or an error, to networkState, and
 * loadInitial also posts to initialLoad. A successful load clears the stored retry. A failed
 * load's error handler stores a retry action that re-requests with the same params and callback,
 * and retry() then executes it. Every subscription goes into the caller's CompositeDisposable, and
 * join() uses the same service and LiveData for a separate join request.
 */
package com.fennora.isop.studygang.datasource;

import androidx.lifecycle.MutableLiveData;

import com.fennora.isop.elibrary.elibrarylist.datasource.NetworkState;
import com.fennora.isop.helper.ExtensionsKt;
import com.fennora.isop.retrofit.WebServiceModule;
import com.fennora.isop.studygang.model.AllGang;
import com.fennora.isop.studygang.model.GangData;
import com.fennora.isop.studygang.model.Join;
import com.fennora.isop.studygang.service.StudyGangService;

import androidx.paging.PageKeyedDataSource;
import kotlin.jvm.internal.Intrinsics;

import retrofit2.Response;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Action;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public final class GangListDataSource extends PageKeyedDataSource<Integer, GangData> {
    private final String authToken;
    /**
     * Owned by the caller, who can dispose or clear it to stop every pending load and join. Every
     * request subscription below is added to it.
     */
    private final CompositeDisposable compositeDisposable;
    /**
     * Shared by loadInitial and join, so a first-page load and a join in progress post their
     * status to the same LiveData.
     */
    private final MutableLiveData<NetworkState> initialLoad;
    private final MutableLiveData<Join> joinState;
    private final String gangListUrlPath;
    /**
     * Status of every page load; the error handlers post their mapped errors here as well.
     */
    private final MutableLiveData<NetworkState> networkState;
    /**
     * Null when there is nothing to retry. Successes clear it and error handlers set it, so it
     * reflects whichever load finished last.
     */
    private Completable retryCompletable;
    private final StudyGangService studyGangService;

    public GangListDataSource(String authToken, CompositeDisposable compositeDisposable, String gangListUrlPath) {
        super();
        this.authToken = authToken;
        this.compositeDisposable = compositeDisposable;
        this.gangListUrlPath = gangListUrlPath;
        this.networkState = new  MutableLiveData<>();
        this.initialLoad = new  MutableLiveData<>();
        this.joinState = new MutableLiveData<>();
        // The service is built once from the same token. Every request below is skipped when it is
        // null, and then no callback is invoked.
        WebServiceModule webServiceModule = new WebServiceModule(authToken);
        this.studyGangService = webServiceModule.getStudyGangService();
    }

    final void setRetry(Action action) {
        // Completable.fromAction defers the action until retry() subscribes. Passing null clears
        // any pending retry, so retry() does nothing.
        this.retryCompletable = action == null ? null : Completable.fromAction(action);
    }

    public final MutableLiveData<NetworkState> getInitialLoad() {
        return this.initialLoad;
    }

    public final MutableLiveData<Join> getJoinState() {
        return joinState;
    }

    public final MutableLiveData<NetworkState> getNetworkState() {
        return this.networkState;
    }

    /**
     * initialLoad goes to LOADING before the request and to LOADED when any response arrives.
     * joinState gets the reply, or for a refusal its error body. A thrown error goes to networkState instead.
     */
    public final void join(String gangId) {
        initialLoad.postValue(NetworkState.Companion.getLOADING());
        if (studyGangService != null) {
            // Unlike the page loads, the join request is explicitly subscribed on the io scheduler
            // and observed on the main thread.
            compositeDisposable.add(studyGangService.perFormJoin(gangId).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Response<Join>>() {
                @Override
                public final void accept(Response<Join> response) {
                    initialLoad.postValue(NetworkState.Companion.getLOADED());
                    Join join = ExtensionsKt.bodyOrError(response, Join.class);
                    // When bodyOrError yields null, joinState is left as it was and nothing is
                    // posted for this reply.
                    if (join != null) {
                        joinState.postValue(join);
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public final void accept(Throwable t) {
                    // This error path sets no retry action, so retry() never repeats a failed
                    // join.
                    networkState.postValue(NetworkState.Companion.error(t.getMessage()));
                }
            }));
        }
    }

    @Override
    public void loadAfter(final PageKeyedDataSource.LoadParams<Integer> params, final PageKeyedDataSource.LoadCallback<Integer, GangData> callback) {
        Intrinsics.checkNotNullParameter(params, "params");
        Intrinsics.checkNotNullParameter(callback, "callback");
        // postValue rather than setValue lets these updates come from whatever thread this load
        // runs on.
        networkState.postValue(NetworkState.Companion.getLOADING());
        if (studyGangService != null) {
            // Requests 10 items for page params.key. On failure, LoadAfterErrorHandler keeps
            // params and callback so the same page can be requested again.
            compositeDisposable.add(studyGangService.getGangList(gangListUrlPath, 10, params.key)
                    .subscribe(new Consumer<AllGang>() {
                        @Override
                        public final void accept(AllGang allGang) {
                            Integer nextPage = params.key;
                            Intrinsics.checkNotNullExpressionValue(nextPage, "params.key");
                            // Keys are 1-based page numbers: after page 2 loads, the key handed to
                            // Paging for the next load is 3.
                            int adjacentPageKey = nextPage + 1;
                            // Clearing the retry before the result is delivered keeps a later
                            // retry() from repeating a page that has now loaded.
                            setRetry(null);
                            networkState.postValue(NetworkState.Companion.getLOADED());
                            callback.onResult(allGang.getGangList(), adjacentPageKey);
                        }
                    }, new LoadAfterErrorHandler(this, params, callback)));
        }
    }

    @Override
    public void loadBefore(final PageKeyedDataSource.LoadParams<Integer> params, final PageKeyedDataSource.LoadCallback<Integer, GangData> callback) {
        Intrinsics.checkNotNullParameter(params, "params");
        Intrinsics.checkNotNullParameter(callback, "callback");
        // Like loadAfter, this posts to networkState only and leaves initialLoad alone.
        networkState.postValue(NetworkState.Companion.getLOADING());
        if (studyGangService != null) {
            // Uses the same key arithmetic as loadAfter: page params.key is fetched and params.key + 1
            // is handed back.
            compositeDisposable.add(studyGangService.getGangList(gangListUrlPath, 10, params.key)
                    .subscribe(new Consumer<AllGang>() {
                        @Override
                        public final void accept(AllGang allGang) {
                            Integer nextPage = params.key;
                            Intrinsics.checkNotNullExpressionValue(nextPage, "params.key");
                            int adjacentPageKey = nextPage + 1;
                            setRetry(null);
                            networkState.postValue(NetworkState.Companion.getLOADED());
                            callback.onResult(allGang.getGangList(), adjacentPageKey);
                        }
                    }, new LoadBeforeErrorHandler(this, params, callback)));
        }
    }

    @Override
    public void loadInitial(final PageKeyedDataSource.LoadInitialParams<Integer> params, final PageKeyedDataSource.LoadInitialCallback<Integer, GangData> callback) {
        Intrinsics.checkNotNullParameter(params, "params");
        Intrinsics.checkNotNullParameter(callback, "callback");
        networkState.postValue(NetworkState.Companion.getLOADING());
        // Both LiveData go to LOADING because this is the first page; the success path and
        // LoadInitialErrorHandler each move both out of LOADING.
        initialLoad.postValue(NetworkState.Companion.getLOADING());
        if (studyGangService != null) {
            // Always starts from page 1 with size 10; nothing in params is read for the request.
            compositeDisposable.add(studyGangService.getGangList(gangListUrlPath, 10, 1)
                    .subscribe(new Consumer<AllGang>() {
                        @Override
                        public final void accept(AllGang allGang) {
                            setRetry(null);
                            networkState.postValue(NetworkState.Companion.getLOADED());
                            initialLoad.postValue(NetworkState.Companion.getLOADED());
                            // A previous key of null tells Paging there is nothing before page 1,
                            // and 2 is the first key loadAfter receives.
                            callback.onResult(allGang.getGangList(), null, 2);
                        }
                    }, new LoadInitialErrorHandler(this, params, callback)));
        }
    }

    public final void retry() {
        // Does nothing unless a failed load left a retry action. Otherwise it runs that action on
        // the io scheduler, which re-requests through the stored params and callback, and
        // ErrorLogger logs anything the action throws.
        if (retryCompletable != null) {
             compositeDisposable.add(retryCompletable
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(EmptyAction.INSTANCE, ErrorLogger.INSTANCE));
        }
    }
}
