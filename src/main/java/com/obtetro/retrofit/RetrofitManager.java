/*
 * Lazily created singleton that builds a Retrofit instance for any base URL while sharing one
 * OkHttpClient. The first getRetrofit call creates the client with 5-second connect, write and
 * read timeouts and body-level logging. Every later call reuses that client, whatever its base
 * URL.
 */
package com.obtetro.retrofit;

import com.obtetro.util.LogUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;

public class RetrofitManager {
    private static int timeOut = 5;
    private OkHttpClient mOkHttpClient;
    private static RetrofitManager instance;

    private RetrofitManager() {
    }

    public static RetrofitManager getInstance() {
        if (instance == null) {
            synchronized (RetrofitManager.class) {
                if (instance == null) {
                    instance = new RetrofitManager();
                }
            }
        }
        return instance;
    }

    public Retrofit getRetrofit(String baseUrl) {
        // A fresh interceptor is built on each call, but only the one from the first call is
        // attached to the shared client.
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(
                message -> LogUtils.logError("CJY==", "OkHttp====Message:" + message));
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);


        if (mOkHttpClient == null) {
            mOkHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(timeOut, TimeUnit.SECONDS)
                    .writeTimeout(timeOut, TimeUnit.SECONDS)
                    .readTimeout(timeOut, TimeUnit.SECONDS)
                    .addInterceptor(httpLoggingInterceptor)
                    .build();
        }
        // validateEagerly checks every service method when create() is called, not at first use.
        // The baseUrl must end with "/" or the builder rejects it.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .validateEagerly(true)  //急切加载
                .client(mOkHttpClient)
                .build();
    }
}
