/*
 * Reports whether the package com.example.nagoya holds ACCESS_COARSE_LOCATION, asking the
 * PackageManager by that fixed package name.
 */
package com.example.nagoya.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class LocationPermissionUtils {
  public static boolean hasLocationPermission(Context ctx) {
    PackageManager pkgMgr=ctx.getApplicationContext().getPackageManager();
    int permit=pkgMgr.checkPermission("android.permission.ACCESS_COARSE_LOCATION", "com.example.nagoya");
    return permit== PackageManager.PERMISSION_GRANTED;
  }
}
