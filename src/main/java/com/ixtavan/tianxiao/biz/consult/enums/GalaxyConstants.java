package com.ixtavan.tianxiao.biz.consult.enums;

/**
 * These compile-time string constants get copied into callers, so recompile the callers after
 * changing any value.
 */
public class GalaxyConstants {

    // App Identification | the application id registered in galaxy
    public static final String APP_ID = "YOUR_APP_ID";

    // galaxy system URL
    public static final String GALAXY_URL = "http://galaxy-api.example/query.json";

    public static final String DEFAULT_DB = "default";

    public static final String ORG_CLASS_COURSE = "org_class_course";

}
