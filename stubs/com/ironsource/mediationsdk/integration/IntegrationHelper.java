// Stand-in for the IronSource (LevelPlay) SDK (not served): no network, no content.
package com.ironsource.mediationsdk.integration;

import android.app.Activity;

/** Nothing to validate: the stand-in has no adapters. */
public class IntegrationHelper {
    private IntegrationHelper() {
    }

    public static void validateIntegration(Activity activity) {
    }
}
