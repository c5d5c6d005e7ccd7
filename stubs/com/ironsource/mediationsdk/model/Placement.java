// Stand-in for the IronSource (LevelPlay) SDK (not served): no network, no content.
package com.ironsource.mediationsdk.model;

/**
 * Carries no reward name or amount, unlike the real Placement.
 */
public class Placement {
    public Placement() {
    }
}
