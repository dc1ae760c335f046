/*
 * Tests the V3MobilePlus check on a host that lacks the protection app. The check fails and shows
 * a prompt whose content view, found by tag, holds the install message. Cancelling the prompt
 * records no consent and starts IntroActivity.
 */
package com.telsarix.v3mobileplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import net.ib.asp.android.kamco.mb.R;
import net.ib.asp.android.kamco.mb.a_intro.IntroActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.common.PreferenceStore;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class V3MobilePlusTest {
    @Test
    public void missingAppAsksToInstallAndCancelRecordsNoConsent() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(new V3MobilePlus(host).check());
        Dialog prompt = ShadowDialog.getLatestDialog();
        // The dialog's parts are reached by view tag, so the tags "content" and "cancle" must stay
        // as they are in the layout.
        TextView content = prompt.getWindow().getDecorView().findViewWithTag("content");
        assertEquals(host.getString(R.string.str_alert_popup_msg_14), content.getText().toString());

        prompt.getWindow().getDecorView().findViewWithTag("cancle").performClick();
        // The read passes true as its default, so a false result proves that false was written
        // under "isV3Agree".
        assertFalse(new PreferenceStore(host).getBoolean("isV3Agree", true));
        assertEquals(IntroActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
