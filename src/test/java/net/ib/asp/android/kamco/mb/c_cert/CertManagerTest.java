package net.ib.asp.android.kamco.mb.c_cert;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.nortevia.xecure.certshare.ExportCertWithCertShare;
import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.ui.crypto.XecureSmartChangePassword;
import com.nortevia.xecurecertshare.client.XCSInitialize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import kr.or.alvivik.openauth.R;
import net.ib.asp.android.kamco.mb.b_main.JsBridge;

import static com.nortevia.xecurekeypad.KeypadTestSupport.*;

/** The certificate manager (JsBridge.certManager -> CertManagerActivity) and its tabs: delete, password change, export by share and import by code. */
@RunWith(RobolectricTestRunner.class)
public class CertManagerTest {
    final CertMgr cm = CertMgr.getInstance();

    static void tapPopup(String tag) {
        Dialog d = ShadowDialog.getLatestDialog();
        d.getWindow().getDecorView().findViewWithTag(tag).performClick();
    }

    /*
     * Robolectric's own TabActivity/TabHost shadows keep tabs in a list and hand out a detached TabHost, so the
     * layout's TabWidget never gets its indicator views (CertManagerActivity's getChildAt(0) is null). These
     * empty shadows replace them: the framework's own TabHost, TabSpec and TabActivity code runs, and its
     * LocalActivityManager starts each tab's activity through ActivityThread.startActivityNow. That asks the
     * package manager for the SDK sandbox, which Robolectric doesn't answer: a device without one is shown.
     */
    @Implements(ActivityGroup.class)
    public static class FrameworkActivityGroup extends ShadowActivity {
    }

    @Implements(TabActivity.class)
    public static class FrameworkTabActivity extends FrameworkActivityGroup {
    }

    @Implements(TabHost.class)
    public static class FrameworkTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class FrameworkTabSpec {
    }

    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
    public static class NoSdkSandbox {
        @org.robolectric.annotation.Implementation
        protected static boolean isSdkSandboxActivityIntent(android.content.Context c, Intent i) {
            return false;
        }
    }

    @Test
    @Config(shadows = {FrameworkActivityGroup.class, FrameworkTabActivity.class, FrameworkTabHost.class, FrameworkTabSpec.class, NoSdkSandbox.class})
    public void managerFromThePageShowsEachTabAndItsBackButtonClosesIt() throws Exception {
        WebView page = CertFixture.mainPage();
        ((JsBridge) shadowOf(page).getJavascriptInterface("smartOnbid")).certManager();
        Intent started = shadowOf((Activity) page.getContext()).getNextStartedActivity();
        CertManagerActivity manager = Robolectric.buildActivity(CertManagerActivity.class, started).setup().get();

        TabWidget tabs = manager.getTabWidget();
        assertEquals(4, tabs.getTabCount());
        assertEquals("인증서\n가져오기", ((TextView) tabs.getChildTabViewAt(0).findViewById(android.R.id.title)).getText().toString());
        Class<?>[] screens = {CertManagerImport.class, CertManagerExport.class, CertManagerDelete.class, CertManagerPassChange.class};
        for (int i = 3; i >= 0; i--) {
            tabs.getChildTabViewAt(i).performClick();
            assertEquals(screens[i], manager.getCurrentActivity().getClass());
            assertSame(manager.getCurrentActivity().getWindow().getDecorView(), manager.getTabHost().getCurrentView());
        }
        manager.findViewById(R.id.btnBack).performClick();
        assertTrue(manager.isFinishing());
    }

    @Test
    public void deleteTabDeletesTheConfirmedCertificate() throws Exception {
        CertFixture.issue("Kim Delete", "pass1234!");
        CertManagerDelete tab = Robolectric.buildActivity(CertManagerDelete.class).setup().get();
        tab.getListView().performItemClick(null, 0, 0);
        tapPopup("ok");
        assertEquals("", cm.getCertTree(1401, 2, 30, 5, "", null));
        assertEquals(View.VISIBLE, tab.emptyLayout.getVisibility());
    }

    @Test
    public void passChangeTabChangesThePassword() throws Exception {
        runTasksInPlace();
        String subject = CertFixture.issue("Lee Change", "pass1234!");
        CertManagerPassChange tab = Robolectric.buildActivity(CertManagerPassChange.class).setup().get();
        ListView list = (ListView) tab.findViewById(android.R.id.list);
        list.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult started = shadowOf(tab).getNextStartedActivityForResult();
        assertEquals(78000, started.requestCode);
        XecureSmartChangePassword change = Robolectric.buildActivity(XecureSmartChangePassword.class, started.intent).setup().get();
        enter(change, R.id.old_certificate_password_edit_text, "pass1234!");
        enter(change, R.id.new_certificate_password_edit_text, "qw7!mz9#pk2x");
        enter(change, R.id.new_certificate_password_confirm_edit_text, "qw7!mz9#pk2x");
        change.findViewById(R.id.xecure_smart_password_ok_button).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        assertEquals(0, cm.verifyPassword(1401, 14, subject, "qw7!mz9#pk2x"));
        shadowOf(tab).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(change).getResultIntent());
        assertNotNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void exportBySharingThenImportByTheAuthCode() throws Exception {
        XCSInitialize init = new XCSInitialize();
        init.setPackageName(RuntimeEnvironment.getApplication().getPackageName());
        init.initializeLibrary();
        String subject = CertFixture.issue("Park Share", "pass1234!");
        CertManagerExport export = Robolectric.buildActivity(CertManagerExport.class).setup().get();
        assertEquals(View.VISIBLE, export.listLayout.getVisibility());
        export.getListView().performItemClick(null, 0, 0);
        Intent pw = shadowOf(export).getNextStartedActivityForResult().intent;
        assertEquals("call_mode_export_certificate_certshare", pw.getStringExtra("call_mode_key"));

        // the password window, once the password is right, forwards to the share screen with these extras
        Intent share = new Intent(export, ExportCertWithCertShare.class)
                .putExtra("export_cert_media_id_key", pw.getIntExtra("sign_cert_password_media_id_key", 0))
                .putExtra("export_cert_selected_cert_data_key", pw.getStringArrayExtra("sign_cert_password_selected_cert_data_key"))
                .putExtra("export_cert_selected_cert_password_key", "pass1234!".getBytes());
        ExportCertWithCertShare shown = Robolectric.buildActivity(ExportCertWithCertShare.class, share).setup().get();
        ViewGroup screen = (ViewGroup) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
        CertFixture.waitFor(() -> ((TextView) screen.getChildAt(0)).length() > 0);   // the upload runs off the main thread
        String text = ((TextView) screen.getChildAt(0)).getText().toString();
        String code = text.substring(text.lastIndexOf('\n') + 1);
        assertTrue(code.matches("[0-9]{8}"));

        assertEquals(0, cm.deleteCertificateWithSubjectDN(1401, 3, subject));
        CertManagerImport imp = Robolectric.buildActivity(CertManagerImport.class).setup().get();
        ((EditText) imp.findViewById(R.id.cert_import_code)).setText(code);
        imp.findViewById(R.id.cert_import_button).performClick();
        CertFixture.waitFor(() -> !cm.getCertTree(1401, 2, 30, 5, "", null).isEmpty());
        assertEquals(0, cm.verifyPassword(1401, 14, subject, "pass1234!"));
    }
}
