package com.ixtavan.tianxiao.dal.solr.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Times as the Solr indices hold them: the wall-clock time of this JVM's zone written as if it were UTC, the
 * way the query code writes its range bounds (yyyy-MM-dd'T'HH:mm:ss'Z' formatted in the local zone).
 */
public final class DateUtil {

    public static final String SOLR_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    private DateUtil() {
    }

    public static String getSolrDate(Date date) {
        return date == null ? null : new SimpleDateFormat(SOLR_DATE_FORMAT).format(date);
    }
}
