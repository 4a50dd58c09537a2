// Stand-in for Play services' com.google.android.gms.common.api.Api (play-services-base 17.0.0 is AndroidX-based): a named API a GoogleApiClient is built with.
package com.google.android.gms.common.api;

public class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
