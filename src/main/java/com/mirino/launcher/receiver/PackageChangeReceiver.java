/*
 * Keeps the launcher's stored items, desktop views and AppStore in step with package install,
 * update and uninstall broadcasts. An update re-reads each matching desktop item's launch intent
 * and redraws its view on the UI thread. A fresh install places a shortcut in the first free cell
 * across the desktop pages, adding a page when none is free. An uninstall deletes matching desktop
 * items and removes the app from its group, turning a one-item group into a plain shortcut. It
 * then drops empty pages. All paths read the static HomeActivity fields, so the home activity must
 * already be set up.
 */
package com.mirino.launcher.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import com.mirino.launcher.activity.HomeActivity;
import com.mirino.launcher.setup.LauncherServices;
import com.mirino.launcher.core.AppStore;
import com.mirino.launcher.core.GridSettings;
import com.mirino.launcher.core.ItemContainer;
import com.mirino.launcher.core.AppUtils;
import com.mirino.launcher.model.App;
import com.mirino.launcher.model.Item;
import com.mirino.launcher.widget.CellContainer;
import com.mirino.launcher.widget.Desktop;

import java.util.List;
import java.util.Locale;

public class PackageChangeReceiver extends BroadcastReceiver {

    public static final String TAG = "com.mirino.launcher." + PackageChangeReceiver.class.getSimpleName();
    
    @Override
    public void onReceive(Context context, Intent intent) {

        // The package name is the scheme-specific part of the data URI, e.g.
        // package:com.example.app gives com.example.app.
        if (intent == null || intent.getData() == null) return;
        
        String pkg = intent.getData().getEncodedSchemeSpecificPart();
        
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {

            Intent mainIntent;

            // An app update delivers ACTION_PACKAGE_ADDED with EXTRA_REPLACING true, so this
            // branch refreshes existing items instead of adding new ones.
            if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                // An existing package is being replaced...

                List<Item> appsInFolder = HomeActivity.itemStore.getGroups();
                List<Item> appsInDesktop = HomeActivity.itemStore.getDesktopItems();

                for(int i = 0; i < appsInDesktop.size(); i++) {

                    if(pkg.equals(appsInDesktop.get(i)._packageName)) {
                        final Item item = appsInDesktop.get(i);

                        // The launch intent can change across an update, so it is re-read and
                        // saved before resolving. A package left with no launcher activity keeps
                        // the stored one.
                        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(pkg);
                        if (launchIntent == null) return;
                        item.setIntent(launchIntent);

                        LauncherServices.getItemStore().saveItem(item);

                        ResolveInfo resolveInfo = null;
                        resolveInfo = context.getPackageManager().resolveActivity(item.getIntent(), 0);

                        // Returning here, or at the null check above, ends the whole broadcast
                        // handling, so later matching desktop items are not visited.
                        if (resolveInfo == null) return;

                        App appModel = new App(
                                context.getPackageManager(),
                                resolveInfo,
                                AppUtils.isSystemApp(resolveInfo.activityInfo.applicationInfo)
                        );

                        // The rebuilt model carries the updated package's label and icon data into
                        // AppStore.
                        AppStore.getInstance(context).addApp(appModel);

                        boolean goHome = false;

                        // goHome becomes true when the item's id appears among any group's
                        // children; scanning continues after a match. Such an item is saved above
                        // but its desktop view is not redrawn.
                        for(int j = 0; j < appsInFolder.size(); j++) {
                            Item folder = appsInFolder.get(j);
                            if (folder.getGroupItems() != null) {
                                for (int k = 0; k < folder.getGroupItems().size(); k++) {
                                    if (item.getId().equals(folder.getGroupItems().get(k).getId())) {
                                        Log.d(TAG, "present in group");
                                        goHome = true;
                                    }
                                }
                            }
                        }

                        if(!goHome) {
                            // Views may only be touched on the UI thread; the captured final item
                            // is read inside the runnable.
                            HomeActivity.instance.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Desktop desktop = HomeActivity.instance.getDesktop();

                                    Point lastEmptyCell = new Point(item.getX(), item.getY());

                                    // convert the stored position into cell coordinates of the
                                    // grid, as on removal
                                    if (!AppUtils.isLandscape()) {
                                        lastEmptyCell.x = item._x % GridSettings.getInstance().getColumnCount();
                                        // Integer arithmetic, e.g. with 4 columns, 5 rows, _x 6
                                        // and _y 1: x = 6 % 4 = 2, y = (1 * 5 / 4) + 6 / 4 = 1 + 1
                                        // = 2. In landscape the Point keeps getX() and getY()
                                        // unchanged.
                                        lastEmptyCell.y = (item._y * GridSettings.getInstance().getRowCount() / GridSettings.getInstance().getColumnCount()) + item._x / GridSettings.getInstance().getColumnCount();
                                    }

                                    // With no view of the item on any page the stored item is
                                    // updated but no view is redrawn.
                                    View appView = desktop.getItemView(item, lastEmptyCell);
                                    if(appView != null) {
                                        // The item's current page is taken from the found view's
                                        // parent, so the refreshed view returns to that same page.
                                        CellContainer page = (CellContainer) appView.getParent();

                                        // The old view at the item's cell is removed first so the
                                        // refreshed view, on the same page, does not stack on top
                                        // of it.
                                        desktop.removeItemView(appView, false);

                                        desktop.addItemToGrid(page, item, lastEmptyCell.x, lastEmptyCell.y);
                                    }
                                }
                            });
                        }

                    }

                }

                return;
            }

            // A package that already has a stored item gets no second shortcut.
            if (HomeActivity.itemStore.getPackageNames().contains(pkg)) return;

            mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

            // All launcher activities on the device are listed and filtered by package below. The
            // return after the first match means only one shortcut is created per package.
            List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(mainIntent, 0);


            for (int i = 0; i < apps.size(); i++) {

                ResolveInfo app = apps.get(i);

                if (pkg.equals(app.activityInfo.packageName)) {

                    App appModel = new App(context.getPackageManager(), app, AppUtils.isSystemApp(app.activityInfo.applicationInfo));

                    ApplicationInfo ai = null;
                
                    try {
                        // A NameNotFoundException here or in the label lookup below is caught at
                        // the end and stops the handling without adding anything.
                        ai = context.getPackageManager().getApplicationInfo( pkg, PackageManager.GET_META_DATA);
                        Drawable icon = AppUtils.getAppIcon(context, appModel.getPackageName());

                        Item modelItem = Item.newShortcutItem(context.getPackageManager().getLaunchIntentForPackage(appModel._packageName),
                        icon,
                        context.getPackageManager().getApplicationLabel(context.getPackageManager().getApplicationInfo(appModel._packageName, PackageManager.GET_META_DATA)).toString(),
                        appModel._packageName);


                        Configuration configuration = new Configuration();
                        configuration.locale = Locale.getDefault();

                        if (ai != null) {
                            try {
                                Resources res = context.getPackageManager().getResourcesForApplication(appModel.getPackageName());
                                res.updateConfiguration(configuration , context.getResources().getDisplayMetrics());
                                // The label is re-read from the app's own resources under the
                                // default locale. If the resource is missing,
                                // Resources.NotFoundException is caught and the application label
                                // set above stays.
                                String label = res.getString(ai.labelRes);
                                modelItem.setLabel(label);
                            } catch (Resources.NotFoundException e) {
                                e.printStackTrace();
                            }
                        }


                                Point lastEmptyCell = null;

                                int currentPageNumber = 0;
                                int pageCounter = 0;

                                // take the first free cell, searching the pages in order
                                for (int j = 0; j < HomeActivity.holder.getHomeLayout().getDesktop().getPages().size(); j++) {
                                    if (lastEmptyCell == null) {
                                        lastEmptyCell = HomeActivity.holder.getHomeLayout().getDesktop().getPages().get(j).findFreeCell();
                                        currentPageNumber = pageCounter;
                                    }
                                    pageCounter++;
                                }

                                // When no page had a free cell, a page is appended. The cell and
                                // page number are then taken from getCurrentItem() after the
                                // append.
                                if (lastEmptyCell == null) {
                                    HomeActivity.holder.getHomeLayout().getDesktop().setCurrentItem(HomeActivity.holder.getHomeLayout().getDesktop().getPages().size());
                                    HomeActivity.holder.getHomeLayout().getDesktop().addPage(false);

                                    lastEmptyCell = HomeActivity.holder.getHomeLayout().getDesktop().getPages().get(HomeActivity.holder.getHomeLayout().getDesktop().getCurrentItem()).findFreeCell();
                                    currentPageNumber = HomeActivity.holder.getHomeLayout().getDesktop().getCurrentItem();
                                }

                            // The view is added to the page before the item is persisted with that
                            // page number. The icon is attached to the app model only when a cell
                            // was found, so with no cell neither the desktop nor AppStore changes.
                            if (lastEmptyCell != null) {
                                modelItem.setX(lastEmptyCell.x);
                                modelItem.setY(lastEmptyCell.y);

                                HomeActivity.holder.getHomeLayout().getDesktop().addItemToPage(modelItem, currentPageNumber);
                                HomeActivity.itemStore.addItem(modelItem, currentPageNumber, ItemContainer.Desktop);
                           
                                appModel._icon = icon;  
                                AppStore.getInstance(context).addApp(appModel);
                                
                            }

                            return;

                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();

                        return;
                    }
                }
            }

        } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
            // For an update the later ACTION_PACKAGE_ADDED with EXTRA_REPLACING does the refresh,
            // so removal skips it.
            if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                // Package is being replaced, don't do anything
            } else {

                List<Item> appsInDesktop = HomeActivity.itemStore.getDesktopItems();
                
                List<Item> appsInFolder = HomeActivity.itemStore.getGroups();

                // Zero marks that no desktop item matched. When several match, only the last one's
                // id is kept for the group search.
                Integer idToDelete = 0;

                for(int i = 0; i < appsInDesktop.size(); i++) {

                    if(pkg.equals(appsInDesktop.get(i)._packageName)) {

                        Desktop desktop = HomeActivity.holder.getHomeLayout().getDesktop();

                        int x;
                        int y;

                        // convert the stored position into cell coordinates of the grid
                        if (!AppUtils.isLandscape()) {
                            x = appsInDesktop.get(i)._x % GridSettings.getInstance().getColumnCount();
                            // Portrait stores positions differently, so they are converted as in
                            // the update branch, e.g. 4 columns, 5 rows, _x 5, _y 2 give x 1 and y
                            // (10 / 4) + 1 = 3. Landscape positions are used as stored.
                            y = (appsInDesktop.get(i)._y  * GridSettings.getInstance().getRowCount() / GridSettings.getInstance().getColumnCount()) + appsInDesktop.get(i)._x / GridSettings.getInstance().getColumnCount();
                        } else {
                            x = appsInDesktop.get(i)._x;
                            y = appsInDesktop.get(i)._y;
                        }

                        Item item = appsInDesktop.get(i);
                        idToDelete = item.getId();

                        // The item is deleted from the store before its view is removed. Group
                        // items are skipped below because their view is the group's, handled
                        // later.
                        HomeActivity.itemStore.deleteItem(appsInDesktop.get(i), true);

                        if (item.getGroupItems() == null) {
                            if(desktop.getCurrentPage() != null) {
                                // The view is looked up on whichever page shows the item.
                                View appView = desktop.getItemView(item, new Point(x, y));
                                desktop.removeItemView(appView, false);
                            }
                        }

                        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
                        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

                        List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(mainIntent, 0);

                        // Only the first launcher activity of the package is turned into a model
                        // and removed from AppStore.
                        for (int j = 0; j < apps.size(); j++) {

                            ResolveInfo app = apps.get(j);

                            if (pkg.equals(app.activityInfo.packageName)) {
                                App appModel = new App(context.getPackageManager(), app, AppUtils.isSystemApp(app.activityInfo.applicationInfo));

                                AppStore.getInstance(context).removeApp(appModel);
                                break;
                            }
                        }
                    }
                }

                if (0 != idToDelete) { // skip the groups when no desktop item was removed
                    for (Item folder : appsInFolder) {
                        // Every path after the list is changed at the removal leaves this inner
                        // loop with break, so iteration never continues over the modified list.
                        for (Item groupItem : folder.getGroupItems()) {
                            if (idToDelete.intValue() == groupItem.getId().intValue()) {

                                folder.getGroupItems().remove(groupItem);

                                int x;
                                int y;

                                if (!AppUtils.isLandscape()) {
                                    x = folder._x % GridSettings.getInstance().getColumnCount();
                                    y = (folder._y  * GridSettings.getInstance().getRowCount() / GridSettings.getInstance().getColumnCount()) + folder._x / GridSettings.getInstance().getColumnCount();
                                } else {
                                    x = folder._x;
                                    y = folder._y;
                                }

                                // The group's view, on whichever page shows it, and that page (the
                                // current one when no page does).
                                View folderView = HomeActivity.holder.getHomeLayout().getDesktop().getItemView(folder, new Point(x, y));
                                int folderPage = folderView == null ? HomeActivity.holder.getHomeLayout().getDesktop().getCurrentItem() : HomeActivity.holder.getHomeLayout().getDesktop().getPages().indexOf(folderView.getParent());

                                // After the removal a group with one child left is dissolved. Its
                                // view and stored record go, and the remaining child takes the
                                // group's converted cell and page as a desktop shortcut.
                                if (folder.getGroupItems().size() == 1) {
                                    if(HomeActivity.holder.getHomeLayout().getDesktop().getCurrentPage() != null) {
                                        HomeActivity.holder.getHomeLayout().getDesktop().removeItemView(folderView, false);

                                        HomeActivity.itemStore.deleteItem(folder, true);

                                        Item tempItem = folder.getGroupItems().get(0);
                                        tempItem.setX(x);
                                        tempItem.setY(y);
                                        tempItem._location = ItemContainer.Desktop;
                                        tempItem._type = Item.Type.SHORTCUT;

                                        HomeActivity.itemStore.setItem(tempItem, folderPage, ItemContainer.Desktop);

                                        // Reassigning folder makes the shared addItemToPage call
                                        // below draw the promoted shortcut instead of the deleted
                                        // group.
                                        folder = tempItem;
                                    } else {
                                        break;
                                    }
                                } else {
                                    // A group that still has two or more children is saved and its
                                    // old view removed. It is then redrawn at its converted cell,
                                    // so the group shows without the uninstalled app.
                                    if(HomeActivity.holder.getHomeLayout().getDesktop().getCurrentPage() != null) {
                                        HomeActivity.itemStore.updateItem(folder);
                                        HomeActivity.holder.getHomeLayout().getDesktop().removeItemView(folderView, false);

                                        folder.setX(x);
                                        folder.setY(y);
                                    } else {
                                        break;
                                    }
                                }

                                // Draws the group or its promoted shortcut on the page that held
                                // the group's view.
                                HomeActivity.holder.getHomeLayout().getDesktop().addItemToPage(folder, folderPage);

                                break;
                            }
                        }
                    }
                }

                // After a removal the index stays, so the page that slides into position j is
                // checked next.
                for (int j = 0; j < HomeActivity.holder.getHomeLayout().getDesktop().getPages().size(); j++) {
                    CellContainer cellContainer = HomeActivity.holder.getHomeLayout().getDesktop().getPages().get(j);
                    if (cellContainer.getChildCount() <= 0) { // remove pages that have no items left
                        HomeActivity.holder.getHomeLayout().getDesktop().removePage(j--);
                    }
                }
                // With a single page left the indicator is hidden; nothing in this receiver shows
                // it again.
                if (HomeActivity.holder.getHomeLayout().getDesktop().getPages().size() == 1){
                    HomeActivity.holder.getHomeLayout().getPageIndicator().setVisibility(View.INVISIBLE);
                    HomeActivity.holder.getHomeLayout().getPageIndicator().invalidate();
                }
            }

        }
    }
}
