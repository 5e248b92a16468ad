/*
 * Shows a list of FeatureModel items as a RecyclerView grid, where each cell has an icon and a
 * title. The hosting context must implement DashBoardIconClickListener, and a tap on any cell is
 * passed to it as that cell's position.
 */
package com.fennora.isop.adapter

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fennora.isop.R
import com.fennora.isop.drawer.DashBoardIconClickListener
import com.fennora.isop.model.FeatureModel

class CustomGridViewAdapter(
    context: Context,
    private val mItems: List<FeatureModel>
) : RecyclerView.Adapter<CustomGridViewAdapter.ViewHolder>() {

    var context: Context = context
    var iconClickListener: DashBoardIconClickListener

    init {
        // Construction throws ClassCastException if the context does not implement the listener.
        iconClickListener = context as DashBoardIconClickListener
    }

    override fun getItemCount(): Int {
        return mItems.size
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val mItem = mItems[position]
        viewHolder.catName.text = mItem.title
        viewHolder.catIcon.setImageResource(mItem.image)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
        val v = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.feature_grid_layout, viewGroup, false)

        return ViewHolder(v)
    }

    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v),
        View.OnClickListener{
        var catIcon: ImageView =
                v.findViewById(R.id.item_image)
        var catName: TextView =
                v.findViewById(R.id.item_text)

        init {
            // The font is loaded from assets each time a holder is created, not on each bind.
            val myCustomFont: Typeface = Typeface.createFromAsset(context.assets, "open-sans.semibold.ttf")
            catName.typeface = myCustomFont

            v.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            // layoutPosition is the position from the last layout pass, which indexes mItems as
            // the user saw them.
            iconClickListener.dashBoardIconClicked(layoutPosition)
        }
    }

}
