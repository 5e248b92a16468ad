/*
 * Status row shown after the e-library items while a page is loading or has failed. The retry
 * button's listener is attached once in the constructor and calls the retry function given to
 * create. bindTo, run by the adapter on every bind of this row, then sets the visibility of the
 * message, retry button and progress bar from the current network state.
 */
package com.fennora.isop.elibrary.elibrarylist.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fennora.isop.R;
import com.fennora.isop.elibrary.elibrarylist.datasource.NetworkState;
import com.fennora.isop.elibrary.elibrarylist.datasource.Status;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class LoadingVewHolder extends RecyclerView.ViewHolder {
    public static final Companion Companion = new Companion(null);
    /**
     * The adapter passes its own single retry function, so every status row it creates triggers
     * the same retry.
     */
    private final Function0<Unit> retryCallback;

    public LoadingVewHolder(View view, Function0<Unit> retryCallback) {
        super(view);
        Intrinsics.checkNotNullParameter(view, "viewLoading");
        Intrinsics.checkNotNullParameter(retryCallback, "retryCallback");
        this.retryCallback = retryCallback;
        View view2 = this.itemView;

        Intrinsics.checkNotNullExpressionValue(view2, "itemView");
        Button button = view2.findViewById(R.id.retryLoadingButton);
        // The callback is final, so one listener attached at creation serves every later bind.
        button.setOnClickListener(new View.OnClickListener() {

            public final void onClick(View view) {
                LoadingVewHolder.this.retryCallback.invoke();
            }
        });
    }

    /**
     * A null state hides all three views. The message shows only when it is non-null, the retry
     * button only on ERROR, and the progress bar only on LOADING while disableNetworkRefreshing is
     * false.
     */
    public final void bindTo(NetworkState networkState, boolean disableNetworkRefreshing) {
        View view = this.itemView;

        Intrinsics.checkNotNullExpressionValue(view, "itemView");
        TextView textView = view.findViewById(R.id.errorMessageTextView);
        Intrinsics.checkNotNullExpressionValue(textView, "itemView.errorMessageTextView");
        // Visibility is set on every bind so a recycled row hides a message from an earlier state;
        // the text itself is only replaced when a new message exists.
        textView.setVisibility((networkState != null ? networkState.getMessage() : null) != null ? View.VISIBLE : View.GONE);
        if ((networkState != null ? networkState.getMessage() : null) != null) {

            View view2 = this.itemView;
            Intrinsics.checkNotNullExpressionValue(view2, "itemView");
            TextView textView2 = view2.findViewById(R.id.errorMessageTextView);

            Intrinsics.checkNotNullExpressionValue(textView2, "itemView.errorMessageTextView");
            // networkState is non-null here because getMessage returned non-null in the check
            // above.
            textView2.setText(networkState.getMessage());
        }

        View view3 = this.itemView;
        Intrinsics.checkNotNullExpressionValue(view3, "itemView");
        Button button = view3.findViewById(R.id.retryLoadingButton);
        Intrinsics.checkNotNullExpressionValue(button, "itemView.retryLoadingButton");
        button.setVisibility((networkState != null ? networkState.getStatus() : null) == Status.ERROR ? View.VISIBLE : View.GONE);

        View view4 = this.itemView;
        Intrinsics.checkNotNullExpressionValue(view4, "itemView");
        ProgressBar progressBar = view4.findViewById(R.id.loadingProgressBar);
        Intrinsics.checkNotNullExpressionValue(progressBar, "itemView.loadingProgressBar");
        // Example: ERROR with a message shows the text and the button but no progress bar; LOADING
        // without a message shows only the progress bar, and nothing at all when refreshing is
        // disabled.
        progressBar.setVisibility(disableNetworkRefreshing || (networkState != null ? networkState.getStatus() : null) != Status.LOADING ? View.GONE : View.VISIBLE);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Inflates item_progress without attaching it, leaving that to RecyclerView, and hands the
         * retry function to the new holder.
         */
        public static LoadingVewHolder create(ViewGroup viewGroup, Function0<Unit> retryCallback) {
            Intrinsics.checkNotNullParameter(viewGroup, "parent");
            Intrinsics.checkNotNullParameter(retryCallback, "retryCallback");
            View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_progress, viewGroup, false);
            Intrinsics.checkNotNullExpressionValue(inflate, "view");
            return new LoadingVewHolder(inflate, retryCallback);
        }
    }
}
