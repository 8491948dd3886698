/*
 * Drives the home screen through package broadcasts and restarts, and checks that desktop pages,
 * folders and the item store follow. Each test starts HomeActivity on the seeded layout and
 * changes Robolectric's package manager. It then either sends the matching package-added or
 * package-removed broadcast through broadcast(), or starts the activity again so it finds the
 * change itself. Assertions read both the views in CellContainer cells and the static
 * HomeActivity.itemStore. The last test drives the install-progress receiver with its
 * SHOW_INSTALL_LOADER extra.
 */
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
import android.text.SpannedString;
import android.view.View;

import com.mirino.host.PlayerHost;
import com.mirino.launcher.activity.HomeActivity;
import com.mirino.launcher.home.ItemContainer;
import com.mirino.launcher.home.ItemState;
import com.mirino.launcher.model.Item;
import com.mirino.launcher.receivers.BstAppInstallStartStopReceiver;
import com.mirino.launcher.setup.SetupProvider;
import com.mirino.launcher.widget.CellContainer;
import com.mirino.launcher.widget.Desktop;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

public class PackageChangeTest extends LauncherTestCase {
    /**
     * Id of the seeded folder (Camera, Settings, Chrome, Media Manager), which these tests find at
     * cell (2, 0) of the first page.
     */
    private static final int FOLDER_ID = 540344289;

    /**
     * Sends a package broadcast as the system does, with the package in a package: URI. Replacing
     * adds EXTRA_REPLACING, which marks an update of an installed app rather than a new install.
     * The idle lets the receiver's work land before the caller asserts.
     */
    private void broadcast(String action, String packageName, boolean replacing) {
        Intent intent = new Intent(action, Uri.parse("package:" + packageName));
        if (replacing) intent.putExtra(Intent.EXTRA_REPLACING, true);
        app.sendBroadcast(intent);
        idle(500);
    }

    /**
     * Removes the package from the package manager before broadcasting, so the app is already gone
     * from its queries when the launcher reacts.
     */
    private void uninstall(String packageName) throws Exception {
        uninstallApp(packageName);
        broadcast(Intent.ACTION_PACKAGE_REMOVED, packageName, false);
    }

    /** Starts the home screen, lets the edit change its store, then starts it again as a relaunch does. */
    private HomeActivity restartAfter(Runnable edit) throws Exception {
        ActivityController<HomeActivity> first = Robolectric.buildActivity(HomeActivity.class);
        start(first);
        edit.run();
        // The first instance is destroyed before the second starts, so the second lays out its
        // pages from the store as the edit left it.
        first.pause().stop().destroy();
        return start();
    }

    /** Installs the puzzle game, whose label comes with styling: a CharSequence, not a String. */
    private void installStyledPuzzle() {
        PlayerHost.installLauncherApp("com.example.puzzle", "com.example.puzzle.Main", "Puzzle");
        // Runs after installLauncherApp has set a String label, and replaces it with a
        // SpannedString of the same text.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.example.puzzle").applicationInfo.nonLocalizedLabel = new SpannedString("Puzzle");
    }

    @Test
    public void installedPackageGetsAShortcutInTheFirstFreeCellAndRemovalTakesItAway() throws Exception {
        HomeActivity activity = start();
        CellContainer page = activity.getDesktop().getCurrentPage();

        installStyledPuzzle();
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.puzzle", false);
        // Play Store, Game Center and the folder fill cells (0, 0) to (2, 0) of the seeded page,
        // and the hidden Play & Win gets no cell. The first free cell is therefore (3, 0).
        assertEquals("Puzzle", label(page.getViewAt(new Point(3, 0))));
        Item stored = HomeActivity.itemStore.findItemByData("com.example.puzzle");
        assertEquals(3, stored.getX());
        assertNotNull(SetupProvider.getAppRepository().findApp(stored));

        // a shortcut whose intent names no package stays
        HomeActivity.itemStore.insertItem(Item.newShortcutItem(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com")), null, "Web", null), 0, ItemContainer.Desktop);
        uninstall("com.example.puzzle");
        assertNull(page.getViewAt(new Point(3, 0)));
        assertNull(HomeActivity.itemStore.findItemByData("com.example.puzzle"));
        // Removal clears the app from the cache too; the item captured before the removal still
        // names the package, so it can be checked.
        assertNull(SetupProvider.getAppRepository().findApp(stored));
        assertEquals("Play Store", label(page.getViewAt(new Point(0, 0))));
    }

    @Test
    public void fullPagesGetANewPageWhichGoesWhenItEmpties() throws Exception {
        HomeActivity activity = start();
        Desktop desktop = activity.getDesktop();
        CellContainer first = desktop.getCurrentPage();
        // Fills every free cell of the first page with plain views until findFreeSpace returns
        // null.
        while (first.findFreeSpace() != null) {
            Point free = first.findFreeSpace();
            first.addViewToGrid(new View(activity), free.x, free.y, 1, 1);
        }

        PlayerHost.installLauncherApp("com.example.puzzle", "com.example.puzzle.Main", "Puzzle");
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.puzzle", false);
        // With no free cell on the first page, the new app goes to a new second page, and the
        // desktop switches to that page.
        assertEquals(2, desktop.getPages().size());
        assertEquals(1, desktop.getCurrentItem());
        assertEquals("Puzzle", label(desktop.getPages().get(1).getViewAt(new Point(0, 0))));
        // getPagedItems holds one list per page, so a size of two means the store kept the new
        // page as well.
        assertEquals(1, HomeActivity.itemStore.getPagedItems().size() - 1);

        uninstall("com.example.puzzle");
        // The second page held only the removed app, so it goes. With one page left, the pager
        // indicator is hidden.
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
        // An update of a desktop shortcut puts a new view in the same cell rather than reusing the
        // old one.
        assertNotSame(before, after);
        assertEquals(app.getString(R.string.play_store), label(after));
        Item vending = HomeActivity.itemStore.findItemByData("com.android.vending");
        // After the refresh, the stored intent carries CATEGORY_LAUNCHER, as the launcher
        // activity's intent filter does.
        assertTrue(vending.getIntent().hasCategory(Intent.CATEGORY_LAUNCHER));

        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.android.chrome", true);
        // Chrome sits inside the folder, so its update adds no cell to the page; its stored intent
        // is still refreshed.
        assertEquals(cells, page.getChildCount());
        assertTrue(HomeActivity.itemStore.findItemByData("com.android.chrome").getIntent().hasCategory(Intent.CATEGORY_LAUNCHER));
    }

    @Test
    public void removedFolderAppsShrinkTheFolderUntilItsLastAppTakesItsPlace() throws Exception {
        HomeActivity activity = start();
        CellContainer page = activity.getDesktop().getCurrentPage();

        // Removing one of the folder's four apps leaves three. The folder view and its label stay
        // in cell (2, 0).
        uninstall("com.android.camera2");
        assertEquals(3, HomeActivity.itemStore.getItem(FOLDER_ID).getGroupItems().size());
        assertEquals("System Apps", label(page.getViewAt(new Point(2, 0))));
        assertEquals("Play Store", label(page.getViewAt(new Point(0, 0))));

        // After two more removals Media Manager is left alone. The folder is then deleted from the
        // store, and its last app takes the folder's cell as a desktop shortcut.
        uninstall("com.mirino.settings");
        uninstall("com.android.chrome");
        assertNull(HomeActivity.itemStore.getItem(FOLDER_ID));
        assertEquals("Media Manager", label(page.getViewAt(new Point(2, 0))));
        Item last = HomeActivity.itemStore.findItemByData("com.mirino.filemanager");
        assertTrue(HomeActivity.itemStore.getPagedItems().get(0).stream().anyMatch(item -> item.getId().equals(last.getId())));
        // The page now holds Play Store, Game Center and Media Manager: the collapse swapped one
        // view for another.
        assertEquals(3, page.getChildCount());
    }

    @Test
    public void appsInstalledOrRemovedWhileAwayAreFoundByTheNextStart() throws Exception {
        start();
        installStyledPuzzle();
        // No broadcast is sent for these changes, so only the second start can find them.
        uninstallApp("com.mirino.gamecenter");
        uninstallApp("com.android.camera2");

        HomeActivity activity = start();
        idle(1000);
        CellContainer page = activity.getDesktop().getCurrentPage();
        assertEquals("Puzzle", label(page.getViewAt(new Point(3, 0))));
        assertNotNull(HomeActivity.itemStore.findItemByData("com.example.puzzle"));
        // Game Center sat in cell (1, 0), which is now empty.
        assertNull(page.getViewAt(new Point(1, 0)));
        assertNull(HomeActivity.itemStore.findItemByData("com.mirino.gamecenter"));
        // a folder member leaves the store and no other cell
        assertNull(HomeActivity.itemStore.findItemByData("com.android.camera2"));
        assertEquals("Play Store", label(page.getViewAt(new Point(0, 0))));
    }

    @Test
    public void anAppOnAPageNotShownIsRefreshedAndRemovedOnItsPageAndEmptyPagesGo() throws Exception {
        PlayerHost.installLauncherApp("com.example.puzzle", "com.example.puzzle.Main", "Puzzle");
        Intent puzzle = new Intent().setComponent(new ComponentName("com.example.puzzle", "com.example.puzzle.Main"));
        // The puzzle is stored on page 2 while page 1 holds nothing, and the restart builds all
        // three pages.
        Desktop desktop = restartAfter(() -> HomeActivity.itemStore.insertItem(
                Item.newShortcutItem(puzzle, null, "Puzzle", "com.example.puzzle"), 2, ItemContainer.Desktop)).getDesktop();
        // page 1 is empty; the first page shows
        assertEquals(3, desktop.getPages().size());
        CellContainer first = desktop.getPages().get(0);
        CellContainer third = desktop.getPages().get(2);

        // Updating an app on a page that isn't shown refreshes it on that page. The third page
        // still has its one child, and the first page is untouched.
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.puzzle", true);
        assertEquals("Play Store", label(first.getViewAt(new Point(0, 0))));
        assertEquals(1, third.getChildCount());
        assertEquals("Puzzle", label(third.getViewAt(new Point(0, 0))));

        // After the removal, pages 1 and 2 are both empty and both go, leaving only the first
        // page.
        uninstall("com.example.puzzle");
        assertEquals("Play Store", label(first.getViewAt(new Point(0, 0))));
        assertEquals(1, desktop.getPages().size());
    }

    @Test
    public void anAppLeavingAFolderOnAPageNotShownRedrawsTheFolderOnItsPage() throws Exception {
        // Moves the folder to page 1 before the restart; the folder keeps its cell (2, 0) there.
        Desktop desktop = restartAfter(() -> HomeActivity.itemStore.updateItemPlacement(
                HomeActivity.itemStore.getItem(FOLDER_ID), ItemState.Visible, ItemContainer.Desktop.ordinal(), 1)).getDesktop();
        uninstall("com.android.camera2");
        assertNull(desktop.getPages().get(0).getViewAt(new Point(2, 0)));
        // The shrunken folder is redrawn only on its own page, which still has a single child.
        assertEquals(1, desktop.getPages().get(1).getChildCount());
        assertEquals("System Apps", label(desktop.getPages().get(1).getViewAt(new Point(2, 0))));
    }

    @Test
    @Config(qualifiers = "w720dp-h1280dp-port-mdpi")
    public void portraitRedrawsAnUpdatedAppAndAFolderOfOneInTheirOwnCells() throws Exception {
        // portrait cells (1, 3) and (0, 3), stored as landscape (4, 1) and (3, 1)
        CellContainer page = restartAfter(() -> {
            Item chess = Item.newShortcutItem(app.getPackageManager().getLaunchIntentForPackage("com.example.chess"), null, "Chess", "com.example.chess");
            chess.setX(1);
            chess.setY(3);
            HomeActivity.itemStore.insertItem(chess, 0, ItemContainer.Desktop);
            Item folder = HomeActivity.itemStore.getItem(FOLDER_ID);
            folder.setX(0);
            folder.setY(3);
            HomeActivity.itemStore.upsertItem(folder, 0, ItemContainer.Desktop);
        }).getDesktop().getCurrentPage();
        int cells = page.getChildCount();
        View before = page.getViewAt(new Point(1, 3));

        // An updated app keeps its portrait cell (1, 3): the page gets a new view there but no
        // extra child.
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.chess", true);
        assertEquals(cells, page.getChildCount());
        assertNotSame(before, page.getViewAt(new Point(1, 3)));
        assertEquals("Chess", label(page.getViewAt(new Point(1, 3))));

        uninstall("com.android.camera2");
        uninstall("com.mirino.settings");
        uninstall("com.android.chrome");
        // With one app left, the folder turns into that app in the folder's portrait cell (0, 3),
        // and the child count doesn't change.
        assertEquals("Media Manager", label(page.getViewAt(new Point(0, 3))));
        assertEquals(cells, page.getChildCount());
        Item last = HomeActivity.itemStore.findItemByData("com.mirino.filemanager");
        // The store keeps landscape cells: stored x is x + 3 when the portrait row is odd, and
        // stored y is y / 2, so (0, 3) becomes (3, 1).
        assertEquals(new Point(3, 1), new Point(last.getX(), last.getY()));
    }

    @Test
    public void installLoaderFollowsTheHostsExtra() throws Exception {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class);
        HomeActivity activity = start(controller);
        View progress = activity.findViewById(R.id.install_progress_layout);
        // An explicit intent, so only this receiver gets these broadcasts.
        Intent show = new Intent().setComponent(new ComponentName(app, BstAppInstallStartStopReceiver.class));

        app.sendBroadcast(new Intent(show).putExtra("SHOW_INSTALL_LOADER", 1));
        idleMain();
        assertEquals(View.VISIBLE, progress.getVisibility());
        // With no extra, the layout keeps its state; an extra of 0 hides it.
        app.sendBroadcast(show);
        idleMain();
        assertEquals(View.VISIBLE, progress.getVisibility());
        app.sendBroadcast(new Intent(show).putExtra("SHOW_INSTALL_LOADER", 0));
        idleMain();
        assertEquals(View.INVISIBLE, progress.getVisibility());

        // Once the activity is destroyed, a show request no longer changes its layout.
        controller.pause().stop().destroy();
        app.sendBroadcast(new Intent(show).putExtra("SHOW_INSTALL_LOADER", 1));
        idleMain();
        assertEquals(View.INVISIBLE, progress.getVisibility());
    }
}
