package com.fennora.isop.customviews.galleryview

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

/**
 * A full-screen pager of images. It opens at the adapter's initPicIndex() and tells its listener
 * the page shown whenever a scroll comes to rest.
 */
class GalleryView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs) {

    interface OnScrollEndListener {
        /** position is zero-based. */
        fun onScrollEnd(position: Int)
    }

    private var scrollEndListener: OnScrollEndListener? = null

    init {
        addOnPageChangeListener(object : SimpleOnPageChangeListener() {
            override fun onPageScrollStateChanged(state: Int) {
                if (state == SCROLL_STATE_IDLE) scrollEndListener?.onScrollEnd(currentItem)
            }
        })
    }

    override fun setAdapter(adapter: PagerAdapter?) {
        super.setAdapter(adapter)
        if (adapter is GalleryAdapter) currentItem = adapter.initPicIndex()
    }

    override fun getAdapter(): GalleryAdapter? = super.getAdapter() as GalleryAdapter?

    /**
     * The listener is told the current page at once when an adapter is already set, so a label
     * shows before the first swipe.
     */
    fun setScrollEndListener(listener: OnScrollEndListener?) {
        scrollEndListener = listener
        if (getAdapter() != null) listener?.onScrollEnd(currentItem)
    }
}
