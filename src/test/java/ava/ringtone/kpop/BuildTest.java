/*
 * Checks that the app and its libraries share resource ids: the material library's colorPrimary
 * attr id equals the app's, and appcompat's id resolves by name to colorPrimary in the app's
 * resources.
 */
package ava.ringtone.kpop;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The resource step: the app and its libraries share one linked resource table. */
@RunWith(RobolectricTestRunner.class)
public class BuildTest {

    @Test
    public void libraryRClassesUseTheAppsLinkedIds() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(R.attr.colorPrimary, com.google.android.material.R.attr.colorPrimary);
        // An id from another table would resolve to a different entry name or throw
        // Resources.NotFoundException.
        assertEquals("colorPrimary", context.getResources().getResourceEntryName(
                androidx.appcompat.R.attr.colorPrimary));
    }
}
