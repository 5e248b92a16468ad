/*
 * Collects a question form and posts it as a multipart body to "questions" through
 * PostYourDataViewModel, whose postDataResponse drives a progress dialogue, toasts and the
 * clearing of the form. The view model and its observer are set up once in onCreate. onCreateView
 * looks up the fields, while imageFile is held on the fragment, so it outlives a rebuilt view. A
 * picked picture arrives in onActivityResult, becomes imageFile, is shown, and goes out as the
 * image part of the next post. Subclasses change only questionType, which is the value of the type
 * part.
 */
package com.fennora.isop.fragment

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.fennora.isop.R
import com.fennora.isop.api.ApiHelperImpl
import com.fennora.isop.baseview.BaseFragment
import com.fennora.isop.elibrary.elibrarylist.datasource.Status
import com.fennora.isop.fragment.viewmodel.PostYourDataViewModel
import com.fennora.isop.helper.Api
import com.fennora.isop.helper.FileUtil
import com.fennora.isop.helper.PreferenceHelper
import com.fennora.isop.helper.ProgressDialogueUtil
import com.fennora.isop.helper.TOAST
import com.fennora.isop.helper.eventbus.BusProvider
import com.fennora.isop.helper.eventbus.SwitchTabAfterQuestionPost
import com.fennora.isop.helper.gone
import com.fennora.isop.helper.loadQuestionImageFromUrl
import com.fennora.isop.helper.visible
import com.fennora.isop.receiveintent.copyImageToFile
import com.fennora.isop.retrofit.WebServiceModule
import com.fennora.isop.viewmodelfactory.ViewModelFactory
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File

/**
 * The Post tab of the classroom: subject, title, description and an optional picture, posted as a
 * question of questionType. The picture's results reach the activity (FileUtil starts its screens
 * from there) and ClassRoomTabFragment forwards them to onActivityResult. After a post the list tab
 * (position 0) is selected and reloaded through the bus.
 */
open class PostYourQuestionFragment : BaseFragment() {

    /**
     * open so a subclass can set the type part. It is read in postQuestion, after construction, so
     * the override is the value sent.
     */
    protected open val questionType = "other"

    /**
     * Held by the fragment, not the view. Only clearForm resets it, after a post the server
     * accepts.
     */
    private var imageFile: File? = null
    private var fileUtil: FileUtil? = null
    private var progressDialog: ProgressDialogueUtil? = null
    private var postViewModel: PostYourDataViewModel? = null

    private var etSubject: EditText? = null
    private var etTitle: EditText? = null
    private var etDescription: EditText? = null
    private var ivImage: ImageView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fileUtil = FileUtil.getInstance(requireActivity())
        progressDialog = ProgressDialogueUtil.getInstance(requireActivity())
        progressDialog?.setProgressDialogueMsgTag(requireActivity(), getString(R.string.posting), null)
        setupViewModel()
        // Observed once per fragment, not per view, so a recreated view does not see the last
        // post's result again.
        setupObserver()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.layout_post_question, container, false)
        etSubject = view.findViewById(R.id.etPostSubject)
        etTitle = view.findViewById(R.id.etPostTitle)
        etDescription = view.findViewById(R.id.etPostDescription)
        ivImage = view.findViewById(R.id.ivPostImage)
        view.findViewById<Button>(R.id.btnPostAddImage).setOnClickListener { fileUtil?.showFileChooserDialogue() }
        view.findViewById<Button>(R.id.btnPostQuestion).setOnClickListener { postQuestion() }
        // A picture chosen before the view was recreated is still sent, so it is shown again.
        imageFile?.let { showImage(it) }
        return view
    }

    private fun postQuestion() {
        // orEmpty turns a missing view or text into an empty string, which then fails the check
        // below.
        val title = etTitle?.text?.toString().orEmpty().trim()
        val description = etDescription?.text?.toString().orEmpty().trim()
        // Only title and description are required; subject may be empty.
        if (title.isEmpty() || description.isEmpty()) {
            TOAST(getString(R.string.post_question_required))
            return
        }
        // Checked after the fields, so an incomplete form reports that first, even when offline.
        if (!Api.isInNetwork(activity)) {
            TOAST(getString(R.string.error_no_internet))
            return
        }
        // Subject is sent as a part even when it is empty.
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("subject", etSubject?.text?.toString().orEmpty().trim())
            .addFormDataPart("title", title)
            .addFormDataPart("description", description)
            .addFormDataPart("type", questionType)
        imageFile?.let { builder.addFormDataPart("image", it.name, it.asRequestBody("image/*".toMediaTypeOrNull())) }
        // "questions" names the target for the view model; the result comes back on
        // postDataResponse.
        postViewModel?.postData(builder.build(), "questions")
    }

    private fun setupViewModel() {
        // Each !! throws if the helper, the stored auth token or the service is null, so this form
        // needs a signed-in user.
        val factory = ViewModelFactory(
            ApiHelperImpl(WebServiceModule(PreferenceHelper.getInstance(requireActivity())!!.authToken!!).apiService!!)
        )
        postViewModel = ViewModelProvider(viewModelStore, factory)[PostYourDataViewModel::class.java]
    }

    private fun setupObserver() {
        postViewModel?.postDataResponse?.observe(this, Observer {
            when (it.status) {
                Status.LOADING -> progressDialog?.showDialogue()
                Status.SUCCESS -> {
                    progressDialog?.dismissDialogue()
                    TOAST(it.data?.message)
                    // A response with errors set leaves the form as it is, to be corrected.
                    if (it.data?.errors != true) {
                        clearForm()
                        BusProvider.getInstance().post(SwitchTabAfterQuestionPost(0))
                    }
                }
                Status.ERROR -> {
                    progressDialog?.dismissDialogue()
                    TOAST(it.message)
                }
            }
        })
    }

    private fun clearForm() {
        etSubject?.setText("")
        etTitle?.setText("")
        etDescription?.setText("")
        // Clearing imageFile keeps the next question from carrying this picture.
        imageFile = null
        ivImage?.setImageDrawable(null)
        ivImage?.gone()
    }

    private fun showImage(file: File) {
        // Passes a file Uri string, so the URL loader shows the local file.
        ivImage?.loadQuestionImageFromUrl(Uri.fromFile(file).toString())
        ivImage?.visible()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return
        // Other request codes, and a gallery result with no Uri, return before the failure toast.
        val file = when {
            // The camera leaves its picture in FileUtil's photoFile; a null there counts as a
            // failure below.
            requestCode == 9873 -> fileUtil?.photoFile
            requestCode == 1 && data?.data != null -> copyImageToFile(requireActivity(), data.data!!)
            else -> return
        }
        // Only a known request whose file could not be had gets this toast.
        if (file == null) {
            TOAST(getString(R.string.post_image_failed))
            return
        }
        // A new pick replaces any earlier picture; the last one picked is the one posted.
        imageFile = file
        showImage(file)
    }

    override fun onDestroy() {
        fileUtil?.tearDown()
        progressDialog?.dismissDialogue()
        progressDialog?.tearDown()
        super.onDestroy()
    }
}
