/*
 * Collector for like-question responses that logs each emission.
 */
package com.fennora.isop.activity.viewmodel

import com.fennora.isop.helper.Logger
import com.fennora.isop.optimization.questionlist.model.GeneralResponse
import kotlinx.coroutines.flow.FlowCollector

class LikeQuestionCollector : FlowCollector<GeneralResponse> {
    /**
     * The response value itself is ignored, and a fixed message is logged.
     */
    override suspend fun emit(value: GeneralResponse) {
        Logger.e("CommonViewModel", "Question liked successfully")
    }
}
