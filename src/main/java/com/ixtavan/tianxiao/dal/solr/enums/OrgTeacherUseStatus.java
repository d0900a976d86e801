/*
 * Teacher use-status codes 0 to 2, plus normalStatus, which holds the IN_USE and PAUSE codes and
 * leaves out DELETE.
 */
package com.ixtavan.tianxiao.dal.solr.enums;

import com.google.common.collect.Lists;

import java.util.List;

public enum OrgTeacherUseStatus {
    IN_USE(0),
    PAUSE(1),
    DELETE(2);
    public int code;
    private OrgTeacherUseStatus(int code){
        this.code = code;
    }
    public static final List<Integer> normalStatus;
    static{
        normalStatus = Lists.newArrayList();
        normalStatus.add(IN_USE.code);
        normalStatus.add(PAUSE.code);
    }
}
