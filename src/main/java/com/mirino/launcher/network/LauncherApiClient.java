/*
 * Caches a second Retrofit client that adds no parameters or headers and reads bodies either as
 * plain strings or as JSON through Jackson. It is cached and rebuilt by the same weak-Context rule
 * as CloudApiClient, and services come from createService. An absolute @Url, such as RemoteFileApi
 * takes, bypasses the fixed base URL.
 */
package com.mirino.launcher.network;

import android.content.Context;
import android.util.Log;

import com.mirino.launcher.LauncherApplication;

import okhttp3.logging.HttpLoggingInterceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public class LauncherApiClient {
    private static final String TAG = "com.mirino.launcher." + LauncherApiClient.class.getSimpleName();
    private static WeakReference<Context> sWeakReference;
    private final Retrofit instance;

    private static LauncherApiClient sInstance;

    public static LauncherApiClient getInstance(Context context) {
        if (sInstance == null || sWeakReference == null || sWeakReference.get() == null) {
            sWeakReference = new WeakReference<>(context);
            sInstance = new LauncherApiClient(context);
        }

        return sInstance;
    }

    private LauncherApiClient(Context context) {
        // For example, a 5000-character message is logged as characters 0–2047, 2048–4095 and
        // 4096–4999.
        final HttpLoggingInterceptor logging = new HttpLoggingInterceptor(message -> {
            // Long messages are logged in chunks of 2048 characters
            for (int i = 0; i < message.length(); i = i + 2048) {
                Log.d(TAG, message.substring(i, Math.min(message.length(), i + 2048)));
            }
        });
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);

        final OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        if (LauncherApplication.isRequestLoggingEnabled()) {
            httpClient.addInterceptor(logging);
        }
        httpClient.readTimeout(60, TimeUnit.SECONDS);
        httpClient.connectTimeout(60, TimeUnit.SECONDS);

        final Retrofit.Builder builder = new Retrofit.Builder();
        // Retrofit tries converters in the order they are added. String and primitive types are
        // therefore handled by scalars and never reach Jackson, and every other type goes to
        // Jackson.
        builder.addConverterFactory(ScalarsConverterFactory.create());
        builder.addConverterFactory(JacksonConverterFactory.create());
        builder.baseUrl("https://example.com");
        builder.client(httpClient.build());

        instance = builder.build();
    }

    public <S> S createService(Class<S> serviceClass) {
        return instance.create(serviceClass);
    }
}
