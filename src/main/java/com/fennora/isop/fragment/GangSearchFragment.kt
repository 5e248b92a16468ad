/*
 * Runs a paged gang search inside a list screen. A caller passes a query and endpoint to
 * searchGangData, which asks CommonViewModel for page one and installs an infinite-scroll listener
 * that requests later pages. Results, loading and errors arrive through the allGangResponse
 * LiveData, whose observer passes data to setAdapterData or swaps the list for an error view with
 * a retry button. The scroll listener, the observer and setAdapterData share currentPage, lastPage
 * and loading. Row callbacks open profiles, send a join request or refresh one row through
 * updateAdapter.
 */
package com.fennora.isop.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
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
import com.fennora.isop.helper.displaySnakbar
import com.fennora.isop.helper.gone
import com.fennora.isop.helper.showHideJoinButton
import com.fennora.isop.helper.visible
import com.fennora.isop.retrofit.WebServiceModule
import com.fennora.isop.studygang.activity.StudyGangProfileActivity
import com.fennora.isop.studygang.adapter.viewholder.StudyGangListViewHolder
import com.fennora.isop.studygang.model.AllGang
import com.fennora.isop.studygang.model.GangData
import com.fennora.isop.viewmodelfactory.ViewModelFactory
import kotlinx.android.synthetic.main.fragment_my_post.*

class GangSearchFragment : BaseFragment(), ChatAdapterCallback,
    StudyGangListViewHolder.StudyGangListItemListener {
    // viewModel and adapter stay null until setupViewModel and setAdapter run from onViewCreated,
    // and every later use goes through safe calls.
    private var viewModel: CommonViewModel? = null
    private var adapter: CommonAdapter? = null
    private var helper = PreferenceHelper.getInstance(activity)
    // Holds the page the next request asks for. searchGangData resets it to 1, and setAdapterData
    // increments it only while it is below the server's last_page.
    private var currentPage = 1
    private var lastPage = false
    // True while a page request from the scroll listener is in flight. It decides whether an error
    // shows as an in-list retry footer or as the full error view, and whether a loading footer
    // must be removed.
    private var loading = false
    // The remembered query and url let swipe-to-refresh, the retry button and retryPageLoad rerun
    // the last search. Both stay null until searchGangData is first called.
    private var searchQuery: String? = null
    private var searchUrl: String? = null
    private var searchType:String?=null
    companion object {
        fun newInstance() = GangSearchFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_my_post, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeView()
    }

    private fun allClickEvent() {
        // Retry reruns the whole stored search from page 1.
        retryLoadingButton.setOnClickListener {
            showRecycleViewAndHideErrorView()
            loadDataFromApi()
        }
    }

    // setupViewModel must run before the observers subscribe, because they are skipped silently
    // while viewModel is null.
    private fun initializeView() {
        setupViewModel()
        setAdapter()
        observeAllGangResponse()
        allClickEvent()
        observeJoinGangResponse()
    }

    // With no search run yet there is nothing to reload, so only the spinner started by a swipe is
    // stopped.
    private fun loadDataFromApi() {
        if (searchQuery != null && searchUrl != null) {
            searchGangData(searchQuery!!, searchUrl!!)
        } else {
            swipeQList.isRefreshing = false
        }
    }

    // This observer only drives the refresh spinner. joinButtonClicked already changes the row's
    // join state before the response arrives.
    private fun observeJoinGangResponse() {
        viewModel?.joinGangResponse?.observe(viewLifecycleOwner, Observer {
            when (it.status) {
                Status.SUCCESS -> {
                    swipeQList.isRefreshing = false
                }
                Status.LOADING -> {
                    swipeQList.isRefreshing = true
                }
                Status.ERROR -> {
                    swipeQList.isRefreshing = false
                }
            }
        })
    }

    private fun observeAllGangResponse() {
        viewModel?.allGangResponse?.observe(viewLifecycleOwner, Observer {
            when (it.status) {
                Status.SUCCESS -> {
                    swipeQList.isRefreshing = false
                    it.data?.let { allGang -> setAdapterData(allGang) }
                }
                Status.LOADING -> {
                    // A LOADING event for a later page leaves the list as it is. Only a fresh
                    // search, with currentPage still 1, hides the error view and starts the
                    // spinner.
                    if (currentPage <= 1) {
                        showRecycleViewAndHideErrorView()
                    }
                }
                Status.ERROR -> {
                    if (loading) {
                        adapter?.showRetry(true,it.message)
                    } else {
                        showErrorView(it.message)
                    }
                    loading = false;
                }
            }
        })

    }

    private fun setAdapter() {
        val linearLayoutManager = LinearLayoutManager(
            activity,
            LinearLayoutManager.VERTICAL, false
        )
        adapter = CommonAdapter(
            "ALL_GANG_SEARCH_PAGE",
            this,null,this
        )
        // optimize recyclerview

        qnList.layoutManager = linearLayoutManager
        qnList.adapter = adapter
        qnList.setHasFixedSize(true)
        qnList.setItemViewCacheSize(10)

        swipeQList.setOnRefreshListener {

            loadDataFromApi()
        }
    }

    // With last_page 3 and currentPage 1, an arriving page raises currentPage to 2 and adds a
    // loading footer. At currentPage 3, lastPage becomes true and no footer is added.
    private fun setAdapterData(allGang: AllGang) {
        // A page loaded by scrolling removes its loading footer first and clears loading so the
        // scroll listener can fire again.
        if (loading) {
            adapter?.addRemoveLoadingFooter(false)
            loading = false
        }
        adapter?.gangSearchDiffer?.submitList(allGang.gangList.toMutableList())
        val lastPageNumber = allGang.meta.last_page
        if (currentPage < lastPageNumber) {
            currentPage++
            lastPage = false
            adapter?.addRemoveLoadingFooter(true)
        } else {
            // If currentPage is above last_page, for example last_page 0 with currentPage 1,
            // lastPage stays false.
            lastPage = currentPage == lastPageNumber
        }


    }

    private fun setupViewModel() {
        val factory =
            ViewModelFactory(
                ApiHelperImpl(
                    helper?.authToken?.let { WebServiceModule(it).apiService }!!
                )
            )
        viewModel = ViewModelProvider(this.viewModelStore, factory).get(
            CommonViewModel::class.java)


    }

    // Used only when the error does not come from a scroll load. It replaces the list with the
    // message and a retry button.
    private fun showErrorView(message: String?) {
        swipeQList.isRefreshing = false
        qnList.gone()
        errorMessageTextView.visible()
        errorMessageTextView.text = message
        retryLoadingButton.visible()
    }

    // show and hide views
    private fun showRecycleViewAndHideErrorView() {
        swipeQList.isRefreshing = true
        qnList.visible()
        errorMessageTextView.gone()
        retryLoadingButton.gone()
    }

    // Hides the in-list retry footer and calls loadDataFromApi, which restarts the stored search
    // at page 1.
    override fun retryPageLoad() {
        adapter?.showRetry(false,null)
        loadDataFromApi()
    }
    // Restarts the search at page 1 and clears the previous result before requesting 10 items.
    // The scroll listener of the previous search gives way to one that pages this query.
    fun searchGangData(query: String,url:String) {
        currentPage=1
        searchQuery = query
        searchUrl=url
        viewModel?.initialAllGangResponse = null
        viewModel?.getGangSearchedData(url,10, currentPage,query)
        qnList.clearOnScrollListeners()
        qnList.addOnScrollListener(object : InfiniteScrollList() {
            override fun isLastPage(): Boolean {
                return lastPage
            }

            override fun loading(): Boolean {
                return loading
            }

            // The request sends currentPage rather than pageNo. It therefore asks for the page
            // setAdapterData advanced to after the previous page arrived.
            override fun onLoadMore(pageNo: Int) {
                loading= true
                viewModel?.getGangSearchedData(url, 10, currentPage, query)
            }
        })
    }

    override fun gangProfileClicked(gangId: String?) {
        activity?.let { MyProfileActivity.openMyProfileActivity(it,gangId) }
    }

    override fun wholeCardClicked(gangData: GangData?,layoutPosition:Int) {
        startActivity(Intent(activity, StudyGangProfileActivity::class.java).apply {
            putExtra("GANG_DATA",gangData)
            putExtra("LAYOUT_POSITION",layoutPosition)
        })
    }

    override fun joinButtonClicked(join: Button, gangData: GangData?, position: Int) {
        // The join request is sent and the row is marked joined (joinStatus 1) at once, before the
        // server answers. gangId must be non-null or the !! throws.
        viewModel?.perFormGangJoin(gangData?.gangId!!)
        gangData?.joinStatus=1
        showHideJoinButton(activity!!, join, 1, false)
        displaySnakbar(parentLayout,R.string.join_request_sent)
    }
    // Refreshes the row at layoutPosition, the same kind of position that wholeCardClicked passes
    // on as LAYOUT_POSITION.
    fun updateAdapter(layoutPosition: Int){
        adapter?.updateAdapterData(layoutPosition)
    }
}
