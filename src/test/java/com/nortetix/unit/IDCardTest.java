/*
 * Checks that IDCardValidate returns an empty string for accepted numbers and, for each rejected
 * one, the reason message for its fault: check character, date, year range, length, non-digit or
 * region.
 */
package com.nortetix.unit;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class IDCardTest {
    private final IDCard card = new IDCard();

    @Test
    public void validNumbersPass() {
        assertEquals("", card.IDCardValidate("11010519491231002X"));
        assertEquals("", card.IDCardValidate("11010519491231002x"));
        assertEquals("", card.IDCardValidate("110105491231002"));
    }

    @Test
    public void badNumbersAreRefusedWithTheReason() {
        // Same digits as the first valid number, but it ends in 1 instead of X, so only the check
        // character is wrong.
        assertEquals("身份证无效，不是合法的身份证号码", card.IDCardValidate("110105194912310021"));
        assertEquals("身份证生日无效", card.IDCardValidate("110105194902300020"));
        assertEquals("身份证生日不在有效范围", card.IDCardValidate("110105289912310020"));
        assertEquals("身份证号码长度应该为15位或18位", card.IDCardValidate("1101051949123100"));
        assertEquals("身份证15位号码都应为数字；18位号码除最后一位外，都应为数字", card.IDCardValidate("11010519491231A02X"));
        assertEquals("身份证地区编码错误", card.IDCardValidate("99010519491231002X"));
    }
}
