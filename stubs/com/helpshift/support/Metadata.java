/*
 * Stand-in for the Helpshift SDK's Metadata (customer support is a service, not rebuilt here):
 * custom fields attached to a support session.
 */
package com.helpshift.support;

import java.util.Map;
import java.util.TreeMap;

public class Metadata {

    public Metadata(Map<String, Object> customMetadata) {
        m_customMetadata = new TreeMap<String, Object>(customMetadata);
    }

    @Override
    public String toString() {
        return m_customMetadata.toString();
    }

    private final Map<String, Object> m_customMetadata;
}
