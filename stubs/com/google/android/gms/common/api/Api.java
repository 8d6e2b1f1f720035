/*
 * Stand-in for Google Play services' Api: names an API that a GoogleApiClient is built with, and
 * the type of its options.
 */
package com.google.android.gms.common.api;

public final class Api<O> {

    public Api(String sName) {
        m_sName = sName;
    }

    @Override
    public String toString() {
        return m_sName;
    }

    private final String m_sName;
}
