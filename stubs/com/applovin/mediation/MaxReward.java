// Stand-in for the AppLovin MAX SDK (not served): the reward given to onUserRewarded; the app reads nothing from it.
package com.applovin.mediation;

public class MaxReward {
}
