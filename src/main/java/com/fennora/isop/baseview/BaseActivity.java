/*
 * Base activity that shows an initial load's NetworkState on three shared views (error text, retry
 * button and spinner) and routes retry taps to the overridable refresh hook.
 */
package com.fennora.isop.baseview;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennora.isop.R;
import com.fennora.isop.elibrary.elibrarylist.datasource.NetworkState;
import com.fennora.isop.elibrary.elibrarylist.datasource.Status;

import kotlin.jvm.internal.Intrinsics;

public class BaseActivity extends AppCompatActivity {
    /**
     * Does nothing here; subclasses override it to restart loading when retry is tapped.
     */
    public void refresh() {
    }

    /**
     * The layout must contain errorMessageTextView, retryLoadingButton and loadingProgressBar, or
     * a not-null check throws. The message shows whenever it is non-null, whatever the status, so
     * a LOADING state with a message shows both text and spinner.
     */
    public final void initialLoadingState(NetworkState networkState) {
        TextView textView = (TextView) findViewById(R.id.errorMessageTextView);
        Intrinsics.checkNotNullExpressionValue(textView, "errorMessageTextView");
        // A null state hides the message, the retry button and the spinner.
        textView.setVisibility((networkState != null ? networkState.getMessage() : null) != null ? View.VISIBLE : View.GONE);
        if ((networkState != null ? networkState.getMessage() : null) != null) {
            TextView textView2 = (TextView) findViewById(R.id.errorMessageTextView);
            Intrinsics.checkNotNullExpressionValue(textView2, "errorMessageTextView");
            textView2.setText(networkState.getMessage());
        }
        Button button = (Button) findViewById(R.id.retryLoadingButton);
        Intrinsics.checkNotNullExpressionValue(button, "retryLoadingButton");
        // Only Status.ERROR shows the retry button and only Status.LOADING shows the spinner; any
        // other status hides both.
        button.setVisibility((networkState != null ? networkState.getStatus() : null) == Status.ERROR ? View.VISIBLE : View.GONE);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.loadingProgressBar);
        Intrinsics.checkNotNullExpressionValue(progressBar, "loadingProgressBar");
        progressBar.setVisibility((networkState != null ? networkState.getStatus() : null) == Status.LOADING ? View.VISIBLE : View.GONE);
        ((Button) findViewById(R.id.retryLoadingButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                refresh();
            }
        });
    }
}
