package com.mlib.utils;

import java.security.MessageDigest;

public class StringUtil {

    public static boolean isEmptyString(String str) {
        return str == null || str.trim().length() == 0;
    }

    /** A mainland mobile number: 11 digits starting with 1 and 3 to 9. */
    public static boolean isPhoneNumberValid(String phone) {
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    /** Lower-case hex MD5 of the UTF-8 bytes. */
    public static String md5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
