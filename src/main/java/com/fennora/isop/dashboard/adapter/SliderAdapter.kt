/*
 * Feeds a ViewPager one inflated slide per SliderModel, showing its text and either an image
 * loaded from its URL or its drawable resource. instantiateItem builds and attaches each page and
 * returns the page view itself as the key. isViewFromObject matches that key by equality and
 * destroyItem removes the same view. saveState returns null, so the pager keeps no adapter state.
 */
package com.fennora.isop.dashboard.adapter

import android.content.Context
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.fennora.isop.R
import com.fennora.isop.dashboard.model.SliderModel
import com.fennora.isop.helper.loadQuestionImageFromUrl

class SliderAdapter(
    private val context: Context?,
    private val sliderModelArray: ArrayList<SliderModel>
) : PagerAdapter() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view == `object`

    override fun getCount(): Int = sliderModelArray.size

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // attachToRoot is false because the view is added to the container later in this method;
        // attaching it here as well would add it twice.
        val imageLayout = inflater.inflate(R.layout.dashboard_slide, container, false)
        val imageView = imageLayout.findViewById(R.id.iv_slide_image) as ImageView
        val textView = imageLayout.findViewById(R.id.tv_slide_text) as TextView
        imageView.apply {
            sliderModelArray[position].let {
                // An empty URL string means no remote image, so the slide falls back to the
                // drawable; a slide with "" as image and some drawable id shows that drawable.
                if (it.image.isNotEmpty()) {
                    imageView.loadQuestionImageFromUrl(it.image)
                } else
                    setImageResource(it.imageDrawable)
            }

        }
        textView.text = sliderModelArray[position].text
        container.addView(imageLayout, 0)
        return imageLayout
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun saveState(): Parcelable? {
        return null
    }
}
