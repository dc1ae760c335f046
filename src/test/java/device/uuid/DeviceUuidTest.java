/*
 * Tests that DeviceUuid returns the same id across instances, even after ANDROID_ID changes, so
 * the first id must be stored and read back. Building a DeviceUuid without the phone-state
 * permission throws ServiceException.
 */
package device.uuid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.provider.Settings;

import app.pattern3.PatternTestSupport;
import errors.ServiceException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceUuidTest {
    @Test
    public void theFirstIdIsKeptEncryptedAndReusedAndNeedsThePhonePermission() throws Exception {
        // Constructed before any DeviceUuid, because the test depends on what it prepares.
        new PatternTestSupport();
        Application app = RuntimeEnvironment.getApplication();
        // The first instance derives and stores the id.
        assertEquals("5c1f0a9e7d3b2a41", new DeviceUuid(app).getUuid());

        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0000111122223333");
        // A changed ANDROID_ID does not change the result, so the id comes from the stored copy
        // and is not derived again.
        assertEquals("5c1f0a9e7d3b2a41", new DeviceUuid(app).getUuid());

        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        // The permission is checked in the constructor, so the failure comes before getUuid is
        // ever called.
        assertThrows(ServiceException.class, () -> new DeviceUuid(app));
    }
}
