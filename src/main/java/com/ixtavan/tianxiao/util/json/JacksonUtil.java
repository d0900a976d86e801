package com.ixtavan.tianxiao.util.json;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.CollectionType;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ClassUtils;

/**
 * JSON to and from objects with one shared Jackson mapper; properties the target type does not
 * declare are ignored.
 */
public final class JacksonUtil {

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private JacksonUtil() {
    }

    /** null for a null JSON (e.g. a column never set). */
    public static <T> T str2Obj(String json, Class<T> clazz) throws IOException {
        return json == null ? null : MAPPER.readValue(json, clazz);
    }

    public static <T> T str2Obj(String json, TypeReference<T> type) throws IOException {
        return json == null ? null : MAPPER.readValue(json, type);
    }

    /**
     * A JSON array as a list of the element type, e.g. ("[1,2]", Long.class); of a reply object such as
     * the ERP's {"code":0,"msg":"","data":[...]}, its data array.
     */
    public static <T> List<T> str2List(String json, Class<T> elementClass) throws IOException {
        CollectionType type = MAPPER.getTypeFactory().constructCollectionType(List.class,
                ClassUtils.primitiveToWrapper(elementClass));
        JsonNode tree = MAPPER.readTree(json);
        return MAPPER.readerFor(type).readValue(tree.isObject() ? tree.path("data") : tree);
    }

    /**
     * The object as JSON; a failure is thrown unchecked as {@link UncheckedIOException}.
     */
    public static String obj2Str(Object obj) {
        try {
            return MAPPER.writeValueAsString(obj);
        } catch (JsonProcessingException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The object's JSON properties as a map.
     */
    public static Map<String, Object> obj2Map(Object obj) {
        return MAPPER.convertValue(obj, new TypeReference<Map<String, Object>>() {
        });
    }
}
