// Stand-in for com.baidu.mapapi.map.OverlayOptions (Baidu map SDK, a renderer not available here):
// the description of something to add on the map.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    abstract Overlay createOverlay();
}
