package com.fennora.isop.activity

import android.os.Bundle
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fennora.isop.R
import com.fennora.isop.activity.viewmodel.CommonViewModel
import com.fennora.isop.adapter.CommonAdapter
import com.fennora.isop.api.ApiHelperImpl
import com.fennora.isop.baseview.BaseActivity
import com.fennora.isop.elibrary.elibrarylist.datasource.Status
import com.fennora.isop.helper.PreferenceHelper
import com.fennora.isop.helper.gone
import com.fennora.isop.helper.visible
import com.fennora.isop.model.NoticeBoardData
import com.fennora.isop.retrofit.WebServiceModule
import com.fennora.isop.viewmodelfactory.ViewModelFactory

/**
 * The notices, each on its own gradient; a notice with a link opens it when tapped.
 */
class NoticeBoardActivity : BaseActivity() {

    private var viewModel: CommonViewModel? = null
    private lateinit var recyclerView: RecyclerView
    private lateinit var loadingProgressBar: ProgressBar
    private lateinit var errorMessageTextView: TextView
    private lateinit var retryLoadingButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notice_board)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }
        recyclerView = findViewById(R.id.noticeRecyclerView)
        loadingProgressBar = findViewById(R.id.loadingProgressBar)
        errorMessageTextView = findViewById(R.id.errorMessageTextView)
        retryLoadingButton = findViewById(R.id.retryLoadingButton)
        recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        retryLoadingButton.setOnClickListener { loadNotices() }
        setupViewModel()
        observeNoticeBoardResponse()
        loadNotices()
    }

    private fun loadNotices() {
        loadingProgressBar.visible()
        errorMessageTextView.gone()
        retryLoadingButton.gone()
        viewModel?.getNoticeBoardDetails()
    }

    private fun observeNoticeBoardResponse() {
        viewModel?.noticeBoardResponse?.observe(this, Observer {
            when (it.status) {
                Status.SUCCESS -> {
                    loadingProgressBar.gone()
                    setAdapterData(it.data ?: emptyList())
                }
                Status.LOADING -> {
                    loadingProgressBar.visible()
                }
                Status.ERROR -> {
                    loadingProgressBar.gone()
                    errorMessageTextView.visible()
                    errorMessageTextView.text = it.message
                    retryLoadingButton.visible()
                }
            }
        })
    }

    /**
     * The adapter's notice list only grows, so each result gets a new adapter.
     */
    private fun setAdapterData(notices: List<NoticeBoardData>) {
        val adapter = CommonAdapter(NoticeBoardActivityKt.NOTICE_PAGE, null, null, null)
        adapter.addAll(notices)
        recyclerView.adapter = adapter
    }

    private fun setupViewModel() {
        // The !! throws when there is no stored auth token, so this screen needs a signed-in user.
        val helper = PreferenceHelper.getInstance(this)
        val factory = ViewModelFactory(
            ApiHelperImpl(helper?.authToken?.let { WebServiceModule(it).apiService }!!)
        )
        viewModel = ViewModelProvider(this, factory).get(CommonViewModel::class.java)
    }
}
