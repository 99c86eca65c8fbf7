/*
 * Tests the Utils helpers on fixed inputs: the request signature, date comparison and parsing, and
 * lenient number conversion. The signature cases change one key or value at a time and compare the
 * results.
 */
package com.nortetix.unit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /**
     * Builds the signature: pass the upper-key pairs through getSign, append yanzheng(), then hash
     * with MD5.
     */
    private static String sign(Map<String, ?> params) {
        return MD5.md5(Utils.getSign(Utils.toUpperKey(params)) + Utils.yanzheng());
    }

    @Test
    public void signCoversEveryKeyAndValueButNotTheirOrder() {
        Map<String, String> params = new HashMap<>();
        params.put("phone", "13800000000");
        params.put("type", "注册");
        params.put("timestamp", "1700000000");
        // Keys are upper-cased, sorted and joined with &, whatever the map's order; values are
        // left unchanged.
        assertEquals("PHONE=13800000000&TIMESTAMP=1700000000&TYPE=注册", Utils.toUpperKey(params));
        String sign = sign(params);
        // An MD5 digest written as 32 lower-case hex characters.
        assertTrue(sign.matches("[0-9a-f]{32}"));

        Map<String, Object> reordered = new LinkedHashMap<>();
        reordered.put("type", "注册");
        reordered.put("timestamp", "1700000000");
        reordered.put("phone", "13800000000");
        assertEquals(sign, sign(reordered));

        // Appending 1 to any one value, or x to any one key, must change the signature, so every
        // key and value is covered.
        for (String key : params.keySet()) {
            Map<String, String> changed = new HashMap<>(params);
            changed.put(key, params.get(key) + "1");
            assertNotEquals(key, sign, sign(changed));
            Map<String, String> renamed = new HashMap<>(params);
            renamed.put(key + "x", renamed.remove(key));
            assertNotEquals(key, sign, sign(renamed));
        }
    }

    @Test
    public void compareDateMeansFirstBeforeSecond() {
        assertTrue(Utils.compareDate("2024-01-01 10:00:00", "2024-01-01 10:00:01"));
        assertFalse(Utils.compareDate("2024-01-01 10:00:01", "2024-01-01 10:00:00"));
        assertFalse(Utils.compareDate("2024-01-01 10:00:00", "2024-01-01 10:00:00"));
        // Unparseable input gives false rather than throwing.
        assertFalse(Utils.compareDate("bad", "2024-01-01 10:00:00"));
    }

    @Test
    public void stringToLongGivesEpochMillis() {
        // GregorianCalendar counts months from 0 and uses the default time zone, so the string is
        // read as local time.
        assertEquals(new GregorianCalendar(2024, 0, 1, 10, 0, 0).getTimeInMillis(),
                Utils.stringToLong("2024-01-01 10:00:00"));
        // 1 minute 30 seconds apart: 90 × 1000 = 90,000 ms.
        assertEquals(90_000, Utils.stringToLong("2024-01-01 10:01:30") - Utils.stringToLong("2024-01-01 10:00:00"));
        // A date with no time part gives 0.
        assertEquals(0, Utils.stringToLong("2024-01-01"));
    }

    @Test
    public void numbersFallBackToTheDefault() {
        assertEquals(12, Utils.convertToInt("12", 0));
        // "45.5" gives 45, so a decimal string is cut down to an int rather than refused.
        assertEquals(45, Utils.convertToInt("45.5", 0));
        assertEquals(7, Utils.convertToInt("abc", 7));
        assertEquals(7, Utils.convertToInt("", 7));
        assertEquals(7, Utils.convertToInt(null, 7));
        assertEquals(1.5, Utils.convertToDouble("1.5", 0), 0);
        assertEquals(2.0, Utils.convertToDouble("x", 2.0), 0);
        assertEquals(0.0, Utils.convertToDouble(null, 0), 0);
        // A whole value prints without a fraction (800); other values keep theirs (1.5).
        assertEquals("1.5", Utils.doubleToString(1500 / 1000.0));
        assertEquals("800", Utils.doubleToString(800.0));
    }
}
