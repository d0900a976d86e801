package com.ixtavan.tianxiao.sal.teacher.enums;

/**
 * Where an org teacher was added (org_teachers.type).
 */
public enum OrgTeacherSource {
    /** added in Tianxiao */
    TIANXIAO(1);

    private final int status;

    OrgTeacherSource(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
