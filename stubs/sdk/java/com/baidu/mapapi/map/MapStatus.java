// Stand-in for the Baidu map SDK (not the vendor code).
package com.baidu.mapapi.map;

/**
 * The map's tilt and zoom. The stand-in draws no map, so these values have nothing to act on
 * and are not kept.
 */
public class MapStatus {

    public static class Builder {

        public Builder overlook(float overlook) {
            return this;
        }

        public Builder zoom(float zoom) {
            return this;
        }

        public MapStatus build() {
            return new MapStatus();
        }
    }
}
