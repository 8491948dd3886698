/*
 * Supplies the launcher's shared services to SetupProvider: the process's AppCache, one config,
 * one ItemStore and an ItemLauncher. All four are built with the instance, and each provide method
 * returns that same object on every call. The item launcher finds the item's app in the same
 * AppCache and starts it through LauncherUtils.
 */
package com.mirino.launcher.activity.helpers;

import android.content.Context;

import com.mirino.launcher.activity.HomeActivity;
import com.mirino.launcher.config.AppCache;
import com.mirino.launcher.config.LauncherConfig;
import com.mirino.launcher.config.LauncherUtils;
import com.mirino.launcher.home.ItemStore;
import com.mirino.launcher.launch.ItemLaunchCallback;
import com.mirino.launcher.model.App;
import com.mirino.launcher.model.Item;
import com.mirino.launcher.setup.SetupProvider;

/**
 * The provider that HomeActivity installs: the process's AppCache, the config, one item store
 * and a launcher that starts an item's app.
 */
public class InitCallback extends SetupProvider {
    private final AppCache appCache;
    private final LauncherConfig config = LauncherConfig.create();
    private final ItemStore itemStore;
    private final ItemLauncher itemLauncher = new ItemLauncher() {
        @Override
        public void launchItem(Context context, Item item) {
            // With no callback there is no source view, so the launch passes null for the view.
            launchItem(context, item, null);
        }

        @Override
        public void launchItem(Context context, Item item, ItemLaunchCallback callback) {
            App app = appCache.findApp(item);
            // An item with no app in the cache, such as one whose package is hidden or not
            // installed, launches nothing and reports no error.
            if (app != null) {
                LauncherUtils.launchApp(context, app, callback != null ? callback.getSourceView() : null);
            }
        }
    };

    public InitCallback(HomeActivity homeActivity) {
        appCache = AppCache.getInstance(homeActivity);
        // The store gets the application context rather than the activity.
        itemStore = new ItemStore(homeActivity.getApplicationContext());
    }

    @Override
    public AppCache provideAppRepository() {
        return appCache;
    }

    @Override
    public LauncherConfig provideConfig() {
        return config;
    }

    @Override
    public ItemStore provideApi() {
        return itemStore;
    }

    @Override
    public ItemLauncher provideItemLauncher() {
        return itemLauncher;
    }
}
