// Stand-in for com.baidu.mapapi.map.MarkerOptions (Baidu map SDK, a renderer not available here):
// position, icons, z-index, frame period and animation of a marker; adding it gives a Marker.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;

public class MarkerOptions extends OverlayOptions {

    public enum MarkerAnimateType {
        none, grow
    }

    LatLng position;
    ArrayList<BitmapDescriptor> icons;
    int zIndex;
    int period;
    MarkerAnimateType animateType = MarkerAnimateType.none;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icons(ArrayList<BitmapDescriptor> icons) {
        this.icons = icons;
        return this;
    }

    public MarkerOptions zIndex(int zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public MarkerOptions period(int period) {
        this.period = period;
        return this;
    }

    public MarkerOptions animateType(MarkerAnimateType animateType) {
        this.animateType = animateType;
        return this;
    }

    @Override
    Overlay createOverlay() {
        return new Marker(this);
    }
}
