/*
 * Checks how getHiddenPackages combines its built-in list with the comma-separated hiddenappslist
 * file.
 */
package com.mirino.launcher.config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LauncherConfigTest {

    @Test
    public void hiddenPackagesFollowTheHiddenAppsListFile() {
        Context context = RuntimeEnvironment.getApplication();
        LauncherConfig config = LauncherConfig.create();

        List<String> builtIn = config.getHiddenPackages(context);
        assertTrue(builtIn.contains("com.mirino.nowgg") && builtIn.contains("com.mirino.piggy"));

        // Once the file exists, its entries replace the built-in ones. Play & Win's package drops
        // out, and the empty entry after the trailing comma is skipped. com.android.settings stays
        // hidden either way.
        LauncherUtils.writeFile("com.mirino.nowgg,com.example.extra,", context, "hiddenappslist");
        List<String> namingNowgg = config.getHiddenPackages(context);
        assertTrue(namingNowgg.contains("com.mirino.nowgg") && namingNowgg.contains("com.example.extra"));
        assertFalse(namingNowgg.contains("com.mirino.piggy"));
        assertFalse(namingNowgg.contains(""));
        assertTrue(namingNowgg.contains("com.android.settings"));

        LauncherUtils.writeFile("com.example.extra,", context, "hiddenappslist");
        assertFalse(config.getHiddenPackages(context).contains("com.mirino.nowgg"));
    }
}
