package com.ixtavan.tianxiao.dal.solr.utils;

import java.util.Collection;

/**
 * Pieces of Solr query text.
 */
public final class SolrUtil {

    private SolrUtil() {
    }

    /** field:value */
    public static String equal(String field, Object value) {
        return field + ":" + value;
    }

    /** (field:v1 OR field:v2 ...); for no values a clause that matches nothing. */
    public static String or(String field, Collection<?> values) {
        if (values == null || values.isEmpty()) {
            return "(-*:*)";
        }
        StringBuilder sb = new StringBuilder("(");
        for (Object value : values) {
            if (sb.length() > 1) {
                sb.append(" OR ");
            }
            sb.append(field).append(':').append(value);
        }
        return sb.append(')').toString();
    }
}
