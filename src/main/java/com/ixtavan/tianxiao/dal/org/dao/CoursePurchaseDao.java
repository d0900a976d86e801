package com.ixtavan.tianxiao.dal.org.dao;

import com.ixtavan.tianxiao.dal.org.po.CoursePurchase;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * The courses of paid purchases. A purchase id matches a row's own purchase_id or its parent_purchase_id (the
 * rows of a split purchase). A null filter argument is no filter.
 */
public interface CoursePurchaseDao extends CommonDao<CoursePurchase> {

    /** The row of the purchase and course (course 0: the purchase as a whole), or null. */
    CoursePurchase getByPurcahseIdCourse(Long purchaseId, Long courseId);

    List<CoursePurchase> getByPurcahseIds(Collection<Long> purchaseIds);

    /** The user's purchases in the org with an id above minId, by id. */
    List<CoursePurchase> getCoursePurchaseList(Long orgId, Long userId, Long minId, Integer courseType,
            Integer status);

    /** Purchases changed strictly after syncTime (update time) of the course types, newest change first, paged. */
    List<CoursePurchase> getCoursePurchaseList(Date syncTime, Integer status, Collection<Integer> courseTypes,
            PageDto pageDto);

    /** The next size purchases with an id above minId, changed since syncTime, by id. */
    List<CoursePurchase> getCousePurchaseListByMinId(Long minId, Date syncTime, Integer size, Integer courseType,
            Integer status);

    List<CoursePurchase> getCousePurchaseListByMinId(Long minId, Date syncTime, Integer size, Integer courseType,
            Long orgId, Integer status);

    /** Ids of the courses the org sold, the latest purchase first. */
    List<Long> getLatestdPurchaseCourseIdsList(Long orgId);
}
