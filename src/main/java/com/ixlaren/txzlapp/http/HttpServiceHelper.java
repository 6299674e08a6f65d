/*
 * Singleton factory that creates a Retrofit APIService for whatever base URL it receives, with
 * Gson converting bodies and RxJava2 adapting calls.
 */
package com.ixlaren.txzlapp.http;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit APIService for a base URL (which must end with "/").
 */
public class HttpServiceHelper {

    private static HttpServiceHelper mInstance;

    private HttpServiceHelper() {
    }

    public static synchronized HttpServiceHelper getInstance() {
        if (mInstance == null) {
            mInstance = new HttpServiceHelper();
        }
        return mInstance;
    }

    /**
     * Nothing is cached, so every call builds a new Retrofit instance and returns a fresh service
     * proxy, even when the base URL repeats.
     */
    public APIService getApiService(String baseUrl) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        return retrofit.create(APIService.class);
    }
}
