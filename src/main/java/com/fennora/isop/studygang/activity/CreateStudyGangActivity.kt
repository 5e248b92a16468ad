/*
 * Screen that collects a gang name and description and asks the view model to create the gang.
 * onCreate builds the view model from the stored auth token, wires the toolbar and button, then
 * observes the loading state and the create result. Both the button and refresh() run the same
 * validation and network check before calling create, so results arrive only through the
 * observers.
 */
package com.fennora.isop.studygang.activity

import android.os.Bundle

import com.fennora.isop.R
import com.fennora.isop.baseview.BaseActivity
import com.fennora.isop.elibrary.elibrarylist.datasource.NetworkState
import com.fennora.isop.helper.Api
import com.fennora.isop.helper.PreferenceHelper
import com.fennora.isop.helper.TOAST
import com.fennora.isop.studygang.viewmodel.StudyGangProfileActivityViewModel
import kotlinx.android.synthetic.main.activity_create_study_gang.*

class CreateStudyGangActivity : BaseActivity() {

    private val preferenceHelper: PreferenceHelper? = PreferenceHelper.getInstance(this)
    private lateinit var viewModel: StudyGangProfileActivityViewModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_study_gang)
        // The !! throws if there is no preference helper or auth token, so the screen needs a
        // signed-in user before it opens.
        viewModel = preferenceHelper?.getAuthToken()?.let { StudyGangProfileActivityViewModel(it, "") }!!

        onClick()
        showLoadingSpinner()
        getSuccessResponseData()


    }

    // A retry reruns the same validation, so it submits whatever the fields currently hold.
    override fun refresh() {

        createStudyGang()
    }

    private fun createStudyGang() {
        val name = etGangName.text.toString()
        val des = etGangDes.text.toString()
        // isNotBlank also rejects whitespace-only input; an empty description alone still shows
        // the name-required message.
        if (name.isNotBlank() && des.isNotBlank()) {
            if (Api.isInNetwork(this)) {
                viewModel.create(name, des)
            } else {
                TOAST(this, getString(R.string.error_no_internet))

            }

        } else {
            TOAST(this, getString(R.string.gang_name_required))
        }
    }

    private fun getSuccessResponseData() {
        // The message shows either way; only a created gang closes the screen. A null message makes
        // the !! throw.
        viewModel.getCreateGangState().observe(this) {
            TOAST(this, it?.message!!)
            if (!it.errors) finish()
        }
    }

    private fun onClick() {
        toolbar.setOnClickListener {
            onBackPressed()
        }
        btnCreateGang.setOnClickListener {
            createStudyGang()

        }
    }

    private fun showLoadingSpinner() {
        // Each network state change is passed to the base activity's loading handler.
        viewModel.networkState.observe(this) {
            setInitialLoadingState(it)
        }
    }

    private fun setInitialLoadingState(networkState: NetworkState) {
        initialLoadingState(networkState)

    }


}
