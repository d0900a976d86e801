package com.ixtavan.tianxiao.points.common.enums;

import org.apache.commons.lang3.StringUtils;

/**
 * The ERP API paths the points sub-system calls, on the host of its DoorGod application
 * (door_god_application.domain).
 */
public enum RequestType {

    STUDENT_LIST("/points/student/list");

    private final String path;

    private RequestType(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /**
     * host + path; a host without scheme (e.g. "erp.example.com") is taken as http.
     */
    public static String getRequestUrl(String host, RequestType type) {
        String base = host.startsWith("http://") || host.startsWith("https://") ? host : "http://" + host;
        return StringUtils.removeEnd(base, "/") + type.getPath();
    }
}
