/*
 * Item visibility, persisted by its ordinal in the state column.
 */
package com.mirino.launcher.home;

public enum ItemState {
    Hidden,
    Visible
}
