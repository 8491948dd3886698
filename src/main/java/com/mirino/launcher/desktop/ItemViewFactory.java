/*
 * Builds a GroupCell for every item and tags it with the item so other code can find it. A
 * folder's click opens the active home screen's group popup at the cell. Any other item plays the
 * click animation and then asks the ItemLauncher to launch it.
 */
package com.mirino.launcher.desktop;

import android.content.Context;
import android.view.View;

import com.mirino.launcher.R;
import com.mirino.launcher.activity.HomeActivity;
import com.mirino.launcher.config.ItemSource;
import com.mirino.launcher.config.LauncherUtils;
import com.mirino.launcher.launch.ItemLaunchCallback;
import com.mirino.launcher.model.Item;
import com.mirino.launcher.setup.SetupProvider;
import com.mirino.launcher.widget.GroupCell;

/**
 * Makes the cell of an item: a click launches an app, or opens a folder's popup.
 */
public class ItemViewFactory {

    /**
     * @param callback given to the ItemLauncher on a click; null launches from the cell itself
     */
    public static View createItemView(Context context, DragHandler dragHandler, ItemSource source, Item item,
                                      ItemLaunchCallback callback, boolean showLabel) {
        GroupCell cell = new GroupCell(context);
        cell.setTag(item);
        if (item.getType() == Item.Type.GROUP) {
            cell.setIcon(new GroupIconDrawable(context, item, SetupProvider.getConfig().getIconSize()));
            cell.setOnClickListener(view -> HomeActivity.activeInstance.getGroupPopup().show(item, view, dragHandler));
        } else {
            cell.setIcon(item.getIcon());
            // With no callback, a lambda returns the clicked cell as the source view, so the
            // launch animation grows from that cell.
            cell.setOnClickListener(view -> LauncherUtils.animateClick(view, () -> SetupProvider.getItemLauncher()
                    .launchItem(context, item, callback != null ? callback : () -> view)));
        }
        if (showLabel) {
            // Only a folder with a null or empty label shows the unnamed folder text; an app's
            // label is shown as it is.
            boolean unnamed = item.getType() == Item.Type.GROUP && (item.getLabel() == null || item.getLabel().isEmpty());
            cell.setText(unnamed ? context.getString(R.string.unnamed_folder) : item.getLabel());
        }
        return cell;
    }
}
