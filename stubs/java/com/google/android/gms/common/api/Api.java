// Stand-in for Google Play services' Api (the sign-in client is not served with the real tasks
// and basement packages): names an API a GoogleApiClient is built with, O being its options.
package com.google.android.gms.common.api;

public final class Api<O> {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
