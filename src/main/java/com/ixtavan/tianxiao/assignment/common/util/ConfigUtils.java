package com.ixtavan.tianxiao.assignment.common.util;

import com.ixtavan.tianxiao.util.properties.PropertiesReader;

/**
 * Addresses of the DoorGod sign-on and of the homework, exam and grade front ends (config.properties),
 * used to build the links sent to students.
 */
public class ConfigUtils {

    private static final String FILE = "config.properties";

    public static final String TX_DOORGOD_URL = PropertiesReader.getValue(FILE, "TX_DOORGOD_URL");
    public static final String TX_ASSIGNMENT_URL = PropertiesReader.getValue(FILE, "TX_ASSIGNMENT_URL");
    public static final String TX_EXAM_URL = PropertiesReader.getValue(FILE, "TX_EXAM_URL");
    public static final String TX_GRADE_URL = PropertiesReader.getValue(FILE, "TX_GRADE_URL");
}
