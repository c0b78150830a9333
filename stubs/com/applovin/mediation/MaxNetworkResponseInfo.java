// Stand-in for the AppLovin MAX SDK (not served): one network's answer in a waterfall.
package com.applovin.mediation;

public class MaxNetworkResponseInfo {
}
