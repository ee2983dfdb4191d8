// Stand-in for com.baidu.mapapi.map.Marker (Baidu map SDK, a renderer not available here): a
// marker added on the map.
package com.baidu.mapapi.map;

public class Marker extends Overlay {
    Marker(MarkerOptions options) {
        super(options);
    }
}
