/*
 * Reads and updates rows of the yunying.tx_consult_user table for the roster layer. Most methods
 * build a SingleSqlBuilder with createSqlBuilder and add filters named by TxConsultUser property.
 * These are usually orgId plus delStatus equal to DeleteStatus.NORMAL, and the builder runs
 * through queryList, uniqueResult or queryForObject. The remaining methods write named-parameter
 * SQL through getNamedJdbcTemplate. Full-row raw reads share getInstance to turn the current
 * result set row into an entity, and several map lookups fill a local map from inside a RowMapper
 * whose own return value is discarded. listConsulterUserIdsNeedToRelease selects ids by hold time,
 * and release sets cascade_id to Flag.NULL for a given id list.
 */
package com.ixtavan.tianxiao.dal.roster.dao.impl;

import com.ixtavan.tianxiao.constant.Flag;
import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.roster.constant.ConsulterStatus;
import com.ixtavan.tianxiao.dal.roster.constant.EncrollmentTypeEnum;
import com.ixtavan.tianxiao.dal.roster.dao.TxConsultUserDao;
import com.ixtavan.tianxiao.dal.roster.po.TxConsultUser;
import com.ixtavan.tianxiao.dto.query.AutoMatchQueryRequest;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.bean.Expression;
import com.ixtavan.tianxiao.sqlbuilder.bean.impl.MatchMode;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;
import com.ixtavan.tianxiao.sqlbuilder.util.Expressions;
import com.ixtavan.tianxiao.util.AutoMatchUtils;
import com.ixtavan.tianxiao.util.GenericsUtils;
import com.ixtavan.tianxiao.util.date.DateUtil;
import com.ixtavan.tianxiao.util.query.BatchQueryCallback;
import com.ixtavan.tianxiao.util.query.BatchQueryTemplate;
import com.ixtavan.tianxiao.util.query.ListBatchQueryTemplate;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class TxConsultUserDaoImpl extends JdbcTemplateDaoSupport<TxConsultUser> implements TxConsultUserDao {

    private static final Logger log = LoggerFactory.getLogger(TxConsultUserDaoImpl.class);

    /**
     * Passing the entity class lets createSqlBuilder and the query helpers translate property
     * names such as orgId or delStatus into columns of the mapped table.
     */
    public TxConsultUserDaoImpl() {
        super(TxConsultUser.class);
    }

    @Override
    public List<TxConsultUser> lookByUserId(final Long orgId, final Long useId, final String... queryProp) {
        // A null or zero user id returns an immutable empty list without touching the database, so
        // callers must not add to the result.
        if(useId == null || useId == 0) {
            return Collections.emptyList();
        }

        // queryProp limits the selected properties; with none given, the builder's default column
        // set is used. Results are scoped to one org and to rows not soft-deleted.
        SingleSqlBuilder<TxConsultUser> builder = createSqlBuilder(queryProp);
        builder.eq("userId", useId);
        builder.eq("orgId", orgId);
        builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
        return queryList(builder);
    }

    @Override
    public List<TxConsultUser> lookByStudentId(final Long orgId, final Long studentId, final String... queryProp) {
        // Same zero/null guard as lookByUserId; rows are returned newest createTime first, so
        // element 0 is the most recently created clue for that student.
        if(studentId == null || studentId == 0) {
            return Collections.emptyList();
        }

        SingleSqlBuilder<TxConsultUser> builder = createSqlBuilder(queryProp);
        builder.eq("studentId", studentId);
        builder.eq("orgId", orgId);
        builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
        builder.desc("createTime");
        return queryList(builder);
    }


    @Override
    public List<TxConsultUser> lookByMobile(final Long orgId, final String mobile, final String... queryProp) {
        // Blank covers null, empty and whitespace-only mobiles, all of which short-circuit to an
        // empty list. Matches sort by descending id, so the newest row comes first.
        if(StringUtils.isBlank(mobile)) {
            return Collections.emptyList();
        }

        SingleSqlBuilder<TxConsultUser> builder = createSqlBuilder(queryProp);
        builder.eq("mobile", mobile);
        builder.eq("orgId", orgId);
        builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
        builder.desc("id");
        return queryList(builder);
    }

    @Override
    public List<TxConsultUser> lookByWeixinOpenId(Long orgId, String weixinOpenId, String... queryProp) {
        // A blank open id returns an empty list, and no ordering is applied, so the order of
        // several matches is whatever the database returns.
        if(StringUtils.isBlank(weixinOpenId)) {
            return Collections.emptyList();
        }

        SingleSqlBuilder<TxConsultUser> builder = createSqlBuilder(queryProp);
        builder.eq("weixinOpenId", weixinOpenId);
        builder.eq("orgId", orgId);
        builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
        return queryList(builder);
    }

    @Override
    public List<TxConsultUser> lookByMobiles(final Long orgId, final Collection<String> mobiles,
                                                         final String... queryProp) {
        // An empty or null collection skips querying. Otherwise ListBatchQueryTemplate calls
        // doQuery with querySet collections drawn from mobiles, and its result list is returned.
        if(CollectionUtils.isEmpty(mobiles)) {
            return Collections.emptyList();
        }

        return new ListBatchQueryTemplate().<String, List<TxConsultUser>>batchQuery(mobiles, new BatchQueryCallback<String, List<TxConsultUser>>() {
            @Override
            public List<TxConsultUser> doQuery(Collection<String> querySet) {
                // A fresh builder per doQuery call keeps one subset's IN list from carrying into
                // the next call; the org and delete-status filters are repeated each time.
                SingleSqlBuilder<TxConsultUser> builder = createSqlBuilder(queryProp);
                builder.in("mobile", querySet);
                builder.eq("orgId", orgId);
                builder.eq("delStatus", DeleteStatus.NORMAL.getValue());

                return queryList(builder);
            }});
    }

    @Override
    public List<TxConsultUser> lookByWeixinOpenIds(final Long orgId, final Collection<String> weixinOpenIds, final String... queryProp) {
        // Same batching pattern as lookByMobiles, keyed on weixinOpenId instead of mobile.
        if(CollectionUtils.isEmpty(weixinOpenIds)) {
            return Collections.emptyList();
        }

        return new ListBatchQueryTemplate().<String, List<TxConsultUser>>batchQuery(weixinOpenIds, new BatchQueryCallback<String, List<TxConsultUser>>() {
            @Override
            public List<TxConsultUser> doQuery(Collection<String> querySet) {
                SingleSqlBuilder<TxConsultUser> builder = createSqlBuilder(queryProp);
                builder.in("weixinOpenId", querySet);
                builder.eq("orgId", orgId);
                builder.eq("delStatus", DeleteStatus.NORMAL.getValue());

                return queryList(builder);
            }});
    }

    /**
     * 先某一级联中的家长进行搜索
     */
    @Override
    public List<TxConsultUser> search(Integer type, String key, Long orgId, Integer casCadeId, Integer intensionLevel, Collection<Integer> consultSources, Date startTime, Date endTime, PageDto page, String... queryProp){
        // orgId must be positive and type must be null, 0 or 1; anything else throws
        // IllegalArgumentException before a builder is created.
        Preconditions.checkArgument(orgId != null && orgId > 0, "orgId is illegal");
        Preconditions.checkArgument(type == null || (type != null && (type == 0 || type == 1)), "type is illegal");

        SingleSqlBuilder<TxConsultUser> builder = createSqlBuilder(queryProp);
        // 0:未转化    1：已转化
        if(type != null) {
            if(0 == type) {
                // Type 0 keeps rows whose studentId is exactly 0, and type 1 keeps rows whose
                // studentId is above 0. A null type applies neither filter.
                builder.eq("studentId", 0);
            } else if(1 == type) {
                builder.gt("studentId", 0);
            }
        }
        // 姓名、昵称、微信昵称、手机号
        if(StringUtils.isNoneBlank(key)) {
            // The LIKE conditions are OR-ed into a single expression and added as one condition,
            // so the keyword may match any of the listed fields while the other filters still AND
            // with it.
            Expression exp = Expressions.like("name", key, MatchMode.ANYWHERE);
            exp = Expressions.or(exp, Expressions.like("nickName", key, MatchMode.ANYWHERE));
            exp = Expressions.or(exp, Expressions.like("weixinNickName", key, MatchMode.ANYWHERE));

            // The mobile column is searched only for all-digit keys. For example, "138" also
            // matches mobiles containing 138, while "Li" or "+86" does not, because isNumeric
            // rejects letters and signs.
            if(StringUtils.isNumeric(key)) {
                exp = Expressions.or(exp, Expressions.like("mobile", key, MatchMode.ANYWHERE));
            }

            builder.add(exp);
        }

        if(intensionLevel != null) builder.eq("intensionLevel", intensionLevel);
        if(CollectionUtils.isNotEmpty(consultSources)) builder.in("consultSource", consultSources);
        // The time window is half-open: createTime >= startTime and < endTime. Either bound may be
        // null to leave that side open.
        if(startTime != null) builder.ge("createTime", startTime);
        if(endTime != null) builder.lt("createTime", endTime);
        if(casCadeId != null) builder.eq("cascadeId", casCadeId); 
        builder.eq("orgId", orgId);
        builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
        // Paging is applied after all filters, and the descending createTime order puts the newest
        // clues on page one. The generated SQL is logged at info level on every call.
        builder.setPage(page);
        builder.desc("createTime");

        log.info("SQL is : ======== {}", builder.toSql());
        return queryList(builder);
    }

    /**
     * 通过idMin和dateMin获取按orgConsultUser表中记录按createTime正序排列的MaxSize条记录
     */
    @Override
    public List<TxConsultUser> getOrgConsultUserListByMinId(Long minId, Date lastDate, int maxSize, String... queryProps) {
        // maxSize must be positive. When minId is null or 0 the cursor is createTime > lastDate,
        // otherwise id > minId. If both are missing, IllegalArgumentException is thrown.
        Preconditions.checkArgument(maxSize > 0, "maxSize is illegal");

        SingleSqlBuilder<TxConsultUser> builder = createSqlBuilder(queryProps);
        if (minId == null || minId == 0) {
            if (lastDate != null) {
                builder.gt("createTime", lastDate);
            } else {
                throw new IllegalArgumentException("must have minId or lastDate");
            }
        } else {
            // When minId is set, lastDate is ignored entirely. For example, minId 500 with any
            // lastDate selects only rows with id > 500.
            builder.gt("id", minId);
        }

        builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
        // Rows are ordered by createTime ascending and capped at maxSize, across all orgs.
        builder.asc("createTime");
        builder.setMaxSize(maxSize);

        return queryList(builder);
    }

    /**
     * 获取updateTime在lastDate之后的记录，按updateTime正序排列，最多maxSize条
     */
    @Override
    public List<TxConsultUser> getOrgConsultUserListByUpdateTime(Long minId, Date lastDate, int maxSize,
            String... queryProps) {
        // The cursor is updateTime strictly after lastDate, sorted ascending and capped at maxSize
        // across all orgs. The last row's updateTime can serve as the next lastDate.
        Preconditions.checkArgument(maxSize > 0, "maxSize is illegal");

        SingleSqlBuilder<TxConsultUser> builder = createSqlBuilder(queryProps);

        builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
        builder.gt("updateTime", lastDate);
        builder.asc("updateTime");
        builder.setMaxSize(maxSize);

        return queryList(builder);
    }

    @Override
    public Map<String,TxConsultUser> mapKeyOpenIdValueId(Integer orgId , List<String> openIdList) {
        // The map is filled as a side effect of mapRow; the Integer list that query builds from
        // the returned 1s is thrown away.
        final Map<String,TxConsultUser> map = new HashMap();
        // Only live rows of the org whose open id is in openIdList are read; an open id with
        // several rows keeps the last one mapped.
        String sql = "SELECT * FROM yunying.tx_consult_user WHERE org_id=:orgId AND weixin_open_id IN(:openIdList) AND del_status=0";
        NamedParameterJdbcTemplate template = getNamedJdbcTemplate();
        Map<String,Object> params = new HashMap();
        params.put("orgId",orgId);
        params.put("openIdList",openIdList);
        template.query(sql,params,new RowMapper<Integer>() {
            @Override
            public Integer mapRow(ResultSet rs, int rowNum) throws SQLException {
                // Only id, is_consulter, user_id, org_id, is_invalid, kefu_id, mobile and name are
                // set; every other field of the returned entities is left at its default.
                TxConsultUser user = new TxConsultUser();
                user.setId(rs.getLong("id"));
                user.setIsConsulter(rs.getInt("is_consulter"));
                user.setUserId(rs.getLong("user_id"));
                user.setOrgId(rs.getLong("org_id"));
                user.setUserId(rs.getLong("user_id"));
                user.setIsInvalid(rs.getInt("is_invalid"));
                user.setKefuId(rs.getLong("kefu_id"));
                user.setMobile(rs.getString("mobile"));
                user.setName(rs.getString("name"));
                map.put(rs.getString("weixin_open_id"),user);
                return 1;
            }
        });
        return map;
    }

    @Override
    public List<TxConsultUser> getConsultUserByRemindTime(Date startTime) {
        // Selects rows whose nextRemindTime lies strictly between startTime and the current time,
        // across all orgs, reading only id, orgId, userId, name and nickName.
        SingleSqlBuilder<TxConsultUser> builder = createSqlBuilder("id", "orgId", "userId", "name", "nickName");
        builder.lt("nextRemindTime", new Date());
        builder.gt("nextRemindTime", startTime);
        builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
        return queryList(builder);
    }

    @Override
    public List<TxConsultUser> getConsultUserByRemindTime(Date startTime, Date endTime) {
        SingleSqlBuilder<TxConsultUser> builder = createSqlBuilder("id", "orgId", "userId", "name", "nickName");
        // Unlike the one-argument overload, the window here is half-open: startTime inclusive and
        // endTime exclusive.
        builder.lt("nextRemindTime", endTime);
        builder.ge("nextRemindTime", startTime);
        builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
        return queryList(builder);
    }

    @Override
    public TxConsultUser getOrgConsultUser(Long orgId, Long id) {
        // No property list is passed, so the full default column set is read. A row from another
        // org or one soft-deleted yields the uniqueResult answer for no match.
        SingleSqlBuilder<TxConsultUser> builder = createSqlBuilder();

        builder.eq("id", id);
        builder.eq("orgId", orgId);
        builder.eq("delStatus", DeleteStatus.NORMAL.getValue());

        return uniqueResult(builder);
    }

    @Override
	public List<TxConsultUser> searchHasMobileConsulter(PageDto pageDto, String format, String value) {
		SingleSqlBuilder<TxConsultUser> builder =  createSqlBuilder();
		// Keeps rows with a non-empty mobile whose birthday satisfies the builder's dateformat
		// condition for the given format and value, across all orgs.
		builder.ne("mobile", "");
		builder.dateformat("birthday", format, value);
		builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
		// Grouping by mobile yields one row per distinct mobile, so clues sharing a phone number
		// appear once per page.
		builder.group("mobile");
		builder.setPage(pageDto);
		return queryList(builder);
	}
    
    @Override
    public List<TxConsultUser> lookByParams(Long orgId,String weixinOpenId,String... queryProp){
        // No blank check on weixinOpenId here, unlike lookByWeixinOpenId. Matches come newest
        // createTime first.
        SingleSqlBuilder<TxConsultUser> builder = createSqlBuilder(queryProp);
        builder.eq("orgId", orgId);
        builder.eq("weixinOpenId", weixinOpenId);
        builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
        builder.desc("createTime");
        return queryList(builder);
    }
    
    @Override
    public TxConsultUser lookByParams(Long orgId,String mobile,String weixinOpenId,String... queryProp){
        // All three of orgId, mobile and weixinOpenId must match on a live row, and the result
        // comes from uniqueResult rather than a list.
        SingleSqlBuilder<TxConsultUser> builder = createSqlBuilder(queryProp);
        builder.eq("orgId", orgId);
        builder.eq("mobile",mobile);
        builder.eq("weixinOpenId", weixinOpenId);
        builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
        return uniqueResult(builder);
    }

    @Override
    public List<TxConsultUser> searchConsultByCustomParam(long orgId, AutoMatchQueryRequest params,
                                                          Integer cascadeId, Integer isInvalid, List<Long> inConsultUserIds, List<Long> notInConsultUserIds, PageDto pageDto) {
        SingleSqlBuilder<TxConsultUser> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
        // studentId <= 0 restricts the search to rows not linked to a student, and isConsulter is
        // later fixed to Flag.TRUE.
        builder.le("studentId", 0);
        log.debug("AutoMatchQueryRequest clue=={}", params);
        // With a null request the rows are ordered by descending id; any non-null request is
        // handed, with the builder, to AutoMatchUtils.wrap.
        if (params == null && (params == null || params.getPropName() == null || params.getPropName().equals("tag"))) {
            builder.desc("id");
        } else {
            AutoMatchUtils.wrap(builder, params);
        }
        // 筛选条件，级联id
        // 级联id为-2，表示筛选公海
        if(cascadeId != null) {
            if(cascadeId == -2)
                builder.eq("cascadeId", Flag.NULL.getInt());//查询出公海的数据
            else
                builder.eq("cascadeId", cascadeId);
        }
        // 筛选条件，是否为无效线索
        if(isInvalid != null) {
            builder.eq("isInvalid", isInvalid);
        }
        // 只查询指定的线索
        if (inConsultUserIds != null && inConsultUserIds.size() > 0) {
            // Both the include and the exclude lists are optional. When both are given, an id must
            // appear in the first and not in the second.
            builder.in("id", inConsultUserIds);
        }
        // 排除指定的线索
        if (notInConsultUserIds != null && notInConsultUserIds.size() > 0) {
            builder.notin("id", notInConsultUserIds);
        }
        // Without a pageDto, no paging is set and every matching row is returned.
        if(pageDto != null) builder.setPage(pageDto);

        //只查询求学的
        builder.eq("isConsulter", Flag.TRUE.getInt());

        // The SQL and collected condition values are logged at debug level before the query runs.
        log.debug("searchConsultByCustomParam :builder sql = {},param={}", builder.toSql(), builder.collectConditionValue());
        return queryList(builder);
    }

    @Override
    public void refreshConsultUser(Long orgId, Long id) {
        // Soft-deletes every clue of the org whose id is greater than the given id; the row with
        // that id itself is kept.
        StringBuilder sb = new StringBuilder("update yunying.tx_consult_user set del_status =1 where id > :id and  org_id = :orgId");
        java.util.Map param = Maps.newHashMap();
        param.put("orgId", orgId);
        param.put("id", id);
        this.getNamedJdbcTemplate().update(sb.toString(), param);
    }

    @Override
    public Map<Long, Integer> getConsultUserTotal(Date startDate, Date endDate, List<Long> TianxiaoOrgIds) {

        Map<String, Object> param = new HashMap<String,Object>();
        param.put("orgIds", TianxiaoOrgIds);

        // Counts every row per org in orgIds, deleted ones included, since there is no del_status
        // condition.
        String sql = "select org_id, count(id) count from yunying.tx_consult_user where org_id in (:orgIds)";

        // The date filter is added only when both dates are present, and BETWEEN includes both
        // ends. If either is null, all rows of each org are counted.
        if(startDate != null && endDate != null){
            sql = sql + " and create_time between :startDate and :endDate ";
            param.put("endDate", endDate);
            param.put("startDate", startDate);
        }

        sql = sql + "group by org_id";


        // Orgs with no matching rows are simply absent from the returned map rather than mapped to
        // 0.
        return this.getNamedJdbcTemplate().query(sql, param, new ResultSetExtractor<Map<Long, Integer>>() {
            @Override
            public Map<Long, Integer> extractData(ResultSet rs) throws SQLException, DataAccessException {
                Map<Long, Integer> map = new HashMap<Long, Integer>();
                while (rs.next()) {
                    Long orgId = rs.getLong("org_id");
                    Integer count = rs.getInt("count");
                    map.put(orgId, count);
                }
                return map;
            }
        });
    }

	@Override
	public Map<Long, TxConsultUser> getConsultUserByIds(Long orgId, Collection<Long> ids, Integer deleteStatus) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("ids", ids);
		StringBuilder sb = new StringBuilder();
		 
		// Each optional filter appends its own clause and parameter together, so a null orgId
		// spans all orgs and a null deleteStatus returns rows of any delete status.
		sb.append("select * from yunying.tx_consult_user where id in (:ids) ");
 		if (orgId != null) {
			param.put("orgId", orgId);
			sb.append(" and org_id = :orgId ");
		}
		if (deleteStatus != null) {
			param.put("deleteStatus", deleteStatus);
			sb.append(" and del_status = :deleteStatus ");
		}
 		return this.getNamedJdbcTemplate().query(sb.toString(), param, new ResultSetExtractor<Map<Long, TxConsultUser>>() {
			@Override
			public Map<Long, TxConsultUser> extractData(ResultSet rs) throws SQLException, DataAccessException {
				// Keys are the row id and values come from getInstance. Because ids are unique,
				// each key appears at most once.
				Map<Long, TxConsultUser> map = new HashMap<Long, TxConsultUser>();
				while (rs.next()) {
					Long consultId = rs.getLong("id");
					TxConsultUser TxConsultUser = getInstance(rs);
					map.put(consultId, TxConsultUser);
				}
				return map;
			}
		});
	}

    
    /**
     * Builds a full entity from the current row by column name, so the query must select every
     * listed column, or getXxx throws SQLException. JDBC getLong and getInt give 0 for SQL NULL,
     * while getTimestamp and getString give null.
     */
    private TxConsultUser getInstance(ResultSet rs) throws SQLException {
        TxConsultUser txConsultUser = new TxConsultUser();
        txConsultUser.setId(rs.getLong("id"));
        txConsultUser.setOrgId(rs.getLong("org_id"));
        txConsultUser.setUserId(rs.getLong("user_id"));
        txConsultUser.setStudentId(rs.getLong("student_id"));
        txConsultUser.setName(rs.getString("name"));
        txConsultUser.setNickName(rs.getString("nick_name"));
        txConsultUser.setSchool(rs.getString("school"));
        txConsultUser.setMobile(rs.getString("mobile"));
        txConsultUser.setWeixin(rs.getString("weixin"));
        txConsultUser.setWeixinOpenId(rs.getString("weixin_open_id"));
        txConsultUser.setWeixinAppId(rs.getString("weixin_app_id"));
        txConsultUser.setConsultSource(rs.getInt("consult_source"));
        txConsultUser.setConsultStatus(rs.getInt("consult_status"));
        txConsultUser.setPortrait(rs.getString("portrait"));
        txConsultUser.setPinyin(rs.getString("pinyin"));
        txConsultUser.setIsConsulter(rs.getInt("is_consulter"));
        txConsultUser.setIntensionLevel(rs.getInt("intension_level"));
        txConsultUser.setNextRemindTime(rs.getTimestamp("next_remind_time"));
        txConsultUser.setFinallyHoldTime(rs.getTimestamp("finally_hold_time"));
        txConsultUser.setLastRemindTime(rs.getTimestamp("last_remind_time"));
        txConsultUser.setCreateTime(rs.getTimestamp("create_time"));
        txConsultUser.setQq(rs.getString("qq"));
        txConsultUser.setMail(rs.getString("mail"));
        txConsultUser.setRelatives(rs.getInt("relatives"));
        txConsultUser.setSex(rs.getInt("sex"));
        txConsultUser.setParentName(rs.getString("parent_name"));
        txConsultUser.setParentMobile(rs.getString("parent_mobile"));
        txConsultUser.setAddress(rs.getString("address"));
        txConsultUser.setStudentId(rs.getLong("student_id"));
        txConsultUser.setDegreeClass(rs.getString("degree_class"));
        txConsultUser.setBirthday(rs.getTimestamp("birthday"));
        txConsultUser.setCascadeId(rs.getLong("cascade_id"));
        txConsultUser.setFatherOccupation(rs.getString("father_occupation"));
        txConsultUser.setMatherOccupation(rs.getString("mather_occupation"));
        txConsultUser.setAreaId(rs.getLong("area_id"));
        txConsultUser.setLongitude(rs.getString("longitude"));
        txConsultUser.setLatitude(rs.getString("latitude"));
        txConsultUser.setIsInvalid(rs.getInt("is_invalid"));
        return txConsultUser;
    }
    
    @Override
	public Map<Long, Long> getUserIdMapByIds(Long orgId, Set<Long> ids) {
		Map<String,Object> param  = new HashMap<String,Object>();
		param.put("ids", ids);
		param.put("orgId", orgId);
		// Only live rows of the org that carry a non-zero user_id are returned, so ids without a
		// bound user are missing from the map rather than mapped to 0.
		String sql = "select * from yunying.tx_consult_user where id in (:ids) and del_status = 0 and org_id = :orgId and user_id != 0";
		return this.getNamedJdbcTemplate().query(sql, param, new ResultSetExtractor<Map<Long, Long>>() {

			@Override
			public Map<Long, Long> extractData(ResultSet rs) throws SQLException, DataAccessException {
				Map<Long,Long> map = new HashMap<Long , Long>();
				while(rs.next()) {
					Long consultId = rs.getLong("id");
					Long userId = rs.getLong("user_id");
					map.put(consultId, userId);
				}
				return map;
			}
		});
	}

	@Override
	public Integer statisticTotalConsultByCondition(Long orgId, Integer isConsulter, List<Integer> followStatuss,
			List<Integer> intentionLevels, Date startTime, Date endTime) {
		SingleSqlBuilder<TxConsultUser> builder = createSqlBuilder();
		// The count covers live rows with the given isConsulter and org, optionally narrowed by
		// status lists.
		builder.count("id");
		builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
		builder.eq("isConsulter", isConsulter);
		builder.eq("orgId", orgId);
		if (GenericsUtils.notNullAndEmpty(followStatuss)) {
			builder.in("consultStatus", followStatuss);
		}
		if (GenericsUtils.notNullAndEmpty(intentionLevels)) {
			builder.in("intensionLevel", intentionLevels);
		}
		// The range is added only when startTime is present, and endTime is then used as the
		// exclusive upper bound alongside it.
		if (GenericsUtils.notNullAndEmpty(startTime)) {
			builder.ge("createTime", startTime);
			builder.lt("createTime", endTime);
		}
		log.info("build = {}",builder);
		Integer totalconsultUserNum = queryForObject(builder, Integer.class);
		return totalconsultUserNum;
	}

	@Override
	public List<TxConsultUser> searchConsultUsersByCondition(final Long orgId, Integer isConsulter, List<Integer> followStatuss,
			List<Integer> intentionLevels, Date startTime, Date endTime, Integer start, Integer limit) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("isConsulter", isConsulter);
		param.put("orgId", orgId);
		// This raw-SQL listing uses the same filters as statisticTotalConsultByCondition, so a
		// count from that method can serve as the total for these pages.
		String sql = "select * from yunying.tx_consult_user where is_consulter = :isConsulter and del_status = 0 and org_id = :orgId ";
		if (GenericsUtils.notNullAndEmpty(followStatuss)) {
			sql += ("and consult_status in (:followStatuss) ");
			param.put("followStatuss", followStatuss);
		}
		if (GenericsUtils.notNullAndEmpty(intentionLevels)) {
			sql += ("and intension_level in (:intentionLevels)");
			param.put("intentionLevels", intentionLevels);
		}
		if (GenericsUtils.notNullAndEmpty(startTime)) {
			sql += (" and create_time >= :startTime and create_time < :endTime ");
			param.put("startTime", startTime);
			param.put("endTime", endTime);
		}
		// start is the row offset and limit is the page size for MySQL's LIMIT offset, count.
		// Without start, every matching row is returned.
		if (GenericsUtils.notNullAndEmpty(start)) {
			sql += "limit :start, :limit";
			param.put("start", start);
			param.put("limit", limit);
		}
		return this.getNamedJdbcTemplate().query(sql, param, new ResultSetExtractor<List<TxConsultUser>>() {

			@Override
			public List<TxConsultUser> extractData(ResultSet rs) throws SQLException, DataAccessException {
				List<TxConsultUser> list = new ArrayList<TxConsultUser>();
				while (rs.next()) {
					TxConsultUser txConsultUsr = getInstance(rs);
					// Every mapped row is logged at info level, so large results produce one log
					// line per row.
					log.info("txConsultUsr param:{}", txConsultUsr);
					list.add(txConsultUsr);
				}
				return list;
			}

		});
	}
	
	@Override
	public TxConsultUser getOrgConsultUser(Long id) {
		// Looks up by id alone, with no org or delete-status filter, so soft-deleted rows are
		// returned too.
		SingleSqlBuilder<TxConsultUser> builder = createSqlBuilder();

		builder.eq("id", id);

		return uniqueResult(builder);
	}

	@Override
	public Integer countConsulter(Long orgId, Long cascadeId) {
		SingleSqlBuilder<TxConsultUser> builder = createSqlBuilder();

		builder.count("id");
		builder.eq("orgId", orgId);
		builder.eq("cascadeId", cascadeId);
		builder.eq("studentId", 0);
		builder.eq("isConsulter", Flag.TRUE.getInt());
		builder.eq("delStatus", DeleteStatus.NORMAL.getValue());

		// The null check turns a missing count into 0, so callers always receive a number.
		Integer count = queryForObject(builder, Integer.class);
		return count != null ? count : 0;
	}

	@Override
	public List<TxConsultUser> getPageTxConsultUsersByIds(Collection<Long> ids, PageDto pageDto) {				
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("consultIds", ids);
		// Ids are matched regardless of org or delete status, and no ORDER BY is given.
		String sql = "select * from yunying.tx_consult_user where id in (:consultIds) ";

		if(GenericsUtils.notNullAndEmpty(pageDto)) {
			// The offset is derived from a 1-based page number. For example, pageNum 3 with
			// pageSize 20 gives start 40 and limit 20, that is rows 41 to 60.
			int start = (pageDto.getPageNum() - 1) * pageDto.getPageSize();
			int limit = pageDto.getPageSize();
			sql += "limit :start, :limit";
			param.put("start", start);
			param.put("limit", limit);
		}

		 return this.getNamedJdbcTemplate().query(sql, param, new ResultSetExtractor<List<TxConsultUser>>() {
			@Override
			public List<TxConsultUser> extractData(ResultSet rs) throws SQLException, DataAccessException {
				List<TxConsultUser> list = new ArrayList<TxConsultUser>();				
				while (rs.next()) {
					TxConsultUser txConsultUsr = getInstance(rs);
					log.info("txConsultUsr param:{}", txConsultUsr);
					list.add(txConsultUsr);
				}
				return list;
			}
			
		});		
	}

	@Override
	public List<TxConsultUser> getPageTxConsultUserByStudentIds(final Long orgId, Collection<Long> studentIds,
			final PageDto pageDto) {
		// An empty collection returns a new mutable list and logs a warning; a null collection is
		// not guarded.
		if (studentIds.isEmpty()) {
			log.warn("user ids is empty.");
            return Lists.newArrayList();
        }

        BatchQueryTemplate<Long, List<TxConsultUser>> queryTemplate = new ListBatchQueryTemplate();
        
        List<TxConsultUser> txConsultUsers = queryTemplate.batchQuery(studentIds, new BatchQueryCallback<Long, List<TxConsultUser>>() {
            @Override
            public List<TxConsultUser> doQuery(Collection<Long> querySet) {
                SingleSqlBuilder<TxConsultUser> builder = createSqlBuilder();

                builder.in("studentId", querySet);
                builder.eq("orgId", orgId);
                builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
                
        		// Paging is applied once, after the rows of all subsets are merged.

                return queryList(builder);
            }
        });
        // Paging happens in memory after the batches are merged. The count becomes the full merged
        // size, and the slice is copied so it no longer depends on the merged list.
        if (pageDto != null) {
            pageDto.setCount(txConsultUsers.size());
            // Both bounds are clamped to the list size. For example, with 25 rows, firstNum 20 and
            // pageSize 10 gives from 20 and to 25, so 5 rows, while firstNum 30 gives an empty
            // page.
            int from = Math.min(pageDto.firstNum(), txConsultUsers.size());
            int to = Math.min(from + pageDto.getPageSize(), txConsultUsers.size());
            txConsultUsers = new ArrayList<TxConsultUser>(txConsultUsers.subList(from, to));
            pageDto.setCurPageCount(txConsultUsers.size());
        }
        return txConsultUsers;
	}
	
	@Override
	public List<TxConsultUser> batchTxConsultUserByIds(Collection<Long> ids, Integer delStatus, Integer status) {
		SingleSqlBuilder<TxConsultUser> builder = createSqlBuilder();
		builder.in("id", ids);
		// Any non-null, non-empty delStatus argument restricts to DeleteStatus.NORMAL whatever its
		// value, and a null one applies no delete filter.
		if (GenericsUtils.notNullAndEmpty(delStatus)) {
			builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
		}
		// Only when status equals the EncrollmentTypeEnum.ZIXUN value are rows limited to
		// isConsulter equal to ConsulterStatus.NOT.
		if (status != null && status == EncrollmentTypeEnum.ZIXUN.getValue()) {
			builder.eq("isConsulter", ConsulterStatus.NOT.getValue());
		}
		return queryList(builder);
	}

	@Override
	public List<Long> listConsulterUserIdsNeedToRelease(Date releaseTime) {
		Map<String,Object> param = new HashMap<String,Object>();
		// The lower bound comes from DateUtil.getDiffDateTime(releaseTime, -2), and
		// finally_hold_time must fall between it and releaseTime, inclusive.
		param.put("yesterdayTime", DateUtil.getDiffDateTime(releaseTime, -2));
		param.put("releaseTime",releaseTime);
		param.put("cascadeId", Flag.NULL.getInt());
		param.put("delStatus", DeleteStatus.NORMAL.getValue());
		// Candidates must be live, not linked to a student, have is_consulter above 0, and not
		// already carry the Flag.NULL cascade id.
		String sql = "SELECT id FROM yunying.tx_consult_user WHERE finally_hold_time>= :yesterdayTime AND finally_hold_time<=:releaseTime AND cascade_id!=:cascadeId AND del_status=:delStatus AND student_id=0 AND is_consulter>0";
		List<Long> result= this.getNamedJdbcTemplate().query(sql, param, new ResultSetExtractor<List<Long>>() {
			@Override
			public List<Long> extractData(ResultSet rs) throws SQLException, DataAccessException {
				List<Long> list = new ArrayList<Long>();
				while(rs.next()) {
					list.add(rs.getLong("id"));
				}
				return list;
			}
		});
		return result;
	}
	
	@Override
	public int release(List<Long> ids,Date releaseTime) {
		Map<String,Object> param = new HashMap<String,Object>();
		param.put("ids", ids);
		param.put("cascadeId", Flag.NULL.getInt());
		param.put("releaseTime", releaseTime);
		// Sets every listed row to the Flag.NULL cascade id and stamps last_push_time with
		// releaseTime. The return value is the number of rows updated; an empty ids list is not
		// guarded.
		String sql = "UPDATE yunying.tx_consult_user SET cascade_id=:cascadeId,last_push_time=:releaseTime WHERE id IN (:ids)";
		return this.getNamedJdbcTemplate().update(sql, param);
	}

	@Override
	public List<Long> listConsulterUserIdsByCascade(Long cascadeId) {
		Map<String,Object> param = new HashMap<String,Object>();
		param.put("cascadeId", cascadeId);
		param.put("delStatus", DeleteStatus.NORMAL.getValue());
		// Every column is selected, but only id is read from each row.
		String sql = "SELECT * FROM yunying.tx_consult_user WHERE cascade_id=:cascadeId AND del_status=:delStatus";
		List<Long> result = this.getNamedJdbcTemplate().query(sql, param, new ResultSetExtractor<List<Long>>() {
			@Override
			public List<Long> extractData(ResultSet rs) throws SQLException, DataAccessException {
				List<Long> list = new ArrayList<Long>();
				while(rs.next()) {
					list.add(rs.getLong("id"));
				}
				return list;
			}
		});
		return result;
	}


	@Override
	public List<TxConsultUser> getUsersByPage(PageDto pageDto) {
		// Pages over unconverted live clues of all orgs with a 1-based page number; with no ORDER
		// BY, page contents depend on the database's row order.
		String sql = "select id,org_id,mobile from yunying.tx_consult_user WHERE student_id = 0 and del_status=0 limit :start,:size";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("start", (pageDto.getPageNum() - 1) * pageDto.getPageSize());
		map.put("size", pageDto.getPageSize());
		return this.getNamedJdbcTemplate().query(sql, map, new RowMapper<TxConsultUser>() {
			@Override
			public TxConsultUser mapRow(ResultSet rs, int rowNum) throws SQLException {
				// Only id, mobile and orgId are filled in the returned entities.
				TxConsultUser user = new TxConsultUser();
				user.setId(rs.getLong("id"));
				user.setMobile(rs.getString("mobile"));
				user.setOrgId(rs.getLong("org_id"));
				return user;
			}
		});
	}

	@Override
	public Integer countBySource(Long orgId, Long sourceId) {
		SingleSqlBuilder<TxConsultUser> builder = createSqlBuilder();
		builder.eq("orgId", orgId);
		// consultSource is compared with the Long sourceId over live rows of the org.
		builder.eq("consultSource", sourceId);
		builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
		builder.count("id");
		return queryForObject(builder, Integer.class);
	}
	
	@Override
	public void replacePortrait(String oldUrl, String newUrl) {
		SingleSqlBuilder<TxConsultUser> builder = createSqlBuilder();
		builder.eq("portrait", oldUrl);
		builder.count("id");
		// The update runs only when the count finds at least one row with the old URL. It touches
		// rows of every org and delete status.
		if (queryForObject(builder, Integer.class) > 0) {
			StringBuilder sb = new StringBuilder("UPDATE yunying.tx_consult_user SET portrait =:newUrl WHERE portrait =:oldUrl");
			Map<String, String> param = new HashMap<>();
			param.put("oldUrl", oldUrl);
			param.put("newUrl", newUrl);
			this.getNamedJdbcTemplate().update(sb.toString(), param);
		}
	}
	
	@Override
	public List<TxConsultUser> listOpenIdNotNull(Long minId) {
		SingleSqlBuilder<TxConsultUser> builder = createSqlBuilder();
		// Rows with a non-empty open id and id above minId are returned in full, with no org,
		// delete-status or size limit.
		builder.ne("weixinOpenId", "");
		builder.gt("id", minId);
		return queryList(builder);
	}

	@Override
	public int countOutLine(Set<Integer> cascadeIds, Long orgId, Integer consulterType, Integer isConsulter,
			Integer isInvalid) {
		Map<String,Object> params = Maps.newHashMap();
		params.put("orgId", orgId);
		params.put("isConsulter", isConsulter);
		if(isInvalid != null){
			params.put("isInvalid", isInvalid);
		}
		// studentId is put into params, but the SQL below writes student_id = 0 literally.
		params.put("studentId", 0);
		String cascadeIdsFilter = "";
		// Consulter type 5 or an empty cascade set skips the cascade filter, so the count spans
		// the whole org.
		if(consulterType != 5 && GenericsUtils.notNullAndEmpty(cascadeIds)){//管理员查询全部
			cascadeIdsFilter = " AND cascade_id in (:cascadeIds) ";
			params.put("cascadeIds", cascadeIds);
		}
		String countSql = "select count(*) as count from yunying.tx_consult_user where org_id=:orgId AND del_status =  0 AND student_id = 0  AND is_consulter = :isConsulter" + cascadeIdsFilter;
		if(isInvalid != null){
			countSql +=" AND is_invalid = :isInvalid ";
		}
		// A count query always returns one row; the fallback 0 covers an empty result set.
		Integer totalCount = this.getNamedJdbcTemplate().query(countSql,params,new ResultSetExtractor<Integer>(){
			@Override
			public Integer extractData(ResultSet rs) throws SQLException, DataAccessException {
				if(rs.next()){
					return rs.getInt("count");
				}
				return 0;
			}
        });
		
		return totalCount;
	}

	@Override
	public List<TxConsultUser> queryConsulters(Set<Integer> cascadeIds, Long orgId, Integer consulterType,
			Integer isConsulter, Integer isInvalid, PageDto pageDto, boolean pinyinSort) {
		Map<String,Object> params = Maps.newHashMap();
		params.put("orgId", orgId);
		params.put("isConsulter", isConsulter);
		if(isInvalid != null){
			params.put("isInvalid", isInvalid);
		}
		params.put("studentId", 0);
		String cascadeIdsFilter = "";
		if(consulterType != 5 && GenericsUtils.notNullAndEmpty(cascadeIds)){//管理员查询全部
			cascadeIdsFilter = " AND cascade_id in (:cascadeIds) ";
			params.put("cascadeIds", cascadeIds);
		}
		// The offset comes from a 1-based page number. For example, pageNum 2 with pageSize 15
		// gives pageIndex 15.
		int pageIndex = (pageDto.getPageNum().intValue()  -1) * pageDto.getPageSize().intValue();
		params.put("pageIndex", pageIndex);
		params.put("pageSize", pageDto.getPageSize());
		
		// rank equals pinyin unless pinyin compares below 'A' or at or above '{', in which case it
		// is the constant '~'. All such rows therefore share one sort key instead of their own
		// pinyin.
		String fromTable = "select a.* ,if(pinyin < 'A' || pinyin >= '{','~',pinyin) as rank from yunying.tx_consult_user as a where org_id=:orgId AND del_status =  0 AND student_id = 0  AND is_consulter = :isConsulter ";
		
		if(isInvalid != null){
			fromTable += " AND is_invalid = :isInvalid ";
		}
		fromTable += cascadeIdsFilter;
		
		// The pinyin sort orders by rank ascending, while the default puts the most recently
		// reminded clues first.
		if(pinyinSort){
			fromTable += " order by rank asc limit :pageIndex,:pageSize";
		}else{
			fromTable += " order by last_remind_time desc limit :pageIndex,:pageSize";
		}
		log.info("querySql is :{} and paramMap is :{} ", fromTable,params);
		final List<TxConsultUser> txConsultUsers = Lists.newArrayList();
		// The extractor collects rows into the outer list and returns null; the method's result
		// comes from that list, not from query's return value.
		this.getNamedJdbcTemplate().query(fromTable, params, new ResultSetExtractor<TxConsultUser>(){
			@Override
			public TxConsultUser extractData(ResultSet rs) throws SQLException, DataAccessException {
								
				while(rs.next()){	
					TxConsultUser inst = getInstance(rs);
					txConsultUsers.add(inst);
				}
				return null;
			}
        });
		
		// The total comes from a separate count with the same filters, so pageDto.count reflects
		// all matching rows, not just this page.
		Integer totalCount = countOutLine(cascadeIds, orgId, consulterType, isConsulter, isInvalid);
		pageDto.setCount(totalCount);
		return txConsultUsers;
	}

	@Override
	public Map<String, TxConsultUser> mapKeyOpenIdValueIdHasMobile(Integer orgId, List<String> openIdList) {
		final Map<String, TxConsultUser> map = new HashMap<String, TxConsultUser>();
        // Like mapKeyOpenIdValueId, but rows must also have a mobile that is neither NULL nor
        // empty.
        String sql = "SELECT * FROM yunying.tx_consult_user WHERE org_id=:orgId AND weixin_open_id IN(:openIdList) AND del_status=0 AND mobile IS NOT NULL AND mobile<>''";
        NamedParameterJdbcTemplate template = getNamedJdbcTemplate();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("orgId", orgId);
        params.put("openIdList", openIdList);
        template.query(sql, params, new RowMapper<Integer>() {
            @Override
            public Integer mapRow(ResultSet rs, int rowNum) throws SQLException {
                TxConsultUser user = new TxConsultUser();
                user.setId(rs.getLong("id"));
                user.setIsConsulter(rs.getInt("is_consulter"));
                user.setUserId(rs.getLong("user_id"));
                user.setOrgId(rs.getLong("org_id"));
                user.setUserId(rs.getLong("user_id"));
                user.setIsInvalid(rs.getInt("is_invalid"));
                user.setKefuId(rs.getLong("kefu_id"));
                user.setMobile(rs.getString("mobile"));
                user.setName(rs.getString("name"));
                map.put(rs.getString("weixin_open_id"), user);
                return 1;
            }
        });
        return map;
	}

	@Override
	public int countOpenIdValueIdHasMobile(Integer orgId, List<String> openIdList) {
		SingleSqlBuilder<TxConsultUser> builder = createSqlBuilder();
		builder.eq("orgId", orgId);
		builder.in("weixinOpenId", openIdList);
		builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
		// Loads full matching rows and counts in memory after dropping those whose mobile isBlank,
		// which covers null, empty and whitespace-only values.
		List<TxConsultUser> list= queryList(builder);
		if(CollectionUtils.isNotEmpty(list)){
			Iterator<TxConsultUser> iterator = list.iterator();
			while(iterator.hasNext()){
				TxConsultUser user = iterator.next();
				if(StringUtils.isBlank(user.getMobile())){
					iterator.remove();
				}
			}
		}
		return list.size();
	}

	@Override
	public int countOpenIdValueId(Integer orgId, List<String> openIdList) {
		SingleSqlBuilder<TxConsultUser> builder = createSqlBuilder();
		builder.eq("orgId", orgId);
		builder.in("weixinOpenId", openIdList);
		builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
		// Counts live rows of the org whose open id is in the list, with no mobile condition.
		builder.count("id");
		return queryForObject(builder, Integer.class);
	}

	@Override
	public List<TxConsultUser> getListByOpenids(Integer orgId, List<String> openIdList) {
		SingleSqlBuilder<TxConsultUser> builder = createSqlBuilder();
		builder.eq("orgId", orgId);
		builder.in("weixinOpenId", openIdList);
		builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
		return queryList(builder);
	}

	@Override
	public Map<Long, String> mapIdVsName(Collection<Long> ids) {
		final Map<Long, String> map = new HashMap<Long,String>();
        NamedParameterJdbcTemplate template = this.getNamedJdbcTemplate();
        // Reads names for the given ids regardless of org or delete status; the map is filled
        // inside mapRow and the mapper's 0L results are ignored.
        String sql = "SELECT id,name FROM yunying.tx_consult_user WHERE id IN (:ids)";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("ids", ids);
        template.query(sql, params, new RowMapper<Long>() {
			@Override
			public Long mapRow(ResultSet rs, int rowNum) throws SQLException {
				map.put(rs.getLong("id"), rs.getString("name"));
				return 0L;
			}
        });
        return map;
	}

	@Override
	public void updateLastRemindTime(Long orgId, Long consutUserId) {
		Map<String,Object> param = new HashMap<String,Object>();
		param.put("id",consutUserId);
		param.put("orgId",orgId);
		// Both timestamps come from the database's now(), not the application clock, and only a
		// row matching both id and org is updated.
		String sql = "update yunying.tx_consult_user set last_remind_time = now(),update_time=now() where id = :id and org_id=:orgId";
		this.getNamedJdbcTemplate().update(sql,param);
	}

    /**
     * One page of the org's live clues, by id.
     */
    @Override
    public List<TxConsultUser> getConsultUserByOrgIdAndPage(Long orgId, PageDto pageDto) {
        SingleSqlBuilder<TxConsultUser> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
        // Ordering by ascending id keeps page boundaries stable between calls as long as rows are
        // not added or removed in between.
        builder.asc("id");
        builder.setPage(pageDto);
        return queryList(builder);
    }

    /**
     * Clues (deleted ones too, so the index can drop them) updated at or after lastTime.
     */
    @Override
    public List<TxConsultUser> getYesterdayUpdate(Date lastTime) {
        SingleSqlBuilder<TxConsultUser> builder = createSqlBuilder();
        // There is no delete-status filter and no size cap, so every row touched since lastTime is
        // returned in ascending id order.
        builder.ge("updateTime", lastTime);
        builder.asc("id");
        return queryList(builder);
    }
}
