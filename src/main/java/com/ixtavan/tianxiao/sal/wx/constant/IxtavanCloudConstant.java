/*
 * Holds three cloud settings read once from the "config" properties through PropertiesReader when
 * the class initializes. The fields are public, static and not final, so any code can reassign
 * them.
 */
package com.ixtavan.tianxiao.sal.wx.constant;

import com.ixtavan.tianxiao.util.properties.PropertiesReader;

public class IxtavanCloudConstant {
    public static String partner_id = PropertiesReader.getValue("config", "baijiacloud.partner.id");
    public static String secret_key = PropertiesReader.getValue("config", "baijiacloud.secret.key");
    public static String partner_key = PropertiesReader.getValue("config", "baijiacloud.partner.key");

    public static void initCloudConfig() {
    }
}
