/*
 * Opens the certificate manager with one issued certificate and taps its list row, which must
 * slide up the menu panel. The panel's grid must offer four actions. The last one must start the
 * change-password screen for result, carrying that certificate's record. A back key press must
 * then close the panel.
 */
package com.nortevia.xecure.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.nortevia.xecure.keypad.XecureSmartChangePasswordWithXK;
import com.nortevia.xecure.ui.crypto.XecureLannoTixMgrUser;
import com.nortevia.xecure.ui.menu.XGridMenuView;
import com.nortevia.xecure.ui.menu.XSlideMenuPanel;

import java.util.List;
import java.util.concurrent.TimeUnit;

import kr.or.alvivik.openauth.R;
import net.ib.asp.android.kamco.mb.c_cert.CertFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** The certificate manager's slide-up menu: selecting a certificate opens it with that certificate's actions. */
@RunWith(RobolectricTestRunner.class)
public class CertMenuPanelTest {
    @Test
    public void selectedCertificateOpensItsMenuAndBackClosesIt() throws Exception {
        String subject = CertFixture.issue("Oh Menu", "pass1234!");
        XecureLannoTixMgrUser mgr = Robolectric.buildActivity(XecureLannoTixMgrUser.class).setup().get();
        // The click targets position 0, the only certificate issued, with a null view.
        mgr.getListView().performItemClick(null, 0, 0);
        XSlideMenuPanel panel = mgr.findViewById(R.id.xslide_menu_panel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        List<ImageButton> items = ((XGridMenuView) ((LinearLayout) panel.findViewById(R.id.box_grid)).getChildAt(0)).getMenuItems();
        assertEquals(4, items.size());   // details, delete, verify owner, change password

        items.get(3).performClick();
        ShadowActivity.IntentForResult started = shadowOf(mgr).getNextStartedActivityForResult();
        assertEquals(XecureSmartChangePasswordWithXK.class.getName(), started.intent.getComponent().getClassName());
        // The request code and the subject at index 7 of the passed record are both pinned, so the
        // caller can match the result to this certificate.
        assertEquals(78000, started.requestCode);
        assertEquals(subject, started.intent.getStringArrayExtra("xecure_smart_changepw_data_key")[7]);

        // onKeyDown returns true, meaning the back press was consumed by closing the panel rather
        // than leaving the activity.
        assertTrue(mgr.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // Runs a second of main-looper time, so delayed work started by the back press finishes
        // before the panel's state is checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(panel.isHide());
        assertEquals(View.GONE, panel.getVisibility());
    }
}
