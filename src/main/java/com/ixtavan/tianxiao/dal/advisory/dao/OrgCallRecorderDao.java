/*
 * Declares call-record queries over CommonDao<OrgCallRecorder>: paged record lists, record counts,
 * an aggregate count object, per-extension statistics, and single-extension totals.
 */
package com.ixtavan.tianxiao.dal.advisory.dao;

import com.ixtavan.tianxiao.dal.advisory.dao.dto.CallStatisticDto;
import com.ixtavan.tianxiao.dal.advisory.po.OrgCallRecordCount;
import com.ixtavan.tianxiao.dal.advisory.po.OrgCallRecorder;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Most queries filter by a start and end time plus one or more extensions. queryCallCountAndTime
 * instead takes a mobile and one extension and no time range.
 */
public interface OrgCallRecorderDao extends CommonDao<OrgCallRecorder> {

    /**
     * The only overload that filters by phone and a set of statuses, and it takes a single
     * extension instead of a collection.
     */
    public List<OrgCallRecorder> query(Date startTime, Date endTime, String extension, String phone, Collection<Integer> statuses, PageDto pageDto);

    public List<OrgCallRecorder> query(Date startTime, Date endTime, Collection<String> extensions, PageDto pageDto);

    /**
     * Counts rather than lists, filtering on a single status and a single process status.
     */
    public Integer queryCount(Date startTime, Date endTime, Collection<String> extensions, Integer status, Integer processStatus);

    public OrgCallRecordCount queryOrgCallRecordCount(final Date startTime, final Date endTime, final Collection<String> extensions);

    public Map<String, Object> queryCallCountAndTime(final String mobile, final String extension);

    public Map<String, CallStatisticDto> getCallStatisticDtoMapByExtensions(Date startTime, Date endTime, Collection<String> extensions);

    /**
     * This and the next two methods each return an Integer total for one extension within the time
     * range, rather than for a collection.
     */
    public Integer getOrgCallRecordCountByExtexsion(Date startTime, Date endTime, String extension);

    public Integer getOrgCallRecordTimeByExtension(Date startTime, Date endTime, String extension);

    public Integer getLengthByByExtension(Date startTime,Date endTime, String extension);
}
