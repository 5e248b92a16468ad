package com.fennora.isop.activity.viewmodel

import com.fennora.isop.elibrary.elibrarylist.datasource.Resource
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect

suspend fun CommonViewModel.searchQuestionGangData(
    keyword: String,
    pageNo: Int,
    sortBy: String,
    pageSize: Int,
    category: String
) {
    questionGangResponse.value = Resource.loading(null)
    // Arguments pass through unchanged, nulls included; each emission goes to
    // handleQuestionGangResponse rather than being posted here.
    apiHelper.searchQuestionGangData(keyword, pageNo, sortBy, pageSize, category)
        .catch { e -> handleException(e) }
        .collect { questions ->
            handleQuestionGangResponse(questions)
        }
}
