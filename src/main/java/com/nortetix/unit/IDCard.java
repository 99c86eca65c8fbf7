/*
 * Checks an ID number in a fixed order (length, digit layout, birth date, region prefix, then the
 * check character for 18-character numbers) and stops at the first rule that fails, returning that
 * rule's message.
 */
package com.nortetix.unit;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/** Checks a mainland resident ID number (15 or 18 characters). */
public class IDCard {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";
    /**
     * Must stay in ascending order, because the region check uses Arrays.binarySearch, which gives
     * wrong answers on an unsorted array.
     */
    private static final String[] PROVINCES = {"11", "12", "13", "14", "15", "21", "22", "23", "31", "32",
            "33", "34", "35", "36", "37", "41", "42", "43", "44", "45", "46", "50", "51", "52", "53", "54",
            "61", "62", "63", "64", "65", "71", "81", "82", "91"};

    /** "" when the number is valid, else the reason shown to the user. */
    public String IDCardValidate(String id) {
        if (id.length() != 15 && id.length() != 18) {
            return "身份证号码长度应该为15位或18位";
        }
        String body = id.length() == 18 ? id.substring(0, 17) : id;
        if (!body.matches("\\d+") || (id.length() == 18 && !id.substring(17).matches("[0-9xX]"))) {
            return "身份证15位号码都应为数字；18位号码除最后一位外，都应为数字";
        }
        // A 15-character number holds six birth digits at index 6, which are read as a 1900s date;
        // for example, digits 850317 become 19850317.
        String birth = id.length() == 18 ? id.substring(6, 14) : "19" + id.substring(6, 12);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Non-lenient parsing rejects a date such as 19990230 instead of rolling it into March.
        format.setLenient(false);
        try {
            Date date = format.parse(birth);
            // Comparing as text is valid here because birth always has exactly eight digits.
            if (date.after(new Date()) || birth.compareTo("19000101") < 0) {
                return "身份证生日不在有效范围";
            }
        } catch (ParseException e) {
            return "身份证生日无效";
        }
        if (Arrays.binarySearch(PROVINCES, id.substring(0, 2)) < 0) {
            return "身份证地区编码错误";
        }
        if (id.length() == 18) {
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (id.charAt(i) - '0') * WEIGHTS[i];
            }
            // The remainder of sum divided by 11 indexes CHECK_CODES for the expected last
            // character; upper-casing lets a lower-case x pass.
            if (CHECK_CODES.charAt(sum % 11) != Character.toUpperCase(id.charAt(17))) {
                return "身份证无效，不是合法的身份证号码";
            }
        }
        return "";
    }
}
