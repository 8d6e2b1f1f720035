/*
 * Stand-in for the Helpshift SDK's ApiConfig: the options a support screen is shown with.
 */
package com.helpshift.support;

public class ApiConfig {

    public static class Builder {

        public Builder setCustomMetadata(Metadata metadata) {
            m_metadata = metadata;
            return this;
        }

        public ApiConfig build() {
            return new ApiConfig(m_metadata);
        }

        private Metadata m_metadata = null;
    }

    private ApiConfig(Metadata metadata) {
        m_metadata = metadata;
    }

    public Metadata getCustomMetadata() {
        return m_metadata;
    }

    private final Metadata m_metadata;
}
