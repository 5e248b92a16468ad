package com.fennora.isop.studygang.datasource;

import androidx.lifecycle.MutableLiveData;

import com.fennora.isop.elibrary.elibrarylist.datasource.NetworkState;
import com.fennora.isop.retrofit.WebServiceModule;
import com.fennora.isop.studygang.model.AllGang;
import com.fennora.isop.studygang.model.Approve;
import com.fennora.isop.studygang.model.GangData;
import com.fennora.isop.studygang.model.Remove;
import com.fennora.isop.studygang.service.StudyGangService;

import i.q.f;

import kotlin.jvm.internal.Intrinsics;

import r.t;

/**
 * Pages of join requests for one gang, keyed by page number with 10 items per request. Load
 * status, the total request count and approve or remove results are each exposed through their own
 * holder.
 */
public final class GangRequestListDataSource extends f<Integer, GangData> {
    private final MutableLiveData<NetworkState> networkState;
    private final MutableLiveData<NetworkState> initialLoad;
    private final MutableLiveData<Integer> requestCount;
    private final String gangId;
    private final StudyGangService classRoomService;
    private final l.a.r.a compositeDisposable;
    /**
     * The last failed load, kept so retry() can run it again. Every successful page load clears
     * it.
     */
    private l.a.b retryCompletable;
    private final String pendingApprovedUrlPath;
    private final MutableLiveData<Approve> approveState;
    private final MutableLiveData<Remove> removePostState;

    /**
     * The service is built here from authToken. All four arguments are checked for null before any
     * field is set.
     */
    public GangRequestListDataSource(String authToken, String gangId,
                                     l.a.r.a compositeDisposable,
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

        WebServiceModule webServiceModule = new WebServiceModule(authToken);
        this.classRoomService = webServiceModule.getStudyGangService();
    }

    /**
     * A null action clears the pending retry. Any other action is wrapped and kept until retry()
     * runs it or a later load succeeds.
     */
    final void setRetry(l.a.t.a action) {

        Object objects=action==null?null:l.a.b.b(action);
        this.retryCompletable =(l.a.b)objects;

    }

    public final MutableLiveData<NetworkState> getNetworkState() {
        return this.networkState;
    }


    public final MutableLiveData<Integer> getRequestCount() {
        return this.requestCount;
    }

    /**
     * Progress goes to initialLoad, not networkState. approveState is set only for a successful
     * response. An unsuccessful one still marks the load as loaded.
     */
    public final void approveRequest(String requestedMemberId) {

        Intrinsics.checkNotNullParameter(requestedMemberId, "requestedMemberId");
        this.initialLoad.l(NetworkState.Companion.getLOADING());
        StudyGangService classRoomService = this.classRoomService;
        if (classRoomService != null) {
            compositeDisposable.c(classRoomService.perFormApprove(requestedMemberId, gangId).f(l.a.w.a.a()).b(l.a.q.b.a.a()).d(new l.a.t.c<t<Approve>>() {
                public final void e(t<Approve> d) {
                    initialLoad.l(NetworkState.Companion.getLOADED());
                    Intrinsics.checkNotNullExpressionValue(d, "d");
                    if (d.e()) {
                        approveState.l(d.a());
                    }
                }
            }, new l.a.t.c<Throwable>() {
                public final void e(Throwable it) {
                    initialLoad.l(NetworkState.Companion.error(it.getMessage()));
                }
            }));
        }
    }

    /**
     * LOADED is posted only when the response succeeds. An unsuccessful response leaves
     * initialLoad at LOADING and leaves removePostState unchanged.
     */
    public final void removeGangMember(String memberId) {

        Intrinsics.checkNotNullParameter(memberId, "memberId");

        this.initialLoad.l(NetworkState.Companion.getLOADING());
        StudyGangService classRoomService = this.classRoomService;
        if (classRoomService != null) {
            compositeDisposable.c(classRoomService.removeGangMember(memberId, this.gangId).f(l.a.w.a.a()).b(l.a.q.b.a.a()).d(new l.a.t.c<t<Remove>>() {
                public final void e(t<Remove> d) {

                    Intrinsics.checkNotNullExpressionValue(d, "d");
                    if (d.e()) {
                        initialLoad.l(NetworkState.Companion.getLOADED());
                        removePostState.l(d.a());
                    }

                }
            }, new l.a.t.c<Throwable>() {
                public final void e(Throwable it) {
                    initialLoad.l(NetworkState.Companion.error(it.getMessage()));
                }
            }));
        }
    }


    /**
     * Always asks for page 1 with 10 items. On success it clears the retry, marks both states
     * loaded, publishes the total and passes 2 as the next key, so the first loadAfter asks for
     * page 2.
     */
    @Override
    public void loadInitial(f.e<Integer> params, f.c<Integer, GangData> callback) {

        Intrinsics.checkNotNullParameter(params, "params");
        Intrinsics.checkNotNullParameter(callback, "callback");
        this.networkState.l( NetworkState.Companion.getLOADING());
        initialLoad.l( NetworkState.Companion.getLOADING());
        StudyGangService classRoomService = this.classRoomService;
        if (classRoomService != null) {
            compositeDisposable.c(classRoomService.getPendingRequestApprovedGangList(gangId, pendingApprovedUrlPath,
                    10,
                    1).d(new l.a.t.c<AllGang>() {
                public final void e(AllGang d) {


                    setRetry((l.a.t.a) null);
                    networkState.l(NetworkState.Companion.getLOADED());
                    initialLoad.l(NetworkState.Companion.getLOADED());
                    requestCount.l(d.getMeta().getTotal());
                    callback.a(d.getGangList(), null, 2);

                }
            }, new InitialLoadErrorHandler(this, params, callback)));
        }
    }

    /**
     * Asks for page params.a and passes params.a + 1 as the next key; for example, page 3 gives
     * key 4. Only networkState changes here, so initialLoad keeps whatever the first page left.
     */
    @Override
    public void loadAfter(f.f_2<Integer> params, f.a<Integer, GangData> callback) {

        Intrinsics.checkNotNullParameter(params, "params");
        Intrinsics.checkNotNullParameter(callback, "callback");
        this.networkState.l( NetworkState.Companion.getLOADING());
        StudyGangService classRoomService = this.classRoomService;
        if (classRoomService != null) {
            compositeDisposable.c(classRoomService.getPendingRequestApprovedGangList(gangId,
                    pendingApprovedUrlPath, 10,
                    ((Number) params.a).intValue()).d(new l.a.t.c<AllGang>() {
                public final void e(AllGang d) {


                    setRetry((l.a.t.a) null);
                    networkState.l(NetworkState.Companion.getLOADED());
                    requestCount.l(d.getMeta().getTotal());
                    callback.a(d.getGangList(), ((Number) params.a).intValue() + 1);

                }
            }, new AfterLoadErrorHandler(this, params, callback)));
        }
    }

    /**
     * Makes the same request as loadAfter and passes params.a + 1 as the key it returns.
     */
    @Override
    public void loadBefore(f.f_2<Integer> params, f.a<Integer, GangData> callback) {
        Intrinsics.checkNotNullParameter(params, "params");
        Intrinsics.checkNotNullParameter(callback, "callback");
        this.networkState.l( NetworkState.Companion.getLOADING());
        StudyGangService classRoomService = this.classRoomService;
        if (classRoomService != null) {
            compositeDisposable.c(classRoomService.getPendingRequestApprovedGangList(gangId,
                    pendingApprovedUrlPath, 10,
                    ((Number) params.a).intValue()).d(new l.a.t.c<AllGang>() {
                public final void e(AllGang d) {


                    setRetry((l.a.t.a) null);


                    networkState.l( NetworkState.Companion.getLOADED());
                    requestCount.l(d.getMeta().getTotal());
                    callback.a(d.getGangList(), ((Number) params.a).intValue() + 1);

                }
            }, new BeforeLoadErrorHandler(this, params, callback)));
        }
    }

    /**
     * Does nothing if no load has failed since the last success. The rerun reports its result
     * through the load's own handlers. Errors from the wrapper itself go only to
     * LOG_ERROR_CONSUMER.
     */
    public final void retry() {

        l.a.b retryCompletable = this.retryCompletable;
        if (retryCompletable != null) {
            compositeDisposable
                    .c(retryCompletable.f(l.a.w.a.a()).c(l.a.q.b.a.a())
                            .d(NoOpAction.EMPTY_ACTION, LogErrorConsumer.LOG_ERROR_CONSUMER));
        }

    }


    public final MutableLiveData<Approve> getApproveState() {

        return this.approveState;
    }

    public final MutableLiveData<NetworkState> getInitialLoad() {

        return this.initialLoad;
    }

    public final MutableLiveData<Remove> getRemoveMemberData() {
        return this.removePostState;
    }


}
