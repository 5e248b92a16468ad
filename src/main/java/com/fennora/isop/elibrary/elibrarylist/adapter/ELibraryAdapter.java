/*
 * Paged RecyclerView adapter for e-library video items that adds one status row after the items
 * while the network state is non-null and not LOADED. View types are layout resource ids: item
 * rows bind through ELibraryViewHolder with the card click callback, and the status row binds
 * through LoadingVewHolder with the retry function. Callers push state through setNetworkState,
 * which inserts, removes or refreshes only that last row; the paged items themselves are diffed
 * with the shared item callback.
 */
package com.fennora.isop.elibrary.elibrarylist.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DiffUtil;

import com.fennora.isop.R;
import com.fennora.isop.elibrary.elibrarylist.datasource.NetworkState;
import com.fennora.isop.elibrary.model.ELibraryYoutubeItem;

import androidx.paging.PagedListAdapter;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ELibraryAdapter extends PagedListAdapter<ELibraryYoutubeItem, RecyclerView.ViewHolder> {
    public static final Companion Companion = new Companion(null);
    /**
     * Items match by id, and contents match only when the items are equal under their own equals,
     * so an item with the same id but different fields is reported as changed in place.
     */
    private static final DiffUtil.ItemCallback<ELibraryYoutubeItem> UserDiffCallback = new DiffUtil.ItemCallback<ELibraryYoutubeItem>() {

        public boolean areItemsTheSame(ELibraryYoutubeItem oldItem, ELibraryYoutubeItem newItem) {
            Intrinsics.checkNotNullParameter(oldItem, "oldItem");
            Intrinsics.checkNotNullParameter(newItem, "newItem");
            return Intrinsics.areEqual(oldItem.getId(), newItem.getId());
        }

        public boolean areContentsTheSame(ELibraryYoutubeItem oldItem, ELibraryYoutubeItem newItem) {
            Intrinsics.checkNotNullParameter(oldItem, "oldItem");
            Intrinsics.checkNotNullParameter(newItem, "newItem");
            return Intrinsics.areEqual(oldItem, newItem);
        }
    };
    /**
     * Passed to the status row on bind, where true hides the progress bar.
     */
    private boolean disableNetworkRefreshing;
    /**
     * Null until the first setNetworkState call that gets past its list check; null or LOADED
     * means there is no status row.
     */
    private NetworkState networkState;
    private final Function0<Unit> retryCallback;
    private ELibraryViewHolder.YoutubePlayCardClickCallback callBack;

    public ELibraryAdapter(Function0<Unit> retryCallback, ELibraryViewHolder.YoutubePlayCardClickCallback youtubePlayCardClickCallback) {
        super(UserDiffCallback);
        Intrinsics.checkNotNullParameter(retryCallback, "retryCallback");
        Intrinsics.checkNotNullParameter(youtubePlayCardClickCallback, "callBack");
        this.retryCallback = retryCallback;
        this.callBack = youtubePlayCardClickCallback;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final DiffUtil.ItemCallback<ELibraryYoutubeItem> getUserDiffCallback() {
            return ELibraryAdapter.UserDiffCallback;
        }
    }

    private final boolean hasExtraRow() {
        NetworkState state = this.networkState;
        return state != null && !Intrinsics.areEqual(state, NetworkState.Companion.getLOADED());
    }

    public int getItemCount() {
        return super.getItemCount() + (hasExtraRow() ? 1 : 0);
    }

    /**
     * Example: with 10 items and a LOADING state getItemCount is 11, so position 10 gets
     * item_progress and positions 0 to 9 get the item layout.
     */
    public int getItemViewType(int position) {
        if (!hasExtraRow() || position != getItemCount() - 1) {
            return R.layout.e_library_item_list;
        }
        return R.layout.item_progress;
    }

    /**
     * The holder is cast to the class onCreateViewHolder made for the same view type; getItem can
     * return null for a paged placeholder, which ELibraryViewHolder.bindTo accepts.
     */
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        int itemViewType = getItemViewType(position);
        if (itemViewType == R.layout.e_library_item_list) {
            ((ELibraryViewHolder) holder).bindTo(getItem(position));
        } else if (itemViewType == R.layout.item_progress) {
            ((LoadingVewHolder) holder).bindTo(this.networkState, this.disableNetworkRefreshing);
        }
    }

    /**
     * The view type doubles as the layout to inflate; any other value throws.
     */
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        if (viewType == R.layout.e_library_item_list) {
            return ELibraryViewHolder.Companion.create(viewGroup, this.callBack);
        }
        if (viewType == R.layout.item_progress) {
            return LoadingVewHolder.Companion.create(viewGroup, this.retryCallback);
        }
        throw new IllegalArgumentException("unknown view type");
    }

    /**
     * Compares whether the status row exists before and after storing the new state, then inserts
     * or removes it just past the items, or refreshes it in place when it stays and the state
     * object differs by reference.
     */
    public final void setNetworkState(NetworkState newNetworkState) {
        if (getCurrentList() != null) {
            androidx.paging.PagedList<ELibraryYoutubeItem> currentList = getCurrentList();
            // With the null check above, only a non-null, non-empty list lets the state be stored;
            // otherwise the call returns and the old state stays.
            if (currentList == null || currentList.size() != 0) {
                NetworkState previousNetworkState = this.networkState;
                boolean hadExtraRow = hasExtraRow();
                this.networkState = newNetworkState;
                boolean hasExtraRow = hasExtraRow();
                if (hadExtraRow != hasExtraRow) {
                    // This count excludes the status row, so it is that row's position: with 10
                    // items, LOADING to LOADED removes position 10 and LOADED to ERROR inserts
                    // there.
                    int itemCount = super.getItemCount();
                    if (hadExtraRow) {
                        notifyItemRemoved(itemCount);
                    } else {
                        notifyItemInserted(itemCount);
                    }
                } else if (hasExtraRow && previousNetworkState != newNetworkState) {
                    // Example: LOADING to ERROR keeps the row, so position 10 is rebound to swap
                    // the progress bar for the retry button.
                    notifyItemChanged(getItemCount() - 1);
                }
            }
        }
    }
}
