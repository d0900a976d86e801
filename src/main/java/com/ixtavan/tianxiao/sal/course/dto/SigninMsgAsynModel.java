package com.ixtavan.tianxiao.sal.course.dto;

import com.ixtavan.tianxiao.dal.org.po.OrgLessonSign;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The in-memory buffer of sign-in changes whose message is still to be sent. Signs put here are
 * keyed "userId|lessonId", so a later change of the same student's sign replaces an earlier one;
 * the sign-in message job takes the whole buffer once a minute.
 */
public class SigninMsgAsynModel {

    private static volatile Map<String, OrgLessonSign> buffer = new ConcurrentHashMap<>();

    public static String key(OrgLessonSign sign) {
        return String.valueOf(sign.getUserId()) + '|' + sign.getLessonId();
    }

    public static synchronized void put(OrgLessonSign sign) {
        buffer.put(key(sign), sign);
    }

    /** Returns the buffered signs and starts a new, empty buffer. */
    public static synchronized Map<String, OrgLessonSign> getOldAndResetNew() {
        Map<String, OrgLessonSign> old = buffer;
        buffer = new ConcurrentHashMap<>();
        return old;
    }
}
