/*
 * Renames a folder from a dialog: OK saves the trimmed text as the item's label through
 * HomeActivity's item store, then shows the new label on the open group popup and on the folder's
 * cell on the current desktop page.
 */
package com.mirino.launcher.activity;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.mirino.launcher.R;
import com.mirino.launcher.model.Item;
import com.mirino.launcher.widget.CellContainer;
import com.mirino.launcher.widget.GroupCell;

/**
 * Actions on folders.
 */
public class FolderActions {

    /**
     * Renames a folder: a dialog with its name; OK stores the name and shows it on the open popup
     * and on the folder's cell.
     */
    public static class ItemEditor {
        private final HomeActivity activity;

        public ItemEditor(HomeActivity activity) {
            this.activity = activity;
        }

        public void editItem(Item item) {
            EditText name = new EditText(activity);
            name.setSingleLine();
            name.setText(item.getLabel());
            new AlertDialog.Builder(activity)
                    .setView(name)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        // Trimming turns a name of only spaces into an empty label, which is shown
                        // as the unnamed folder text while the stored label stays empty.
                        item.setLabel(name.getText().toString().trim());
                        HomeActivity.itemStore.updateItem(item);
                        String label = item.getLabel().isEmpty() ? activity.getString(R.string.unnamed_folder) : item.getLabel();
                        activity.getGroupPopup().setLabel(label);
                        CellContainer page = activity.getDesktop().getCurrentPage();
                        for (int i = 0; i < page.getChildCount(); i++) {
                            View cell = page.getChildAt(i);
                            // A cell matches only if its tag is this same Item instance, which
                            // ItemViewFactory sets; cells on other pages are not searched.
                            if (cell.getTag() == item) ((GroupCell) cell).setText(label);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }
    }
}
