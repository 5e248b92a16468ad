/*
 * Loads the members ranked by points from CommonViewModel.getTopFiveUser and lists them in the
 * shared fragment_my_post layout, with pull-to-refresh and a retry button. onViewCreated binds the
 * four views, builds the view model, observes topFiveUserResponse for the view's lifetime and
 * starts the first load. Each load shows the list with the spinner running. Each response then
 * fills a fresh adapter, or hides the list behind the error text and the retry button.
 */
package com.fennora.isop.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.fennora.isop.R
import com.fennora.isop.activity.viewmodel.CommonViewModel
import com.fennora.isop.adapter.CommonAdapter
import com.fennora.isop.api.ApiHelperImpl
import com.fennora.isop.baseview.BaseFragment
import com.fennora.isop.elibrary.elibrarylist.datasource.Status
import com.fennora.isop.fragment.signinsignup.model.UserData
import com.fennora.isop.helper.PreferenceHelper
import com.fennora.isop.helper.gone
import com.fennora.isop.helper.visible
import com.fennora.isop.retrofit.WebServiceModule
import com.fennora.isop.viewmodelfactory.ViewModelFactory

/**
 * The members with the most points, with their rank, points and picture.
 */
class TopFiveUserFragment : BaseFragment() {

    private var viewModel: CommonViewModel? = null
    /**
     * lateinit, bound in onViewCreated; the observer is tied to viewLifecycleOwner, so it runs
     * only while a view exists.
     */
    private lateinit var recyclerView: RecyclerView
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var errorMessageTextView: TextView
    private lateinit var retryLoadingButton: Button

    companion object {
        @JvmStatic
        fun newInstance() = TopFiveUserFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_my_post, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById(R.id.qnList)
        swipeRefreshLayout = view.findViewById(R.id.swipeQList)
        errorMessageTextView = view.findViewById(R.id.errorMessageTextView)
        retryLoadingButton = view.findViewById(R.id.retryLoadingButton)
        // The layout manager is set once per view; the adapter is replaced on each result.
        recyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        swipeRefreshLayout.setOnRefreshListener { loadDataFromApi() }
        retryLoadingButton.setOnClickListener { loadDataFromApi() }
        setupViewModel()
        observeTopFiveUserResponse()
        // Loads on every view creation, including a rebuilt view, even when the view model still
        // holds an earlier result.
        loadDataFromApi()
    }

    private fun loadDataFromApi() {
        showRecycleViewAndHideErrorView()
        // The LOADING, SUCCESS or ERROR states for this call arrive on topFiveUserResponse.
        viewModel?.getTopFiveUser()
    }

    private fun observeTopFiveUserResponse() {
        viewModel?.topFiveUserResponse?.observe(viewLifecycleOwner, Observer {
            when (it.status) {
                Status.SUCCESS -> {
                    swipeRefreshLayout.isRefreshing = false
                    // A null list becomes empty, so a fresh, empty adapter replaces the old rows.
                    setAdapterData(it.data ?: emptyList())
                }
                Status.LOADING -> {
                    swipeRefreshLayout.isRefreshing = true
                }
                Status.ERROR -> {
                    // showErrorView stops the spinner itself and hides the list.
                    showErrorView(it.message)
                }
            }
        })
    }

    /**
     * The adapter's top-five list only grows, so each result gets a new adapter; a refresh then
     * never lists a member twice.
     */
    private fun setAdapterData(users: List<UserData>) {
        val adapter = CommonAdapter("TOP_FIVE_USER", null, null, null)
        adapter.addAllTopFiveUser(users)
        // Setting a new adapter drops the old one along with all its rows.
        recyclerView.adapter = adapter
    }

    private fun setupViewModel() {
        // The !! throws when there is no stored auth token, so this screen needs a signed-in user.
        val helper = PreferenceHelper.getInstance(activity)
        val factory = ViewModelFactory(
            ApiHelperImpl(helper?.authToken?.let { WebServiceModule(it).apiService }!!)
        )
        // Tied to this fragment's own store, so the view model outlives a rebuilt view but not the
        // fragment.
        viewModel = ViewModelProvider(this.viewModelStore, factory).get(CommonViewModel::class.java)
    }

    private fun showErrorView(message: String?) {
        swipeRefreshLayout.isRefreshing = false
        recyclerView.gone()
        errorMessageTextView.visible()
        errorMessageTextView.text = message
        retryLoadingButton.visible()
    }

    private fun showRecycleViewAndHideErrorView() {
        // The spinner starts here, before LOADING arrives, so retry and the first load show it
        // too.
        swipeRefreshLayout.isRefreshing = true
        recyclerView.visible()
        errorMessageTextView.gone()
        retryLoadingButton.gone()
    }
}
