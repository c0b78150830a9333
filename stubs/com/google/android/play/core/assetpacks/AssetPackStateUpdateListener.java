// Stand-in for Play Core's AssetPackStateUpdateListener (app-store delivery service, not rebuilt).
package com.google.android.play.core.assetpacks;

public interface AssetPackStateUpdateListener {
    void onStateUpdate(AssetPackState state);
}
