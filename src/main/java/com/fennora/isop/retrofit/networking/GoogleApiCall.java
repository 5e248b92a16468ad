/*
 * Exchanges a Google sign-in authorization code for an access token by posting an OAuth
 * authorization_code form to the token endpoint with OkHttp. The call runs asynchronously, and on
 * a parsable reply the access_token field is handed to the PerformGoogleSignIn listener on
 * OkHttp's callback thread rather than the caller's.
 */
package com.fennora.isop.retrofit.networking;

import android.content.Context;

import com.fennora.isop.R;

import java.io.IOException;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;
public final class GoogleApiCall {
    public static final GoogleApiCall INSTANCE = new GoogleApiCall();

    private GoogleApiCall() {
    }

    public static final void getAccessTokenForGoogleLogin(Context context, String googleAuthCode, final PerformGoogleSignIn listener) {
        // A new client is created for each exchange, so the interceptor and auth header set up in
        // WebServiceModule do not apply here.
        OkHttpClient client = new OkHttpClient();
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("grant_type", "authorization_code");
        // The client id and secret come from string resources, so the Context is needed only for
        // these lookups.
        String value = context.getString(R.string.google_server_client_id);
        formBuilder.add("client_id", value);
        value = context.getString(R.string.google_secret_key);
        formBuilder.add("client_secret", value);
        formBuilder.add("redirect_uri", "");
        formBuilder.add("code", googleAuthCode);
        FormBody formBody = formBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();
        // The system property isop.google.token.url, when set, points the exchange at another server.
        requestBuilder.url(System.getProperty("isop.google.token.url", GoogleApiCallKt.GOOGLE_TOKEN_BASE_URL));
        requestBuilder.post(formBody);
        client.newCall(requestBuilder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Timber.d(e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    ResponseBody body = response.body();
                    String bodyText;
                    if(body != null) {
                        bodyText = body.string();
                    } else {
                        bodyText = null;
                    }
                    // A missing body throws NullPointerException out of the callback before any
                    // JSON parsing.
                    Objects.requireNonNull(bodyText);
                    JSONObject jsonObject = new JSONObject(bodyText);
                    // getString throws JSONException when access_token is absent, for example on
                    // an error reply, and the catch below then skips the listener.
                    String accessToken = jsonObject.getString("access_token");
                    listener.callGoogleLoginApi(accessToken);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }


    public interface PerformGoogleSignIn {
        void callGoogleLoginApi(String accessToken);
    }
}
