/*
 * Static helpers for formatting a Date as a UTC timestamp string and for converting between hex
 * text and byte arrays. In the pattern code shown, hexEncode is used to log the two registration
 * inputs as uppercase hex. The public entry points delegate to private overloads that do the work
 * and throw KFTCBioOpenException on null or malformed input.
 */
package kr.or.alvivik.openauth;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class KFTCBioOpenUtil {
    /**
     * Selectors for the private hexEncode's case argument; the public hexEncode always passes
     * UPPER_CASE.
     */
    public static final int LOWER_CASE = 0;    // Lower case alphabets a-f
    public static final int UPPER_CASE = 1;    // Upper case alphabets A-F

    public static String generateDateString(Date date) {
        // A fresh formatter on each call; Z prints the zone offset as digits, so the UTC output
        // ends in "+0000". A null date returns null.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

        if (date != null) {
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            return df.format(date);
        }

        return null;
    }

    public static byte[] hexDecode(String msg) throws KFTCBioOpenException {
        if (msg == null)
            throw new KFTCBioOpenException("input string is null");

        // Each ASCII hex digit becomes one byte, so the byte overload can read two array entries
        // per output byte.
        return hexDecode(msg.getBytes());
    }

    private static byte[] hexDecode(byte[] msg) throws KFTCBioOpenException {
        if (msg == null)
            throw new KFTCBioOpenException("byte array is null");

        // An odd length cannot pair into whole bytes and throws; an empty input gives an empty
        // array.
        if (msg.length % 2 == 1)
            throw new KFTCBioOpenException("byte array is invalid");

        byte[] rv = new byte[msg.length / 2];

        for (int i = 0; i < msg.length; i += 2) {
            // Characters from 'a' up count as lowercase digits, those below 'A' as decimal digits,
            // and the rest as uppercase digits; '7' gives 55 - 48 = 7 and 'c' gives 99 - 87 = 12.
            int msn = msg[i];

            if (msn >= 97) // 'a'
                msn += 10 - 97; // 0xa - 0xf
            else if (msn < 65) // '0'
                msn -= 48; // 0 - 9
            else // 'A'
                msn += 10 - 65; // 0xA - 0xF

            int lsn = msg[i + 1];

            if (lsn >= 97) // 'a'
                lsn += 10 - 97;
            else if (lsn < 65) // '0'
                lsn -= 48;
            else // 'A'
                lsn += 10 - 65;

            // High nibble shifted left four bits plus low nibble: "7c" gives (7 << 4) + 12 = 124,
            // stored as byte 0x7C.
            int d = (msn << 4) + lsn;
            rv[i / 2] = (byte)d;
        }

        return rv;
    }

    /**
     * Uppercase with no separators: bytes 0x0A and 0xFF give "0AFF".
     */
    public static String hexEncode(byte[] msg) throws KFTCBioOpenException {
        return hexEncode(msg, UPPER_CASE, 0);
    }

    private static String hexEncode(byte[] msg, int ul, int space) throws KFTCBioOpenException {
        if (msg == null)
            throw new KFTCBioOpenException("byte array is null");

        int length = msg.length;
        // Works in rows of 16 bytes, with a + 1 passes so that a partial last row is covered. For
        // 20 bytes, a = 1 and the rows hold 16 and 4 bytes. For exactly 16 bytes the second pass
        // has endIdx 0 and adds nothing, and an empty array gives "".
        int a = length / 16;

        StringBuffer sbReturnString = new StringBuffer(256);

        for (int j = 0; j <= a; j++) {
            StringBuffer sb = new StringBuffer(83);
            int startIdx = j * 16;
            int endIdx = Math.min(16, length - startIdx);

            for (int i = 0; i < endIdx; i++) {
                int b = startIdx + i;
                // The mask removes the sign bits from the shift, so 0xFF gives -1 >> 4 = -1,
                // masked to 15, which forDigit turns into 'f'.
                char temp1 = Character.forDigit(((int)msg[b] >> 4) & 0x0f, 16);
                char temp2 = Character.forDigit((int)msg[b] & 0x0f, 16);

                if (ul == LOWER_CASE) {
                    sb.append(Character.toLowerCase(temp1));
                    sb.append(Character.toLowerCase(temp2));
                } else if (ul == UPPER_CASE) {
                    sb.append(Character.toUpperCase(temp1));
                    sb.append(Character.toUpperCase(temp2));
                }

                switch (space) {
                    case 1: // white space

                        // With space mode 1 every byte is followed by a space except the last byte
                        // of the final row, so the result has no trailing space.
                        if (!((j == a) && (i == (endIdx - 1))))
                            sb.append(" ");

                        break;
                    default:
                        break;
                }
            }

            sbReturnString.append(sb.toString());
        }

        return sbReturnString.toString();
    }
}
