package com.example.littleGame.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Watches connectivity changes and tells every registered observer whether the network is now
 * connected (with its type) or gone. Each context that registers gets its own receiver, so one
 * context unregistering leaves the others registered.
 */
public class NetStateChangeReceiver extends BroadcastReceiver {
    private static final Map<Context, NetStateChangeReceiver> sReceivers = new HashMap<>();
    private static final List<NetStateChangeObserver> sObservers = new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkType type = NetworkUtil.getNetworkType(context);
        for (NetStateChangeObserver observer : sObservers) {
            if (type == NetworkType.NETWORK_NO) {
                observer.onNetDisconnected();
            } else {
                observer.onNetConnected(type);
            }
        }
    }

    public static void registerReceiver(Context context) {
        NetStateChangeReceiver receiver = new NetStateChangeReceiver();
        sReceivers.put(context, receiver);
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static void unRegisterReceiver(Context context) {
        context.unregisterReceiver(sReceivers.remove(context));
    }

    public static void registerObserver(NetStateChangeObserver observer) {
        if (!sObservers.contains(observer)) {
            sObservers.add(observer);
        }
    }

    public static void unRegisterObserver(NetStateChangeObserver observer) {
        sObservers.remove(observer);
    }
}
