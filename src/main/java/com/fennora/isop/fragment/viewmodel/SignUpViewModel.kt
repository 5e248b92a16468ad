/*
 * Runs a sign-up request and exposes its progress as Resource states through the read-only
 * signUpResponse. performSignUp launches on viewModelScope and posts loading. It then collects the
 * flow from apiHelper and posts success for each emitted response. Failures go to handleException
 * from the base class, and showExceptionMessage turns a message into an error state.
 */
package com.fennora.isop.fragment.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.fennora.isop.api.ApiHelper
import com.fennora.isop.baseview.BaseViewModel
import com.fennora.isop.elibrary.elibrarylist.datasource.Resource
import com.fennora.isop.fragment.signinsignup.model.LoginSignUpResponse
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class SignUpViewModel(private val apiHelper: ApiHelper) : BaseViewModel() {

    private val mutableSignUpResponse = MutableLiveData<Resource<LoginSignUpResponse>>()
    val signUpResponse: LiveData<Resource<LoginSignUpResponse>> = mutableSignUpResponse

    fun performSignUp(
        email: String,
        password: String,
        userName: String,
        firstName: String,
        lastName: String,
        school: String
    ) {
        viewModelScope.launch {
            // Loading is posted before the request starts, so observers see it first.
            // viewModelScope runs on the main dispatcher, which lets value be set directly instead
            // of through postValue.
            mutableSignUpResponse.value = Resource.loading(null)
            apiHelper.performSignUp(
                email,
                password,
                userName,
                firstName,
                lastName,
                school
            )
                // handleException passes the server's message on for a refusal (422), which
                // handleExceptionPostData does not.
                .catch { e -> handleException(e) }
                .collect {
                    // Each emitted response replaces the current value with a success state.
                    mutableSignUpResponse.value = Resource.success(it)
                }
        }
    }

    override fun showExceptionMessage(message: String?) {
        // The message must not be null, because !! throws on null.
        mutableSignUpResponse.value = Resource.error(message!!, data = null)
    }
}
