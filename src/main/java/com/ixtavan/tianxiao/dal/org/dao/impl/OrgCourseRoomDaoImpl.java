/*
 * Reads and writes rows that link an org's courses to rooms, each carrying orgId, courseId, roomId
 * and an isDefault flag, through SingleSqlBuilder queries on the inherited JDBC support.
 * Single-course methods reject a null or non-positive id. Multi-id methods return an empty result
 * for empty input and otherwise pass the ids to a batch template that calls back with subsets.
 * Making a room the default clears the flag on the course's other rooms, which the uniqueResult
 * default lookup depends on, and two counting methods read grouped rows straight into maps.
 */
package com.ixtavan.tianxiao.dal.org.dao.impl;

import com.ixtavan.tianxiao.dal.org.dao.OrgCourseRoomDao;
import com.ixtavan.tianxiao.dal.org.po.OrgCourseRoom;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;
import com.ixtavan.tianxiao.util.collection.CollectorUtil;
import com.ixtavan.tianxiao.util.query.BatchQueryCallback;
import com.ixtavan.tianxiao.util.query.BatchQueryTemplate;
import com.ixtavan.tianxiao.util.query.ListBatchQueryTemplate;
import com.ixtavan.tianxiao.util.query.MapBatchQueryTemplate;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.stereotype.Repository;

@Repository
public class OrgCourseRoomDaoImpl extends JdbcTemplateDaoSupport<OrgCourseRoom> implements OrgCourseRoomDao {
    private static final Logger log = LoggerFactory.getLogger(OrgCourseRoomDaoImpl.class);

    public OrgCourseRoomDaoImpl() {
        super(OrgCourseRoom.class);
    }

    @Override
    public List<OrgCourseRoom> getCourseRoomList(Long orgId, Long courseId, String... queryProps) {
        // Preconditions throws IllegalArgumentException for a null, zero or negative id before any
        // SQL is built.
        Preconditions.checkArgument(orgId != null && orgId > 0, "orgId is illegal");
        Preconditions.checkArgument(courseId != null && courseId > 0, "courseId is illegal");
        SingleSqlBuilder<OrgCourseRoom> builder = createSqlBuilder(queryProps);
        builder.eq("orgId", orgId);
        builder.eq("courseId", courseId);
        // Rows come back highest id first; queryProps, when given, names the columns to select.
        builder.desc("id");
        return queryList(builder);
    }

    @Override
    public List<Long> getCourseRoomIds(Long orgId, Long courseId) {
        Preconditions.checkArgument(orgId != null && orgId > 0, "orgId is illegal");
        Preconditions.checkArgument(courseId != null && courseId > 0, "courseId is illegal");
        SingleSqlBuilder<OrgCourseRoom> builder = createSqlBuilder();
        // Selects only roomId so queryForList can map each row to a Long; the validation and order
        // match getCourseRoomList.
        builder.select("roomId");
        builder.eq("orgId", orgId);
        builder.eq("courseId", courseId);
        builder.desc("id");
        return queryForList(builder, Long.class);
    }

    @Override
    public Map<Long, List<OrgCourseRoom>> getCourseRoomMap(final Long orgId, Collection<Long> courseIds,
            final String... queryProps) {
        // orgId is checked before the empty test, so a bad orgId throws even when courseIds is
        // empty; a null or empty courseIds gives an immutable empty map.
        Preconditions.checkArgument(orgId != null && orgId > 0, "orgId is illegal");
        if(CollectionUtils.isEmpty(courseIds)) {
            return Collections.emptyMap();
        }
        // ListBatchQueryTemplate calls doQuery with subsets of courseIds, each becoming one IN
        // query scoped to orgId, and returns a single list of every row found.
        List<OrgCourseRoom> courseRooms = new ListBatchQueryTemplate().<Long, List<OrgCourseRoom>>batchQuery(courseIds, new BatchQueryCallback<Long, List<OrgCourseRoom>>(){

            @Override
            public List<OrgCourseRoom> doQuery(Collection<Long> querySet) {
                SingleSqlBuilder<OrgCourseRoom> builder = createSqlBuilder(queryProps);
                builder.eq("orgId", orgId);
                builder.in("courseId", querySet);
                return queryList(builder);
            }
            
        });
        
        // Groups rows by getCourseId, so a course with no rooms has no key at all; queryProps must
        // not leave courseId out, because the key is read from each row.
        return CollectorUtil.group(courseRooms, new Function<OrgCourseRoom, Long>() {
            @Override
            public Long apply(OrgCourseRoom input) {
                return input.getCourseId();
            }
        });
    }
    
    @Override
    public OrgCourseRoom getCourseDefaultRoom(Long orgId, Long courseId, String... queryProps) {
        Preconditions.checkArgument(orgId != null && orgId > 0, "orgId is illegal");
        Preconditions.checkArgument(courseId != null && courseId > 0, "courseId is illegal");
        SingleSqlBuilder<OrgCourseRoom> builder = createSqlBuilder(queryProps);
        builder.eq("orgId", orgId);
        builder.eq("courseId", courseId);
        // Filtering on isDefault and calling uniqueResult assumes at most one default row per
        // course, which courseDefaultRoomSet keeps when it enables a room.
        builder.eq("isDefault", true);
        return uniqueResult(builder);
    }
    
    @Override
    public List<OrgCourseRoom> getCourseDefaultRoom(final Long orgId, Collection<Long> courseIds, final String... queryProps) {
        Preconditions.checkArgument(orgId != null && orgId > 0, "orgId is illegal");
        if(CollectionUtils.isEmpty(courseIds)) {
            return Collections.emptyList();
        }
        // Returns default rows flat, not grouped; a course without a default adds no row, so
        // callers match rows by courseId.
        return new ListBatchQueryTemplate().<Long, List<OrgCourseRoom>>batchQuery(courseIds, new BatchQueryCallback<Long, List<OrgCourseRoom>>(){

            @Override
            public List<OrgCourseRoom> doQuery(Collection<Long> querySet) {
                SingleSqlBuilder<OrgCourseRoom> builder = createSqlBuilder(queryProps);
                builder.eq("orgId", orgId);
                builder.in("courseId", querySet);
                builder.eq("isDefault", true);
                return queryList(builder);
            }
            
        });
    }

    @Override
    public int delCourseRoom(Long orgId, Long courseId, Collection<Long> roomIds) {
        // The empty check runs before orgId validation, so a null or empty roomIds returns 0 with
        // a warning even for an invalid orgId.
        if (CollectionUtils.isEmpty(roomIds)) {
            log.warn("room id is empty ,skip delete course rooms");
            return 0;
        }
        Preconditions.checkArgument(orgId != null && orgId > 0, "orgId is illegal");
        SingleSqlBuilder<OrgCourseRoom> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        // With a null courseId the delete spans every course in the org: orgId 5, courseId null
        // and roomIds {7} remove each row linking room 7 to any course of org 5.
        if (courseId != null) {
            builder.eq("courseId", courseId);
        }
        builder.in("roomId", roomIds);
        return delete(builder);
    }

    @Override
    public void courseDefaultRoomSet(Long orgId, Long courseId, Long roomId, boolean enable) {
        Preconditions.checkArgument(orgId != null && orgId > 0, "orgId is illegal");
        Preconditions.checkArgument(courseId != null && courseId > 0, "courseId is illegal");
        Preconditions.checkArgument(roomId != null && roomId > 0, "roomId is illegal");
        
        Map<String, Object> updateCondition = Maps.newHashMap();
        updateCondition.put("orgId", orgId);
        updateCondition.put("courseId", courseId);
        updateCondition.put("roomId", roomId);
        OrgCourseRoom po = new OrgCourseRoom();
        po.setIsDefault(enable);
        // Writes only isDefault on the row matching org, course and room; result is the row count
        // the update reports.
        int result = update(updateCondition, po , new String[]{"isDefault"});
        // Other defaults are cleared only when enabling and a matching row was updated; disabling
        // touches just that row, so a course can be left with no default room.
        if(enable && result > 0) {
            SingleSqlBuilder<OrgCourseRoom> builder = createSqlBuilder();
            builder.eq("orgId", orgId);
            builder.eq("courseId", courseId);
            builder.ne("roomId", roomId);
            builder.eq("isDefault", true);
            updateCondition = builder.collectConditionValue();
            updateCondition.put("isDefault", false);
            // The builder's conditions and parameter map drive a hand-run UPDATE of isDefault over
            // the course's other default rows.
            String sql = builder.toUpdateSql(new String[] { "isDefault" });
            log.debug("update other to false sql:{},update params:{}", sql, updateCondition);
            getNamedJdbcTemplate().update(sql, updateCondition);
        }
    }

    @Override
    public Map<Long, Integer> getCourseRoomCount(final Long orgId, Collection<Long> courseIds) {
        // Unlike the other batch reads, this one has no orgId check; a null or empty courseIds
        // gives a new mutable HashMap.
        if(CollectionUtils.isEmpty(courseIds)){
            return Maps.newHashMap();
        }
        return new MapBatchQueryTemplate().<Long, Map<Long, Integer>>batchQuery(courseIds, new BatchQueryCallback<Long, Map<Long, Integer>>(){
            @Override
            public Map<Long, Integer> doQuery(Collection<Long> querySet) {
                // Selects courseId and count(id) aliased num, grouped by courseId; the map
                // template returns one map built from the per-subset maps.
                SingleSqlBuilder<OrgCourseRoom> builder = createSqlBuilder("courseId");
                builder.count("id", "num");
                builder.in("courseId", querySet);
                builder.eq("orgId", orgId);
                builder.group("courseId");
                final Map<Long, Integer> result = Maps.newHashMap();
                getNamedJdbcTemplate().query(builder.toSql(), builder.collectConditionValue(), new RowCallbackHandler() {
                    
                    @Override
                    public void processRow(ResultSet rs) throws SQLException {
                        // Courses with no rows never reach this callback, so they are absent
                        // rather than 0: courseIds {1,2} with three rows for course 1 and none for
                        // course 2 gives {1=3}.
                        result.put(rs.getLong("courseId"), rs.getInt("num"));
                    }
                });
                return result;
            }
        });
    }

    @Override
    public Map<Long, Integer> getOrgRoomTotal() {
        // Counts link rows, not distinct rooms, per org over the whole table with no filter; a
        // room linked to two courses of one org adds 2 to that org's count.
        String sql = "select count(1) as count,org_id from tts.org_course_room GROUP BY org_id";
        return getNamedJdbcTemplate().query(sql, new ResultSetExtractor<Map<Long, Integer>>() {

            @Override
            public Map<Long, Integer> extractData(ResultSet rs)
                    throws SQLException, DataAccessException {

                    Map<Long, Integer> map = new HashMap<>();
                    while(rs.next()){
                        Long orgId = rs.getLong("org_id");
                        Integer count = rs.getInt("count");
                        map.put(orgId, count);
                    }
                    return map;
            }
        });
    }

    @Override
    public List<Long> getcoursIdsByRoomIds(Collection<Long> roomIds) {
        if(CollectionUtils.isEmpty(roomIds)){
            return Lists.newArrayList();
        }
        // There is no org filter and no ordering: every row holding a listed roomId yields its
        // courseId, so a course linked to two listed rooms appears twice.
        BatchQueryTemplate<Long, List<Long>> queryTemplate = new ListBatchQueryTemplate();
        return queryTemplate.batchQuery(roomIds, new BatchQueryCallback<Long, List<Long>>(){
            @Override
            public List<Long> doQuery(Collection<Long> querySet) {
                SingleSqlBuilder<OrgCourseRoom> builder = createSqlBuilder("courseId");
                builder.in("roomId", querySet);
                return queryForList(builder, Long.class);
            }
        });
    }
    
}
