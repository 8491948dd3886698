/*
 * Static helpers for a home-screen launcher: unit conversion and clamping, loading app icons and
 * labels from other packages, building intents and starting an external service, view fade and
 * click animations, private file I/O, package queries and screen geometry. Icon loading runs
 * getAppIcon, which calls bucketDensity and, for one package, getRightDensityForPackage, which
 * reads that package's resource configurations through fetchResConfigurations. Failures in icon
 * loading are sent to Crashlytics by logException, which attaches the "###"-joined text from
 * buildDeviceInfo. Screen geometry and launching read static state on HomeActivity (screenWidth,
 * screenHeight, isLandscape, holder), so those values must be set before these helpers are used.
 */
package com.mirino.launcher.config;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Toast;

import bst.common.props.PropertyReader;

import com.mirino.launcher.activity.HomeActivity;
import com.mirino.launcher.model.App;
import com.mirino.launcher.setup.SetupProvider;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class LauncherUtils {

    /**
     * Log tag made of a fixed prefix plus the simple class name, so it resolves to
     * "com.mirino.launcher.LauncherUtils".
     */
    static final String TAG = "com.mirino.launcher." + LauncherUtils.class.getSimpleName();

    /** Returns the DPI of the system we're running on. */
    public static float getSystemDpi() {
        return Resources.getSystem().getDisplayMetrics().densityDpi;
    }

    /** Returns float clamped between min and max. */
    public static float clampFloat(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Returns an integer offset in pixels, using the device density, which makes one desired dp
     * offset.
     */
    public static int dpToPx(float dp) {
        // Density is the system scale factor relative to 160 dpi. Rounding up means any fraction
        // gives one more pixel: 10 dp at 1.5 gives 15 px, while 10.5 dp at 1.5 gives 15.75, which
        // rounds up to 16.
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) Math.ceil(dp * density);
    }

    /**
     * Transforms the actual icon size into bucket density.
     */
    private static int bucketDensity(int density) {
        // Maps an icon size to the density bucket whose icons are at least that size. Each
        // threshold is a step in the series 36, 48, 72, 96, 144, so 96 maps to 320 and 100 maps to
        // 480. Anything above 144 maps to 640.
        if (density <= 36) {
            return 120;
        } else if (density <= 48) {
            return 160;
        } else if (density <= 72) {
            return 240;
        } else if (density <= 96) {
            return 320;
        } else if (density <= 144) {
            return 480;
        }
        return 640;
    }

    /** Returns int clamped between min and max. */
    public static int clampInt(int value, int min, int max) {
        // If min is greater than max, min wins: clampInt(5, 10, 0) gives max(10, min(0, 5)) = 10.
        return Math.max(min, Math.min(max, value));
    }

    /**
     * 根据apk 的resConfig 选择合适的density。主要针对brawlstars
     */
    public static int getRightDensityForPackage(Context context, String packageName, int initialDensity) {
        // Returns initialDensity unchanged in three cases: when the package declares that exact
        // density for its icon, when the configurations cannot be read, or when no declared
        // density lies within 120 to 640. Otherwise it returns the largest declared density in
        // that range. For example, with initial 320 and declared {0, 160, 480}, 0 is skipped and
        // the result is 480.
        boolean idExisted = false;
        int newDensity = initialDensity;
        List densityList = new ArrayList();
        Configuration[] configurations = fetchResConfigurations(context, packageName);
        if (configurations != null) {
            Log.i(TAG, "getRightDensityForPackage: configs size=" + configurations.length);
            for (int i = 0; i < configurations.length; i++) {
                // Once a match is found the loop stops. The partly filled densityList is then
                // ignored because idExisted takes precedence.
                if (initialDensity == configurations[i].densityDpi) {
                    // density id exists in the current apk
                    idExisted = true;
                    break;
                } else {
                    // Configurations with densityDpi outside 120 to 640 are left out, including 0,
                    // so the fallback is always a real bucket.
                    if (configurations[i].densityDpi >= 120 && configurations[i].densityDpi <= 640) {
                        densityList.add(configurations[i].densityDpi);
                    }
                }
            }
            if (!(idExisted || densityList.size() <= 0)) {
                // sort configs from large to small
                Collections.sort(densityList, Collections.reverseOrder());
                newDensity = (int) densityList.get(0);
            }
        } else {
            Log.e(TAG, "getRightDensityForPackage: configs is NULL");
        }
        Log.i(TAG, "getRightDensityForPackage: packageName=" + packageName + ", requiredDensity=" + initialDensity + ", newDensity=" + newDensity);
        return newDensity;
    }

    /**
     * Converts a URI string to an Intent; returns null if it cannot be parsed.
     */
    public static Intent parseUriIntent(String uri) {
        Intent intent = null;
        try {
            // Flags 0 parses the plain intent URI syntax. Any exception is swallowed, so callers
            // must handle a null result.
            intent = Intent.parseUri(uri, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return intent;
    }

    public static Intent buildLauncherIntent(String pkgName, String clsName) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // NEW_TASK is needed when the intent is started from a non-activity context such as an
        // application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClassName(pkgName, clsName);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        return intent;
    }

    public static Typeface getRobotoCondensed(final Context context) {
        // Creates a new Typeface from the asset on every call; nothing is cached here.
        return Typeface.createFromAsset(context.getAssets(), "RobotoCondensed-Regular.ttf");
    }

    public static Drawable getAppIcon(Context context, String apkPkgName) {
        int iconID;
        // get icon density suitable for current screen
        int iconDensity = bucketDensity(LauncherConfig.create().computeIconSize());
        if (apkPkgName.equals("com.supercell.brawlstars")) {
            iconDensity = getRightDensityForPackage(context, apkPkgName, iconDensity);
        }
        Drawable appIcon = null;
        ApplicationInfo appInfo;
        Resources res;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(apkPkgName, PackageManager.GET_META_DATA);
            res = context.getPackageManager().getResourcesForApplication(appInfo);
        } catch (PackageManager.NameNotFoundException notFoundException) {
            notFoundException.printStackTrace();
            return appIcon;
        }
        try {
            iconID = appInfo.icon;
            appIcon = res.getDrawableForDensity(iconID, iconDensity, null);
        } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                // no icon for this density
        } catch (Exception e) {
                e.printStackTrace();
                logException(e, "", apkPkgName, context);
        }
        try {
                if (appIcon == null) {
                    appIcon = context.getPackageManager().getApplicationIcon(apkPkgName);
                }
            // Only BitmapDrawable icons wider or taller than 192 px are resized, to exactly
            // 192x192 with filtering, so aspect ratio is not kept. Other drawable types are
            // returned at their own size.
            if (appIcon.getIntrinsicWidth() > 192 || appIcon.getIntrinsicHeight() > 192) {
                // scale oversized bitmap icons down to 192x192
                if (appIcon instanceof BitmapDrawable) {
                    Bitmap bm = ((BitmapDrawable) appIcon).getBitmap();
                    Bitmap bitmapOrg = Bitmap.createScaledBitmap(bm, 192, 192, true);
                    return new BitmapDrawable(context.getResources(), bitmapOrg);
                }
                return appIcon;
            }
            return appIcon;
        } catch (PackageManager.NameNotFoundException notFoundException) {
            notFoundException.printStackTrace();
        }
        return appIcon;
    }

    public static String intentToUri(Intent intent) {
        // A null intent maps to the empty string instead of throwing.
        if (intent == null) {
            return "";
        }
        return intent.toUri(0);
    }

    public static String buildDeviceInfo(String exception, String pkgName, Context context) {
        // Fields are joined with "###" in fixed order: package, exception text, then six system
        // properties. Any property that is unset contributes an empty string, so the field count
        // stays constant.
        StringBuilder deviceDetail = new StringBuilder();
        // Adding BlueStacks Content
        deviceDetail.append(pkgName);
        deviceDetail.append("###");
        deviceDetail.append(exception);
        deviceDetail.append("###");
        deviceDetail.append(PropertyReader.getString(context, "bst.android_image", ""));
        deviceDetail.append("###");
        deviceDetail.append(PropertyReader.getString(context, "bst.dpi", ""));
        deviceDetail.append("###");
        deviceDetail.append(PropertyReader.getString(context, "bst.fb_width", ""));
        deviceDetail.append("###");
        deviceDetail.append(PropertyReader.getString(context, "bst.fb_height", ""));
        deviceDetail.append("###");
        deviceDetail.append(PropertyReader.getString(context, "bst.gl_win_height", ""));
        deviceDetail.append("###");
        deviceDetail.append(PropertyReader.getString(context, "bst.status.hypervisor", ""));
        return deviceDetail.toString();
    }

    /**
     * Fades out a set of views.
     *
     * @param duration Duration of animation.
     * @param views    Views to animate.
     */
    public static void fadeOut(long duration, final View... views) {
        // A null array or any null entry is skipped. Visibility is switched to INVISIBLE only
        // after the alpha reaches 0, so the fade is visible while it runs.
        if (views == null) {
            return;
        }

        for (final View v : views) {
            if (v != null) {
                v.animate()
                        .alpha(0.0f)
                        .setDuration(duration)
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                v.setVisibility(View.INVISIBLE);
                            }
                        });
            }
        }
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, context.getResources().getString(resId), Toast.LENGTH_SHORT).show();
    }

    public static void launchApp(Context context, App app, View source) {
        // Delegates to the activity held by HomeActivity.holder, which must already hold an
        // activity or this call fails.
        HomeActivity.holder.getActivity().launchApp(context, app, source);
    }

    public static void startChromeService(Context context, String pkgName, String clsName) {
        // Explicit component plus the "launchChrome" action and the package and class extras,
        // passed to startService.
        Intent intent2 = new Intent();
        intent2.setComponent(new ComponentName("com.mirino.BstCommandProcessor",
                "com.mirino.BstCommandProcessor.BstCommandProcessorService"));
        intent2.putExtra("package_name", pkgName);
        intent2.putExtra("class_name", clsName);
        intent2.setAction("launchChrome");
        context.startService(intent2);
    }

    public static void animateClick(final View view, final Runnable runnable) {
        // Each phase lasts four milliseconds per grid row. With 5 rows the view shrinks to 85%
        // over 20 ms, starts growing back at 20 ms, and the runnable runs at 40 ms, while the
        // restore animation is finishing.
        final int duration = SetupProvider.getConfig().getGridRows() * 4;
        view.animate()
                .scaleX(.85f)
                .scaleY(.85f)
                .setDuration(duration)
                .setInterpolator(new AccelerateDecelerateInterpolator());
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one, normally the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.animate()
                        .scaleX(1f)
                        .scaleY(1f)
                        .setDuration(duration)
                        .setInterpolator(new AccelerateDecelerateInterpolator());
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runnable.run();
                    }
                }, duration);
            }
        }, duration);
    }

    public static void logException(Exception ex, String className, String pkgName, Context context) {
        // The first argument of buildDeviceInfo is the exception-text slot; here it receives
        // className. The breadcrumb is logged before the exception is recorded so it is attached
        // to that report.
        FirebaseCrashlytics.getInstance().log(LauncherUtils.buildDeviceInfo(className, pkgName, context));
        FirebaseCrashlytics.getInstance().recordException(ex);
    }

    public static void writeFile(String content, Context context, String fileName) {
        try {
            // Mode 0 is MODE_PRIVATE, so any existing file is overwritten. try-with-resources
            // closes the writer even if write throws, and an IOException is only logged, never
            // rethrown.
            try (OutputStreamWriter writer = new OutputStreamWriter(context.openFileOutput(fileName, 0))) {
                writer.write(content);
            }
            return;
        } catch (IOException e) {
            Log.e(TAG, "File write failed: " + fileName);
        }
    }

    /**
     * @see ApplicationInfo#flags ApplicationInfo.FLAG_SYSTEM
     */
    public static boolean isSystemApp(ApplicationInfo appInfo) {
        // True for preinstalled apps and for preinstalled apps that have since been updated.
        return ((appInfo.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0);
    }

    /** Returns whether the package is installed and enabled. */
    public static boolean isPackageEnabled(String packageName, PackageManager packageManager) {
        try {
            // A package that is not installed counts as not enabled rather than throwing.
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
            return info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static int getShortSide() {
        return HomeActivity.screenWidth;
    }

    public static String getOem(Context context) {
        return PropertyReader.getString(context, "bst.oem", "");
    }

    public static String getAppLabel(Context mContext, String mPackageName) {
        String appLabel = "";
        try {
            ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(mPackageName, PackageManager.GET_META_DATA);
            // Applying the default locale to the target app's Resources makes the label resolve in
            // the user's current language.
            Configuration configuration = new Configuration();
            configuration.locale = Locale.getDefault();
            Resources res = mContext.getPackageManager().getResourcesForApplication(mPackageName);
            res.updateConfiguration(configuration, mContext.getResources().getDisplayMetrics());

            // Returns "" when the package is missing or declares no label resource. A label given
            // only as a literal string, not a resource, also yields "".
            if (appInfo.labelRes != 0) {
                appLabel = res.getString(appInfo.labelRes);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appLabel;
    }

    /**
     * Fades in a set of views.
     *
     * @param duration Duration of animation.
     * @param views    Views to animate.
     */
    public static void fadeIn(long duration, final View... views) {
        // Visibility is set to VISIBLE as the animation starts, so the view is shown from alpha
        // wherever it currently is up to 1.
        if (views == null) {
            return;
        }

        for (final View v : views) {
            if (v != null) {
                v.animate()
                        .alpha(1.0f)
                        .setDuration(duration)
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .withStartAction(new Runnable() {
                            @Override
                            public void run() {
                                v.setVisibility(View.VISIBLE);
                            }
                        });
            }
        }
    }

    public static int getLongSide() {
        return HomeActivity.screenHeight;
    }

    public static boolean isNxtCnOem(Context context) {
        // Matching ignores case, while isMsi5 compares case-sensitively. Both get "" from getOem
        // when the property is unset.
        return getOem(context).equalsIgnoreCase("nxt_cn");
    }

    private static Configuration[] fetchResConfigurations(Context context, String tempPkgName) {
        Configuration[] mTemplateConfigurations = null;
        ClassLoader mClassLoader = context.getClassLoader();
        try {
            // Looks up a method named getResConfigurations(int) by reflection and invokes it on
            // the target package's Resources with its icon resource id. Any of the listed failures
            // leaves the result null, which getRightDensityForPackage treats as unknown.
            // Exceptions not listed, such as a failed cast, still propagate.
            Class mResources = mClassLoader.loadClass("android.content.res.Resources");
            Method fetchConfigs = mResources.getMethod("getResConfigurations", Integer.TYPE);
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(tempPkgName, PackageManager.GET_META_DATA);
            Resources res = context.getPackageManager().getResourcesForApplication(appInfo);

            mTemplateConfigurations = (Configuration[]) fetchConfigs.invoke(res, appInfo.icon);
        } catch (ClassNotFoundException | NoSuchMethodException | PackageManager.NameNotFoundException | IllegalAccessException | InvocationTargetException e) {
        }
        return mTemplateConfigurations;
    }

    public static boolean isTabletLayout() {
        return HomeActivity.isLandscape;
    }

	public static boolean isMsi5(Context context) {
        return getOem(context).equals("msi5");
    }

    public static boolean isSystemApp(Context context, String pkgName) {
        try{
            ApplicationInfo aInfo = context.getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            // Same flag test as isSystemApp(ApplicationInfo), but a missing package returns false.
            if ((aInfo.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0) {
                return true;
            }
        }catch(PackageManager.NameNotFoundException e){
        }
        return false;
    }

    /**
     * read file from internal storage
     */
    public static String readFile(Context context, String fileName) {
        String ret = "";
        // try-with-resources closes the stream. Lines are concatenated with their line breaks
        // dropped, so "a\nb" reads back as "ab". A missing or unreadable file yields "".
        try (InputStream inputStream = context.openFileInput(fileName)) {
            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();

                while ((receiveString = bufferedReader.readLine()) != null) {
                    stringBuilder.append(receiveString);
                }

                ret = stringBuilder.toString();
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "File not found " + fileName);
        } catch (IOException e) {
            Log.e(TAG, "Can not read file " + fileName);
        }

        return ret;
    }

    public static void startBsxService(Context context) {
        // Same explicit service component as startChromeService, with the "launchBsx" action and
        // no extras.
        Intent intent2b = new Intent();
        intent2b.setComponent(new ComponentName("com.mirino.BstCommandProcessor",
                "com.mirino.BstCommandProcessor.BstCommandProcessorService"));
        intent2b.setAction("launchBsx");
        context.startService(intent2b);
    }

    public static boolean isLandscape() {
        // True only when height strictly exceeds width, so a square screen counts as not
        // landscape.
        return HomeActivity.screenHeight > HomeActivity.screenWidth;
    }

    /** System ratio between the HiDpi and MdpiScale. */
    public static float getScale160() {
        // Inverse scale to mdpi: at 320 dpi this gives 0.5, at 480 dpi about 0.333.
        return 160.0f / getSystemDpi();
    }

    public static float getScale240() {
        return 240.0f / getSystemDpi();
    }

    public static float getScreenRatio() {
        // Divides the width by 1080 when isLandscape() is true and by 1920 otherwise. For width
        // 1080 and height 1920, isLandscape() is true and the ratio is 1.0.
        return isLandscape() ? HomeActivity.screenWidth / 1080.0f
                : HomeActivity.screenWidth / 1920.0f;
    }
}
