/*
 * Robolectric shadow of ActivityManager whose getMemoryInfo fills the fields as Robolectric's own
 * shadow does, then sets 2 GB available out of 3 GB total.
 */
package ava.ringtone.kpop;

import android.app.ActivityManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * Host setting: Robolectric reports no available memory, which a device never does (ImageLoader
 * sizes Picasso's memory cache from it). This reports 2 GB available, as a small phone would.
 */
@Implements(ActivityManager.class)
public class ShadowDeviceMemory extends ShadowActivityManager {

    @Implementation
    @Override
    protected void getMemoryInfo(ActivityManager.MemoryInfo outInfo) {
        // The parent runs first, so its other fields stay and the two assignments below have the
        // last word on memory.
        super.getMemoryInfo(outInfo);
        outInfo.availMem = 2_000_000_000L;
        outInfo.totalMem = 3_000_000_000L;
    }
}
