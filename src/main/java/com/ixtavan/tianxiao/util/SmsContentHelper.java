package com.ixtavan.tianxiao.util;

import com.ixtavan.tianxiao.constant.SignStatus;
import com.ixtavan.tianxiao.constants.sms.TxSmsCodeType;
import com.ixtavan.tianxiao.util.properties.PropertiesReader;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

/**
 * Builds SMS texts from the templates of {@link TxSmsCodeType}. Lesson and sign times (epoch
 * milliseconds) are shown as "yyyy-MM-dd HH:mm", dates as "yyyy-MM-dd". The app download link of
 * the account texts is the setting url.properties app.download.url.
 */
public final class SmsContentHelper {

    private SmsContentHelper() {
    }

    private static String time(Long millis) {
        return millis == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
    }

    private static String day(Date date) {
        return date == null ? "" : new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    private static String appUrl() {
        return StringUtils.defaultString(PropertiesReader.getValue("url", "app.download.url"));
    }

    /** A teacher commented on the student's lesson: teacher, lesson start, link, org. */
    public static String createCommentNotifySmsMsg(String teacherName, Long startTime, String orgName, String url) {
        return String.format(TxSmsCodeType.COMMENT_NOTIFY.getMsg(), StringUtils.defaultString(teacherName),
                time(startTime), StringUtils.defaultString(url), orgName);
    }

    /** Asks the student to rate the teacher of a finished lesson: lesson start, teacher, link, org. */
    public static String createNotifyCommentToStuSmsMsg(String teacherName, Long startTime, String url, String orgName) {
        return String.format(TxSmsCodeType.NOTIFY_TO_COMMENT.getMsg(), time(startTime),
                StringUtils.defaultString(teacherName), StringUtils.defaultString(url), orgName);
    }

    public static String createMarktingSmsMsg(String content, String branchSchoolName) {
        return String.format(TxSmsCodeType.TX_MARKTING_SMS.getMsg(), content, StringUtils.defaultString(branchSchoolName));
    }

    public static String createNewOrgPwdSmsContent(String userName, String password) {
        return String.format(TxSmsCodeType.NEW_ORG_PWD.getMsg(), userName, password, appUrl());
    }

    public static String createNewNewCascadePwdSmsMsg(String userName, String password) {
        return String.format(TxSmsCodeType.NEW_CASCADE_PWD.getMsg(), userName, password, appUrl());
    }

    /**
     * Sign notice by SignStatus code: SIGNED (without a course name the short form), LEAVE, else
     * absent.
     */
    public static String createSignRecordSmsMsg(int signStatus, String studentName, Long signTime, String courseName,
            String orgName) {
        if (signStatus == SignStatus.SIGNED.getCode()) {
            if (StringUtils.isBlank(courseName)) {
                return String.format(TxSmsCodeType.SIGN_NOTIFY_NOCOURSE_PRESENT.getMsg(), studentName, time(signTime), orgName);
            }
            return String.format(TxSmsCodeType.SIGN_NOTIFY_PRESENT.getMsg(), studentName, time(signTime), courseName, orgName);
        }
        TxSmsCodeType type = signStatus == SignStatus.LEAVE.getCode() ? TxSmsCodeType.SIGN_NOTIFY_LEAVE
                : TxSmsCodeType.SIGN_NOTIFY_NOT_PRESENT;
        return String.format(type.getMsg(), studentName, time(signTime), StringUtils.defaultString(courseName), orgName);
    }

    public static String createStudentClassSchedule(String courseName, String orgName, String url) {
        return String.format(TxSmsCodeType.STUDENT_CLASS_SCHEDULE.getMsg(), courseName, StringUtils.defaultString(url), orgName);
    }

    public static String createTeacherClassSchedule(String courseName, String orgName, String url) {
        return String.format(TxSmsCodeType.TEACHER_CLASS_SCHEDULE.getMsg(), courseName, StringUtils.defaultString(url), orgName);
    }

    public static String createTimescardDelay(Date delayDate, String orgName) {
        return String.format(TxSmsCodeType.TIMECARD_DELAY.getMsg(), day(delayDate), orgName);
    }

    public static String createTimescardExhausted(String orgName) {
        return String.format(TxSmsCodeType.TIMECARD_EXHAUSTED.getMsg(), orgName);
    }
}
