package com.mirino.launcher.network;

import android.content.Context;
import android.util.Log;

import com.mirino.launcher.LauncherApplication;

import g.b0;
import g.i0.a_2;
import g.v;
import g.z;

import i.u;
import i.z.b.k;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public class CloudApiClient {
    private static final String TAG = "com.mirino.launcher." + CloudApiClient.class.getSimpleName();
    private static WeakReference<Context> sWeakReference;
    private final u retrofit;

    private static CloudApiClient sInstance;

    /**
     * A client is built on first use and rebuilt whenever the weakly held context has been
     * collected; otherwise the passed context is ignored.
     */
    public static CloudApiClient getInstance(Context context) {
        if (sInstance == null || sWeakReference == null || sWeakReference.get() == null) {
            sWeakReference = new WeakReference<>(context);
            sInstance = new CloudApiClient(context);
        }

        return sInstance;
    }

    /**
     * The context is captured by the request lambda and read on every request, not only during
     * construction.
     */
    private CloudApiClient(Context context) {
        final a_2 logging = new a_2(message -> Log.d(TAG, message));
        logging.b(a_2.a_3.BODY);

        final z.a_2 httpClient = new z.a_2();
        // Adds the player properties as form fields and sets the user agent on every request
        httpClient.a(chain -> {
            b0 original = chain.d();

            v.a_2 form = original.h().i();
            form.a("oem", b.b.a.a_2.a(context, "bst.oem", ""));
            form.a("player_version", b.b.a.a_2.a(context, "bst.version", ""));
            form.a("guid", b.b.a.a_2.a(context, "bst.guid", ""));
            form.a("locale", b.b.a.a_2.a(context, "bst.locale", ""));
            form.a("bluestacks_account_id", b.b.a.a_2.a(context, "bst.bluestacks_account_id", ""));
            form.a("machine_id", b.b.a.a_2.a(context, "bst.machine_id", ""));
            form.a("version_machine_id", b.b.a.a_2.a(context, "bst.version_machine_id", ""));
            form.a("android_id", b.b.a.a_2.a(context, "bst.android_id", ""));
            form.a("android_image", b.b.a.a_2.a(context, "bst.android_image", ""));
            form.a("instance", b.b.a.a_2.a(context, "bst.instance", ""));
            form.a("campaign_hash", b.b.a.a_2.a(context, "bst.campaign_hash", ""));
            form.a("install_id", b.b.a.a_2.a(context, "bst.install_id", ""));
            form.a("country", b.b.a.a_2.a(context, "bst.country", ""));
            form.a("hypervisor", b.b.a.a_2.a(context, "bst.status.hypervisor", ""));
            // This 125 and the HomeServices/125 suffix in the user agent below are separate
            // literals, so change them together.
            form.a("android_home_version_code", "125");

            v formBody = form.a();

            b0.a_2 builder = original.g();
            builder.a("USER-AGENT", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10.12; rv:50.0) Gecko/20100101 Firefox/50.0 HomeServices/125");
            builder.a(original.f(), original.a());
            builder.b(formBody);

            return chain.a(builder.a());
        });
        // Added after the form step, so when LauncherApplication.a() is true the logged requests
        // already carry the added fields.
        if (LauncherApplication.a()) {
            httpClient.a(logging);
        }
        httpClient.b(60, TimeUnit.SECONDS);
        httpClient.a(60, TimeUnit.SECONDS);

        final u.b_2 builder = new u.b_2();
        builder.a(k.a());
        // The base URL is read once, when the singleton is built; a later change to the property
        // applies only after a rebuild.
        builder.a(getCloudUrl(context));
        builder.a(httpClient.a());

        retrofit = builder.a();
    }

    public static String getCloudUrl(Context context) {
        return b.b.a.a_2.a(context, "bst.bluestacks_cloud_url", "https://cloud.service.example");
    }

    public <S> S createService(Class<S> serviceClass) {
        return retrofit.a(serviceClass);
    }
}
