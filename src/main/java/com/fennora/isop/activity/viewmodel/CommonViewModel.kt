/*
 * Holds LiveData for a set of network requests and sends each result or error to the right one.
 * Each flagged request method clears all routing flags, sets its own flag, then launches a loader
 * or extension function in viewModelScope. When a failure reaches showExceptionMessage, whichever
 * flag is set picks the LiveData that receives Resource.error. The three handle methods merge
 * later pages into the first response kept in a field and post that combined object. The chat,
 * notification and like updates only log their result and change no flag.
 */
package com.fennora.isop.activity.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.fennora.isop.api.ApiHelper
import com.fennora.isop.baseview.BaseViewModel
import com.fennora.isop.dashboard.model.SliderResponse
import com.fennora.isop.elibrary.elibrarylist.datasource.Resource
import com.fennora.isop.fragment.signinsignup.model.UserData
import com.fennora.isop.helper.Logger
import com.fennora.isop.model.CCData
import com.fennora.isop.model.FriendListResponse
import com.fennora.isop.model.NoticeBoardData
import com.fennora.isop.optimization.questionlist.model.AllQuestions
import com.fennora.isop.optimization.questionlist.model.GeneralResponse
import com.fennora.isop.studygang.model.AllGang
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import com.fennora.isop.activity.viewmodel.getNoticeBoardDetails as loadNoticeBoardDetails
import com.fennora.isop.activity.viewmodel.getTopFiveUser as loadTopFiveUser
import com.fennora.isop.activity.viewmodel.perFormGangJoin as joinGang
import com.fennora.isop.activity.viewmodel.searchQuestionGangData as loadQuestionGangData

/**
 * apiHelper is internal rather than private, so module code that is handed this view model can
 * reach it.
 */
class CommonViewModel(internal val apiHelper: ApiHelper) : BaseViewModel() {

    /**
     * Holds the first page of gang results, and handleAllGangResponse appends each later page to
     * its gangList.
     */
    var initialAllGangResponse : AllGang? = null
    /**
     * Each of these flags is set when its request starts, the others cleared, and decides where
     * showExceptionMessage posts errors.
     */
    private var isAllGangResponse : Boolean = false

    /**
     * Keeps accumulated question pages, merged by handleQuestionGangResponse.
     */
    var initialQuestionGangResponse : AllQuestions? = null
    private var isQuestionGangResponse : Boolean = false


    /**
     * Keeps accumulated friend list pages, merged by handleResponse.
     */
    var initialFriendListResponse : FriendListResponse? = null
    private var isFriendListResponse : Boolean = false


    /**
     * Routing flag for the top-five users request, which is the first branch tested in
     * showExceptionMessage.
     */
    private var topFive : Boolean = false

    private var isJoinGangResponse : Boolean = false

    private var isSliderResponse : Boolean = false

    private var isCCResponse : Boolean = false

    /**
     * Each request posts its Resource to its own LiveData, and noticeBoardResponse also receives
     * errors whenever no flag is set.
     */
    val noticeBoardResponse = MutableLiveData<Resource<List<NoticeBoardData>>>()
    val topFiveUserResponse = MutableLiveData<Resource<List<UserData>>>()
    val ccResponse = MutableLiveData<Resource<List<CCData>>>()
    val friendListResponse = MutableLiveData<Resource<FriendListResponse>>()
    val questionGangResponse = MutableLiveData<Resource<AllQuestions>>()
    val allGangResponse = MutableLiveData<Resource<AllGang>>()
    val joinGangResponse = MutableLiveData<Resource<GeneralResponse>>()
    val sliderResponse = MutableLiveData<Resource<SliderResponse>>()


    /**
     * The first page is stored as it is and posted. For example, with 10 gangs first and 10 more
     * next, the second call appends to the stored list, so the posted object holds 20.
     */
    internal fun handleAllGangResponse(allGang: AllGang) {
        if (initialAllGangResponse == null) {
            initialAllGangResponse = allGang
        } else {
            // If the stored gangList is null, nothing is appended, but the stored object is still
            // posted.
            initialAllGangResponse?.gangList?.addAll(allGang.gangList)
        }
        allGangResponse.value = Resource.success(initialAllGangResponse ?: allGang)
    }

    /**
     * Uses the same merge as handleAllGangResponse, applied to the questions list.
     */
    internal fun handleQuestionGangResponse(questions: AllQuestions) {
        if (initialQuestionGangResponse == null) {
            initialQuestionGangResponse = questions
        } else {
            initialQuestionGangResponse?.questions?.addAll(questions.questions)
        }
        questionGangResponse.value = Resource.success(initialQuestionGangResponse ?: questions)

    }

    /**
     * Uses the same merge for friend list pages. getFriendList and searchUser both set
     * isFriendListResponse, so errors from either go to friendListResponse.
     */
    internal fun handleResponse(friendListResponse: FriendListResponse) {
        //CHECKS IF THE INITIAL RESPONSE HAS ALREADY BEEN SET OR NOT
        if (initialFriendListResponse == null) {
            initialFriendListResponse = friendListResponse
        } else {
            initialFriendListResponse?.data?.addAll(friendListResponse.data)
        }
        this.friendListResponse.value = Resource.success(initialFriendListResponse ?: friendListResponse)
    }

    /**
     * The response is only logged, so nothing is posted and no routing flag changes. Failures are
     * passed to handleException.
     */
    fun changeChatStatus(messageSenderId : String) {
        viewModelScope.launch {
            apiHelper.updateChatStatus(messageSenderId).catch {
                handleException(it)
            }.collect {
                Logger.e("CHAT_STATUS", it.message)
            }
        }
    }

    /**
     * Follows the same log-only pattern as changeChatStatus, for a notification id.
     */
    fun changeNotificationStatus(notificationId : String) {
        viewModelScope.launch {
            apiHelper.updateNotificationStatus(notificationId).catch {
                handleException(it)
            }.collect {
                Logger.e("NOTIFICATION_STATUS", it.message)
            }
        }
    }

    /**
     * clearFlags has to run before the flag is set, or a flag left by an earlier request could win
     * the ordered check in showExceptionMessage.
     */
    fun getBannerList(){
        clearFlags()
        isSliderResponse = true
        viewModelScope.launch {
            BannerListLoader(this@CommonViewModel).load()
        }
    }

     fun getCCDetail() {
        clearFlags()
        isCCResponse = true
        viewModelScope.launch {
            CcDetailLoader(this@CommonViewModel).load()
        }
    }

     fun getFriendList(memberId : String, page : Int) {
         clearFlags()
         isFriendListResponse = true
        viewModelScope.launch {
            FriendListLoader(this@CommonViewModel, memberId, page).load()
        }
    }

     fun getGangSearchedData(dynamicPath : String, perPage: Int, page: Int, search: String) {
         clearFlags()
         isAllGangResponse = true
        viewModelScope.launch {
            GangSearchLoader(this@CommonViewModel, dynamicPath, page, perPage, search).load()
        }
    }

    /**
     * No flag is cleared or set here. An error is routed by whatever flag an earlier request left
     * set, and goes to noticeBoardResponse only when none is set.
     */
    fun getNoticeBoardDetails(){
        viewModelScope.launch {
            // The aliased import is used because an unaliased getNoticeBoardDetails() here would
            // resolve to this member method itself. The same holds for the other three aliased
            // calls.
            loadNoticeBoardDetails()
        }
    }

    fun getTopFiveUser(){
        clearFlags()
        topFive = true
        viewModelScope.launch {
            loadTopFiveUser()
        }
    }

    fun perFormGangJoin(gangId: String) {
         clearFlags()
         isJoinGangResponse = true
        viewModelScope.launch {
            joinGang(gangId)
        }
    }

    /**
     * Only logs the response message, like changeChatStatus.
     */
    fun perFormLikeForQuestion(questionId: String) {
        viewModelScope.launch {
            apiHelper.perFormLikeForQuestion(questionId).catch {
                handleException(it)
            }.collect { response ->
                Logger.e("LIKE_QUESTION", response.message)
            }
        }
    }

    fun searchQuestionGangData(dynamicUrl : String, perPage: Int, type: String, page: Int, search: String) {
        clearFlags()
        isQuestionGangResponse = true
        viewModelScope.launch {
            loadQuestionGangData(dynamicUrl, perPage, type, page, search)
        }
    }

    fun searchUser(search: String, page: Int) {
        clearFlags()
        isFriendListResponse = true
        viewModelScope.launch {
            // The trailing parentheses call the constructed object's invoke operator.
            SearchUserCoroutine(this@CommonViewModel, search, page)()
        }
    }

    /**
     * Resets every routing flag. Each flagged request calls it first, so at most one flag is true
     * at a time.
     */
    private fun clearFlags() {
        topFive = false
        isFriendListResponse = false
        isQuestionGangResponse = false
        isAllGangResponse = false
        isJoinGangResponse = false
        isSliderResponse = false
        isCCResponse = false
    }

    override fun showExceptionMessage(error: String?) {
        // Only the flag of the request started last is set, so its error goes to its own LiveData.
        val showError = when{
            topFive -> {
               topFiveUserResponse
            }
            isFriendListResponse -> {
                friendListResponse
            }
            isQuestionGangResponse -> {
                questionGangResponse
            }
            isAllGangResponse -> {
                allGangResponse
            }
            isJoinGangResponse -> {
                joinGangResponse
            }
            isSliderResponse -> {
                sliderResponse
            }
            isCCResponse -> ccResponse
            else -> {
                noticeBoardResponse
            }
        }

        // The chosen LiveData types differ, so the cast is unchecked. Because generics are erased,
        // any of them accepts the Resource.error value.
        @Suppress("UNCHECKED_CAST")
        (showError as MutableLiveData<Resource<Any?>>).value = Resource.error(error!!, null)
    }

}
