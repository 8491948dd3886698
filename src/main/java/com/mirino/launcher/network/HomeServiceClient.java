package com.mirino.launcher.network;

import android.content.Context;
import android.util.Log;

import shared.util.props.PlayerProperties;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public class HomeServiceClient {
    private static final String TAG = "com.mirino.launcher." + HomeServiceClient.class.getSimpleName();
    private final Retrofit retrofit;
    private static HomeServiceClient instance;
    /**
     * Weakly held, so the cached client is rebuilt once the context passed to getInstance is
     * collected. The client itself keeps only the application context.
     */
    private static WeakReference<Context> contextRef;

    public static String getCloudUrl(Context context) {
        // The cloud base URL comes from a player property and falls back to a fixed default when
        // the property is unset.
        return PlayerProperties.get(context, "bst.bluestacks_cloud_url", "https://cloud.homeservice.example");
    }

    private HomeServiceClient(final Context context) {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> Log.d(TAG, message));

        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // appends the player's identification as query parameters to every request
        builder.a(chain -> {
            Request original = chain.request();

            HttpUrl.Builder okHeadersBuilder = original.url().newBuilder();
            HttpUrl okHeaders;

            okHeadersBuilder.a("oem", PlayerProperties.get(context, "bst.oem", ""));
            okHeadersBuilder.a("player_version", PlayerProperties.get(context, "bst.version", ""));
            okHeadersBuilder.a("guid", PlayerProperties.get(context, "bst.guid", ""));
            okHeadersBuilder.a("locale", PlayerProperties.get(context, "bst.locale", ""));
            okHeadersBuilder.a("bluestacks_account_id", PlayerProperties.get(context, "bst.bluestacks_account_id", ""));
            okHeadersBuilder.a("machine_id", PlayerProperties.get(context, "bst.machine_id", ""));
            okHeadersBuilder.a("version_machine_id", PlayerProperties.get(context, "bst.version_machine_id", ""));
            okHeadersBuilder.a("android_id", PlayerProperties.get(context, "bst.android_id", ""));
            okHeadersBuilder.a("android_image", PlayerProperties.get(context, "bst.android_image", ""));
            okHeadersBuilder.a("instance", PlayerProperties.get(context, "bst.instance", ""));
            okHeadersBuilder.a("campaign_hash", PlayerProperties.get(context, "bst.campaign_hash", ""));
            okHeadersBuilder.a("install_id", PlayerProperties.get(context, "bst.install_id", ""));
            okHeadersBuilder.a("country", PlayerProperties.get(context, "bst.country", ""));
            // The version sent here matches the one in the user agent below; change them together.
            okHeadersBuilder.a("android_home_version_code", "69");

            okHeaders = okHeadersBuilder.build();

            Request.Builder builderOb = original.newBuilder();

            builderOb.b("USER-AGENT", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10.12; rv:50.0) Gecko/20100101 Firefox/50.0 HomeServices/69");
            // Keeps the original method and body; only the URL and the header are changed.
            builderOb.method(original.method(), original.body());

            builderOb.url(okHeaders);

            return chain.proceed(builderOb.build());
        });

        // Added after the rewriting interceptor so the log shows the final URL with all parameters
        // appended.
        builder.a(loggingInterceptor);
        // A 60-second limit is set in each of these two calls.
        builder.b(60, TimeUnit.SECONDS);
        builder.a(60, TimeUnit.SECONDS);

        Retrofit.Builder main = new Retrofit.Builder();

        main.addConverterFactory(ScalarsConverterFactory.create());
        // Read once at build time; a later change to the cloud URL property takes effect only when
        // a new client is built.
        main.baseUrl(getCloudUrl(context));
        main.a(builder.build());
        retrofit = main.build();
    }

    /**
     * Builds a new client when none exists or its context has been collected; otherwise the
     * earlier client is returned whatever context is passed.
     */
    public static HomeServiceClient getInstance(final Context context) {
        if (instance == null || contextRef == null || contextRef.get() == null) {
            contextRef = new WeakReference<>(context);
            instance = new HomeServiceClient(context.getApplicationContext());
        }
        return instance;
    }

    public <S> S create(Class<S> serviceClass) {
        return this.retrofit.create(serviceClass);
    }
}
