/*
 * Shows a list of study gangs or, when built as a request list, the pending join requests of one
 * gang, and turns taps on its rows into navigation, join or approve calls and member removal.
 * newInstance packs the settings into the fragment arguments. onCreateView reads them back, builds
 * a GangListViewModel with the stored auth token, and then attaches LiveData observers that feed
 * the adapter, the swipe spinner and the snackbars. The view holder's click callbacks call the
 * view model, and its answers return through the observers set in observeClickResults. The
 * fragment is registered on the event bus from onCreate to onDestroy and posts events there.
 */
package com.fennora.isop.studygang.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.fennora.isop.R
import com.fennora.isop.activity.MyProfileActivity
import com.fennora.isop.baseview.BaseFragment
import com.fennora.isop.elibrary.elibrarylist.datasource.NetworkState
import com.fennora.isop.helper.AppText
import com.fennora.isop.helper.DialogListener
import com.fennora.isop.helper.PreferenceHelper
import com.fennora.isop.helper.displaySnakbar
import com.fennora.isop.helper.showDialog
import com.fennora.isop.helper.showHideJoinButton
import com.fennora.isop.helper.eventbus.BusProvider
import com.fennora.isop.helper.eventbus.RefreshGangMemberEvent
import com.fennora.isop.helper.eventbus.RequestCountEvent
import com.fennora.isop.studygang.activity.StudyGangProfileActivity
import com.fennora.isop.studygang.adapter.adapter.GangListAdapter
import com.fennora.isop.studygang.adapter.viewholder.StudyGangListViewHolder
import com.fennora.isop.studygang.model.Approve
import com.fennora.isop.studygang.model.GangData
import com.fennora.isop.studygang.model.Join
import com.fennora.isop.studygang.model.Remove
import com.fennora.isop.studygang.viewmodel.GangListViewModel

import kotlinx.android.synthetic.main.fragment_study_gang_status.view.*

class GangListFragment : BaseFragment(), StudyGangListViewHolder.StudyGangListItemListener {

    private lateinit var viewModel: GangListViewModel
    private lateinit var adapter: GangListAdapter
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    // Sent with every network state to adapter.setNetworkState; this class never changes it, so
    // the value stays false.
    private var disableNetworkRefreshing = false
    // Decides whether a row's button approves a request or sends a join request, and is also given
    // to the adapter.
    private var isRequestList = false
    private var gangAdminId = ""
    private var isAdmin = false
    // Only used for its auth token, which onCreateView forces non-null, so a missing helper or
    // token throws there.
    private val preferenceHelper = PreferenceHelper.getInstance(activity)
    private var gangIDForApiCall = ""
    private var pendingApprovedUrlPath = ""
    private var gangListUrlPath = ""
    private var bus = BusProvider.getInstance()
    // The row whose join button was tapped, updated when the join answer arrives.
    private var joinTarget: Pair<Button, GangData>? = null

    companion object {
        @JvmStatic
        fun newInstance(
            isRequestList: Boolean = false,
            gangId: String = "",
            pendingApprovedUrlPath: String = "",
            gangListUrlPath: String = "",
            isAdmin: Boolean = false,
            gangAdminId: String = ""
        ): GangListFragment {
            // These argument keys must match the ones getFragmentArguments reads, or the values
            // come back as defaults.
            val fragment = GangListFragment()
            val fragmentArguments = Bundle()
            fragmentArguments.putBoolean("IS_REQUEST_LIST", isRequestList)
            fragmentArguments.putString("GANG_ID_FOR_API_CALL", gangId)
            fragmentArguments.putString("PENDING_APPROVED_REQUEST_URL_PATH", pendingApprovedUrlPath)
            fragmentArguments.putString("GANG_LIST_URL_PATH", gangListUrlPath)
            fragmentArguments.putBoolean("IS_ADMIN", isAdmin)
            fragmentArguments.putString("GANG_ADMIN_ID", gangAdminId)
            fragment.arguments = fragmentArguments
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bus.register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_study_gang_status, container, false)
        getFragmentArguments()
        // The arguments must be read before this line because the constructor takes them. The view
        // model is built directly, so each new view gets a fresh one and reloads its data.
        viewModel = GangListViewModel(preferenceHelper?.authToken!!, gangIDForApiCall, pendingApprovedUrlPath, gangListUrlPath)
        observeRequestCount()
        // initAdapter must run before initSwipeToRefresh, because the refreshState observer reads
        // adapter.currentList.
        initAdapter(view)
        initSwipeToRefresh()
        observeClickResults()
        return view
    }

    private fun getFragmentArguments() {
        arguments?.let {
            isRequestList = it.getBoolean("IS_REQUEST_LIST")
            // The string template turns a missing argument into the text "null" rather than an
            // empty string.
            gangIDForApiCall = "${it.getString("GANG_ID_FOR_API_CALL")}"
            pendingApprovedUrlPath = "${it.getString("PENDING_APPROVED_REQUEST_URL_PATH")}"
            gangListUrlPath = "${it.getString("GANG_LIST_URL_PATH")}"
            isAdmin = it.getBoolean("IS_ADMIN")
            gangAdminId = "${it.getString("GANG_ADMIN_ID")}"

        }
    }

    private fun initAdapter(view: View) {

        swipeRefreshLayout = view.findViewById(R.id.gangSwipeSwipeRefreshLayout)
        val llm = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        // The retry lambda lets the adapter's error row ask the view model to try again; this
        // fragment receives the row callbacks.
        adapter = GangListAdapter({ viewModel.retry() }, this, isRequestList, pendingApprovedUrlPath, gangListUrlPath, isAdmin, gangAdminId)
        view.gangListRecyclerView.layoutManager = llm
        view.gangListRecyclerView.adapter = adapter
        view.gangListRecyclerView.setHasFixedSize(true)
        view.gangListRecyclerView.setItemViewCacheSize(20)


        // Each emission replaces the adapter's contents through submitList.
        viewModel.gangList.observe(viewLifecycleOwner, Observer {
            adapter.submitList(it)
        })

        viewModel.networkState.observe(viewLifecycleOwner, Observer<NetworkState> { networkState ->
            adapter.setNetworkState(networkState, disableNetworkRefreshing)
        })
    }

    private fun initSwipeToRefresh() {

        viewModel.refreshState.observe(viewLifecycleOwner, Observer<NetworkState> {
            // Once the adapter has items, the swipe spinner follows LOADING; before that, or with
            // an empty list, the initial loading state is shown instead.
            if (adapter.currentList != null && adapter.currentList!!.size > 0) {
                swipeRefreshLayout.isRefreshing = it?.status == NetworkState.LOADING.status
            } else
                setInitialLoadingState(it)
        })

        // A pull gesture calls refresh, which reloads the list from the start, while refresh()
        // below calls retry.
        swipeRefreshLayout.setOnRefreshListener {
            viewModel.refresh()
        }
    }

    // Hands the state to the base class's initialLoadingState, which is shown while the list is
    // still empty.
    private fun setInitialLoadingState(networkState: NetworkState?) {
        initialLoadingState(networkState)
    }

    override fun wholeCardClicked(gangData: GangData?, position: Int) {
        // The gang and its position go to StudyGangProfileActivity as extras, so GangData must be
        // a type that putExtra accepts.
        val intent = Intent(activity, StudyGangProfileActivity::class.java)
        intent.putExtra("GANG_DATA", gangData)
        intent.putExtra("LAYOUT_POSITION", position)
        startActivity(intent)
    }

    override fun joinButtonClicked(join: Button, gangData: GangData?, position: Int) {

        // In a request list the row stands for a requester, so the tap approves requestedMemberId.
        // Elsewhere the tap joins the gang. Either id being null throws.
        if (isRequestList) {
            viewModel.approve(gangData?.requestedMemberId!!)
        } else {
            // Keeps the button and the gang so the joinState observer can update this row when the
            // answer arrives.
            joinTarget = join to gangData!!
            viewModel.join(gangData.gangId!!)
        }
    }

    /**
     * Observed once per view, so each answer is handled once and an earlier one is not replayed.
     */
    private fun observeClickResults() {
        viewModel.approveState.observe(viewLifecycleOwner, Observer<Approve> {
            // The errors flag is forced non-null. On success, RefreshGangMemberEvent tells other
            // bus subscribers to reload their members. The server message is shown whether or not
            // the call succeeded.
            if (!it?.errors!!) {
                bus.post(RefreshGangMemberEvent(true))
            }
            displaySnakbar(view!!.findViewById<ConstraintLayout>(R.id.parentGangListLayout), it.message)
        })
        viewModel.joinState.observe(viewLifecycleOwner, Observer<Join> {
            // An answer that arrives before any join tap is ignored. joinTarget is never cleared,
            // so a later answer updates the same row again.
            val (join, gangData) = joinTarget ?: return@Observer
            if (!it?.errors!!) {
                // Both the model and the button are set to REQUESTED, and a success message is
                // shown.
                gangData.joinStatus = AppText.REQUESTED
                showHideJoinButton(activity!!, join, AppText.REQUESTED, false)
                displaySnakbar(view!!.findViewById<ConstraintLayout>(R.id.parentGangListLayout), R.string.join_request_sent)
            } else {
                displaySnakbar(view!!.findViewById<ConstraintLayout>(R.id.parentGangListLayout), it.message)
            }
        })
        // Any answer reloads the tab and shows its message as a toast; the answer's errors flag is
        // not checked.
        viewModel.removeMemberData.observe(viewLifecycleOwner, Observer<Remove> {
            refreshTabData()
            Toast.makeText(context, it?.message, Toast.LENGTH_SHORT).show()
        })
    }

    // Clears the loading state with null and then retries only the failed load, unlike
    // refreshTabData, which reloads the whole list.
    override fun refresh() {
        initialLoadingState(null)
        viewModel.retry()
    }

    override fun memberClicked(userId: String?) {
        activity?.let {
            MyProfileActivity.openMyProfileActivity(it, userId)
        }
    }

    override fun gangProfileClicked(userId: String?) {
        activity?.let {
            MyProfileActivity.openMyProfileActivity(it, userId)
        }
    }

    override fun deleteGangMember(view: ImageView?, memberId: String?) {
        popupToDelete(view, memberId)
    }

    private fun popupToDelete(view: ImageView?, memberId: String?) {
        // The popup is anchored to the tapped delete icon and uses menu_answer_option. Only admins
        // get the delete item made visible and renamed to the remove-member text.
        val popupMenu = PopupMenu(context, view)
        val menu = popupMenu.menu
        popupMenu.menuInflater.inflate(R.menu.menu_answer_option, menu)
        if (isAdmin) {
            menu.findItem(R.id.item_delete).isVisible = true
            menu.findItem(R.id.item_delete).title = getString(R.string.remove_member)
        }

        popupMenu.show()
        popupMenu.setOnMenuItemClickListener { menuItem ->

            if (menuItem.itemId == R.id.item_delete) {
                // Removal happens only after the user confirms in the warning dialog.
                showDialog(activity!!, getString(R.string.warning), getString(R.string.alert_message_delete), getString(R.string.ok), object : DialogListener {
                    override fun positiveButtonClicked() {
                        removeMember(memberId)
                    }
                })
            }

            // Returning false reports the menu click as not consumed.
            false
        }
    }

    private fun removeMember(memberId: String?) {
        // A null memberId throws here. The answer arrives through removeMemberData.
        viewModel.removeGangMember(memberId!!)
    }

    // Posts the pending request count on the bus when this list shows join requests
    private fun observeRequestCount() {

        // The count is posted only when the list uses the "requests" path, so other tabs stay
        // quiet.
        viewModel.requestCount.observe(viewLifecycleOwner, Observer<Int> {
            if (pendingApprovedUrlPath == "requests")
                bus.post(RequestCountEvent(it))
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate, so bus events still reach the fragment while
        // its view is destroyed.
        bus.unregister(this)
    }

    // Clears the loading state and fully reloads the list. The member-removal observer calls it,
    // and any holder of this fragment can call it too.
    fun refreshTabData() {
        initialLoadingState(null)
        viewModel.refresh()
    }

    fun updateAdapter(position: Int) {
        // Forwards the position to the adapter's own updateAdapterData.
        adapter.updateAdapterData(position)
    }

}
