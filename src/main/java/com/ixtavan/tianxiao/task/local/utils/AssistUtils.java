package com.ixtavan.tianxiao.task.local.utils;

public class AssistUtils {

    /**
     * Task names may carry a version after a colon, "name:version"; the bean is looked up by the name
     * alone, e.g. "createTeacherInfoDocumentTask:2" gives "createTeacherInfoDocumentTask".
     */
    public static String removeTaskVersion(String taskName) {
        int at = taskName.indexOf(':');
        return at < 0 ? taskName : taskName.substring(0, at);
    }
}
