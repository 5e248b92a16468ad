/*
 * Shows four search tabs in a pager and sends the text typed in the search field to the fragment
 * of whichever tab is showing, after a delay. onCreate registers with the event bus, reads the
 * starting tab and search page from the intent, builds the pager and then wires the search field.
 * A single pending job is shared by the text and editor-action listeners, so a newer search
 * cancels an older one. onDestroy unregisters from the bus and cancels the coroutine scope.
 */
package com.fennora.isop.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import androidx.viewpager.widget.ViewPager
import com.fennora.isop.R
import com.fennora.isop.adapter.ViewPagerAdapter
import com.fennora.isop.baseview.BaseActivity
import com.fennora.isop.fragment.FriendListFragment
import com.fennora.isop.fragment.GangSearchFragment
import com.fennora.isop.fragment.itfragment.QuestionSearchFragment
import com.fennora.isop.helper.Api
import com.fennora.isop.helper.TOAST
import com.fennora.isop.helper.eventbus.BusProvider
import com.fennora.isop.helper.eventbus.JoinClickEvent
import com.squareup.otto.Bus
import com.squareup.otto.Subscribe
import kotlinx.android.synthetic.main.activity_search_activty.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SearchActivity : BaseActivity() {

    /**
     * Index of the current tab. search() picks its target fragment from this value, so it must
     * match the order of addFragment calls in setUpViewPager.
     */
    private var position = 0
    private val allGangQuestion = QuestionSearchFragment.newInstance()
    private val allQuestion = QuestionSearchFragment.newInstance()
    private val allGang = GangSearchFragment.newInstance()
    private val users = FriendListFragment.newInstance(null, true)
    /**
     * Passed only to the Questions tab search. It stays "other" when the intent has no SEARCH_PAGE
     * extra.
     */
    private var searchPage  = "other"


     //checking intent extra
    private fun getIntentData() {
        //getting position
        position = intent.getIntExtra("TAB_POSITION",0)
        //getting search page detail
        intent.getStringExtra("SEARCH_PAGE")?.let {
            searchPage = it
        }

    }

    //checking Network and search accordingly
     fun search(query: String) {
        // The network check comes first, so offline users get a toast even for an empty query.
        // Online, an empty query does nothing.
        if (Api.isInNetwork(this)) {
            if (query.isNotEmpty()) {
                // 0 is Questions, 1 Users, 2 gang posts and 3 all gangs. Any other position
                // searches nothing.
                when (position) {
                    0 -> {
                        allQuestion.searchQuestionData(query,searchPage,"questions")
                    }
                    1 -> {
                        users.searchFriendData(query)
                    }
                    2 -> {
                        allGangQuestion.searchQuestionData(query,"gang","questions")
                    }
                    3 -> {
                        allGang.searchGangData(query,"all")
                    }
                }
            }
        } else {
            TOAST(this, getString(R.string.error_no_internet))
        }
    }

    private fun setUpViewAndClickEvent() {
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        // Shared by both listeners below, so typing cancels a pending editor-action search and the
        // reverse.
        var job: Job? = null
        etSearch.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {

                // If "abc" is typed quickly, three jobs are launched, but each cancels the one
                // before. Only the last survives the delay, and it searches "abc".
                job?.cancel()
                job = scope.launch {
                    delay(SearchActivityKt.SEARCH_TIME_DELAY)

                    s?.let {

                        // Whitespace-only text such as "   " is skipped here. The editor-action
                        // path sends the raw text, and search() filters out only empty strings.
                        if(it.toString().isNotBlank()){
                            search(it.toString())
                        }
                    }

                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })

        etSearch.setOnEditorActionListener { _, _, _ ->
            job?.cancel()
            job = scope.launch {
                delay(SearchActivityKt.SEARCH_TIME_DELAY)
                search(etSearch.text.toString())
            }
            // Returning false leaves the default handling of the editor action in place.
            return@setOnEditorActionListener false
        }
    }

    private fun setUpViewPager() {
        val adapter = ViewPagerAdapter(supportFragmentManager)
        adapter.addFragment(allQuestion, getString(R.string.questions))
        adapter.addFragment(users, getString(R.string.users))
        adapter.addFragment(allGangQuestion, getString(R.string.gang_post))
        adapter.addFragment(allGang, getString(R.string.all_gang))
        viewPager.adapter = adapter
        tabLayout.setupWithViewPager(viewPager)
        // Opens the tab taken from the intent, which is why getIntentData runs before this in
        // onCreate.
        viewPager.setCurrentItem(position)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                // During a swipe, position follows the leftmost visible page. onPageSelected then
                // sets the final one.
                this@SearchActivity.position = position
            }

            override fun onPageSelected(position: Int) {
                this@SearchActivity.position = position
            }
        })
    }

    /**
     * Otto delivers JoinClickEvent only while this activity is registered, between onCreate and
     * onDestroy.
     */
    @Subscribe
    fun joinClickEvent(clickEvent: JoinClickEvent) {
        allGang.updateAdapter(clickEvent.position)
    }

    private val bus : Bus = BusProvider.getInstance()
    // Cancelled in onDestroy, so no pending search runs after the screen is gone
    private val scope = MainScope()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_activty)
        bus.register(this)
        // Must run before setUpViewPager so that setCurrentItem uses the intent's tab.
        getIntentData()
        setUpViewPager()
        setUpViewAndClickEvent()
    }

    override fun onDestroy() {
        bus.unregister(this)
        // Cancels any delayed search still waiting, along with every other job in the scope.
        scope.cancel()
        super.onDestroy()
    }
}
