package com.fennora.isop.helper;

import android.content.Context;
import android.widget.Toast;

import com.fennora.isop.R;

import j.b.b.a;
import j.b.b.g;
import j.b.b.q_2;
import j.b.b.r_2;

import java.util.HashMap;
import java.util.Map;

import o.p_2;

public class VolleyUtils {
    /**
     * Returns a new map on each call, so a caller can add entries without affecting other
     * requests.
     */
    public static Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put(AppText.AUTH_HEADER_YEK, p_2.a(AppText.AUTH_CREDENTIAL_EMAN_RESU, AppText.AUTH_CREDENTIAL_EULAV));
        return headers;
    }

    public static void showVolleyError(r_2 error, Context context) {
        int errorMessage;
        // The first matching type picks the message. Any other error type returns without a toast.
        if (error instanceof g) {
            errorMessage = R.string.error_no_internet;
        } else if (error instanceof j.b.b.p_2) {
            errorMessage = R.string.error_server;
        } else if (error instanceof a) {
            errorMessage = R.string.error_authFailureError;
        } else if (error instanceof q_2) {
            errorMessage = R.string.error_time_out;
        } else {
            return;
        }
        Toast.makeText(context, context.getString(errorMessage), Toast.LENGTH_SHORT).show();
    }
}
