// Stand-in for the Singular SDK (not served): the settings are taken and not used.
package com.singular.sdk;

public class SingularConfig {
    public SingularConfig(String apiKey, String secret) {
    }

    public SingularConfig withLoggingEnabled() {
        return this;
    }

    public SingularConfig withLogLevel(int level) {
        return this;
    }
}
