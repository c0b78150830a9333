// Stand-in for Play Core's AssetPackManager (app-store delivery service, not rebuilt): the calls
// the project makes.
package com.google.android.play.core.assetpacks;

import com.google.android.play.core.tasks.Task;

import java.util.List;

public interface AssetPackManager {
    AssetPackLocation getPackLocation(String packName);

    Task<AssetPackStates> getPackStates(List<String> packNames);

    Task<AssetPackStates> fetch(List<String> packNames);

    void registerListener(AssetPackStateUpdateListener listener);

    void unregisterListener(AssetPackStateUpdateListener listener);
}
