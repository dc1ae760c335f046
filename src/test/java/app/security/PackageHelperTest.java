/*
 * Checks, under Robolectric, that the helper from PackageHelperProvider matches the test process's
 * own uid to the app's package name and to no other name, and that the running app is not reported
 * as an instant app.
 */
package app.security;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PackageHelperTest {
    @Test
    public void uidOwnsOnlyItsOwnPackageAndTheAppIsNoInstantApp() {
        Context app = RuntimeEnvironment.getApplication();
        PackageHelper helper = PackageHelperProvider.getHelper(app);
        int uid = android.os.Process.myUid();
        assertTrue(helper.isPackageOfUid(uid, app.getPackageName()));
        assertFalse(helper.isPackageOfUid(uid, "com.example.other"));
        assertFalse(helper.isCallingInstantApp());
    }
}
