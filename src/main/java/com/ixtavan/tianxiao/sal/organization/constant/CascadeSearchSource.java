package com.ixtavan.tianxiao.sal.organization.constant;

/**
 * What a staff selection list is for: the staff that may be picked for a student, or all staff.
 */
public enum CascadeSearchSource {
    STUDENT,
    ALL
}
