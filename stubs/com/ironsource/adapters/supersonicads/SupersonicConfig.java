// Stand-in for the IronSource (LevelPlay) SDK (not served): no network, no content.
package com.ironsource.adapters.supersonicads;

/** The stand-in makes no server calls, so the client-side callback setting has no effect. */
public class SupersonicConfig {
    private static final SupersonicConfig INSTANCE = new SupersonicConfig();

    private SupersonicConfig() {
    }

    public static SupersonicConfig getConfigObj() {
        return INSTANCE;
    }

    public void setClientSideCallbacks(boolean clientSideCallbacks) {
    }
}
