package com.ixtavan.commons.lang.utils;

import java.io.IOException;
import java.util.List;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.type.TypeFactory;

/**
 * JSON to and from objects with one shared (codehaus) Jackson mapper; properties the target type does not
 * declare are ignored.
 */
public class JacksonUtil {

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static String obj2Str(Object obj) throws IOException {
        return MAPPER.writeValueAsString(obj);
    }

    public static <T> T str2Obj(String json, Class<T> clazz) throws IOException {
        return MAPPER.readValue(json, clazz);
    }

    /**
     * A JSON array as a list of the element type.
     */
    public static <T> List<T> str2List(String json, Class<T> elementClass) throws IOException {
        return MAPPER.readValue(json, TypeFactory.defaultInstance().constructCollectionType(List.class, elementClass));
    }
}
