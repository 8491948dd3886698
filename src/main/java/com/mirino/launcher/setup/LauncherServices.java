/*
 * Service locator for the launcher's shared stores, settings and item opener. A concrete subclass
 * is registered once through setInstance, and each static getter calls that subclass's provide
 * method on every use. The subclass therefore decides whether a shared or a new object comes back.
 * Any getter called before registration throws RuntimeException; isInitialised lets callers check
 * first.
 */
package com.mirino.launcher.setup;

import android.content.Context;

import com.mirino.launcher.core.AppStore;
import com.mirino.launcher.core.GridSettings;
import com.mirino.launcher.core.ItemStore;
import com.mirino.launcher.listener.ItemCallback;
import com.mirino.launcher.model.Item;

public abstract class LauncherServices {

    public abstract AppStore provideAppStore();

    public abstract GridSettings provideSettings();

    public abstract ItemStore provideItemStore();

    public abstract ItemOpener provideItemOpener();

    private static LauncherServices instance;

    /**
     * Replaces any earlier registration without a check; passing null makes every getter throw
     * again.
     */
    public static void setInstance(LauncherServices launcherServices) {

        instance = launcherServices;

    }

    public static AppStore getAppStore() {
        return getInstance().provideAppStore();
    }

    public static GridSettings getSettings() {
        return getInstance().provideSettings();
    }

    public static ItemStore getItemStore() {
        return getInstance().provideItemStore();
    }

    public static ItemOpener getItemOpener() {
        return getInstance().provideItemOpener();
    }

    public static LauncherServices getInstance() {
        if (instance == null) {
            throw new RuntimeException("Setup has not been initialised!");
        } else return instance;
    }

    public static boolean isInitialised() {
        return instance != null;
    }

    /**
     * Opens a stored item, either directly or with an ItemCallback passed along.
     */
    public interface ItemOpener {
        void open(Context context, Item item);
        void openWithCallback(Context context, Item item, ItemCallback callback);
    }
}
