package tracking;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.IBinder;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTrackerTest {
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Test
    public void bindIsRefusedForAStoppedPackageOnly() {
        Application context = RuntimeEnvironment.getApplication();
        PackageInfo stopped = new PackageInfo();
        stopped.packageName = "stopped.example";
        stopped.applicationInfo = new ApplicationInfo();
        stopped.applicationInfo.packageName = "stopped.example";
        stopped.applicationInfo.flags = ApplicationInfo.FLAG_STOPPED;
        shadowOf(context.getPackageManager()).installPackage(stopped);
        ConnectionTracker tracker = ConnectionTracker.getInstance();

        assertFalse(tracker.bindTracked(context, new Intent().setClassName("stopped.example", "stopped.example.Svc"),
                connection, Context.BIND_AUTO_CREATE));
        assertTrue(tracker.bindTracked(context, new Intent().setClassName(context, "tracking.Svc"),
                connection, Context.BIND_AUTO_CREATE));
        tracker.unbindTracked(context, connection);
        shadowOf(context).getNextStartedService(); // the bound one

        WakeLockTracker.getInstance().logWakeLock(context, "key", 7, "lock", null, null, 1, null);
        assertNull(shadowOf(context).getNextStartedService());
    }
}
