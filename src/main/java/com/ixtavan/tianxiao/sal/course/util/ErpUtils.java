package com.ixtavan.tianxiao.sal.course.util;

import com.ixtavan.tianxiao.util.properties.PropertiesReader;

/**
 * Links into the ERP pages.
 */
public final class ErpUtils {

    private ErpUtils() {
    }

    /**
     * The class schedule page of one student of an org (url.properties erp.student.class.schedule.url,
     * whose two %s take the org id and the student id).
     */
    public static String createClassSchedule(long orgId, long studentId) {
        String format = PropertiesReader.getValue("url", "erp.student.class.schedule.url");
        return String.format(format, orgId, studentId);
    }
}
