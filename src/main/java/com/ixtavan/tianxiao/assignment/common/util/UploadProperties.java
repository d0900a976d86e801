/*
 * Loads upload.properties once when the class is initialized and answers lookups from it;
 * getProperty returns null for a key that is missing.
 */
package com.ixtavan.tianxiao.assignment.common.util;

import com.ixtavan.tianxiao.util.properties.PropertiesReader;

import java.util.Properties;

public class UploadProperties {
    private static Properties prop = PropertiesReader.getProperties("upload.properties");

    public static String getProperty(String name) {
        return prop.getProperty(name);
    }
}
