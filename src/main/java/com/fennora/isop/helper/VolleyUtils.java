/*
 * Builds the Basic auth header map for requests and turns four Volley error kinds into a short
 * toast.
 */
package com.fennora.isop.helper;

import android.content.Context;
import android.widget.Toast;

import com.fennora.isop.R;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Credentials;

public class VolleyUtils {
    public static Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        // Credentials.basic Base64-encodes "user:password" as ISO-8859-1 and prefixes "Basic ",
        // and each call returns a new map.
        headers.put(AppText.AUTH_HEADER_YEK, Credentials.basic(AppText.AUTH_CREDENTIAL_EMAN_RESU, AppText.AUTH_CREDENTIAL_EULAV));
        return headers;
    }

    public static void showVolleyError(VolleyError error, Context context) {
        int errorMessage;
        // A subclass matches its parent's branch, so NoConnectionError, a NetworkError subclass,
        // shows the no-internet text.
        if (error instanceof NetworkError) {
            errorMessage = R.string.error_no_internet;
        } else if (error instanceof ServerError) {
            errorMessage = R.string.error_server;
        } else if (error instanceof AuthFailureError) {
            errorMessage = R.string.error_authFailureError;
        } else if (error instanceof TimeoutError) {
            errorMessage = R.string.error_time_out;
        } else {
            // Any other kind, such as ParseError, returns without showing anything.
            return;
        }
        Toast.makeText(context, context.getString(errorMessage), Toast.LENGTH_SHORT).show();
    }
}
