/*
 * Label display modes; GridSettings.getLabelStyle returns Normal.
 */
package com.mirino.launcher.home;

public enum LabelStyle {
    Normal,
    Inverse,
    Off
}
