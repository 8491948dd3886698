/*
 * Holds one process-wide SetupProvider that a subclass registers through setInstance. The static
 * getters then forward to its provide methods for the app cache, LauncherConfig, ItemStore and
 * ItemLauncher. Any getter called before registration throws through getInstance, so callers can
 * check isInitialised first.
 */
package com.mirino.launcher.setup;

import android.content.Context;

import com.mirino.launcher.config.AppCache;
import com.mirino.launcher.home.ItemStore;
import com.mirino.launcher.config.LauncherConfig;
import com.mirino.launcher.launch.ItemLaunchCallback;
import com.mirino.launcher.model.Item;

public abstract class SetupProvider {
    /**
     * This static field has no locking. setInstance can replace it at any time, and setting it to
     * null makes the class uninitialised again.
     */
    private static SetupProvider instance;

    public static void setInstance(SetupProvider provider) {
        instance = provider;
    }

    public static AppCache getAppRepository() {
        return getInstance().provideAppRepository();
    }

    public abstract AppCache provideAppRepository();

    public static LauncherConfig getConfig() {
        return getInstance().provideConfig();
    }

    public abstract LauncherConfig provideConfig();

    public static ItemStore getApi() {
        return getInstance().provideApi();
    }

    public abstract ItemStore provideApi();

    public static ItemLauncher getItemLauncher() {
        return getInstance().provideItemLauncher();
    }

    public abstract ItemLauncher provideItemLauncher();

    public interface ItemLauncher {
        void launchItem(Context context, Item item);

        void launchItem(Context context, Item item, ItemLaunchCallback callback);
    }


    public static SetupProvider getInstance() {
        if (instance == null) {
            throw new RuntimeException("Setup has not been initialised!");
        }
        return instance;
    }

    public static boolean isInitialised() {
        return instance != null;
    }
}
