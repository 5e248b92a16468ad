/*
 * Loads a member's profile and sends or accepts a friend request, publishing each result as
 * loading, success or error Resource states through its own LiveData. Each call launches a
 * coroutine in viewModelScope, posts loading first, then collects the API flow into success.
 * Before calling handleException, the catch blocks set the shared isFriendRequest flag, and
 * showExceptionMessage reads that flag to choose which LiveData gets the error.
 */
package com.fennora.isop.activity.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.fennora.isop.api.ApiHelper
import com.fennora.isop.baseview.BaseViewModel
import com.fennora.isop.elibrary.elibrarylist.datasource.Resource
import com.fennora.isop.fragment.signinsignup.model.UserData
import com.fennora.isop.optimization.questionlist.model.GeneralResponse
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class MyProfileActivityViewModel(private val apiHelper: ApiHelper) : BaseViewModel() {
    private val mutableUserData = MutableLiveData<Resource<UserData>>()
    val userData: LiveData<Resource<UserData>>
        get() = mutableUserData
    private val mutableSendAcceptFriendRequest = MutableLiveData<Resource<GeneralResponse>>()
    // Set in each request's catch, so that its failure goes to its own LiveData
    private var isFriendRequest = false
    val friendRequestData: LiveData<Resource<GeneralResponse>>
        get() = mutableSendAcceptFriendRequest

    fun fetchProfileDetail(memberId: String) {
        viewModelScope.launch {

            mutableUserData.value = Resource.loading(null)
            // catch only intercepts failures from the upstream flow, and success keeps just
            // response.data instead of the whole response.
            apiHelper.getProfileDetail(memberId).catch { e -> isFriendRequest = false; handleException(e) }
                .collect { response ->
                    mutableUserData.value = Resource.success(response.data)
                }

        }
    }

    fun sendAcceptFriendRequest(memberId: String,friendRequestPath:String) {
        viewModelScope.launch {

            mutableSendAcceptFriendRequest.value = Resource.loading(null)
            // Unlike the profile call, success stores the whole GeneralResponse.
            apiHelper.sendAcceptFriendRequest(memberId,friendRequestPath).catch { e -> isFriendRequest = true; handleException(e) }
                .collect { response ->
                    mutableSendAcceptFriendRequest.value = Resource.success(response)
                }

        }
    }

    override fun showExceptionMessage(message: String?) {
        // message must be non-null, because the !! throws on null.
        if (isFriendRequest) mutableSendAcceptFriendRequest.value = Resource.error(message!!, null)
        else mutableUserData.value = Resource.error(message!!, null)

    }

}
