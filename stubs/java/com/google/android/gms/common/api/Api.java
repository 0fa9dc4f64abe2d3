// Stand-in for Google Play services' Api (play-services-base): names the service a
// GoogleApiClient is built for. Only LocationServices.API is used.
package com.google.android.gms.common.api;

public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
