package com.fennora.isop.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.fennora.isop.R
import com.fennora.isop.activity.MyProfileActivity
import com.fennora.isop.activity.viewmodel.CommonViewModel
import com.fennora.isop.adapter.CommonAdapter
import com.fennora.isop.api.ApiHelperImpl
import com.fennora.isop.baseview.BaseFragment
import com.fennora.isop.elibrary.elibrarylist.datasource.Status
import com.fennora.isop.fragment.message.ChatAdapterCallback
import com.fennora.isop.helper.InfiniteScrollList
import com.fennora.isop.helper.PreferenceHelper
import com.fennora.isop.helper.gone
import com.fennora.isop.helper.visible
import com.fennora.isop.model.FriendListResponse
import com.fennora.isop.retrofit.WebServiceModule
import com.fennora.isop.viewmodelfactory.ViewModelFactory
import kotlinx.android.synthetic.main.fragment_my_post.*

/**
 * A member's friends (newInstance(memberId)), or the users tab of the search screen
 * (newInstance(null, true)), which lists nothing until searchFriendData is called. Pages are
 * appended as the list scrolls; a tap opens that member's profile.
 */
class FriendListFragment : BaseFragment(), ChatAdapterCallback {
    private var viewModel: CommonViewModel? = null
    private var adapter: CommonAdapter? = null
    private var memberId: String? = null
    private var isSearch = false
    private var searchQuery: String? = null
    private var currentPage = 1
    private var lastPage = false
    private var loading = false

    companion object {
        @JvmStatic
        fun newInstance(memberId: String?, isSearch: Boolean = false) =
            FriendListFragment().apply {
                arguments = Bundle().apply {
                    putString("member_id", memberId)
                    putBoolean("IS_SEARCH", isSearch)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            memberId = it.getString("member_id")
            isSearch = it.getBoolean("IS_SEARCH")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_my_post, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViewModel()
        setAdapter()
        observeFriendListResponse()
        retryLoadingButton.setOnClickListener { loadFirstPage() }
        // The friend list loads at once; the search tab waits for a query, unless one came
        // before the view existed. A rebuilt view gets the kept result from the view model.
        if (viewModel?.friendListResponse?.value == null && (!isSearch || searchQuery != null)) {
            loadFirstPage()
        }
    }

    /**
     * Restarts at page 1 with the new query and drops the previous result.
     */
    fun searchFriendData(query: String) {
        searchQuery = query
        if (view != null) loadFirstPage()
    }

    private fun loadFirstPage() {
        currentPage = 1
        lastPage = false
        loading = false
        adapter?.addRemoveLoadingFooter(false)
        viewModel?.initialFriendListResponse = null
        showRecycleViewAndHideErrorView()
        loadPage(currentPage)
    }

    private fun loadPage(page: Int) {
        val query = searchQuery
        val member = memberId
        when {
            isSearch && query != null -> viewModel?.searchUser(query, page)
            !isSearch && member != null -> viewModel?.getFriendList(member, page)
            // With nothing to ask for (no query, no member), only the spinner is stopped.
            else -> swipeQList.isRefreshing = false
        }
    }

    private fun observeFriendListResponse() {
        viewModel?.friendListResponse?.observe(viewLifecycleOwner, Observer {
            when (it.status) {
                Status.SUCCESS -> {
                    swipeQList.isRefreshing = false
                    it.data?.let { response -> setAdapterData(response) }
                }
                Status.LOADING -> {
                    if (currentPage <= 1) {
                        showRecycleViewAndHideErrorView()
                    }
                }
                Status.ERROR -> {
                    // A later page fails into the list footer; the first page into the error view.
                    if (loading) {
                        adapter?.showRetry(true, it.message)
                    } else {
                        showErrorView(it.message)
                    }
                    loading = false
                }
            }
        })
    }

    private fun setAdapter() {
        adapter = CommonAdapter("FRIEND_LIST_PAGE", this, null, null)
        qnList.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        qnList.adapter = adapter
        qnList.setHasFixedSize(true)
        swipeQList.setOnRefreshListener { loadFirstPage() }
        qnList.addOnScrollListener(object : InfiniteScrollList() {
            override fun isLastPage(): Boolean = lastPage

            override fun loading(): Boolean = loading

            // currentPage, not pageNo, picks the page: a new search restarts the count, which
            // this listener's own counter does not see.
            override fun onLoadMore(pageNo: Int) {
                loading = true
                currentPage++
                loadPage(currentPage)
            }
        })
    }

    /**
     * The view model hands back all pages so far in one response. currentPage is the page last
     * asked for, so a result handed again (a rebuilt view) changes nothing; e.g. last_page 3: the
     * footer shows after pages 1 and 2, and page 3 sets lastPage.
     */
    private fun setAdapterData(response: FriendListResponse) {
        loading = false
        adapter?.friendDiffer?.submitList(response.data.toMutableList())
        lastPage = currentPage >= response.lastPage
        adapter?.addRemoveLoadingFooter(!lastPage)
    }

    private fun setupViewModel() {
        // The !! throws when there is no stored auth token, so this screen needs a signed-in user.
        val helper = PreferenceHelper.getInstance(activity)
        val factory = ViewModelFactory(
            ApiHelperImpl(helper?.authToken?.let { WebServiceModule(it).apiService }!!)
        )
        viewModel = ViewModelProvider(this.viewModelStore, factory).get(CommonViewModel::class.java)
    }

    private fun showErrorView(message: String?) {
        swipeQList.isRefreshing = false
        qnList.gone()
        errorMessageTextView.visible()
        errorMessageTextView.text = message
        retryLoadingButton.visible()
    }

    private fun showRecycleViewAndHideErrorView() {
        swipeQList.isRefreshing = true
        qnList.visible()
        errorMessageTextView.gone()
        retryLoadingButton.gone()
    }

    override fun itemViewClicked(memberId: String) {
        activity?.let { MyProfileActivity.openMyProfileActivity(it, memberId) }
    }

    override fun retryPageLoad() {
        adapter?.showRetry(false, null)
        loading = true
        loadPage(currentPage)
    }
}
