package com.fennora.isop.retrofit.networking;

public final class GoogleApiCallKt {

    /**
     * Same token endpoint that getAccessTokenForGoogleLogin writes inline.
     */
    public static final String GOOGLE_TOKEN_BASE_URL = "https://www.googleapis.com/oauth2/v4/token";
}
