package com.fennora.isop.optimization.questionlist.datasource;

import androidx.lifecycle.MutableLiveData;

import com.fennora.isop.elibrary.elibrarylist.datasource.NetworkState;
import com.fennora.isop.optimization.questionlist.model.AllQuestions;
import com.fennora.isop.optimization.questionlist.model.GeneralResponse;
import com.fennora.isop.optimization.questionlist.model.Questions;
import com.fennora.isop.optimization.questionlist.service.ClassRoomService;
import com.fennora.isop.retrofit.WebServiceModule;
import com.fennora.isop.studygang.model.Remove;

import i.q.f;

import kotlin.jvm.internal.Intrinsics;

import r.t;

/**
 * Loads the question list page by page, 10 items per page, and also runs like, delete and remove
 * calls. initialLoad reports both the first page and those delete/remove calls, so its observers
 * see all of them.
 */
public final class ClassRoomDataSource extends f<Integer, Questions> {

    private final String type;
    private final l.a.r.a compositeDisposable;
    private final MutableLiveData<NetworkState> networkState;
    private final MutableLiveData<Remove> removePostState;
    private final MutableLiveData<NetworkState> initialLoad;
    private final MutableLiveData<GeneralResponse> likedData;
    private final MutableLiveData<GeneralResponse> deleteAnswer;
    private final ClassRoomService classRoomService;
    private final String dynamicUrl;
    /**
     * Holds the last failed page load. The error handlers set it and a successful page load clears
     * it.
     */
    private l.a.b retryCompletable;

    public ClassRoomDataSource(String accessToken, String type, l.a.r.a compositeDisposable, String dynamicUrl) {
        super();
        this.type = type;
        this.compositeDisposable = compositeDisposable;
        this.dynamicUrl = dynamicUrl;
        this.networkState = new MutableLiveData<>();
        this.initialLoad = new MutableLiveData<>();
        this.likedData = new MutableLiveData<>();
        this.deleteAnswer = new MutableLiveData<>();
        this.removePostState = new MutableLiveData<>();
        this.classRoomService = (new WebServiceModule(accessToken)).getClassRoomService();
    }

    public final MutableLiveData<NetworkState> getNetworkState() {
        return this.networkState;
    }

    public final MutableLiveData<NetworkState> getInitialLoad() {
        return this.initialLoad;
    }

    /**
     * Likes the answer when answerId is given, otherwise the question. Only a successful response
     * is published to likedData; a failed response leaves it unchanged.
     */
    public final void perFormLike(String id, String answerId) {
        if (this.classRoomService != null) {
            // With an answer id the answer is liked, otherwise the question itself.
            if (answerId != null) {
                Intrinsics.checkNotNull(id);
                this.compositeDisposable.c(this.classRoomService.perFormLikeForAnswer(id, answerId).f(l.a.w.a.a()).b(l.a.q.b.a.a()).c(new l.a.t.c<t<GeneralResponse>>() {
                    @Override
                    public final void e(t<GeneralResponse> like) {
                        if (like.e()) {
                            GeneralResponse response = (GeneralResponse) like.a();
                            ClassRoomDataSource.this.likedData.l(response);
                        }

                    }
                }));
            } else {
                Intrinsics.checkNotNull(id);
                this.compositeDisposable.c(this.classRoomService.perFormLikeForQuestion(id).f(l.a.w.a.a()).b(l.a.q.b.a.a()).c(new l.a.t.c<t<GeneralResponse>>() {
                    @Override
                    public final void e(t<GeneralResponse> like) {
                        if (like.e()) {
                            GeneralResponse response = (GeneralResponse) like.a();
                            ClassRoomDataSource.this.likedData.l(response);
                        }

                    }
                }));
            }

        }

    }

    /**
     * Moves initialLoad through LOADING to LOADED, or to an error. The deleted-answer response is
     * published only on success.
     */
    public final void deleteAnswer(String questionId, String answerId) {
        this.initialLoad.l(NetworkState.Companion.getLOADING());
        if (this.classRoomService != null) {
            Intrinsics.checkNotNull(questionId);
            Intrinsics.checkNotNull(answerId);
            this.compositeDisposable.c(this.classRoomService.deleteAnswer(questionId, answerId).f(l.a.w.a.a()).b(l.a.q.b.a.a()).d(new l.a.t.c<t<GeneralResponse>>() {
                @Override
                public final void e(t<GeneralResponse> d) {
                    if (d.e()) {
                        ClassRoomDataSource.this.getInitialLoad().l(NetworkState.Companion.getLOADED());
                        GeneralResponse response = (GeneralResponse) d.a();
                        ClassRoomDataSource.this.getDeleteAnswer().l(response);
                    } else {
                        ClassRoomDataSource.this.getInitialLoad().l(NetworkState.Companion.error((String) null));
                    }

                }
            }, new l.a.t.c<Throwable>() {
                @Override
                public final void e(Throwable throwable) {
                    ClassRoomDataSource.this.getInitialLoad().l(NetworkState.Companion.error(throwable.getMessage()));
                }
            }));
        }

    }

    public final MutableLiveData<GeneralResponse> getDeleteAnswer() {
        return this.deleteAnswer;
    }

    // Repeats the last failed page load, if there is one.
    public final void retry() {
        if (this.retryCompletable != null) {
            l.a.r.a disposable = this.compositeDisposable;
            l.a.b completable = this.retryCompletable;
            Intrinsics.checkNotNull(completable);

            // The stored load runs again here. Its own handlers publish the new state and reset or
            // clear the retry, so success needs no extra action.
            disposable.c(completable.f(l.a.w.a.a()).c(l.a.q.b.a.a()).d(NoOpAction.NO_OP, LoggingErrorHandler.LOGGING_ERROR_HANDLER));
        }

    }

    /**
     * Passing null clears any pending retry so retry() does nothing.
     */
    final void setRetry(l.a.t.a action) {
        this.retryCompletable = action == null ? null : l.a.b.b(action);
    }

    @Override
    public void loadInitial(final f.e<Integer> params, final f.c<Integer, Questions> callback) {
        this.networkState.l(NetworkState.Companion.getLOADING());
        this.initialLoad.l(NetworkState.Companion.getLOADING());
        if (this.classRoomService != null) {
            // Always requests page 1 with page size 10 for this type.
            this.compositeDisposable.c(this.classRoomService.getQuestionList(this.dynamicUrl, 10, type, 1).d(new l.a.t.c<AllQuestions>() {
                @Override
                public final void e(AllQuestions questions) {
                    ClassRoomDataSource.this.setRetry(null);
                    ClassRoomDataSource.this.getNetworkState().l(NetworkState.Companion.getLOADED());
                    ClassRoomDataSource.this.getInitialLoad().l(NetworkState.Companion.getLOADED());
                    // Page 1 is loaded here, so the next page key is 2.
                    callback.a(questions.getQuestions(), null, 2);
                }
            }, new LoadInitialErrorHandler<>(this, params, callback)));
        }

    }

    /**
     * Only forward paging is supported, so nothing before page 1 is ever loaded.
     */
    @Override
    public void loadBefore(f.f_2<Integer> params, f.a<Integer, Questions> callback) {
    }

    @Override
    public void loadAfter(final f.f_2<Integer> params, final f.a<Integer, Questions> callback) {
        this.networkState.l(NetworkState.Companion.getLOADING());
        if (this.classRoomService != null) {
            // The key is the page number to fetch. Only networkState changes here, so initial-load
            // observers are not affected by later pages.
            this.compositeDisposable.c(this.classRoomService.getQuestionList(this.dynamicUrl, 10, type, (Integer) params.a).d(new l.a.t.c<AllQuestions>() {
                @Override
                public final void e(AllQuestions questions) {
                    // Example: key 3 fetches page 3 and hands on 4 as the next key.
                    int nextKey = (Integer) params.a + 1;
                    ClassRoomDataSource.this.setRetry(null);
                    ClassRoomDataSource.this.getNetworkState().l(NetworkState.Companion.getLOADED());
                    callback.a(questions.getQuestions(), nextKey);
                }
            }, new LoadAfterErrorHandler<>(this, params, callback)));
        }

    }

    /**
     * Publishes to the same deleteAnswer stream as deleteAnswer(), so observers cannot tell the
     * two results apart. A thrown error is reported without a message.
     */
    public final void deleteReply(String questionId, String answerId, String replayId) {
        this.initialLoad.l(NetworkState.Companion.getLOADING());
        if (this.classRoomService != null) {
            Intrinsics.checkNotNull(questionId);
            Intrinsics.checkNotNull(answerId);
            Intrinsics.checkNotNull(replayId);
            this.compositeDisposable.c(this.classRoomService.deleteReply(questionId, answerId, replayId).f(l.a.w.a.a()).b(l.a.q.b.a.a()).d(new l.a.t.c<t<GeneralResponse>>() {
                @Override
                public final void e(t<GeneralResponse> d) {
                    if (d.e()) {
                        ClassRoomDataSource.this.getInitialLoad().l(NetworkState.Companion.getLOADED());
                        GeneralResponse response = (GeneralResponse) d.a();
                        ClassRoomDataSource.this.getDeleteAnswer().l(response);
                    } else {
                        ClassRoomDataSource.this.getInitialLoad().l(NetworkState.Companion.error((String) null));
                    }

                }
            }, new l.a.t.c<Throwable>() {
                @Override
                public final void e(Throwable throwable) {
                    ClassRoomDataSource.this.getInitialLoad().l(NetworkState.Companion.error((String) null));
                }
            }));
        }

    }

    public final MutableLiveData<Remove> getRemovePostData() {
        return this.removePostState;
    }

    /**
     * Same LOADING to LOADED or error sequence on initialLoad; the result is published to
     * removePostState only on success.
     */
    public final void removePost(String postId) {
        this.initialLoad.l(NetworkState.Companion.getLOADING());
        if (this.classRoomService != null) {
            this.compositeDisposable.c(this.classRoomService.removePost(postId).f(l.a.w.a.a()).b(l.a.q.b.a.a()).d(new l.a.t.c<t<Remove>>() {
                @Override
                public final void e(t<Remove> d) {
                    if (d.e()) {
                        ClassRoomDataSource.this.getInitialLoad().l(NetworkState.Companion.getLOADED());
                        Remove response = (Remove) d.a();
                        ClassRoomDataSource.this.removePostState.l(response);
                    } else {
                        ClassRoomDataSource.this.getInitialLoad().l(NetworkState.Companion.error((String) null));
                    }

                }
            }, new l.a.t.c<Throwable>() {
                @Override
                public final void e(Throwable throwable) {
                    ClassRoomDataSource.this.getInitialLoad().l(NetworkState.Companion.error(throwable.getMessage()));
                }
            }));
        }

    }
}
