package com.mirino.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.mirino.launcher.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/**
 * Stand-in for the app player that hosts the launcher (the start command): a landscape player
 * screen, a few launcher apps installed, the cloud URL property pointed at the stub cloud server
 * (its own, unless -Dbst.bluestacks_cloud_url names one), HomeActivity created and resumed, its
 * work let finish, and a PNG of the screen written to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w1280dp-h720dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerHost {

    /** Launcher apps of the player: the seeded ones, a hidden one and two games. */
    public static final String[][] APPS = {
            {"com.android.vending", "com.android.vending.AssetBrowserActivity", "Play Store"},
            {"com.mirino.gamecenter", "com.mirino.gamecenter.AppCenterActivity", "Game Center"},
            {"com.mirino.settings", "com.mirino.settings.SettingsActivity", "Settings"},
            {"com.android.camera2", "com.android.camera.CameraLauncher", "Camera"},
            {"com.android.chrome", "com.google.android.apps.chrome.Main", "Chrome"},
            {"com.mirino.filemanager", "com.mirino.filemanager.MainActivity", "Media Manager"},
            {"com.mirino.piggy", "com.mirino.piggy.PiggyActivity", "Play & Win"},
            {"com.example.racer", "com.example.racer.MainActivity", "Racer"},
            {"com.example.chess", "com.example.chess.MainActivity", "Chess"},
    };

    public static void main(String[] args) {
        System.setProperty("java.vm.name", "Dalvik");
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(PlayerHost.class);
        System.out.println("host run: " + result.getRunCount() + " run, " + result.getFailureCount() + " failed");
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        StubCloudServer server = null;
        if (System.getProperty("bst.bluestacks_cloud_url") == null) {
            server = new StubCloudServer(0, Paths.get("stubs/data"));
            server.start();
            System.setProperty("bst.bluestacks_cloud_url", server.url());
        }
        preparePlayer();
        for (String[] app : APPS) installLauncherApp(app[0], app[1], app[2]);

        HomeActivity activity = startHome(Robolectric.buildActivity(HomeActivity.class), 20000);
        View dock = activity.findViewById(com.mirino.launcher.R.id.allappsLinearLayout);
        idleUntil(() -> false, 1500);

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("host.outDir", "target"), "home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("pages: " + activity.getDesktop().getPages().size()
                + ", items on page 1: " + activity.getDesktop().getPages().get(0).getChildCount()
                + ", dock shown: " + (dock.getVisibility() == View.VISIBLE));
        System.out.println("screen written to " + png.getAbsolutePath());
        if (server != null) server.stop();
    }

    /**
     * The player's downloads folder, which the launcher watches for the different-images file, and
     * its display as the launcher reads it: the system display metrics give the short side as the
     * width and the long side as the height (720 x 1280), while the launcher's window is landscape.
     */
    public static void preparePlayer() {
        new File("/data/downloads").mkdirs();
        DisplayMetrics display = Resources.getSystem().getDisplayMetrics();
        int shortSide = Math.min(display.widthPixels, display.heightPixels);
        display.heightPixels = Math.max(display.widthPixels, display.heightPixels);
        display.widthPixels = shortSide;
    }

    /** Installs an app with one launcher activity in Robolectric's package manager. */
    public static void installLauncherApp(String packageName, String className, String label) {
        Context context = RuntimeEnvironment.getApplication();
        ShadowPackageManager packageManager = shadowOf(context.getPackageManager());
        ComponentName component = new ComponentName(packageName, className);
        packageManager.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(component, filter);
        PackageInfo info = packageManager.getInternalMutablePackageInfo(packageName);
        info.applicationInfo.nonLocalizedLabel = label;
        info.activities[0].nonLocalizedLabel = label;
        // the app's resources, for its icon and label look-ups: the player's own stand in
        ShadowPackageManager.resources.put(packageName, context.getResources());
        packageManager.setApplicationIcon(packageName, context.getPackageManager().getDefaultActivityIcon());
    }

    /**
     * Creates and resumes HomeActivity, then runs the main looper until the dock either shows its
     * apps or hides after a failed request, or the time is up.
     */
    public static HomeActivity startHome(ActivityController<HomeActivity> controller, long millis) throws InterruptedException {
        HomeActivity activity = controller.setup().get();
        View dockArea = activity.findViewById(com.mirino.launcher.R.id.dock);
        View dock = activity.findViewById(com.mirino.launcher.R.id.allappsLinearLayout);
        idleUntil(() -> dockArea.getVisibility() != View.VISIBLE || dock.getVisibility() == View.VISIBLE, millis);
        return activity;
    }

    /** Runs the main looper until the condition holds or the time is up. */
    public static void idleUntil(BooleanSupplier condition, long millis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
