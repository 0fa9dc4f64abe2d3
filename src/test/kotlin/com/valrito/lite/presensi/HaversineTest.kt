package com.valrito.lite.presensi

import com.valrito.lite.utils.Haversine
import org.junit.Assert.assertEquals
import org.junit.Test

class HaversineTest {

    @Test
    fun distanceIsInKilometresAlongTheEarthsSurface() {
        // A degree of latitude is about 111.2 km anywhere; a degree of longitude shrinks with cos(latitude).
        assertEquals(111.19, Haversine.distance(0.0, 0.0, 1.0, 0.0), 0.01)
        assertEquals(55.60, Haversine.distance(60.0, 10.0, 60.0, 11.0), 0.01)
        assertEquals(0.0, Haversine.distance(-6.2, 106.8, -6.2, 106.8), 1e-12)
        // Across the antimeridian the short way round is taken.
        assertEquals(22.24, Haversine.distance(0.0, 179.9, 0.0, -179.9), 0.01)
    }
}
