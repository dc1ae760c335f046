/*
 * Checks the USIM activities, which get their handle through a SmartUsimParcelable extra and a
 * parsed seven-value certificate record. The first test round-trips the parcelable through a
 * Parcel, then opens the delete window. show() builds any USIM screen from a fixed record and
 * checks its cert view before returning the activity. The copy test issues a certificate on media
 * 1401 and counts wrong passwords until the window gives up.
 */
package com.nortevia.xecure.usim;

import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.os.Parcel;
import android.widget.TextView;

import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.util.XDetailDataParser;
import com.tnkfactory.ad.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lannotix.SmartUsimHandle;
import net.ib.asp.android.kamco.mb.c_cert.CertFixture;

/** The USIM windows get the USIM handle through SmartUsimParcelable and show the USIM certificate. */
@RunWith(RobolectricTestRunner.class)
public class UsimScreensTest {
    @Test
    public void deleteWindowGetsTheHandleShowsTheCertificateAndAsksForThePassword() {
        SmartUsimHandle handle = new SmartUsimHandle();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), UsimCertDelete.class)
                .putExtra("SmartUsim", new SmartUsimParcelable(handle)).putExtra("Position", 0)
                .putExtra("parsed_xdetail_data_key", new String[]{"0", "", "CN=Yoon Usim", "", "", "2030-01-01", "CN=CA131000001"});
        Parcel p = Parcel.obtain();
        p.writeParcelable(new SmartUsimParcelable(handle), 0);
        p.setDataPosition(0);
        // assertSame requires the very same handle object back after the parcel is written and
        // read.
        assertSame(handle, ((SmartUsimParcelable) p.readParcelable(SmartUsimParcelable.class.getClassLoader())).getSmartUsim());

        UsimCertDelete a = Robolectric.buildActivity(UsimCertDelete.class, i).setup().get();
        // The cert view must show the record's third value, the subject.
        assertEquals("CN=Yoon Usim", ((TextView) a.findViewById(R.id.cert)).getText().toString());
        a.findViewById(R.id.btn_ok).performClick();
        // OK with no password must keep the window open.
        assertFalse(a.isFinishing());
    }

    /**
     * Seven values in the order the screens read them; index 2 is the subject the cert view shows.
     */
    static final String[] USIM_CERT = {"0", "", "CN=Baek Usim", "", "", "2030-01-01", "CN=CA131000001"};

    /**
     * Builds a USIM screen with the same extras each time, plain text to sign included, and checks
     * the subject before returning it.
     */
    static Activity show(Class<? extends Activity> screen) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("SmartUsim", new SmartUsimParcelable(null))
                .putExtra("Position", 0).putExtra("parsed_xdetail_data_key", USIM_CERT).putExtra("sign_plain_text_data", "pay");
        Activity a = Robolectric.buildActivity(screen, i).setup().get();
        assertEquals("CN=Baek Usim", ((TextView) a.findViewById(R.id.cert)).getText().toString());
        return a;
    }

    @Test
    public void usimWindowsShowTheCertificateAndRefuseAnEmptyPassword() {
        UsimCertSeeDetailInfo detail = (UsimCertSeeDetailInfo) show(UsimCertSeeDetailInfo.class);
        // The detail list must have three rows for this record.
        assertEquals(3, detail.getListAdapter().getCount());
        LinearLayout row = (LinearLayout) detail.getListAdapter().getView(0, null, detail.getListView());
        TextUtils.TruncateAt before = ((TextView) row.getChildAt(1)).getEllipsize();
        detail.getListView().performItemClick(row, 0, 0);
        // Clicking a row must change the ellipsize mode of the row's second child text.
        assertNotEquals(before, ((TextView) row.getChildAt(1)).getEllipsize());
        for (Class<? extends Activity> screen : java.util.List.of(UsimCertVerifyOwner.class, UsimSignCertPasswordWindow.class)) {
            Activity a = show(screen);
            a.findViewById(R.id.btn_ok).performClick();
            assertFalse(a.isFinishing());
            // Both windows must refuse an empty password with the same message in the top view.
            assertEquals(a.getString(R.string.alert_no_password), ((TextView) a.findViewById(R.id.xecure_dialog_top_view_description)).getText().toString());
        }
    }

    @Test
    public void copyToUsimEndsAfterThreeWrongCertificatePasswords() throws Exception {
        CertFixture.issue("Nam Copy", "pass1234!");
        // The record comes from media 1401's certificate tree, the form the copy window reads for
        // its selected certificate.
        String[] rec = XDetailDataParser.parse(CertMgr.getInstance().getCertTree(1401, 2, 0, 0, "", null), 0, 1401).get(0).getValueArray();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CopyCertToUsim.class).putExtra("mSrcMediaID", 1401)
                .putExtra("sign_cert_password_selected_cert_data_key", rec);
        CopyCertToUsim a = Robolectric.buildActivity(CopyCertToUsim.class, i).setup().get();
        assertTrue(((TextView) a.findViewById(R.id.cert)).getText().toString().contains("Nam Copy"));
        ((TextView) a.findViewById(R.id.smart_password)).setText("usim1234");
        // Three wrong certificate passwords: the window must still be open before each try.
        for (int n = 0; n < 3; n++) {
            assertFalse(a.isFinishing());
            ((TextView) a.findViewById(R.id.password)).setText("wrong-pass1");
            a.findViewById(R.id.btn_ok).performClick();
        }
        // After the third failure the window must finish with RESULT_PASSWD_FAIL.
        assertEquals(CopyCertToUsim.RESULT_PASSWD_FAIL, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }
}
