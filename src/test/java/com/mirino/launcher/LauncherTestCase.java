/*
 * Each test begins from reset process state set up by resetProcess and has any stub server stopped
 * after it. A subclass calls startServer to point the cloud URL property at a new stub server, or
 * leaves the closed-port URL so every cloud request fails. start hands an activity controller to
 * PlayerHost.startHome with a 10 s limit, and the idle helpers drive Robolectric's main looper for
 * posted and delayed work. The intent helpers pop the next start recorded by the shadow
 * application, so each call consumes one intent.
 */
package com.mirino.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.mirino.host.PlayerHost;
import com.mirino.host.StubCloudServer;
import com.mirino.launcher.activity.HomeActivity;
import com.mirino.launcher.config.AppCache;
import com.mirino.launcher.network.CloudApiClient;
import com.mirino.launcher.network.LauncherApiClient;
import com.mirino.launcher.setup.SetupProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the launcher as the host does: a landscape player screen with the player's display metrics
 * (PlayerHost.preparePlayer), the host's launcher apps, the process-wide singletons reset, and
 * the cloud URL pointed at a stub server or at a closed port.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public abstract class LauncherTestCase {
    /**
     * Set again before each test from Robolectric's application.
     */
    protected Application app;
    /**
     * Null unless the test called startServer, which is why stopServer checks for null.
     */
    protected StubCloudServer server;

    @Before
    public void resetProcess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The singletons are cleared so that the next activity builds new instances that read the
        // cloud URL property current for this test.
        SetupProvider.setInstance(null);
        setStatic(AppCache.class, "instance");
        setStatic(CloudApiClient.class, "sInstance");
        setStatic(LauncherApiClient.class, "sInstance");
        // Static, and set by HomeScreenTest, so it has to be reset for the next test.
        HomeActivity.skipBackPress = false;
        PlayerHost.preparePlayer();
        // no server: requests fail at once
        System.setProperty("bst.bluestacks_cloud_url", "http://127.0.0.1:1");
        // Each APPS entry is a triple of strings, passed in order to installLauncherApp.
        for (String[] launcherApp : PlayerHost.APPS) PlayerHost.installLauncherApp(launcherApp[0], launcherApp[1], launcherApp[2]);
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    protected void startServer() throws Exception {
        // Port 0 lets the system choose a free port; url() returns the address actually bound. The
        // stub data directory is resolved against the working directory.
        server = new StubCloudServer(0, Paths.get("stubs/data"));
        server.start();
        // Set after the server has started, so the URL includes its real port.
        System.setProperty("bst.bluestacks_cloud_url", server.url());
    }

    protected HomeActivity start() throws Exception {
        return start(Robolectric.buildActivity(HomeActivity.class));
    }

    protected HomeActivity start(ActivityController<HomeActivity> controller) throws Exception {
        return PlayerHost.startHome(controller, 10000);
    }

    protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        PlayerHost.idleUntil(condition, 10000);
    }

    /** Runs the main looper over the given simulated time (animations, delayed posts). */
    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Removes an installed app from Robolectric's package manager, its launcher activities first. */
    protected void uninstallApp(String packageName) throws Exception {
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        // Removes each declared activity before the package itself, so that no activity remains
        // resolvable after the package is gone.
        for (ActivityInfo activity : app.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES).activities) {
            packageManager.removeActivity(new ComponentName(packageName, activity.name));
        }
        packageManager.removePackage(packageName);
    }

    /** The text of an item's cell; null for no cell. */
    protected static String label(View cell) {
        return cell == null ? null : ((TextView) cell).getText().toString();
    }

    protected Intent nextStartedActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    protected Intent nextStartedService() {
        return shadowOf(app).getNextStartedService();
    }

    protected static void idleMain() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the named static field to null through reflection, so private singletons can be reset.
     */
    private static void setStatic(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
