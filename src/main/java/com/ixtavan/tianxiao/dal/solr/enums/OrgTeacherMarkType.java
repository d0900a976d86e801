/*
 * Derives a teacher's mark code from use status and whether class records exist; a class record
 * wins over status, so a paused teacher with records is marked 1, not 2.
 */
package com.ixtavan.tianxiao.dal.solr.enums;

import com.google.common.collect.Lists;

import java.util.List;

public enum OrgTeacherMarkType {
    NORMAL(0),
    HAS_CLASS_RECORD(1),
    DELETE(2);
    public int code;

    private OrgTeacherMarkType(int code) {
        this.code = code;
    }

    public static final List<Integer> normalStatus = Lists.newArrayList();

    public static int getMarkType(int useStatus, boolean hasClassRecord){
        if(hasClassRecord){
            return HAS_CLASS_RECORD.code;
        }
        // Only PAUSE maps to DELETE; use statuses IN_USE and DELETE both fall through to NORMAL
        // (0).
        if(useStatus == OrgTeacherUseStatus.PAUSE.code){
            return DELETE.code;
        }
        return NORMAL.code;
    }
}
