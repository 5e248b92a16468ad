/*
 * Runs the main screen's network calls for profile detail, combined message and notification
 * counts, logout and FCM token saving. Each launches in viewModelScope, posts a loading Resource
 * where it has a LiveData, collects an ApiHelper flow and posts success. Errors passed to
 * showExceptionMessage go to the LiveData chosen by three flags that each call sets before
 * launching.
 */
package com.fennora.isop.activity.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.fennora.isop.api.ApiHelper
import com.fennora.isop.baseview.BaseViewModel
import com.fennora.isop.elibrary.elibrarylist.datasource.Resource
import com.fennora.isop.fragment.signinsignup.model.UserData
import com.fennora.isop.helper.Logger
import com.fennora.isop.model.CountData
import com.fennora.isop.optimization.questionlist.model.GeneralResponse
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.launch

class MainActivityViewModel(private val apiHelper: ApiHelper) : BaseViewModel() {

    /**
     * Flags read by showExceptionMessage in the order isCountData, isLogout, isProfileDetail;
     * isLogout is never cleared here.
     */
    private var isCountData = false
    private var isLogout = false
    private var isProfileDetail = false
    val deleteFcmToken = MutableLiveData<Resource<GeneralResponse>>()
    val countData = MutableLiveData<Resource<CountData>>()
    val userData = MutableLiveData<Resource<UserData>>()

    fun fetchProfileDetail(memberId: String) {
        // The latest request receives the errors: this one's go to userData.
        isCountData = false
        isProfileDetail = true
        viewModelScope.launch {
            userData.postValue(Resource.loading(null))
            apiHelper.getProfileDetail(memberId)
                .catch { handleException(it) }
                .collect {
                    userData.postValue(Resource.success(it.data))
                }
        }
    }

    fun getCountData() {
        isCountData = true
        viewModelScope.launch {
            countData.postValue(Resource.loading(null))
            // combine emits only after both flows have emitted, then again on each new value; a
            // message count of 3 and a notification count of 5 yield CountData(3, 5).
            combine(
                apiHelper.getMessageCount(),
                apiHelper.getNotificationCount()
            ) { messageCount, notificationCount ->
                CountData(messageCount.messageCount, notificationCount.notificationCount)
            }.catch {
                handleException(it)
            }.collect {
                countData.postValue(Resource.success(it))
            }
        }
    }

    fun logoutFromApp(fcmToken: String) {
        isLogout = true
        viewModelScope.launch {
            deleteFcmToken.postValue(Resource.loading(null))
            // logout starts only after resetFcmToken emits, and a newer reset emission cancels a
            // running logout.
            apiHelper.resetFcmToken(fcmToken).flatMapLatest {
                apiHelper.logout()
            }.catch {
                // Logout failures post this fixed text directly instead of going through
                // handleException.
                deleteFcmToken.postValue(Resource.error("Something went wrong", null))
            }.collect {
                deleteFcmToken.postValue(Resource.success(it))
            }
        }
    }

    fun saveFcmToken(fcmToken: String, authHeader: String) {
        viewModelScope.launch {
            apiHelper.saveFcmToken(fcmToken,"").catch {
                handleException(it)
            }.collect {
                // A successful save is only logged; failures go to showExceptionMessage under
                // whichever flag an earlier call left set.
                Logger.e("RESPONSE_FCM", "$it")
            }
        }
    }

    override fun showExceptionMessage(message: String?) {
        if (isCountData) {
            // A null message makes this line throw.
            countData.postValue(Resource.error(message!!, null))
        } else if (isLogout) {
            deleteFcmToken.postValue(Resource.error(message!!, null))
        } else if (isProfileDetail) {
            userData.postValue(Resource.error(message!!, null))
        }
        Logger.e("MainActivityViewModel", message)
    }
}
