/*
 * Keeps the desktop, item store and AppCache in step with package broadcasts, keyed by the package
 * name in the intent's data URI. When an installed package is replaced, each desktop shortcut for
 * it gets a new intent, icon and label, and is then saved, cached and redrawn on the UI thread. A
 * new package with no shortcut gets one shortcut per launcher activity, placed on the first page
 * with a free cell or on a new page. A removal deletes its shortcuts, shrinks or dissolves the
 * folder holding it, drops empty pages and hides the pager indicator once one page remains.
 * HomeActivity's static itemStore, holder and activeInstance must be set first.
 */
package com.mirino.launcher.receivers;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import com.mirino.launcher.R;
import com.mirino.launcher.activity.HomeActivity;
import com.mirino.launcher.config.AppCache;
import com.mirino.launcher.config.LauncherConfig;
import com.mirino.launcher.config.LauncherUtils;
import com.mirino.launcher.home.ItemContainer;
import com.mirino.launcher.model.App;
import com.mirino.launcher.model.Item;
import com.mirino.launcher.setup.SetupProvider;
import com.mirino.launcher.widget.CellContainer;
import com.mirino.launcher.widget.Desktop;

import java.util.List;

public class PackageChangeReceiver extends BroadcastReceiver {
    public static final String TAG = "com.mirino.launcher." + PackageChangeReceiver.class.getSimpleName();

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (intent != null && intent.getData() != null) {
            // For a package: data URI, the scheme-specific part is the package name; for example,
            // package:com.example.app gives com.example.app. A null or empty name makes the
            // receiver do nothing.
            final String packageName = intent.getData().getEncodedSchemeSpecificPart();
            if (packageName != null && !packageName.isEmpty()) {
                if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                    // An add with EXTRA_REPLACING true is an update of an installed package, so
                    // existing desktop shortcuts are refreshed and no new ones are created.
                    if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                        List<Item> listItemFolder = HomeActivity.itemStore.getGroups();
                        List<Item> listItemsDesktop = HomeActivity.itemStore.getShortcuts();

                        for (int j = 0; j < listItemsDesktop.size(); ++j) {
                            if (listItemsDesktop.get(j)._packageName != null && listItemsDesktop.get(j)._packageName.equals(packageName)) {
                                Item appItem = listItemsDesktop.get(j);
                                Intent startupIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                                // This return ends the whole receive, not just this item, so later
                                // matching shortcuts stay unrefreshed when the package has no
                                // launch intent or this item has no id. The id is needed for the
                                // folder comparison below.
                                if (startupIntent == null || appItem.getId() == null) {
                                    return;
                                }

                                // Intent, icon and label are rewritten first so that updateItem
                                // below saves the refreshed values.
                                appItem.setIntent(startupIntent);
                                appItem.setIcon(LauncherUtils.getAppIcon(context, packageName));
                                String appsLabel;
                                // com.android.vending takes its label from the play_store string
                                // resource. Any other package keeps its previous label when
                                // LauncherUtils returns an empty one.
                                if (packageName.equals("com.android.vending")) {
                                    appsLabel = context.getString(R.string.play_store);
                                    appItem.setLabel(appsLabel);
                                } else {
                                    appsLabel = LauncherUtils.getAppLabel(context, packageName);
                                    if (!appsLabel.equals("")) {
                                        appItem.setLabel(appsLabel);
                                    }
                                }

                                // The save happens before resolving and redrawing, so the stored
                                // item is refreshed even if a later step returns early or fails.
                                SetupProvider.getApi().updateItem(appItem);
                                // Resolving the new intent gives the ResolveInfo for the App put
                                // into AppCache. If nothing resolves, the receive ends with the
                                // item saved but neither cached nor redrawn.
                                ResolveInfo info = context.getPackageManager().resolveActivity(appItem.getIntent(), 0);
                                if (info == null) return;
                                App app = new App(context.getPackageManager(), info, LauncherUtils.isSystemApp(info.activityInfo.applicationInfo));
                                AppCache.getInstance(context).addApp(app);
                                // This flag is set when any folder holds a member with this
                                // shortcut's id. The scan covers every folder and member even
                                // after a match, and a match skips the desktop redraw.
                                boolean isPresentInGroup = false;

                                for (int i = 0; i < listItemFolder.size(); ++i) {
                                    Item folderItem = listItemFolder.get(i);
                                    if (folderItem.getGroupItems() != null) {
                                        for (int k = 0; k < folderItem.getGroupItems().size(); ++k) {
                                            if (folderItem.getGroupItems().get(k).getId() != null && appItem.getId().equals(folderItem.getGroupItems().get(k).getId())) {
                                                Log.d(TAG, "present in group");
                                                isPresentInGroup = true;
                                            }
                                        }
                                    }
                                }

                                if (!isPresentInGroup) {
                                    // Desktop views are changed on the UI thread, so the redraw
                                    // goes through activeInstance.runOnUiThread. That call runs it
                                    // at once when already on the UI thread and posts it
                                    // otherwise.
                                    HomeActivity.activeInstance.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Desktop desktop = HomeActivity.activeInstance.getDesktop();
                                            // Tablet layouts use the stored x/y as the cell. The
                                            // conversion below applies only to phone layouts, and
                                            // nothing happens when the desktop has no current
                                            // page.
                                            Point point = new Point(appItem.getX(), appItem.getY());
                                            if (desktop.getCurrentPage() != null) {
                                                if (!LauncherUtils.isTabletLayout()) {
                                                    // Phone layouts fold the stored position into the
                                                    // page grid with integer math: x = _x mod columns,
                                                    // and y = _y times landscape columns / columns, plus
                                                    // _x / columns. With 5 columns, 10 landscape
                                                    // columns, _x = 7 and _y = 2, this gives (2, 2*10/5
                                                    // + 7/5) = (2, 5).
                                                    point.x = appItem._x % LauncherConfig.create().getColumnCount();
                                                    point.y = appItem._y * LauncherConfig.create().getColumnCountLandscape() / LauncherConfig.create().getColumnCount() + appItem._x / LauncherConfig.create().getColumnCount();
                                                }
                                                // The old view at that cell, on whichever page shows
                                                // the item, is removed first and the refreshed item
                                                // takes its place there, so it does not stack onto it.
                                                View oldView = desktop.getItemView(appItem, point);
                                                // Without an old view the runnable stops here; the
                                                // item stays saved and cached, but no view is
                                                // redrawn for it.
                                                if (oldView == null) return;
                                                CellContainer page = (CellContainer) oldView.getParent();
                                                desktop.removeItemView(oldView, false);
                                                try {
                                                    desktop.addItemToGrid(page, appItem, point.x, point.y);

                                                } catch (Exception e2) {
                                                    // If addItemToGrid throws, the old view has already
                                                    // been removed, so no view shows this item. The
                                                    // exception is logged with the package name and its
                                                    // trace is printed.
                                                    LauncherUtils.logException(e2,"",packageName,context);
                                                    e2.printStackTrace();
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    } else if (!HomeActivity.itemStore.getShortcutPackages().contains(packageName)) {
                        // A fresh install is handled only when no desktop shortcut already names
                        // the package, so an app already on the desktop gets no second shortcut
                        // here.
                        final Intent launcherIntent = new Intent(Intent.ACTION_MAIN, null);
                        launcherIntent.setPackage(packageName);
                        launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                        // MAIN with LAUNCHER, limited by setPackage, returns the package's
                        // launcher activities. Each gets its own shortcut, and a package without
                        // one gets none.
                        List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(launcherIntent, 0);

                        for (int i = 0; i < infos.size(); i++) {
                            ResolveInfo info = infos.get(i);
                            if (packageName.equals(info.activityInfo.packageName)) {
                                App app = new App(context.getPackageManager(), info, LauncherUtils.isSystemApp(info.activityInfo.applicationInfo));
                                try {
                                    // The result is unused: the call throws NameNotFoundException
                                    // if the package is no longer installed. The catch below then
                                    // skips this activity after printing the trace.
                                    context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                                    Drawable icon = LauncherUtils.getAppIcon(context, app.getPackageName());
                                    final Intent shortcutIntent = new Intent();
                                    ComponentName cn = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
                                    shortcutIntent.setComponent(cn);
                                    // The shortcut targets this exact activity through its
                                    // ComponentName and starts with the package manager's
                                    // application label. A non-empty label from LauncherUtils then
                                    // replaces it.
                                    Item shortcut = Item.newShortcutItem(shortcutIntent,
                                            icon,
                                            context.getPackageManager().getApplicationLabel(
                                                    context.getPackageManager().getApplicationInfo(app._packageName, PackageManager.GET_META_DATA)).toString(), app._packageName);
                                    String appsLabel = LauncherUtils.getAppLabel(context, packageName);
                                    if (!appsLabel.equals("")) {
                                        shortcut.setLabel(appsLabel);
                                    }
                                    // point stays null until a page reports a free cell. Later
                                    // pages are still visited but cannot change it, so the
                                    // shortcut goes on the lowest-index page with room.
                                    Point point = null;
                                    int currentPageNumber = 0;
                                    for (int j = 0; j < HomeActivity.holder.getActivity().getDesktop().getPages().size(); ++j) {
                                        if (point == null) {
                                            point = ((CellContainer) HomeActivity.holder.getActivity().getDesktop().getPages().get(j)).findFreeSpace();
                                            currentPageNumber = j;
                                        }
                                    }

                                    // No page had a free cell, so the current item is set to the
                                    // old page count and a page is added. The free cell and page
                                    // number are then read from whichever page is current.
                                    if (point == null) {
                                        HomeActivity.holder.getActivity().getDesktop().setCurrentItem(HomeActivity.holder.getActivity().getDesktop().getPages().size());
                                        HomeActivity.holder.getActivity().getDesktop().addPage(false);
                                        point = ((CellContainer) HomeActivity.holder.getActivity().getDesktop().getPages().get(HomeActivity.holder.getActivity().getDesktop().getCurrentItem())).findFreeSpace();
                                        currentPageNumber = HomeActivity.holder.getActivity().getDesktop().getCurrentItem();
                                    }

                                    // If no free cell was found even then, the shortcut is neither
                                    // shown, stored nor cached. The view is added before the store
                                    // insert, and both use the same page number and cell.
                                    if (point != null) {
                                        shortcut.setX(point.x);
                                        shortcut.setY(point.y);
                                        HomeActivity.holder.getActivity().getDesktop().addItemToPage(shortcut, currentPageNumber);
                                        HomeActivity.itemStore.insertItem(shortcut, currentPageNumber, ItemContainer.Desktop);
                                        app._icon = icon;
                                        AppCache.getInstance(context).addApp(app);
                                    }
                                } catch (PackageManager.NameNotFoundException e3) {
                                    e3.printStackTrace();
                                }
                            }
                        }
                    }
                } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
                    // An update sends this removal with EXTRA_REPLACING before the replacing add,
                    // so nothing is deleted here; the add branch refreshes the shortcuts instead.
                    if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                        return;
                    }

                    List<Item> itemDesktop2 = HomeActivity.itemStore.getShortcuts();
                    List<Item> listItemsFolderData = HomeActivity.itemStore.getGroups();

                    // Holds the id of the last matching desktop item deleted, or 0 when none
                    // matched. Only that one id is looked for in folders below.
                    Integer removedItemId = 0;
                    for (int j = 0; j < itemDesktop2.size(); j++) {
                        if (packageName.equals(itemDesktop2.get(j)._packageName)) {
                            Desktop desktop = HomeActivity.holder.getActivity().getDesktop();
                            int x = 0;
                            int y = 0;
                            // Same phone-layout folding as in the replace branch; tablets use the
                            // stored x/y.
                            if (!LauncherUtils.isTabletLayout()) {
                                x = itemDesktop2.get(j)._x % LauncherConfig.create().getColumnCount();
                                y = itemDesktop2.get(j)._y * LauncherConfig.create().getColumnCountLandscape() / LauncherConfig.create().getColumnCount() + itemDesktop2.get(j)._x / LauncherConfig.create().getColumnCount();

                            } else {
                                x = itemDesktop2.get(j)._x;
                                y = itemDesktop2.get(j)._y;
                            }
                            Item item = itemDesktop2.get(j);
                            removedItemId = item.getId();
                            HomeActivity.itemStore.deleteItem(itemDesktop2.get(j), true);
                            // Folders keep their view here. Only a plain shortcut's view is
                            // removed: a folder member has no view of its own on the desktop.
                            if (item.getGroupItems() == null && listItemsFolderData.stream().noneMatch(folder ->
                                    folder.getGroupItems().stream().anyMatch(member -> member.getId().equals(item.getId())))) {
                                // Without a current page, no view is looked up or removed, but the
                                // store deletion above still stands.
                                if (desktop.getCurrentPage() != null) {
                                    View view = desktop.getItemView(item, new Point(x, y));
                                    desktop.removeItemView(view, false);
                                }
                            }

                            App app = new App(context, context.getPackageManager(), item.getIntent().getComponent(), LauncherUtils.isSystemApp(context,packageName), "");
                            AppCache.getInstance(context).removeApp(app);
                        }
                    }

                    // Folder handling
                    if (removedItemId != 0) {
                        // Every folder is searched for a member with the removed id. Each folder
                        // handles at most one such member, since the inner loop breaks after it.
                        for (Item itemFolder : listItemsFolderData) {
                            for (Item groupItem : itemFolder.getGroupItems()) {
                                // intValue() compares the numbers. Using == on two Integer objects
                                // compares references and can be false for equal ids outside the
                                // small cached range.
                                if (removedItemId.intValue() == groupItem.getId().intValue()) {
                                    // The member leaves the in-memory list before the size check,
                                    // so a size of 1 below means one app remains.
                                    itemFolder.getGroupItems().remove(groupItem);
                                    int x, y;
                                    if (!LauncherUtils.isTabletLayout()) {
                                        x = itemFolder._x % LauncherConfig.create().getColumnCount();
                                        y = itemFolder._y * LauncherConfig.create().getColumnCountLandscape() / LauncherConfig.create().getColumnCount() + itemFolder._x / LauncherConfig.create().getColumnCount();
                                    } else {
                                        x = itemFolder._x;
                                        y = itemFolder._y;
                                    }
                                    // The folder's view, on whichever page shows it, and that page
                                    // (the current one when no page does).
                                    View folderView = HomeActivity.holder.getActivity().getDesktop().getItemView(itemFolder, new Point(x, y));
                                    int folderPage = folderView == null ? HomeActivity.holder.getActivity().getDesktop().getCurrentItem() : HomeActivity.holder.getActivity().getDesktop().getPages().indexOf(folderView.getParent());
                                    // One app left: the folder is deleted, and that app returns to
                                    // the folder's cell as a desktop shortcut on the folder's page.
                                    // Otherwise the smaller folder is saved and redrawn at the
                                    // same cell.
                                    if (itemFolder.getGroupItems().size() == 1) {
                                        if (HomeActivity.holder.getActivity().getDesktop().getCurrentPage() == null) {
                                            break;
                                        }
                                        HomeActivity.holder.getActivity().getDesktop().removeItemView(folderView, false);
                                        HomeActivity.itemStore.deleteItem(itemFolder, true);
                                        itemFolder = itemFolder.getGroupItems().get(0);
                                        itemFolder.setX(x);
                                        itemFolder.setY(y);
                                        // Location and type are switched before upsertItem so the
                                        // last member is saved as a desktop shortcut rather than
                                        // as a folder child.
                                        itemFolder._location = ItemContainer.Desktop;
                                        itemFolder._type = Item.Type.SHORTCUT;
                                        HomeActivity.itemStore.upsertItem(itemFolder, folderPage, ItemContainer.Desktop);
                                        // The store folds the cell into its landscape rows on the
                                        // item too; the view takes the page grid's cell.
                                        itemFolder.setX(x);
                                        itemFolder.setY(y);
                                    } else {
                                        if (HomeActivity.holder.getActivity().getDesktop().getCurrentPage() == null) {
                                            break;
                                        }
                                        // The folder row is saved with its shorter member list
                                        // before its old view is removed. x/y then get the
                                        // page-grid cell for the redraw below, as in the one-app
                                        // branch.
                                        HomeActivity.itemStore.updateItem(itemFolder);
                                        HomeActivity.holder.getActivity().getDesktop().removeItemView(folderView, false);
                                        itemFolder.setX(x);
                                        itemFolder.setY(y);
                                    }
                                    // Both branches redraw on the page that showed the folder.
                                    HomeActivity.holder.getActivity().getDesktop().addItemToPage(itemFolder, folderPage);
                                    // Ends this folder's scan right after its list changed, so the
                                    // for-each takes no further step over the modified list. The
                                    // outer loop moves on to the next folder.
                                    break;
                                }
                            }
                        }
                    }

                    // Pages left with no children are removed; the page that moves into a removed
                    // page's index is checked next.
                    for (int page = 0; page < HomeActivity.holder.getActivity().getDesktop().getPages().size(); ++page) {
                        // This runs after every deletion and folder change, so a page emptied by
                        // any of them is dropped.
                        if (((CellContainer) HomeActivity.holder.getActivity().getDesktop().getPages().get(page)).getChildCount() <= 0) {
                            HomeActivity.holder.getActivity().getDesktop().removePage(page--);
                        }
                    }

                    // With one page left, the indicator is made INVISIBLE, which keeps its layout
                    // space, and invalidate requests a redraw.
                    if (HomeActivity.holder.getActivity().getDesktop().getPages().size() == 1) {
                        HomeActivity.holder.getActivity().getPagerIndicator().setVisibility(View.INVISIBLE);
                        HomeActivity.holder.getActivity().getPagerIndicator().invalidate();
                    }
                }
            }
        }
    }
}
