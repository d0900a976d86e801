package com.ixtavan.tianxiao.util.properties;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads properties files from the classpath (UTF-8). A name may be given with or without
 * ".properties", e.g. "jigou" and "jigou.properties" are the same file. Loaded files are cached.
 */
public final class PropertiesReader {

    private static final Logger log = LoggerFactory.getLogger(PropertiesReader.class);

    private static final String SUFFIX = ".properties";

    private static final ConcurrentMap<String, Properties> CACHE = new ConcurrentHashMap<String, Properties>();

    private PropertiesReader() {
    }

    /**
     * The whole file, or null when it is not on the classpath.
     */
    public static Properties getProperties(String fileName) {
        String name = normalize(fileName);
        Properties prop = CACHE.get(name);
        if (prop == null) {
            prop = load(name);
            if (prop != null) {
                Properties old = CACHE.putIfAbsent(name, prop);
                if (old != null) {
                    prop = old;
                }
            }
        }
        return prop;
    }

    /**
     * One value of a cached file; null when the file or the key is missing.
     */
    public static String getValue(String fileName, String key) {
        Properties prop = getProperties(fileName);
        return prop == null ? null : prop.getProperty(key);
    }

    /**
     * One value read from the file afresh, so edits made while running are seen.
     */
    public static String getValueNoCache(String fileName, String key) {
        Properties prop = load(normalize(fileName));
        return prop == null ? null : prop.getProperty(key);
    }

    private static String normalize(String fileName) {
        return fileName.endsWith(SUFFIX) ? fileName : fileName + SUFFIX;
    }

    private static Properties load(String name) {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        if (cl == null) {
            cl = PropertiesReader.class.getClassLoader();
        }
        InputStream in = cl.getResourceAsStream(name);
        if (in == null) {
            log.warn("properties file not found on classpath: {}", name);
            return null;
        }
        Properties prop = new Properties();
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            prop.load(reader);
        } catch (IOException e) {
            throw new IllegalStateException("can not read properties file " + name, e);
        }
        return prop;
    }
}
