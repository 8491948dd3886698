/*
 * Robolectric tests for the home screen dock, the row of six app slots filled from the stub cloud
 * server's suggested apps and ad creatives. Each test either starts the stub server or leaves the
 * closed-port URL so requests fail, then starts HomeActivity through the base class. It then
 * checks slot visibility, slot labels, saved files, the server's recorded request log and the
 * intents that slot clicks fire. The helpers reach a slot by index through two parallel arrays, so
 * entry i of NAMES and entry i of SLOTS must name the same slot.
 */
package com.mirino.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.view.View;
import android.widget.TextView;

import com.mirino.launcher.activity.HomeActivity;
import com.mirino.launcher.config.LauncherUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class DockTest extends LauncherTestCase {
    private static final int[] NAMES = {R.id.app_name_one, R.id.app_name_two, R.id.app_name_three,
            R.id.app_name_four, R.id.app_name_five, R.id.app_name_six};
    private static final int[] SLOTS = {R.id.appOneLinearLayout, R.id.appTwoLinearLayout, R.id.appThreeLinearLayout,
            R.id.appFourLinearLayout, R.id.appFiveLinearLayout, R.id.appSixLinearLayout};
    /**
     * A fixed absolute path that a test fills with a JSON array of package names; it is deleted
     * after every test so the file cannot carry over into the next one.
     */
    private static final File DIFFERENT_IMAGES = new File("/data/downloads/.different_image_pkgs");

    @After
    public void removeDifferentImagesFile() {
        // The boolean result is ignored, so a missing file is not an error here.
        DIFFERENT_IMAGES.delete();
    }

    /**
     * Counts every recorded request whose path starts with the prefix since the server started, so
     * within one test the counts add up across repeated start() calls.
     */
    private long count(String prefix) {
        return server.requests().stream().filter(request -> request.startsWith(prefix)).count();
    }

    /**
     * The cast holds because each NAMES id is a TextView in the dock layout.
     */
    private static String slotLabel(HomeActivity activity, int slot) {
        return ((TextView) activity.findViewById(NAMES[slot])).getText().toString();
    }

    /**
     * Scans slots 0 to 5 and clicks the layout of the first slot whose label matches; if no slot
     * matches it throws AssertionError, so a wrong label fails the test instead of clicking
     * nothing.
     */
    private static void clickSlot(HomeActivity activity, String label) {
        for (int slot = 0; slot < 6; slot++) {
            if (slotLabel(activity, slot).equals(label)) {
                activity.findViewById(SLOTS[slot]).performClick();
                return;
            }
        }
        throw new AssertionError("no dock slot " + label);
    }

    /**
     * Gives the package manager an activity that resolves VIEW intents for https URLs in the
     * DEFAULT category, so a slot whose action opens a web page can start an activity.
     */
    private void registerBrowser() {
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);
    }

    @Test
    public void freshStartFillsTheDockWithCreativesSendsImpressionsAndARecreatedOneReadsDockData() throws Exception {
        startServer();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class);
        HomeActivity activity = start(controller);
        // Two impressions are expected, one for each of the two creatives the stub server returns.
        idleUntil(() -> count("/impression") == 2);

        // The first suggested-apps request must name the Play Store package and ask for six
        // suggestions, one for each slot.
        String askedFor = server.requests().stream().filter(r -> r.startsWith("/app_player/get_suggested_apps")).findFirst().get();
        assertTrue(askedFor.contains("{\"app_package\":\"com.android.vending\"}"));
        assertTrue(askedFor.contains("num_suggestions=6"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.allappsLinearLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.dockLoadingBar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.appSixLinearLayout).getVisibility());
        // the two creatives took two of the slots 1-5; slot 0 keeps its app
        String labels = "";
        for (int slot = 0; slot < 6; slot++) labels += slotLabel(activity, slot) + ",";
        assertTrue(labels, labels.contains("Space Ad,") && labels.contains("Kart Ad,"));
        assertFalse(slotLabel(activity, 0).endsWith(" Ad"));
        assertTrue(LauncherUtils.readFile(activity, "dock_data").contains("Kart Ad"));
        // Counts only promotionstats requests with event_type bs5_dock_client_impression, found as
        // the total minus the others; six means one impression per slot.
        assertEquals(6, count("/app_player/promotionstats") - server.requests().stream()
                .filter(r -> r.startsWith("/app_player/promotionstats") && !r.contains("event_type=bs5_dock_client_impression")).count());
        assertEquals(1, count("/creatives"));

        // Recreating through the same controller runs a new HomeActivity; the suggested-apps count
        // staying at 1 shows that it filled the dock from the saved dock_data file and did not ask
        // the server again.
        HomeActivity recreated = controller.recreate().get();
        idle(500);
        assertEquals(1, count("/app_player/get_suggested_apps"));
        assertEquals(slotLabel(activity, 3), slotLabel(recreated, 3));
    }

    @Test
    @Config(qualifiers = "w720dp-h1280dp-port-mdpi")
    public void portraitDockShowsThreeSlots() throws Exception {
        startServer();
        // With the portrait qualifier, slots 0 to 2 are shown and slot 3 is hidden.
        HomeActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.allappsLinearLayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.appThreeLinearLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.appFourLinearLayout).getVisibility());
    }

    @Test
    public void failedRequestHidesTheDock() throws Exception {
        // No server is started, so the cloud request hits the closed port and fails; both the dock
        // and its loading bar end up gone.
        HomeActivity activity = start();
        assertEquals(View.GONE, activity.findViewById(R.id.dock).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.dockLoadingBar).getVisibility());
    }

    @Test
    public void catalogueWithoutCpmStarOrCreativesFillsTheDockWithoutAskingTheAdServer() throws Exception {
        startServer();
        server.catalogue.remove("cpm_star");
        HomeActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.allappsLinearLayout).getVisibility());

        // a cpm_star block with an empty server_url
        server.catalogue.putObject("cpm_star").put("promotion_id", "p");
        server.catalogue.remove("creatives");
        activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.allappsLinearLayout).getVisibility());
        assertEquals(0, count("/creatives"));
        assertEquals(2, count("/app_player/get_suggested_apps"));
    }

    @Test
    public void requiredMacrosPickTheCreativeImageSize() throws Exception {
        startServer();
        // Each pair maps a requiredmacros value to the icon size the impressions must carry; an
        // unrecognised value such as OTHER falls back to 90x90.
        String[][] sizes = {{"IMAGE50X50", "50x50"}, {"IMAGE90X90", "90x90"}, {"IMAGE140X140", "140x140"},
                {"IMAGE200X200", "200x200"}, {"IMAGE627X627", "627x627"}, {"OTHER", "90x90"}};
        for (String[] size : sizes) {
            server.catalogue.with("cpm_star").put("requiredmacros", size[0]);
            // Only requests recorded after this index are searched, so a match from an earlier
            // start in the loop cannot satisfy the check.
            int before = server.requests().size();
            start();
            // the impressions carry each slot's icon URL
            idleUntil(() -> server.requests().subList(before, server.requests().size()).stream()
                    .anyMatch(request -> request.contains("app_image_url=") && request.contains("size=" + size[1] + " ")));
            // Repeats the condition with the macro name as the message, so a failure names the
            // macro that picked the wrong size.
            assertTrue(size[0], server.requests().subList(before, server.requests().size()).stream()
                    .anyMatch(request -> request.contains("app_image_url=") && request.contains("size=" + size[1] + " ")));
        }
    }

    @Test
    public void dockClicksFollowTheirActions() throws Exception {
        startServer();
        // Without creatives, every slot holds a suggested app, so the labels below are all
        // present.
        server.catalogue.remove("creatives");
        registerBrowser();
        HomeActivity activity = start();

        clickSlot(activity, "Soccer");
        Intent service = nextStartedService();
        assertEquals("openUrl", service.getAction());
        assertEquals("https://games.example/soccer", service.getStringExtra("url"));
        // Six dock impression stats are already sent at start, so a count above six means the
        // click stat has arrived.
        idleUntil(() -> count("/app_player/promotionstats") > 6);
        assertTrue(server.requests().stream().anyMatch(r -> r.contains("event_type=bs5_dock_click") && r.contains("app_package=com.example.soccer")));

        clickSlot(activity, "Chess");
        // Needs registerBrowser: the https URL is opened as an activity, which has to resolve.
        assertEquals("https://games.example/chess", nextStartedActivity().getDataString());

        // installed: launched; not installed: the game center with the slot's details
        clickSlot(activity, "Racer");
        assertEquals("com.example.racer", nextStartedActivity().getComponent().getPackageName());
        uninstallApp("com.example.racer");
        clickSlot(activity, "Racer");
        Intent gameCenter = nextStartedActivity();
        assertEquals("com.mirino.gamecenter.AppCenterActivity", gameCenter.getComponent().getClassName());
        assertEquals("com.example.racer", gameCenter.getStringExtra("package_name"));
        assertNotNull(gameCenter.getStringExtra("attempt_id"));

        // no action, not installed: the affiliate service, then the market, else the web store
        clickSlot(activity, "Puzzle");
        assertEquals("com.example.puzzle", nextStartedService().getStringExtra("app_pkg"));
        assertEquals("market://details?id=com.example.puzzle", nextStartedActivity().getDataString());
        shadowOf(app).checkActivities(true);
        clickSlot(activity, "Puzzle");
        assertEquals("https://play.google.com/store/apps/details?id=com.example.puzzle", nextStartedActivity().getDataString());
    }

    @Test
    public void packageInTheDifferentImagesFileShowsTheCommandProcessorPopup() throws Exception {
        // Written before start, so the launcher finds the puzzle package in the file when the slot
        // is clicked.
        Files.write(DIFFERENT_IMAGES.toPath(), "[\"com.example.puzzle\"]".getBytes(StandardCharsets.UTF_8));
        startServer();
        server.catalogue.remove("creatives");
        HomeActivity activity = start();

        clickSlot(activity, "Puzzle");
        Intent service = nextStartedService();
        assertEquals("differentImagePkgLaunch", service.getAction());
        assertEquals("com.example.puzzle", service.getStringExtra("pkg"));
        // The popup path starts only the service; no activity is queued.
        assertNull(nextStartedActivity());
    }

    @Test
    public void defaultLayoutHidesProtectedPackagesItLeavesOutAndAddsItsInstalledApps() throws Exception {
        startServer();
        HomeActivity activity = start();
        // Waits until the racer shortcut is stored, then idles 200 ms more so the rest of the
        // posted layout work completes.
        idleUntil(() -> HomeActivity.itemStore.findItemByData("com.example.racer") != null);
        idle(200);

        String hidden = LauncherUtils.readFile(activity, "hiddenappslist");
        // Entries in hiddenappslist end with a comma, so matching on the trailing comma avoids
        // matching a longer package name.
        assertTrue(hidden, hidden.contains("com.mirino.piggy,") && hidden.contains("com.mirino.quest,"));
        assertFalse(hidden.contains("com.android.vending"));
        assertNull(HomeActivity.itemStore.findItemByData("com.mirino.piggy"));
        assertEquals("Racer", ((TextView) activity.getDesktop().getCurrentPage().getViewAt(new Point(3, 0))).getText().toString());
        // Exactly one shortcut for the racer package means the default layout did not add it
        // twice.
        assertEquals(1, HomeActivity.itemStore.getShortcutPackages().stream().filter("com.example.racer"::equals).count());
    }
}
