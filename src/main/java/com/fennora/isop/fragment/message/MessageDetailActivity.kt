/*
 * Shows a chat conversation with one other member, taken from the intent, and lets the user send
 * messages to that member. onCreate reads the intent, builds the toolbar and view model, requests
 * the first page, attaches observers and the adapter, and registers a local broadcast receiver for
 * incoming chat text. History pages arrive through chatListResponse and go to setAdapterData,
 * which advances currentPage or sets lastPage. The scroll listener and both retry paths reuse
 * loadDataFromApi. Sent and broadcast messages are inserted locally, and the reversed list is
 * scrolled to position 0. AppController.isMessageDetail is raised while the screen is loaded or
 * resumed and cleared in onDestroy.
 */
package com.fennora.isop.fragment.message

import android.app.Notification
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.service.notification.StatusBarNotification
import android.view.KeyEvent
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fennora.isop.MainActivity
import com.fennora.isop.R
import com.fennora.isop.api.ApiHelperImpl
import com.fennora.isop.baseview.BaseActivity
import com.fennora.isop.elibrary.elibrarylist.datasource.Status
import com.fennora.isop.fragment.signinsignup.model.UserData
import com.fennora.isop.helper.Api
import com.fennora.isop.helper.AppController
import com.fennora.isop.helper.AppText
import com.fennora.isop.helper.InfiniteScrollList
import com.fennora.isop.helper.Logger
import com.fennora.isop.helper.PreferenceHelper
import com.fennora.isop.helper.TOAST
import com.fennora.isop.helper.Utils
import com.fennora.isop.helper.gone
import com.fennora.isop.helper.visible
import com.fennora.isop.optimization.questionlist.model.Questions
import com.fennora.isop.retrofit.WebServiceModule
import com.fennora.isop.viewmodelfactory.ViewModelFactory
import kotlinx.android.synthetic.main.activity_specific_message_detail.*

class MessageDetailActivity : BaseActivity(), ChatAdapterCallback {

    private val localBroadcastManager: LocalBroadcastManager by lazy { LocalBroadcastManager.getInstance(this) }
    private var viewModel: MessageDetailActivityViewModel? = null
    // Next page to request; it starts at 1 and setAdapterData raises it only while it is below the
    // server's last_page.
    private var currentPage = 1
    // True while a further page is fetched by scroll or retry; it decides whether an error shows
    // the in-list retry or the full error view, and whether success removes the loading footer.
    private var loading = false
    // Set once currentPage reaches last_page; the scroll listener reads it to stop loading more.
    private var lastPage = false
    private var chat: ChatData? = null
    private var broadcastReceiver: BroadcastReceiver? = null
    private var adapter: ChatAdapter? = null
    private var helper: PreferenceHelper? = null
    // The other member in the conversation; when the intent carries neither extra it stays null
    // and no page is ever requested.
    private var userData: UserData? = null
    private lateinit var notificationManager: NotificationManager

    // helper must exist before getIntentData writes to it and before setupViewModel reads the auth
    // token, and getIntentData must run before initView because the toolbar and the request read
    // userData.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_specific_message_detail)
        helper = PreferenceHelper.getInstance(this)
        notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        getIntentData()
        initView()
        registerChatReceiver()
    }

    // The user attached to a "Question" extra wins; "PROFILE_DATA" is read only when that extra is
    // absent.
    private fun getIntentData() {
        if (intent == null) {
            return
        }
        val question: Questions? =
            intent.getParcelableExtra("Question")
        userData =
            if (question == null) intent.getParcelableExtra<UserData>("PROFILE_DATA") else question.user
        helper?.run {
            putString("SENDER_PROFILE_IMAGE", userData?.profileImage)
        }
    }

    private fun initView() {
        setupToolbar()
        // The view model must exist before loadDataFromApi, since the request goes through
        // viewModel?. and would be skipped if it were null.
        setupViewModel()
        loadDataFromApi()
        observeChatListResponse()
        observeChatResponse()
        allClickListener()
        setAdapter()
    }

    // Asks for 10 messages of page currentPage with the other member and records that member under
    // RECEIVER_ID; with no member id it returns without a request.
    private fun loadDataFromApi() {
        if (userData == null || userData?.memberId == null) {
            return
        }
        if (helper != null) {
            helper?.putString("RECEIVER_ID", userData?.memberId)
        }
        AppController.isMessageDetail = true
        viewModel?.getChatListData(userData?.memberId!!, 10, currentPage)
    }

    private fun observeChatListResponse() {
        // LOADING shows the list and spinner only for the first page, so later pages rely on the
        // footer; ERROR with loading set turns the footer into a retry row, otherwise the whole
        // list is replaced by the error view.
        viewModel?.chatListResponse?.observe(this, { resource ->
            when (resource.status) {
                Status.SUCCESS -> {
                    loadingProgressBar.gone()
                    if (resource.data != null) {
                        setAdapterData(resource.data)
                    }
                }

                Status.LOADING -> {
                    if (currentPage <= 1) {
                        showRecycleViewAndHideErrorView()
                    }
                }

                Status.ERROR -> {
                    if (loading) {
                        adapter?.showRetry(true, resource.message)
                    } else {
                        showErrorView(resource.message)
                    }
                    loading = false
                }

            }
        })
    }


    private fun observeChatResponse() {
        // Only the small progress indicator follows the send; the bubble was already added by
        // sendChatMessage, so an error just shows a toast and the bubble stays.
        viewModel?.chatResponse?.observe(this, { resource ->
            when (resource.status) {
                Status.SUCCESS -> {
                    sendMessageProgress.gone()
                }

                Status.LOADING -> {
                    sendMessageProgress.visible()
                }

                Status.ERROR -> {
                    sendMessageProgress.gone()
                    resource.message?.let { TOAST(this, it) }
                }
            }
        })
    }

    private fun allClickListener() {
        // Enter on key down sends, and returning false lets the key event continue to the field;
        // unlike the send button, this path makes no network check.
        chatText.setOnKeyListener { v, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN) when (keyCode) {
                KeyEvent.KEYCODE_ENTER -> {
                    sendChatMessage()

                }

            }
            false
        }
        buttonSend.setOnClickListener {
            if (Api.isInNetwork(this)) {
                sendChatMessage()
            } else {
                TOAST(this, getString(R.string.error_no_internet))
            }
        }

        ivEmoticon.setOnClickListener {
            TOAST(this, getString(R.string.emoticon_feature))
        }
        // Reloads the current page with loading unset, so a second failure shows the full error
        // view again.
        retryLoadingButton.setOnClickListener {
            showRecycleViewAndHideErrorView()
            loadDataFromApi()
        }
    }

    // Each broadcast on this action carries text in CURRENT_CHAT; it is shown as received from the
    // current partner, not from any sender named in the intent. The receiver is unregistered in
    // onDestroy.
    private fun registerChatReceiver() {
        broadcastReceiver =
            object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    showNotification(
                        intent.getStringExtra("CURRENT_CHAT"),
                        userData?.memberId
                    )
                }
            }
        localBroadcastManager.registerReceiver(
            broadcastReceiver!!,
            IntentFilter(
                "com.current.chat.intent.filter"
            )
        )
    }

    // Blank input shows a prompt; otherwise the trimmed text is sent, the untrimmed text is shown
    // as a "sent" bubble with receiver set to app_userid, and the field is cleared.
    private fun sendChatMessage() {
        val message = chatText.text.toString()
        if (message.isNotBlank()) {
            userData?.memberId?.let {
                viewModel?.sendChatMessage(
                    it,
                    message.trim()
                )
            }
            chat = ChatData()
            chat?.message = message
            chat?.sentReceived = "sent"

            chat?.receiver = UserData(helper?.getString("app_userid"))
            adapter?.chatMessageAdd(chat!!)
            msgListView.scrollToPosition(0)
            chatText.text.clear()
        } else {
            TOAST(this, getString(R.string.enter_message))
        }
    }

    private fun setAdapter() {
        // reverseLayout is true, so position 0 is drawn at the bottom; scrolling to 0 after adding
        // a message brings the newest end into view.
        val linearLayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, true)
        adapter = ChatAdapter(this)
        msgListView?.layoutManager = linearLayoutManager
        msgListView?.adapter = adapter
        msgRefreshLayout.isEnabled = false
        msgListView.setHasFixedSize(true)
        msgListView.setItemViewCacheSize(20)

        msgListView.addOnScrollListener(object :
            InfiniteScrollList() {
            override fun isLastPage(): Boolean {
                return lastPage
            }

            override fun loading(): Boolean {
                return loading
            }

            // The listener's page number is ignored; currentPage, set by setAdapterData, decides
            // which page is fetched.
            override fun onLoadMore(iCurrentPage: Int) {
                loading = true
                loadDataFromApi()
            }
        })
    }

    // With last_page 3, page 1 makes currentPage 2 and adds a footer; after page 3 currentPage
    // stays 3, lastPage becomes true and no footer is added, so loading stops.
    private fun setAdapterData(response: ChatResponse) {
        if (loading) {
            adapter?.removeLoadingFooter()
            loading = false
        }

        adapter?.addAll(response.chatData)
        val totalPages = response.meta.last_page
        if (currentPage < totalPages) {
            currentPage += 1
            adapter?.addLoadingFooter()
        } else {
            lastPage = true
        }
    }

    private fun setupToolbar() {
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        // String.format prints "null" for a missing first or last name.
        toolbar?.title =
            String.format(
                "%s %s",
                userData?.firstName?.let { Utils.capFirstCharacter(it) },
                userData?.lastName?.let { Utils.capFirstCharacter(it) }
            )
        val premium = userData?.premium
        val isMentor = userData?.isMentor
        // The subscription badge is set only when both premium and isMentor are present.
        if (premium != null && isMentor != null) {
            Utils.setSubscribeUser(premium, isMentor, tvSubscribeUser, this)
        }
    }


    private fun setupViewModel() {
        // Without a helper or auth token apiService is null, and the !! below throws
        // NullPointerException.
        val apiService = helper?.authToken?.let { WebServiceModule(it) }?.apiService
        viewModel = ViewModelProvider(
            viewModelStore,
            ViewModelFactory(ApiHelperImpl(apiService!!))
        )[MessageDetailActivityViewModel::class.java]
    }

    private fun showErrorView(message: String?) {
        msgListView.gone()
        loadingProgressBar?.gone()
        errorMessageTextView.visible()
        errorMessageTextView?.text = message
        retryLoadingButton.visible()
    }

    // Builds a "received" bubble whose sender is senderId; the broadcast receiver and the
    // notification sweep both use it.
    private fun showNotification(message: String?, senderId: String?) {
        chat = ChatData()
        chat?.message = message
        chat?.sentReceived = "received"
        chat?.sender = UserData(senderId)
        adapter?.chatMessageAdd(chat!!)
        msgListView.scrollToPosition(0)
    }

    private fun showRecycleViewAndHideErrorView() {
        msgListView.visible()
        loadingProgressBar?.visible()
        errorMessageTextView.gone()
        retryLoadingButton.gone()
    }

    override fun retryPageLoad() {
        adapter?.showRetry(false, null)
        // A page load again, as from the scroll listener, so its answer replaces the footer.
        loading = true
        loadDataFromApi()
    }

    override fun onDestroy() {
        // The flag is cleared before super.onDestroy, and the receiver is unregistered only if it
        // was created.
        AppController.isMessageDetail = false
        super.onDestroy()
        if (broadcastReceiver != null) {
            localBroadcastManager.unregisterReceiver(broadcastReceiver!!)
        }

    }

    // The sweep acts only while isMessageDetail is already true, which loadDataFromApi in onCreate
    // (when a member id exists) or an earlier resume set; the flag is set again afterwards.
    override fun onResume() {
        updateNotificationFromBackground()
        super.onResume()
        AppController.isMessageDetail = true
    }

    // Moves this app's pending chat notifications from the current sender into the conversation.
    private fun updateNotificationFromBackground() {

        if (AppController.isMessageDetail) {
            // Runs only when the stored OTHER_SENDER_ID equals this conversation's member.
            // NotificationManager.getActiveNotifications needs API 23, so older versions instead
            // reload the history from page 1.
            if (userData?.memberId == helper?.getString("OTHER_SENDER_ID")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val array: Array<StatusBarNotification> =
                        notificationManager.activeNotifications
                    Logger.e("activeNotifications", "size " + array.size)
                    for (sbn: StatusBarNotification in array) {
                        // Every active notification of this app whose title is not "Question" has
                        // its text shown as received and is then cancelled by tag and id.
                        if (getString(R.string.package_name) == sbn.packageName) {
                            val extras = sbn.notification.extras
                            val title = extras.getString(Notification.EXTRA_TITLE)
                            if ("Question" != title) {
                                val text = extras.getString(Notification.EXTRA_TEXT)
                                showNotification(text, userData?.memberId)
                                notificationManager.cancel(sbn.tag, sbn.id)
                            }
                        }
                    }
                } else {
                    // Resets paging so the reload starts again from page 1 and the scroll listener
                    // may load further pages.
                    adapter?.clear()
                    currentPage = 1
                    lastPage = false
                    loadDataFromApi()
                }
            }
        }
    }

    companion object {
        /**
         * Only the "Question" extra is set, so getIntentData takes the member from question.user;
         * a null questions makes it look for "PROFILE_DATA" instead.
         */
        fun openMessageDetailActivity(context: Context, questions: Questions?) {
            val intent = Intent(context, MessageDetailActivity::class.java)
            intent.putExtra("Question", questions)
            context.startActivity(intent)
        }
    }

    override fun onBackPressed() {
        // When opened from a notification through the splash flow, MainActivity is started before
        // finishing and the flag is cleared, so later back presses only finish.
        if (AppText.NOTIFICATION_OPEN_FROM_SPLASH) {
            AppText.NOTIFICATION_OPEN_FROM_SPLASH = false
            startActivity(Intent(this, MainActivity::class.java))
        }
        finish()
    }
}
