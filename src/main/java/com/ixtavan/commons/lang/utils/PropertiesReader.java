package com.ixtavan.commons.lang.utils;

import java.util.Properties;

/**
 * The maker's properties reader, as its callers use it: classpath properties files by name (with or without
 * ".properties"), read through the program's {@link com.ixtavan.tianxiao.util.properties.PropertiesReader}.
 */
public final class PropertiesReader {

    private PropertiesReader() {
    }

    /** The whole file; empty when it is not on the classpath. */
    public static Properties fillProperties(String fileName) {
        Properties prop = getProperties(fileName);
        return prop == null ? new Properties() : prop;
    }

    /** The whole file, or null when it is not on the classpath. */
    public static Properties getProperties(String fileName) {
        return com.ixtavan.tianxiao.util.properties.PropertiesReader.getProperties(fileName);
    }

    /** One value of the file; null when the file or the key is missing. */
    public static String getValue(String fileName, String key) {
        return com.ixtavan.tianxiao.util.properties.PropertiesReader.getValue(fileName, key);
    }
}
