/*
 * Shows a study gang's profile: header details, logo and banner, a join button, and a tabbed pager
 * of posts, members and, for the admin, join requests. The gang comes either as a GangData parcel
 * in the intent or is fetched by id through StudyGangProfileActivityViewModel, and both paths end
 * in setGangData and perFormAllClickListener. An admin taps the logo or banner to pick an image;
 * onActivityResult compresses it, getMultipartBody wraps it and PostYourDataViewModel posts it,
 * with its LiveData driving a progress dialog and toasts. An Otto bus, registered in onCreate and
 * unregistered in onDestroy, brings in member-refresh and request-count events and sends out join
 * and question-refresh events.
 */
package com.fennora.isop.studygang.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.fennora.isop.MainActivity
import com.fennora.isop.R
import com.fennora.isop.activity.GalleryActivity
import com.fennora.isop.adapter.ViewPagerAdapter
import com.fennora.isop.api.ApiHelperImpl
import com.fennora.isop.baseview.BaseActivity
import com.fennora.isop.elibrary.elibrarylist.datasource.NetworkState
import com.fennora.isop.elibrary.elibrarylist.datasource.Status
import com.fennora.isop.fragment.viewmodel.PostYourDataViewModel
import com.fennora.isop.helper.Api
import com.fennora.isop.helper.AppText
import com.fennora.isop.helper.FileUtil
import com.fennora.isop.helper.PreferenceHelper
import com.fennora.isop.helper.ProgressDialogueUtil
import com.fennora.isop.helper.Utils
import com.fennora.isop.helper.compresor.Compressor
import com.fennora.isop.helper.compresor.CompressorFileUtil
import com.fennora.isop.helper.eventbus.BusProvider
import com.fennora.isop.helper.eventbus.JoinClickEvent
import com.fennora.isop.helper.eventbus.RefreshGangMemberEvent
import com.fennora.isop.helper.eventbus.RefreshGangQuestionEvent
import com.fennora.isop.helper.eventbus.RequestCountEvent
import com.fennora.isop.helper.isAdmin
import com.fennora.isop.helper.displaySnakbar
import com.fennora.isop.helper.TOAST
import com.fennora.isop.helper.visible
import com.fennora.isop.helper.gone
import com.fennora.isop.helper.loadImageFromUrl
import com.fennora.isop.helper.showHideJoinButton
import com.fennora.isop.optimization.questionlist.ui.OptimizeClassRoomFragment
import com.fennora.isop.receiveintent.PostQuestionFromGallery
import com.fennora.isop.retrofit.WebServiceModule
import com.fennora.isop.studygang.fragment.GangListFragment
import com.fennora.isop.studygang.fragment.page
import com.fennora.isop.studygang.model.GangData
import com.fennora.isop.studygang.viewmodel.StudyGangProfileActivityViewModel
import com.fennora.isop.viewmodelfactory.ViewModelFactory
import com.google.android.material.appbar.AppBarLayout
import com.squareup.otto.Bus
import com.squareup.otto.Subscribe
import image.compression.format.util.getCompressFormat
import kotlinx.android.synthetic.main.activity_study_gang_profile.*
import java.io.File
import java.io.IOException
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

class StudyGangProfileActivity : BaseActivity() {

    /**
     * Filled in getFragmentArguments from the parcel or the id extra, then used by the view model,
     * every pager fragment, the post-question screen and the upload URL.
     */
    private var gangId: String = ""
    private var gangData: GangData? = null
    private var memberFragment: GangListFragment?=null
    private var requestFragment: GangListFragment?=null
    private var optimizeClassRoomFragment: OptimizeClassRoomFragment?=null

    private var layoutPosition: Int = -1
    /**
     * Holds the compressed file waiting to be sent; cleared before each pick and again in
     * onDestroy.
     */
    private val fileDocuments: MutableList<File> = arrayListOf()

    private var fileUtil: FileUtil? = null
    /**
     * True means the logo is being changed, false the banner. It is set on the tap, and
     * onActivityResult, performUploadTask and getMultipartBody read it later, so it must not
     * change between the tap and the returned result.
     */
    private var isGangProfileClicked: Boolean = false
    private var adapter: ViewPagerAdapter? = null
    private var offsetListener: AppBarLayout.OnOffsetChangedListener? = null
    private var bus: Bus = BusProvider.getInstance()
    /**
     * Used for the auth token of viewModel and for the image base URLs; the separate helper field,
     * set in onCreate, supplies the token for the upload service.
     */
    private val preferenceHelper = PreferenceHelper.getInstance(this)
    private var helper: PreferenceHelper? = null
    private var postViewModel: PostYourDataViewModel? = null
    private var progressDialog: ProgressDialogueUtil? = null
    /**
     * Created in onCreate before clickJoinButton, showLoadingSpinner or refresh can touch it.
     */
    private lateinit var viewModel: StudyGangProfileActivityViewModel



    companion object {
        /**
         * The whole parcel is sent only when it already carries gangAdmin; otherwise only gangId
         * is sent and the profile is fetched. On that path data needs a non-null gangId, because
         * getFragmentArguments reads the id extra with !!.
         */
        fun openStudyGangProfileActivity(activity: Context, data: GangData?) {
            val intent = Intent(activity, StudyGangProfileActivity::class.java)
            if (data?.gangAdmin != null) intent.putExtra("GANG_DATA", data)
            else intent.putExtra("GANG_ID_FOR_API_CALL", data?.gangId)
            activity.startActivity(intent)
        }
    }


    /**
     * The tap only calls viewModel.join; the observer is registered once from onCreate, so every
     * join result, however many taps, lands here.
     */
    private fun clickJoinButton() {
        join.setOnClickListener {
            viewModel.join()
        }
        viewModel.joinState.observe(this, Observer { response ->
            if (!response?.errors!!) {
                join.text = getString(R.string.requested)
                join.background = ContextCompat.getDrawable(this, R.drawable.joined_button)
                join.setTextColor(Color.parseColor("#009688"))
                join.isEnabled = false
                parentLayout.displaySnakbar(R.string.join_request_sent)
                // A list row is told to update only when a position came in the intent.
                if (layoutPosition >= 0) {
                    bus.post(JoinClickEvent(layoutPosition))
                }
            } else {
                parentLayout.displaySnakbar(response.message)
            }
        })
    }


    /**
     * GalleryActivity gets the image's relative value and its base URL as two separate extras.
     */
    private fun fullViewImgOnClicked(postedImageUrl: String?, imageBaseUrl: String?) {
        val intent = Intent(this, GalleryActivity::class.java).apply {
            putExtra("POSTED_IMAGE_URL", postedImageUrl)
            putExtra("IMAGE_BASE_URL", imageBaseUrl)
        }
        startActivity(intent)
    }

    private fun clickFabButton() {
        // The gang id goes under the key GANG_DATA as a plain string, and the request code makes
        // onActivityResult refresh the posts on return.
        fabAdd.setOnClickListener {
            val intent = Intent(this, PostQuestionFromGallery::class.java)
            intent.putExtra("GANG_DATA", gangId)
            startActivityForResult(intent, AppText.REFRESH_GANG_QUESTION_LIST_IN_PROFILE)
        }
    }

    /**
     * Admins replace an image and others view it full screen. The logo falls back to the admin's
     * profile photo in the same order setGangData uses, each with its own base-URL preference, and
     * "N/A" is the value returned when the key is missing.
     */
    private fun perFormAllClickListener(gang: GangData?) {
        flProfile.setOnClickListener {
            if (isAdmin(gang?.gangAdmin?.gangAdminId)) {
                isGangProfileClicked = true
                fileUtil?.showFileChooserDialogue()
            } else {
                if (!gang?.gangLogo.isNullOrBlank()) {
                    fullViewImgOnClicked(
                        gang?.gangLogo,
                        preferenceHelper?.getString("gang_logo_image_url", "N/A")
                    )
                } else if (!gang?.gangAdmin?.gangAdminProfile.isNullOrBlank()) {
                    fullViewImgOnClicked(
                        gang?.gangAdmin?.gangAdminProfile,
                        preferenceHelper?.getString("profile_image_url", "N/A")
                    )
                }
            }
        }
        frCoverImage.setOnClickListener {
            // False here routes the picked image to the banner endpoint and field.
            if (isAdmin(gang?.gangAdmin?.gangAdminId)) {
                isGangProfileClicked = false
                fileUtil?.showFileChooserDialogue()
            } else {
                if (!gang?.gangBanner.isNullOrBlank())
                    fullViewImgOnClicked(
                        gang?.gangBanner,
                        preferenceHelper?.getString("gang_banner_image_url", "N/A")
                    )
            }
        }
    }

    /**
     * A parcel takes precedence; only without one is the id extra read, and then it must be
     * present.
     */
    private fun getFragmentArguments() {
        if (intent != null) {
            gangData = intent.getParcelableExtra("GANG_DATA")
            gangId= if(gangData==null)
                intent.getStringExtra("GANG_ID_FOR_API_CALL")!!
            else
                gangData?.gangId.toString()
            // Defaults to -1 when absent (openStudyGangProfileActivity never sets it), so the >= 0
            // check in clickJoinButton posts a join event only for a row of a list.
            layoutPosition = intent.getIntExtra("LAYOUT_POSITION", -1)
        }
    }

    /**
     * The loading UI is reset with a null state before the view model reloads.
     */
    override fun refresh() {
        initialLoadingState(null)
        viewModel.refresh()
    }

    /**
     * Runs on each setGangData call, and the captured title belongs to that call.
     */
    private fun setToolBar(title: String?) {
        toolbar.setNavigationOnClickListener { onBackPressed() }
        var isTitleShown = true
        var scrollRange = -1

        // The gang name is shown as title only while the app bar is fully collapsed; the listener
        // of an earlier emission gives way.
        offsetListener?.let { appBar.removeOnOffsetChangedListener(it) }
        appBar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { barLayout, verticalOffset ->
            if (scrollRange == -1) {
                scrollRange = barLayout.totalScrollRange
            }

            // Example: with a range of 300, an offset of -300 sums to 0 and shows the title; at
            // -299 the title is blanked once, and isTitleShown stops further resets until the bar
            // collapses again.
            if (scrollRange + verticalOffset == 0) {
                toolbar.title = title
                isTitleShown = true
            } else if (isTitleShown) {
                toolbar.title = " "
                isTitleShown = false
            }
        }.also { offsetListener = it })
    }

    @SuppressLint("SetTextI18n")
    fun setGangData(data: GangData?) {
        val gangAdmin = data?.gangAdmin
        setToolBar(data?.gangName)
        dotSeparator.visible()
        dotSeparator1.visible()
        tvGangName.text = data?.gangName
        tvCreatedBy.text = "${getString(R.string.created_by)} : ${gangAdmin?.gangAdminFirstName} ${gangAdmin?.gangAdminLastName}"
        tvTotalMember.text = "${getString(R.string.gang_member)} : ${data?.totalGangMember}"
        tvTotalPost.text = "${getString(R.string.total_gang_post)} : ${data?.totalGangPost}"
        tvGangDescription.text = data?.gangDescription
        showHideJoinButton(join, data?.joinStatus, isAdmin(data?.gangAdmin?.gangAdminId))
        tvCreatedDate.text = Utils.getDate(data?.gangCreatedDate)
        // Same fallback order as the profile tap handler: the gang logo first, then the admin's
        // photo; with neither, the layout's image stays.
        if (!data?.gangLogo.isNullOrBlank())
            data?.gangLogo?.let { profileImage.loadImageFromUrl(it) }
        else if (!gangAdmin?.gangAdminProfile.isNullOrBlank())
            gangAdmin?.gangAdminProfile?.let { profileImage.loadImageFromUrl(it) }
        if (!data?.gangBanner.isNullOrBlank())
            data?.gangBanner?.let { coverImage.loadImageFromUrl(it) }

        // The admin branch passes isAdmin true here, so the request tab is added.
        if (isAdmin(gangAdmin?.gangAdminId)) {
            ivUploadGangProfile.visible()
            ivCoverImageEditCamera.visible()
            setUpViewPagerAdapter(isAdmin(gangAdmin?.gangAdminId), true, gangAdmin?.gangAdminId)
        } else {
            when {
                data?.joinStatus == AppText.JOINED -> setUpViewPagerAdapter(
                    isAdmin(gangAdmin?.gangAdminId),
                    true,
                    gangAdmin?.gangAdminId
                )
                else -> {
                    // Only a pending request changes the message text; any other status keeps the
                    // layout's own text.
                    if (data?.joinStatus == AppText.REQUESTED) showJoinMessage.text = getString(R.string.reviewing)
                    showJoinMessage.visible()
                    tabViewPagerLayout.gone()
                    fabAdd?.gone()
                }
            }
        }
    }

    override fun onBackPressed() {
        // After a notification opened through the splash, back goes to MainActivity once and
        // resets the flag, so later backs simply finish.
        if (AppText.NOTIFICATION_OPEN_FROM_SPLASH!!) {
            AppText.NOTIFICATION_OPEN_FROM_SPLASH = false
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        } else
            finish()
    }

    /**
     * Page 0 holds posts, page 1 members, and page 2 requests for the admin only. gangAdminId must
     * be non-null because of the !! in the member page. A limit of 2 keeps every other page alive,
     * so bus refreshes reach fragments that are not on screen.
     */
    private fun setUpViewPagerAdapter(isAdmin: Boolean, isViewPagerEnabled: Boolean, gangAdminId: String?) {
        adapter = ViewPagerAdapter(supportFragmentManager)
        // After a rotation or a restore, the pages the manager brought back are the ones shown.
        optimizeClassRoomFragment = supportFragmentManager.page(R.id.profileViewPage, 0) { OptimizeClassRoomFragment.newInstance(true, "posts", gangId, isViewPagerEnabled, isAdmin, "gang") }
        memberFragment = supportFragmentManager.page(R.id.profileViewPage, 1) { GangListFragment.newInstance(false,gangId,"members","",isAdmin,gangAdminId!!) }
        adapter?.addFragment(optimizeClassRoomFragment,getString(R.string.gang_post))
        adapter?.addFragment(memberFragment,getString(R.string.gang_member))
        if (isAdmin){
        requestFragment = supportFragmentManager.page(R.id.profileViewPage, 2) { GangListFragment.newInstance(true, gangId, "requests", "") }
        adapter?.addFragment(requestFragment,getString(R.string.request))
        }
        profileViewPage.adapter = adapter
        profileViewPage.offscreenPageLimit = 2
        profileTabLayout.setupWithViewPager(profileViewPage)
    }

   @Subscribe
   fun refreshGangMemberData(refresh:RefreshGangMemberEvent){
       memberFragment?.refreshTabData()
       requestFragment?.refreshTabData()
   }
   @Subscribe
    fun updateRequestTabBadgeCount(requestCountEvent: RequestCountEvent) {

        if (requestCountEvent.requestCount==0){
            profileTabLayout.getTabAt(2)?.text = getString(R.string.request)
        }else
        profileTabLayout.getTabAt(2)?.text = "${getString(R.string.request)}(${requestCountEvent.requestCount})"
    }

    private fun performUploadTask() {
        // Example: gangId 42 with the logo chosen posts to gangs/42/image, and with the banner to
        // gangs/42/banner. Offline, only a toast appears and nothing is sent.
        if (Api.isInNetwork(this)) {
            val url = "gangs/" + gangId + if (isGangProfileClicked) "/image" else "/banner"

            postViewModel?.run {
                postData(getMultipartBody(), url)
            }


        } else {
            TOAST(this, getString(R.string.error_no_internet))
        }
    }

    private fun getMultipartBody(): MultipartBody {
        // OkHttp's build needs at least one part; upLoadImageToServer reaches here only after
        // adding a file.
        val builder = MultipartBody.Builder()
        builder.setType(MultipartBody.FORM)

        // fileDocuments holds only the file just picked, sent under the field name chosen by the
        // current isGangProfileClicked.
        for (i in fileDocuments.indices) {
            val file = fileDocuments[i]
            val requestBody = file.asRequestBody("multipart/form-data".toMediaTypeOrNull())
            builder.addFormDataPart(if (isGangProfileClicked) "gang_image" else "gang_banner", file.name, requestBody)
        }
        return builder.build()
    }

    /**
     * Needs helper set and an auth token present; otherwise the !! throws. onCreate assigns helper
     * before calling this.
     */
    private fun setupViewModel() {
        val factory = ViewModelFactory(
                ApiHelperImpl(
                        helper?.run {
                            authToken?.let { WebServiceModule(it).apiService }
                        }!!
                )
        )
        postViewModel = ViewModelProvider(
                this.viewModelStore, factory
        )[PostYourDataViewModel::class.java]
    }

    private fun setupObserver() {
        // Maps each status to the dialog and a toast: success shows the server's message from
        // data, error shows the response message. The preview set in upLoadImageToServer is not
        // touched here.
        postViewModel?.postDataResponse?.observe(this, Observer {
            it.run {
                when (status) {
                    Status.SUCCESS -> {
                        progressDialog?.dismissDialogue()
                        data?.run {
                            TOAST(this@StudyGangProfileActivity, this.message)
                        }

                    }
                    Status.LOADING -> {
                        progressDialog?.showDialogue()
                    }
                    Status.ERROR -> {
                        progressDialog?.dismissDialogue()
                        message?.run {
                            TOAST(this@StudyGangProfileActivity, this)
                        }

                    }
                }
            }
        })

    }

    private fun upLoadImageToServer(imageView: ImageView?, path: String?, photoFile: File?) {
        // Each pick replaces the previous file. If compression throws, nothing is uploaded or
        // previewed.
        fileDocuments.clear()
        try {
            // The compress format is chosen from the photo's path.
            fileDocuments.add(Compressor(this)
                    .setCompressFormat(photoFile?.absolutePath.getCompressFormat())
                    .compressToFile(photoFile))

        } catch (e: IOException) {
            e.printStackTrace()
            return
        }
        // The local preview is set right after the upload starts, without waiting for the server's
        // answer.
        performUploadTask()
        imageView?.setImageURI(Uri.parse(path))
        imageView?.visibility = View.VISIBLE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Posts are refreshed whatever the result code.
        if (requestCode == AppText.REFRESH_GANG_QUESTION_LIST_IN_PROFILE) {
            bus.post(RefreshGangQuestionEvent(true))
            optimizeClassRoomFragment?.refreshTabData()
        } else {
            // Image results are used only when RESULT_OK; a cancelled pick does nothing.
            if (resultCode == Activity.RESULT_OK) {
                val imageView: ImageView?
                val filePath: String?
                val photoFile: File?
                if (requestCode == 9873) {
                    imageView = if (isGangProfileClicked) profileImage else coverImage
                    filePath = fileUtil?.imageFilePath
                    photoFile = fileUtil?.photoFile
                } else if (data != null && requestCode == 1) {
                    imageView = if (isGangProfileClicked) profileImage else coverImage
                    filePath = data.data.toString()
                    photoFile = CompressorFileUtil.from(this, data.data)
                }
                else
                    return
                upLoadImageToServer(imageView, filePath, photoFile)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The order matters: gangId must be read before the view model is built, fileUtil must
        // exist before the click listeners use it, and the view model must exist before the join,
        // spinner and refresh code observe it.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_study_gang_profile)
        bus.register(this)
        helper = PreferenceHelper.getInstance(this)
        getFragmentArguments()
        fileUtil = FileUtil.getInstance(this)
        progressDialog = ProgressDialogueUtil.getInstance(this)
        progressDialog?.setProgressDialogueMsgTag(this, getString(R.string.posting), null)
        viewModel = StudyGangProfileActivityViewModel(preferenceHelper?.authToken!!, gangId)
        // With a parcel, the header is drawn at once; without one, the gang is loaded and drawn
        // when gangDataState emits.
        if (gangData!=null){
            setGangData(gangData)
            perFormAllClickListener(gangData)
        }
        else {
            viewModel.loadGangData()
            viewModel.gangDataState.observe(this, Observer {
                setGangData(it)
                perFormAllClickListener(it)
            })
        }

        showLoadingSpinner()
        clickJoinButton()
        clickFabButton()
        setupViewModel()
        setupObserver()

    }

    /**
     * Each networkState emission is passed to BaseActivity's initialLoadingState.
     */
    private fun showLoadingSpinner() {
        viewModel.run {
            val observer = object : Observer<NetworkState> {
                override fun onChanged(it: NetworkState?) = setInitialLoadingState(it)
            }
            this@run.networkState.observe(this@StudyGangProfileActivity, observer)
        }
    }

    private fun setInitialLoadingState(it: NetworkState?) {
        this.initialLoadingState(it)
    }

    override fun onDestroy() {
        // Unregistering balances the register in onCreate, so the bus keeps no reference to a
        // destroyed activity.
        bus.unregister(this)
        fileDocuments.clear()
        fileUtil?.tearDown()
        progressDialog?.tearDown()
        super.onDestroy()
    }

}
