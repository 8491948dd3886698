/*
 * Where an item is placed; its ordinal is stored in the desktop column.
 */
package com.mirino.launcher.home;

public enum ItemContainer {
    Dock,
    Desktop,
    Group
}
