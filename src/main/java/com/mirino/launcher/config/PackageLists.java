/*
 * Holds one static, modifiable ArrayList of package names. Because it is shared, any change made
 * through PROTECTED_PACKAGES is seen by every reader.
 */
package com.mirino.launcher.config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class PackageLists {

  public static final Collection<String> PROTECTED_PACKAGES = new ArrayList<>(Arrays.asList(
      "com.android.vending",
      "com.mirino.gamecenter",
      "com.android.camera2",
      "com.mirino.settings",
      "com.android.chrome",
      "com.mirino.filemanager",
      "com.mirino.nowgg",
      "com.mirino.piggy",
      "com.mirino.bsxlauncher",
      "com.mirino.quest"
  ));

}
