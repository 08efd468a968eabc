/*
 * Holds a latitude/longitude pair copied from an AMap fix, which fastjson writes and reads through
 * the getters and setters. The annotations fix the JSON keys.
 */
package com.zennora.mask.comm.location;

import com.alibaba.fastjson.annotation.JSONField;
import com.amap.api.location.AMapLocation;

/**
 * The device's last known position, saved as JSON in the settings.
 */
public class WemeetLocation {
    /**
     * The stored keys are "lat" and "lon", not the field names, so renaming a field keeps saved
     * JSON readable but changing these names does not.
     */
    @JSONField(name = "lat")
    private double latitude;
    @JSONField(name = "lon")
    private double longitude;

    /**
     * Copies only the two coordinates; everything else in the fix, such as accuracy or time, is
     * dropped.
     */
    public static WemeetLocation createLocation(AMapLocation aMapLocation) {
        WemeetLocation location = new WemeetLocation();
        location.latitude = aMapLocation.getLatitude();
        location.longitude = aMapLocation.getLongitude();
        return location;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
