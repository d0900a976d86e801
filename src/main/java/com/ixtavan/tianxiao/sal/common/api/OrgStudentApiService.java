/*
 * Declares one batch lookup that maps a collection of students to avatar URLs keyed by Long.
 */
package com.ixtavan.tianxiao.sal.common.api;

import com.ixtavan.tianxiao.dal.org.po.OrgStudent;

import java.util.Collection;
import java.util.Map;

public interface OrgStudentApiService {
    Map<Long, String> batchGetStudentAvatarUrl(Collection<OrgStudent> students);
}
