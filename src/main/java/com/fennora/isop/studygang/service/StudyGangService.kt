/*
 * Retrofit endpoints for study gangs, each returning an RxJava Observable. List calls emit the
 * parsed body and fail with an HttpException on a non-2xx reply. Calls typed Response<…> emit a
 * reply for any status, so callers can read the error body of a refused action. Paged calls take
 * the 1-based page and perPage as query parameters.
 */
package com.fennora.isop.studygang.service

import com.fennora.isop.optimization.questionlist.model.AllQuestions
import com.fennora.isop.optimization.questionlist.model.GeneralResponse
import com.fennora.isop.studygang.model.AllGang
import com.fennora.isop.studygang.model.Approve
import com.fennora.isop.studygang.model.Create
import com.fennora.isop.studygang.model.GangDetail
import com.fennora.isop.studygang.model.Join
import com.fennora.isop.studygang.model.Remove

import io.reactivex.Observable

import retrofit2.Response
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Study gangs: the gang lists, joining, a gang's members and join requests, and its posts.
 */
interface StudyGangService {

    /** gangListUrlPath is "all", "joined" or "" (the gangs the member created). */
    @GET("live/api/v1/gangs/{gangListUrlPath}")
    fun getGangList(@Path(encoded = true, value = "gangListUrlPath") gangListUrlPath: String, @Query("perPage") perPage: Int,
                    @Query("page") page: Int): Observable<AllGang>

    /**
     * Joining is a GET with no body. The Response wrapper lets a refused join's error body be
     * read.
     */
    @GET("live/api/v1/gangs/{gangId}/join")
    fun perFormJoin(@Path("gangId") gangId: String): Observable<Response<Join>>

    /** path is "members" or "requests". */
    @GET("live/api/v1/gangs/{gangId}/{path}")
    fun getPendingRequestApprovedGangList(@Path("gangId") gangId: String, @Path("path") path: String,
                                          @Query("perPage") perPage: Int, @Query("page") page: Int): Observable<AllGang>

    /**
     * Path values bind by name, not argument order. perFormApprove("m7", "g3") requests
     * live/api/v1/gangs/g3/requests/m7/approve.
     */
    @GET("live/api/v1/gangs/{gangId}/requests/{memberId}/approve")
    fun perFormApprove(@Path("memberId") memberId: String, @Path("gangId") gangId: String): Observable<Response<Approve>>

    /**
     * Same name binding as approve: the member id fills {memberId} even though it is passed first.
     */
    @DELETE("live/api/v1/gangs/{gangId}/members/{memberId}")
    fun removeGangMember(@Path("memberId") memberId: String, @Path("gangId") gangId: String): Observable<Response<Remove>>

    /**
     * A gang's posts parse into AllQuestions, the model the question lists also use.
     */
    @GET("live/api/v1/gangs/{gangId}/posts")
    fun getStudyGangQuestionList(@Path("gangId") gangId: String, @Query("perPage") perPage: Int,
                                 @Query("page") page: Int): Observable<AllQuestions>

    /**
     * Liking is a GET on the question's id. The reply is wrapped so an error body stays readable.
     */
    @GET("live/api/v1/questions/{questionId}/like")
    fun perFormLikeForQuestion(@Path("questionId") questionId: String): Observable<Response<GeneralResponse>>

    /**
     * A gang post is deleted through the questions path, using the post's id as the question id.
     */
    @DELETE("live/api/v1/questions/{postId}")
    fun removePost(@Path("postId") postId: String): Observable<Response<Remove>>

    /** Creates a gang with the member as its admin: POST live/api/v1/gangs. */
    @FormUrlEncoded
    @POST("live/api/v1/gangs")
    fun createGang(@Field("name") name: String, @Field("description") description: String): Observable<Response<Create>>

    /** One gang as the member sees it: GET live/api/v1/gangs/{gangId}. */
    @GET("live/api/v1/gangs/{gangId}")
    fun getGangDetail(@Path("gangId") gangId: String): Observable<GangDetail>
}
