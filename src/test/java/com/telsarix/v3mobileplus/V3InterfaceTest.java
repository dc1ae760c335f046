/*
 * Runs V3Interface's start path first without and then with the service package installed. Without
 * the package, start still returns RESULT_OK but only opens the market page for that package. With
 * a package at exactly the minimum service version, the same key is refused, nothing is running,
 * and stop reports NOT_RUNNING.
 */
package com.telsarix.v3mobileplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.telsarix.v3mobileplus.interfaces.V3MobilePlusCtl;
import com.telsarix.v3mobileplus.service.V3MobileService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class V3InterfaceTest {
    @Test
    public void startWithoutAppOpensMarketThenRefusedKeyDoesNotRun() {
        Context ctx = RuntimeEnvironment.getApplication();
        V3Interface v3 = V3Interface.getInstance(ctx);
        assertEquals(V3MobilePlusCtl.RESULT_OK, v3.startV3MobilePlus("V3_LICENSE_KEY"));
        // The market link is built from the service package name, so it opens that package's store
        // page.
        assertEquals("market://details?id=" + V3MobileService.PACKAGE_NAME,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        PackageInfo pi = new PackageInfo();
        pi.packageName = V3MobileService.PACKAGE_NAME;
        // Installing exactly the minimum version gets the start past the version check, so the
        // refusal that follows is the license result.
        pi.setLongVersionCode(V3MobilePlusCtl.MIN_SERVICE_VERSION);
        shadowOf(ctx.getPackageManager()).installPackage(pi);
        assertEquals(V3MobilePlusCtl.LICENSE_REFUSED, v3.startV3MobilePlus("V3_LICENSE_KEY"));
        assertFalse(v3.isRunV3MobilePlus());
        // Stop on a service that never started reports NOT_RUNNING rather than success.
        assertEquals(V3MobilePlusCtl.NOT_RUNNING, v3.stopV3MobilePlus());
    }
}
