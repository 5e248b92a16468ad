/*
 * Declares the Retrofit endpoints of the app's backend, each mapped to a path relative to the
 * configured base URL. Every method except perFormFbSignIn is a suspend function that returns the
 * decoded body, so a non-2xx reply comes back as an exception rather than as a value.
 * perFormFbSignIn instead returns an Observable of the raw Response. Form posts send their
 * arguments as url-encoded fields, and getMyProfileInfo and saveFcmToken are the only calls that
 * set the Authorization header from an argument.
 */
package com.fennora.isop.api

import com.fennora.isop.dashboard.model.SliderResponse
import com.fennora.isop.fragment.message.ChatResponse
import com.fennora.isop.fragment.signinsignup.model.LoginSignUpResponse
import com.fennora.isop.fragment.signinsignup.model.SignedInUser
import com.fennora.isop.fragment.signinsignup.model.UserResponse
import com.fennora.isop.model.CareerCounselorData
import com.fennora.isop.model.FriendListResponse
import com.fennora.isop.model.MessageCountResponse
import com.fennora.isop.model.NoticeBoardResponse
import com.fennora.isop.model.NotificationCountResponse
import com.fennora.isop.model.TopFiveUserResponse
import com.fennora.isop.optimization.questionlist.model.AllQuestions
import com.fennora.isop.optimization.questionlist.model.GeneralResponse
import com.fennora.isop.optimization.questionlist.model.QuestionDetailResponse
import com.fennora.isop.studygang.model.AllGang

import io.reactivex.Observable

import okhttp3.RequestBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiService {

    /**
     * The email and password travel in the form body, not in the URL.
     */
    @FormUrlEncoded
    @POST("live/api/v1/login")
    suspend fun performLogin(@Field("email") email:String, @Field("password")password:String): LoginSignUpResponse

    @FormUrlEncoded
    @POST("live/api/v1/register")
    suspend fun performSignUp(@Field("email") email:String,
                              @Field("password")password:String,
                              @Field("username")username:String,
                              @Field("first_name")firstName:String,
                              @Field("last_name")lastName:String,
                              @Field("school")school:String): LoginSignUpResponse

    /**
     * token is sent unchanged as the Authorization header value, so any scheme prefix must already
     * be part of it.
     */
    @GET("live/api/v1/me")
    @Headers("Accept: application/json")
    suspend fun getMyProfileInfo(
        @Header("Authorization") token: String
    ): UserResponse


    /**
     * The body is sent as it is, and its content type comes from the RequestBody itself.
     */
    @POST("live/api/v1/me/image")
    suspend fun uploadYourProfileImage(@Body body: RequestBody):GeneralResponse

    /**
     * Every field is always written to the form, including any field the caller leaves at its
     * default.
     */
    @FormUrlEncoded
    @POST("live/api/v1/me")
    suspend fun uploadYourProfile(@Field("email") email:String="", @Field("first_name")firstname:String="",
                                  @Field("last_name")lastName:String="",
                                  @Field("username")username:String="", @Field("nickname")nickname:String="",
                                  @Field("school")school:String="", @Field("faculty")faculty:String="",
                                  @Field("grade")grade:String="", @Field("about_yourself")aboutYourself:String="",
                                  @Field("qualification")qualification:String=""):GeneralResponse

    @POST("live/api/v1/logout")
    suspend fun logout(): GeneralResponse

    /**
     * encoded = true keeps the slashes in dynamicPath, so for example "abc/members" gives
     * gangs/abc/members instead of one escaped segment.
     */
    @GET("live/api/v1/gangs/{dynamicPath}")
    suspend fun getGangSearchedData(@Path(encoded = true, value = "dynamicPath") dynamicPath:String, @Query("perPage")perPage:Int,
                                     @Query("page")page:Int, @Query("search")search:String): AllGang

    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("live/api/v1/me/save-fcm-token")
    suspend fun saveFcmToken(
        @Field("fcm_token")fcmToken:String, @Header("Authorization") token: String
    ): GeneralResponse

    @FormUrlEncoded
    @POST("live/api/v1/me/reset-fcm-token")
    suspend fun resetFcmToken(@Field("fcm_token")fcmToken:String): GeneralResponse

    /**
     * Sends the provider name and the provider's own token, and the reply has the same type as a
     * password login.
     */
    @FormUrlEncoded
    @POST("live/api/v1/social-register")
    suspend fun socialLogin(@Field("provider") provider:String,
                      @Field("provider_token") providerToken:String): LoginSignUpResponse

    @FormUrlEncoded
    @POST("live/api/v1/password/reset")
    suspend fun resetPassword(@Field("email") email:String): GeneralResponse


     // dashboard api

    @GET("live/api/v1/banners")
    suspend fun getBannerList(): SliderResponse

    @GET("live/api/v1/notice")
    suspend fun getNoticeBoardData(): NoticeBoardResponse

   @GET("live/api/v1/rank/top")
    suspend fun getTopFiveUser():  TopFiveUserResponse

    /**
     * search and page become query parameters; for example, search=ann and page=2 are added after
     * member.
     */
    @GET("live/api/v1/member")
    suspend fun searchUser(@Query("search")search:String, @Query("page")page:Int): FriendListResponse

    @GET("live/api/v1/friends/{memberId}")
    suspend fun getFriendList(@Path("memberId") memberId: String, @Query("page")page: Int): FriendListResponse

    /**
     * Both ids fill path segments with normal escaping, so a slash inside either one is encoded
     * instead of adding a segment.
     */
    @GET("live/api/v1/friends/{memberId}/{friendRequestPath}")
    suspend fun sendAcceptFriendRequest(@Path("memberId") memberId: String, @Path("friendRequestPath")friendRequestPath: String): GeneralResponse

    @GET("live/api/v1/mentors")
    suspend fun getCareerCounselorData(): CareerCounselorData

    @GET("live/api/v1/me/notifications")
    suspend fun getNotificationCount(): NotificationCountResponse

    @GET("live/api/v1/me/messages")
    suspend fun getMessageCount(): MessageCountResponse

    @POST("live/api/v1/notifications/{notificationId}")
    suspend fun updateNotificationStatus(@Path("notificationId") notificationId: String): GeneralResponse

    @POST("live/api/v1/chat/mark-read/{messageSenderId}")
    suspend fun updateChatStatus(@Path("messageSenderId") messageSenderId: String): GeneralResponse

    /**
     * Chat paging uses perPage and page, the same as the gang and question searches.
     */
    @GET("live/api/v1/chat/{receiverId}")
    suspend fun getChatListData(@Path("receiverId") receiverId: String, @Query("perPage")perPage:Int, @Query("page")page:Int): ChatResponse

    /**
     * The message goes in the form body, while receiverId sets the conversation in the path.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("live/api/v1/chat/{receiverId}/send")
    suspend fun sendChatMessage(@Path("receiverId") receiverId: String, @Field("message")message:String): GeneralResponse


    //FB_sign_in
    @FormUrlEncoded
    @POST("isop/api/v1/member/facebook_login")
    fun perFormFbSignIn(
        @Field("id") id:String,
        @Field("fname") fname:String,
        @Field("lname") lname:String,
        @Field("email") email:String): Observable<Response<SignedInUser>>


    @GET("live/api/v1/profile/{memberId}")
    suspend fun getProfileDetail(
        @Path("memberId") memberId: String
    ): UserResponse

    /**
     * dynamicUrl is inserted unescaped after v1/, so this one method can post to several
     * endpoints, and the body is a raw RequestBody.
     */
    @POST("live/api/v1/{dynamicUrl}")
    suspend fun postYourQuestion(@Body body: RequestBody, @Path(encoded = true, value = "dynamicUrl") dynamicUrl:String): GeneralResponse

    /**
     * As in postYourQuestion, dynamicUrl is unescaped, and type, page and search are added as
     * query parameters.
     */
    @GET("live/api/v1/{dynamicUrl}")
    suspend fun searchQuestionGangData(@Path(encoded = true, value = "dynamicUrl") dynamicUrl:String, @Query("perPage")perPage:Int,
                                    @Query("type")type:String, @Query("page")page:Int, @Query("search")search:String): AllQuestions

    @GET("live/api/v1/questions/{questionId}")
    suspend fun getQuestionDetailById(@Path("questionId") questionId: String): QuestionDetailResponse

    @GET("live/api/v1/questions/{questionId}/like")
    suspend fun perFormLikeForQuestion(@Path("questionId") questionId: String): GeneralResponse

    /**
     * Uses HTTP DELETE on the question path, with postId as the identifier.
     */
    @DELETE("live/api/v1/questions/{postId}")
    suspend fun deleteQuestion(@Path("postId") postId: String): GeneralResponse

    @GET("live/api/v1/gangs/{gang_id}/join")
    suspend fun perFormGangJoin(@Path("gang_id") gangId: String): GeneralResponse
}
