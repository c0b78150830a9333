// Stand-in for the Cocos engine's org.cocos2dx.lib.Utils (engine not served).
package org.cocos2dx.lib;

public class Utils {
    // The engine hides the navigation bar of its GL view; there is no GL view here, so nothing to do.
    public static void hideVirtualButton() {
    }
}
