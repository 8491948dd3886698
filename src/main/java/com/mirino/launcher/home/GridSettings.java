/*
 * Supplies the home grid's layout and appearance values to callers, most of them fixed constants.
 * Row count, span count and icon size depend on whether LauncherUtils reports a tablet layout, and
 * icon size also depends on the current display width and system dpi. The list of hidden apps
 * merges a built-in package list with a comma-separated list kept in the "launcher" shared
 * preferences. Each getInstance call builds a new object with no fields, so no state is shared
 * between instances.
 */
package com.mirino.launcher.home;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;

import com.mirino.launcher.config.LauncherUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GridSettings {

    /**
     * Returns a new instance on every call; this is harmless because every value is either
     * constant or recomputed on each call.
     */
    public static GridSettings getInstance() {
        return new GridSettings();
    }

    public int getColumnPadding() {
        return 20;
    }

    public ArrayList<String> getHiddenApps(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("launcher", Context.MODE_PRIVATE);
        String hideapps = preferences.getString("hiddenappslist", "");
        // split drops trailing empty strings, but an empty stored value still yields [""], so the
        // next step turns it into an empty list; remove only drops the first empty entry, e.g.
        // "a,,,b" still keeps one.
        List<String> hiddenApps = new ArrayList<>(Arrays.asList(hideapps.split(",")));
        if (hiddenApps.contains(""))
            hiddenApps.remove("");
        String[] hideAppsList = new String[]{
                "com.android.settings",
                "com.android.contacts",
                "com.android.launcher3",
                "com.android.calculator2",
                "com.android.deskclock",
                "com.android.dialer",
                "com.google.android.play.games",
                "com.android.launcher3",
                "com.mirino.launcher",
                "com.android.gallery",
                "com.android.calendar",
                "com.android.documentsui",
                "com.android.gallery3d",
                "com.android.inputmethod.latin",
                "com.mirino.nowgg"
        };
        ArrayList<String> listhiddenApps = new ArrayList<>(Arrays.asList(hideAppsList));
        // The built-in "com.mirino.nowgg" entry stays only when nothing is stored or the stored
        // list names it, e.g. stored "com.x" gives the defaults minus nowgg plus com.x.
        if (!hiddenApps.contains("com.mirino.nowgg") && hiddenApps.size() != 0) {
            listhiddenApps.remove("com.mirino.nowgg");
        }
        // Stored packages are appended after the defaults without any de-duplication, so a package
        // may appear more than once in the result.
        listhiddenApps.addAll(hiddenApps);
        return listhiddenApps;
    }

    public int getDefaultPageIndex() {
        return 0;
    }

    /**
     * Tablet layout gives 6 rows, otherwise 3; getSpanCount pairs these values the other way
     * round.
     */
    public int getRowCount() {
        return (LauncherUtils.isTabletLayout() ? 6 : 3);
    }

    public int getBackgroundColor() {
        return Color.parseColor("#1B1E38");
    }

    public boolean shouldShowTitles() {
        return false;
    }

    public int getIconSize() {
        // Recomputed on each call from the live display metrics, so the result follows any change
        // in screen width.
        return computeIconSize();
    }

    public int getPaddingTop() {
        return 0;
    }

    public boolean isAnimationEnabled() {
        return false;
    }

    public int getTopMargin() {
        return 0;
    }

    public int getBottomMargin() {
        return 0;
    }

    public int getSpanCount() {
        return (LauncherUtils.isTabletLayout() ? 3 : 6);
    }

    public boolean isWidgetsEnabled() {
        return true;
    }

    public boolean isSearchEnabled() {
        return true;
    }

    public LabelStyle getLabelStyle() {
        return LabelStyle.Normal;
    }

    public int getTextColor() {
        return Color.WHITE;
    }

    public boolean isFolderEnabled() {
        return true;
    }

    public boolean isDockEnabled() {
        return false;
    }

    /**
     * Integer division happens before the dpi factor is applied, e.g. a phone 1080 px wide at 480
     * dpi gives 1080*86/1080 = 86, times 240/480 = 43 px.
     */
    public int computeIconSize() {
        // Scale relative to the screen width, then to a 240 dpi baseline
        return (int) ((LauncherUtils.isTabletLayout()
                ? Resources.getSystem().getDisplayMetrics().widthPixels * 66 / 1920
                : Resources.getSystem().getDisplayMetrics().widthPixels * 86 / 1080)
                * (240.0F / LauncherUtils.getSystemDpi()));
    }
}
