// Stand-in for the AppLovin MAX SDK (not served): the configuration given to the initialisation listener.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
    public enum ConsentDialogState { UNKNOWN, APPLIES, DOES_NOT_APPLY }

    AppLovinSdkConfiguration() {
    }

    // No consent service behind the stand-in, so the state is not known.
    public ConsentDialogState getConsentDialogState() {
        return ConsentDialogState.UNKNOWN;
    }
}
