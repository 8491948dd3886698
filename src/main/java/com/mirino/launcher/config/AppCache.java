package com.mirino.launcher.config;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.mirino.launcher.model.App;
import com.mirino.launcher.model.Item;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The installed launcher apps, hidden packages left out. One instance per process; refresh()
 * reloads the list and tells the listeners which apps were added and which removed since the
 * last load.
 */
public class AppCache {

    /**
     * Told of the apps added or removed; answering true drops the listener.
     */
    public interface AppsChangedListener {
        boolean onAppsChanged(List<App> apps);
    }

    private static AppCache instance;

    private final Context context;
    // read from the network threads too (ItemStore.readItem)
    private final List<App> apps = new CopyOnWriteArrayList<>();
    private final List<AppsChangedListener> addedListeners = new CopyOnWriteArrayList<>();
    private final List<AppsChangedListener> removedListeners = new CopyOnWriteArrayList<>();

    public static AppCache getInstance(Context context) {
        if (instance == null) {
            instance = new AppCache(context.getApplicationContext());
        }
        return instance;
    }

    private AppCache(Context context) {
        this.context = context;
        apps.addAll(loadApps());
    }

    private List<App> loadApps() {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<String> hiddenPackages = LauncherConfig.create().getHiddenPackages(context);
        List<App> loaded = new ArrayList<>();
        for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
            if (!hiddenPackages.contains(info.activityInfo.packageName)) {
                loaded.add(new App(pm, info, LauncherUtils.isSystemApp(info.activityInfo.applicationInfo)));
            }
        }
        return loaded;
    }

    public void refresh() {
        List<App> loaded = loadApps();
        List<App> added = new ArrayList<>();
        List<App> removed = new ArrayList<>();
        // App.equals compares packages
        for (App app : loaded) {
            if (!apps.contains(app)) added.add(app);
        }
        for (App app : apps) {
            if (!loaded.contains(app)) removed.add(app);
        }
        apps.clear();
        apps.addAll(loaded);
        if (!added.isEmpty()) tell(addedListeners, added);
        if (!removed.isEmpty()) tell(removedListeners, removed);
    }

    /**
     * Newest first: the live home screen registered its listeners after any earlier one did.
     */
    private static void tell(List<AppsChangedListener> listeners, List<App> apps) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            if (listeners.get(i).onAppsChanged(apps)) listeners.remove(i);
        }
    }

    /**
     * The app of the item's intent component, else the first app of its package.
     */
    public App findApp(Item item) {
        Intent intent = item.getIntent();
        ComponentName component = intent != null ? intent.getComponent() : null;
        String packageName = component != null ? component.getPackageName()
                : intent != null && intent.getPackage() != null ? intent.getPackage() : item._packageName;
        for (App app : apps) {
            if (app.getComponent().equals(component)) return app;
        }
        for (App app : apps) {
            if (app._packageName.equals(packageName)) return app;
        }
        return null;
    }

    /**
     * Adds the app, replacing an earlier entry for the same component.
     */
    public void addApp(App app) {
        apps.removeIf(cached -> cached.getComponent().equals(app.getComponent()));
        apps.add(app);
    }

    /**
     * Removes every entry of the app's package.
     */
    public void removeApp(App app) {
        apps.removeIf(app::equals);
    }

    public void addAppsAddedListener(AppsChangedListener listener) {
        addedListeners.add(listener);
    }

    public void addAppsRemovedListener(AppsChangedListener listener) {
        removedListeners.add(listener);
    }

    public void removeListener(AppsChangedListener listener) {
        addedListeners.remove(listener);
        removedListeners.remove(listener);
    }
}
