package com.fennora.isop.studygang.datasource;

import androidx.lifecycle.MutableLiveData;

import com.fennora.isop.elibrary.elibrarylist.datasource.NetworkState;
import com.fennora.isop.optimization.questionlist.model.AllQuestions;
import com.fennora.isop.optimization.questionlist.model.GeneralResponse;
import com.fennora.isop.optimization.questionlist.model.Questions;
import com.fennora.isop.retrofit.WebServiceModule;
import com.fennora.isop.studygang.model.Remove;
import com.fennora.isop.studygang.service.StudyGangService;

import i.q.f;

import java.net.UnknownHostException;

import kotlin.jvm.internal.Intrinsics;

import r.t;

/**
 * Serves one gang's questions page by page for gangId and exposes loading, initial-load, like and
 * remove-post states as fields. loadBefore is empty, so paging only moves forward.
 */
public final class StudyGangDataSource extends f<Integer, Questions> {

    private final MutableLiveData<NetworkState> networkState;
    private final MutableLiveData<GeneralResponse> likedData;
    private final String authToken;
    private final l.a.r.a compositeDisposable;
    private final String dynamicUrl;
    private final StudyGangService studyGangService;
    /**
     * Holds the last failed load so retry() can run it again. Every successful load clears it.
     */
    private l.a.b retryCompletable;
    private final MutableLiveData<NetworkState> initialLoad;
    private final String gangId;
    private final MutableLiveData<Remove> removePostState;

    public StudyGangDataSource(final String authToken, final l.a.r.a compositeDisposable, final String dynamicUrl, String gangId) {
        Intrinsics.checkNotNullParameter(authToken, "authToken");
        Intrinsics.checkNotNullParameter(compositeDisposable, "compositeDisposable");
        Intrinsics.checkNotNullParameter(dynamicUrl, "dynamicUrl");
        Intrinsics.checkNotNullParameter(gangId, "gangId");

        this.authToken = authToken;
        this.compositeDisposable = compositeDisposable;
        this.dynamicUrl = dynamicUrl;
        this.gangId = gangId;

        networkState = new MutableLiveData<>();
        initialLoad = new MutableLiveData<>();
        likedData = new MutableLiveData<>();

        removePostState = new MutableLiveData<>();


        // The service is built once from authToken and shared by every request this instance
        // makes.
        studyGangService = new WebServiceModule(authToken).getStudyGangService();
    }

    @Override
    public void loadBefore(f.f_2<Integer> params,
                           f.a<Integer, Questions> callback) {
    }

    @Override
    public void loadAfter(final f.f_2<Integer> params, final f.a<Integer, Questions> callback) {

        networkState.l(NetworkState.Companion.getLOADING());

        if (studyGangService != null) {
            // Requests page params.a with the same 10 that loadInitial passes.
            compositeDisposable.c(studyGangService.getStudyGangQuestionList(gangId, 10, params.a)
                    .d(new l.a.t.c<AllQuestions>() {
                        @Override
                        public void e(AllQuestions allQuestions) {
                            setRetry(null);
                            networkState.l(NetworkState.Companion.getLOADED());
                            // params.a + 1 is handed on, so after page 3 loads, 4 is passed.
                            callback.a(allQuestions.getQuestions(), params.a + 1);
                        }
                    }, new LoadAfterErrorHandler(StudyGangDataSource.this, params, callback)));
        }
    }

    @Override
    public void loadInitial(final f.e<Integer> params, final f.c<Integer, Questions> callback) {
        networkState.l(NetworkState.Companion.getLOADING());
        initialLoad.l(NetworkState.Companion.getLOADING());
        if (studyGangService != null) {
            // The first request always asks for 1, and 2 is handed on so numbering continues from
            // there.
            compositeDisposable.c(studyGangService.getStudyGangQuestionList(gangId, 10, 1)
                    .d(new l.a.t.c<AllQuestions>() {
                        @Override
                        public void e(AllQuestions allQuestions) {
                            setRetry(null);
                            networkState.l(NetworkState.Companion.getLOADED());
                            initialLoad.l(NetworkState.Companion.getLOADED());
                            callback.a(allQuestions.getQuestions(), null, 2);
                        }
                    }, new LoadInitialErrorHandler(StudyGangDataSource.this, params, callback)));
        }
    }

    /**
     * A j.d.a.a.a.c with code 404 becomes "no questions", UnknownHostException becomes "no
     * internet", and anything else gets a generic message. Only networkState is set, not
     * initialLoad.
     */
    final void handleError(final Throwable throwable) {
        NetworkState networkState1;
        if (throwable instanceof j.d.a.a.a.c && ((j.d.a.a.a.c) throwable).b().b() == 404) {
            networkState1 = NetworkState.Companion.error("No Questions Available");
        } else if (throwable instanceof UnknownHostException) {
            networkState1 = NetworkState.Companion.error("No Internet Connected");
        } else {
            networkState1 = NetworkState.Companion.error("Sorry! Couldn't fetch data.");
        }
        networkState.l(networkState1);
    }

    // Remembers the failed load so that retry() can run it again.
    final void setRetry(final l.a.t.a action) {
        // A null action clears the pending retry, so retry() then does nothing.
        if (action == null) retryCompletable = null;
        else
            retryCompletable = l.a.b.b(action);
    }

    public final MutableLiveData<NetworkState> getNetworkState() {
        return networkState;
    }

    public final MutableLiveData<NetworkState> getInitialLoad() {
        return initialLoad;
    }

    /**
     * likedData changes only when generalResponseT.e() holds. A thrown error goes to
     * LikeErrorLogger and leaves likedData as it was.
     */
    public final void perFormLike(String questionId) {
        if (studyGangService != null) {
            compositeDisposable.c(studyGangService.perFormLikeForQuestion(questionId)
                    .f(l.a.w.a.a())
                    .b(l.a.q.b.a.a())
                    .d(new l.a.t.c<t<GeneralResponse>>() {
                        @Override
                        public void e(t<GeneralResponse> generalResponseT) {
                            if (generalResponseT.e())
                                likedData.l(generalResponseT.a());
                        }
                    }, LikeErrorLogger.instance));
        }
    }

    public final MutableLiveData<Remove> getRemovePostData() {
        return removePostState;
    }

    public final void removePost(final String postId) {
        Intrinsics.checkNotNullParameter(postId, "postId");
        // Removal reports through initialLoad, not networkState, so initialLoad observers also see
        // a remove in progress.
        initialLoad.l(NetworkState.Companion.getLOADING());
        if (studyGangService != null) {
            compositeDisposable.c(studyGangService.removePost(postId)
                    .f(l.a.w.a.a())
                    .b(l.a.q.b.a.a())
                    .d(new l.a.t.c<t<Remove>>() {
                        @Override
                        public void e(t<Remove> d) {
                            if (d.e()) {
                                initialLoad.l(NetworkState.Companion.getLOADED());
                                removePostState.l(d.a());
                            } else initialLoad.l(NetworkState.Companion.error(null));
                        }
                    }, new l.a.t.c<Throwable>() {
                        @Override
                        public void e(Throwable throwable) {
                            initialLoad.l(NetworkState.Companion.error(throwable.getMessage()));
                        }
                    }));
        }
    }


    /**
     * Runs the last failed loadInitial or loadAfter again with its original params and callback.
     * It does nothing if none is pending. A failure of the rerun reports through its own error
     * handler, so here it only goes to RetryErrorLogger.
     */
    public final void retry() {
        if (retryCompletable != null) compositeDisposable.c(retryCompletable
                .f(l.a.w.a.a())
                .c(l.a.q.b.a.a())
                .d(EmptyAction.instance, RetryErrorLogger.instance));
    }
}
