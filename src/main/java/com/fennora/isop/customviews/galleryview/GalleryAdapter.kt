package com.fennora.isop.customviews.galleryview

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter

/**
 * Pages of a GalleryView: one full-size ImageView per picture, filled by the subclass.
 */
abstract class GalleryAdapter(private val context: Context) : PagerAdapter() {

    abstract fun count(): Int

    /** The page the gallery opens at. */
    abstract fun initPicIndex(): Int

    abstract fun fillViewAtPosition(position: Int, imageView: ImageView)

    override fun getCount(): Int = count()

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val imageView = ImageView(context)
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        fillViewAtPosition(position, imageView)
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return imageView
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
