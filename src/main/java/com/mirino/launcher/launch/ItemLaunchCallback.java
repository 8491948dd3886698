package com.mirino.launcher.launch;

import android.view.View;

/**
 * Given to the ItemLauncher with a launch: the view that the launch animation grows from.
 */
public interface ItemLaunchCallback {
    View getSourceView();
}
