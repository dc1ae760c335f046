/*
 * Checks that LicenseKeyManager's key for a user is a decimal number holding cipher bytes, which
 * decrypt back to a fixed sentence plus the user id. The decryption key is the minute time stamp
 * from getTimeValueForGettingEncLicenseKey followed by a fixed phrase.
 */
package com.telsarix.v3mobileplus.webinterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.math.BigInteger;
import java.util.Arrays;

public class LicenseKeyManagerTest {
    @Test
    public void licenceKeyIsSeedEncryptedUnderTheTimeStamp() throws Exception {
        LicenseKeyManager m = LicenseKeyManager.getInstance();
        String ts = m.getTimeValueForGettingEncLicenseKey();
        // The stamp has the form year-month-day-hour:minute, and the same string must be passed to
        // getEncLicenseKey and the decryption.
        assertTrue(ts.matches("\\d{4}-\\d{2}-\\d{2}-\\d{2}:\\d{2}"));
        BigInteger number = new BigInteger(m.getEncLicenseKey("USER-1", ts));
        // 40 plain bytes make 3 SEED blocks; BigInteger keeps them as a signed number without redundant sign bytes
        byte[] num = number.toByteArray(), cipher = new byte[48];
        // The fill uses the sign byte, 0xFF for a negative number and 0 otherwise, so padding
        // restores the two's-complement bytes that toByteArray left out.
        Arrays.fill(cipher, (byte) (number.signum() < 0 ? 0xFF : 0));
        // Right-aligning puts the dropped leading bytes back: a cipher that began with 0x00 comes
        // out of toByteArray one byte short and is filled back here.
        System.arraycopy(num, 0, cipher, cipher.length - num.length, num.length);
        byte[] plain = new TelsaRixSecuritySeed(ts + "This is keypasswd!").decrypt(cipher);
        assertEquals("V3Mobile+ for Transaction AUTHKEY:USER-1", new String(plain));
    }
}
