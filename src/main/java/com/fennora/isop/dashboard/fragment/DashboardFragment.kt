package com.fennora.isop.dashboard.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.fennora.isop.R
import com.fennora.isop.activity.viewmodel.CommonViewModel
import com.fennora.isop.adapter.CustomGridViewAdapter
import com.fennora.isop.api.ApiHelperImpl
import com.fennora.isop.baseview.BaseFragment
import com.fennora.isop.dashboard.adapter.SliderAdapter
import com.fennora.isop.elibrary.elibrarylist.datasource.Status
import com.fennora.isop.helper.AppText
import com.fennora.isop.helper.PreferenceHelper
import com.fennora.isop.helper.TOAST
import com.fennora.isop.helper.gone
import com.fennora.isop.helper.visible
import com.fennora.isop.model.FeatureModel
import com.fennora.isop.retrofit.WebServiceModule
import com.fennora.isop.viewmodelfactory.ViewModelFactory

/**
 * The home screen: the banner slider above the grid of features. A tile tap goes to the hosting
 * activity, which must implement DashBoardIconClickListener (CustomGridViewAdapter casts it).
 */
class DashboardFragment : BaseFragment() {

    private var viewModel: CommonViewModel? = null
    private lateinit var sliderViewPager: ViewPager

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_dashboard, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Back on the dashboard, no earlier screen's search target is left over.
        AppText.SEARCH_PAGE_SELECTED = ""
        sliderViewPager = view.findViewById(R.id.sliderViewPager)
        setFeatureGrid(view.findViewById(R.id.featureRecyclerView))
        setupViewModel()
        observeSliderResponse()
        viewModel?.getBannerList()
    }

    /**
     * The order is the id MainActivity.dashBoardIconClicked switches on: classroom, IT, e-library,
     * study gang, career counselling, notice board.
     */
    private fun setFeatureGrid(featureRecyclerView: RecyclerView) {
        val features = listOf(
            FeatureModel(getString(R.string.classroom), android.R.drawable.ic_menu_agenda),
            FeatureModel(getString(R.string.it), android.R.drawable.ic_menu_manage),
            FeatureModel(getString(R.string.e_library), android.R.drawable.ic_media_play),
            FeatureModel(getString(R.string.study_gang), android.R.drawable.ic_menu_myplaces),
            FeatureModel(getString(R.string.career_counseling), android.R.drawable.ic_menu_help),
            FeatureModel(getString(R.string.notice_board), android.R.drawable.ic_menu_info_details)
        )
        featureRecyclerView.layoutManager = GridLayoutManager(activity, 3)
        featureRecyclerView.adapter = CustomGridViewAdapter(requireActivity(), features)
    }

    private fun setupViewModel() {
        // The !! throws when there is no stored auth token, so this screen needs a signed-in user.
        val helper = PreferenceHelper.getInstance(activity)
        val factory = ViewModelFactory(
            ApiHelperImpl(helper?.authToken?.let { WebServiceModule(it).apiService }!!)
        )
        viewModel = ViewModelProvider(this.viewModelStore, factory).get(CommonViewModel::class.java)
    }

    private fun observeSliderResponse() {
        viewModel?.sliderResponse?.observe(viewLifecycleOwner, Observer {
            when (it.status) {
                Status.SUCCESS -> {
                    // A new adapter for each result, so a reload never shows a slide twice.
                    val slides = it.data?.data ?: ArrayList()
                    sliderViewPager.adapter = SliderAdapter(activity, slides)
                    if (slides.isEmpty()) sliderViewPager.gone() else sliderViewPager.visible()
                }
                Status.LOADING -> {
                }
                Status.ERROR -> {
                    sliderViewPager.gone()
                    it.message?.let { message -> TOAST(message) }
                }
            }
        })
    }
}
