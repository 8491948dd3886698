/*
 * Builds one shared Retrofit client for the home cloud service and hands out typed service proxies
 * from it. The constructor chains two OkHttp interceptors. The first rewrites each outgoing
 * request with identification query parameters and a fixed User-Agent header. The second logs the
 * rewritten traffic through Log.d. The scalars converter turns responses into String results.
 * getInstance caches the client in a static field and rebuilds it only when none exists or the
 * context held in contextRef was collected.
 */
package com.mirino.launcher.network;

import android.content.Context;
import android.util.Log;

import bst.common.props.PropertyReader;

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

    /**
     * Reads the base URL through PropertyReader, with the fixed URL given as the fallback
     * argument. The constructor reads it only once, so a later change to the property takes effect
     * only when a new client is built.
     */
    public static String getCloudUrl(Context context) {
        return PropertyReader.getString(context, "bst.bluestacks_cloud_url", "https://cloud.homeservice.example");
    }

    private HomeServiceClient(final Context context) {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> Log.d(TAG, message));

        // BODY logs request and response lines, headers and bodies, so the identification
        // parameters added below show up in the log.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // appends the player's identification as query parameters to every request
        builder.addInterceptor(chain -> {
            Request original = chain.request();

            HttpUrl.Builder urlBuilder = original.url().newBuilder();
            HttpUrl url;

            // Each value is read through PropertyReader on every request, not once at
            // construction. addQueryParameter appends rather than replaces, so a URL that already
            // carries one of these names gets a second value.
            urlBuilder.addQueryParameter("oem", PropertyReader.getString(context, "bst.oem", ""));
            urlBuilder.addQueryParameter("player_version", PropertyReader.getString(context, "bst.version", ""));
            urlBuilder.addQueryParameter("guid", PropertyReader.getString(context, "bst.guid", ""));
            urlBuilder.addQueryParameter("locale", PropertyReader.getString(context, "bst.locale", ""));
            urlBuilder.addQueryParameter("bluestacks_account_id", PropertyReader.getString(context, "bst.bluestacks_account_id", ""));
            urlBuilder.addQueryParameter("machine_id", PropertyReader.getString(context, "bst.machine_id", ""));
            urlBuilder.addQueryParameter("version_machine_id", PropertyReader.getString(context, "bst.version_machine_id", ""));
            urlBuilder.addQueryParameter("android_id", PropertyReader.getString(context, "bst.android_id", ""));
            urlBuilder.addQueryParameter("android_image", PropertyReader.getString(context, "bst.android_image", ""));
            urlBuilder.addQueryParameter("instance", PropertyReader.getString(context, "bst.instance", ""));
            urlBuilder.addQueryParameter("campaign_hash", PropertyReader.getString(context, "bst.campaign_hash", ""));
            urlBuilder.addQueryParameter("install_id", PropertyReader.getString(context, "bst.install_id", ""));
            urlBuilder.addQueryParameter("country", PropertyReader.getString(context, "bst.country", ""));
            urlBuilder.addQueryParameter("android_home_version_code", "69");

            url = urlBuilder.build();

            Request.Builder requestBuilder = original.newBuilder();

            requestBuilder.header("USER-AGENT", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10.12; rv:50.0) Gecko/20100101 Firefox/50.0 HomeServices/69");
            // Keeps the original HTTP method and body; only the URL and the User-Agent header
            // differ from the incoming request.
            requestBuilder.method(original.method(), original.body());

            requestBuilder.url(url);

            return chain.proceed(requestBuilder.build());
        });

        // OkHttp runs application interceptors in the order they are added, so the logged request
        // already carries the extra query parameters and header.
        builder.addInterceptor(loggingInterceptor);
        builder.readTimeout(60, TimeUnit.SECONDS);
        builder.connectTimeout(60, TimeUnit.SECONDS);

        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();

        retrofitBuilder.addConverterFactory(ScalarsConverterFactory.create());
        retrofitBuilder.baseUrl(getCloudUrl(context));
        retrofitBuilder.client(builder.build());
        retrofit = retrofitBuilder.build();
    }

    /**
     * A new client is built from context.getApplicationContext() when none exists yet or the
     * weakly held context was collected. contextRef then records the context that was passed in.
     */
    public static HomeServiceClient getInstance(final Context context) {
        if (instance == null || contextRef == null || contextRef.get() == null) {
            contextRef = new WeakReference<>(context);
            instance = new HomeServiceClient(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns a Retrofit implementation of the given interface, e.g. create(SuggestionApi.class).
     * Every such proxy shares this client's interceptors, base URL and timeouts.
     */
    public <S> S create(Class<S> serviceClass) {
        return this.retrofit.create(serviceClass);
    }
}
