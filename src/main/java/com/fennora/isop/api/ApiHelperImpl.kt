/*
 * Adapts ApiService to the ApiHelper interface by forwarding each call with its arguments
 * unchanged and adding no logic of its own. Every method except the Facebook sign-in wraps its
 * call in a cold flow builder. Nothing is sent when such a method is called; the call runs only
 * when the returned Flow is collected, runs again on each collection, and its single result is
 * emitted. No flowOn or catch is applied here, so the call runs in the collector's coroutine
 * context and any exception it throws reaches the collector. The only state is the ApiService
 * passed to the constructor.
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
import kotlinx.coroutines.flow.flow
import okhttp3.RequestBody
import retrofit2.Response

/**
 * The injected apiService is the only field, and every method delegates to it without keeping
 * anything between calls.
 */
class ApiHelperImpl(private val apiService: ApiService) : ApiHelper {

    /**
     * Unlike every other method here, this returns the Observable from ApiService as is, with no flow
     * wrapper, so when the request starts is decided by ApiService and the subscriber, not by this
     * class.
     */
    override fun perFormFbSignIn(
        socialId: String,
        fName: String,
        lName: String,
        email: String,
    ): Observable<Response<SignedInUser>> = apiService.perFormFbSignIn(socialId, fName, lName, email)

    /**
     * authHeader is passed through exactly as given, since this class builds no header itself;
     * callers must supply the complete value ApiService expects.
     */
    override fun saveFcmToken(fcmToken: String, authHeader: String): Flow<GeneralResponse> = flow {
        emit(apiService.saveFcmToken(fcmToken, authHeader))
    }

    /**
     * Collecting this Flow twice sends two login requests, because the flow builder repeats its
     * body for every collector; share or cache the result if several places need it.
     */
    override fun performLogin(email: String, password: String): Flow<LoginSignUpResponse> = flow {
        emit(apiService.performLogin(email, password))
    }

    override fun perFormGangJoin(gangId: String): Flow<GeneralResponse> = flow {
        emit(apiService.perFormGangJoin(gangId))
    }

    override fun perFormLikeForQuestion(questionId: String): Flow<GeneralResponse> = flow {
        emit(apiService.perFormLikeForQuestion(questionId))

    }

    override fun getBannerList(): Flow<SliderResponse> = flow {
        emit(apiService.getBannerList())
    }

    /**
     * dynamicUrl goes to ApiService together with the body without any checking here, so a bad
     * value only shows up as a failure when the Flow is collected.
     */
    override fun postYourQuestion(
        body: RequestBody,
        dynamicUrl: String
    ): Flow<GeneralResponse> =
        flow {
            emit(apiService.postYourQuestion(body, dynamicUrl))
        }

    override fun socialLogin(provider: String, providerToken: String): Flow<LoginSignUpResponse> =
        flow {
            emit(apiService.socialLogin(provider, providerToken))
        }

    override fun uploadYourProfileImage(
        body: RequestBody
    ): Flow<GeneralResponse> =
        flow {
            emit(apiService.uploadYourProfileImage(body))
        }

    override fun uploadYourProfile(
        email: String,
        first_name: String,
        last_name: String,
        username: String,
        nickname: String,
        school: String,
        faculty: String,
        grade: String,
        about_yourself: String,
        qualification: String
    ): Flow<GeneralResponse> = flow {
        // ApiService takes these arguments positionally, so swapping two of the String parameters
        // here would still compile but send values in the wrong fields.
        emit(
            apiService.uploadYourProfile(
                email,
                first_name,
                last_name,
                username,
                nickname,
                school,
                faculty,
                grade,
                about_yourself,
                qualification
            )
        )

    }

    override fun sendChatMessage(
        receiverId: String,
        message: String
    ): Flow<GeneralResponse> = flow {
        emit(apiService.sendChatMessage(receiverId, message))

    }

    override fun updateNotificationStatus(notificationId: String): Flow<GeneralResponse> = flow {
        emit(apiService.updateNotificationStatus(notificationId))
    }

    override fun updateChatStatus(messageSenderId: String): Flow<GeneralResponse> = flow {
        emit(apiService.updateChatStatus(messageSenderId))

    }

    override fun getNotificationCount(): Flow<NotificationCountResponse> = flow {
        emit(apiService.getNotificationCount())
    }

    override fun getCareerCounselorData(): Flow<CareerCounselorData> = flow {
        emit(apiService.getCareerCounselorData())
    }

    override fun resetPassword(email: String): Flow<GeneralResponse> = flow {
        emit(apiService.resetPassword(email))
    }

    override fun getMyProfileInfo(authHeader: String): Flow<UserResponse> = flow {
        emit(apiService.getMyProfileInfo(authHeader))
    }

    /**
     * page is forwarded unchanged; any paging is the caller's job, since it passes each page
     * number itself and nothing here remembers the last one.
     */
    override fun searchUser(search: String, page: Int): Flow<FriendListResponse> = flow {
        emit(apiService.searchUser(search, page))

    }

    override fun getProfileDetail(memberId: String): Flow<UserResponse> = flow {
        emit(apiService.getProfileDetail(memberId))

    }

    override fun getFriendList(memberId: String, page: Int): Flow<FriendListResponse> = flow {
        emit(apiService.getFriendList(memberId, page))
    }

    override fun sendAcceptFriendRequest(
        memberId: String,
        friendRequestPath: String
    ): Flow<GeneralResponse> = flow {
        emit(apiService.sendAcceptFriendRequest(memberId, friendRequestPath))
    }

    /**
     * Nothing here validates perPage or page, so zero or negative values reach ApiService as they
     * are.
     */
    override fun searchQuestionGangData(
        dynamicUrl: String,
        perPage: Int,
        type: String,
        page: Int,
        search: String
    ): Flow<AllQuestions> = flow {
        emit(apiService.searchQuestionGangData(dynamicUrl, perPage, type, page, search))

    }

    override fun resetFcmToken(fcmToken: String): Flow<GeneralResponse> = flow {
        emit(apiService.resetFcmToken(fcmToken))

    }

    override fun getChatListData(
        receiverId: String,
        perPage: Int,
        page: Int
    ): Flow<ChatResponse> = flow {
        emit(apiService.getChatListData(receiverId, perPage, page))
    }

    /**
     * Re-collecting this Flow sends the delete again, so a retry operator placed downstream will
     * repeat the request.
     */
    override fun deleteQuestion(postId: String): Flow<GeneralResponse> = flow {
        emit(apiService.deleteQuestion(postId))

    }

    override fun getQuestionDetailById(questionId: String): Flow<QuestionDetailResponse> = flow {
        emit(apiService.getQuestionDetailById(questionId))

    }

    override fun getGangSearchedData(
        dynamicPath: String,
        perPage: Int,
        page: Int,
        search: String
    ): Flow<AllGang> = flow {
        emit(
            apiService.getGangSearchedData(dynamicPath, perPage, page, search)
        )

    }

    override fun getNoticeBoardData(): Flow<NoticeBoardResponse> =
        flow {
            emit(apiService.getNoticeBoardData())
        }


    override fun performSignUp(
        email: String,
        password: String,
        userName: String,
        firstName: String,
        lastName: String,
        school: String
    ): Flow<LoginSignUpResponse> {
        // The block body that returns flow behaves the same as the expression-bodied methods, so
        // the signup request is still deferred until collection.
        return flow {
            emit(apiService.performSignUp(email, password, userName, firstName, lastName, school))
        }

    }

    override fun getTopFiveUser(): Flow<TopFiveUserResponse> = flow {
        emit(apiService.getTopFiveUser())
    }

    override fun getMessageCount(): Flow<MessageCountResponse> = flow {
        emit(apiService.getMessageCount())
    }

    /**
     * Logout is deferred like the other calls, so returning this Flow without collecting it sends
     * nothing.
     */
    override fun logout(): Flow<GeneralResponse> =
        flow {
            emit(apiService.logout())
        }
}
