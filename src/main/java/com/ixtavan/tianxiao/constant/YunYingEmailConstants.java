/*
 * Loads mail settings from erp.properties into static final strings, once, when the class is first
 * initialised.
 */
package com.ixtavan.tianxiao.constant;

import com.ixtavan.tianxiao.util.properties.PropertiesReader;

import java.util.Properties;

public class YunYingEmailConstants {

    public static final String HOST;
    public static final String RECIEVER;
    public static final String CC;
    public static final String BCC;
    public static final String ADDRESS;

    static {
        // If a key is absent, getProperty returns null and the matching constant stays null for
        // the life of the class.
        Properties properties =
                PropertiesReader.getProperties("erp.properties");
        HOST = properties.getProperty("yyemail.hosts");
        // The key keeps this spelling, so renaming it requires the same change in the properties
        // file.
        RECIEVER = properties.getProperty("yyemail.reciever");
        CC = properties.getProperty("yyemail.cc");
        BCC = properties.getProperty("yyemail.bcc");
        ADDRESS = properties.getProperty("yyemail.address");
    }
}
