/*
 * Declares data access for organization student rows. Single-row lookups find a student by
 * organization and user, or by organization and mobile. List queries filter by organization and
 * search text, creation time, user ids or mobiles. Most methods take a delete-status filter, and
 * every method takes trailing queryProps that go to the query.
 */
package com.ixtavan.tianxiao.dal.org.dao;

import com.ixtavan.tianxiao.dal.org.po.OrgStudents;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Collection;
import java.util.Date;
import java.util.List;

public interface OrgStudentsDao extends CommonDao<OrgStudents> {

    OrgStudents getStudent(Long orgId, Long userId, Integer delStatus_enum, String... queryProps);

    List<OrgStudents> getStudents(Long orgId, String searchKey, Integer delStatus_enum, PageDto pageDto,
            String... queryProps);

    List<OrgStudents> getStudents(Date createTime_gt, Integer delStatus_enum, PageDto pageDto,
            String... queryProps);

    List<OrgStudents> getStudents(Long orgId, Collection<Long> userIds, Integer delStatus_enum, PageDto pageDto,
            String... queryProps);

    List<OrgStudents> getStudents(Long orgId, Collection<String> mobiles, Integer delStatus_enum, String... queryProps);

    OrgStudents getStudentByMobileAndOrgId(Long orgId, String mobile, String... queryProps);

    /**
     * Matches a student whose own mobile or parent mobile equals the given mobile, and returns the
     * most recently created match.
     */
    OrgStudents getLastStudentByMobileOrParentMobile(Long orgId, String mobile, String... queryProps);

}
