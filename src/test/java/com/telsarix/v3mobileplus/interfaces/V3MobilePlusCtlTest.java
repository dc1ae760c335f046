package com.telsarix.v3mobileplus.interfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.telsarix.v3mobileplus.service.V3MobileService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class V3MobilePlusCtlTest {
    static final String KEY = "V3_LICENSE_KEY";
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final V3MobilePlusCtl ctl = V3MobilePlusCtl.getInstance(ctx);
    private final List<Integer> statuses = new ArrayList<>();
    private final List<JSONObject> infos = new ArrayList<>();

    static void installAntivirus(Context ctx, long version) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = V3MobileService.PACKAGE_NAME;
        pi.setLongVersionCode(version);
        shadowOf(ctx.getPackageManager()).installPackage(pi);
    }

    private void listen() {
        ctl.registerResultListener(new V3MobilePlusResultListener() {
            public void OnPatchState(boolean state) { }
            public void OnV3MobilePlusStarted() { }
            public void OnV3MobilePlusStatus(int status, String message) { statuses.add(status); }
        });
        ctl.registerRootCheckResultListener((integrity, result, info, realtime) -> {
            try {
                infos.add(new JSONObject(info).put("integrity", integrity).put("result", result).put("realtime", realtime));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void refusedLicenceComesBackAsCodeAndStatus() {
        installAntivirus(ctx, V3MobilePlusCtl.MIN_SERVICE_VERSION);
        listen();
        ctl.setOptionsElements(new OptionsElement.Builder(ctx).setRootCheckScope(1079).build());
        assertEquals(V3MobilePlusCtl.LICENSE_REFUSED, ctl.RmCtlV3MobilePlus(4, KEY));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(V3MobilePlusCtl.LICENSE_REFUSED), statuses);
        assertFalse(ctl.isV3MobileRunning(KEY));
        assertEquals(V3MobilePlusCtl.NOT_RUNNING, ctl.startRootcheck(1079));
    }

    @Test
    public void missingOrOldAppGivesInstallOrUpdateCode() {
        assertEquals(V3MobilePlusCtl.NOT_INSTALLED, ctl.RmCtlV3MobilePlus(4, KEY));
        installAntivirus(ctx, V3MobilePlusCtl.MIN_SERVICE_VERSION - 1);
        assertEquals(V3MobilePlusCtl.UPDATE_NEEDED, ctl.RmCtlV3MobilePlus(4, KEY));
    }

    @Test
    public void rootCheckReportsWhatTheDeviceShowsWithinScope() throws Exception {
        installAntivirus(ctx, V3MobilePlusCtl.MIN_SERVICE_VERSION);
        listen();
        ctl.RmCtlV3MobilePlus(4, KEY);
        V3MobileService service = V3MobileService.connect(ctx);
        ShadowBuild.setTags("release-keys");
        ShadowBuild.setFingerprint("generic/sdk_phone/emu:15/X/1:user/release-keys");
        service.runRootCheck(7);
        ShadowBuild.setTags("test-keys");
        service.runRootCheck(1079);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, infos.get(0).getInt("detectedType"));
        assertEquals(1, infos.get(1).getInt("detectedType"));
        assertEquals("ROOT_TEST_KEYS", infos.get(1).getString("ruleid"));
        assertEquals(V3MobileService.SCOPE_BUILD_TAGS, infos.get(1).getInt("realtime"));
    }

    @Test
    public void scanResultsOfTheServiceReachTheListener() throws Exception {
        installAntivirus(ctx, V3MobilePlusCtl.MIN_SERVICE_VERSION);
        listen();
        ctl.RmCtlV3MobilePlus(4, KEY);
        for (int type : new int[] {1, 2, 4}) {
            String info = new JSONObject().put("description", "d").put("detectedType", type)
                    .put("reason", "r").put("ruleid", "t" + type).toString();
            V3MobileService.connect(ctx).deliverScanResult(0, 1, info, 0);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, infos.size());
        assertEquals(4, infos.get(2).getInt("detectedType"));
    }
}
