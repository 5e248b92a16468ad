package com.fennora.isop.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.fennora.isop.R
import com.fennora.isop.api.ApiHelperImpl
import com.fennora.isop.baseview.BaseActivity
import com.fennora.isop.elibrary.elibrarylist.datasource.Status
import com.fennora.isop.fragment.viewmodel.PostYourDataViewModel
import com.fennora.isop.helper.Api
import com.fennora.isop.helper.FileUtil
import com.fennora.isop.helper.PreferenceHelper
import com.fennora.isop.helper.ProgressDialogueUtil
import com.fennora.isop.helper.TOAST
import com.fennora.isop.helper.loadQuestionImageFromUrl
import com.fennora.isop.helper.visible
import com.fennora.isop.optimization.questionlist.ui.OptimizedGiveAnswerActivity
import com.fennora.isop.receiveintent.copyImageToFile
import com.fennora.isop.retrofit.WebServiceModule
import com.fennora.isop.viewmodelfactory.ViewModelFactory
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File

/**
 * Writes, edits or replies to an answer of the question "question_id". INTENT_STATUS says which:
 * NORMAL_ANS, EDIT_ANS (ANSWER_ID), REPLY_ANS (ANSWER_ID) or EDIT_REPLY_ANS (ANSWER_ID and
 * ANSWER_REPLY_ID). An edit starts from ANSWER_TEXT and answer_image_url. On success the result
 * is RESULT_OK.
 */
class PostCommentActivity : BaseActivity() {

    private var status: String = OptimizedGiveAnswerActivity.NORMAL_ANS
    private var questionId: String? = null
    private var answerId: String? = null
    private var answerReplyId: String? = null
    private var imageFile: File? = null
    private var fileUtil: FileUtil? = null
    private var progressDialog: ProgressDialogueUtil? = null
    private var postViewModel: PostYourDataViewModel? = null

    private lateinit var etComment: EditText
    private lateinit var ivImage: ImageView

    // Replies and edited replies use the reply part names, answers the answer part names.
    private val isReply: Boolean
        get() = status == OptimizedGiveAnswerActivity.REPLY_ANS || status == OptimizedGiveAnswerActivity.EDIT_REPLY_ANS

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_post_comment)
        etComment = findViewById(R.id.etComment)
        ivImage = findViewById(R.id.ivCommentImage)
        fileUtil = FileUtil.getInstance(this)
        progressDialog = ProgressDialogueUtil.getInstance(this)
        progressDialog?.setProgressDialogueMsgTag(this, getString(R.string.posting), null)

        getIntentData()
        setTitle(if (isReply) R.string.post_reply else R.string.answer)
        findViewById<Button>(R.id.btnCommentAddImage).setOnClickListener { fileUtil?.showFileChooserDialogue() }
        findViewById<Button>(R.id.btnPostComment).setOnClickListener { postComment() }
        setupViewModel()
        setupObserver()
    }

    private fun getIntentData() {
        questionId = intent.getStringExtra("question_id")
        status = intent.getStringExtra(OptimizedGiveAnswerActivity.INTENT_STATUS) ?: OptimizedGiveAnswerActivity.NORMAL_ANS
        answerId = intent.getStringExtra("ANSWER_ID")
        answerReplyId = intent.getStringExtra("ANSWER_REPLY_ID")
        // Only the edits carry the current text and picture.
        intent.getStringExtra("ANSWER_TEXT")?.let { etComment.setText(it) }
        val imageUrl = intent.getStringExtra("answer_image_url")
        if (!imageUrl.isNullOrBlank()) {
            ivImage.visible()
            ivImage.loadQuestionImageFromUrl(imageUrl)
        }
    }

    /**
     * For example question 12 and answer 34: "questions/12/answers" for a new answer,
     * "questions/12/answers/34" for its edit, "questions/12/answers/34/reply" for a reply and
     * "questions/12/answers/34/reply/56" for the edit of reply 56.
     */
    private fun postUrl(): String {
        val answers = "questions/$questionId/answers"
        return when (status) {
            OptimizedGiveAnswerActivity.EDIT_ANS -> "$answers/$answerId"
            OptimizedGiveAnswerActivity.REPLY_ANS -> "$answers/$answerId/reply"
            OptimizedGiveAnswerActivity.EDIT_REPLY_ANS -> "$answers/$answerId/reply/$answerReplyId"
            else -> answers
        }
    }

    private fun postComment() {
        val text = etComment.text.toString().trim()
        if (text.isEmpty()) {
            TOAST(this, getString(R.string.post_comment_empty))
            return
        }
        if (!Api.isInNetwork(this)) {
            TOAST(this, getString(R.string.error_no_internet))
            return
        }
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart(
                if (isReply) PostCommentActivityKt.REPLY_ANSWER_MULTIPART else PostCommentActivityKt.ANSWER_MULTIPART,
                text
            )
        imageFile?.let {
            builder.addFormDataPart(
                if (isReply) PostCommentActivityKt.REPLY_ANSWER_IMAGE_MULTIPART else PostCommentActivityKt.ANSWER_IMAGE_MULTIPART,
                it.name,
                it.asRequestBody("image/*".toMediaTypeOrNull())
            )
        }
        postViewModel?.postData(builder.build(), postUrl())
    }

    private fun setupViewModel() {
        val factory = ViewModelFactory(
            ApiHelperImpl(WebServiceModule(PreferenceHelper.getInstance(this)!!.authToken!!).apiService!!)
        )
        postViewModel = ViewModelProvider(viewModelStore, factory)[PostYourDataViewModel::class.java]
    }

    private fun setupObserver() {
        postViewModel?.postDataResponse?.observe(this, Observer {
            when (it.status) {
                Status.LOADING -> progressDialog?.showDialogue()
                Status.SUCCESS -> {
                    progressDialog?.dismissDialogue()
                    TOAST(this, it.data?.message)
                    // A response with errors set leaves the text as it is, to be corrected.
                    if (it.data?.errors != true) {
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                }
                Status.ERROR -> {
                    progressDialog?.dismissDialogue()
                    TOAST(this, it.message)
                }
            }
        })
    }

    private fun setImageFile(file: File?) {
        if (file == null) {
            TOAST(this, getString(R.string.post_image_failed))
            return
        }
        imageFile = file
        ivImage.loadQuestionImageFromUrl(Uri.fromFile(file).toString())
        ivImage.visible()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return
        if (requestCode == 9873) {
            setImageFile(fileUtil?.photoFile)
        } else if (requestCode == 1 && data?.data != null) {
            setImageFile(copyImageToFile(this, data.data!!))
        }
    }

    override fun onDestroy() {
        fileUtil?.tearDown()
        progressDialog?.dismissDialogue()
        progressDialog?.tearDown()
        super.onDestroy()
    }
}
