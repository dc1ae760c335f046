package com.quarira.transkey;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TransKeyParcelsTest {
    @Test
    public void viewDataSurvivesParcelWithResizedValues() {
        TransKeyViewDataParcel d = new TransKeyViewDataParcel();
        d.values = new String[] {"a", "b", "c"};
        d.encryptedData = new byte[] {1, 2};
        d.useSecure = true;
        d.counter = 7;
        d.resultToken = "tok";
        Parcel p = Parcel.obtain();
        d.writeToParcel(p, 0);
        p.setDataPosition(0);
        TransKeyViewDataParcel r = TransKeyViewDataParcel.CREATOR.createFromParcel(p);
        assertArrayEquals(d.values, r.values);
        assertArrayEquals(d.encryptedData, r.encryptedData);
        assertEquals(true, r.useSecure);
        assertEquals(7, r.counter);
        assertEquals("tok", r.resultToken);
        p.recycle();
    }
}
