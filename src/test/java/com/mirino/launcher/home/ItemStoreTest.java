/*
 * Tests ItemStore against the database seeded at start. It covers reading pages and folders,
 * inserting shortcuts and groups, folding portrait cells into stored landscape ones, and replacing
 * rows by id. Each test first starts HomeActivity and uses its static store, so the seeded rows
 * are there before any change.
 */
package com.mirino.launcher.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;

import com.mirino.launcher.LauncherTestCase;
import com.mirino.launcher.activity.HomeActivity;
import com.mirino.launcher.model.Item;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class ItemStoreTest extends LauncherTestCase {
    private ItemStore store;

    @Before
    public void startHome() throws Exception {
        start();
        store = HomeActivity.itemStore;
    }

    private static List<String> labels(List<Item> items) {
        return items.stream().map(Item::getLabel).collect(Collectors.toList());
    }

    /**
     * Builds a shortcut from the package's launch intent, with the package name as both label and
     * data, placed at cell (x, y).
     */
    private Item shortcut(String packageName, int x, int y) {
        Item item = Item.newShortcutItem(app.getPackageManager().getLaunchIntentForPackage(packageName), null, packageName, packageName);
        item.setX(x);
        item.setY(y);
        return item;
    }

    @Test
    public void seededDatabaseHasOneDesktopPageAndAFolderOfFour() {
        List<List<Item>> pages = store.getPagedItems();
        assertEquals(1, pages.size());
        // in id order
        assertEquals(Arrays.asList("Game Center", "Play Store", "Play & Win", "System Apps"), labels(pages.get(0)));

        // The folder is the fourth row of the page. Its members keep their own order and carry
        // their package name.
        Item folder = pages.get(0).get(3);
        assertEquals(Item.Type.GROUP, folder.getType());
        assertEquals(Arrays.asList("Camera", "Settings", "Chrome", "Media Manager"), labels(folder.getGroupItems()));
        assertEquals("com.android.camera2", folder.getGroupItems().get(0)._packageName);
        // A plain shortcut has null, not an empty list, as its group items.
        assertNull(pages.get(0).get(1).getGroupItems());
    }

    @Test
    public void insertedShortcutReadsBackWithItsIntentAndPackage() {
        Item item = shortcut("com.example.chess", 4, 2);
        store.insertItem(item, 1, ItemContainer.Desktop);

        Item stored = store.getItem(item.getId());
        assertEquals(new ComponentName("com.example.chess", "com.example.chess.MainActivity"), stored.getIntent().getComponent());
        assertEquals("com.example.chess", stored._packageName);
        assertEquals(4, stored.getX());
        assertEquals(2, stored.getY());
        // Page 1 passed to insertItem shows up as a second page list in getPagedItems.
        assertEquals(item.getId(), store.getPagedItems().get(1).get(0).getId());
        assertEquals(item.getId(), store.findItemByData("com.example.chess").getId());
        assertTrue(store.getDesktopComponents().contains(stored.getIntent().getComponent()));
        // getDesktopComponents also counts apps inside folders; the camera is only in the seeded
        // folder.
        assertTrue(store.getDesktopComponents().contains(new ComponentName("com.android.camera2", "com.android.camera.CameraLauncher")));
    }

    @Test
    @Config(qualifiers = "w720dp-h1280dp-port-mdpi")
    public void smallLayoutFoldsSixRowsIntoThreeOnInsert() {
        // Each row gives portrait x, y, then stored x, y. y / 2 gives the stored row, and an odd y
        // adds three to x, so (1, 3) is stored as (1 + 3, 1) = (4, 1).
        int[][] portraitToStored = {{1, 0, 1, 0}, {1, 1, 4, 0}, {1, 2, 1, 1}, {1, 3, 4, 1}, {1, 4, 1, 2}, {1, 5, 4, 2}};
        for (int[] cell : portraitToStored) {
            Item item = shortcut("com.example.chess", cell[0], cell[1]);
            store.insertItem(item, 0, ItemContainer.Desktop);
            Item stored = store.getItem(item.getId());
            assertEquals(cell[2], stored.getX());
            assertEquals(cell[3], stored.getY());
        }
    }

    @Test
    public void groupDataListsItsMembersInOrder() {
        Item first = shortcut("com.example.chess", 0, 0);
        Item second = shortcut("com.example.racer", 0, 0);
        // The members are inserted into the Group container first, so they have stored ids before
        // the group lists them.
        store.insertItem(first, 0, ItemContainer.Group);
        store.insertItem(second, 0, ItemContainer.Group);
        Item group = new Item();
        group.setId(7);
        group.setType(Item.Type.GROUP);
        group.setLabel("Games");
        group.setItems(new ArrayList<>(Arrays.asList(second, first)));
        store.insertItem(group, 0, ItemContainer.Desktop);
        // Members read back in the group's list order, second before first, not in insertion
        // order.
        assertEquals(Arrays.asList(second.getId(), first.getId()),
                store.getItem(7).getGroupItems().stream().map(Item::getId).collect(Collectors.toList()));

        group.getItems().remove(second);
        // a null child is left out, as on insert
        group.getItems().add(null);
        // updateItem rewrites the member list: after one removal and one null entry, a single
        // member remains.
        store.updateItem(group);
        assertEquals(1, store.getItem(7).getGroupItems().size());
        assertTrue(store.getGroups().stream().anyMatch(stored -> stored.getId() == 7));
    }

    @Test
    public void upsertOfAStoredIdReplacesItsRow() {
        Item gameCenter = store.findItemByData("com.mirino.gamecenter");
        gameCenter.setLabel("Games");
        gameCenter.setX(5);
        // The stored id makes the upsert update Game Center's row and move it to page 2, not add a
        // second row. Its intent, which isn't set here, keeps its MAIN action.
        store.upsertItem(gameCenter, 2, ItemContainer.Desktop);

        assertEquals(1, store.getShortcuts().stream().filter(item -> item.getId().equals(gameCenter.getId())).count());
        Item stored = store.getPagedItems().get(2).get(0);
        assertEquals("Games", stored.getLabel());
        assertEquals(5, stored.getX());
        assertEquals(Intent.ACTION_MAIN, stored.getIntent().getAction());
    }
}
