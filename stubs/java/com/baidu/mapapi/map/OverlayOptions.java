// Stand-in for the Baidu map SDK: what can be added to a map as an overlay.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
