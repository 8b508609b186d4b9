package com.alvaza.browser;

import android.webkit.GeolocationPermissions;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host stand-in (see robolectric.properties): on a device the WebView provider hands out the
 * geolocation grants; Robolectric has no provider, so getInstance() gives the framework's own
 * class, whose calls, clearAll() among them, return as with no grants stored.
 */
@Implements(GeolocationPermissions.class)
public class GeolocationPermissionsShadow {
    @Implementation
    protected static GeolocationPermissions getInstance() {
        return new GeolocationPermissions();
    }
}
