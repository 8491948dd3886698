package com.mirino.launcher.network;

import android.content.Context;
import android.util.Log;

import com.mirino.launcher.LauncherApplication;

import g.i0.a_2;
import g.z;

import i.u;
import i.z.b.k;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public class LauncherApiClient {
    private static final String TAG = "com.mirino.launcher." + LauncherApiClient.class.getSimpleName();
    private static WeakReference<Context> sWeakReference;
    private final u instance;

    private static LauncherApiClient sInstance;

    /**
     * A client is built on first use and rebuilt whenever the weakly held context has been
     * collected; otherwise the passed context is ignored.
     */
    public static LauncherApiClient getInstance(Context context) {
        if (sInstance == null || sWeakReference == null || sWeakReference.get() == null) {
            sWeakReference = new WeakReference<>(context);
            sInstance = new LauncherApiClient(context);
        }

        return sInstance;
    }

    private LauncherApiClient(Context context) {
        final a_2 logging = new a_2(message -> {
            // Long messages are logged in chunks of 2048 characters
            for (int i = 0; i < message.length(); i = i + 2048) {
                // Math.min keeps the last chunk in bounds: a 5000-character message logs as 2048,
                // 2048 and 904 characters.
                Log.d(TAG, message.substring(i, Math.min(message.length(), i + 2048)));
            }
        });
        logging.b(a_2.a_3.BODY);

        final z.a_2 httpClient = new z.a_2();
        if (LauncherApplication.a()) {
            httpClient.a(logging);
        }
        // Both timeouts are set to 60 seconds.
        httpClient.b(60, TimeUnit.SECONDS);
        httpClient.a(60, TimeUnit.SECONDS);

        final u.b_2 builder = new u.b_2();
        builder.a(k.a());
        builder.a(i.z.a.a_2.a());
        builder.a("https://example.com");
        builder.a(httpClient.a());

        instance = builder.a();
    }

    public <S> S createService(Class<S> serviceClass) {
        return instance.a(serviceClass);
    }
}
