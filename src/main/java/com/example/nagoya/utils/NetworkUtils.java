/*
 * Reports whether the active network is available; a missing ConnectivityManager or no active
 * network counts as unavailable.
 */
package com.example.nagoya.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {


  public static boolean isNetworkAvailable(Context context) {
    ConnectivityManager cm =
        (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    if (cm == null) {
      return false;
    } else {
      NetworkInfo info = cm.getActiveNetworkInfo();
      return info==null? false: info.isAvailable();
    }
  }
}
