/*
 * Builds a multipart question post from three text fields and an optional image file, then sends
 * it through PostYourDataViewModel.postData. The image can come from an ACTION_SEND stream, from
 * request 9873 (FileUtil's photoFile) or from request 1 (a picked Uri). Each path ends in
 * setImageFile, and any Uri is first copied to a cache file by copyImageToFile. postDataResponse
 * drives the progress dialog. A success without errors finishes the activity with RESULT_OK.
 */
package com.fennora.isop.receiveintent

import android.app.Activity
import android.content.Context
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
import com.fennora.isop.helper.compresor.CompressorFileUtil
import com.fennora.isop.helper.loadQuestionImageFromUrl
import com.fennora.isop.helper.visible
import com.fennora.isop.optimization.questionlist.model.Questions
import com.fennora.isop.retrofit.WebServiceModule
import com.fennora.isop.viewmodelfactory.ViewModelFactory
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File

/**
 * The picked or shared image as a file that can be sent as a multipart part, or null when it
 * cannot be read.
 */
internal fun copyImageToFile(context: Context, uri: Uri): File? {
    return try {
        CompressorFileUtil.from(context, uri)
    } catch (e: Exception) {
        // IOException, or SecurityException for a shared Uri this app may not read.
        e.printStackTrace()
        // A null here makes setImageFile toast the failure and keep any earlier image.
        null
    }
}

/**
 * Posts a question with subject, title, description and an optional picture. It is the target of
 * an image shared from another app (ACTION_SEND, the image in EXTRA_STREAM); with "GANG_DATA" (a
 * gang id) it posts into that gang, and with "Question" it edits that question.
 */
class PostQuestionFromGallery : BaseActivity(), PostQuestionTaskView {

    /**
     * Set only when the launching intent carries "GANG_DATA". It takes precedence over an edited
     * question's own gang.
     */
    private var gangId: String? = null
    private var question: Questions? = null
    /**
     * Holds only a newly chosen picture. An edited question's existing picture is shown from its
     * URL but is never re-sent.
     */
    private var imageFile: File? = null
    private var fileUtil: FileUtil? = null
    private var progressDialog: ProgressDialogueUtil? = null
    private var postViewModel: PostYourDataViewModel? = null

    private lateinit var etSubject: EditText
    private lateinit var etTitle: EditText
    private lateinit var etDescription: EditText
    private lateinit var ivImage: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_post_question)
        etSubject = findViewById(R.id.etPostSubject)
        etTitle = findViewById(R.id.etPostTitle)
        etDescription = findViewById(R.id.etPostDescription)
        ivImage = findViewById(R.id.ivPostImage)
        fileUtil = FileUtil.getInstance(this)
        progressDialog = ProgressDialogueUtil.getInstance(this)
        // The message is set before any state can show the dialog.
        progressDialog?.setProgressDialogueMsgTag(this, getString(R.string.posting), null)

        // This must run after the findViewById calls above, because it writes into the text fields
        // and the image view. Any lateinit view read before its assignment would throw.
        getIntentData()
        findViewById<Button>(R.id.btnPostAddImage).setOnClickListener { fileUtil?.showFileChooserDialogue() }
        findViewById<Button>(R.id.btnPostQuestion).setOnClickListener { postQuestion() }
        // setupViewModel throws through its !! when no auth token is stored, so the form needs a
        // signed-in user.
        setupViewModel()
        setupObserver()
    }

    private fun getIntentData() {
        gangId = intent.getStringExtra("GANG_DATA")
        question = intent.getParcelableExtra("Question")
        if (Intent.ACTION_SEND == intent.action) {
            intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)?.let { setImageFile(copyImageToFile(this, it)) }
        }
        // An edited question starts from its current text and picture.
        val edited = question
        if (edited != null) {
            setTitle(R.string.post_edit_question)
            etSubject.setText(edited.qaSubject)
            etTitle.setText(edited.qTitle)
            etDescription.setText(edited.qDescription)
            if (!edited.qQuestionImage.isNullOrBlank()) {
                ivImage.visible()
                ivImage.loadQuestionImageFromUrl(edited.qQuestionImage)
            }
        } else {
            setTitle(R.string.post_question)
        }
    }

    /**
     * Each successful pick replaces the previous file, so only the last picture is sent.
     */
    private fun setImageFile(file: File?) {
        if (file == null) {
            TOAST(this, getString(R.string.post_image_failed))
            return
        }
        imageFile = file
        ivImage.loadQuestionImageFromUrl(Uri.fromFile(file).toString())
        ivImage.visible()
    }

    /**
     * Subject may be empty. Title and description are required after trimming.
     */
    private fun postQuestion() {
        val questionTitle = etTitle.text.toString().trim()
        val description = etDescription.text.toString().trim()
        if (questionTitle.isEmpty() || description.isEmpty()) {
            TOAST(this, getString(R.string.post_question_required))
            return
        }
        if (!Api.isInNetwork(this)) {
            TOAST(this, getString(R.string.error_no_internet))
            return
        }
        // A gang post, or an edited question of a gang, goes to that gang; an edit keeps the
        // question's category; anything else is a classroom question.
        val postGangId = gangId ?: if (question?.qCategory == "gang") question?.gang?.gangId else null
        // Traces: a new post with no extras gets type "other" and url "questions". A post launched
        // with gang id "7" gets type "gang" and gang_id "7". Editing question "42" whose category
        // is "NCUG" gets type "NCUG" and url "questions/42".
        val type = if (postGangId != null) "gang" else question?.qCategory ?: "other"
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("subject", etSubject.text.toString().trim())
            .addFormDataPart("title", questionTitle)
            .addFormDataPart("description", description)
            .addFormDataPart("type", type)
        postGangId?.let { builder.addFormDataPart("gang_id", it) }
        imageFile?.let { builder.addFormDataPart("image", it.name, it.asRequestBody("image/*".toMediaTypeOrNull())) }
        // An edit posts to the question's own path. A new question posts to the collection.
        val url = question?.qId?.let { "questions/$it" } ?: "questions"
        postViewModel?.postData(builder.build(), url)
    }

    /**
     * Both !! throw when there is no PreferenceHelper instance or no stored auth token.
     */
    private fun setupViewModel() {
        val factory = ViewModelFactory(
            ApiHelperImpl(WebServiceModule(PreferenceHelper.getInstance(this)!!.authToken!!).apiService!!)
        )
        postViewModel = ViewModelProvider(viewModelStore, factory)[PostYourDataViewModel::class.java]
    }

    private fun setupObserver() {
        // The observer is bound to the activity, so updates stop once it is destroyed.
        postViewModel?.postDataResponse?.observe(this, Observer {
            when (it.status) {
                Status.LOADING -> showProgress()
                Status.SUCCESS -> {
                    hideProgress()
                    // A response with errors set leaves the form as it is, to be corrected.
                    if (it.data?.errors == true) TOAST(this, it.data?.message)
                    else onPostSuccess(it.data?.message)
                }
                Status.ERROR -> {
                    hideProgress()
                    TOAST(this, it.message)
                }
            }
        })
    }

    override fun showProgress() {
        progressDialog?.showDialogue()
    }

    override fun hideProgress() {
        progressDialog?.dismissDialogue()
    }

    /**
     * RESULT_OK lets the launching screen know a question was posted or edited.
     */
    override fun onPostSuccess(message: String?) {
        TOAST(this, message)
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick leaves the current image unchanged.
        if (resultCode != Activity.RESULT_OK) return
        // Request 9873 reads FileUtil's photoFile rather than the result intent. Request 1 copies
        // the returned Uri into a cache file.
        if (requestCode == 9873) {
            setImageFile(fileUtil?.photoFile)
        } else if (requestCode == 1 && data?.data != null) {
            // The !! relies on the data?.data != null check just above.
            setImageFile(copyImageToFile(this, data.data!!))
        }
    }

    override fun onDestroy() {
        fileUtil?.tearDown()
        // The dialog is dismissed before tearDown so that it is not left showing as the activity
        // goes.
        progressDialog?.dismissDialogue()
        progressDialog?.tearDown()
        super.onDestroy()
    }
}
