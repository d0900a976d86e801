package com.ixtavan.tianxiao.dal.org.dao;

import com.ixtavan.tianxiao.dal.org.po.OrgTeacher;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * The teachers of the orgs. status: OrgTeacherStatus (1 signed, 2 terminated); inUse: true = use status 0
 * (in use), false = 1 (paused), null = either. A null filter argument is no filter.
 */
public interface OrgTeacherDao extends CommonDao<OrgTeacher> {

    /** The first (lowest id) teacher row of the user, or null. */
    OrgTeacher getByUserId(Long userId);

    /** Same as getByUserId. */
    OrgTeacher getTeachersByUserId(Long userId);

    /** The org's teachers of these users, keyed by user id. */
    Map<Long, OrgTeacher> getMapByIds(Long orgId, Collection<Long> userIds);

    /** Paused teachers (use status 1) of the orgs that are not let go (status SIGNED). */
    List<OrgTeacher> getPausedOrgTeacherListByOrgIds(Collection<Long> orgIds);

    List<OrgTeacher> getTeacherByMobileAndOrgId(Long orgId, String mobile, Integer status);

    /** By WeChat open id (column weixin). */
    List<OrgTeacher> getTeacherByOpenIdAndOrgId(Long orgId, String openId, Integer status);

    List<OrgTeacher> getTeacherByUserIdsAndOrgId(Long orgId, Collection<Long> userIds, Integer status, Boolean inUse,
            String... props);

    /** User ids of the org's teachers with this status. */
    List<Long> getTeacherIds(Long orgId, Integer status);

    /** Teachers of any of the orgs with this mobile. */
    List<OrgTeacher> getTeachersByMobileAndOrgIds(Collection<Long> orgIds, String mobile, String... props);

    /** The org's teachers, by id, paged. */
    List<OrgTeacher> getTeachersByOrgId(Long orgId, PageDto pageDto);

    /** The next size teachers of the org with an id above lastId (null = from the start), by id. */
    List<OrgTeacher> listByLastId(Long orgId, Long lastId, Integer size, Boolean inUse, Integer status);

    /** The org's teachers with this use status and status, newest first, paged. */
    List<OrgTeacher> listByPageDto(Long orgId, Integer useStatus, Integer status, PageDto pageDto);

    /** Distinct user ids of the signed teachers of the orgs. */
    List<Long> listTeacherUserIds(Collection<Long> orgIds);

    /** The signed teachers of the orgs keyed by user id. */
    Map<Long, OrgTeacher> mapKeyUserIdVauleTeacher(Collection<Long> orgIds);

    /** Records the user as a teacher of the org in cdb.org_teacher, once. */
    void saveCdbOrgTeacher(Long userId, Long userNumber, Long orgId);
}
