package com.ixtavan.tianxiao.util.properties;

import java.util.Properties;

/**
 * Settings of the signup flow (signup.properties): max.signup.count, signup.online.pay.url.
 */
public class SignupProperties {

    private static final Properties prop = PropertiesReader.getProperties("signup.properties");

    /** Null for a key not in the file. */
    public static String getProperty(String key) {
        return prop.getProperty(key);
    }
}
