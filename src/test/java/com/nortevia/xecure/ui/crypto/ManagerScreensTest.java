/*
 * Drives the certificate manager tab activity and its tab screens under Robolectric, with the
 * shadows listed in @Config replacing the framework's activity-group and tab classes. Each test
 * first issues a certificate so the lists have a row. It then uses menu() to tap a row, find a
 * slide-menu button by its label and collect the intent that button started. That intent is built
 * into the next screen to check what it shows.
 */
package com.nortevia.xecure.ui.crypto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.app.ListActivity;
import android.widget.TabWidget;
import android.widget.TextView;

import com.tnkfactory.ad.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import net.ib.asp.android.kamco.mb.c_cert.CertFixture;
import net.ib.asp.android.kamco.mb.c_cert.CertManagerTest.*;

/** The SDK's certificate manager (a TabActivity nothing in the app starts) with its user, CA and root tabs and their slide menu. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FrameworkActivityGroup.class, FrameworkTabActivity.class, FrameworkTabHost.class, FrameworkTabSpec.class, NoSdkSandbox.class})
public class ManagerScreensTest {

    /** Taps the list row, then the menu button with that label; gives what the button started. */
    static Intent menu(ListActivity tab, int row, String button) {
        tab.getListView().performItemClick(null, row, row);
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches the label only against content descriptions, so the buttons
        // must carry the label as contentDescription; found.get(0) throws if none matches, failing
        // the test at the tap rather than later.
        tab.findViewById(R.id.xslide_menu_panel).findViewsWithText(found, button, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so each menu() call
        // sees only what its own click started, or null if the click started nothing.
        return shadowOf(tab).getNextStartedActivity();
    }

    @Test
    public void managerShowsItsTabsAndTheUserTabMenuOpensTheDetail() throws Exception {
        CertFixture.issue("Seo Manager", "pass1234!");
        XecureLannoTixMgr mgr = Robolectric.buildActivity(XecureLannoTixMgr.class).setup().get();
        TabWidget tabs = mgr.getTabWidget();
        assertEquals(3, tabs.getTabCount());
        Class<?>[] screens = {XecureLannoTixMgrUser.class, XecureLannoTixMgrPublic.class, XecureLannoTixMgrRoot.class};
        // Clicks go from the last tab back to the first, so the final click leaves the user tab
        // current for the checks below; each click must swap in the matching screen class.
        for (int i = 2; i >= 0; i--) {
            tabs.getChildTabViewAt(i).performClick();
            assertEquals(screens[i], mgr.getCurrentActivity().getClass());
        }
        XecureLannoTixMgrUser user = (XecureLannoTixMgrUser) mgr.getCurrentActivity();
        // A count of exactly 1 expects the certificate issued above to be the only user
        // certificate.
        assertEquals(1, user.getListAdapter().getCount());
        Intent detail = menu(user, 0, "자세히 보기");
        assertEquals(XecureLannoTixDetailInfo.class.getName(), detail.getComponent().getClassName());
        Activity shown = Robolectric.buildActivity(XecureLannoTixDetailInfo.class, detail).setup().get();
        // The detail screen's cn view must contain the surname from the issued subject, showing
        // that the intent carried that certificate through.
        assertTrue(((TextView) shown.findViewById(R.id.cn)).getText().toString().contains("Seo"));
    }

    @Test
    public void rootTabVerifiesTheChosenRoot() throws Exception {
        CertFixture.issue("Oh Root", "pass1234!");
        XecureLannoTixMgrRoot root = Robolectric.buildActivity(XecureLannoTixMgrRoot.class).setup().get();
        // The number of roots is not fixed, so only at least one row is required and row 0 is
        // used.
        assertTrue(root.getListAdapter().getCount() > 0);
        Intent verify = menu(root, 0, "루트인증기관검증");
        XecureSmartVerifyRoot shown = Robolectric.buildActivity(XecureSmartVerifyRoot.class, verify).setup().get();
        // The verify screen must show exactly the subject RDN the menu put in the intent, and its
        // error view must stay empty for the chosen root.
        assertEquals(verify.getStringExtra("verify_root_cert_subject_rdn_key"), CryptoScreensTest.text(shown, R.id.cert_dn_view));
        assertEquals("", CryptoScreensTest.text(shown, R.id.error_message_view));
    }
}
