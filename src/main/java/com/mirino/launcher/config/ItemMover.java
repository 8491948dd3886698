package com.mirino.launcher.config;

import android.content.ClipData;
import android.view.View;

import com.mirino.launcher.desktop.DragHandler;
import com.mirino.launcher.model.Item;

/**
 * Starts the platform's drag and drop of an item; the item is the drag's local state, and the
 * desktop (the DragHandler) places it where it is dropped.
 */
public class ItemMover {

    public static boolean startDrag(View view, Item item, ItemSource source, DragHandler dragHandler,
                                    boolean fromGroup, Item group, View groupView) {
        ClipData data = ClipData.newPlainText(item.getLabel(), String.valueOf(item.getId()));
        return view.startDragAndDrop(data, new View.DragShadowBuilder(view), item, 0);
    }
}
