/*
 * Holds string constants for querying the Galaxy analytics endpoint: the app id, the query URL,
 * two database names and one table name.
 */
package com.ixtavan.tianxiao.biz.dashboard.constants;

public class GalaxyConstants {
    public static final String APP_ID = "YOUR_APP_ID";
    public static final String GALAXY_URL = "http://analytics-api.example/query.json";

    public static final String DEFAULT_DB = "default";
    public static final String FORMATTER_DB = "formatter";

    public static final String ORG_CLASS_COURSE = "org_class_course";
}
