package com.fennora.isop.retrofit.networking;

public final class GoogleApiCallKt {

    /**
     * The token endpoint getAccessTokenForGoogleLogin posts to, unless isop.google.token.url names another.
     */
    public static final String GOOGLE_TOKEN_BASE_URL = "https://www.googleapis.com/oauth2/v4/token";
}
