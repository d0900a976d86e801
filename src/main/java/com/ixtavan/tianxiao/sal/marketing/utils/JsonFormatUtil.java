package com.ixtavan.tianxiao.sal.marketing.utils;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * Indents JSON for the response log; text that is not JSON comes back as it is.
 */
public final class JsonFormatUtil {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private JsonFormatUtil() {
    }

    public static String formatJson(String json) {
        try {
            return MAPPER.writerWithDefaultPrettyPrinter().writeValueAsString(MAPPER.readTree(json));
        } catch (IOException e) {
            return json;
        }
    }
}
