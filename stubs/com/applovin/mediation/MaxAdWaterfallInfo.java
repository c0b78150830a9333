// Stand-in for the AppLovin MAX SDK (not served): the networks asked for an ad.
package com.applovin.mediation;

import java.util.ArrayList;
import java.util.List;

public class MaxAdWaterfallInfo {
    private final List<MaxNetworkResponseInfo> networkResponses = new ArrayList<>();

    public List<MaxNetworkResponseInfo> getNetworkResponses() {
        return networkResponses;
    }

    @Override
    public String toString() {
        return "MaxAdWaterfallInfo" + networkResponses;
    }
}
