/*
 * Feeds a Paging list of GangData from the gang's pending-request endpoint, using integer page
 * keys that start at 1. It also runs approve and remove calls for single members. Each call
 * reports progress through exposed LiveData. Page loads use networkState, while the first page,
 * approvals and removals also use initialLoad. Every subscription joins the caller's
 * CompositeDisposable, so disposing it cancels in-flight calls. A failed page load leaves a retry
 * through its error handler, a successful one clears it, and retry() replays whatever is stored.
 */
package com.fennora.isop.studygang.datasource;

import androidx.lifecycle.MutableLiveData;

import com.fennora.isop.elibrary.elibrarylist.datasource.NetworkState;
import com.fennora.isop.helper.ExtensionsKt;
import com.fennora.isop.retrofit.WebServiceModule;
import com.fennora.isop.studygang.model.AllGang;
import com.fennora.isop.studygang.model.Approve;
import com.fennora.isop.studygang.model.GangData;
import com.fennora.isop.studygang.model.Remove;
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

public final class GangRequestListDataSource extends PageKeyedDataSource<Integer, GangData> {
    /**
     * Status of page loads; the three error handlers also post their mapped error here.
     */
    private final MutableLiveData<NetworkState> networkState;
    /**
     * Posted to by loadInitial and its error handler, and by approveRequest and removeGangMember.
     */
    private final MutableLiveData<NetworkState> initialLoad;
    /**
     * Re-posted on every successful page load from that reply's meta total.
     */
    private final MutableLiveData<Integer> requestCount;
    private final String gangId;
    private final StudyGangService studyGangService;
    private final CompositeDisposable compositeDisposable;
    /**
     * The pending reload from the last failed page load, or null when nothing is waiting; it
     * changes only through setRetry.
     */
    private Completable retryCompletable;
    /**
     * Passed unchanged, together with gangId, to every list request.
     */
    private final String pendingApprovedUrlPath;
    private final MutableLiveData<Approve> approveState;
    private final MutableLiveData<Remove> removePostState;

    public GangRequestListDataSource(String authToken, String gangId,
                                     CompositeDisposable compositeDisposable,
                                     String pendingApprovedUrlPath) {
        super();
        Intrinsics.checkNotNullParameter(authToken, "authToken");
        Intrinsics.checkNotNullParameter(gangId, "gangId");
        Intrinsics.checkNotNullParameter(compositeDisposable, "compositeDisposable");
        Intrinsics.checkNotNullParameter(pendingApprovedUrlPath, "pendingApprovedUrlPath");
        this.gangId = gangId;
        this.compositeDisposable = compositeDisposable;
        this.pendingApprovedUrlPath = pendingApprovedUrlPath;
        this.networkState = new MutableLiveData<>();
        this.initialLoad = new MutableLiveData<>();
        this.requestCount = new MutableLiveData<>();
        this.approveState = new MutableLiveData<>();
        this.removePostState = new MutableLiveData<>();

        // The service is built once per data source from the token, and the token itself is not
        // stored.
        WebServiceModule webServiceModule = new WebServiceModule(authToken);
        this.studyGangService = webServiceModule.getStudyGangService();
    }

    /**
     * Error handlers pass a retry action here, and successful loads pass null.
     * Completable.fromAction defers running the action until retry() subscribes.
     */
    final void setRetry(Action action) {

        this.retryCompletable = action == null ? null : Completable.fromAction(action);

    }

    public final MutableLiveData<NetworkState> getNetworkState() {
        return this.networkState;
    }


    public final MutableLiveData<Integer> getRequestCount() {
        return this.requestCount;
    }

    /**
     * Progress goes to initialLoad, not networkState. approveState gets the reply, or for a refusal
     * its error body. Either marks the load as loaded.
     */
    public final void approveRequest(String requestedMemberId) {

        Intrinsics.checkNotNullParameter(requestedMemberId, "requestedMemberId");
        this.initialLoad.postValue(NetworkState.Companion.getLOADING());
        if (studyGangService != null) {
            // The network call runs on the io scheduler and the result arrives on the main thread;
            // the disposable joins the shared set.
            compositeDisposable.add(studyGangService.perFormApprove(requestedMemberId, gangId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Response<Approve>>() {
                public final void accept(Response<Approve> response) {
                    initialLoad.postValue(NetworkState.Companion.getLOADED());
                    Intrinsics.checkNotNullExpressionValue(response, "response");
                    // A null result posts nothing to approveState, although initialLoad has
                    // already been set to LOADED.
                    Approve approve = ExtensionsKt.bodyOrError(response, Approve.class);
                    if (approve != null) {
                        approveState.postValue(approve);
                    }
                }
            }, new Consumer<Throwable>() {
                public final void accept(Throwable it) {
                    // A transport failure leaves approveState untouched; only initialLoad carries
                    // the error.
                    initialLoad.postValue(NetworkState.Companion.error(it.getMessage()));
                }
            }));
        }
    }

    /**
     * LOADED is posted when any response arrives. An unsuccessful response leaves removePostState
     * unchanged.
     */
    public final void removeGangMember(String memberId) {

        Intrinsics.checkNotNullParameter(memberId, "memberId");

        this.initialLoad.postValue(NetworkState.Companion.getLOADING());
        if (studyGangService != null) {
            compositeDisposable.add(studyGangService.removeGangMember(memberId, this.gangId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Response<Remove>>() {
                public final void accept(Response<Remove> response) {

                    Intrinsics.checkNotNullExpressionValue(response, "response");
                    initialLoad.postValue(NetworkState.Companion.getLOADED());
                    // A non-2xx reply still arrives in this consumer rather than in the error
                    // consumer, so isSuccessful is the only thing that separates the two cases.
                    if (response.isSuccessful()) {
                        removePostState.postValue(response.body());
                    }

                }
            }, new Consumer<Throwable>() {
                // Network or parsing failures go to initialLoad; removePostState keeps its last
                // value.
                public final void accept(Throwable it) {
                    initialLoad.postValue(NetworkState.Companion.error(it.getMessage()));
                }
            }));
        }
    }


    /**
     * Requests page 1 after posting LOADING to both networkState and initialLoad. On success it
     * reports null as the previous key and 2 as the next key. Because of the null key Paging never
     * asks loadBefore for the first page, and loadAfter starts at key 2.
     */
    @Override
    public void loadInitial(PageKeyedDataSource.LoadInitialParams<Integer> params, PageKeyedDataSource.LoadInitialCallback<Integer, GangData> callback) {

        Intrinsics.checkNotNullParameter(params, "params");
        Intrinsics.checkNotNullParameter(callback, "callback");
        this.networkState.postValue( NetworkState.Companion.getLOADING());
        initialLoad.postValue( NetworkState.Companion.getLOADING());
        if (studyGangService != null) {
            // State is published with postValue, which may be called from any thread, so this
            // callback does not depend on the scheduler it runs on.
            compositeDisposable.add(studyGangService.getPendingRequestApprovedGangList(gangId, pendingApprovedUrlPath,
                    10,
                    1).subscribe(new Consumer<AllGang>() {
                public final void accept(AllGang allGang) {


                    // Clearing the retry on success stops retry() from replaying a load that has
                    // already worked.
                    setRetry(null);
                    networkState.postValue(NetworkState.Companion.getLOADED());
                    initialLoad.postValue(NetworkState.Companion.getLOADED());
                    // requestCount takes the total from the reply's meta rather than from the size
                    // of the returned list.
                    requestCount.postValue(allGang.getMeta().getTotal());
                    callback.onResult(allGang.getGangList(), null, 2);

                }
            }, new InitialLoadErrorHandler(this, params, callback)));
        }
    }

    /**
     * Asks for page params.key and passes params.key + 1 as the next key; for example, page 3 gives
     * key 4. Only networkState changes here, so initialLoad keeps whatever the first page left.
     */
    @Override
    public void loadAfter(PageKeyedDataSource.LoadParams<Integer> params, PageKeyedDataSource.LoadCallback<Integer, GangData> callback) {

        Intrinsics.checkNotNullParameter(params, "params");
        Intrinsics.checkNotNullParameter(callback, "callback");
        this.networkState.postValue( NetworkState.Companion.getLOADING());
        if (studyGangService != null) {
            // The same 10 is sent with every page, and params.key selects which page is fetched.
            compositeDisposable.add(studyGangService.getPendingRequestApprovedGangList(gangId,
                    pendingApprovedUrlPath, 10,
                    params.key).subscribe(new Consumer<AllGang>() {
                public final void accept(AllGang allGang) {


                    // Only networkState is updated here, matching the after-load error handler,
                    // which also posts only there.
                    setRetry(null);
                    networkState.postValue(NetworkState.Companion.getLOADED());
                    requestCount.postValue(allGang.getMeta().getTotal());
                    callback.onResult(allGang.getGangList(), params.key + 1);

                }
            }, new AfterLoadErrorHandler(this, params, callback)));
        }
    }

    /**
     * Makes the same request as loadAfter and passes params.key + 1 as the key it returns.
     */
    @Override
    public void loadBefore(PageKeyedDataSource.LoadParams<Integer> params, PageKeyedDataSource.LoadCallback<Integer, GangData> callback) {
        Intrinsics.checkNotNullParameter(params, "params");
        Intrinsics.checkNotNullParameter(callback, "callback");
        this.networkState.postValue( NetworkState.Companion.getLOADING());
        if (studyGangService != null) {
            // This sends the same arguments as loadAfter, so the page fetched is params.key
            // itself.
            compositeDisposable.add(studyGangService.getPendingRequestApprovedGangList(gangId,
                    pendingApprovedUrlPath, 10,
                    params.key).subscribe(new Consumer<AllGang>() {
                public final void accept(AllGang allGang) {


                    // As in the other loaders, a success drops any pending retry.
                    setRetry(null);


                    networkState.postValue( NetworkState.Companion.getLOADED());
                    requestCount.postValue(allGang.getMeta().getTotal());
                    callback.onResult(allGang.getGangList(), params.key + 1);

                }
            }, new BeforeLoadErrorHandler(this, params, callback)));
        }
    }

    /**
     * Replays the stored reload through the normal loader, so its outcome reaches networkState as
     * usual. The field is reset only when that reload finishes, so calling retry() twice before
     * then starts the same load twice.
     */
    public final void retry() {

        // Copied into a local so that a concurrent setRetry cannot turn it null between the check
        // and the subscribe.
        Completable retryCompletable = this.retryCompletable;
        if (retryCompletable != null) {
            // The completion and error consumers only finish or log the Completable; the reload
            // reports its own state.
            compositeDisposable
                    .add(retryCompletable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(NoOpAction.EMPTY_ACTION, LogErrorConsumer.LOG_ERROR_CONSUMER));
        }

    }


    /**
     * Holds approveRequest's result, which is either a reply body or a parsed error body.
     */
    public final MutableLiveData<Approve> getApproveState() {

        return this.approveState;
    }

    public final MutableLiveData<NetworkState> getInitialLoad() {

        return this.initialLoad;
    }

    /**
     * Holds removeGangMember's successful reply body, which is posted even if it is null.
     */
    public final MutableLiveData<Remove> getRemoveMemberData() {
        return this.removePostState;
    }


}
