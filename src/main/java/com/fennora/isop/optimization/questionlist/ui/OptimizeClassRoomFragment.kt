/*
 * Shows a scrolling list of question, answer, notification or message rows and handles the taps
 * that the list's adapter reports back to it. onCreateView reads the arguments first, since the
 * ClassRoomViewModel is built from them and the stored auth token. The view model must exist
 * before initAdapter, initSwipeToRefresh and observeDeleteResults attach their observers to its
 * LiveData. The list, network and refresh states flow into ClassRoomAdapter and the
 * SwipeRefreshLayout. User actions go back through the view model or open other activities, and
 * delete responses reload the list and post a DecreasePointEvent on the shared Otto bus.
 */
package com.fennora.isop.optimization.questionlist.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupMenu
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.fennora.isop.R
import com.fennora.isop.activity.AnswerReplyListActivity
import com.fennora.isop.activity.GalleryActivity
import com.fennora.isop.activity.MyProfileActivity
import com.fennora.isop.activity.PostCommentActivity
import com.fennora.isop.activity.viewmodel.CommonViewModel
import com.fennora.isop.api.ApiHelperImpl
import com.fennora.isop.baseview.BaseFragment
import com.fennora.isop.elibrary.elibrarylist.datasource.NetworkState
import com.fennora.isop.elibrary.elibrarylist.ui.detailactivity.PlayVideoActivity
import com.fennora.isop.fragment.message.MessageDetailActivity
import com.fennora.isop.helper.Api
import com.fennora.isop.helper.DialogListener
import com.fennora.isop.helper.PreferenceHelper
import com.fennora.isop.helper.TOAST
import com.fennora.isop.helper.Utils
import com.fennora.isop.helper.eventbus.BusProvider
import com.fennora.isop.helper.eventbus.DecreasePointEvent
import com.fennora.isop.helper.showDialog
import com.fennora.isop.optimization.questionlist.adapter.ClassRoomAdapter
import com.fennora.isop.optimization.questionlist.adapter.CommonAdapterItemClickListener
import com.fennora.isop.optimization.questionlist.model.GeneralResponse
import com.fennora.isop.optimization.questionlist.model.NotificationType
import com.fennora.isop.optimization.questionlist.model.Questions
import com.fennora.isop.optimization.questionlist.viewmodel.ClassRoomViewModel
import com.fennora.isop.retrofit.WebServiceModule
import com.fennora.isop.studygang.activity.StudyGangProfileActivity
import com.fennora.isop.studygang.model.GangData
import com.fennora.isop.studygang.model.Remove
import com.fennora.isop.viewmodelfactory.ViewModelFactory
import com.squareup.otto.Bus
import java.util.Locale

class OptimizeClassRoomFragment : BaseFragment(), CommonAdapterItemClickListener {


    companion object {

        /**
         * Packs every parameter into the argument Bundle under the keys that getFragmentArguments
         * reads back; type has no default, so each caller must pass it.
         */
        @JvmStatic
        fun newInstance(isStudyGangQuestion: Boolean,
                        dynamicUrl: String = "",
                        gangId: String = "",
                        joinStatus: Boolean = false,
                        isAdmin : Boolean = false,
                        type:String,
                        displayPage: String = ""
        ) =
            OptimizeClassRoomFragment().apply {
                arguments = Bundle().apply {
                    putBoolean("IS_STUDY_GANG_QUESTION",isStudyGangQuestion)
                    putString("DYNAMIC_URL",dynamicUrl)
                    putString("GANG_ID_FOR_API_CALL",gangId)
                    putBoolean("JOIN_STATUS",joinStatus)
                    putBoolean("IS_ADMIN",isAdmin)
                    putString("QUESTION_TYPE",type)
                    putString("DISPLAY_PAGE",displayPage)
                }
            }
    }

    /**
     * Internal rather than private, so code in the same module can reach the adapter.
     */
    internal lateinit var classRoomAdapter: ClassRoomAdapter
    private lateinit var preferenceHelper : PreferenceHelper
    private lateinit var classRoomViewModel: ClassRoomViewModel
    private var commonViewModel: CommonViewModel?= null
    private var isStudyGangQuestion = false
    private var dynamicUrl : String = ""
    private var gangIDForApiCall : String =""
    private var joinStatusFromGangProfileScreen : Boolean = false
    private var isAdmin : Boolean = false
    /**
     * Keeps "other" only when the fragment has no arguments at all; with arguments it is replaced
     * by whatever QUESTION_TYPE holds.
     */
    private var questionType : String = "other"
    private var displayPage : String =""

    private lateinit var questionsRecyclerView: RecyclerView
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    /**
     * Shared Otto bus; the fragment registers in onCreateView and unregisters in onDestroy, and it
     * posts DecreasePointEvent after each delete response.
     */
    private var bus: Bus = BusProvider.getInstance()

    override fun onCreateView( inflater: LayoutInflater,
                               container: ViewGroup?,
                               savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_optimize_classroom_list, container, false)
        // The !! throws a NullPointerException if no PreferenceHelper can be obtained for the host
        // activity.
        preferenceHelper = PreferenceHelper.getInstance(activity)!!
        bus.register(this)
        getFragmentArguments()
        // Built with its constructor rather than a ViewModelProvider, so each onCreateView call
        // makes a fresh instance; a missing auth token throws here through !!.
        classRoomViewModel = ClassRoomViewModel(preferenceHelper.getAuthToken()!!,isStudyGangQuestion,dynamicUrl,gangIDForApiCall,questionType)
        initAdapter(view)
        initSwipeToRefresh()
        observeDeleteResults()
        setupViewModel()
        return view
    }

    override fun quesImageClicked(imageUrl: String?) {
        GalleryActivity.Companion.openGalleryActivity(activity!!, imageUrl)
    }

    override fun proFileImageClicked(memberId: String?) {
        MyProfileActivity.openMyProfileActivity(activity!!, memberId)
    }

    /**
     * Switches to the initial loading state, then asks the view model to retry the failed load
     * rather than start a full refresh.
     */
    override fun refresh() {
        setInitialLoadingState(null)
        classRoomViewModel.retry()
    }

    override fun replyAnswer(questions: Questions?) {
        openPostCommentActivity(questions,"REPLY_ANS")
    }

    override fun shareButtonClicked(view: View) {
        activity?.let { Utils.getScreenShot(it,view) }
    }

    private fun getFragmentArguments() {
        if (arguments != null){
            isStudyGangQuestion = arguments!!.getBoolean("IS_STUDY_GANG_QUESTION")
            // The string template turns a missing key into the text "null" rather than an empty
            // string, and the same holds for the other string arguments below.
            dynamicUrl = "${arguments!!.getString("DYNAMIC_URL")}"
            gangIDForApiCall = "${arguments!!.getString("GANG_ID_FOR_API_CALL")}"
            joinStatusFromGangProfileScreen = arguments!!.getBoolean("JOIN_STATUS")
            isAdmin = arguments!!.getBoolean("IS_ADMIN")
            questionType = "${arguments!!.getString("QUESTION_TYPE")}"
            displayPage = "${arguments!!.getString("DISPLAY_PAGE")}"
        }
    }

    override fun onDestroy() {
        bus.unregister(this)
        super.onDestroy()
    }

    private fun initAdapter(view: View) {
        questionsRecyclerView = view.findViewById(R.id.questionRecyclerView)
        swipeRefreshLayout = view.findViewById(R.id.questionSwipeRefreshLayout)
        val linearLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        // The first lambda gives the adapter a way to call classRoomViewModel.retry(); the other
        // arguments control which actions the rows offer.
        classRoomAdapter = ClassRoomAdapter({ classRoomViewModel.retry() }, this,
            joinStatusFromGangProfileScreen,isAdmin,displayPage)
        questionsRecyclerView.layoutManager = linearLayoutManager
        questionsRecyclerView.adapter = classRoomAdapter
        questionsRecyclerView.setHasFixedSize(true)
        // Keeps up to 20 off-screen rows bound, so scrolling back does not rebind them.
        questionsRecyclerView.setItemViewCacheSize(20)
        // Every list the view model emits replaces the adapter's contents through submitList.
        classRoomViewModel.questionsList.observe(
            viewLifecycleOwner,
            Observer { t -> classRoomAdapter.submitList(t) })

        classRoomViewModel.networkState.observe(
            viewLifecycleOwner,
            Observer { t -> classRoomAdapter.setNetworkState(t) })
    }

    private fun initSwipeToRefresh() {
        classRoomViewModel.refreshState.observe(
            viewLifecycleOwner,
            object : Observer<NetworkState> {
                override fun onChanged(networkState: NetworkState?) {
                    // A non-empty list keeps showing while it refreshes. An empty or missing list
                    // falls through to setInitialLoadingState, with its full-screen error and retry.
                    if (classRoomAdapter.currentList != null) {
                        // Example: with 5 rows and a LOADING status, the swipe spinner shows, any
                        // message is toasted and the list scrolls back to the top; with 0 rows the
                        // code skips this block.
                        if (classRoomAdapter.currentList!!.size > 0) {
                            swipeRefreshLayout.isRefreshing =
                                networkState?.status == NetworkState.LOADING.status

                            if (networkState?.message!=null){
                                TOAST(networkState.message)
                            }
                            smoothScrollToPos()
                            return
                        }
                    }
                    setInitialLoadingState(networkState)
                }
            })

        // A pull-to-refresh calls refresh(), while the adapter's retry lambda and refresh() above
        // call retry().
        swipeRefreshLayout.setOnRefreshListener { classRoomViewModel.refresh() }
    }

    /**
     * Thin wrapper so the adapter callback and the refresh observer share one entry point into
     * initialLoadingState.
     */
    private fun setInitialLoadingState(networkState: NetworkState?) {
        initialLoadingState(networkState)
    }

    private fun setupViewModel() {
        // CommonViewModel gets its own API service through the factory and is scoped to this
        // fragment's viewModelStore; either !! throws if the token or the service is null.
        val commonViewModelFactory = ViewModelFactory(ApiHelperImpl(WebServiceModule(preferenceHelper.getAuthToken()!!).getApiService()!!))
        commonViewModel = ViewModelProvider(this.viewModelStore, commonViewModelFactory).get(CommonViewModel::class.java)
    }

    private fun smoothScrollToPos() {
        // Handler() binds to the calling thread's looper, here the main thread; the scroll to row
        // 0 runs 200 ms later.
        Handler().postDelayed({ questionsRecyclerView.smoothScrollToPosition(0) }, 200)

    }

    override fun openReplyAnswerList(questions: Questions?) {
        // Saves the answer id under "ANSWER_ID"; reply deletion and EDIT_REPLY_ANS read this key
        // later, so they use the answer whose reply list was opened last.
        preferenceHelper.putString("ANSWER_ID",questions?.notificationAndAnswerId)
        startActivity(Intent(activity, AnswerReplyListActivity::class.java))
        activity?.overridePendingTransition(R.anim.bottom_up, R.anim.stay)
    }

    /**
     * Own answers and replies get edit and delete, and anyone else's get only hide; ownership is
     * decided by isYourAnswer.
     */
    override fun answerMenuClicked(view: ImageView, answers: Questions?, position: Int, itemView: View) {
        val popup = PopupMenu(context, view)
        val menu = popup.menu
        popup.menuInflater.inflate(R.menu.menu_answer_option, menu)

        if (isYourAnswer(answers)){
            menu.findItem(R.id.item_edit).isVisible = true
            menu.findItem(R.id.item_delete).isVisible = true
        }else{
            menu.findItem(R.id.hide_answer).isVisible = true
        }

        popup.show()
        popup.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.item_delete -> {
                    showDialog(activity!!,
                        getString(R.string.warning),
                        getString(R.string.alert_message_delete),
                        getString(R.string.ok),
                        object : DialogListener {
                            override fun positiveButtonClicked() {
                                // An answer row carries notificationAndAnswerId; a reply row
                                // carries replyId and uses the parent id stored under "ANSWER_ID",
                                // and nothing is deleted if that key is empty.
                                if (answers?.notificationAndAnswerId!=null){
                                    deleteAnswer(preferenceHelper.getString("question_id"),answers.notificationAndAnswerId!!,null)
                                }else if (answers?.replyId!=null){
                                    preferenceHelper.getString("ANSWER_ID")?.let {
                                        deleteAnswer(preferenceHelper.getString("question_id"),it,answers.replyId)
                                    }
                                }
                            }
                        }
                    )
                }
                R.id.item_edit -> {
                    // Answers and replies open the same editor with different status strings,
                    // which decide the extras openPostCommentActivity adds.
                    if (answers?.notificationAndAnswerId!=null){
                        openPostCommentActivity(answers,"EDIT_ANS")
                    }else if (answers?.replyId!=null){
                        openPostCommentActivity(answers,"EDIT_REPLY_ANS")
                    }

                }
                R.id.hide_answer ->{

                    // Hiding only clears the id on the in-memory item and redraws that row; no
                    // request goes to the view model.
                    if (answers?.notificationAndAnswerId!=null){
                        answers.notificationAndAnswerId = null
                    }else if (answers?.replyId!=null){
                        answers.replyId = null
                    }
                    classRoomAdapter.notifyItemChanged(position)
                }
            }
            // Returns false, so the click is reported as not consumed by this listener.
            false
        }
    }

    /**
     * A null replyID selects answer deletion; otherwise the reply under answerID is deleted.
     */
    private fun deleteAnswer(questionID: String?,answerID: String,replyID: String?) {
        if (replyID == null)
            classRoomViewModel.deleteAnswer(questionID,answerID)
        else
            classRoomViewModel.deleteReply(questionID,answerID,replyID)
    }

    private fun deleteQuestion(questionID: String?) {

            // The !! throws if the adapter reported a null question id.
            classRoomViewModel.deletePost(questionID!!)
    }

    /**
     * Observed once per view: on each delete response the list is reloaded, the server message is
     * toasted and a DecreasePointEvent is posted on the bus.
     */
    private fun observeDeleteResults() {
        classRoomViewModel.deleteAnswerData.observe(viewLifecycleOwner, object :
            Observer<GeneralResponse> {
            override fun onChanged(response: GeneralResponse?) {
                refreshTabData()
                TOAST(response?.message)
                bus.post(DecreasePointEvent())
            }
        })

        // Handles the removeData response the same way as the answer-deletion response above.
        classRoomViewModel.removeData.observe(viewLifecycleOwner,object :Observer<Remove>{
            override fun onChanged(response: Remove?) {
                refreshTabData()
                TOAST(response?.message)
                bus.post(DecreasePointEvent())
            }

        })
    }

    private fun isYourAnswer(question: Questions?): Boolean {
        // True when the stored "app_userid" equals the member id of the item's author or of its
        // replier.
        return preferenceHelper.getString("app_userid") == question?.user?.memberId || preferenceHelper.getString("app_userid")== question?.repliedBy?.memberId
    }

    /**
     * Public so other code can force a reload: it resets to the initial loading state, then runs a
     * full refresh.
     */
    fun refreshTabData() {
        initialLoadingState(null)
        classRoomViewModel.refresh()
    }

    /**
     * Offline taps only toast; online, the like is sent and the row is updated at once without
     * waiting for the response.
     */
    override fun likeButtonClicked(questions: Questions?, position: Int) {
        if (Api.isInNetwork(activity)){
            if (questions?.answer!=null){
                // Example: answerLikesCount 4 becomes 5; a null count stays null because plus runs
                // only through the safe call.
                val likeCount = questions.answerLikesCount?.plus(1)
                // An answer is liked using the stored "question_id" plus its answer id; a question
                // row below is liked by its own qId.
                classRoomViewModel.perFormLike(preferenceHelper.getString("question_id"),questions.notificationAndAnswerId)

                questions.answerLikesCount = likeCount
                questions.questionAnswerIsLiked = true
            }else{
                val likeCount = questions?.qLikeCount?.plus(1)
                classRoomViewModel.perFormLike(questions?.qId,null)
                questions?.qLikeCount = likeCount
                questions?.questionAnswerIsLiked = true
            }
            // Passing the item as a payload lets the adapter redraw part of the row instead of
            // rebinding it fully.
            classRoomAdapter.notifyItemChanged(position,questions)
        }else{
            TOAST(getString(R.string.error_no_internet))
        }
    }

    /**
     * Every status sends the stored "question_id"; the status string chooses which answer or reply
     * extras go along, and any other status adds none.
     */
    internal fun openPostCommentActivity(answer: Questions?,status: String){
        val intent = Intent(activity, PostCommentActivity::class.java)
        intent.putExtra("question_id",preferenceHelper.getString("question_id"))
        when (status) {
            "REPLY_ANS" -> {
                intent.putExtra("ANSWER_ID",answer?.notificationAndAnswerId)
            }
            "EDIT_ANS" -> {
                intent.putExtra("ANSWER_ID",answer?.notificationAndAnswerId)
                intent.putExtra("ANSWER_TEXT",answer?.answer)
                intent.putExtra("answer_image_url",answer?.answerImage)
            }
            "EDIT_REPLY_ANS" -> {
                // A reply edit takes its parent answer id from preferences, as reply rows do not
                // carry it here.
                intent.putExtra("ANSWER_ID",preferenceHelper.getString("ANSWER_ID"))
                intent.putExtra("ANSWER_REPLY_ID",answer?.replyId)
                intent.putExtra("ANSWER_TEXT",answer?.replyAnswer)
                intent.putExtra("answer_image_url",answer?.replyAnswerImage)
            }
        }

        intent.putExtra("INTENT_STATUS",status)
        // Started for a result with OptimizedGiveAnswerActivity's request code; this fragment does
        // not override onActivityResult.
        startActivityForResult(intent,OptimizedGiveAnswerActivity.REQUEST_GIVE_OTHER_THAN_ANSWER)

    }

    /**
     * Maps a notification's type string to a screen, passing the notification's id to it; any
     * other type, including null, is shown as a toast of the raw type.
     */
    private fun openNotificationPage(type: NotificationType?){
        val id = type?.id
        when (type?.type) {
            "gang" -> {
                val intent = Intent(activity, StudyGangProfileActivity::class.java)
                intent.putExtra("GANG_ID_FOR_API_CALL",id)
                startActivity(intent)
            }
            "Question".toLowerCase(Locale.ROOT) -> {
                activity?.let { OptimizedGiveAnswerActivity.openOptimizeAnswerActivity(it, id) }
            }
            "gang_question" -> {
                activity?.let { OptimizedGiveAnswerActivity.openOptimizeAnswerActivity(it, id) }
            }
            "accept", "request" -> {
                activity?.let { MyProfileActivity.openMyProfileActivity(it, id) }
            }
            "elibrary" -> {
                activity?.let { PlayVideoActivity.openPlayVideoActivity(it, id) }
            }
            else -> {
                TOAST(type?.type)
            }
        }
    }

    /**
     * Checks in order: a non-empty conversationId opens the chat, a non-empty
     * notificationAndAnswerId opens the notification target, and anything else is treated as a
     * question.
     */
    override fun wholeCardClicked(questions: Questions?, position: Int) {
        if (questions?.conversationId!=null && questions.conversationId!!.isNotEmpty()){
            updateMessageStatus(questions,position)
            activity?.let { MessageDetailActivity.openMessageDetailActivity(it, questions) }
        }else if(questions?.notificationAndAnswerId!=null && questions.notificationAndAnswerId!!.isNotEmpty()){
            updateNotificationStatus(questions,position)
            openNotificationPage(questions.notificationType)
        }else{

            // Users who have not joined the gang are asked to join before answering
            if (!(questions?.gang?.gangId.isNullOrBlank()) && questions?.gang?.joinStatus!=2
                    && !joinStatusFromGangProfileScreen && activity!=null){
                showDialog(activity!!,
                    getString(R.string.warning),
                    getString(R.string.join_message),
                    getString(R.string.join),
                    object : DialogListener {
                        override fun positiveButtonClicked() {
                            openGangProfile(questions?.gang)
                        }
                    }
                )
            }else{
                activity?.let { OptimizedGiveAnswerActivity.openOptimizeAnswerActivity(it, questions) }
            }
        }
    }

    /**
     * Only status 2 counts as unread; it is reported through commonViewModel and set to 1 locally,
     * while offline taps toast and leave the status unchanged.
     */
    private fun updateNotificationStatus(questions: Questions?, position: Int) {
        if (Api.isInNetwork(activity)){
            if (questions?.notificationStatus == 2){
                val notiID = questions.notificationAndAnswerId
                if (notiID!=null){
                    commonViewModel?.changeNotificationStatus(notiID)
                }
                // Set locally even when the id is null and no request was sent.
                questions.notificationStatus = 1
                classRoomAdapter.notifyItemChanged(position,questions)
            }
        }else{
            TOAST(getString(R.string.error_no_internet))
        }
    }

    private fun openGangProfile(gangData: GangData?){
        StudyGangProfileActivity.openStudyGangProfileActivity(activity!!,gangData)
    }

    /**
     * Only an explicit false is changed; a null messageSeen leaves the row as it is, and offline
     * taps only toast.
     */
    private fun updateMessageStatus(questions: Questions?, position: Int) {
        if (Api.isInNetwork(activity)){
            if (questions?.messageSeen == false){
                // The chat status is updated by the sender's member id; without one, the row is
                // still marked seen locally.
                questions.user?.memberId?.let { commonViewModel?.changeChatStatus(it) }
                questions.messageSeen = true
                classRoomAdapter.notifyItemChanged(position,questions)
            }
        }else{
            TOAST(getString(R.string.error_no_internet))
        }
    }

    override fun gangTitleClicked(gangData: GangData?) {
        // Titles tapped in a list opened from the gang profile screen do nothing.
        if (!joinStatusFromGangProfileScreen)
            openGangProfile(gangData)
    }

    override fun deleteGangQuestion(view: ImageView?, questionID : String?) {
        popupToDelete(view,questionID)
    }

    /**
     * Reuses the answer options menu; only admins see the delete item, retitled as remove post,
     * and confirming it deletes the whole question.
     */
    private fun popupToDelete(view : ImageView?,questionID : String?){
        val popup = PopupMenu(context, view)
        val menu = popup.menu
        popup.menuInflater.inflate(R.menu.menu_answer_option, menu)
        if (isAdmin){
            menu.findItem(R.id.item_delete).isVisible = true
            menu.findItem(R.id.item_delete).title = getString(R.string.remove_post)
        }
        popup.show()
        popup.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.item_delete -> {
                    showDialog(activity!!, getString(R.string.warning), getString(R.string.alert_message_delete),
                        getString(R.string.ok),object : DialogListener {
                            override fun positiveButtonClicked() {
                                deleteQuestion(questionID)
                            }

                        })
                }

            }
            false
        }
    }

}
