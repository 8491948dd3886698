package com.mirino.launcher;

import android.app.Application;

/**
 * The launcher's application.
 */
public class LauncherApplication extends Application {

    /**
     * Whether the network clients log their requests and responses.
     */
    public static boolean isRequestLoggingEnabled() {
        return true;
    }
}
