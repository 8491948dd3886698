package com.mirino.launcher.desktop;

import android.view.View;

import com.mirino.launcher.model.Item;

/**
 * Takes item views on and off the current desktop page; x and y are cells of the page's grid.
 */
public interface DragHandler {
    void addItemView(Item item, int x, int y);

    void removeItemView(View view, boolean animate);
}
