package com.mirino.launcher.config;

/**
 * Where a dragged item comes from.
 */
public enum ItemSource {
    DESKTOP
}
