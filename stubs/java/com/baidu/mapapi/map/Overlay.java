// Stand-in for com.baidu.mapapi.map.Overlay (Baidu map SDK, a renderer not available here):
// something added on the map, kept with the options it was made from.
package com.baidu.mapapi.map;

public class Overlay {
    final OverlayOptions options;

    Overlay(OverlayOptions options) {
        this.options = options;
    }
}
