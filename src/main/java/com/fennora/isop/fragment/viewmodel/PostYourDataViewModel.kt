/*
 * Sends three kinds of upload request through ApiHelper and publishes each one's state on a single
 * shared LiveData. Each public method launches a coroutine in viewModelScope and sets a loading
 * state. It then collects the ApiHelper flow, whose upstream runs on Dispatchers.Default, and
 * posts success for every emitted response. Failures go to handleExceptionPostData. Because all
 * three methods write the same LiveData, an observer cannot tell which request a state came from,
 * and overlapping calls interleave their states.
 */
package com.fennora.isop.fragment.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.fennora.isop.api.ApiHelper
import com.fennora.isop.baseview.BaseViewModel
import com.fennora.isop.elibrary.elibrarylist.datasource.Resource
import com.fennora.isop.optimization.questionlist.model.GeneralResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import okhttp3.RequestBody

class PostYourDataViewModel constructor(private val apiHelper: ApiHelper) :
    BaseViewModel() {
    /**
     * The mutable backing field is written only inside this class; the UI reads it through
     * postDataResponse.
     */
    private val _postDataResponse = MutableLiveData<Resource<GeneralResponse>>()
    val postDataResponse: LiveData<Resource<GeneralResponse>>
        get() = _postDataResponse

    fun postData(file: RequestBody, dynamicUrl: String) {
        viewModelScope.launch {
            // viewModelScope runs on the main dispatcher, so setting value directly is allowed
            // here. flowOn moves only the upstream, which keeps collect on the main thread too.
            _postDataResponse.value = Resource.loading(null)
            apiHelper.postYourQuestion(file, dynamicUrl)
                .flowOn(Dispatchers.Default)
                .catch { e ->
                    handleExceptionPostData(e)
                }
                .collect {
                    _postDataResponse.value = Resource.success(it)
                }
        }

    }

    override fun showExceptionMessage(message: String?) {
        // Requires a non-null message, because the !! throws on null.
        _postDataResponse.value = Resource.error(message!!, null)
    }

    fun uploadProfileImage(file: RequestBody) {
        viewModelScope.launch {
            _postDataResponse.value = Resource.loading(null)
            apiHelper.uploadYourProfileImage(file)
                .flowOn(Dispatchers.Default)
                .catch { e ->
                    handleExceptionPostData(e)
                }
                .collect {
                    _postDataResponse.value = Resource.success(it)
                }
        }
    }

    /**
     * Every field defaults to an empty string, so any field the caller omits is forwarded to
     * apiHelper as "".
     */
    fun uploadYourProfile(
        email: String = "",
        first_name: String = "",
        last_name: String = "",
        username: String = "",
        nickname: String = "",
        school: String = "",
        faculty: String = "",
        grade: String = "",
        about_yourself: String = "",
        qualification: String = ""
    ) {
        viewModelScope.launch {
            _postDataResponse.value = Resource.loading(null)
            apiHelper.uploadYourProfile(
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
                .flowOn(Dispatchers.Default)
                .catch { e ->
                    handleExceptionPostData(e)
                }
                .collect {
                    _postDataResponse.value = Resource.success(it)
                }
        }
    }


}
