/*
 * Checks user-entered emails, phone numbers, names and passwords against fixed patterns, and each
 * check returns false for null or blank input before any regex runs. filterInvalidateTel reduces a
 * phone string to digits and then reuses validateTel on the result.
 */
package com.ixtavan.tianxiao.assignment.common.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public final class ParamValidateUtils {
    private static final Pattern MANAGER_EMAIL_PATTERN = Pattern.compile("^[\\w|\\.|\\-]{3,20}@(company\\.example|tutor\\.example)$");
    private static final Pattern TEACHER_EMAIL_PATTERN = Pattern.compile("^[\\w|\\.|\\-]{3,20}@([\\w|\\-]){3,20}\\.[\\w|\\.|\\-]+$");
    private static final Pattern PASSWD_PATTERN = Pattern.compile("^(([a-z])|([A-Z])|([0-9])|([\\!@#$%\\^\\&\\*\\()\\-_=\\+\\.\\/~\\?\\<\\>:\"\\|])){6,30}$");
    /**
     * An optional "+86" prefix with an optional dash, then "1", two digits and two groups of four
     * digits with optional dashes, for example "138-1234-5678" or "+8613812345678".
     */
    private static final Pattern MOBILE_PATTERN = Pattern.compile("^(\\+?86\\-?)?1\\d{2}\\-?\\d{4}\\-?\\d{4}$");
    /**
     * An optional "+86" prefix, a "0" with two or three more area digits, then four digits and
     * three or four digits, for example "010-1234-5678".
     */
    private static final Pattern TEL_PATTERN = Pattern.compile("^(\\+?86\\-?)?0\\d{2,3}\\-?\\d{4}\\-?\\d{3,4}$");

    public static final int MIN_PASSWORD_TYPE = 2;

    public static final boolean validateManagerEmail(String email) {
        return StringUtils.isNotBlank(email) && MANAGER_EMAIL_PATTERN.matcher(email).matches();
    }

    public static final boolean validateTeacherEmail(String email) {
        return StringUtils.isNotBlank(email) && TEACHER_EMAIL_PATTERN.matcher(email).matches();
    }

    public static final boolean validateMobile(String mobile) {
        return StringUtils.isNotBlank(mobile) && MOBILE_PATTERN.matcher(mobile).matches();
    }

    public static final boolean validateTel(String tel) {
        // Accepts both mobile and landline forms.
        return StringUtils.isNotBlank(tel) && (MOBILE_PATTERN.matcher(tel).matches() || TEL_PATTERN.matcher(tel).matches());
    }

    public static final boolean validateManagerName(String name) {
        // length counts UTF-16 code units, so a name has 2 to 10 of them.
        return StringUtils.isNotBlank(name) && name.length() >= 2 && name.length() <= 10;
    }

    /**
     * 密码规则，六到三十位密码，至少两种类型
     */
    public static final boolean validatePassword(String password) {
        if (StringUtils.isNotBlank(password)) {
            Matcher matcher = PASSWD_PATTERN.matcher(password);
            int hit = 0;
            // Java keeps each group's capture from the last repetition in which it matched, so
            // groups 2 to 5 are set only if a lowercase letter, uppercase letter, digit or symbol
            // occurs at least once. "abc123" scores 2 and passes, while "abcdef" scores 1 and
            // fails.
            if (matcher.matches()) {
                hit += StringUtils.isNotBlank(matcher.group(2)) ? 1 : 0;
                hit += StringUtils.isNotBlank(matcher.group(3)) ? 1 : 0;
                hit += StringUtils.isNotBlank(matcher.group(4)) ? 1 : 0;
                hit += StringUtils.isNotBlank(matcher.group(5)) ? 1 : 0;
            }
            return hit >= 2;
        }
        return false;
    }

    /**
     * 过滤掉手机和座机分隔的格式，变成数字的格式
     */
    public static String filterInvalidateTel(String tel) {
        if (StringUtils.isBlank(tel)) {
            return null;
        }
        // Every non-digit is removed, so "+86 138-1234-5678" becomes "8613812345678", which still
        // matches the mobile pattern through its 86 prefix.
        tel = tel.replaceAll("\\D", "");
        if (ParamValidateUtils.validateTel(tel)) {
            return tel;
        }
        return null;
    }
}
