package com.fennora.isop.fragment.itfragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.fennora.isop.R
import com.fennora.isop.activity.GalleryActivity
import com.fennora.isop.activity.MyProfileActivity
import com.fennora.isop.activity.viewmodel.CommonViewModel
import com.fennora.isop.adapter.CommonAdapter
import com.fennora.isop.api.ApiHelperImpl
import com.fennora.isop.baseview.BaseFragment
import com.fennora.isop.elibrary.elibrarylist.datasource.Status
import com.fennora.isop.fragment.message.ChatAdapterCallback
import com.fennora.isop.helper.Api
import com.fennora.isop.helper.InfiniteScrollList
import com.fennora.isop.helper.PreferenceHelper
import com.fennora.isop.helper.TOAST
import com.fennora.isop.helper.Utils
import com.fennora.isop.helper.gone
import com.fennora.isop.helper.visible
import com.fennora.isop.optimization.questionlist.adapter.CommonAdapterItemClickListener
import com.fennora.isop.optimization.questionlist.model.AllQuestions
import com.fennora.isop.optimization.questionlist.model.Questions
import com.fennora.isop.optimization.questionlist.ui.OptimizedGiveAnswerActivity
import com.fennora.isop.retrofit.WebServiceModule
import com.fennora.isop.studygang.activity.StudyGangProfileActivity
import com.fennora.isop.studygang.model.GangData
import com.fennora.isop.viewmodelfactory.ViewModelFactory
import kotlinx.android.synthetic.main.fragment_my_post.*

/**
 * A question tab of the search screen: lists nothing until searchQuestionData is called, then
 * pages through the matching questions as the list scrolls. A tap opens the question.
 */
class QuestionSearchFragment : BaseFragment(), ChatAdapterCallback,
    CommonAdapterItemClickListener {
    private var viewModel: CommonViewModel? = null
    private var adapter: CommonAdapter? = null
    private var currentPage = 1
    private var lastPage = false
    private var loading = false
    private var searchQuery: String? = null
    private var searchType: String? = null
    private var searchUrl: String? = null

    companion object {
        @JvmStatic
        fun newInstance() = QuestionSearchFragment()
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
        observeQuestionGangSearchResponse()
        retryLoadingButton.setOnClickListener { loadFirstPage() }
        // A query that came before the view existed is searched now. A rebuilt view gets the
        // kept result from the view model.
        if (viewModel?.questionGangResponse?.value == null && searchQuery != null) loadFirstPage()
    }

    /**
     * Restarts the search at page 1, dropping the previous result. type is the question type
     * ("other", "NCUG", "IT" or "gang") and url the path searched, e.g. "questions".
     */
    fun searchQuestionData(query: String, type: String, url: String) {
        searchQuery = query
        searchType = type
        searchUrl = url
        if (view != null) loadFirstPage()
    }

    private fun loadFirstPage() {
        currentPage = 1
        lastPage = false
        loading = false
        adapter?.addRemoveLoadingFooter(false)
        viewModel?.initialQuestionGangResponse = null
        showRecycleViewAndHideErrorView()
        loadPage(currentPage)
    }

    private fun loadPage(page: Int) {
        val query = searchQuery
        val type = searchType
        val url = searchUrl
        if (query != null && type != null && url != null) {
            viewModel?.searchQuestionGangData(url, 10, type, page, query)
        } else {
            swipeQList.isRefreshing = false
        }
    }

    private fun observeQuestionGangSearchResponse() {
        viewModel?.questionGangResponse?.observe(viewLifecycleOwner, Observer {
            when (it.status) {
                Status.SUCCESS -> {
                    swipeQList.isRefreshing = false
                    it.data?.let { questions -> setAdapterData(questions) }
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
        adapter = CommonAdapter(QuestionSearchFragmentKt.QUESTION_GANG_SEARCH_PAGE, this, this, null)
        qnList.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        qnList.adapter = adapter
        qnList.setHasFixedSize(true)
        qnList.setItemViewCacheSize(10)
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
     * asked for, so a result handed again (a rebuilt view) changes nothing; paging stops at
     * meta.last_page.
     */
    private fun setAdapterData(allQuestions: AllQuestions) {
        loading = false
        adapter?.questionGangSearchDiffer?.submitList(allQuestions.questions.toMutableList())
        lastPage = currentPage >= (allQuestions.meta?.last_page ?: currentPage)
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

    override fun retryPageLoad() {
        adapter?.showRetry(false, null)
        loading = true
        loadPage(currentPage)
    }

    override fun wholeCardClicked(question: Questions?, adapterPosition: Int) {
        activity?.let { OptimizedGiveAnswerActivity.openOptimizeAnswerActivity(it, question) }
    }

    override fun proFileImageClicked(memberId: String?) {
        activity?.let { MyProfileActivity.openMyProfileActivity(it, memberId) }
    }

    override fun shareButtonClicked(itemView: View) {
        activity?.let { Utils.getScreenShot(it, itemView) }
    }

    override fun quesImageClicked(quesImageUrl: String?) {
        if (!quesImageUrl.isNullOrEmpty()) {
            startActivity(Intent(activity, GalleryActivity::class.java).apply {
                putExtra("POSTED_IMAGE_URL", quesImageUrl)
            })
        }
    }

    /**
     * The server toggles the like, so the row is toggled the same way before the answer comes.
     */
    override fun likeButtonClicked(question: Questions?, adapterPosition: Int) {
        val questionId = question?.qId ?: return
        if (Api.isInNetwork(activity)) {
            val liked = question.questionAnswerIsLiked == true
            viewModel?.perFormLikeForQuestion(questionId)
            question.qLikeCount = question.qLikeCount?.plus(if (liked) -1 else 1)
            question.questionAnswerIsLiked = !liked
            adapter?.notifyItemChanged(adapterPosition, question)
        } else {
            TOAST(getString(R.string.error_no_internet))
        }
    }

    override fun gangTitleClicked(gang: GangData?) {
        activity?.let { StudyGangProfileActivity.openStudyGangProfileActivity(it, gang) }
    }

    // Search results offer no answer menu, removal or replies: these keep the interface's no-ops.
    override fun answerMenuClicked(
        answerMenu: ImageView,
        question: Questions?,
        adapterPosition: Int,
        itemView: View
    ) = CommonAdapterItemClickListener.DefaultImpls.answerMenuClicked(
        this, answerMenu, question, adapterPosition, itemView
    )

    override fun deleteGangQuestion(answerMenu: ImageView?, qId: String?) =
        CommonAdapterItemClickListener.DefaultImpls.deleteGangQuestion(this, answerMenu, qId)

    override fun replyAnswer(question: Questions?) =
        CommonAdapterItemClickListener.DefaultImpls.replyAnswer(this, question)

    override fun openReplyAnswerList(question: Questions?) =
        CommonAdapterItemClickListener.DefaultImpls.openReplyAnswerList(this, question)
}
