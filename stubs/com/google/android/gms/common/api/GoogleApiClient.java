/*
 * Stand-in for Google Play services' GoogleApiClient (sign-in is a service, not rebuilt here).
 * There is no Play services process to reach, so connect() always succeeds and reports
 * onConnected to the registered callbacks; the options each API was added with are kept for it.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {

        public Builder(Context context) {
            m_client = new GoogleApiClient();
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            m_client.m_connectionCallbacks.add(callbacks);
            return this;
        }

        // Kept for the caller's sake: this stand-in never fails to connect.
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            m_client.m_apiOptions.put(api, options);
            return this;
        }

        public GoogleApiClient build() {
            return m_client;
        }

        private final GoogleApiClient m_client;
    }

    private GoogleApiClient() {
    }

    public Object getApiOptions(Api<?> api) {
        return m_apiOptions.get(api);
    }

    public void connect() {
        for (ConnectionCallbacks callbacks : m_connectionCallbacks) {
            callbacks.onConnected(null);
        }
    }

    private final List<ConnectionCallbacks> m_connectionCallbacks = new ArrayList<ConnectionCallbacks>();
    private final Map<Api<?>, Object> m_apiOptions = new HashMap<Api<?>, Object>();
}
