// Stand-in for Google Play services' Circle (play-services-maps): a circle kept on the map until
// removed; a new fill colour redraws the map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {
    private final LatLng center;
    private final double radius;
    private int fillColor;
    private final List<Circle> owner;
    private final Runnable onChange;

    public Circle(CircleOptions options, List<Circle> owner, Runnable onChange) {
        this.center = options.center;
        this.radius = options.radius;
        this.fillColor = options.fillColor;
        this.owner = owner;
        this.onChange = onChange;
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setFillColor(int color) {
        fillColor = color;
        onChange.run();
    }

    public void remove() {
        owner.remove(this);
        onChange.run();
    }
}
