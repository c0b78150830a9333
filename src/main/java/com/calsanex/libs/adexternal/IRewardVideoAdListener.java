package com.calsanex.libs.adexternal;

/**
 * Reward video events: the AdListener ones plus onReward when the reward is earned.
 */
public interface IRewardVideoAdListener extends AdListener {
    void onReward();
}
