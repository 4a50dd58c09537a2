// Stand-in for Play services' com.google.android.gms.common.api.Scope (play-services-basement 17.0.0 is AndroidX-based): an OAuth scope by its URI.
package com.google.android.gms.common.api;

public class Scope {
    private final String uri;

    public Scope(String uri) {
        this.uri = uri;
    }

    public String getScopeUri() {
        return uri;
    }
}
