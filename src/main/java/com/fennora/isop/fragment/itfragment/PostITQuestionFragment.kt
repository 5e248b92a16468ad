package com.fennora.isop.fragment.itfragment

import com.fennora.isop.fragment.PostYourQuestionFragment

/**
 * The Post tab of the IT room: the same form, posting questions of type "IT".
 */
class PostITQuestionFragment : PostYourQuestionFragment() {
    override val questionType = "IT"
}
