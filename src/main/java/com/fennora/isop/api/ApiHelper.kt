/*
 * Declares the app's remote operations as streams. Every call except perFormFbSignIn returns a
 * Flow of a decoded response model, while perFormFbSignIn returns an RxJava Observable that wraps
 * the raw Retrofit Response. Each parameter list has the same order as the matching ApiService
 * method, so an implementation can pass every argument straight through. Only getMyProfileInfo and
 * saveFcmToken take an auth token argument, and the other calls carry no token in their signature.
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

import kotlinx.coroutines.flow.Flow

import okhttp3.RequestBody

import retrofit2.Response

interface ApiHelper {

    fun performLogin(email:String, password:String):Flow<LoginSignUpResponse>
    fun performSignUp(email: String, password: String, username: String, firstName: String, lastName: String, school: String): Flow<LoginSignUpResponse>
    fun getMyProfileInfo(token:String): Flow<UserResponse>

   fun uploadYourProfileImage(body: RequestBody): Flow<GeneralResponse>
    /**
     * Every field has a default, so a caller can name only the fields it edits; the rest are still
     * passed on with their default values.
     */
    fun uploadYourProfile(email:String="", firstname:String="", lastName:String="", username:String="", nickname:String="",
                          school:String="", faculty:String="", grade:String="", aboutYourself:String="",
                          qualification:String=""): Flow<GeneralResponse>
   fun logout(): Flow<GeneralResponse>
   /**
    * ApiService puts dynamicPath into the URL without escaping, so it may hold several path
    * segments.
    */
   fun getGangSearchedData(dynamicPath:String, perPage:Int, page:Int, search:String): Flow<AllGang>
   fun saveFcmToken(fcmToken:String,token :String): Flow<GeneralResponse>
   fun resetFcmToken(fcmToken:String): Flow<GeneralResponse>
   fun socialLogin(provider:String, providerToken:String): Flow<LoginSignUpResponse>
   fun resetPassword(email:String): Flow<GeneralResponse>

    // dashboard api
    fun getBannerList():Flow<SliderResponse>
    fun getNoticeBoardData():Flow<NoticeBoardResponse>

    fun getTopFiveUser(): Flow<TopFiveUserResponse>
    fun searchUser(search:String, page:Int): Flow<FriendListResponse>
    fun getFriendList(memberId:String, page:Int): Flow<FriendListResponse>
    /**
     * friendRequestPath becomes the last URL segment, after memberId.
     */
    fun sendAcceptFriendRequest(memberId:String, friendRequestPath:String): Flow<GeneralResponse>
    fun getCareerCounselorData(): Flow<CareerCounselorData>
    fun getNotificationCount(): Flow<NotificationCountResponse>
    fun getMessageCount(): Flow<MessageCountResponse>
    fun updateNotificationStatus(notificationId:String): Flow<GeneralResponse>
    fun getChatListData(receiverId:String, perPage:Int, page:Int): Flow<ChatResponse>
    fun sendChatMessage(receiverId:String, message:String): Flow<GeneralResponse>
    fun updateChatStatus(messageSenderId:String): Flow<GeneralResponse>

   /**
    * Unlike the other calls, this returns an Observable of the full Response, so the caller reads
    * the HTTP status and the body itself.
    */
   fun perFormFbSignIn(
        id:String, fname:String, lname:String, email:String
    ): Observable<Response<SignedInUser>>

   fun getProfileDetail(memberId:String): Flow<UserResponse>

   fun postYourQuestion(body: RequestBody, dynamicUrl: String): Flow<GeneralResponse>

    /**
     * pageNum and searchTerm are sent as the page and search query parameters.
     */
    fun searchQuestionGangData(
            dynamicUrl: String,
            perPage: Int, type: String, pageNum: Int, searchTerm:String): Flow<AllQuestions>

    fun getQuestionDetailById(id: String): Flow<QuestionDetailResponse>
    fun perFormLikeForQuestion(questionId: String): Flow<GeneralResponse>
    fun deleteQuestion(postId: String): Flow<GeneralResponse>
   fun perFormGangJoin(gangId: String): Flow<GeneralResponse>
}
