/*
 * Converts objects to JSON and back with one fasterxml Jackson mapper; input properties missing
 * from the target class are skipped instead of raising an error.
 */
package com.ixtavan.component.permission.util;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * JSON to and from objects (the permission component's helper); unknown properties are ignored.
 */
public class JacksonUtil {

    /**
     * A configured ObjectMapper is thread-safe, so this one static instance serves every call.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static String obj2Str(Object obj) throws IOException {
        return MAPPER.writeValueAsString(obj);
    }

    public static <T> T str2Obj(String json, Class<T> clazz) throws IOException {
        return MAPPER.readValue(json, clazz);
    }
}
