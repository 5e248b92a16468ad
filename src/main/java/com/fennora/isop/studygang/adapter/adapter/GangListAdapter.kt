/*
 * Shows paged GangData in a RecyclerView and adds one progress row at the end whenever the network
 * state is set and is not LOADED. The layout resource ids double as view types, so
 * getItemViewType, onCreateViewHolder and onBindViewHolder all switch on the same two ids. Gang
 * rows come from StudyGangListViewHolder, which gets this adapter's constructor settings. The
 * progress row gets the retry callback and the current state. setNetworkState inserts, removes or
 * rebinds that trailing row so it stays in step with the data.
 */
package com.fennora.isop.studygang.adapter.adapter;

import android.view.ViewGroup;

import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.fennora.isop.R;
import com.fennora.isop.elibrary.elibrarylist.adapter.LoadingVewHolder;
import com.fennora.isop.elibrary.elibrarylist.datasource.NetworkState;
import com.fennora.isop.helper.AppText;
import com.fennora.isop.helper.CommonDiffUtils;
import com.fennora.isop.studygang.adapter.viewholder.StudyGangListViewHolder;
import com.fennora.isop.studygang.model.GangData;

class GangListAdapter(
    private val retryCallback: () -> Unit, private val listener: StudyGangListViewHolder.StudyGangListItemListener,
    private val requestList: Boolean, private val pendingApprovedUrlPath: String, private val gangListUrlPath: String,
    private val isAdmin: Boolean, private val gangAdminId: String
) : PagedListAdapter<GangData, RecyclerView.ViewHolder>(CommonDiffUtils.INSTANCE.getGangDiffCallback()) {
    /**
     * Null means no trailing row; together with disableNetworkRefreshing it is only handed to the
     * progress holder.
     */
    private var networkState: NetworkState? = null
    private var disableNetworkRefreshing: Boolean = false


    /**
     * Special view holder logic for the network state.
     */
    private fun hasExtraRow() = networkState != null && !networkState.let { it == NetworkState.LOADED }

    /**
     * With 10 loaded items and a LOADING state this reports 11, and position 10 is the progress
     * row.
     */
    override fun getItemCount() = super.getItemCount() + if (hasExtraRow()) 1 else 0

    override fun getItemViewType(position: Int) = if (hasExtraRow() && position == itemCount - 1) {
        R.layout.item_progress
    } else {
        R.layout.gang_list_adapter_layout
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            R.layout.gang_list_adapter_layout -> (holder as StudyGangListViewHolder).bindTo(getItem(position))
            R.layout.item_progress -> (holder as LoadingVewHolder).bindTo(networkState, disableNetworkRefreshing)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        when (viewType) {
            R.layout.gang_list_adapter_layout -> StudyGangListViewHolder.create(
                parent, listener, requestList,
                pendingApprovedUrlPath, gangListUrlPath, isAdmin, gangAdminId
            )
            R.layout.item_progress -> LoadingVewHolder.Companion.create(parent, retryCallback)
            else -> throw IllegalArgumentException("unknown view type")
        }

    fun setNetworkState(networkState: NetworkState?, disableNetworkRefreshing: Boolean) {
        // On a null or empty list the new state is not stored at all, so no progress row appears
        // until data exists.
        if (currentList == null || currentList?.size == 0) {
            return
        }
        val previousState = this.networkState
        // Read before the fields are reassigned, because hasExtraRow depends on them.
        val previousExtraRow = hasExtraRow()
        this.networkState = networkState
        this.disableNetworkRefreshing = disableNetworkRefreshing
        val hasExtraRow = hasExtraRow()
        if (previousExtraRow != hasExtraRow) {
            if (previousExtraRow) {
                // super.getItemCount() is the number of data rows, which is also the trailing
                // row's index; with 10 items that is 10.
                notifyItemRemoved(super.getItemCount())
            } else {
                notifyItemInserted(super.getItemCount())
            }
        } else if (hasExtraRow && previousState !== networkState) {
            // Identity comparison, so only a different state object rebinds the trailing row in
            // place.
            notifyItemChanged(itemCount - 1)
        }
    }

    /**
     * Marks the item requested in place; a null placeholder is left alone but its row is still
     * rebound.
     */
    fun updateAdapterData(position: Int) {
        getItem(position)?.run {
            joinStatus = AppText.REQUESTED
        }
        notifyItemChanged(position)
    }
}
