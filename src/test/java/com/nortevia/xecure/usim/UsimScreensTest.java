package com.nortevia.xecure.usim;

import static org.junit.Assert.*;

import android.content.Intent;
import android.os.Parcel;
import android.widget.TextView;

import com.tnkfactory.ad.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lannotix.SmartUsimHandle;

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
        assertSame(handle, ((SmartUsimParcelable) p.readParcelable(SmartUsimParcelable.class.getClassLoader())).getSmartUsim());

        UsimCertDelete a = Robolectric.buildActivity(UsimCertDelete.class, i).setup().get();
        assertEquals("CN=Yoon Usim", ((TextView) a.findViewById(R.id.cert)).getText().toString());
        a.findViewById(R.id.btn_ok).performClick();
        assertFalse(a.isFinishing());
    }
}
