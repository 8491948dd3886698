/*
 * Checks that AppCache.refresh compares the installed launcher apps with what it held and calls
 * the added and removed listeners with the difference. Packages on the hidden list are left out.
 */
package com.mirino.launcher.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mirino.host.PlayerHost;
import com.mirino.launcher.LauncherTestCase;
import com.mirino.launcher.activity.HomeActivity;
import com.mirino.launcher.model.App;
import com.mirino.launcher.model.Item;
import com.mirino.launcher.setup.SetupProvider;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class AppCacheTest extends LauncherTestCase {

    @Test
    public void refreshTellsTheListenersOfNewAndRemovedAppsButNeverOfHiddenOnes() throws Exception {
        start();
        AppCache cache = SetupProvider.getAppRepository();
        List<String> added = new ArrayList<>();
        List<String> removed = new ArrayList<>();
        cache.addAppsAddedListener(apps -> {
            apps.forEach(app -> added.add(app.getPackageName()));
            return false;
        });
        cache.addAppsRemovedListener(apps -> {
            apps.forEach(app -> removed.add(app.getPackageName()));
            return false;
        });

        // Looked up before Chrome is removed, so findApp can be checked against this item
        // afterwards.
        Item chrome = HomeActivity.itemStore.findItemByData("com.android.chrome");
        PlayerHost.installLauncherApp("com.example.puzzle", "com.example.puzzle.Main", "Puzzle");
        // com.android.settings is on the launcher's hidden list, so it reaches neither listener
        // although it is new.
        PlayerHost.installLauncherApp("com.android.settings", "com.android.settings.Settings", "Android Settings");
        uninstallApp("com.android.chrome");
        cache.refresh();

        assertEquals(List.of("com.example.puzzle"), added);
        assertEquals(List.of("com.android.chrome"), removed);
        assertNull(cache.findApp(chrome));
        App gameCenter = cache.findApp(HomeActivity.itemStore.findItemByData("com.mirino.gamecenter"));
        // findApp matches a stored item to its installed app, here Game Center's launcher
        // activity.
        assertEquals("com.mirino.gamecenter.AppCenterActivity", gameCenter.getClassName());
    }
}
