/*
 * Scroll listener that asks for the next page when a RecyclerView using a LinearLayoutManager
 * nears its end. Subclasses supply onLoadMore and can block requests through loading and
 * isLastPage.
 */
package com.fennora.isop.helper

import android.widget.AbsListView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

abstract class InfiniteScrollList : RecyclerView.OnScrollListener() {

    private var currentPage: Int = 1
    /**
     * Cleared after each request and set again only when a touch scroll starts.
     */
    private var isScrolling: Boolean = true

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        //here we are checking if the User is scrolling or not
        if (newState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            isScrolling = true
        }
    }

    override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
        val layoutManager = view.layoutManager as LinearLayoutManager
        val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
        val visibleItemCount = layoutManager.childCount
        val totalItemCount = layoutManager.itemCount
        if (!loading() && !isLastPage()) {
            // Fires when the last visible item reaches the end of a list of at least five items.
            // For example, first visible 15 with 5 shown and 20 items gives 20 >= 20, which
            // requests page 2.
            if (visibleItemCount + firstVisibleItemPosition >= totalItemCount
                && firstVisibleItemPosition >= 0
                && totalItemCount >= 5
                && isScrolling) {
                onLoadMore(++currentPage)
                isScrolling = false
            }
        }
    }
    abstract fun onLoadMore(currentPage: Int)
    open fun loading(): Boolean = false
    open fun isLastPage(): Boolean = false
}
