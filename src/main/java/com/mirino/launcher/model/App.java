package com.mirino.launcher.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

/**
 * A simple object that contains the component name and the label
 * of an application.
 */
public class App {

    public String _packageName;
    public String _className;
    public String _label;
    public Drawable _icon;
    public boolean _isSystemApp;

    /**
     * Icon and label are loaded once, here, so later getters never touch the PackageManager again.
     */
    public App(PackageManager pm, ResolveInfo info, boolean isSystemApp) {
        _icon = info.loadIcon(pm);
        _label = info.loadLabel(pm).toString();

        ActivityInfo activityInfo = info.activityInfo;
        _packageName = activityInfo.packageName;
        _className = activityInfo.name;

        _isSystemApp = isSystemApp;
    }

    /**
     * An entry for a component whose package may be gone already (a removal), so nothing is
     * loaded from the PackageManager: the icon stays null.
     */
    public App(Context context, PackageManager pm, ComponentName component, boolean isSystemApp, String label) {
        _packageName = component.getPackageName();
        _className = component.getClassName();
        _label = label;
        _isSystemApp = isSystemApp;
    }

    public ComponentName getComponent() {
        return new ComponentName(_packageName, _className);
    }

    public String getPackageName() {
        return _packageName;
    }

    public String getClassName() {
        return _className;
    }

    /**
     * Builds the string form of the activity's ComponentName, e.g. "ComponentInfo{pkg/cls}", on
     * every call.
     */
    public String getComponentName() {
        return new ComponentName(_packageName, _className).toString();
    }

    public String getLabel() {
        return _label;
    }

    public Drawable getIcon() {
        return _icon;
    }

    /**
     * Two entries from the same package compare equal even when their activity classes differ; a
     * null package name throws here.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof App) {
            return _packageName.equals(((App) o)._packageName);
        }
        return false;
    }
}
