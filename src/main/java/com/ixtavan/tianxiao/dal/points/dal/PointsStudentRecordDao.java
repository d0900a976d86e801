/*
 * Declares read access to points records within one clientId: paged record lists filtered by user
 * or student id and operation type, per-id point sums, the newest record for a user or student,
 * and records sharing a serial value.
 */
package com.ixtavan.tianxiao.dal.points.dal;

import com.ixtavan.tianxiao.dal.points.po.PointsStudentRecord;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface PointsStudentRecordDao extends CommonDao<PointsStudentRecord> {

    public List<PointsStudentRecord> getStudentRecords(long clientId, Long doorgodUserId, Long pointsOpTypeId,
                                                       PageDto pageDto);

    public List<PointsStudentRecord> getStudentRecordsByStudentId(long clientId, Long studentId, Long pointsOpTypeId,
                                                                  PageDto pageDto);

    /**
     * Returns a map from each given id to the summed points of its records; ids with no records
     * get no entry at all rather than zero.
     */
    public Map<Long, Integer> getStudentsTotalPoints(long clientId, Collection<Long> doorGodUserIds);

    public Map<Long, Integer> getStudentsTotalPointsByStudentIds(long clientId, Collection<Long> studentIds);

    public PointsStudentRecord getLastestPointsRecord(long clientId, long doorgodUserId);

    public PointsStudentRecord getLastestPointsRecordByStudentId(long clientId, long studentId);

    public List<PointsStudentRecord> getRecordByUniqRemark(long clientId, String uniqRemark);
}
