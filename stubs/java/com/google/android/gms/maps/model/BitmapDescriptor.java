// Stand-in for Google Play services' BitmapDescriptor (play-services-maps): a marker's image.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
