package com.mirino.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.view.View;

import com.mirino.host.PlayerHost;
import com.mirino.launcher.activity.HomeActivity;
import com.mirino.launcher.model.Item;
import com.mirino.launcher.receivers.BstAppInstallStartStopReceiver;
import com.mirino.launcher.setup.SetupProvider;
import com.mirino.launcher.widget.CellContainer;
import com.mirino.launcher.widget.Desktop;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class PackageChangeTest extends LauncherTestCase {
    private static final int FOLDER_ID = 540344289;

    private void broadcast(String action, String packageName, boolean replacing) {
        Intent intent = new Intent(action, Uri.parse("package:" + packageName));
        if (replacing) intent.putExtra(Intent.EXTRA_REPLACING, true);
        app.sendBroadcast(intent);
        idle(500);
    }

    private void uninstall(String packageName) throws Exception {
        uninstallApp(packageName);
        broadcast(Intent.ACTION_PACKAGE_REMOVED, packageName, false);
    }

    @Test
    public void installedPackageGetsAShortcutInTheFirstFreeCellAndRemovalTakesItAway() throws Exception {
        HomeActivity activity = start();
        CellContainer page = activity.getDesktop().getCurrentPage();

        PlayerHost.installLauncherApp("com.example.puzzle", "com.example.puzzle.Main", "Puzzle");
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.puzzle", false);
        assertEquals("Puzzle", label(page.getViewAt(new Point(3, 0))));
        Item stored = HomeActivity.itemStore.findItemByData("com.example.puzzle");
        assertEquals(3, stored.getX());
        assertNotNull(SetupProvider.getAppRepository().findApp(stored));

        uninstall("com.example.puzzle");
        assertNull(page.getViewAt(new Point(3, 0)));
        assertNull(HomeActivity.itemStore.findItemByData("com.example.puzzle"));
        assertNull(SetupProvider.getAppRepository().findApp(stored));
        assertEquals("Play Store", label(page.getViewAt(new Point(0, 0))));
    }

    @Test
    public void fullPagesGetANewPageWhichGoesWhenItEmpties() throws Exception {
        HomeActivity activity = start();
        Desktop desktop = activity.getDesktop();
        CellContainer first = desktop.getCurrentPage();
        while (first.findFreeSpace() != null) {
            Point free = first.findFreeSpace();
            first.addViewToGrid(new View(activity), free.x, free.y, 1, 1);
        }

        PlayerHost.installLauncherApp("com.example.puzzle", "com.example.puzzle.Main", "Puzzle");
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.puzzle", false);
        assertEquals(2, desktop.getPages().size());
        assertEquals(1, desktop.getCurrentItem());
        assertEquals("Puzzle", label(desktop.getPages().get(1).getViewAt(new Point(0, 0))));
        assertEquals(1, HomeActivity.itemStore.getPagedItems().size() - 1);

        uninstall("com.example.puzzle");
        assertEquals(1, desktop.getPages().size());
        assertEquals(View.INVISIBLE, activity.getPagerIndicator().getVisibility());
    }

    @Test
    public void replacedPackageRefreshesItsShortcutAndRedrawsItUnlessItSitsInAFolder() throws Exception {
        HomeActivity activity = start();
        CellContainer page = activity.getDesktop().getCurrentPage();
        View before = page.getViewAt(new Point(0, 0));
        int cells = page.getChildCount();

        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.android.vending", true);
        View after = page.getViewAt(new Point(0, 0));
        assertNotSame(before, after);
        assertEquals(app.getString(R.string.play_store), label(after));
        Item vending = HomeActivity.itemStore.findItemByData("com.android.vending");
        assertTrue(vending.getIntent().hasCategory(Intent.CATEGORY_LAUNCHER));

        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.android.chrome", true);
        assertEquals(cells, page.getChildCount());
        assertTrue(HomeActivity.itemStore.findItemByData("com.android.chrome").getIntent().hasCategory(Intent.CATEGORY_LAUNCHER));
    }

    @Test
    public void removedFolderAppsShrinkTheFolderUntilItsLastAppTakesItsPlace() throws Exception {
        HomeActivity activity = start();
        CellContainer page = activity.getDesktop().getCurrentPage();

        uninstall("com.android.camera2");
        assertEquals(3, HomeActivity.itemStore.getItem(FOLDER_ID).getGroupItems().size());
        assertEquals("System Apps", label(page.getViewAt(new Point(2, 0))));
        assertEquals("Play Store", label(page.getViewAt(new Point(0, 0))));

        uninstall("com.mirino.settings");
        uninstall("com.android.chrome");
        assertNull(HomeActivity.itemStore.getItem(FOLDER_ID));
        assertEquals("Media Manager", label(page.getViewAt(new Point(2, 0))));
        Item last = HomeActivity.itemStore.findItemByData("com.mirino.filemanager");
        assertTrue(HomeActivity.itemStore.getPagedItems().get(0).stream().anyMatch(item -> item.getId().equals(last.getId())));
        assertEquals(3, page.getChildCount());
    }

    @Test
    public void appsInstalledOrRemovedWhileAwayAreFoundByTheNextStart() throws Exception {
        start();
        PlayerHost.installLauncherApp("com.example.puzzle", "com.example.puzzle.Main", "Puzzle");
        uninstallApp("com.mirino.gamecenter");
        uninstallApp("com.android.camera2");

        HomeActivity activity = start();
        idle(1000);
        CellContainer page = activity.getDesktop().getCurrentPage();
        assertEquals("Puzzle", label(page.getViewAt(new Point(3, 0))));
        assertNotNull(HomeActivity.itemStore.findItemByData("com.example.puzzle"));
        assertNull(page.getViewAt(new Point(1, 0)));
        assertNull(HomeActivity.itemStore.findItemByData("com.mirino.gamecenter"));
        // a folder member leaves the store and no other cell
        assertNull(HomeActivity.itemStore.findItemByData("com.android.camera2"));
        assertEquals("Play Store", label(page.getViewAt(new Point(0, 0))));
    }

    @Test
    public void installLoaderFollowsTheHostsExtra() throws Exception {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class);
        HomeActivity activity = start(controller);
        View progress = activity.findViewById(R.id.install_progress_layout);
        Intent show = new Intent().setComponent(new ComponentName(app, BstAppInstallStartStopReceiver.class));

        app.sendBroadcast(new Intent(show).putExtra("SHOW_INSTALL_LOADER", 1));
        idleMain();
        assertEquals(View.VISIBLE, progress.getVisibility());
        app.sendBroadcast(show);
        idleMain();
        assertEquals(View.VISIBLE, progress.getVisibility());
        app.sendBroadcast(new Intent(show).putExtra("SHOW_INSTALL_LOADER", 0));
        idleMain();
        assertEquals(View.INVISIBLE, progress.getVisibility());

        controller.pause().stop().destroy();
        app.sendBroadcast(new Intent(show).putExtra("SHOW_INSTALL_LOADER", 1));
        idleMain();
        assertEquals(View.INVISIBLE, progress.getVisibility());
    }
}
