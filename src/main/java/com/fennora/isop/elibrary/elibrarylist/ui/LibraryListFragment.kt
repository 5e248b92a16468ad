/*
 * Shows a paged, refreshable list of library videos. onCreate builds ELibraryViewModel with the
 * stored auth token. onCreateView wires the adapter, whose observers pass list pages and network
 * state into it, and then the swipe refresh. refreshState drives the swipe spinner when rows
 * exist, or full-screen error, retry and progress views when the list is null or empty. Card
 * callbacks open, share or like a video, and a like is applied to the item locally before that row
 * is redrawn.
 */
package com.fennora.isop.elibrary.elibrarylist.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.fennora.isop.R
import com.fennora.isop.elibrary.elibrarylist.adapter.ELibraryAdapter
import com.fennora.isop.elibrary.elibrarylist.adapter.ELibraryViewHolder
import com.fennora.isop.elibrary.elibrarylist.datasource.NetworkState
import com.fennora.isop.elibrary.elibrarylist.datasource.Status
import com.fennora.isop.elibrary.elibrarylist.ui.detailactivity.PlayVideoActivity
import com.fennora.isop.elibrary.model.ELibraryYoutubeItem
import com.fennora.isop.helper.PreferenceHelper
import com.fennora.isop.helper.Utils

class LibraryListFragment : Fragment(), ELibraryViewHolder.YoutubePlayCardClickCallback {
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var viewModel: ELibraryViewModel
    private lateinit var eLibraryAdapter: ELibraryAdapter
    private var preferenceHelper: PreferenceHelper? = null

    companion object {
        @JvmStatic
        fun newInstance() = LibraryListFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val preferenceHelper = PreferenceHelper.getInstance(activity)
        this.preferenceHelper = preferenceHelper
        // A custom factory is needed because the view model takes the token in its constructor;
        // the !! throws if no token is stored.
        viewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = ELibraryViewModel(preferenceHelper?.authToken!!) as T
        })[ELibraryViewModel::class.java]
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view =
            inflater.inflate(R.layout.fragment_library_list, container, false)
        initAdapter(view)
        // Must run after initAdapter, because it reads eLibraryAdapter and swipeRefreshLayout,
        // which are lateinit and would throw if unset.
        initSwipeToRefresh()
        return view
    }

    private fun initAdapter(view: View) {
        val recyclerView = view.findViewById(R.id.usersRecyclerView) as RecyclerView
        swipeRefreshLayout = view.findViewById(R.id.usersSwipeRefreshLayout) as SwipeRefreshLayout
        val layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        // The adapter gets viewModel.retry as its retry action and this fragment as the card click
        // callback.
        eLibraryAdapter = ELibraryAdapter({ viewModel.retry() }, this)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = eLibraryAdapter
        // Observing with viewLifecycleOwner ties the observers to the view, so a recreated view
        // does not leave the old ones running.
        viewModel.userList.observe(viewLifecycleOwner, {
            eLibraryAdapter.submitList(it)
        })
        viewModel.networkState.observe(viewLifecycleOwner, {
            eLibraryAdapter.setNetworkState(it)
        })
    }

    private fun initSwipeToRefresh() {
        viewModel.refreshState.observe(viewLifecycleOwner, { networkState ->
            if (eLibraryAdapter.currentList != null) {
                // Once rows are shown, loading is signalled only by the swipe spinner: LOADING
                // sets isRefreshing, while SUCCESS or ERROR clears it.
                if (eLibraryAdapter.currentList!!.size > 0) {
                    swipeRefreshLayout.isRefreshing =
                        networkState?.status == NetworkState.LOADING.status
                } else {
                    setInitialLoadingState(networkState)
                }
            } else {
                setInitialLoadingState(networkState)
            }
        })
        swipeRefreshLayout.setOnRefreshListener { viewModel.refresh() }
    }

    /**
     * Derives every placeholder view from one state: error("No data") shows the text and the retry
     * button, hides the progress bar and disables swipe; a null state hides all three and also
     * disables swipe.
     */
    private fun setInitialLoadingState(networkState: NetworkState?) {
        //error message
        val errorTextView = requireView().findViewById<TextView>(R.id.errorMessageTextView)
        errorTextView.visibility =
            if (networkState?.message != null) View.VISIBLE else View.GONE
        networkState?.message?.let {
            errorTextView.text = it
        }
        //error button
        val retryButton = requireView().findViewById<Button>(R.id.retryLoadingButton)
        retryButton.visibility =
            if (networkState?.status == Status.ERROR) View.VISIBLE else View.GONE
        //loading
        val loadingProgress = requireView().findViewById<ProgressBar>(R.id.loadingProgressBar)
        loadingProgress.visibility =
            if (networkState?.status == Status.LOADING) View.VISIBLE else View.GONE
        //empty list
        swipeRefreshLayout.isEnabled = networkState?.status == Status.SUCCESS
        // The click listener is set again on each state change, replacing the previous one.
        retryButton.setOnClickListener {
            viewModel.retry()
        }
    }

    override fun onYoutubePlayCardClick(item: ELibraryYoutubeItem?) {
        PlayVideoActivity.openPlayVideoActivity(activity, item)
    }

    override fun shareYoutubeVideo(videoId: String?) {
        // The !! throws if the card passes a null video id.
        activity?.let { Utils.shareYoutubeVideo(videoId!!, it) }
    }

    override fun likeButtonClicked(item: ELibraryYoutubeItem?, position: Int) {
        // likeCount is null when the item or its count is null; a count of 4 becomes 5.
        val likeCount: Int? = item?.videoLikesCount?.plus(1)
        // The like request goes through the view model. The item is then updated locally without
        // waiting for a response.
        item?.id?.let { viewModel.perFormLike(it) }
        item?.videoLikesCount = likeCount
        item?.isLiked = true
        // Passing the item as payload redraws only the row at this position.
        eLibraryAdapter.notifyItemChanged(position, item)
    }

}
