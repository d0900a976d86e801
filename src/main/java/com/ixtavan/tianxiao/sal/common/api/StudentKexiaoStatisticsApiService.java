/*
 * Declares two statistics operations for an org: one fills a caller's collection by student type,
 * the other builds a new list for one user and a set of classes.
 */
package com.ixtavan.tianxiao.sal.common.api;

import com.ixtavan.tianxiao.sal.common.dto.KexiaoStatisticsSuper;

import java.util.Collection;
import java.util.List;

public interface StudentKexiaoStatisticsApiService {

    /**
     * The wildcard accepts a collection of any KexiaoStatisticsSuper subclass; with a void return,
     * results land on the passed items.
     */
    void fillStudentKeXiaoStatistics(Long orgId, Collection<? extends KexiaoStatisticsSuper> studentKexiaoList, Integer studentType);

    List<KexiaoStatisticsSuper> fillCurrentCourseInfo(Long orgId, Long userId, Collection<Long> classIds);

}
