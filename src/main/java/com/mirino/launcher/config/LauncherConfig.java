/*
 * Supplies the launcher's display settings and its list of hidden packages. Most getters return
 * constants. The background colour, the column counts and the icon size instead depend on the
 * device or screen, read through LauncherUtils and the screen size stored in HomeActivity.
 * Instances hold no fields, so create() can be called wherever a config is needed.
 */
package com.mirino.launcher.config;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.Log;

import com.mirino.launcher.activity.HomeActivity;
import com.mirino.launcher.home.LabelStyle;

import java.util.ArrayList;
import java.util.Arrays;

public class LauncherConfig {

    private static final String TAG = "com.mirino.launcher." + LauncherConfig.class.getSimpleName();


    public static LauncherConfig create() {
        return new LauncherConfig();
    }

    public int getBackgroundColor(Context context) {
        // Devices that pass the Msi5 check get the first fixed colour, and all others get the
        // second.
        if (LauncherUtils.isMsi5(context)) return Color.parseColor("#485A87");
        return Color.parseColor("#1B1E38");
    }

    public boolean isFullscreen() {
        return true;
    }

    /**
     * PagerIndicator modes: 0 dots, 1 line.
     */
    public int getIndicatorMode() {
        return 0;
    }

    /**
     * A Configuration.ORIENTATION_ value; undefined follows the sensor.
     */
    public int getOrientation() {
        return Configuration.ORIENTATION_UNDEFINED;
    }

    public int getFooterHeight() {
        return 0;
    }

    public boolean isAnimated() {
        return true;
    }

    public boolean isWidgetsEnabled() {
        return false;
    }

    public int getIconSize() {
        return computeIconSize();
    }

    public int getDefaultPage() {
        return -1;
    }

    public int getGridRows() {
        return 20;
    }

    /**
     * Tablet layouts get 6 portrait columns and phones get 3.
     */
    public int getColumnCount() {
        boolean isTablet = LauncherUtils.isTabletLayout();
        return isTablet ? 6 : 3;
    }

    /**
     * Tablet layouts get 3 landscape columns and phones get 6.
     */
    public int getColumnCountLandscape() {
        boolean isTablet = LauncherUtils.isTabletLayout();
        return isTablet ? 3 : 6;
    }

    public boolean isSearchEnabled() {
        return false;
    }

    public boolean showLabels() {
        return true;
    }

    public boolean showShadow() {
        return true;
    }

    public boolean isCompactMode() {
        return false;
    }

    public int getTopPadding() {
        return 0;
    }

    public int getLeftPadding() {
        return 0;
    }

    public int getRightPadding() {
        return 0;
    }

    /**
     * Starts from a fixed default list and extends it with the comma-separated names in the
     * "hiddenappslist" file. A new list is built on each call, so callers may change the result.
     */
    public ArrayList<String> getHiddenPackages(Context context){

        String hideDataString = LauncherUtils.readFile(context, "hiddenappslist");
        // A null or empty read is mapped to "def", so it takes the same path as a literal "def"
        // and the defaults come back unchanged.
        if (hideDataString == null || hideDataString.equals("")) {
            hideDataString = "def";
        }
        ArrayList<String> hideList = new ArrayList<>(Arrays.asList("com.android.settings",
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
                "com.mirino.nowgg",
                "com.mirino.piggy"));
        if (hideDataString.equals("def") == false) {
            final ArrayList<String> additionalList = new ArrayList<>(Arrays.asList(hideDataString.split(",")));
            // remove(Object) drops only the first empty entry. For example, "a,,,b" still keeps
            // one blank after this step.
            if (additionalList.contains("")) {
                additionalList.remove("");
            }
            // The two com.mirino defaults stay hidden only if the file names them too; the other
            // defaults always stay. For example, the file "com.x" yields the defaults minus both
            // entries, plus com.x. A named entry stays here and is also added again below, so it
            // appears twice in the result.
            if (!additionalList.contains("com.mirino.nowgg")) {
                hideList.remove("com.mirino.nowgg");
            }
            if (!additionalList.contains("com.mirino.piggy")) {
                hideList.remove("com.mirino.piggy");
            }

            hideList.addAll(additionalList);
        }

        Log.d(TAG, "hide :" + Arrays.toString(hideList.toArray()));
        return hideList;
    }

    /**
     * Takes 86/1080 of the screen width in portrait, or 66/1080 of the height in landscape, and
     * scales it by 240 over the system dpi. For example, landscape with height 1080 at 320 dpi
     * gives 66 × 0.75 = 49.5, which is truncated to 49. HomeActivity's screen size must be set
     * before this is called.
     */
    public int computeIconSize() {
        return (int) (((LauncherUtils.isLandscape() ? HomeActivity.screenHeight * 66 : HomeActivity.screenWidth * 86) / 1080) * (240.0f / LauncherUtils.getSystemDpi()));
    }


    public LabelStyle getLayoutMode() {
        return LabelStyle.Normal;
    }
}
