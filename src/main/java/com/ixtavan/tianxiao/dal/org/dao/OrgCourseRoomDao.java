/*
 * Declares data access for OrgCourseRoom records on top of CommonDao, mostly keyed by orgId with
 * one course id or a collection of them, including default-room reads and writes and a reverse
 * lookup from room ids.
 */
package com.ixtavan.tianxiao.dal.org.dao;

import com.ixtavan.tianxiao.dal.org.po.OrgCourseRoom;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface OrgCourseRoomDao extends CommonDao<OrgCourseRoom> {

    List<OrgCourseRoom> getCourseRoomList(Long orgId, Long courseId, String... queryProps);

    Map<Long, List<OrgCourseRoom>> getCourseRoomMap(Long orgId, Collection<Long> courseIds, String... queryProps);

    Map<Long, Integer> getCourseRoomCount(Long orgId, Collection<Long> courseIds);

    /**
     * A bare null courseId matches both this and the Collection overload, so the call fails to
     * compile.
     */
    OrgCourseRoom getCourseDefaultRoom(Long orgId, Long courseId, String... columns);

    List<OrgCourseRoom> getCourseDefaultRoom(Long orgId, Collection<Long> courseIds, String... columns);

    /**
     * enable is a primitive boolean; a null Boolean argument throws on unboxing.
     */
    void courseDefaultRoomSet(Long orgId, Long courseId, Long roomId, boolean enable);

    int delCourseRoom(Long orgId, Long courseId, Collection<Long> roomIds);

    /**
     * orgId comes before courseId, as in the other methods; both are Long, so a swap
     * compiles.
     */
    List<Long> getCourseRoomIds(Long orgId, Long courseId);

    Map<Long, Integer> getOrgRoomTotal();

    List<Long> getcoursIdsByRoomIds(Collection<Long> roomIds);

}
