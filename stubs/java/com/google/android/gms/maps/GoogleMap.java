// Stand-in for Google Play services' GoogleMap (play-services-maps), which draws through the
// Google Play services app. This map keeps the circles and markers the app adds and the camera
// it moves to, and has its fragment's view draw them on a plain background.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    final List<Circle> circles = new ArrayList<>();
    final List<Marker> markers = new ArrayList<>();
    private CameraPosition cameraPosition;
    private final Runnable onChange;

    GoogleMap(Runnable onChange) {
        this.onChange = onChange;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options, circles, onChange);
        circles.add(circle);
        onChange.run();
        return circle;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers, onChange);
        markers.add(marker);
        onChange.run();
        return marker;
    }

    public void animateCamera(CameraUpdate update) {
        cameraPosition = update.position;
        onChange.run();
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }
}
