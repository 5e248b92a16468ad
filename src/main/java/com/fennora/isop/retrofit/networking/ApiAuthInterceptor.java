/*
 * OkHttp interceptor that rewrites each outgoing request to ask for JSON and carry the stored
 * token as a bearer Authorization header, then passes the rewritten request down the chain.
 */
package com.fennora.isop.retrofit.networking;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class ApiAuthInterceptor implements Interceptor {
    private final String accessToken;

    public ApiAuthInterceptor(String accessToken) {
        this.accessToken = accessToken;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        builder.header("Accept", "application/json");
        builder.header("Authorization", "Bearer " + this.accessToken);
        return chain.proceed(builder.build());
    }
}
