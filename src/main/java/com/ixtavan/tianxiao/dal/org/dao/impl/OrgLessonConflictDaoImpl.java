/*
 * Reads and writes lesson conflict rows in tts.org_lesson_conflict, each holding an org, a lesson,
 * a teacher and/or room, and a time span. Teacher and room lookups either count or list the rows
 * whose span overlaps a given window, and can skip one lesson's rows. Other lookups filter by
 * lists of ids, or group the rows by id within a start-time range. Writes use hand-built
 * named-parameter SQL: a generic field/condition update, a soft delete by lesson ids, and batched
 * inserts. Every read keeps only rows whose del_status is normal.
 */
package com.ixtavan.tianxiao.dal.org.dao.impl;

import com.ixtavan.tianxiao.consants.DataStatus;
import com.ixtavan.tianxiao.dal.org.dao.OrgLessonConflictDao;
import com.ixtavan.tianxiao.dal.org.po.OrgLessonConflict;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.bean.SQLOperator;
import com.ixtavan.tianxiao.sqlbuilder.bean.impl.AndExp;
import com.ixtavan.tianxiao.sqlbuilder.bean.impl.GeExp;
import com.ixtavan.tianxiao.sqlbuilder.bean.impl.GtExp;
import com.ixtavan.tianxiao.sqlbuilder.bean.impl.LeExp;
import com.ixtavan.tianxiao.sqlbuilder.bean.impl.LtExp;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;

@Repository
public class OrgLessonConflictDaoImpl extends JdbcTemplateDaoSupport<OrgLessonConflict> implements OrgLessonConflictDao {

    private static final Logger log = LoggerFactory.getLogger(OrgLessonConflictDaoImpl.class);
    /**
     * Shared prefix for update statements; callers append the set clause straight after it.
     */
    private static final String update = "update tts.org_lesson_conflict set ";
    /**
     * Ends in "where " so callers append the conditions directly.
     */
    private static final String count = "select count(id) from tts.org_lesson_conflict where ";
    /**
     * Each batch row map must supply all seven named keys listed here.
     */
    private static final String insert = "insert into tts.org_lesson_conflict (org_id,lesson_id,teacher_id,room_id,start_time,end_time,del_status) values (:orgId,:lessonId,:teacherId,:roomId,:startTime,:endTime,:delStatus)";
    /**
     * Builds "update ... set col = :col, ... where col = :col_N and ..." from the two maps and
     * returns true when at least one row changed. An empty fields or condition map throws
     * BussinessException with PARAM_ERROR, so an update without a where clause is never run.
     */
    @Override
    public boolean updateLessonConflictByCondition(Long orgId, Map<String, Object> fileds,
                                                   Map<String, Object> condition) {
        StringBuilder sb = new StringBuilder(update);
        Map<String, Object> params = Maps.newHashMap();
        if(fileds.size() > 0) {
            for(Entry<String, Object> entry : fileds.entrySet()) {
                // Each key serves as both the column name and the parameter name, and is written
                // into the SQL text as given.
                sb.append(entry.getKey() + " = :"+entry.getKey()+",");
            }
            // Drops the comma after the last assignment.
            sb.deleteCharAt(sb.length() - 1);
            params.putAll(fileds); 
            if(condition.size() > 0) {
                sb.append(" where ");
                int index = 0;
                for(Entry<String, Object> entry : condition.entrySet()) {
                    // The running-index suffix keeps condition parameters apart from same-named
                    // set parameters. For example, fields {status:1} and condition {status:0} bind
                    // :status=1 and :status_0=0. Which key gets which index follows the map's
                    // iteration order.
                    String conditionField = entry.getKey() + "_"+ index;
                    sb.append(entry.getKey() + " = :" + conditionField + " and ");
                    index ++;
                    params.put(conditionField, entry.getValue());
                }
                // Removes the final "and " (4 chars), leaving a trailing space after the last
                // condition.
                sb.delete(sb.length() - 4, sb.length()); 
                log.info("updateLessonConflictByCondition sql:" + sb.toString() + ", params:" + params);
                return this.getNamedJdbcTemplate().update(sb.toString(), params) > 0;
            }else {
                throw new BussinessException(CommonErrorCode.PARAM_ERROR, "需要传入条件字段");
            }
        }else {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "需要传入更新的字段");
        }

    }

    /**
     * Lists one teacher's active conflicts overlapping the window from startTime to endTime,
     * ordered by start_time and paged by pageDto.
     */
    @Override
    public List<OrgLessonConflict> queryTeacherLessonConflict(Long orgId, Long teacherId, Date startTime,
            Date endTime, Long lessonId, PageDto pageDto) {
        SingleSqlBuilder sqlBuilder = this.createSqlBuilder();
        sqlBuilder.eq("org_id", orgId);
        sqlBuilder.eq("teacher_id", teacherId);
        
        // The three AND pairs below are ORed together. They match a row that starts inside the
        // window, a row that ends inside it, or a row that encloses it. For a window of
        // 10:00–11:00, a row of 10:30–11:30 matches the first pair, 9:30–10:30 the second and
        // 9:00–12:00 the third. A row of 11:00–12:00 matches none, because touching an edge is not
        // an overlap.
        GeExp startGe = new GeExp("start_time", startTime, SQLOperator.GE);
        LtExp startLt = new LtExp("start_time", endTime, SQLOperator.LT);
        
        GtExp endGt = new GtExp("end_time", startTime, SQLOperator.GT);
        LeExp endLe = new LeExp("end_time", endTime, SQLOperator.LE);
        
        LtExp startLtStartTime = new LtExp("start_time", startTime, SQLOperator.LT);
        GtExp endGtEndTime = new GtExp("end_time", endTime, SQLOperator.GT);
        
        AndExp startAndExp = new AndExp(startGe,startLt);
        AndExp endAndExp = new AndExp(endGt,endLe);
        AndExp startEnd = new AndExp(startLtStartTime,endGtEndTime);
 
        sqlBuilder.or(startAndExp,endAndExp,startEnd);
        
        sqlBuilder.eq("del_status", DataStatus.NORMAL.getValue());
        // A positive lessonId leaves out that lesson's own rows; a null or non-positive id leaves
        // out nothing.
        if(lessonId != null && lessonId > 0) {
            sqlBuilder.ne("lesson_id", lessonId);
        }
        sqlBuilder.asc("start_time");
        sqlBuilder.setPage(pageDto);
        return queryList(sqlBuilder);
    }

    /**
     * Same overlap query as the teacher version, keyed on room_id.
     */
    @Override
    public List<OrgLessonConflict> queryRoomLessonConflict(Long orgId, Long roomId, Date startTime,
            Date endTime, Long lessonId, PageDto pageDto) {
        SingleSqlBuilder sqlBuilder = this.createSqlBuilder();
        sqlBuilder.eq("org_id", orgId);
        sqlBuilder.eq("room_id", roomId);
        GeExp startGe = new GeExp("start_time", startTime, SQLOperator.GE);
        LtExp startLt = new LtExp("start_time", endTime, SQLOperator.LT);
        
        GtExp endGt = new GtExp("end_time", startTime, SQLOperator.GT);
        LeExp endLe = new LeExp("end_time", endTime, SQLOperator.LE);
        
        LtExp startLtStartTime = new LtExp("start_time", startTime, SQLOperator.LT);
        GtExp endGtEndTime = new GtExp("end_time", endTime, SQLOperator.GT);
        
        AndExp startAndExp = new AndExp(startGe,startLt);
        AndExp endAndExp = new AndExp(endGt,endLe);
        AndExp startEnd = new AndExp(startLtStartTime,endGtEndTime);
        
        sqlBuilder.or(startAndExp,endAndExp,startEnd);
        sqlBuilder.eq("del_status", DataStatus.NORMAL.getValue());
        if(lessonId != null && lessonId > 0) {
            sqlBuilder.ne("lesson_id", lessonId);
        }
        sqlBuilder.asc("start_time");
        sqlBuilder.setPage(pageDto);
        return queryList(sqlBuilder);
    }

    /**
     * A null or empty teacherIds drops the teacher filter, so every active row of the org is
     * returned.
     */
    @Override
    public List<OrgLessonConflict> queryConfilctByTeacherIds(Long orgId, List<Long> teacherIds) {
        SingleSqlBuilder<OrgLessonConflict> builder = createSqlBuilder();
        builder.eq("org_id", orgId);
        if(CollectionUtils.isNotEmpty(teacherIds)) {
            builder.in("teacher_id", teacherIds);
        }
        builder.eq("del_status", DataStatus.NORMAL.getValue());
        return this.queryList(builder);
    }

    /**
     * A null or empty classRoomIds drops the room filter and returns every active row of the org.
     */
    @Override
    public List<OrgLessonConflict> queryConfilctByClassRoomIds(Long orgId, List<Long> classRoomIds) {
        SingleSqlBuilder<OrgLessonConflict> builder = createSqlBuilder();
        builder.eq("org_id", orgId);
        if(CollectionUtils.isNotEmpty(classRoomIds)) {
            builder.in("room_id", classRoomIds);
        }
        builder.eq("del_status", DataStatus.NORMAL.getValue());
        return this.queryList(builder);
    }

    /**
     * Counts with the same overlap rule as queryTeacherLessonConflict, written as raw SQL. The
     * normal del_status value is put into the text rather than bound as a parameter.
     */
    @Override
    public int queryTeacherConflictNum(Long orgId, Long teacherId, Date startTime, Date endTime, Long lessonId) {
        StringBuilder sb = new StringBuilder(count);
        sb.append(" org_id=:orgId and teacher_id=:teacherId and ((start_time >= :startTime and start_time < :endTime) or (end_time > :startTime and end_time <= :endTime) or (start_time < :startTime and end_time > :endTime))" + " and del_status=" + DataStatus.NORMAL.getValue());
        Map<String, Object> params = Maps.newHashMap();
        params.put("orgId", orgId);
        params.put("teacherId", teacherId);
        params.put("startTime", startTime);
        params.put("endTime", endTime);
        // The lessonId parameter is bound only when the clause is appended, so the two always go
        // together.
        if(lessonId != null && lessonId > 0) {
            sb.append(" and lesson_id != :lessonId ");
            params.put("lessonId", lessonId);
        }
        return this.getNamedJdbcTemplate().queryForObject(sb.toString(), params, Integer.class);
    }

    /**
     * Room version of the overlap count; its rules are those of queryTeacherConflictNum.
     */
    @Override
    public int queryRoomConflictNum(Long orgId, Long roomId, Date startTime, Date endTime, Long lessonId) {
        StringBuilder sb = new StringBuilder(count);
        sb.append(" org_id=:orgId and room_id=:roomId and ((start_time >= :startTime and start_time < :endTime) or (end_time > :startTime and end_time <= :endTime) or (start_time < :startTime and end_time > :endTime))" + " and del_status=" + DataStatus.NORMAL.getValue());
        Map<String, Object> params = Maps.newHashMap();
        params.put("orgId", orgId);
        params.put("roomId", roomId);
        params.put("startTime", startTime);
        params.put("endTime", endTime);
        if(lessonId != null && lessonId > 0) {
            sb.append(" and lesson_id != :lessonId ");
            params.put("lessonId", lessonId);
        }
        return this.getNamedJdbcTemplate().queryForObject(sb.toString(), params, Integer.class);
    }

    /**
     * Soft delete: sets del_status to DELETE on every row of the given lesson ids, in any org. The
     * named template expands the set into the IN list.
     */
    @Override
    public void updateDelStatus(Set<Object> lessonIds) {
        StringBuilder sb = new StringBuilder(update);
        sb.append(" del_status = :delStatus where lesson_id in (:lessonIds)");
        Map<String, Object> params = Maps.newHashMap();
        params.put("delStatus", DataStatus.DELETE.getValue());
        params.put("lessonIds", lessonIds);
        this.getNamedJdbcTemplate().update(sb.toString(), params);
    }

    /**
     * Inserts rows in batches of at most 10000. A null teacher or room id is stored as 0, and a
     * null delStatus as 0. An empty list inserts nothing.
     */
    @Override
    public void saveOrgLessonConflicts(List<OrgLessonConflict> lists) {
        StringBuilder sb = new StringBuilder(insert);
        List<Map<String, Object>> list = null;
        int i = 0;
        int index = 0;
        for(OrgLessonConflict conflict: lists) {
            // i is reset to 0 after each flush, so each batch starts with a fresh list.
            if(i == 0) {
                list = Lists.newArrayList();
            }
            Map<String, Object> params = Maps.newHashMap();
            params.put("orgId", conflict.getOrgId());
            params.put("teacherId", conflict.getTeacherId() == null ? 0L : conflict.getTeacherId());
            params.put("roomId", conflict.getRoomId() == null ? 0L : conflict.getRoomId());
            params.put("lessonId", conflict.getLessonId());
            params.put("startTime", conflict.getStartTime());
            params.put("endTime", conflict.getEndTime());
            params.put("delStatus", conflict.getDelStatus() == null ? 0 : conflict.getDelStatus());
            list.add(params);
            i++;
            index ++;
            // flush every 10000 rows and once more at the end
            if(i == 10000 || index == lists.size()) {
                // batchUpdate takes an array of maps. For example, 25000 rows flush at 10000 and
                // 20000, and the last 5000 flush when index reaches the list size.
                Map[] map = new Map[list.size()];
                getNamedJdbcTemplate().batchUpdate(insert, list.toArray(map));
                i = 0;
            }
        }
        
    }

    /**
     * Groups active rows by teacherId, and returns an empty map without querying when teacherIds
     * is null or empty. The time filter applies to the start time only, so a row that starts
     * before startTime but runs into the range is not returned.
     */
    @Override
    public Map<Long, List<OrgLessonConflict>> queryConfilctByTeacherIdsAndTimeRange(Long orgId, Collection<Long> teacherIds, Date startTime, Date endTime) {
     
        Map<Long, List<OrgLessonConflict>> teacherConflictMap = Maps.newHashMap();
        if(CollectionUtils.isEmpty(teacherIds)){
            return teacherConflictMap;
        }
        SingleSqlBuilder<OrgLessonConflict> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.in("teacherId", teacherIds);
        builder.between("startTime", startTime, endTime);
        builder.eq("delStatus", DataStatus.NORMAL.getValue());
        List<OrgLessonConflict> list = this.queryList(builder);
        
        // Each list keeps the query's row order; teachers with no rows get no key.
        for(OrgLessonConflict conflict:list){
            Long teacherId = conflict.getTeacherId();
            List<OrgLessonConflict> tempList = teacherConflictMap.get(teacherId);
            if(tempList==null){
                tempList = Lists.newArrayList();
                teacherConflictMap.put(teacherId, tempList);
            }
            tempList.add(conflict);
        }
        return teacherConflictMap;
    }

    /**
     * Room version of the grouping; it has the same empty-input and start-time-only rules as the
     * teacher method.
     */
    @Override
    public Map<Long, List<OrgLessonConflict>> queryConfilctByClassRoomIdsAndTimeRange(Long orgId, Collection<Long> classRoomIds,Date startTime,Date endTime) {
        Map<Long, List<OrgLessonConflict>> roomConflictMap = Maps.newHashMap();
        if(CollectionUtils.isEmpty(classRoomIds)){
            return roomConflictMap;
        }
        SingleSqlBuilder<OrgLessonConflict> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.in("roomId", classRoomIds);
        builder.between("startTime", startTime, endTime);
        builder.eq("delStatus", DataStatus.NORMAL.getValue());
        List<OrgLessonConflict> list = this.queryList(builder);
        
        for(OrgLessonConflict conflict:list){
            Long roomId = conflict.getRoomId();
            List<OrgLessonConflict> tempList = roomConflictMap.get(roomId);
            if(tempList==null){
                tempList = Lists.newArrayList();
                roomConflictMap.put(roomId, tempList);
            }
            tempList.add(conflict);
        }
        return roomConflictMap;
    }

}
