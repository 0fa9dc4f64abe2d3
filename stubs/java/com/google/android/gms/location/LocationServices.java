// Stand-in for Google Play services' LocationServices (play-services-location): the entry points
// BaseActivity uses, backed by Android's LocationManager instead of the Google Play services app.
package com.google.android.gms.location;

import android.content.Context;
import com.google.android.gms.common.api.Api;

public final class LocationServices {
    public static final Api API = new Api("LocationServices.API");
    public static final SettingsApi SettingsApi = new SettingsApi();

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
