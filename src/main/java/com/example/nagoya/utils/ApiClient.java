/*
 * Builds Retrofit service instances that share one OkHttp setup. Each create call reads the base
 * URL, makes a fresh OkHttpClient with an interceptor and wraps it in Retrofit with Gson and
 * RxJava adapters. The interceptor can redirect every request to the configured server and attach
 * the session cookie.
 */
package com.example.nagoya.utils;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit clients of the ApiUrls interfaces.
 * The base URL is ApiUrls.bxBaseUrl, or the system property "nagoya.api.url" where one is set; with that
 * setting, requests to the app's other hosts (absolute @POST URLs) go to the same place.
 */
public class ApiClient {

    public static final String BASE_URL_PROPERTY = "nagoya.api.url";

    public static <T> T create(Class<T> service) {
        return create(service, null);
    }

    /**
     * @param session the JSESSIONID sent as a cookie, or null for none
     */
    public static <T> T create(Class<T> service, final String session) {
        // Read on every call, so changing the property affects only clients built afterwards.
        final String setting = System.getProperty(BASE_URL_PROPERTY);
        final HttpUrl base = HttpUrl.get((setting != null ? setting : ApiUrls.bxBaseUrl) + "/");
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request.Builder request = chain.request().newBuilder();
                        // Only scheme, host and port are replaced; path and query stay, so an
                        // absolute URL on another host keeps its path but reaches the configured
                        // server.
                        if (setting != null) {
                            request.url(chain.request().url().newBuilder()
                                    .scheme(base.scheme()).host(base.host()).port(base.port()).build());
                        }
                        // A null or empty session adds no cookie. Otherwise header() replaces any
                        // Cookie header the request already had.
                        if (!TextUtils.isEmpty(session)) {
                            request.header("Cookie", "JSESSIONID=" + session);
                        }
                        return chain.proceed(request.build());
                    }
                })
                .build();
        // The Gson converter maps JSON bodies, and the RxJava adapter lets service methods return
        // Observables.
        return new Retrofit.Builder()
                .baseUrl(base)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(service);
    }
}
