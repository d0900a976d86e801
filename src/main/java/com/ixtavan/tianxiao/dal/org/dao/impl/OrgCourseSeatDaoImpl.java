/*
 * Implements the course seat queries with the shared SQL builder. Each method builds a
 * SingleSqlBuilder from equality, in, count and group conditions and runs it through the inherited
 * query helpers. The two methods that take a collection of ids pass those ids to a batch query
 * template, which hands them to a doQuery callback as querySet. getSeatMap builds on
 * getSeatsByCourseId, and the other methods stand alone.
 */
package com.ixtavan.tianxiao.dal.org.dao.impl;

import com.ixtavan.tianxiao.dal.org.dao.OrgCourseSeatDao;
import com.ixtavan.tianxiao.dal.org.po.OrgCourseSeat;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;
import com.ixtavan.tianxiao.util.collection.CollectorUtil;
import com.ixtavan.tianxiao.util.query.BatchQueryCallback;
import com.ixtavan.tianxiao.util.query.BatchQueryTemplate;
import com.ixtavan.tianxiao.util.query.ListBatchQueryTemplate;
import com.ixtavan.tianxiao.util.query.MapBatchQueryTemplate;
import com.google.common.base.Function;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Repository;

@Repository
public class OrgCourseSeatDaoImpl extends JdbcTemplateDaoSupport<OrgCourseSeat> implements OrgCourseSeatDao {

    public OrgCourseSeatDaoImpl() {
        // Passes the entity class to the generic JDBC support base.
        super(OrgCourseSeat.class);
    }

    @Override
    public List<OrgCourseSeat> getSeatsByCourseId(Long courseId, String... propes) {
        // propes names the properties to select. getSeatMap passes only userId and seatId, so that
        // call reads just those two.
        SingleSqlBuilder<OrgCourseSeat> builder = createSqlBuilder(propes);
        builder.eq("courseId", courseId);
        return queryList(builder);
    }

    /**
     * 获取userId对应的座位Id map，一次性取出，方便排课安排座位
     * @param courseId
     * @return
     */
    @Override
    public Map<Long, Integer> getSeatMap(Long courseId) {
        // Maps each userId to its seatId across the course's seat rows, not to row ids. For
        // example, rows (user 7, seat 3) and (user 9, seat 5) give {7=3, 9=5}.
        List<OrgCourseSeat> list = getSeatsByCourseId(courseId, "userId", "seatId");
        return CollectorUtil.collectMap(list, new Function<OrgCourseSeat, Long>() {

            @Override
            public Long apply(OrgCourseSeat from) {
                return from.getUserId();
            }
        }, new Function<OrgCourseSeat, Integer>() {

            @Override
            public Integer apply(OrgCourseSeat from) {
                return from.getSeatId();
            }
        });
    }

    @Override
    public List<Long> getSeatInfoIdsByCourseId(Long courseId) {
        SingleSqlBuilder<OrgCourseSeat> builder = createSqlBuilder("id");
        builder.eq("courseId", courseId);
        return queryForList(builder, Long.class);
    }

    @Override
    public List<Long> getSeatInfoIds(final Long courseId, Collection<Long> userIds) {
        BatchQueryTemplate<Long, List<Long>> batchQueryTemplate = new ListBatchQueryTemplate<>();
        return batchQueryTemplate.batchQuery(userIds, new BatchQueryCallback<Long, List<Long>>() {

            @Override
            public List<Long> doQuery(Collection<Long> querySet) {
                // Selects only the row id, limited to the fixed course and the users in this
                // querySet, so the list holds seat row ids for those users.
                SingleSqlBuilder<OrgCourseSeat> builder = createSqlBuilder("id");
                builder.eq("courseId", courseId);
                builder.in("userId", querySet);
                return queryForList(builder, Long.class);
            }
        });
    }
    
    @Override
    public Map<Long, Integer> getSeatInfoIds(Collection<Long> courseIds, final Long userId) {
        MapBatchQueryTemplate<Long, Integer> batchQueryTemplate = new MapBatchQueryTemplate<Long, Integer>();
        return batchQueryTemplate.batchQuery(courseIds, new BatchQueryCallback<Long, Map<Long, Integer>>() {

            @Override
            public Map<Long, Integer> doQuery(Collection<Long> querySet) {
                // Counts rows per course for this user, giving one row for each course where the
                // user has seats. For example, two rows in course 10 and one in course 12 give
                // {10=2, 12=1}, and courses with no rows are absent from the map.
                SingleSqlBuilder<OrgCourseSeat> builder = createSqlBuilder();
                builder.count("id");
                builder.select("courseId");
                builder.in("courseId", querySet);
                builder.eq("userId", userId);
                builder.group("courseId");
                List<Map<String, Object>> queryRes = query2ListMap(builder);
                Map<Long, Integer> result = Maps.newHashMap();
                for (Map<String, Object> res : queryRes) {
                    // Both values are cast through Number because the JDBC driver picks the boxed
                    // type of the id and count columns. The count is read under the key cnt_id.
                    result.put(((Number) res.get("courseId")).longValue(), ((Number) res.get("cnt_id")).intValue());
                }
                return result;
            }

        });
    }

    /**
     * 获取该教室布局下有几个坐位
     * @param layoutId
     * @return
     */
    @Override
    public Integer getSeatCountByLayoutId(Long layoutId) {
        // Counts seat rows by layout alone, across every course that uses that layout.
        SingleSqlBuilder<OrgCourseSeat> builder = createSqlBuilder();
        builder.eq("layoutId", layoutId);
        builder.count("id");
        return queryForObject(builder, Integer.class);
    }

    /**
     * 该座位是否占用了该教室布局的第几排第几座
     * @return
     */
    @Override
    public boolean isSeatUsed(Long courseId, Long layoutId, Integer seatNo) {
        // seatNo is matched against the seatId column, together with course and layout.
        SingleSqlBuilder<OrgCourseSeat> builder = createSqlBuilder();
        builder.eq("courseId", courseId);
        builder.eq("layoutId", layoutId);
        builder.eq("seatId", seatNo);
        
        // Loads the whole matching rows and reports true when at least one exists.
        List<OrgCourseSeat> list = queryList(builder);
        if (CollectionUtils.isNotEmpty(list)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public OrgCourseSeat getCourseSeat(Long courseId, Long userId) {
        // Finds the seat a user holds in a course by matching both course and user.
        SingleSqlBuilder<OrgCourseSeat> builder = createSqlBuilder();
        builder.eq("courseId", courseId);
        builder.eq("userId", userId);
        return uniqueResult(builder);
    }
}
