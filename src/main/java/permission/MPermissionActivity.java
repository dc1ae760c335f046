/*
 * Host screen for one permission request. When created, it takes the pending PermissionManager and
 * lets it request the permissions. It then returns the system's answer as the list of permissions
 * that were not granted.
 */
package permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/** Translucent helper screen that requests the permissions of PermissionManager's pending request. */
public class MPermissionActivity extends Activity {
    private PermissionManager request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        request = PermissionManager.pending;
        // Null when no check() has set a request, for example when the screen is launched
        // directly; it then closes at once.
        if (request == null) {
            finish();
            return;
        }
        request.request(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // permissions and grantResults are parallel arrays, matched by index.
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) denied.add(permissions[i]);
        }
        request.onResult(this, denied);
    }
}
