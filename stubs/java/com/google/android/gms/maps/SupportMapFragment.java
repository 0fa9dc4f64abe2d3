// Stand-in for Google Play services' SupportMapFragment (play-services-maps). Its view draws the
// map's circles and markers around the camera's target (a flat projection, no tiles), and
// getMapAsync hands the map over on the main thread once the fragment's view exists.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.fragment.app.Fragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class SupportMapFragment extends Fragment {
    private MapView mapView;
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapView = new MapView(inflater.getContext());
        return mapView;
    }

    /**
     * Unlike Play services, this accepts a call from any thread and, after one main-thread post,
     * hands over the map even before the fragment's view exists.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (map == null) {
                    map = new GoogleMap(new Runnable() {
                        @Override
                        public void run() {
                            if (mapView != null) mapView.invalidate();
                        }
                    });
                }
                callback.onMapReady(map);
            }
        });
    }

    private final class MapView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MapView(Context context) {
            super(context);
            setBackgroundColor(Color.rgb(0xE8, 0xEC, 0xE4));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (map == null) return;
            CameraPosition camera = map.getCameraPosition();
            LatLng center = camera != null ? camera.target
                    : !map.circles.isEmpty() ? map.circles.get(0).getCenter() : null;
            if (center == null) return;
            // Metres per pixel at this zoom and latitude, as web maps scale their tiles.
            float zoom = camera != null ? camera.zoom : 16f;
            double mPerPx = 156543.03 * Math.cos(Math.toRadians(center.latitude)) / Math.pow(2, zoom)
                    / getResources().getDisplayMetrics().density;
            // Only the fill is painted; the outline Play services draws around a circle is
            // skipped.
            for (Circle c : map.circles) {
                paint.setColor(c.getFillColor());
                canvas.drawCircle(x(c.getCenter(), center, mPerPx), y(c.getCenter(), center, mPerPx), (float) (c.getRadius() / mPerPx), paint);
            }
            paint.setColor(Color.rgb(0x00, 0x5D, 0xA0));
            // Markers are plain 12 dp dots; their icons and titles are not drawn.
            for (Marker m : map.markers) {
                canvas.drawCircle(x(m.getPosition(), center, mPerPx), y(m.getPosition(), center, mPerPx), 12 * getResources().getDisplayMetrics().density, paint);
            }
        }

        private float x(LatLng p, LatLng center, double mPerPx) {
            return (float) (getWidth() / 2.0 + (p.longitude - center.longitude) * 111320 * Math.cos(Math.toRadians(center.latitude)) / mPerPx);
        }

        private float y(LatLng p, LatLng center, double mPerPx) {
            return (float) (getHeight() / 2.0 - (p.latitude - center.latitude) * 110574 / mPerPx);
        }
    }
}
