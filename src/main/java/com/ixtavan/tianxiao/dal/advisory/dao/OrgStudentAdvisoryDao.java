/*
 * Declares queries on student advisory records over CommonDao<OrgStudentAdvisory>: filtered paged
 * lists, lookups by ids or call id, organization ids within a time range, a status update by call
 * id, batch reads from a minimum id, and per-organization advisory counts.
 */
package com.ixtavan.tianxiao.dal.advisory.dao;

import com.ixtavan.tianxiao.dal.advisory.po.OrgStudentAdvisory;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Collection;
import java.util.Date;
import java.util.List;

public interface OrgStudentAdvisoryDao extends CommonDao<OrgStudentAdvisory> {

    public List<OrgStudentAdvisory> query(Date startTime, Date endTime, Collection<Long> orgIds, Integer source,
            String mobile, Collection<Integer> status, Collection<Long> agentIds, Collection<Integer> types, PageDto pageDto);

    /**
     * Same shape as the paged query above, but with a keyword filter and no agent ids.
     */
    public List<OrgStudentAdvisory> queryUnLogin(Date startTime, Date endTime, Collection<Long> orgIds, Integer source, String keyword, Collection<Integer> status, String mobile, Collection<Integer> types, PageDto pageDto);
    
    public List<Long> query(Date startTime, Date endTime, Long orgId, String cityName);
    
    public List<OrgStudentAdvisory> query(Collection<Long> ids, PageDto pageDto, String... fields);
    
    public OrgStudentAdvisory getByCallId(Long callId);
    
    public List<Long> getOrgIds(Date startTime, Date endTime);
    
    public void updateStatusByCallId(Long callId, int status);
    
    /**
     * Bounded by a minimum id, an end time and a row limit rather than a PageDto.
     */
    public List<OrgStudentAdvisory> getAdvisoryListByMinId(final Long minId, final Date endTime, final int limit,
            final String... fields);

    /**
     * Course counts come in pairs: a Peroid method limited to a start and end date and a Total
     * method for all time.
     */
    public int getPeroidTeacherCourseAdvisory(Long orgId, Date start, Date end);

    public int getTotalTeacherCourseAdvisory(Long orgId);

    public int getPeroidOrgCourseAdvisory(Long orgId, Date start, Date end);

    public int getTotalOrgCourseAdvisory(Long orgId);

}
