/*
 * Runs the main signed-in screen: a toolbar, a navigation drawer with a profile header, and a
 * content frame whose fragment is swapped by drawer items, header taps and dashboard icon
 * callbacks. onCreate wires things in a fixed order: preferences and badges, then the view model,
 * toolbar, header (which assigns headerLayout), default fragment (which assigns fm), drawer menu,
 * header data, then LiveData observers for logout, counts and profile data. Otto bus handlers
 * change the stored point total by two, or trigger a profile refetch that the user data observer
 * writes back to preferences. After each navigation setTitle picks the toolbar title from
 * whichever fragment then occupies contentFrame. Back presses return to the dashboard first, and a
 * further press exits.
 */
package com.fennora.isop

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.drawable.ScaleDrawable
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import com.fennora.isop.activity.CareerCounselingActivity
import com.fennora.isop.activity.MyFriendListActivity
import com.fennora.isop.activity.MyProfileActivity
import com.fennora.isop.activity.NoticeBoardActivity
import com.fennora.isop.activity.SearchActivity
import com.fennora.isop.activity.SettingsActivity
import com.fennora.isop.activity.SignInSignUpActivity
import com.fennora.isop.activity.viewmodel.MainActivityViewModel
import com.fennora.isop.api.ApiHelperImpl
import com.fennora.isop.baseview.BaseActivity
import com.fennora.isop.baseview.BaseFragment
import com.fennora.isop.customviews.RoundedLetterView
import com.fennora.isop.dashboard.fragment.DashboardFragment
import com.fennora.isop.drawer.DashBoardIconClickListener
import com.fennora.isop.elibrary.elibrarylist.datasource.Status
import com.fennora.isop.elibrary.elibrarylist.ui.LibraryListFragment
import com.fennora.isop.fragment.ClassRoomTabFragment
import com.fennora.isop.fragment.EditProfileFragment
import com.fennora.isop.fragment.TopFiveUserFragment
import com.fennora.isop.helper.Api
import com.fennora.isop.helper.AppText
import com.fennora.isop.helper.Logger
import com.fennora.isop.helper.PreferenceHelper
import com.fennora.isop.helper.ProgressDialogueUtil
import com.fennora.isop.helper.Utils
import com.fennora.isop.helper.eventbus.BusProvider
import com.fennora.isop.helper.eventbus.DecreasePointEvent
import com.fennora.isop.helper.eventbus.SwitchTabAfterQuestionPost
import com.fennora.isop.helper.eventbus.UpdateHeaderLayout
import com.fennora.isop.helper.eventbus.UpdatePointEvent
import com.fennora.isop.helper.getDrawableCompat
import com.fennora.isop.helper.loadImageFromUrl
import com.fennora.isop.helper.FragmentHelperKt.openFragment
import com.allenliu.badgeview.BadgeFactory
import com.allenliu.badgeview.BadgeView
import com.fennora.isop.social.sociallogin.GoogleNetwork
import com.fennora.isop.helper.setBadgeCount
import com.fennora.isop.optimization.questionlist.ui.OptimizeClassRoomFragment
import com.fennora.isop.retrofit.WebServiceModule
import com.fennora.isop.social.facebook.FbConnectHelper
import com.fennora.isop.studygang.fragment.StudyGangFragment
import com.fennora.isop.viewmodelfactory.ViewModelFactory
import com.google.android.material.navigation.NavigationView
import com.squareup.otto.Subscribe
import de.hdodenhof.circleimageview.CircleImageView
import com.fennora.isop.helper.TOAST

class MainActivity : BaseActivity(), DashBoardIconClickListener {

    /**
     * Preference keys for the stay-logged-in choice and the login flag; onBackPressed reads the
     * first and may reset the second.
     */
    companion object {
        const val PREFS_STAY_LOGIN = "prefs_stay_login"
        const val IS_LOGIN = "is_login"
    }

    private var bus = BusProvider.getInstance()
    /**
     * Assigned by navigationHeaderSetUp; every header helper, count update and point handler reads
     * it, so none of them may run before that call in onCreate.
     */
    private lateinit var headerLayout: View
    /**
     * Read from the launching intent; when true the first fragment is the classroom tabs instead
     * of the dashboard.
     */
    private var isFromGallery = false
    /**
     * Built once with the activity, so every header message tap passes this same fragment object
     * to openFragment rather than a new one.
     */
    private val messagesFragment = OptimizeClassRoomFragment.newInstance(
        false, "chat", "",
        false, false, "", "MESSAGE"
    )
    private val notificationFragment = OptimizeClassRoomFragment.newInstance(
        false, "notifications", "",
        false, false, "", "notifications"
    )
    /**
     * The same instance is used by the Home drawer item, the default launch and the back-press
     * return.
     */
    private val dashboardFragment = DashboardFragment()
    /**
     * Created in onCreate and unbound when the matching header item is tapped; the count updaters
     * dereference these with !!, so they must exist before any count arrives.
     */
    private var badgeMessageView: BadgeView? = null
    private var badgeNotificationView: BadgeView? = null
    /**
     * Assigned only in setFirstFeatureFragment; until then every fm?. call does nothing.
     */
    private var fm: FragmentManager? = null
    private var helper: PreferenceHelper? = null
    private var progressDialog: ProgressDialogueUtil? = null
    private var viewModel: MainActivityViewModel? = null
    /**
     * Set by a back press that returns to the dashboard, or for two seconds after the exit toast;
     * any back press while it is true exits.
     */
    private var doubleBackToExitPressedOnce = false

    /**
     * Taps on the header notification area close the drawer, show the shared notification
     * fragment, unbind the notification badge and pass the notifications string to setTitle, which
     * applies it because that fragment is an OptimizeClassRoomFragment.
     */
    private fun clickHeaderNotificationLayout() {
        val notificationLayout: RelativeLayout? =
            headerLayout.findViewById(R.id.headerNotificationLayout)
        notificationLayout?.setOnClickListener {
            findViewById<DrawerLayout>(R.id.drawerLayout)?.closeDrawers()
            fm?.beginTransaction()?.let {
                openFragment(
                    it,
                    notificationFragment,
                    R.id.contentFrame,
                    getString(R.string.title_notifications)
                )
            }
            badgeNotificationView?.unbind()
            setTitle(getString(R.string.title_notifications))
        }
    }

    // handle on navigation item clicked
    private fun clickNavigationView(view: NavigationView?) {
        // Each selection checks the item and reports it handled. Items that yield a fragment swap
        // contentFrame and refresh the title; items that start an activity, share, open settings
        // or log out leave fragment null, so the frame and title stay as they are.
        view?.setNavigationItemSelectedListener { item: MenuItem ->
            item.isChecked = true
            var fragment: BaseFragment? = null
            when (item.itemId) {
                R.id.drawer_menu_Home -> fragment = dashboardFragment

                R.id.drawer_menu_classroom -> {
                    // The global is set before the fragment is built; dashBoardIconClicked opens
                    // the same ClassRoomTabFragment class with this global set to either the
                    // classroom or the IT string.
                    AppText.CLASS_ROOM_TYPE = getString(R.string.classroom)
                    fragment = ClassRoomTabFragment()
                }

                R.id.drawer_menu_cc -> startActivity(
                    Intent(
                        this@MainActivity,
                        CareerCounselingActivity::class.java
                    )
                )

                // find friends
                R.id.drawer_menu_browse_friend -> {
                    val intent = Intent(this@MainActivity, MyFriendListActivity::class.java)
                    // Passes the stored app_userid as member_id for the friend list.
                    intent.putExtra(
                        "member_id",
                        helper?.getString("app_userid")
                    )
                    startActivity(intent)
                    fragment = null
                }

                R.id.drawer_menu_notice -> startActivity(
                    Intent(
                        this@MainActivity,
                        NoticeBoardActivity::class.java
                    )
                )

                R.id.drawer_menu_invite -> {
                    // Invite produces no fragment, so it closes the drawer itself instead of
                    // relying on the block below.
                    findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawers()
                    Utils.shareApp(this@MainActivity)
                }

                R.id.drawer_menu_setting -> {
                    openSettingActivity()
                    fragment = null
                }
                R.id.drawer_menu_signout -> {
                    doLogout()
                    fragment = null
                }
            }
            // Only a non-null fragment reaches here; setTitle is called with its default argument
            // because the title is resolved from the fragment's type.
            fragment?.let {
                findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawers()
                fm?.beginTransaction()?.let { ft ->
                    openFragment(ft, it, R.id.contentFrame, it.javaClass.simpleName)
                }
                setTitle()
            }
            return@setNavigationItemSelectedListener true
        }
    }

    /**
     * Signs out of the social provider stored under SOCIAL_PROVIDER ("facebook" or "google"; any
     * other value skips this), then asks the view model to delete the FCM token. Local preferences
     * are cleared only later, when observeLogoutResponse sees SUCCESS or ERROR.
     */
    private fun doLogout() {
        when (helper?.getString("SOCIAL_PROVIDER")) {
            "facebook" -> {
                val fb = FbConnectHelper(this@MainActivity, null)
                fb.fbSignOut()
            }

            "google" -> {
                GoogleNetwork.create(getString(R.string.google_server_client_id), this@MainActivity)
                    .signOut(this@MainActivity)
            }
        }
        // With no stored FCM token no logout request is made, and nothing on this path reaches
        // forceLogout.
        val fcmToken = helper?.getString("FCM_TOKEN")
        fcmToken?.let {
            viewModel?.logoutFromApp(it)
        }
    }

    /**
     * Binds the hamburger toggle to the toolbar and drawer, syncs its icon with the drawer state,
     * then inflates the drawer menu and attaches the item listener.
     */
    private fun drawerLayoutSetup() {
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawerLayout)
        val mDrawerToggle = ActionBarDrawerToggle(
            this@MainActivity, drawerLayout,
            findViewById<Toolbar>(R.id.toolbar), R.string.app_name, R.string.app_name
        )
        drawerLayout?.addDrawerListener(mDrawerToggle)
        mDrawerToggle.syncState()
        val navigationView = findViewById<NavigationView>(R.id.navigationView)
        navigationView.inflateMenu(R.menu.drawer_menu_agent)

        clickNavigationView(navigationView)
    }

    private fun editProfileSetDrawable() {
        val editIcon = ContextCompat.getDrawable(this, R.drawable.edit_icon)
        // ScaleDrawable.drawable returns the wrapped edit icon itself; the drawn size comes from
        // the setBounds call below.
        val drawable = ScaleDrawable(
            editIcon, 0,
            Utils.dpFromPx(this, 25f), Utils.dpFromPx(this, 25f)
        ).drawable
        // setCompoundDrawables uses the drawable's existing bounds, so this fixes the icon at 25
        // dp square converted to pixels; without it the icon has empty bounds and is not visible.
        drawable?.setBounds(
            0, 0,
            Utils.pxFromDp(this, 25f).toInt(),
            Utils.pxFromDp(this, 25f).toInt()
        )
        headerLayout.findViewById<TextView>(R.id.tvEditProfile)
            ?.setCompoundDrawables(drawable, null, null, null)
        headerLayout.findViewById<TextView>(R.id.tvEditProfile)?.isClickable = true
        // Each tap builds a fresh EditProfileFragment; setTitle then takes its title from the
        // EditProfileFragment branch.
        headerLayout.findViewById<TextView>(R.id.tvEditProfile)?.setOnClickListener {
            findViewById<DrawerLayout>(R.id.drawerLayout)?.closeDrawers()
            fm?.beginTransaction()?.let {
                val editProfileFragment = EditProfileFragment()
                openFragment(
                    it, editProfileFragment, R.id.contentFrame,
                    getString(R.string.edit_profile)
                )
            }
            setTitle()
        }
    }

    /**
     * Force logout.
     */
    private fun forceLogout() {
        helper?.deletePreferences()
        val intent = Intent(this@MainActivity, SignInSignUpActivity::class.java)
        startActivity(intent)
        finish()
    }

    private fun getIntentData() {
        // Defaults to false when the extra is absent.
        isFromGallery = intent.getBooleanExtra("posted_from_gallery", false)
    }

    // onHeader Msg Layout Click
    private fun headerMsgLayoutClick() {
        // Same pattern as the notification tap: close drawer, show the shared messages fragment,
        // unbind the message badge, and hand the message title to setTitle.
        val msgLayout: RelativeLayout? = headerLayout.findViewById(R.id.headerMsgLayout)
        msgLayout?.setOnClickListener {
            findViewById<DrawerLayout>(R.id.drawerLayout)?.closeDrawers()
            fm?.beginTransaction()?.let {
                openFragment(it, messagesFragment, R.id.contentFrame, getString(R.string.title_message))
            }
            badgeMessageView?.unbind()
            setTitle(getString(R.string.title_message))
        }
    }

    /**
     * NavigationView header set up.
     */
    private fun navigationHeaderSetUp() {
        // Inflating the header assigns headerLayout, which the five setup calls that follow depend
        // on; they attach drawables and listeners only, and setData fills the text later.
        val navigationView = findViewById<NavigationView>(R.id.navigationView)
        headerLayout = navigationView.inflateHeaderView(R.layout.drawer_header_layout_modified)
        profileImageClickEvent()
        userPointSetDrawable()
        editProfileSetDrawable()
        headerMsgLayoutClick()
        clickHeaderNotificationLayout()
    }

    /**
     * On SUCCESS both counts go to the header badges; LOADING and ERROR leave the badges as they
     * are. A zero count does not clear an existing badge, because the update methods act only on
     * positive counts.
     */
    private fun observeCountResponse() {
        viewModel?.countData?.observe(this) {
            when (it.status) {
                Status.SUCCESS ->
                    it.data?.let { data ->
                        updateMsgCount(data.messageCount)
                        updateNotificationCount(data.notificationCount)
                    }

                Status.LOADING -> {}
                Status.ERROR -> {}
            }
        }
    }

    /**
     * LOADING shows the progress dialog; SUCCESS and ERROR both end in forceLogout, so the user is
     * signed out locally whether or not the server call succeeded, and ERROR also toasts its
     * message.
     */
    private fun observeLogoutResponse() {
        viewModel?.deleteFcmToken?.observe(this) {
            when (it.status) {
                Status.SUCCESS -> {
                    progressDialog?.dismissDialogue()
                    forceLogout()
                }
                Status.LOADING -> progressDialog?.showDialogue()
                Status.ERROR -> {
                    forceLogout()
                    progressDialog?.dismissDialogue()
                    // ERROR results must carry a message here, since !! throws on null.
                    TOAST(this, it.message!!)
                }
            }
        }

    }

    private fun openSettingActivity() {
        val intent = Intent(this@MainActivity, SettingsActivity::class.java)
        startActivity(intent)
    }

    /**
     * Profile image click event.
     */
    private fun profileImageClickEvent() {
        // Opens the profile screen for the stored app_userid.
        headerLayout.findViewById<CircleImageView>(R.id.profileImage)
            .setOnClickListener {
                MyProfileActivity.openMyProfileActivity(
                    this@MainActivity,
                    helper?.getString("app_userid")
                )
            }
    }

    /**
     * Set data.
     */
    private fun setData() {
        // A null stored rank is printed by %s as "null".
        val tvMyRank = headerLayout.findViewById<TextView>(R.id.navigationViewHeaderRank)
        tvMyRank?.text =
            String.format(
                " My Rank : %s",
                helper?.getString("my_rank")
            )

        updateProfileSection()
        setRating(headerLayout.findViewById(R.id.userRating))
        setSubscribeUser()
        // The result arrives through countData; observeCountResponse is registered after this call
        // in onCreate, and LiveData hands the latest value to an observer when it starts
        // observing.
        viewModel?.getCountData()
    }

    /**
     * load default fragment
     */
    private fun setFirstFeatureFragment() {
        // The only assignment of fm.
        fm = supportFragmentManager
        val ft = fm?.beginTransaction()
        // The gallery branch commits the transaction begun above with a plain replace; the
        // dashboard branch begins its own transaction through openFragment.
        if (isFromGallery) {
            AppText.CLASS_ROOM_TYPE = getString(R.string.classroom)
            ft?.apply {
                replace(R.id.contentFrame, ClassRoomTabFragment())
                commit()
            }
        } else {
            // set dashboard as default fragment
            fm?.beginTransaction()?.let {
                openFragment(it, dashboardFragment, R.id.contentFrame)
            }
        }
        // Runs on both branches, so the title matches whichever fragment was placed.
        setTitle()
    }

    //set  Rating
    private fun setRating(userRating: RatingBar?) {
        // Utils.setRating is called only when both the stored APP_USER_STAR value and the rating
        // bar are non-null.
        val appUserRate =
            helper
                ?.getInt("APP_USER_STAR")
        appUserRate?.let {
            userRating?.let { ratingBar ->
                Utils.setRating(it, ratingBar)
            }
        }
    }

    /**
     * set Subscribe user.
     */
    private fun setSubscribeUser() {
        // The premium and mentor flags default to false; the !! below throws if either result is
        // null, for example when helper is unset.
        val isSubscribeUser = helper?.getBoolean(
            "APP_USER_PREMIUM",
            false
        )
        val isMentor = helper?.getBoolean("APP_USER_MENTOR", false)
        val userProfileType = headerLayout.findViewById<RoundedLetterView>(R.id.tvSubscribeUser)
        Utils.setSubscribeUser(isSubscribeUser!!,isMentor!!,
            userProfileType,this@MainActivity )
    }

    /**
     * Posts the lookup 200 ms later and then reads the fragment in contentFrame at that moment
     * rather than at call time. Only the OptimizeClassRoomFragment branch uses toolbarTitle: a
     * header message tap passes title_message, the shared messagesFragment matches that branch, so
     * that string becomes the title. Other types get a fixed string, and unmatched ones show their
     * class simple name, with app_name if that assignment throws.
     */
    private fun setTitle(
        toolbarTitle: String? = ""
    ) {
        Handler().postDelayed({
            when (val fragment = fm?.findFragmentById(R.id.contentFrame)) {
                is ClassRoomTabFragment -> {
                    findViewById<Toolbar>(R.id.toolbar)?.title =
                        getString(R.string.classroom)
                }
                is DashboardFragment -> {
                    findViewById<Toolbar>(R.id.toolbar)?.title =
                        getString(R.string.app_name)
                }
                is TopFiveUserFragment -> {
                    findViewById<Toolbar>(R.id.toolbar)?.title =
                        getString(R.string.top_five_user)
                }

                is LibraryListFragment -> {
                    findViewById<Toolbar>(R.id.toolbar)?.title =
                        getString(R.string.e_library)
                }

                is StudyGangFragment -> {
                    findViewById<Toolbar>(R.id.toolbar)?.title =
                        getString(R.string.study_gang)
                }

                is OptimizeClassRoomFragment -> {
                    findViewById<Toolbar>(R.id.toolbar).title =
                        toolbarTitle
                }

                is EditProfileFragment -> {
                    findViewById<Toolbar>(R.id.toolbar).title =
                        getString(R.string.edit_profile)
                }
                else -> {
                    try {
                        findViewById<Toolbar>(R.id.toolbar)?.title = fragment?.javaClass?.simpleName

                    } catch (e: Exception) {
                        findViewById<Toolbar>(R.id.toolbar)?.setTitle(R.string.app_name)
                    }
                }
            }
        }, 200)
    }

    /**
     * Compares the token last sent (FCM_TOKEN) with UPDATED_FCM_TOKEN. Example: stored "a",
     * updated "b": FCM_TOKEN becomes "b" and saveFcmToken("b", authToken) is called; on the next
     * resume both match and only a log line is written. The preference is overwritten before the
     * request, whatever its outcome.
     */
    private fun setUpFirebase() {
        if (helper?.getString("FCM_TOKEN") !=
            helper?.getString("UPDATED_FCM_TOKEN")
        ) {
            helper?.putString("FCM_TOKEN", helper?.getString("UPDATED_FCM_TOKEN"))
            viewModel?.let {
                it.saveFcmToken(
                    helper?.getString("FCM_TOKEN")!!,
                    helper?.getAuthToken()!!
                )
            }
        } else {
            Logger.e(
                "FireBaseToken",
                helper?.getString("FCM_TOKEN")
            )
        }

    }

    /**
     * The API service is built from the stored auth token; with no token apiService is null and
     * ApiHelperImpl(apiService!!) throws, so this activity needs a signed-in user.
     * ViewModelProvider over this activity's store returns the same MainActivityViewModel across
     * configuration changes.
     */
    private fun setupViewModel() {
        val viewModelStore = this.viewModelStore
        val apiService = helper?.getAuthToken()?.let {
            WebServiceModule(it).apiService
        }

        val apiHelper = ApiHelperImpl(apiService!!)
        val factory = ViewModelFactory(apiHelper)
        viewModel = ViewModelProvider(viewModelStore, factory)[MainActivityViewModel::class.java]
    }

    /**
     * Toolbar setup.
     */
    private fun toolbarSetup() {
        // Only action_settings has an effect, yet every item click is reported as handled.
        setSupportActionBar(findViewById(R.id.toolbar))
        findViewById<Toolbar>(R.id.toolbar)?.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.action_settings -> {
                    openSettingActivity()
                }
            }

            return@setOnMenuItemClickListener true
        }
    }

    // update Msg count
    private fun updateMsgCount(msgCount: Int) {
        // Only positive counts are applied, always to the badge view created in onCreate.
        if (msgCount > 0) {
            val view = headerLayout.findViewById<ImageView>(R.id.msgIcon)
            view?.let {
                it.setBadgeCount(msgCount, badgeMessageView!!)
            }
        }
    }

    // update Notification count
    private fun updateNotificationCount(notificationCount: Int) {
        if (notificationCount > 0) {
            val view = headerLayout.findViewById<ImageView>(R.id.notificationIcon)
            view?.let {
                it.setBadgeCount(notificationCount, badgeNotificationView!!)
            }
        }
    }

    /**
     * Update profile section.
     */
    @SuppressLint("SetTextI18n")
    private fun updateProfileSection() {
        // Shows the stored point total as, for example, 40 → "40 Points", and joins the stored
        // first and last name with a space.
        val points = helper?.getInt("point")
        headerLayout.findViewById<TextView>(R.id.userPoints)?.text = "$points Points"
        headerLayout.findViewById<TextView>(R.id.nvHeaderUserTv)?.text =
            String.format(
                "%s %s",
                helper?.getString("APP_USER_FIRST_NAME"),
                helper?.getString("APP_USER_LAST_NAME")
            )
        val profileImageName = helper?.getString(
            "login_profile_image_name",
            "N/A"
        )
        // The image loads only when the stored name is non-empty; the value is read a second time
        // for the call.
        if (profileImageName?.isNotEmpty()!!) {
            loadImageFromUrl(
                helper?.getString("login_profile_image_name", "N/A")!!,
                headerLayout.findViewById<CircleImageView>(R.id.profileImage)
            )
        }
    }

    /**
     * User data observer.
     */
    private fun userDataObserver() {
        // On SUCCESS the fetched profile is written to preferences via setUserData and the header
        // is redrawn from those preferences; ERROR toasts its message. updateHeaderLayoutData
        // starts the fetch whose result lands here.
        viewModel?.userData?.observe(this) {
            when (it.status) {

                Status.SUCCESS -> {
                    it.data?.let { data ->
                        helper?.setUserData(data)
                        updateProfileSection()
                    }
                }

                Status.LOADING -> {

                }

                Status.ERROR -> {
                    it.message?.let { msg ->
                        TOAST(this, msg)
                    }
                }
            }

        }
    }

    /*
    *  User point set drawable
    * */
    private fun userPointSetDrawable() {
        //UserPoint Section
        val drawable = getDrawableCompat(
            R.drawable.coin
        )
        // Same explicit-bounds rule as the edit icon: the coin is drawn 30 dp square in pixels
        // beside the points text.
        drawable?.setBounds(
            0, 0,
            Utils.pxFromDp(this, 30f).toInt(),
            Utils.pxFromDp(this, 30f).toInt()
        )
        headerLayout.findViewById<TextView>(R.id.userPoints)
            ?.setCompoundDrawables(drawable, null, null, null)
        headerLayout.findViewById<TextView>(R.id.userPoints)?.isClickable = true
        // Tapping the points opens TopFiveUserFragment in contentFrame and refreshes the title.
        headerLayout.findViewById<TextView>(R.id.userPoints)?.setOnClickListener {
            findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawers()
            fm?.beginTransaction()?.let {
                val fragment = TopFiveUserFragment.newInstance()
                openFragment(it, fragment, R.id.contentFrame, getString(R.string.top_five))
            }
            setTitle()
        }
    }

    /**
     * Ids 0 to 3 swap contentFrame; 0 and 1 both open ClassRoomTabFragment and differ only in the
     * CLASS_ROOM_TYPE value set beforehand (classroom versus IT string); 4 and 5 start activities.
     * Any other id changes nothing, yet setTitle still runs.
     */
    override fun dashBoardIconClicked(id: Int) {
        when (id) {
            0 -> {
                AppText.CLASS_ROOM_TYPE = getString(R.string.classroom)
                fm?.beginTransaction()?.let {
                    openFragment(
                        it,
                        ClassRoomTabFragment(),
                        R.id.contentFrame,
                        getString(R.string.classroom)
                    )
                }
            }
            1 -> {
                AppText.CLASS_ROOM_TYPE = getString(R.string.it)
                fm?.beginTransaction()?.let {
                    openFragment(
                        it,
                        ClassRoomTabFragment(),
                        R.id.contentFrame,
                        getString(R.string.classroom)
                    )
                }
            }
            2 -> {
                val libraryList = LibraryListFragment.newInstance()
                fm?.beginTransaction()?.let {
                    openFragment(
                        it, libraryList, R.id.contentFrame,
                        libraryList.javaClass.simpleName
                    )
                }
            }
            3 -> {
                fm?.beginTransaction()?.let {
                    openFragment(
                        it,
                        StudyGangFragment(),
                        R.id.contentFrame,
                        getString(R.string.study_gang)
                    )
                }
            }
            4 ->
                startActivity(
                    Intent(
                        this@MainActivity,
                        CareerCounselingActivity::class.java
                    )
                )
            5 -> startActivity(
                Intent(
                    this@MainActivity,
                    NoticeBoardActivity::class.java
                )
            )

        }
        setTitle()
    }

    /**
     * Subtracts 2 from the stored point total, saves it and updates text and rating; for example
     * 10 becomes 8, "8 Points" and Utils.updateRating(8, ...). Also called directly by
     * switchTabAfterQuestionPost.
     */
    @Subscribe
    fun decreasePointView(@Suppress("UNUSED_PARAMETER") decreasePointEvent: DecreasePointEvent) {
        val point = helper?.getInt("point")
            ?.minus(2)
        helper?.putInt("point", point)
        headerLayout.findViewById<TextView>(R.id.userPoints)?.text = "$point Points"
        point?.let {
            val userRating = headerLayout.findViewById<RatingBar>(R.id.userRating)
            Utils.updateRating(it, userRating)
        }
    }

    /**
     * Only request codes 1 and 9873 are forwarded: first to a ClassRoomTabFragment in
     * contentFrame, and through ?: to an EditProfileFragment only when the first cast yields null.
     */
    @Suppress("DEPRECATION")
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 || requestCode == 9873) {
            (fm?.findFragmentById(R.id.contentFrame) as? ClassRoomTabFragment)?.onActivityResult(
                requestCode, resultCode, data
            ) ?: (fm?.findFragmentById(
                R.id.contentFrame
            ) as? EditProfileFragment)?.onActivityResult(
                requestCode, resultCode, data
            )
        }
    }

    /**
     * Open drawer: close it. Otherwise, with back-stack entries and the flag clear, pop
     * everything, show the dashboard and set the flag, so the next press exits. Otherwise the
     * first press toasts and clears the flag after 2000 ms, and a press inside that window exits.
     * The finally block runs setTitle on every non-drawer path, including the early return.
     */
    override fun onBackPressed() {
        if (!findViewById<DrawerLayout>(R.id.drawerLayout).isDrawerVisible(GravityCompat.START)) {
            try {
                // pop the back stack and return to the dashboard
                if (fm!!.backStackEntryCount >= 1 && !doubleBackToExitPressedOnce) {
                    // The range is fixed when the loop starts and popBackStack is asynchronous, so
                    // one pop is queued per entry; three entries give three pops.
                    for (i in 0 until fm!!.backStackEntryCount) fm?.popBackStack()
                    val ft = fm?.beginTransaction()
                    if (ft != null) {
                        openFragment(
                            ft, dashboardFragment,
                            R.id.contentFrame
                        )
                    }
                    doubleBackToExitPressedOnce = true

                    return
                }

                if (!doubleBackToExitPressedOnce) {
                    this.doubleBackToExitPressedOnce = true
                    Toast.makeText(this, "Press again to exit.", Toast.LENGTH_SHORT).show()
                    Handler().postDelayed({ doubleBackToExitPressedOnce = false }, 2000)
                } else if (doubleBackToExitPressedOnce) {
                    // Defaults to true, so IS_LOGIN is cleared only when the user stored false for
                    // staying logged in.
                    val stayLogin = helper?.getBoolean(
                        PREFS_STAY_LOGIN,
                        true
                    )
                    if (!stayLogin!!) {
                        helper?.edit()?.putBoolean(
                            IS_LOGIN,
                            false
                        )?.apply()
                    }
                    super.onBackPressed()
                }
            } catch (e: Exception) {
                Logger.e("EXCEPTION", e.message)
            } finally {
                setTitle()
            }
        } else {
            findViewById<DrawerLayout>(R.id.drawerLayout)?.closeDrawers()
        }
    }

    /**
     * Order matters: setupViewModel before setData, which calls getCountData, and before the
     * observers; navigationHeaderSetUp before setData and every other header access; badge views
     * before counts can arrive; setFirstFeatureFragment assigns fm before the first setTitle
     * lookup.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        bus.register(this)
        helper = PreferenceHelper.getInstance(this)
        helper?.getBoolean(IS_LOGIN, false)
        progressDialog = ProgressDialogueUtil.getInstance(this)
        getIntentData()
        badgeMessageView = BadgeFactory.create(this)
        badgeNotificationView = BadgeFactory.create(this)
        AppText.NOTIFICATION_OPEN_FROM_SPLASH = false

        setupViewModel()
        toolbarSetup()
        navigationHeaderSetUp()
        setFirstFeatureFragment()
        drawerLayoutSetup()
        setData()
        observeLogoutResponse()
        observeCountResponse()
        userDataObserver()
    }

    /**
     * The search item maps AppText.SEARCH_PAGE_SELECTED to a tab: "all" → 3, "NCUG" or "IT" → 0
     * plus a SEARCH_PAGE extra, "gang_question" → 2, anything else adds no extra. The global is
     * then cleared, and the listener returns false so normal menu dispatch continues.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_splash, menu)
        menu.findItem(R.id.action_search).setOnMenuItemClickListener {
            val intent = Intent(this@MainActivity, SearchActivity::class.java)
            when (AppText.SEARCH_PAGE_SELECTED) {
                "all" -> intent.putExtra("TAB_POSITION", 3)
                "NCUG" -> {
                    intent.putExtra("TAB_POSITION", 0)
                    intent.putExtra("SEARCH_PAGE", AppText.SEARCH_PAGE_SELECTED)
                }

                "IT" -> {
                    intent.putExtra("TAB_POSITION", 0)
                    intent.putExtra("SEARCH_PAGE", AppText.SEARCH_PAGE_SELECTED)
                }

                "gang_question" -> intent.putExtra("TAB_POSITION", 2)
            }
            AppText.SEARCH_PAGE_SELECTED = ""
            startActivity(intent)
            return@setOnMenuItemClickListener false
        }
        return true

    }

    /**
     * Clears the search selection so a later screen starts without it, and unregisters from the
     * bus before the activity is destroyed.
     */
    override fun onDestroy() {
        AppText.SEARCH_PAGE_SELECTED = ""
        bus.unregister(this)
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // Settings is consumed here without action; toolbarSetup's listener opens the settings
        // screen.
        return if (id == R.id.action_settings) {
            true
        } else super.onOptionsItemSelected(item)

    }

    @SuppressLint("SetTextI18n")
    override fun onResume() {
        super.onResume()
        // The FCM token is synced only when Api.isInNetwork reports a connection; a drawer left
        // open is closed on resume.
        if (Api.isInNetwork(applicationContext)) {
            // update firebase Token
            setUpFirebase()
        }
        if (findViewById<DrawerLayout>(R.id.drawerLayout).isDrawerVisible(GravityCompat.START))
            findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawers()
    }

    /**
     * Forwards the tab position to a ClassRoomTabFragment if one is showing, then calls the point
     * handlers directly: a deleted question takes 2 points, any other post adds 2.
     */
    @Subscribe
    fun switchTabAfterQuestionPost(switchTabAfterQuestionPost: SwitchTabAfterQuestionPost) {
        (fm?.findFragmentById(R.id.contentFrame) as? ClassRoomTabFragment)?.switchTabAfterQuestionPost(
            switchTabAfterQuestionPost.position
        )

        if (switchTabAfterQuestionPost.isDeleteQuestion)
            decreasePointView(DecreasePointEvent())
        else
            updatePointView(UpdatePointEvent())
    }

    /**
     * Refetches the profile for the stored app_userid; the result reaches the header through
     * userDataObserver.
     */
    @Subscribe
    fun updateHeaderLayoutData(@Suppress("UNUSED_PARAMETER") updateHeaderLayout: UpdateHeaderLayout) {
        val uId =
            helper?.getString(
                "app_userid"
            )

        uId?.let {
            viewModel?.fetchProfileDetail(it)
        }
    }

    /**
     * Adds 2 to the stored point total and refreshes text and rating; for example 10 becomes 12
     * and "12 Points".
     */
    @Subscribe
    fun updatePointView(@Suppress("UNUSED_PARAMETER") updatePointEvent: UpdatePointEvent) {
        val point = helper?.getInt("point")
            ?.plus(2)
        helper?.putInt("point", point)
        headerLayout.findViewById<TextView>(R.id.userPoints)?.text = "$point Points"
        if (point != null) {
            val userRating = headerLayout.findViewById<RatingBar>(R.id.userRating)
            Utils.updateRating(point, userRating)
        }
    }
}
