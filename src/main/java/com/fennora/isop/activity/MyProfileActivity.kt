/*
 * Shows a member's profile, which may be the signed-in user's own, and lets the viewer send or
 * accept a friend request, message a friend, or open their posts, friends and profile image.
 * onCreate reads the profile id from the launching intent, wires the click handlers, builds the
 * view model, starts the profile fetch and then attaches LiveData observers. The profile observer
 * caches the result in userData and fills the views. The click handlers and the friend-request
 * observer read userData at click or delivery time. Until the fetch succeeds it is null, so the
 * friend-only actions refuse.
 */
package com.fennora.isop.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.fennora.isop.MainActivity
import com.fennora.isop.R
import com.fennora.isop.activity.viewmodel.MyProfileActivityViewModel
import com.fennora.isop.api.ApiHelperImpl
import com.fennora.isop.baseview.BaseActivity
import com.fennora.isop.elibrary.elibrarylist.datasource.Resource
import com.fennora.isop.elibrary.elibrarylist.datasource.Status
import com.fennora.isop.fragment.message.MessageDetailActivity
import com.fennora.isop.fragment.signinsignup.model.UserData
import com.fennora.isop.helper.AppText
import com.fennora.isop.helper.PreferenceHelper
import com.fennora.isop.helper.ProgressDialogueUtil
import com.fennora.isop.helper.TOAST
import com.fennora.isop.helper.Utils
import com.fennora.isop.helper.loadImageFromUrl
import com.fennora.isop.optimization.questionlist.model.GeneralResponse
import com.fennora.isop.retrofit.WebServiceModule
import com.fennora.isop.viewmodelfactory.ViewModelFactory
import de.hdodenhof.circleimageview.CircleImageView

class MyProfileActivity : BaseActivity() {

    /**
     * Id of the profile being shown, taken from the "sender_id" extra. It is null when the caller
     * passed none, and then no fetch is started.
     */
    private var profileId: String? = null
    private var helper: PreferenceHelper? = null
    private var progressDialog: ProgressDialogueUtil? = null
    private var viewModel: MyProfileActivityViewModel? = null
    /**
     * Latest fetched profile. handleFriendRequest also mutates its friendStatus, so later friend
     * checks see the accepted state without a refetch.
     */
    private var userData: UserData? = null

    private fun btnMessageClicked() {
        findViewById<Button>(R.id.btnMessage)?.setOnClickListener {
            // friendStatus is compared as a string against the FriendStatus constant. A null
            // userData compares unequal, so the toast is shown.
            if (userData?.friendStatus == FriendStatus.FRIENDS.status) {
                val intent = Intent(this, MessageDetailActivity::class.java)
                intent.putExtra("PROFILE_DATA", userData)
                startActivity(intent)
            } else {
                TOAST(getString(R.string.must_be_friend))
            }
        }
    }

    // The own profile or a friend's profile may be browsed further
    private fun canViewQuestionAndPoint(): Boolean {
        // Both sides may be null. Kotlin's == on String? treats two nulls as equal, so a missing
        // id and a missing stored user id count as the own profile.
        if (profileId == helper?.getString("app_userid")) {
            return true
        } else {
            if (userData?.friendStatus == FriendStatus.FRIENDS.status) {
                return true
            }
        }
        return false
    }

    private fun friendLayoutClicked() {
        findViewById<RelativeLayout>(R.id.r1FriendLayout).setOnClickListener {
            if (canViewQuestionAndPoint()) {
                val intent = Intent(this, MyFriendListActivity::class.java)
                intent.putExtra("sender_id", profileId)
                startActivity(intent)
            } else {
                TOAST(getString(R.string.must_be_friend_to_view_question))
            }
        }
    }

    private fun friendRequestAcceptObserver() {
        viewModel?.friendRequestData?.observe(this, Observer {
            handleFriendRequest(it)
        })

    }

    /**
     * Handles the result of a send or accept request. On success, the branch is picked from the
     * friendStatus held before the request, which tells whether it was a send or an accept.
     */
    private fun handleFriendRequest(it: Resource<GeneralResponse>) {
        it?.let { resource ->
            when (resource.status) {
                Status.SUCCESS -> {
                    progressDialog?.dismissDialogue()
                    resource.data?.message?.let { message ->
                        if (FriendStatus.NOT_FRIEND.status == userData?.friendStatus) {
                            findViewById<Button>(R.id.btnAddFriend).apply {
                                text = getString(R.string.pending)
                                isEnabled = false
                            }
                        } else if (FriendStatus.FRIEND_REQUEST_RECEIVED.status == userData?.friendStatus) {
                            findViewById<Button>(R.id.btnAddFriend).apply {
                                text = getString(R.string.friend)
                                userData?.friendStatus = FriendStatus.FRIENDS.status
                                isEnabled = false
                            }
                        }
                        // The server message is toasted only when it is non-null. A success with a
                        // null message leaves the button unchanged.
                        TOAST(message)
                    }
                }

                Status.LOADING -> {
                    progressDialog?.showDialogue()
                }

                Status.ERROR -> {
                    progressDialog?.dismissDialogue()
                    it.message?.let { error -> TOAST(error) }
                }
                else -> {}
            }
        }
    }

    private fun getIntentData() {
        intent?.let {
            // The same "sender_id" key is written by openMyProfileActivity and read here.
            profileId = it.getStringExtra("sender_id")
        }
    }

    // No add-friend section on the user's own profile
    private fun hideLayoutAdd() {
        if (profileId.equals(helper?.getString("app_userid"))) {
            findViewById<RelativeLayout>(R.id.layoutAdd)?.visibility = View.GONE
        }
    }

    /**
     * Runs before setupViewModel. The listeners only touch viewModel and userData when clicked, so
     * nothing here needs the fetched data yet.
     */
    private fun initView() {
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            onBackPressed()
        }
        hideLayoutAdd()
        btnMessageClicked()
        postLayoutClicked()
        friendLayoutClicked()
        r1FriendLayoutClicked()
    }

    private fun postLayoutClicked() {
        findViewById<RelativeLayout>(R.id.r1PostLayout).setOnClickListener {
            if (canViewQuestionAndPoint()) {
                val intent = Intent(this, MyPersonalPostActivity::class.java)
                intent.putExtra("sender_id", profileId)
                startActivity(intent)
            } else {
                TOAST(getString(R.string.must_be_friend_to_view_question))
            }
        }
    }

    private fun profileImageClicked(imageUrl: String) {
        if (imageUrl.isNotEmpty()) {
            val intent = Intent(this, GalleryActivity::class.java)
            intent.putExtra("POSTED_IMAGE_URL", imageUrl)
            startActivity(intent)
        }
    }

    private fun r1FriendLayoutClicked() {
        findViewById<RelativeLayout>(R.id.r1FriendLayout).setOnClickListener {
            val intent = Intent(this, MyFriendListActivity::class.java)
            intent.putExtra("member_id", profileId)
            startActivity(intent)
        }
    }

    /**
     * Sets the add-friend button from the profile's friend status. FRIENDS and FRIEND_REQUEST_SENT
     * give a disabled button. NOT_FRIEND and FRIEND_REQUEST_RECEIVED attach a click that calls the
     * server with "send" or "accept". Any other status leaves the button as the layout defines it.
     */
    private fun setButtonData(friendStatus: String?, memberId: String) {
        if (friendStatus == FriendStatus.FRIENDS.status) {
            findViewById<Button>(R.id.btnAddFriend).apply {
                text = getString(R.string.friend)
                isEnabled = false
            }
        } else if (friendStatus == FriendStatus.NOT_FRIEND.status) {
            findViewById<Button>(R.id.btnAddFriend).setOnClickListener {
                // The result comes back through friendRequestData and is handled in
                // handleFriendRequest.
                viewModel?.sendAcceptFriendRequest(memberId, "send")
            }
        } else if (friendStatus == FriendStatus.FRIEND_REQUEST_SENT.status) {
            findViewById<Button>(R.id.btnAddFriend).apply {
                text = getString(R.string.pending)
                isEnabled = false
            }
        } else if (friendStatus == FriendStatus.FRIEND_REQUEST_RECEIVED.status) {
            findViewById<Button>(R.id.btnAddFriend).apply {
                text = getString(R.string.confirm_friend)
                setOnClickListener {
                    viewModel?.sendAcceptFriendRequest(memberId, "accept")
                }
            }
        }
    }

    /**
     * Fills every profile view from one UserData. The name is joined with a space, so for example
     * "Ann" and "Lee" show as "Ann Lee".
     */
    private fun setInfo(userData: UserData) {
        findViewById<TextView>(R.id.txtFullNameTitle).text =
            String.format("%s %s", userData.firstName, userData.lastName)
        findViewById<TextView>(R.id.txtAbout).text = userData.aboutYourSelf
        findViewById<TextView>(R.id.txtQualification).text = userData.qualification
        findViewById<TextView>(R.id.txtSchoolName).text = userData.school
        findViewById<TextView>(R.id.txtEmail).text = userData.email
        // points is a number and is converted to text. friends and posts are assigned as they are.
        findViewById<TextView>(R.id.tvPoint).text = userData.points.toString()
        findViewById<TextView>(R.id.tvFriend).text = userData.friends
        findViewById<TextView>(R.id.tvPost).text = userData.posts
        var star = userData.star
        setRatingBar(star, findViewById(R.id.userRating))
        val profileImage = userData.profileImage
        // premium and isMentor must be non-null in the response, since each null value throws
        // here. A null or empty image URL just skips loading and the click handler.
        if (!profileImage.isNullOrEmpty()) {
            findViewById<CircleImageView>(R.id.profileImage)
                .loadImageFromUrl(userData.profileImage!!)
            findViewById<CircleImageView>(R.id.profileImage).setOnClickListener {
                profileImageClicked(userData.profileImage!!)
            }
        }
        Utils.setSubscribeUser(
            userData.premium!!,
            userData.isMentor!!,
            findViewById(R.id.tvSubscribeUser),
            this
        )

        // The friend button is set up only when memberId is present. The request uses memberId,
        // not profileId.
        userData.memberId?.let { setButtonData(userData.friendStatus, it) }

    }

    private fun setRatingBar(star: Int, view: RatingBar) {
        Utils.setRating(star, view)
    }

    private fun setupObserver() {
        userDataObserver()
        friendRequestAcceptObserver()
    }

    private fun setupViewModel() {
        // helper must already be set, which onCreate does first. The auth token must be non-null,
        // or the !! throws before any view model exists.
        viewModel = ViewModelProvider(
            this,
            ViewModelFactory(
                ApiHelperImpl(
                    WebServiceModule(helper?.authToken!!).apiService
                )
            )
        ).get(MyProfileActivityViewModel::class.java)
    }

    private fun userDataObserver() {
        // Observing with the activity as owner means updates stop after it is destroyed. When it
        // is attached, the observer receives the latest value already posted.
        viewModel?.userData?.observe(this, Observer {
            it?.let { resource ->
                when (resource.status) {
                    Status.SUCCESS -> {
                        progressDialog?.dismissDialogue()
                        resource.data?.let { userData ->
                            this.userData = userData
                            setInfo(userData)
                        }

                    }

                    Status.LOADING -> {
                        // The same dialog instance is shown on LOADING and dismissed on SUCCESS or
                        // ERROR by both observers.
                        progressDialog?.showDialogue()
                    }

                    Status.ERROR -> {
                        progressDialog?.dismissDialogue()
                        it.message?.let { error -> TOAST(error) }
                    }
                    else -> {}
                }
            }
        })

    }

    /**
     * Used by the toolbar navigation as well as the system back button.
     */
    override fun onBackPressed() {
        // Opened from a notification at launch: go back to the main screen
        if (AppText.NOTIFICATION_OPEN_FROM_SPLASH) {
            // The flag is shared app-wide. Clearing it first means only the first back press after
            // a notification launch opens MainActivity, and later ones just finish.
            AppText.NOTIFICATION_OPEN_FROM_SPLASH = false
            startActivity(Intent(this, MainActivity::class.java))
        }
        finish()
    }

    companion object {
        /**
         * Entry point for callers. A null senderId is passed through, which leaves profileId null
         * and skips the fetch.
         */
        fun openMyProfileActivity(context: Context, senderId: String?) {
            val intent = Intent(context, MyProfileActivity::class.java)
            intent.putExtra("sender_id", senderId)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_profile)
        helper = PreferenceHelper.getInstance(this)
        // Must run before initView and the fetch, which both depend on profileId.
        getIntentData()
        progressDialog = ProgressDialogueUtil.getInstance(this)
        initView()
        setupViewModel()
        // The fetch is started before the observers are attached. Because LiveData hands the
        // latest value to a new observer, a result posted in between is still delivered.
        profileId?.let { viewModel?.fetchProfileDetail(it) }
        setupObserver()

    }
}
