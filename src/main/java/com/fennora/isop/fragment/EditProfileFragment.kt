/*
 * Lets the signed-in member change their profile text and picture through one
 * PostYourDataViewModel, whose single postDataResponse feeds the one observer set up in onCreate.
 * onCreate builds the helpers, then the view model, then the observer. onViewCreated binds the
 * picture and the ten text fields, fills the fields from PreferenceHelper, and wires the picture
 * tap and the save button. Saving sends the trimmed text fields. A picked picture comes back
 * through onActivityResult, becomes a File and goes out as a multipart form. Both requests drive
 * the same progress dialogue and toasts, so the observer cannot tell which one answered.
 */
package com.fennora.isop.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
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
import com.fennora.isop.helper.eventbus.UpdateHeaderLayout
import com.fennora.isop.helper.loadImageFromUrl
import com.fennora.isop.retrofit.WebServiceModule
import com.fennora.isop.viewmodelfactory.ViewModelFactory
import de.hdodenhof.circleimageview.CircleImageView
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File

/**
 * Edits the signed-in member's profile: the fields sent to "me", prefilled from the stored
 * profile, and the picture sent to "me/image". FileUtil starts the camera (9873) or the gallery (1)
 * from the activity, and MainActivity hands those results to onActivityResult here. Each saved
 * change posts UpdateHeaderLayout, so the main screen reloads the profile.
 */
class EditProfileFragment : BaseFragment() {

    /**
     * Null until setupViewModel runs in onCreate; each use goes through ?., so a call made earlier
     * does nothing.
     */
    private var viewModel: PostYourDataViewModel? = null
    /**
     * Read once in onCreate; it gives both the prefill values and the auth token the view model's
     * service is built with.
     */
    private var helper: PreferenceHelper? = null
    private var fileUtil: FileUtil? = null
    /**
     * Shared by the text save and the picture upload: LOADING shows it, and SUCCESS or ERROR
     * dismisses it.
     */
    private var progressDialog: ProgressDialogueUtil? = null
    /**
     * Used here only to post UpdateHeaderLayout; this fragment registers nothing on the bus.
     */
    private val bus = BusProvider.getInstance()

    /**
     * lateinit and set in onViewCreated, so reading profileImage before the first view exists
     * throws; uploadProfileImage checks view for that reason.
     */
    private lateinit var profileImage: CircleImageView
    private lateinit var etEmail: EditText
    private lateinit var etFirstName: EditText
    private lateinit var etLastName: EditText
    private lateinit var etUserName: EditText
    private lateinit var etNickName: EditText
    private lateinit var etSchool: EditText
    private lateinit var etFaculty: EditText
    private lateinit var etGrade: EditText
    private lateinit var etAboutYourself: EditText
    private lateinit var etQualification: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setupViewModel, which reads the auth token through helper.
        helper = PreferenceHelper.getInstance(activity)
        // The activity must start the chooser, since MainActivity receives the result.
        fileUtil = FileUtil.getInstance(requireActivity())
        progressDialog = ProgressDialogueUtil.getInstance(requireActivity())
        // Must run before observePostDataResponse, which observes nothing while viewModel is still
        // null.
        setupViewModel()
        // Observed with the fragment, not its view, so a result is reported once even when the
        // view is rebuilt from the back stack.
        observePostDataResponse()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_edit_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        profileImage = view.findViewById(R.id.ivEditProfileImage)
        etEmail = view.findViewById(R.id.etEmail)
        etFirstName = view.findViewById(R.id.etFirstName)
        etLastName = view.findViewById(R.id.etLastName)
        etUserName = view.findViewById(R.id.etUserName)
        etNickName = view.findViewById(R.id.etNickName)
        etSchool = view.findViewById(R.id.etSchool)
        etFaculty = view.findViewById(R.id.etFaculty)
        etGrade = view.findViewById(R.id.etGrade)
        etAboutYourself = view.findViewById(R.id.etAboutYourself)
        etQualification = view.findViewById(R.id.etQualification)
        // Runs on each view creation, so the fields are filled from storage every time, not from
        // the last response.
        setStoredData()
        profileImage.setOnClickListener { fileUtil?.showFileChooserDialogue() }
        view.findViewById<Button>(R.id.btnSaveProfile).setOnClickListener { saveProfile() }
    }

    /**
     * Missing values are shown empty, not as the helper's "N/A" default.
     */
    private fun setStoredData() {
        etEmail.setText(helper?.getString(PreferenceHelper.APP_USER_EMAIL, ""))
        etFirstName.setText(helper?.getString(PreferenceHelper.APP_USER_FIRST_NAME, ""))
        etLastName.setText(helper?.getString(PreferenceHelper.APP_USER_LAST_NAME, ""))
        etUserName.setText(helper?.getString(PreferenceHelper.APP_USERNAME, ""))
        etNickName.setText(helper?.getString(PreferenceHelper.NICK_NAME, ""))
        etSchool.setText(helper?.getString(PreferenceHelper.SCHOOL, ""))
        etFaculty.setText(helper?.getString(PreferenceHelper.FACULTY, ""))
        etGrade.setText(helper?.getString(PreferenceHelper.GRADE, ""))
        etAboutYourself.setText(helper?.getString(PreferenceHelper.ABOUT_YOUR_SELF, ""))
        etQualification.setText(helper?.getString(PreferenceHelper.QUALIFICATION, ""))
        // An empty or missing URL skips loading, so the picture the layout already shows stays.
        val imageUrl = helper?.getString(PreferenceHelper.LOGIN_PROFILE_IMAGE, "")
        if (!imageUrl.isNullOrEmpty()) {
            loadImageFromUrl(imageUrl, profileImage)
        }
    }

    private fun saveProfile() {
        // Offline, no request is made, so no LOADING arrives and the dialogue never opens.
        if (!Api.isInNetwork(activity)) {
            TOAST(getString(R.string.error_no_internet))
            return
        }
        // All ten fields are sent on every save, each trimmed, e.g. "  Ann " goes as "Ann". A
        // cleared field goes out as an empty string; no field is checked here.
        viewModel?.uploadYourProfile(
            email = etEmail.text.toString().trim(),
            first_name = etFirstName.text.toString().trim(),
            last_name = etLastName.text.toString().trim(),
            username = etUserName.text.toString().trim(),
            nickname = etNickName.text.toString().trim(),
            school = etSchool.text.toString().trim(),
            faculty = etFaculty.text.toString().trim(),
            grade = etGrade.text.toString().trim(),
            about_yourself = etAboutYourself.text.toString().trim(),
            qualification = etQualification.text.toString().trim()
        )
    }

    /**
     * 9873: the camera wrote to FileUtil's photo file. 1: the gallery returned a content Uri,
     * copied here to a file so it can be sent. Anything else, or a cancelled pick, is ignored.
     */
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled camera or gallery ends here, before photoFile is read or anything is copied.
        if (resultCode != Activity.RESULT_OK) return
        val photoFile: File? = when (requestCode) {
            // The camera result carries no Uri to use here; the picture to send is the file
            // FileUtil holds as photoFile.
            9873 -> fileUtil?.photoFile
            // A result with no data, or data with no Uri, gives null and so no upload.
            1 -> data?.data?.let { copyToCacheFile(it) }
            else -> null
        }
        // A null file, from an unknown code, a missing Uri or a copy that could not start, uploads
        // nothing and shows no message.
        photoFile?.let { uploadProfileImage(it) }
    }

    private fun copyToCacheFile(uri: Uri): File? {
        val context = context ?: return null
        // The time in milliseconds gives each pick its own cache file, so a second pick does not
        // write over the first copy; the name always ends in .jpg, whatever the gallery gave.
        val file = File(context.cacheDir, "profile_image_${System.currentTimeMillis()}.jpg")
        // Creating the File object above writes nothing, so when the resolver gives no stream, no
        // empty file is left behind.
        val input = context.contentResolver.openInputStream(uri) ?: return null
        // The inner use closes the output, then the outer use closes the input.
        input.use { stream -> file.outputStream().use { stream.copyTo(it) } }
        return file
    }

    private fun uploadProfileImage(file: File) {
        if (!Api.isInNetwork(activity)) {
            TOAST(getString(R.string.error_no_internet))
            return
        }
        // Shown at once; the header picks up the stored one after the upload succeeds.
        if (view != null) profileImage.setImageBitmap(BitmapFactory.decodeFile(file.path))
        val body = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart(
                "profile_image", file.name,
                file.asRequestBody("multipart/form-data".toMediaTypeOrNull())
            )
            .build()
        // The answer comes back on postDataResponse, the same LiveData the text save uses.
        viewModel?.uploadProfileImage(body)
    }

    private fun observePostDataResponse() {
        viewModel?.postDataResponse?.observe(this, Observer {
            when (it.status) {
                Status.SUCCESS -> {
                    progressDialog?.dismissDialogue()
                    // A success with no message shows no toast, but the bus event below is still
                    // posted.
                    it.data?.message?.let { message -> TOAST(message) }
                    bus.post(UpdateHeaderLayout())
                }
                Status.LOADING -> {
                    progressDialog?.showDialogue()
                }
                Status.ERROR -> {
                    progressDialog?.dismissDialogue()
                    // An error with no message only dismisses the dialogue.
                    it.message?.let { message -> TOAST(message) }
                }
            }
        })
    }

    private fun setupViewModel() {
        // The !! throws when there is no stored auth token, so this screen needs a signed-in user.
        val factory = ViewModelFactory(
            ApiHelperImpl(helper?.authToken?.let { WebServiceModule(it).apiService }!!)
        )
        // The view model is tied to this fragment's own store, so it and its last postDataResponse
        // value outlive a rebuilt view but not the fragment.
        viewModel = ViewModelProvider(this.viewModelStore, factory).get(PostYourDataViewModel::class.java)
    }

    override fun onDestroy() {
        // Dismissed here too, so a dialogue opened by LOADING is not left up when the fragment
        // goes while a request runs.
        progressDialog?.dismissDialogue()
        fileUtil?.tearDown()
        super.onDestroy()
    }
}
