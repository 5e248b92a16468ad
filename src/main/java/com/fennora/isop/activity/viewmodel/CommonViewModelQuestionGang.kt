/*
 * Runs a paged, filtered question gang search and hands each emitted result to
 * handleQuestionGangResponse instead of posting it directly.
 */
package com.fennora.isop.activity.viewmodel

import com.fennora.isop.elibrary.elibrarylist.datasource.Resource
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect

suspend fun CommonViewModel.searchQuestionGangData(
    dynamicUrl: String,
    perPage: Int,
    type: String,
    page: Int,
    search: String
) {
    // Loading is posted first, and errors from the flow go to handleException.
    questionGangResponse.value = Resource.loading(null)
    apiHelper.searchQuestionGangData(dynamicUrl, perPage, type, page, search)
        .catch { e -> handleException(e) }
        .collect { questions ->
            handleQuestionGangResponse(questions)
        }
}
