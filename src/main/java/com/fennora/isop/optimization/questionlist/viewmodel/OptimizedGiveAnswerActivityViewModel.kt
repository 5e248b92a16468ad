/*
 * Loads one question's details and deletes questions through ApiHelper flows, publishing each
 * request's loading, success and error states as Resource values on two separate LiveData objects.
 * Both flows pass failures to handleException. The showExceptionMessage override uses a flag, set
 * by whichever request started most recently, to pick the LiveData that receives the error.
 */
package com.fennora.isop.optimization.questionlist.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.fennora.isop.api.ApiHelper
import com.fennora.isop.baseview.BaseViewModel
import com.fennora.isop.elibrary.elibrarylist.datasource.Resource
import com.fennora.isop.optimization.questionlist.model.GeneralResponse
import com.fennora.isop.optimization.questionlist.model.Questions

import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class OptimizedGiveAnswerActivityViewModel(private val apiHelper: ApiHelper) : BaseViewModel() {
    private val questionResponse = MutableLiveData<Resource<Questions>>()
    private val questionDeleteResponse = MutableLiveData<Resource<GeneralResponse>>()

    // Set while a delete is the latest request; its errors go to the delete response
    private var isDeleteOperation = false

    fun getQuestionDetails(questionId: String) {
        // Clearing the flag before launching sends any error reported after this point to
        // questionResponse.
        isDeleteOperation = false
        viewModelScope.launch {
            // Loading is posted before the flow is collected so observers can show progress first;
            // postValue lets the coroutine publish from any thread.
            questionResponse.postValue(Resource.loading(null))
            apiHelper.getQuestionDetailById(questionId)
                .catch { handleException(it) }
                .collect {
                    // Only the data part of each emitted item is kept and wrapped as success.
                    questionResponse.postValue(Resource.success(it.data))
                }
        }
    }

    fun deleteQuestion(questionId: String) {
        isDeleteOperation = true
        viewModelScope.launch {
            questionDeleteResponse.postValue(Resource.loading(null))
            apiHelper.deleteQuestion(questionId)
                .catch { handleException(it) }
                .collect { response ->
                    questionDeleteResponse.postValue(Resource.success(response))
                }
        }
    }

    fun getQuestionResponse(): MutableLiveData<Resource<Questions>> {
        return questionResponse
    }

    fun getQuestionDeleteResponse(): MutableLiveData<Resource<GeneralResponse>> {
        return questionDeleteResponse
    }

    /**
     * The target LiveData is chosen by the most recently started request, not by the flow that
     * failed.
     */
    override fun showExceptionMessage(message: String?) {
        // Propagate error to the correct LiveData based on current operation
        if (isDeleteOperation) {
            questionDeleteResponse.postValue(Resource.error(message!!, null))
        } else {
            questionResponse.postValue(Resource.error(message!!, null))
        }
    }
}
