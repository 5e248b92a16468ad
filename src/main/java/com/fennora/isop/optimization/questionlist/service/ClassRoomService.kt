/*
 * A Retrofit interface whose methods each return an RxJava Observable that sends the request when
 * subscribed. The list call yields the parsed AllQuestions body directly. The change calls wrap
 * GeneralResponse or Remove in Response, so callers can read the HTTP status as well as the body.
 */
package com.fennora.isop.optimization.questionlist.service

import com.fennora.isop.optimization.questionlist.model.AllQuestions
import com.fennora.isop.optimization.questionlist.model.GeneralResponse
import com.fennora.isop.studygang.model.Remove

import io.reactivex.Observable

import retrofit2.Response
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The classroom's paged lists (questions, answers, replies, chats, notifications) and the changes
 * made from them, for ClassRoomDataSource.
 */
interface ClassRoomService {

    /**
     * encoded = true keeps any "/" in dynamicUrl as a path separator instead of escaping it. A
     * value like "questions/5/answers" therefore stays a nested path.
     */
    @GET("live/api/v1/{dynamicUrl}")
    fun getQuestionList(@Path(encoded = true, value = "dynamicUrl") dynamicUrl: String, @Query("perPage") perPage: Int,
                        @Query("type") type: String, @Query("page") page: Int): Observable<AllQuestions>

    /**
     * Liking is a plain GET on the like path, with no body.
     */
    @GET("live/api/v1/questions/{questionId}/like")
    fun perFormLikeForQuestion(@Path("questionId") questionId: String): Observable<Response<GeneralResponse>>

    @GET("live/api/v1/questions/{questionId}/answers/{answerId}/like")
    fun perFormLikeForAnswer(@Path("questionId") questionId: String, @Path("answerId") answerId: String): Observable<Response<GeneralResponse>>

    @DELETE("live/api/v1/questions/{questionId}/answers/{answerId}")
    fun deleteAnswer(@Path("questionId") questionId: String, @Path("answerId") answerId: String): Observable<Response<GeneralResponse>>

    @DELETE("live/api/v1/questions/{questionId}/answers/{answerId}/reply/{replyId}")
    fun deleteReply(@Path("questionId") questionId: String, @Path("answerId") answerId: String,
                    @Path("replyId") replyId: String): Observable<Response<GeneralResponse>>

    /**
     * Unlike the other changes, removing a post answers with Remove rather than GeneralResponse.
     */
    @DELETE("live/api/v1/questions/{postId}")
    fun removePost(@Path("postId") postId: String): Observable<Response<Remove>>
}
