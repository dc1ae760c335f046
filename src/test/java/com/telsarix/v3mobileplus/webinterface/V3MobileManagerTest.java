/*
 * Tests how the V3 result managers decode a service answer. serviceAnswer builds the JSON the
 * service would send, encrypting each field with the manager's own getEncString, so the tests need
 * no live service. The decoding calls check a time stamp inside the item against the current time
 * and return error codes as strings in the item's slot.
 */
package com.telsarix.v3mobileplus.webinterface;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class V3MobileManagerTest {
    private final V3MobileManager m = V3MobileManager.getInstance();
    /**
     * The current minute in the same year-month-day-hour:minute form the managers take as their
     * date argument.
     */
    private final String now = new SimpleDateFormat("yyyy-MM-dd-HH:mm", Locale.KOREA).format(new Date());

    /** The service's answer: VR and the item encrypted as "value|encryptedTime;tail". */
    private String serviceAnswer(String item, String value, long time) throws Exception {
        // The item is the value, a '|', the encrypted millisecond time and ";1", and the whole
        // item is then encrypted again.
        String stamped = value + "|" + m.getEncString(String.valueOf(time), 1) + ";1";
        // VR is sent as "-2004;1", and V3MobileManager reports it as "1".
        return new JSONObject().put("VR", m.getEncString("-2004;1", 1)).put(item, m.getEncString(stamped, 1)).put("CV", 1).toString();
    }

    @Test
    public void serviceResultIsDecodedAndChecked() throws Exception {
        JSONObject rc = new JSONObject(m.getRootCheckerResult(serviceAnswer("RC", "1", System.currentTimeMillis()), now, 1));
        assertEquals("1", rc.getString("VR"));
        assertEquals("1", rc.getString("RC"));
        // The stamp is 2^32 ms plus one second in the past, about 49.7 days, which is too old, so
        // AI comes back as "-6".
        String stale = m.getAntiVirusResult(serviceAnswer("AI", "0", System.currentTimeMillis() - (1L << 32) - 1000), now, 1);
        assertEquals("-6", new JSONObject(stale).getString("AI"));
        // An empty answer with an unreadable date gives DI "-14" instead of throwing.
        assertEquals("-14", new JSONObject(m.getDeviceId("{}", "no date", 1)).getString("DI"));
    }

    @Test
    public void charSetResultHoldsOnlyTheItemText() throws Exception {
        String answer = serviceAnswer("TI", "앱 목록", System.currentTimeMillis());
        // The charset variant decodes with UTF-8 and returns only the text before the '|', without
        // the time stamp or tail.
        JSONObject ti = new JSONObject(m.getThreatAppResultWithCharSet(answer, now, 1, StandardCharsets.UTF_8));
        assertEquals("앱 목록", ti.getString("TI"));
    }

    @Test
    public void rootCheckerManagerDecodesTheSameAnswer() throws Exception {
        RootCheckerManager r = RootCheckerManager.getInstance();
        // RootCheckerManager's items carry no time stamp, so "1;x" is enough, and only the part
        // before ';' is reported.
        String answer = new JSONObject().put("VR", r.getEncString("0;1", 1)).put("RC", r.getEncString("1;x", 1)).put("CV", 1).toString();
        JSONObject rc = new JSONObject(r.getRootCheckerResult(answer, now, 1));
        // Unlike V3MobileManager, this VR is reported as its first field without change.
        assertEquals("0", rc.getString("VR"));
        assertEquals("1", rc.getString("RC"));
    }
}
