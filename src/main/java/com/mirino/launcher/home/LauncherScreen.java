/*
 * Identifiers for three launcher screens; no behavior is attached to them.
 */
package com.mirino.launcher.home;

public enum LauncherScreen {
    DESKTOP, DRAWER, SEARCH
}
