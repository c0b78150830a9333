// Stand-in for the Singular SDK (not served): one ad revenue event.
package com.singular.sdk;

/**
 * The with- setters here drop their value; Singular's SDK keeps it.
 */
public class SingularAdData {
    final String adPlatform;
    final String currency;
    final double revenue;

    public SingularAdData(String adPlatform, String currency, double revenue) {
        this.adPlatform = adPlatform;
        this.currency = currency;
        this.revenue = revenue;
    }

    public SingularAdData withAdUnitId(String adUnitId) {
        return this;
    }

    public SingularAdData withNetworkName(String networkName) {
        return this;
    }

    public SingularAdData withAdType(String adType) {
        return this;
    }
}
