/*
 * Fetches one page of chat messages with a receiver and sends new messages, publishing each
 * request's state through its own LiveData as a Resource. Each call launches in viewModelScope,
 * posts loading, then posts success for every value the ApiHelper flow emits, while flow errors go
 * to handleException.
 */
package com.fennora.isop.fragment.message

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.fennora.isop.api.ApiHelper
import com.fennora.isop.baseview.BaseViewModel
import com.fennora.isop.elibrary.elibrarylist.datasource.Resource
import com.fennora.isop.optimization.questionlist.model.GeneralResponse
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class MessageDetailActivityViewModel(private val apiHelper: ApiHelper) : BaseViewModel() {

    val chatListResponse = MutableLiveData<Resource<ChatResponse>>()
    val chatResponse = MutableLiveData<Resource<GeneralResponse>>()

    fun getChatListData(receiverId: String, perPage: Int, page: Int) {
        viewModelScope.launch {
            // viewModelScope runs on the main dispatcher, so setting value directly is allowed
            // here.
            chatListResponse.value = Resource.loading(null)
            apiHelper.getChatListData(receiverId, perPage, page).catch {
                handleException(it)
            }.collect {
                chatListResponse.value = Resource.success(it)
            }
        }
    }

    fun sendChatMessage(receiverId: String, message: String) {
        viewModelScope.launch {
            chatResponse.value = Resource.loading(null)
            apiHelper.sendChatMessage(receiverId, message).catch {
                handleException(it)
            }.collect {
                chatResponse.value = Resource.success(it)
            }
        }
    }


    // Reports the error to both observers
    override fun showExceptionMessage(message: String?) {
        // After the non-null assertion here, message is smart-cast to non-null, so the next line
        // needs no second assertion.
        chatListResponse.value = Resource.error(message!!, null)
        chatResponse.value = Resource.error(message, null)
    }
}
