/*
 * Shows one question with its answer list fragment below it, and lets the question's owner edit or
 * delete it from the toolbar menu. The screen is launched with either a parcelled Questions object
 * or just a question id. With an id, the view model fetches the details and the detail observer
 * fills the screen through initView. With a parcel, initView runs at once. Results from the answer
 * and edit screens come back through onActivityResult, which reloads the details or refreshes the
 * list fragment. A successful delete posts a refresh event on the shared bus and closes the
 * screen.
 */
package com.fennora.isop.optimization.questionlist.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import com.fennora.isop.MainActivity
import com.fennora.isop.R
import com.fennora.isop.activity.GalleryActivity
import com.fennora.isop.activity.PostCommentActivity
import com.fennora.isop.api.ApiHelperImpl
import com.fennora.isop.elibrary.elibrarylist.datasource.Resource
import com.fennora.isop.elibrary.elibrarylist.datasource.Status
import com.fennora.isop.helper.AppText
import com.fennora.isop.helper.PreferenceHelper
import com.fennora.isop.helper.TOAST
import com.fennora.isop.helper.eventbus.BusProvider
import com.fennora.isop.helper.eventbus.RefreshGangQuestionEvent
import com.fennora.isop.helper.eventbus.SwitchTabAfterQuestionPost
import com.fennora.isop.helper.gone
import com.fennora.isop.helper.loadQuestionImageFromUrl
import com.fennora.isop.helper.FragmentHelperKt.openFragment
import com.fennora.isop.helper.visible
import com.fennora.isop.optimization.questionlist.model.GeneralResponse
import com.fennora.isop.optimization.questionlist.model.Questions
import com.fennora.isop.optimization.questionlist.viewmodel.OptimizedGiveAnswerActivityViewModel
import com.fennora.isop.receiveintent.PostQuestionFromGallery
import com.fennora.isop.retrofit.WebServiceModule
import com.fennora.isop.viewmodelfactory.ViewModelFactory
import com.google.android.material.appbar.AppBarLayout
import kotlinx.android.synthetic.main.activity_give_answer.*

class OptimizedGiveAnswerActivity : AppCompatActivity(), View.OnClickListener {

    // The request codes are matched in onActivityResult. INTENT_STATUS and its values are sent as
    // an extra to PostCommentActivity, and only NORMAL_ANS is sent from this screen.
    companion object {
        //for intent variable
        const val INTENT_STATUS = "INTENT_STATUS"

        const val REQUEST_GIVE_ANSWER = 1000

        const val REQUEST_GIVE_OTHER_THAN_ANSWER = 1001
        const val REQUEST_EDIT_QUESTION = 1002

        //for intent value
        const val NORMAL_ANS = "NORMAL_ANS"
        const val EDIT_ANS = "EDIT_ANS"
        const val REPLY_ANS = "REPLY_ANS"
        const val EDIT_REPLY_ANS = "EDIT_REPLY_ANS"
        /**
         * Passes the whole question as a parcel under "Question", so the screen can draw it
         * without a network request.
         */
        fun openOptimizeAnswerActivity(
            context: Context,
            questionItem: Questions?
        ) {
            val intent = Intent(
                context,
                OptimizedGiveAnswerActivity::class.java
            )
            intent.putExtra(
                "Question",
                questionItem
            )
            context.startActivity(intent)

        }

        /**
         * Passes only the id under "question_id", so the screen fetches the details through the
         * view model before drawing.
         */
        fun openOptimizeAnswerActivity(
            context: Context,
            questionItem: String?
        ) {
            val intent = Intent(
                context,
                OptimizedGiveAnswerActivity::class.java
            )
            intent.putExtra(
                "question_id",
                questionItem
            )

            context.startActivity(intent)

        }
    }

    private var viewModel: OptimizedGiveAnswerActivityViewModel? = null
    private var bus = BusProvider.getInstance()
    private var questionItem: Questions? = null
    private var helper: PreferenceHelper?=null
    // A non-null value read from the launch intent means the details must be fetched. setQuestion
    // later overwrites it with the shown question's id, so retries and post-edit reloads fetch
    // that question.
    private var qnID: String?=null
    // Reads both launch keys, and whichever is missing stays null. Which value is null then
    // decides the path taken in showAllUIDataAndPerformTask.
    private fun getAllIntentData() {
        val intent = intent
        if (intent != null) {
            questionItem = intent
                .getParcelableExtra("Question")
            qnID = intent.getStringExtra("question_id")

        }
    }
    // Used before a retry: it brings the spinner back and removes the error text and the retry
    // button that showErrorView showed.
    private fun hideErrorView() {
        loadingProgressBar!!.visible()
        errorMessageTextView!!.gone()
        retryLoadingButton!!.gone()
    }

    // Runs for the parcelled question and again after every successful fetch, so each reload
    // reopens the answer list fragment. The !! calls here and in performAllClick need a non-null
    // user memberId and a non-null qQuestionImage.
    private fun initView() {
        helper?.putString("question_id", questionItem?.qId)
        toolbarSetup()
        setQuestion(questionItem)
        performAllClick()
        //for list fragment
        openAnsListFragment()
        showEditButtonForLoggedUserOnly(questionItem?.user?.memberId!!)
    }
    private fun loadDataFromApi() {
        viewModel?.getQuestionDetails(qnID!!)
    }
    // Feeds the result of the toolbar's delete action.
    private fun observeQuestionDeleteResponse() {
        viewModel?.getQuestionDeleteResponse()?.observe(
                this
        ) { resource: Resource<GeneralResponse> ->
            when (resource.status) {
                Status.SUCCESS -> {
                    loadingProgressBar!!.gone()
                    // The event depends on the category: "gang" posts
                    // RefreshGangQuestionEvent(true), "NCUG" posts SwitchTabAfterQuestionPost(2,
                    // true), and any other value, null included, posts
                    // SwitchTabAfterQuestionPost(0, true).
                    val refreshEvent: Any?
                    when(questionItem?.qCategory){
                        "gang"->{
                            refreshEvent = RefreshGangQuestionEvent(true)
                        }
                        "NCUG"->{
                            refreshEvent = SwitchTabAfterQuestionPost(2,true)
                        }
                        else->{
                            refreshEvent = SwitchTabAfterQuestionPost(0,true)
                        }
                    }
                    bus.post(refreshEvent)
                    // Leaves through onBackPressed, so the notification flag there is handled the
                    // same way as on a manual back press.
                    onBackPressed()
                }
                Status.LOADING -> {
                    loadingProgressBar!!.visible()
                }
                Status.ERROR -> {
                    loadingProgressBar!!.gone()
                    resource.message?.let { TOAST(it) }
                }
                else -> {
                }
            }
        }
    }
    // Moves between the loading, content and error layouts, and hands each fetched question to
    // initView.
    private fun observeQuestionDetailResponse() {
        viewModel?.getQuestionResponse()?.observe(
                this
        ) { resource: Resource<Questions> ->
            when (resource.status) {
                Status.SUCCESS -> {
                    progressLayout!!.gone()
                    questionDetailLayout!!.visible()
                    // Replaces the parcelled question, so later edits, deletes and menu checks use
                    // the fetched data.
                    questionItem = resource.data
                    initView()
                }
                Status.LOADING -> {
                    progressLayout!!.visible()
                    loadingProgressBar!!.visible()
                    questionDetailLayout!!.gone()
                }
                Status.ERROR -> {
                    showErrorView(resource.message)
                }
                else -> {
                }
            }
        }

    }
    // For a qId of "42", the list loads from "questions/42/answers". The fragment is tagged with
    // its simple class name inside contentFrame, which is where onActivityResult looks it up.
    private fun openAnsListFragment() {
        //for answer list
        val  fragment = OptimizeClassRoomFragment.newInstance(
                false,
                "questions/${questionItem?.qId}/answers",
                "",
                false,
                false,
                "",
                "ANSWER_LIST_PAGE"
        )
        val manager = supportFragmentManager
        val transaction = manager.beginTransaction()
        // Nothing is opened when newInstance returns null.
        fragment?.apply {
            openFragment(
                    transaction,
                    this,
                    R.id.contentFrame,
                    this.javaClass.simpleName
            )
        }
    }
    private fun performAllClick() {
        ansButton.setOnClickListener(this)
        // The image is only clickable when an image URL exists, so GalleryActivity is never opened
        // with an empty URL.
        if (questionItem?.qQuestionImage?.isNotEmpty()!!) {
            qImage.setOnClickListener(this)
        }
    }
    private fun setQuestion(questionItem: Questions?) {
        qnID = questionItem?.qId
        etQuestionTitle?.setText(
                String.format(getString(R.string.question), questionItem?.qTitle),
                TextView.BufferType.NORMAL
        )
        // Removing the key listener makes the EditText read-only while keeping its formatted text
        // on show.
        etQuestionTitle!!.keyListener = null

        etQuestionSub?.setText(
                String.format(getString(R.string.subject), questionItem?.qaSubject),
                TextView.BufferType.NORMAL
        )
        etQuestionSub!!.keyListener = null

        etQuestionDesc?.setText(
                String.format(getString(R.string.description), questionItem?.qDescription),
                TextView.BufferType.NORMAL
        )
        etQuestionDesc!!.keyListener = null
        txtAnsCount!!.text = questionItem?.qAnswerCount

        if (questionItem?.qQuestionImage?.isNotEmpty()!!) {
            qImage?.loadQuestionImageFromUrl(questionItem?.qQuestionImage)
        }
    }
    // The toolbar title appears only when the app bar is fully collapsed. For example, with a
    // scroll range of 300, an offset of -300 gives 0 and sets the title.
    private fun setToolbarTitle() {
        var isShow = true
        var scrollRange = -1

        appBarLayout?.addOnOffsetChangedListener(
                AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
                    if (scrollRange == -1) {
                        scrollRange = appBarLayout.totalScrollRange
                    }
                    if (scrollRange + verticalOffset == 0) {
                        collapsingToolbar?.title =
                                getString(R.string.isop)
                        isShow = true

                    } else if (isShow) {
                        collapsingToolbar!!.title = " "
                        isShow = false
                    }
                }
        )
    }
    // The !! throws if the preference helper or the auth token is null, so helper must be set
    // first, as onCreate does.
    private fun setupViewModel() {
        val viewModelFactory = ViewModelFactory(ApiHelperImpl(
                helper?.authToken?.run { WebServiceModule(this).apiService }!!
        ))
        // Taking the view model from the activity's viewModelStore keeps one instance across
        // configuration changes.
        viewModel = ViewModelProvider(viewModelStore, viewModelFactory).get(OptimizedGiveAnswerActivityViewModel::class.java)

    }

    // The retry button is wired only on the fetch path, because only that path can reach
    // showErrorView.
    private fun showAllUIDataAndPerformTask() {
        //if we have   getQuestionId
        if (qnID != null) {
            loadDataFromApi()
            retryLoadingButton!!.setOnClickListener(this)
        } else {
            progressLayout!!.gone()
            questionDetailLayout!!.visible()
            initView()
        }
    }

    private fun showEditButtonForLoggedUserOnly(qId:String){
        // When no user id is stored, the default "N/A" is compared instead.
        if(qId == helper?.getString("app_userid","N/A")){
            questionEdit.visibility = View.GONE
            questionEdit.setOnClickListener(EmptyClickListener)
        }
    }

    // The null check here guards only the spinner; the other views are dereferenced with !!.
    private fun showErrorView(errorMessage: String?) {
        questionDetailLayout!!.gone()
        if (loadingProgressBar != null) {
            loadingProgressBar!!.gone()
        }

        errorMessageTextView!!.visible()
        errorMessageTextView!!.text = errorMessage
        retryLoadingButton!!.visible()
    }

    // The edit item opens PostQuestionFromGallery with the current question, and its OK result
    // reloads the details. The delete item's outcome arrives in the delete observer. Every item
    // click reports itself as handled.
    private fun toolbarSetup() {
        setToolbarTitle()
        setSupportActionBar(toolbar!!)
        toolbar.setNavigationOnClickListener {
            //backPress
            onBackPressed()
        }
        toolbar?.setOnMenuItemClickListener(
                Toolbar.OnMenuItemClickListener { item ->
                    when (item.itemId) {
                        R.id.item_edit -> {
                            val intent = Intent(this@OptimizedGiveAnswerActivity, PostQuestionFromGallery::class.java)
                            intent.putExtra("Question", questionItem)
                            startActivityForResult(intent, REQUEST_EDIT_QUESTION)
                        }
                        R.id.item_delete -> {
                            viewModel?.deleteQuestion(questionItem?.qId!!)
                        }
                    }
                    true
                }
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results change nothing.
        if (resultCode == RESULT_OK) {
            // An edit can change any field, so the details are refetched. The return skips the
            // fragment refresh because initView reopens the fragment once the fetch succeeds.
            if (REQUEST_EDIT_QUESTION == requestCode) {
                loadDataFromApi()
                return
            }
            if (REQUEST_GIVE_ANSWER == requestCode) {
                //incrementing the ans count
                txtAnsCount!!.text =
                    (txtAnsCount!!.text.toString().toInt() + 1).toString()
            }
            // Any other OK result refreshes the list, which needs an OptimizeClassRoomFragment to
            // be present in contentFrame.
            val fragment = supportFragmentManager.findFragmentById(R.id.contentFrame)!! as OptimizeClassRoomFragment
            fragment.refreshTabData()
        }
    }

    override fun onBackPressed() {
        // The flag is cleared before use, so MainActivity is started only once for a single
        // notification launch.
        if (AppText.getNOTIFICATION_OPEN_FROM_SPLASH()) {
            AppText.setNOTIFICATION_OPEN_FROM_SPLASH(false)
            startActivity(Intent(this, MainActivity::class.java))
        }
        finish()
    }

    // An answer result comes back as REQUEST_GIVE_ANSWER and raises the shown count. A retry shows
    // the spinner again and refetches using qnID.
    override fun onClick(v: View) {
        when (v.id) {
            R.id.ansButton -> {
                val intent = Intent(this, PostCommentActivity::class.java)
                intent.putExtra("question_id", questionItem?.qId)
                intent.putExtra(INTENT_STATUS, NORMAL_ANS)
                startActivityForResult(intent, REQUEST_GIVE_ANSWER)
            }
            R.id.qImage -> {
                val intent = Intent(applicationContext, GalleryActivity::class.java)
                intent.putExtra("POSTED_IMAGE_URL", questionItem?.qQuestionImage)
                startActivity(intent)
            }
            R.id.retryLoadingButton -> {
                hideErrorView()
                loadDataFromApi()
            }
            else -> {
            }
        }
    }

    // The layout must be set before the synthetic views are touched. The helper must exist before
    // setupViewModel reads the token, and the intent must be read before
    // showAllUIDataAndPerformTask chooses a path.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_give_answer)
        bus.register(this)
        helper = PreferenceHelper.getInstance(this)
        getAllIntentData()
        setupViewModel()
        showAllUIDataAndPerformTask()
        observeQuestionDetailResponse()
        observeQuestionDeleteResponse()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The edit and delete items are inflated only when the stored user id matches the
        // question's member id. Returning true still displays the menu, which may be empty.
        if(helper?.getString("app_userid","N/A") == questionItem?.user?.memberId) {
            menuInflater.inflate(R.menu.menu_answer_option, menu)
            menu.findItem(R.id.item_edit).isVisible = true
            menu.findItem(R.id.item_delete).isVisible = true
        }
        return true
    }

    override fun onDestroy() {
        // Pairs with the bus.register call in onCreate, so the destroyed activity is not kept
        // registered.
        bus.unregister(this)
        super.onDestroy()
    }
}
