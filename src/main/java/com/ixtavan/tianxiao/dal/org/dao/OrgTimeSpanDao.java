/*
 * Declares OrgTimeSpan data access: CommonDao operations plus adding and listing an org's spans,
 * bounded by java.sql.Time values.
 */
package com.ixtavan.tianxiao.dal.org.dao;

import com.ixtavan.tianxiao.dal.org.po.OrgTimeSpan;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.sql.Time;
import java.util.List;

public interface OrgTimeSpanDao extends CommonDao<OrgTimeSpan> {

    void addOrgTimeSpan(Long orgId, Time startTime, Time endTime);
    
    List<OrgTimeSpan> listOrgTimeSpan(Long orgId);
}
