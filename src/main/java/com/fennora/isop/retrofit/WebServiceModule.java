/*
 * Builds Retrofit-backed API service instances for the app's server, adding a bearer token to
 * requests when one is given. The constructor fixes the token and builds one authenticated OkHttp
 * client. Each public getter then calls getISOPRetrofit, which assembles a fresh ISOPRetrofit with
 * the RxJava2 call adapter and asks it for the requested service interface.
 */
package com.fennora.isop.retrofit;

import com.fennora.isop.api.ApiService;
import com.fennora.isop.elibrary.service.ISOPYouTubeService;
import com.fennora.isop.optimization.questionlist.service.ClassRoomService;
import com.fennora.isop.retrofit.networking.ApiAuthInterceptor;
import com.fennora.isop.retrofit.networking.ISOPRetrofit;
import com.fennora.isop.retrofit.networking.OkHttpClientISOPBuilder;
import com.fennora.isop.studygang.service.StudyGangService;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import kotlin.text.StringsKt;

import okhttp3.OkHttpClient;

public final class WebServiceModule {
    private final OkHttpClient okHttpClient;
    /**
     * Kept so that every build can choose between the authenticated client and a plain one.
     */
    private final String accessToken;

    public WebServiceModule() {
        this("");
    }

    public WebServiceModule(String accessToken) {
        this.accessToken = accessToken;
        // Built eagerly even when the token is blank, in which case getISOPRetrofit leaves it
        // unused.
        this.okHttpClient = (new OkHttpClientISOPBuilder()).addInterceptor(new ApiAuthInterceptor(accessToken)).build();
    }

    private final ISOPRetrofit getISOPRetrofit() {
        // The authenticated client is only used when a token is present. The system property
        // isop.base.url, when set, points the app at another server.
        ISOPRetrofit.Builder builder = (new ISOPRetrofit.Builder(System.getProperty("isop.base.url", "https://service.example/"), !StringsKt.isBlank(accessToken) ? this.okHttpClient : (new OkHttpClientISOPBuilder()).build())).addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        return builder.build();
    }

    /**
     * Each getter creates a new Retrofit instance, so services obtained from separate calls share
     * no Retrofit object.
     */
    public final ApiService getApiService() {
        return this.getISOPRetrofit().getService(ApiService.class);
    }

    public final StudyGangService getStudyGangService() {
        return this.getISOPRetrofit().getService(StudyGangService.class);
    }

    public final ClassRoomService getClassRoomService() {
        return this.getISOPRetrofit().getService(ClassRoomService.class);
    }

    public final ISOPYouTubeService getISOPYouTubeService() {
        return this.getISOPRetrofit().getService(ISOPYouTubeService.class);
    }

}
