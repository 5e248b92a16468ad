/*
 * Wraps a Retrofit instance so callers obtain service interfaces through
 * ISOPRetrofitServiceGenerator. Its Builder collects a base URL, an optional OkHttp client, and
 * ordered converter and call adapter factories before assembling the Retrofit object. build
 * registers the factories in the order they were added, adds a Gson converter when none was given,
 * and logs the endpoint.
 */
package com.fennora.isop.retrofit.networking;

import com.fennora.isop.helper.Logger;

import java.util.ArrayList;

import okhttp3.OkHttpClient;

import retrofit2.converter.gson.GsonConverterFactory;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;

public final class ISOPRetrofit implements ISOPRetrofitServiceGenerator {
    private final Retrofit retrofit;

    public ISOPRetrofit(Retrofit retrofit) {
        this.retrofit = retrofit;
    }

    public final Retrofit getRetrofit() {
        return this.retrofit;
    }

    @Override
    public <S> S getService(Class<S> serviceClass) {
        // Retrofit creates a proxy implementing the service interface, and it throws
        // IllegalArgumentException if the class is not an interface.
        return this.retrofit.create(serviceClass);
    }

    public static final class Builder {
        private final String serverEndpoint;
        private final OkHttpClient okHttpClient;
        /**
         * Retrofit consults factories in the order they were registered, so insertion order here
         * decides which converter handles a type first.
         */
        private final ArrayList<Converter.Factory> converterFactories;
        private final ArrayList<CallAdapter.Factory> callAdapterFactories;

        public Builder(String serverEndpoint, OkHttpClient okHttpClient) {
            this.serverEndpoint = serverEndpoint;
            this.okHttpClient = okHttpClient;
            this.converterFactories = new ArrayList<>();
            this.callAdapterFactories = new ArrayList<>();
        }

        public final ISOPRetrofit.Builder addCallAdapterFactory(CallAdapter.Factory callAdapterFactory) {
            this.callAdapterFactories.add(callAdapterFactory);
            return this;
        }

        public final ISOPRetrofit.Builder addConverterFactory(Converter.Factory converterFactory) {
            this.converterFactories.add(converterFactory);
            return this;
        }

        public final ISOPRetrofit build() {
            Retrofit.Builder builder = new Retrofit.Builder();
            ISOPRetrofit retrofit;
            // Fall back to the default converter when none was added.
            if(this.converterFactories.isEmpty()) {
                // The Gson factory is added to this builder's own list, so a second build call
                // reuses it instead of adding another.
                this.converterFactories.add(GsonConverterFactory.create());
            }

            for (Converter.Factory converterFactory : this.converterFactories) {
                builder.addConverterFactory(converterFactory);
            }

            for (CallAdapter.Factory callAdapterFactory : this.callAdapterFactories) {
                builder.addCallAdapterFactory(callAdapterFactory);
            }

            Logger.e("URL", this.serverEndpoint);
            // A null client leaves Retrofit to create its own default OkHttpClient. Both branches
            // require the base URL, which must end with a slash or Retrofit rejects it.
            if(this.okHttpClient != null) {
                builder.baseUrl(this.serverEndpoint);
                builder.client(this.okHttpClient);
                Retrofit built = builder.build();
                retrofit = new ISOPRetrofit(built);
            } else {
                builder.baseUrl(this.serverEndpoint);
                Retrofit built = builder.build();
                retrofit = new ISOPRetrofit(built);
            }

            return retrofit;
        }
    }


}
