/*
 * Runs email sign-in, social sign-in and password reset, publishing each call's loading, success
 * or error state as a Resource in one of two LiveData streams. Both sign-in paths chain the token
 * request into an FCM-token save and a profile fetch, then join token and profile into one
 * LoggedInUserData. The shared isRestPassword flag is set when each action starts and again in its
 * catch, just before the error goes to handleException, so showExceptionMessage can pick the
 * stream.
 */
package com.fennora.isop.fragment.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.fennora.isop.api.ApiHelper
import com.fennora.isop.baseview.BaseViewModel
import com.fennora.isop.elibrary.elibrarylist.datasource.Resource
import com.fennora.isop.fragment.signinsignup.model.LoggedInUserData
import com.fennora.isop.optimization.questionlist.model.GeneralResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch

class SignInViewModel(private val apiHelper: ApiHelper) : BaseViewModel()
{
    private val loginResponse= MutableLiveData<Resource<LoggedInUserData>>()
    private val generalResponse= MutableLiveData<Resource<GeneralResponse>>()

    val loggedInUserData: LiveData<Resource<LoggedInUserData>> get() = loginResponse
    val resetResponse: MutableLiveData<Resource<GeneralResponse>> get() = generalResponse


    // Decides which LiveData receives errors reported through showExceptionMessage
    private var isRestPassword = false
    fun performLogin(email: String, password: String, fcmToken:String) {
        isRestPassword = false
        viewModelScope.launch {
            loginResponse.value = Resource.loading(null)
            val loggedInUserData = LoggedInUserData()
            // flowOn moves only the upstream requests to Dispatchers.IO, while collect and the
            // LiveData writes stay on viewModelScope's main dispatcher, where setting value is
            // allowed.
            apiHelper.performLogin(email, password)
                .flatMapLatest { logInResponse ->
                    loggedInUserData.tokenData = logInResponse.data
                    // The header value is the token type and the access token joined by one space,
                    // so type "Bearer" and token "abc" give "Bearer abc".
                    val authorization = logInResponse.data.tokenType + " " + logInResponse.data.accessToken
                    // combine emits only after both inner flows have emitted at least once, and it
                    // drops the FCM result, passing on only the profile response. Because of
                    // flatMapLatest, a new login emission cancels the previous combine.
                    combine(
                        apiHelper.saveFcmToken(fcmToken,authorization),
                        apiHelper.getMyProfileInfo(authorization)){ token_response, profile_response -> profile_response }
                }.flowOn(Dispatchers.IO)
                .catch { e -> isRestPassword = false; handleException(e) }
                .collect{ profile_response ->
                    loggedInUserData.userData = profile_response.data
                    // The same LoggedInUserData instance holds the token set earlier, so each
                    // success carries both token and profile, and every later profile emission
                    // posts it again.
                    loginResponse.value = Resource.success(loggedInUserData)

                }
        }
    }
    fun performSocialLogin(provider: String, providerToken: String, fcmToken:String) {
        isRestPassword = false
        viewModelScope.launch {
            loginResponse.value = Resource.loading(null)
            val loggedInUserData = LoggedInUserData()
            // This follows the same chain as performLogin, and only the first request differs.
            apiHelper.socialLogin(provider, providerToken)
                .flatMapLatest { logInResponse ->
                    loggedInUserData.tokenData = logInResponse.data
                    val authorization = logInResponse.data.tokenType + " " + logInResponse.data.accessToken
                    combine(
                        apiHelper.saveFcmToken(fcmToken,authorization),
                        apiHelper.getMyProfileInfo(authorization)){ token_response, profile_response -> profile_response }
                }.flowOn(Dispatchers.IO)
                .catch { e -> isRestPassword = false; handleException(e) }
                .collect{ profile_response ->
                    loggedInUserData.userData = profile_response.data
                    loginResponse.value = Resource.success(loggedInUserData)

                }
        }
    }

    fun resetPassword(email: String) {
        // The flag is set before launch so that a failure of this call reaches generalResponse
        // rather than loginResponse.
        isRestPassword = true
        viewModelScope.launch {
            generalResponse.value = Resource.loading(null)
            apiHelper.resetPassword(email)
                .catch { e : Throwable -> isRestPassword = true; handleException(e) }
                .collect {
                    generalResponse.value = Resource.success(it)
                }
        }
    }

    /**
     * The failed call's catch decides which LiveData gets the error. The error must be
     * non-null, or !! throws.
     */
    override fun showExceptionMessage(error: String?) {
        if (isRestPassword){
            generalResponse.value= Resource.error(error!!, null)
        }else{
            loginResponse.value= Resource.error(error!!, null)
        }

    }
}
