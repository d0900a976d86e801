/*
 * Declares two aggregate reads over TxCourseGroupKexiao records, both bounded by a start and end
 * time, one returning totals per org id and the other per course type name.
 */
package com.ixtavan.tianxiao.dal.course.dao;

import com.ixtavan.tianxiao.dal.course.po.TxCourseGroupKexiao;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Collection;
import java.util.Date;
import java.util.List;

public interface TxCourseGroupKexiaoDao extends CommonDao<TxCourseGroupKexiao> {

    public List<TxCourseGroupKexiao> summaryKexiaoByOrgId(Collection<Long> orgIds,
            Collection<String> courseTypeNames, Date startTime, Date endTime);

    public List<TxCourseGroupKexiao> summaryKexiaoByCourseType(Collection<String> courseTypeNames,
            Collection<Long> orgIds, Date startTime, Date endTime);

}
