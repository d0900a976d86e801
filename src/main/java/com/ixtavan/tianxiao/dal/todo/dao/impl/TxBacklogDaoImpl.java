/*
 * Runs the backlog queries against yunying.tx_backlog_list in two styles. Entity lookups are
 * assembled with the inherited SingleSqlBuilder using property names. Per-org counts, id-set
 * listing, expired-id listing and the student update are hand-written SQL run through
 * NamedParameterJdbcTemplate with a map of named parameters. The builder lookups and list() keep
 * only rows in the normal delete status, while the per-org counts, getExistOrgIds and
 * listExpiredBacklogId do not filter on delete status. Calls share no state beyond the inherited
 * template.
 */
package com.ixtavan.tianxiao.dal.todo.dao.impl;

import com.ixtavan.tianxiao.constant.OrderBy;
import com.ixtavan.tianxiao.constants.org.BizConf;
import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.todo.dao.TxBacklogDao;
import com.ixtavan.tianxiao.dal.todo.po.TxBacklog;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;
import com.ixtavan.tianxiao.util.date.DateUtil;
import com.google.common.base.Preconditions;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class TxBacklogDaoImpl extends JdbcTemplateDaoSupport<TxBacklog> implements TxBacklogDao {

    private static final Logger log = LoggerFactory.getLogger(TxBacklogDaoImpl.class);

    public TxBacklogDaoImpl() {
        super(TxBacklog.class);
    }

    /**
     * Returns unfinished, non-deleted backlogs whose remind time lies in [startTime, endTime),
     * ordered by id. A null startTime drops the lower bound, so every earlier remind time matches.
     * endTime is required, and a null endTime fails fast with IllegalArgumentException.
     */
    @Override
    public List<TxBacklog> getBacklogListByRemindTime(Date startTime, Date endTime) {
        Preconditions.checkArgument(endTime != null, "endTime can't be null");
        SingleSqlBuilder<TxBacklog> builder = createSqlBuilder();
        builder.isNotNull("remindTime");
        if(startTime != null) {
            builder.ge("remindTime", startTime);
        }
        builder.lt("remindTime", endTime);
        builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
        builder.eq("finish", BizConf.FALSE);
        builder.asc("id");
        return queryList(builder);
    }

    /**
     * Lists an org's non-deleted backlogs in one due-date bucket, paged and sorted by end time
     * ascending. The bounds come from DateUtil.getDayDiff at offsets 0, 1 and 8: bucket 0 is [day
     * 0, day 1), bucket 1 is [day 1, day 8), bucket 2 is from day 8 on, and bucket 3 is before day
     * 0. For example, called on day D with groupType 1, an item ending on D+3 matches and one
     * ending on D+8 falls into bucket 2 instead. A null txCascadeId covers the whole org.
     */
    @Override
    public List<TxBacklog> getBacklogListByGroup(Long orgId, Integer txCascadeId, Integer groupType, PageDto page,
                    String... queryProps) {
        Preconditions.checkArgument(orgId != null && orgId > 0, "orgId is illegal");
        // This range check guarantees that the switch hits one of its four cases, so no call goes
        // out without an end-time bound.
        Preconditions.checkArgument(groupType != null && groupType >= 0 && groupType <= 3, "groupType is illegal!");
        Date currentDate = DateUtil.getDayDiff(0);
        Date tomorrowDate = DateUtil.getDayDiff(1);
        Date furtherDate = DateUtil.getDayDiff(8);
        SingleSqlBuilder<TxBacklog> builder = createSqlBuilder(queryProps);
        switch (groupType) {
            case 0:
                // 今天
                builder.ge("endTime", currentDate);
                builder.lt("endTime", tomorrowDate);
                break;
            case 1:
                // 7天内
                builder.ge("endTime", tomorrowDate);
                builder.lt("endTime", furtherDate);
                break;
            case 2:
                // 7天后
                builder.ge("endTime", furtherDate);
                break;
            case 3:
                // 已过期
                builder.lt("endTime", currentDate);
                break;
        }
        builder.eq("orgId", orgId);
        if(txCascadeId != null) {
            builder.eq("cascadeId", txCascadeId);
        }
        builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
        builder.setPage(page);
        builder.asc("endTime");
        return queryList(builder);
    }
    
    /**
     * Matches the id only within the given org, so an id belonging to another org finds nothing.
     * Both ids must be positive; zero or negative values fail the same check as null.
     */
    @Override
    public TxBacklog getBacklogByIdAndOrgId(Long id, Long orgId, String... queryProps) {
        Preconditions.checkArgument(null != id && id > 0, "id can't be null");
        Preconditions.checkArgument(null != orgId && orgId > 0, "orgId can't be null");
        SingleSqlBuilder<TxBacklog> builder = createSqlBuilder(queryProps);
        builder.eq("id", id);
        builder.eq("orgId", orgId);
        builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
        return uniqueResult(builder);
    }

    /**
     * Lists non-deleted backlogs of one consulter in an org where isSys equals BizConf.TRUE. The
     * expired flag compares end time with the current moment: true keeps end times before now,
     * false keeps now and later, and null applies no end-time filter.
     */
    @Override
    public List<TxBacklog> getBacklogByConsulterIdAndOrgId(Long consulterId, Long orgId, Boolean expired, String... queryProps) {
        Preconditions.checkArgument(null != consulterId && consulterId > 0, "consulterId can't be null");
        Preconditions.checkArgument(null != orgId && orgId > 0, "orgId can't be null");
        SingleSqlBuilder<TxBacklog> builder = createSqlBuilder(queryProps);
        if(null!=expired){
            if(expired){
                builder.lt("endTime", new Date());
            }else{
                builder.ge("endTime", new Date());   
            }
        }
        builder.eq("consultUserId", consulterId);
        builder.eq("orgId", orgId);
        builder.eq("isSys", BizConf.TRUE);
        builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
        return queryList(builder);
    }
    
    /**
     * Same filters as the consulter lookup, keyed on studentId instead of consultUserId.
     */
    @Override
    public List<TxBacklog> getBacklogByStudentIdAndOrgId(Long studentId, Long orgId, Boolean expired, String... queryProps) {
        Preconditions.checkArgument(null != studentId && studentId > 0, "studentId can't be null");
        Preconditions.checkArgument(null != orgId && orgId > 0, "orgId can't be null");
        SingleSqlBuilder<TxBacklog> builder = createSqlBuilder(queryProps);
        if(null!=expired){
            if(expired){
                builder.lt("endTime", new Date());
            }else{
                builder.ge("endTime", new Date());   
            }
        }
        builder.eq("studentId", studentId);
        builder.eq("orgId", orgId);
        builder.eq("isSys", BizConf.TRUE);
        builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
        return queryList(builder);
    }

    /**
     * Counts finished backlogs per org in one grouped query. NamedParameterJdbcTemplate expands
     * the org id list into the IN placeholders, and rows of any delete status are counted.
     */
    @Override
    public Map<Long, Integer> getBacklogFinish(List<Long> TianxiaoOrgIds) {
        Map<String, Object> param = new HashMap<>();
        param.put("orgIds", TianxiaoOrgIds);
        
        String sql = "select org_id, count(id) count from yunying.tx_backlog_list where org_id in (:orgIds) and finish = 1 group by org_id";
        return getNamedJdbcTemplate().query(sql, param, new ResultSetExtractor<Map<Long,Integer>>(){

            @Override
            public Map<Long, Integer> extractData(ResultSet rs)
                    throws SQLException, DataAccessException {
                // An org with no matching rows yields no group, so its key is absent from the map;
                // callers should read a missing key as zero.
                Map<Long, Integer> countMap = new HashMap<>();
                while(rs.next()){
                    Long orgId = rs.getLong("org_id");
                    Integer count = rs.getInt("count");
                    countMap.put(orgId, count);
                }
                return countMap;
            }
        
        });
    }

    /**
     * Counts backlogs per org. The create_time window is applied only when both dates are given,
     * and BETWEEN makes it inclusive at both ends. For example, endTime day 2 00:00 still counts
     * an item created exactly at day 2 00:00. If either date is null the count covers all time.
     */
    @Override
    public Map<Long, Integer> getBacklogTotal(Date startTime, Date endTime, List<Long> TianxiaoOrgIds) {
        Map<String, Object> param = new HashMap<>();
        param.put("orgIds", TianxiaoOrgIds);
        
        String sql = "select org_id, count(id) count from yunying.tx_backlog_list where org_id in (:orgIds) ";
        if(startTime != null && endTime != null){
            param.put("startTime", startTime);
            param.put("endTime", endTime);
            sql += " and create_time between :startTime and :endTime";
        }
        sql += " group by org_id";
        return getNamedJdbcTemplate().query(sql, param, new ResultSetExtractor<Map<Long,Integer>>(){

            @Override
            public Map<Long, Integer> extractData(ResultSet rs)
                    throws SQLException, DataAccessException {
                Map<Long, Integer> countMap = new HashMap<>();
                while(rs.next()){
                    Long orgId = rs.getLong("org_id");
                    Integer count = rs.getInt("count");
                    countMap.put(orgId, count);
                }
                return countMap;
            }
        
        });
    }

    /**
     * Counts per org the backlogs whose end_time is strictly before endDate and, when startDate is
     * given, strictly after it, so both bounds are exclusive. Finish state is not checked, so
     * finished items inside the window are counted as well.
     */
    @Override
    public Map<Long, Integer> getBacklogExpired(Date startDate,Date endDate, List<Long> TianxiaoOrgIds) {
        Map<String, Object> param = new HashMap<>();
        param.put("endDate", endDate);
        param.put("orgIds", TianxiaoOrgIds);
        
        String sql = "select org_id, count(id) count from yunying.tx_backlog_list where org_id in (:orgIds) and end_time < :endDate";
        if(startDate != null){
            param.put("startDate", startDate);
            sql += " and end_time > :startDate";
        }
        sql += " group by org_id";
        return getNamedJdbcTemplate().query(sql, param, new ResultSetExtractor<Map<Long,Integer>>(){

            @Override
            public Map<Long, Integer> extractData(ResultSet rs)
                    throws SQLException, DataAccessException {
                Map<Long, Integer> countMap = new HashMap<>();
                while(rs.next()){
                    Long orgId = rs.getLong("org_id");
                    Integer count = rs.getInt("count");
                    countMap.put(orgId, count);
                }
                return countMap;
            }
        
        });
    }

    /**
     * Returns each org id that has at least one backlog row of any delete status, with duplicates
     * removed by GROUP BY.
     */
    @Override
    public List<Long> getExistOrgIds() {
        String sql = "select org_id from yunying.tx_backlog_list group by org_id";
        return getNamedJdbcTemplate().query(sql, new ResultSetExtractor<List<Long>>() {

            @Override
            public List<Long> extractData(ResultSet rs) throws SQLException, DataAccessException {
                List<Long> orgIds = new ArrayList<Long>();
                while(rs.next()){
                    Long orgId = rs.getLong("org_id");
                    orgIds.add(orgId);
                }
                return orgIds;
            }
        });
    }

    /**
     * Loads non-deleted backlogs whose id is in idList, optionally limited to end_time in
     * [minEndTime, maxEndTime), ordered and paged. An empty or null idList returns an empty list
     * without running a query, which also keeps an empty IN clause out of the SQL.
     */
    @Override
    public List<TxBacklog> list(List<Long> idList, Integer pageNum, Integer pageSize, Date minEndTime, Date maxEndTime,
                    OrderBy orderByEndTime) {
        final List<TxBacklog> list = new ArrayList<>();
        if (CollectionUtils.isEmpty(idList)) {
             return list;
        }
        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT * FROM yunying.tx_backlog_list WHERE del_status=0");
        if (CollectionUtils.isNotEmpty(idList)) {
            sql.append(" AND id IN (:idList)");
        }
        if (minEndTime != null) {
            sql.append(" AND end_time>=:minEndTime");
        }
        if (maxEndTime != null) {
            sql.append(" AND end_time<:maxEndTime");
        }
        // A null orderByEndTime adds no ORDER BY, leaving the row order to the database.
        if (orderByEndTime != null) {
            if (orderByEndTime.equals(OrderBy.ASC)) {
                sql.append(" ORDER BY end_time ASC");
            }
            if (orderByEndTime.equals(OrderBy.DESC)) {
                sql.append(" ORDER BY end_time DESC");
            }
        }
        // LIMIT is appended only when pageNum and pageSize are both positive; otherwise every
        // match is returned. For example, pageNum 3 with pageSize 20 gives offset 40, which
        // selects rows 41 to 60.
        Integer pageStart=0;
        if (pageNum != null && pageSize != null) {
            if (pageNum > 0 && pageSize > 0) {
                //mysql的limit的offset是从0开始的
                pageStart = (pageNum - 1) * pageSize;
                sql.append(" LIMIT :pageStart,:pageSize");
            }
        } 
        // Every parameter is put in the map even when its fragment was not appended, because the
        // named template binds only the names that appear in the SQL.
        Map<String, Object> params = new HashMap<>();
        params.put("idList", idList);
        params.put("pageStart", pageStart);
        params.put("pageSize", pageSize);
        params.put("minEndTime", minEndTime);
        params.put("maxEndTime", maxEndTime);
        // The mapper builds a fresh TxBacklog per row and appends it to the enclosing list, so the
        // template's own result list of 1s is discarded.
        getNamedJdbcTemplate().query(sql.toString(), params, new RowMapper<Integer>() {
            TxBacklog txBacklog = null;
            @Override
            public Integer mapRow(ResultSet rs, int rowNum) throws SQLException {
                txBacklog = new TxBacklog();
                txBacklog.setCascadeId(rs.getInt("cascade_id"));
                txBacklog.setConsultUserId(rs.getLong("consult_user_id"));
                txBacklog.setContent(rs.getString("content"));
                txBacklog.setCreateTime(rs.getTimestamp("create_time"));
                txBacklog.setDelStatus(rs.getInt("del_status"));
                txBacklog.setEndTime(rs.getTimestamp("end_time"));
                txBacklog.setFinish(rs.getInt("finish"));
                txBacklog.setId(rs.getLong("id"));
                txBacklog.setIsSys(rs.getInt("is_sys"));
                txBacklog.setOrgId(rs.getLong("org_id"));
                txBacklog.setRemindTime(rs.getTimestamp("remind_time"));
                // JDBC getLong and getInt return 0 for SQL NULL, so an unset student_id shows up
                // as 0 rather than null.
                txBacklog.setStudentId(rs.getLong("student_id"));
                txBacklog.setType(rs.getInt("type"));
                txBacklog.setUpdateTime(rs.getTimestamp("update_time"));
                list.add(txBacklog);
                return 1;
            }
        });
        return list;
    }

    /**
     * Writes studentId into every row of the consulter whose student_id is 0, leaving rows already
     * tied to a student unchanged, so repeating the call with the same arguments changes nothing
     * further. No org or delete-status condition is applied.
     */
    @Override
    public void consultConvertToStu(Long consultUserId, Long studentId) {
        NamedParameterJdbcTemplate template = getNamedJdbcTemplate();
        String sql=" UPDATE yunying.tx_backlog_list SET student_id=:studentId  WHERE student_id=0 AND consult_user_id=:consultUserId";
        Map<String,Object> params=new HashMap<>();
        params.put("consultUserId", consultUserId);
        params.put("studentId", studentId);
        template.update(sql, params);
    }

    /**
     * Collects the ids of an org's backlogs with end_time at or before expiredTime, an inclusive
     * bound unlike the strict one in getBacklogExpired, whatever their delete or finish status. As
     * in list(), the mapper fills the enclosing list and the template's result is ignored.
     */
    @Override
    public List<Long> listExpiredBacklogId(Long orgId, Date expiredTime) {
        final List<Long> list = new ArrayList<>();
        String sql=" SELECT id FROM yunying.tx_backlog_list  WHERE org_id=:orgId AND end_time<=:expiredTime";
        Map<String,Object> params=new HashMap<>();
        params.put("orgId", orgId);
        params.put("expiredTime", expiredTime);
        getNamedJdbcTemplate().query(sql.toString(), params, new RowMapper<Long>() {
            @Override
            public Long mapRow(ResultSet rs, int rowNum) throws SQLException {
                list.add(rs.getLong("id"));
                return null;
            }
        });
        return list;
    }

}
