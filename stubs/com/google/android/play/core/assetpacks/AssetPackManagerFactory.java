// Stand-in for Play Core's AssetPackManagerFactory (app-store delivery service, not rebuilt).
// There is no Play Store here: no pack is installed on the device, and every fetch or state query
// fails with PLAY_STORE_NOT_FOUND; a fetch also reports a FAILED state update to the listeners.
// Like Play Core, results arrive later on the main thread, never inside the call.
package com.google.android.play.core.assetpacks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.tasks.Task;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class AssetPackManagerFactory {
    static final int STATUS_FAILED = 5;              // AssetPackStatus.FAILED
    static final int ERROR_PLAY_STORE_NOT_FOUND = -11; // AssetPackErrorCode.PLAY_STORE_NOT_FOUND

    public static AssetPackManager getInstance(Context context) {
        return new NoStoreAssetPackManager();
    }

    static class NoStoreAssetPackManager implements AssetPackManager {
        // A set, as in Play Core: registering a listener twice still notifies it once.
        private final Set<AssetPackStateUpdateListener> listeners = new LinkedHashSet<>();

        @Override
        public AssetPackLocation getPackLocation(String packName) {
            return null;
        }

        @Override
        public Task<AssetPackStates> getPackStates(List<String> packNames) {
            return failed();
        }

        @Override
        public Task<AssetPackStates> fetch(final List<String> packNames) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (String name : packNames) {
                        for (AssetPackStateUpdateListener listener : new ArrayList<>(listeners)) {
                            listener.onStateUpdate(new AssetPackState(name, STATUS_FAILED, ERROR_PLAY_STORE_NOT_FOUND, 0, 0));
                        }
                    }
                }
            });
            return failed();
        }

        @Override
        public void registerListener(AssetPackStateUpdateListener listener) {
            listeners.add(listener);
        }

        @Override
        public void unregisterListener(AssetPackStateUpdateListener listener) {
            listeners.remove(listener);
        }

        private static Task<AssetPackStates> failed() {
            return new Task<>(null, new Exception("Asset Pack Download Error(" + ERROR_PLAY_STORE_NOT_FOUND + "): The Play Store app is not installed"));
        }
    }
}
