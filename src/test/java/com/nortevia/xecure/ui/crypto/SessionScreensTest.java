/*
 * Checks that a signed gateway session shows up in the session list, and that picking it opens the
 * detail screen with the gateway address. The detail rows open the server and user certificate
 * screens, and closing the detail removes the session, so the list ends empty. The session is set
 * up first with a block encryption and a CMS signature against the loopback server, and each
 * screen is then built from the intent the one before it started.
 */
package com.nortevia.xecure.ui.crypto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.nortevia.xecure.crypto.BlockMgr;
import com.nortevia.xecure.crypto.SessionMgr;
import com.nortevia.xecure.crypto.SignEnvelopMgr;
import com.tnkfactory.ad.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import loopback.LoopbackServer;
import net.ib.asp.android.kamco.mb.c_cert.CertFixture;

/** The session list and detail screens (nothing in the app starts them) after a gateway session. */
@RunWith(RobolectricTestRunner.class)
public class SessionScreensTest {
    @Test
    public void listOpensTheGatewaySessionsDetailWhichDeletesIt() throws Exception {
        LoopbackServer.start();
        String xaddr = "https://" + CertFixture.CA + "/xgate";
        // Both gateway calls must answer non-empty before the list is built, so there is a session
        // for the list to read.
        assertFalse(BlockMgr.getInstance().blockEncEx(3, xaddr, "/", "a=1", "", "").isEmpty());
        String subject = CertFixture.issue("Kim Session", "pass1234!");
        assertFalse(new SignEnvelopMgr().signDataCMS(3, xaddr, 1401, subject, "pass1234!", "login", 14, 0).isEmpty());

        XecureSmartSessionList list = Robolectric.buildActivity(XecureSmartSessionList.class).setup().get();
        int row = -1;
        // Keeps the last non-empty entry; row stays -1 when every entry is empty.
        for (int i = 0; i < list.getListAdapter().getCount(); i++) if (!((String) list.getListAdapter().getItem(i)).isEmpty()) row = i;
        list.getListView().performItemClick(null, row, row);
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(xaddr, started.intent.getStringExtra(XecureSmartSessionDetail.mXgateKey));

        XecureSmartSessionDetail detail = Robolectric.buildActivity(XecureSmartSessionDetail.class, started.intent).setup().get();
        assertEquals(xaddr, CryptoScreensTest.text(detail, R.id.session_detail_text_view));
        detail.getListView().performItemClick(null, 2, 2);
        Intent server = shadowOf(detail).getNextStartedActivity();
        assertEquals(XecureLannoTixDetailInfo.class.getName(), server.getComponent().getClassName());
        detail.getListView().performItemClick(null, 3, 3);   // the user certificate the session signed with
        assertEquals(subject, shadowOf(detail).getNextStartedActivity().getStringArrayExtra("parsed_xdetail_data_key")[2]);
        assertNotEquals(subject, server.getStringArrayExtra("parsed_xdetail_data_key")[2]);
        // The top button closes the detail with RESULT_OK, and by then the session is already gone
        // from the manager, as the next two assertions check.
        detail.findViewById(R.id.common_top_view_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertFalse(SessionMgr.getInstance().getSessionList().contains(xaddr));
        // The detail's result is handed back to the list by hand, and the list's count afterwards
        // must reflect the deletion.
        shadowOf(list).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        assertEquals(0, list.getListAdapter().getCount());   // that was the last session
    }
}
