// Stand-in for com.baidu.mapapi.map.MapStatusUpdate (Baidu map SDK, a renderer not available
// here): a change to apply to the map status (new centre, zoom level or zoom step). Zoom stays
// within 4..21.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
    private final LatLng target;
    private final Float zoom;
    private final float zoomBy;

    MapStatusUpdate(LatLng target, Float zoom, float zoomBy) {
        this.target = target;
        this.zoom = zoom;
        this.zoomBy = zoomBy;
    }

    MapStatus applyTo(MapStatus status) {
        float newZoom = (zoom != null ? zoom : status.zoom) + zoomBy;
        return new MapStatus(target != null ? target : status.target, Math.max(4f, Math.min(21f, newZoom)));
    }
}
