package bst.common.props;

import android.content.Context;

/**
 * Stand-in for the app player's property reader, which the host provides on a device. Here a
 * Java system property of the same name (e.g. -Dbst.bluestacks_cloud_url=...) gives the value;
 * an unset property gives the default.
 */
public final class PropertyReader {

    private PropertyReader() { }

    public static String getString(Context context, String key, String def) {
        return System.getProperty(key, def);
    }
}
