/*
 * Binds the footer row shown while a chat list pages in more items. In the loading state only the
 * spinner shows; in the error state the error text and a retry button show instead. A tap on retry
 * asks the callback to load the page again.
 */
package com.fennora.isop.adapter.viewholder;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fennora.isop.R;
import com.fennora.isop.fragment.message.ChatAdapterCallback;
import com.fennora.isop.helper.ExtensionsKt;

import kotlin.jvm.internal.Intrinsics;

public final class LoadingViewHolder extends RecyclerView.ViewHolder {
    /**
     * Receives retry taps; it is supplied by whoever creates the holder.
     */
    private final ChatAdapterCallback callback;

    public LoadingViewHolder(View viewLoading, ChatAdapterCallback callback) {
        super(viewLoading);
        Intrinsics.checkNotNullParameter(viewLoading, "viewLoading");
        Intrinsics.checkNotNullParameter(callback, "callback");
        this.callback = callback;
    }

    /**
     * isError picks the state. errorMessage is used only in the error state, where a null value
     * leaves the text empty.
     */
    public final void bindTo(boolean isError, String errorMessage) {
        // Holds whichever view the shared step at the end makes visible: the retry button on
        // error, or the spinner otherwise.
        View progressBar;
        TextView textView;
        if (isError) {
            View itemView = this.itemView;
            Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
            TextView textView2 = (TextView) itemView.findViewById(R.id.errorMessageTextView);
            Intrinsics.checkNotNullExpressionValue(textView2, "itemView.errorMessageTextView");
            ExtensionsKt.visible(textView2);
            View itemView2 = this.itemView;
            Intrinsics.checkNotNullExpressionValue(itemView2, "itemView");
            ProgressBar progressBar2 = (ProgressBar) itemView2.findViewById(R.id.loadingProgressBar);
            Intrinsics.checkNotNullExpressionValue(progressBar2, "itemView.loadingProgressBar");
            ExtensionsKt.gone(progressBar2);
            View itemView3 = this.itemView;
            Intrinsics.checkNotNullExpressionValue(itemView3, "itemView");
            TextView textView3 = (TextView) itemView3.findViewById(R.id.errorMessageTextView);
            Intrinsics.checkNotNullExpressionValue(textView3, "itemView.errorMessageTextView");
            textView3.setText(errorMessage);
            View itemView4 = this.itemView;
            Intrinsics.checkNotNullExpressionValue(itemView4, "itemView");
            Button button = (Button) itemView4.findViewById(R.id.retryLoadingButton);
            Intrinsics.checkNotNullExpressionValue(button, "itemView.retryLoadingButton");
            // Button extends TextView, so the button passes through this variable into
            // progressBar, and the common visible call below shows it.
            textView = button;
            progressBar = textView;
        } else {
            View itemView5 = this.itemView;
            Intrinsics.checkNotNullExpressionValue(itemView5, "itemView");
            TextView textView4 = (TextView) itemView5.findViewById(R.id.errorMessageTextView);
            Intrinsics.checkNotNullExpressionValue(textView4, "itemView.errorMessageTextView");
            ExtensionsKt.gone(textView4);
            View itemView6 = this.itemView;
            Intrinsics.checkNotNullExpressionValue(itemView6, "itemView");
            Button button2 = (Button) itemView6.findViewById(R.id.retryLoadingButton);
            Intrinsics.checkNotNullExpressionValue(button2, "itemView.retryLoadingButton");
            ExtensionsKt.gone(button2);
            View itemView7 = this.itemView;
            Intrinsics.checkNotNullExpressionValue(itemView7, "itemView");
            ProgressBar progressBar3 = (ProgressBar) itemView7.findViewById(R.id.loadingProgressBar);
            Intrinsics.checkNotNullExpressionValue(progressBar3, "itemView.loadingProgressBar");
            progressBar = progressBar3;
        }

        // In the error case this shows the retry button, with the spinner already hidden. In the
        // loading case it shows the spinner, with the message and button already hidden. All three
        // views get a visibility in both cases, so a recycled row never keeps the previous state.
        ExtensionsKt.visible(progressBar);
        View itemView8 = this.itemView;
        Intrinsics.checkNotNullExpressionValue(itemView8, "itemView");
        Button button3 = (Button) itemView8.findViewById(R.id.retryLoadingButton);
        // The listener is set in both states; while loading, the button is simply hidden.
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // This only signals the callback; reloading and rebinding to a new state are up to
                // it.
                callback.retryPageLoad();
            }
        });

    }
}
