/*
 * Builds and caches one Retrofit client for the cloud service, whose base URL comes from a
 * property. Each request first passes an interceptor that appends device and player properties as
 * query parameters and sets the User-Agent header. When request logging is enabled, a body logger
 * runs next. Responses are read as plain strings. getInstance rebuilds the client once the Context
 * it last stored has been garbage collected.
 */
package com.mirino.launcher.network;

import android.content.Context;
import android.util.Log;

import com.mirino.launcher.LauncherApplication;

import bst.common.props.PropertyReader;

import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public class CloudApiClient {
    private static final String TAG = "com.mirino.launcher." + CloudApiClient.class.getSimpleName();
    /**
     * Held weakly so the stored Context can be collected; losing it is what triggers a rebuild.
     */
    private static WeakReference<Context> sWeakReference;
    private final Retrofit retrofit;

    private static CloudApiClient sInstance;

    /**
     * The argument is used only when there is no instance or the stored Context is gone. Otherwise
     * it is ignored and the cached client is returned.
     */
    public static CloudApiClient getInstance(Context context) {
        if (sInstance == null || sWeakReference == null || sWeakReference.get() == null) {
            sWeakReference = new WeakReference<>(context);
            sInstance = new CloudApiClient(context);
        }

        return sInstance;
    }

    private CloudApiClient(Context context) {
        final HttpLoggingInterceptor logging = new HttpLoggingInterceptor(message -> Log.d(TAG, message));
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);

        final OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        // Adds the player properties as form fields and sets the user agent on every request
        httpClient.addInterceptor(chain -> {
            Request original = chain.request();

            // Properties are read on every request, so changed values are picked up without
            // rebuilding the client, and a missing property is sent as an empty string.
            // addQueryParameter appends rather than replaces, so a name already on the URL would
            // be sent twice.
            HttpUrl.Builder form = original.url().newBuilder();
            form.addQueryParameter("oem", PropertyReader.getString(context, "bst.oem", ""));
            form.addQueryParameter("player_version", PropertyReader.getString(context, "bst.version", ""));
            form.addQueryParameter("guid", PropertyReader.getString(context, "bst.guid", ""));
            form.addQueryParameter("locale", PropertyReader.getString(context, "bst.locale", ""));
            form.addQueryParameter("bluestacks_account_id", PropertyReader.getString(context, "bst.bluestacks_account_id", ""));
            form.addQueryParameter("machine_id", PropertyReader.getString(context, "bst.machine_id", ""));
            form.addQueryParameter("version_machine_id", PropertyReader.getString(context, "bst.version_machine_id", ""));
            form.addQueryParameter("android_id", PropertyReader.getString(context, "bst.android_id", ""));
            form.addQueryParameter("android_image", PropertyReader.getString(context, "bst.android_image", ""));
            form.addQueryParameter("instance", PropertyReader.getString(context, "bst.instance", ""));
            form.addQueryParameter("campaign_hash", PropertyReader.getString(context, "bst.campaign_hash", ""));
            form.addQueryParameter("install_id", PropertyReader.getString(context, "bst.install_id", ""));
            form.addQueryParameter("country", PropertyReader.getString(context, "bst.country", ""));
            form.addQueryParameter("hypervisor", PropertyReader.getString(context, "bst.status.hypervisor", ""));
            form.addQueryParameter("android_home_version_code", "125");

            HttpUrl formBody = form.build();

            Request.Builder builder = original.newBuilder();
            builder.header("USER-AGENT", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10.12; rv:50.0) Gecko/20100101 Firefox/50.0 HomeServices/125");
            // Keeps the original method and body, so AppApi's form POSTs pass through unchanged;
            // only the URL and the header change.
            builder.method(original.method(), original.body());
            builder.url(formBody);

            return chain.proceed(builder.build());
        });
        // Added after the form step, so when isRequestLoggingEnabled() is true the logged requests
        // already carry the added fields.
        if (LauncherApplication.isRequestLoggingEnabled()) {
            httpClient.addInterceptor(logging);
        }
        // Connect and read each wait 60 seconds, while the write timeout stays at OkHttp's
        // default.
        httpClient.readTimeout(60, TimeUnit.SECONDS);
        httpClient.connectTimeout(60, TimeUnit.SECONDS);

        final Retrofit.Builder builder = new Retrofit.Builder();
        // Only the scalars converter is registered, so services must use String or primitive types
        // for request bodies and results.
        builder.addConverterFactory(ScalarsConverterFactory.create());
        builder.baseUrl(getCloudUrl(context));
        builder.client(httpClient.build());

        retrofit = builder.build();
    }

    public static String getCloudUrl(Context context) {
        // Falls back to the built-in address when the property is unset. The paths in AppApi begin
        // with "/", so they replace any path on this URL and keep only its host.
        return PropertyReader.getString(context, "bst.bluestacks_cloud_url", "https://cloud.service.example");
    }

    public <S> S createService(Class<S> serviceClass) {
        return retrofit.create(serviceClass);
    }
}
