package com.mirino.launcher.activity.helpers;

import android.view.DragEvent;
import android.view.View;

import com.mirino.launcher.activity.HomeActivity;
import com.mirino.launcher.widget.Desktop;
import com.mirino.launcher.widget.ItemOptionView;

/**
 * Joins a drag to the screen: a drag hides the item options, and a drag that enters the left or
 * right handle turns the desktop a page that way.
 */
public class DragController {

    public void attach(HomeActivity activity, View leftDragHandle, View rightDragHandle, ItemOptionView itemOptionView) {
        leftDragHandle.setOnDragListener((view, event) -> onHandleDrag(activity, itemOptionView, event, -1));
        rightDragHandle.setOnDragListener((view, event) -> onHandleDrag(activity, itemOptionView, event, 1));
    }

    private boolean onHandleDrag(HomeActivity activity, ItemOptionView itemOptionView, DragEvent event, int direction) {
        if (event.getAction() == DragEvent.ACTION_DRAG_STARTED) {
            itemOptionView.hide();
        } else if (event.getAction() == DragEvent.ACTION_DRAG_ENTERED) {
            Desktop desktop = activity.getDesktop();
            desktop.setCurrentItem(desktop.getCurrentItem() + direction);
        }
        return true;
    }
}
