package com.ixtavan.tianxiao.sal.wx.util;

import java.util.regex.Pattern;

/**
 * Input checks of the online school (032): a student's new password and a buyer's mobile.
 */
public class ValidateUtil {

    /** 6 to 18 characters, a letter first, then letters, digits and underscores. */
    private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z]\\w{5,17}$");
    /** An 11-digit mainland mobile number. */
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

    public static boolean isPwAllowed(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }

    public static boolean isMobileAllowed(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }
}
