package com.ixtavan.tianxiao.dal.solr.utils;

import java.util.Collection;

import org.apache.solr.client.solrj.util.ClientUtils;

/**
 * Pieces of Solr query text. A String value is query text as the caller wrote it (its wildcards kept); other values
 * (numbers such as the public pool's cascade id -1) are escaped.
 */
public final class SolrUtil {

    private SolrUtil() {
    }

    /** field:value */
    public static String equal(String field, Object value) {
        return field + ":" + text(value);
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
            sb.append(field).append(':').append(text(value));
        }
        return sb.append(')').toString();
    }

    private static String text(Object value) {
        return value instanceof String ? (String) value : ClientUtils.escapeQueryChars(String.valueOf(value));
    }
}
