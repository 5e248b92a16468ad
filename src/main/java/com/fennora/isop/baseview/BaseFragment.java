/*
 * Fragment counterpart of the activity base. It maps an initial load's NetworkState onto the
 * fragment's error text, retry button and spinner, and sends retry taps to the overridable refresh
 * hook.
 */
package com.fennora.isop.baseview;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fennora.isop.R;
import com.fennora.isop.elibrary.elibrarylist.datasource.NetworkState;
import com.fennora.isop.elibrary.elibrarylist.datasource.Status;

import kotlin.jvm.internal.Intrinsics;

public class BaseFragment extends Fragment {
    /**
     * Empty by default; a subclass overrides it to reload.
     */
    public void refresh() {
    }

    /**
     * Valid only while the fragment has a view, that is after onCreateView returns and before the
     * view is destroyed; otherwise getView() is null and the lookups fail. The three ids must
     * exist in that view.
     */
    public final void initialLoadingState(NetworkState networkState) {
        TextView textView = (TextView) getView().findViewById(R.id.errorMessageTextView);
        Intrinsics.checkNotNullExpressionValue(textView, "errorMessageTextView");
        // A null state hides the message, the retry button and the spinner.
        textView.setVisibility((networkState != null ? networkState.getMessage() : null) != null ? View.VISIBLE : View.GONE);
        if ((networkState != null ? networkState.getMessage() : null) != null) {
            TextView textView2 = (TextView) getView().findViewById(R.id.errorMessageTextView);
            Intrinsics.checkNotNullExpressionValue(textView2, "errorMessageTextView");
            textView2.setText(networkState.getMessage());
        }
        Button button = (Button) getView().findViewById(R.id.retryLoadingButton);
        Intrinsics.checkNotNullExpressionValue(button, "retryLoadingButton");
        // ERROR alone shows retry and LOADING alone shows the spinner. Other statuses, or a null
        // state, hide both, while any non-null message still shows.
        button.setVisibility((networkState != null ? networkState.getStatus() : null) == Status.ERROR ? View.VISIBLE : View.GONE);
        ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.loadingProgressBar);
        Intrinsics.checkNotNullExpressionValue(progressBar, "loadingProgressBar");
        progressBar.setVisibility((networkState != null ? networkState.getStatus() : null) == Status.LOADING ? View.VISIBLE : View.GONE);
        ((Button) getView().findViewById(R.id.retryLoadingButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                refresh();
            }
        });
    }
}
