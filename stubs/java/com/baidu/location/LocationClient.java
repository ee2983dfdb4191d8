// Stand-in for com.baidu.location.LocationClient (Baidu location SDK, a device service not
// available here): a location source that answers a configured place. On start() it posts one
// location to the main thread for every registered listener (unless stopped first). The place comes
// from system properties:
//   nagoya.location.lat (default 39.915), nagoya.location.lng (116.404),
//   nagoya.location.city (北京市), nagoya.location.cityCode (131),
//   nagoya.location.address (北京市东城区东长安街)
// The address fields are filled only when the option asks for the address.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        started = true;
        report();
    }

    public void stop() {
        started = false;
        handler.removeCallbacksAndMessages(null);
    }

    private void report() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                BDLocation location = configuredLocation();
                for (BDLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    /**
     * Reports the place set in system properties, or the fixed defaults, instead of a device fix
     * as in the Baidu SDK, so every report gives the same place unless the properties change.
     */
    private BDLocation configuredLocation() {
        double lat = Double.parseDouble(System.getProperty("nagoya.location.lat", "39.915"));
        double lng = Double.parseDouble(System.getProperty("nagoya.location.lng", "116.404"));
        Address address = option.isNeedAddress
                ? new Address(System.getProperty("nagoya.location.address", "北京市东城区东长安街"),
                        System.getProperty("nagoya.location.city", "北京市"),
                        System.getProperty("nagoya.location.cityCode", "131"))
                : new Address(null, null, null);
        return new BDLocation(lat, lng, address);
    }
}
