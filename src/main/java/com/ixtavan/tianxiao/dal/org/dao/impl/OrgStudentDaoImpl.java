/*
 * Reads and updates rows of the yunying.org_students table as OrgStudent objects, mostly scoped to
 * one organization and often to rows whose delete status is normal. Two query styles sit side by
 * side. SingleSqlBuilder criteria use entity property names (orgId, userId, delStatus) and run
 * through the inherited queryList, uniqueResult and queryForObject. Hand-written SQL uses column
 * names (org_id, user_id, del_status) bound through the NamedParameterJdbcTemplate with local row
 * mappers. Many lookups over caller-supplied id, user id or mobile collections go through
 * BatchQueryTemplate callbacks, which run the same criteria for each chunk and merge the results
 * into a list or map; several paged raw queries turn PageDto's page number into a LIMIT offset and
 * write the total back into that same PageDto. Each call builds its own builder and parameter map,
 * so no query state carries over between calls.
 */
package com.ixtavan.tianxiao.dal.org.dao.impl;

import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentDao;
import com.ixtavan.tianxiao.dal.org.po.OrgStudent;
import com.ixtavan.tianxiao.dal.points.po.PointsStudentDto;
import com.ixtavan.tianxiao.dto.query.AutoMatchQueryRequest;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.bean.Expression;
import com.ixtavan.tianxiao.sqlbuilder.bean.Order;
import com.ixtavan.tianxiao.sqlbuilder.bean.impl.MatchMode;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;
import com.ixtavan.tianxiao.sqlbuilder.util.Expressions;
import com.ixtavan.tianxiao.util.AutoMatchUtils;
import com.ixtavan.tianxiao.util.GenericsUtils;
import com.ixtavan.tianxiao.util.ListUtil;
import com.ixtavan.tianxiao.util.collection.CollectorUtil;
import com.ixtavan.tianxiao.util.mobile.MaskUtil;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.NonNull;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * Spring registers this as a repository bean. The base class, bound to OrgStudent by the
 * constructor below, supplies the builder factory, the query helpers and the named-parameter JDBC
 * template used by every method.
 */
@Repository
public class OrgStudentDaoImpl extends JdbcTemplateDaoSupport<OrgStudent> implements OrgStudentDao {

    private static final Logger log = LoggerFactory.getLogger(OrgStudentDaoImpl.class);

    public OrgStudentDaoImpl() {
        super(OrgStudent.class);
    }

    /**
     * Looks up a single student of an org by user id. A null or negative delStatus falls back to
     * DeleteStatus.NORMAL, so null and -1 behave the same, while 0 or any positive value is
     * matched exactly as given. setMaxSize(1) caps the query at one row before uniqueResult reads
     * it.
     */
    @Override
    public OrgStudent getStudent(Long orgId, Long userId, Integer delStatus, String... queryProps) {
        SingleSqlBuilder<OrgStudent> builder = createSqlBuilder(queryProps);
        builder.eq("orgId", orgId);
        builder.eq("userId", userId);
        if (delStatus != null && delStatus >= 0) {
            builder.eq("delStatus", delStatus);
        } else {
            builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
        }
        builder.setMaxSize(1);
        return this.uniqueResult(builder);
    }

    /**
     * Applies no delete-status filter, so a deleted row can be returned. All matching rows are
     * loaded and the first one in the returned list is used; when nothing matches, the method
     * returns null.
     */
    @Override
    public OrgStudent getStudentByUserId(Long orgId, Long userId, String... queryProps) {
        SingleSqlBuilder<OrgStudent> builder = createSqlBuilder(queryProps);
        builder.eq("orgId", orgId);
        builder.eq("userId", userId);
        List<OrgStudent> students = this.queryList(builder);
        if (students != null && students.size() > 0) {
            return students.get(0);
        }
        return null;
    }

    /**
     * Raw query across every org, selecting only id, org_id, mobile and student_name; the other
     * OrgStudent fields keep their defaults. The page number counts from 1: for pageNum 3 and
     * pageSize 20, start is (3 - 1) * 20 = 40, so rows 41 to 60 come back.
     */
    @Override
    public List<OrgStudent> getStudentsByPage(PageDto pageDto) {
        String sql = "select id,org_id,mobile,student_name from yunying.org_students limit :start,:size";
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("start", (pageDto.getPageNum() - 1) * pageDto.getPageSize());
        map.put("size", pageDto.getPageSize());
        return getNamedJdbcTemplate().query(sql, map, new RowMapper<OrgStudent>() {

            @Override
            public OrgStudent mapRow(ResultSet rs, int rowNum) throws SQLException {
                OrgStudent student = new OrgStudent();
                student.setId(rs.getLong("id"));
                student.setMobile(rs.getString("mobile"));
                student.setOrgId(rs.getLong("org_id"));
                student.setName(rs.getString("student_name"));
                return student;
            }
        });
    }

    /**
     * A null orgId adds no org condition, so students of every org are paged together. The builder
     * is created without the propes projection, so full rows are read.
     */
    @Override
    public List<OrgStudent> getStudentsByPage(Long orgId, PageDto pageDto, String... propes) {
        SingleSqlBuilder<OrgStudent> builder = createSqlBuilder();

        if (orgId != null) {
            builder.eq("orgId", orgId);
        }
        builder.setPage(pageDto);
        return this.queryList(builder);

    }

    /**
     * Preconditions throws IllegalArgumentException when name or mobile is blank; the messages
     * state that the student name and mobile may not be empty. Because of that check, the
     * isNotEmpty guards below are always true here. The mobile value matches either the mobile or
     * the showMobile column exactly, a null delStatus matches any status, and rows come back with
     * the newest id first.
     */
    @Override
    public List<OrgStudent> getStudentId(Long orgId, String mobile, Integer delStatus, String name, String... propes) {
        Preconditions.checkArgument(StringUtils.isNoneBlank(name), "学生姓名不能为空");
        Preconditions.checkArgument(StringUtils.isNoneBlank(mobile), "学生手机号码不能为空");
        SingleSqlBuilder<OrgStudent> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        if (StringUtils.isNotEmpty(name)) {
            builder.eq("name", name);
        }
        if (StringUtils.isNotEmpty(mobile)) {
            Expression exp = Expressions.eq("mobile", mobile);
            exp = Expressions.or(exp, Expressions.eq("showMobile", mobile));
            builder.add(exp);
        }
        if (delStatus != null) {
            builder.eq("delStatus", delStatus);
        }
        builder.desc("id");
        return this.queryList(builder);
    }

    /**
     * Same shape as getStudentId, but every text condition is a substring LIKE
     * (MatchMode.ANYWHERE), and an empty name or mobile simply drops that condition. With both
     * empty and delStatus null, every student of the org is returned, newest id first, limited to
     * the propes columns.
     */
    @Override
    public List<OrgStudent> searchStudentByLike(Long orgId, String mobile, Integer delStatus, String name,
            String... propes) {
        SingleSqlBuilder<OrgStudent> builder = createSqlBuilder(propes);
        builder.eq("orgId", orgId);
        if (StringUtils.isNotEmpty(name)) {
            builder.like("name", name, MatchMode.ANYWHERE);
        }
        if (StringUtils.isNotEmpty(mobile)) {
            Expression exp = Expressions.like("mobile", mobile, MatchMode.ANYWHERE);
            exp = Expressions.or(exp, Expressions.like("showMobile", mobile, MatchMode.ANYWHERE));
            builder.add(exp);
        }

        if (delStatus != null) {
            builder.eq("delStatus", delStatus);
        }

        builder.desc("id");
        return this.queryList(builder);
    }

    /**
     * A blank searchKey adds no text filter. Otherwise a row qualifies when the key appears
     * anywhere in name, nickName, pinyin or mobile; for example, "138" matches both a mobile
     * containing those digits and a name containing them. The page window comes from the PageDto,
     * and rows are ordered by name ascending.
     */
    @Override
    public List<OrgStudent> getStudents(Long orgId, String searchKey, Integer delStatus, PageDto page,
            String... queryProps) {
        SingleSqlBuilder<OrgStudent> builder = this.createSqlBuilder(queryProps);
        builder.eq("orgId", orgId);
        if (StringUtils.isNoneBlank(searchKey)) {
            builder.add(Expressions.or(Expressions.like("name", searchKey, MatchMode.ANYWHERE),
                    Expressions.like("nickName", searchKey, MatchMode.ANYWHERE),
                    Expressions.like("pinyin", searchKey, MatchMode.ANYWHERE),
                    Expressions.like("mobile", searchKey, MatchMode.ANYWHERE)));
        }
        if (delStatus != null) {
            builder.eq("delStatus", delStatus);
        }
        builder.setPage(page);
        builder.asc("name", true);
        return this.queryList(builder);
    }

    /**
     * Same as the previous overload plus a userId IN filter. A null or empty userIds list adds no
     * filter at all, so the result then covers the whole org rather than being empty.
     */
    @Override
    public List<OrgStudent> getStudents(Long orgId, List<Long> userIds, String searchKey, Integer delStatus, PageDto page,
            String... queryProps) {
        SingleSqlBuilder<OrgStudent> builder = this.createSqlBuilder(queryProps);
        builder.eq("orgId", orgId);
        if (StringUtils.isNoneBlank(searchKey)) {
            builder.add(Expressions.or(Expressions.like("name", searchKey, MatchMode.ANYWHERE),
                    Expressions.like("nickName", searchKey, MatchMode.ANYWHERE),
                    Expressions.like("pinyin", searchKey, MatchMode.ANYWHERE),
                    Expressions.like("mobile", searchKey, MatchMode.ANYWHERE)));
        }
        if (delStatus != null) {
            builder.eq("delStatus", delStatus);
        }
        if (CollectionUtils.isNotEmpty(userIds)) {
            builder.in("userId", userIds);
        }
        builder.setPage(page);
        builder.asc("name", true);
        return this.queryList(builder);
    }

    /**
     * Despite the course wording, the optional searchKey is matched as a substring of the student
     * name only, with no delete-status filter; the loaded list is logged at debug level.
     */
    @Override
    public List<OrgStudent> getStudentByOrgIdAndCourseName(Long orgId, String searchKey) {
        SingleSqlBuilder<OrgStudent> builder = this.createSqlBuilder();
        builder.eq("orgId", orgId);
        if (StringUtils.isNotBlank(searchKey)) {
            builder.like("name", searchKey, MatchMode.ANYWHERE);
        }
        List<OrgStudent> list = this.queryList(builder);
        log.debug("list = {}", list);
        return queryList(builder);
    }

    /**
     * Same filters as getStudents(orgId, searchKey, delStatus, page), but sorted by pinyin
     * ascending through the plain asc call rather than by name.
     */
    @Override
    public List<OrgStudent> getStudentList(Long orgId, String searchKey, Integer delStatus, PageDto page,
            String... queryProps) {
        SingleSqlBuilder<OrgStudent> builder = this.createSqlBuilder(queryProps);
        builder.eq("orgId", orgId);
        if (StringUtils.isNoneBlank(searchKey)) {
            builder.add(Expressions.or(Expressions.like("name", searchKey, MatchMode.ANYWHERE),
                    Expressions.like("nickName", searchKey, MatchMode.ANYWHERE),
                    Expressions.like("pinyin", searchKey, MatchMode.ANYWHERE),
                    Expressions.like("mobile", searchKey, MatchMode.ANYWHERE)));
        }
        if (delStatus != null) {
            builder.eq("delStatus", delStatus);
        }
        builder.setPage(page);
        builder.asc("pinyin");
        return this.queryList(builder);
    }

    /**
     * Default lesson-status list used by getStudentList when the caller passes null or an empty
     * list. It is a shared static built by Arrays.asList, so it is fixed-size and add or remove on
     * it throws UnsupportedOperationException.
     */
    public final static List<Integer> emptyLessonStatus = Arrays.asList(1, 2, 3);

    /**
     * Runs two hand-written statements against one parameter map: a paged UNION ALL query for the
     * rows and a count query for the total, which is written into dto. Both restrict to the org,
     * del_status 0 and the lesson statuses, plus the optional id fragment built below.
     */
    @Override
    public List<OrgStudent> getStudentList(int orgId, List<Integer> lessonStatus, Collection<Long> addCascadeIds,
            Collection<Long> studentIds, String orderName, boolean asc, PageDto dto) {
        Map<String, Object> params = Maps.newHashMap();
        params.put("orgId", orgId);
        if (GenericsUtils.isNullOrEmpty(lessonStatus)) {
            lessonStatus = emptyLessonStatus;
        }

        // The fragment opens with an always-false term so each optional condition can be joined
        // with OR. With studentIds {7, 9} and no cascade ids it becomes " AND ( 1 != 1 OR user_id
        // in (:userIds) )". When both sets are given, a row passes if either matches. With
        // neither, " OR 1=1 )" makes the whole group true, so no rows are excluded. Note that
        // studentIds is compared with user_id.
        StringBuilder sqlBuilder = new StringBuilder(" AND ( 1 != 1 ");
        boolean isChange = false;
        if (GenericsUtils.notNullAndEmpty(studentIds)) {
            isChange = true;
            sqlBuilder.append(" OR user_id in (:userIds) ");
            params.put("userIds", studentIds);
        }
        if (GenericsUtils.notNullAndEmpty(addCascadeIds)) {
            isChange = true;
            sqlBuilder.append(" OR add_cascade_id in (:addCascadeIds) ");
            params.put("addCascadeIds", addCascadeIds);
        }
        if (isChange) {
            sqlBuilder.append(")");
        } else {
            sqlBuilder.append(" OR 1=1 )");
        }
        // Bound once and referenced in both union arms and in the count query.
        params.put("lessonStatus", lessonStatus);
        // Offset from a 1-based page number: pageNum 2 with pageSize 15 gives pageIndex 15.
        int pageIndex = (dto.getPageNum() - 1) * dto.getPageSize();
        params.put("pageIndex", pageIndex);
        params.put("pageSize", dto.getPageSize());

        // orgStr is appended after the second parenthesised union arm, so in MySQL the ordering
        // and the LIMIT apply to the combined rows of both arms. The arms split on pinyin from 'A'
        // inclusive up to '{' exclusive, '{' being the character right after 'z' in ASCII; the
        // other arm's '~' also sorts after the letters, so those rows come last when ordering by
        // pinyin.
        String orderStr = "order by last_remind_time desc";
        // 排序字段可配置, 仅接受列名
        if (StringUtils.isNotBlank(orderName) && orderName.matches("[A-Za-z0-9_.]+")) {
            orderStr = "order by " + orderName + (asc ? " asc" : " desc");
        }
        // 拼音非字母开头的学生加 '~' 前缀, 排在最后
        String fromTable =
                "(select id,student_name,lesson_status, mobile ,weixin,user_id,pinyin,avatar,create_time,last_remind_time  from yunying.org_students where org_id=:orgId AND del_status =  0  AND lesson_status IN (:lessonStatus) " +sqlBuilder.toString()
                        + " and  pinyin >= 'A' and pinyin < '{')   union all  " +
                        "(select id,student_name, lesson_status,mobile ,weixin,user_id, CONCAT('~',pinyin) as pinyin,avatar,create_time,last_remind_time " +
                        "from yunying.org_students where org_id=:orgId AND del_status =  0  AND lesson_status IN (:lessonStatus) "
                        +sqlBuilder.toString()+ " and  ( pinyin < 'A' or pinyin >= '{'))  "+
                        orderStr+" limit :pageIndex,:pageSize";
        // The count query reads the table directly with the same org, delete-status, id and
        // lesson-status filters, without the pinyin split and without a LIMIT, so it counts every
        // match rather than one page.
        String countSql = "select count(*) as count from yunying.org_students where org_id=:orgId AND del_status =  0 "
                + sqlBuilder.toString() + " AND lesson_status IN (:lessonStatus) ";
        // The extractor fills this list as a side effect and itself returns null. Rows from the
        // second union arm keep their '~'-prefixed pinyin in the returned objects, and only the
        // selected columns are set.
        final List<OrgStudent> orgStudents = Lists.newArrayList();
        getNamedJdbcTemplate().query(fromTable, params, new ResultSetExtractor<OrgStudent>() {
            @Override
            public OrgStudent extractData(ResultSet rs) throws SQLException, DataAccessException {
                while (rs.next()) {
                    OrgStudent os = new OrgStudent();
                    os.setId(rs.getLong("id"));
                    os.setName(rs.getString("student_name"));
                    os.setMobile(rs.getString("mobile"));
                    os.setWeixin(rs.getString("weixin"));
                    os.setLessonStatus(rs.getInt("lesson_status"));
                    os.setUserId(rs.getLong("user_id"));
                    os.setPinyin(rs.getString("pinyin"));
                    os.setAvatar(rs.getLong("avatar"));
                    os.setCreateTime(rs.getTimestamp("create_time"));
                    os.setLastRemindTime(rs.getTimestamp("last_remind_time"));
                    orgStudents.add(os);
                }
                return null;
            }
        });
        // Returns 0 if the count query yields no row; otherwise it reads the aliased count column.
        Integer totalCount = getNamedJdbcTemplate().query(countSql, params, new ResultSetExtractor<Integer>() {
            @Override
            public Integer extractData(ResultSet rs) throws SQLException, DataAccessException {
                if (rs.next()) {
                    return rs.getInt("count");
                }
                return 0;
            }
        });
        // The caller's dto is both input and output: it supplied the page window and now receives
        // the total before its own validate call runs.
        dto.setCount(totalCount);
        dto.validate();
        return orgStudents;
    }

    /**
     * A null or empty usrIds adds no NOT IN clause. The key check uses isNotEmpty rather than
     * isNotBlank, so a key of a single space still filters, matching any of the four columns that
     * contain a space.
     */
    @Override
    public List<OrgStudent> getStudentsNotInUserIds(Long orgId, Collection<Long> usrIds, String searchKey,
            Integer delStatus, PageDto page, String... queryProps) {
        SingleSqlBuilder<OrgStudent> builder = createSqlBuilder(queryProps);
        builder.eq("orgId", orgId);

        if (StringUtils.isNotEmpty(searchKey)) {
            builder.add(Expressions.or(Expressions.like("name", searchKey, MatchMode.ANYWHERE),
                    Expressions.like("nickName", searchKey, MatchMode.ANYWHERE),
                    Expressions.like("pinyin", searchKey, MatchMode.ANYWHERE),
                    Expressions.like("mobile", searchKey, MatchMode.ANYWHERE)));
        }

        if (CollectionUtils.isNotEmpty(usrIds)) {
            builder.notin("userId", usrIds);
        }

        if (delStatus != null) {
            builder.eq("delStatus", delStatus);
        }

        builder.setPage(page);
        builder.asc("pinyin", true);

        return this.queryList(builder);
    }

    /**
     * Hand-written query that adds a computed py column: '~' when pinyin falls outside 'A' to '{'
     * (exclusive), otherwise the pinyin itself. Ordering by py places those students after the
     * lettered ones, while the returned pinyin field stays unmodified.
     */
    @Override
    public List<OrgStudent> getStudentsUserIdsSortedByPinyin(Long orgId, String searchKey, Integer delStatus,
            PageDto page) {
        Map<String, Object> params = Maps.newHashMap();
        StringBuilder sql = new StringBuilder(
                " select *,if(pinyin < 'A' || pinyin >= '{','~',pinyin) as py from yunying.org_students where 1=1 ");
        sql.append(" and org_id=:orgId");
        params.put("orgId", orgId);
        if (delStatus != null) {
            sql.append(" and del_status=:delStatus");
            params.put("delStatus", delStatus);
        }
        // The key is wrapped as "%key%", for example "li" becomes "%li%", and the one named
        // parameter is reused by all four LIKE terms.
        if (StringUtils.isNotEmpty(searchKey)) {
            sql.append(" and ( ");
            sql.append(" student_name like :searchKey");
            sql.append(" or nick_name like :searchKey");
            sql.append(" or pinyin like :searchKey");
            sql.append(" or mobile like :searchKey)");

            params.put("searchKey", "%" + searchKey + "%");
        }

        // pageNum 3 with pageSize 10 gives offset 20.
        int pageIndex = (page.getPageNum() - 1) * page.getPageSize();

        sql.append(" order by py ");

        // The count SQL is captured after the ORDER BY but before the LIMIT is appended, so the
        // total spans all matches and not just the current page.
        String countSql = sql.toString();
        sql.append("limit :pageIndex,:pageSize ;");

        params.put("pageIndex", pageIndex);
        params.put("pageSize", page.getPageSize());

        log.info("getStudent SortedByPinyin sql:{}", sql);

        // select * returns the whole row, so this mapper copies nearly every column into the
        // entity, reading date columns through getDate.
        List<OrgStudent> result = getNamedJdbcTemplate().query(sql.toString(), params, new RowMapper<OrgStudent>() {

            @Override
            public OrgStudent mapRow(ResultSet rs, int rowNum) throws SQLException {
                OrgStudent os = new OrgStudent();
                os.setId(rs.getLong("id"));
                os.setName(rs.getString("student_name"));
                os.setNickName(rs.getString("nick_name"));
                os.setParentName(rs.getString("parent_name"));
                os.setParentMobile(rs.getString("parent_mobile"));
                os.setSchool(rs.getString("school"));
                os.setRollNumber(rs.getString("roll_number"));
                os.setMobile(rs.getString("mobile"));
                os.setShowMobile(rs.getString("show_mobile"));
                os.setBranchId(rs.getLong("branch_id"));
                os.setCreateTime(rs.getDate("create_time"));
                os.setUpdateTime(rs.getDate("update_time"));
                os.setDelStatus(rs.getInt("del_status"));
                os.setOrgId(rs.getLong("org_id"));
                os.setAvatar(rs.getLong("avatar"));
                os.setUserId(rs.getLong("user_id"));
                os.setSource(rs.getInt("source"));
                os.setBirthday(rs.getDate("birthday"));
                os.setRemark(rs.getString("remark"));
                os.setWeixin(rs.getString("weixin"));
                os.setNextRemindTime(rs.getDate("next_remind_time"));
                os.setQq(rs.getString("qq"));
                os.setMail(rs.getString("mail"));
                os.setDegreeClass(rs.getString("degree_class"));
                os.setAddress(rs.getString("address"));
                os.setFatherOccupation(rs.getString("father_occupation"));
                os.setMatherOccupation(rs.getString("mather_occupation"));
                os.setAdvisoryStatus(rs.getInt("advisory_status"));
                os.setOrigin(rs.getInt("origin"));
                os.setPinyin(rs.getString("pinyin"));
                os.setLatitude(rs.getDouble("latitude"));
                os.setLongitude(rs.getDouble("longitude"));
                os.setAreaId(rs.getLong("area_id"));
                os.setGender(rs.getInt("gender"));
                os.setRelationship(rs.getInt("relationship"));
                os.setLessonStatus(rs.getInt("lesson_status"));
                os.setAddCascadeId(rs.getInt("add_cascade_id"));
                return os;
            }
        });
        // replace turns "select *,if(...)" into "select count(*) as count,if(...)". An aggregate
        // without GROUP BY returns exactly one row, which is why the extractor moves to the first
        // row and reads it without checking.
        page.setCount(getNamedJdbcTemplate().query(countSql.toString().replace("*", "count(*) as count"), params,
                new ResultSetExtractor<Integer>() {

                    @Override
                    public Integer extractData(ResultSet rs) throws SQLException, DataAccessException {
                        rs.next();
                        return rs.getInt("count");
                    }
                }));
        // Records how many rows this page actually holds, which can be fewer than pageSize on the
        // last page.
        page.setCurPageCount(result.size());
        return result;
    }
    
    /**
     * The inner subquery picks the org's students with del_status 0 (plus the optional key and
     * user-id filters), then a LEFT JOIN attaches each student's points account by student id.
     * Students without an account row stay in the result, with every sa column NULL, which the
     * points branches below rely on.
     */
    @Override
    public List<PointsStudentDto> searchPointStudent(Long orgId, List<Long> studentIds, String searchKey, Long minPoints, Long maxPoints,
            String orderName, Integer orderType,
            PageDto page) {
        Map<String, Object> params = Maps.newHashMap();
        StringBuilder sql = new StringBuilder(
                "select * from ");
        sql.append("(select id,student_name,mobile,avatar,gender,create_time from yunying.org_students where  org_id=:orgId and del_status=0");
        params.put("orgId", orgId);
        // The key is matched as a substring of either student_name or mobile.
        if (StringUtils.isNotEmpty(searchKey)) {
            sql.append(" and ( ");
            sql.append(" student_name like :searchKey");
            sql.append(" or mobile like :searchKey)");

            params.put("searchKey", "%" + searchKey + "%");
        }
        // The studentIds list is compared with user_id, not with the student id column.
        if (!CollectionUtils.isEmpty(studentIds)) {
            sql.append(" and user_id in (:studentUserIds)");
            params.put("studentUserIds", studentIds);
        }
        sql.append(" ) os left join yunying.points_student_account sa on os.id = sa.door_god_student_id where 1=1 ");
        // Points range by case. Min 100 with max 500 gives an inclusive 100 to 500 range. Min 100
        // with max null or 0 gives points >= 100, which drops students without an account row. Any
        // other combination with a positive bound takes the last branch; for example, min null
        // with max 500 gives points <= 500 or no account row.
        if(minPoints != null && minPoints.intValue() > 0 || maxPoints != null && maxPoints.intValue() > 0){
        	if(minPoints != null && minPoints.intValue() > 0 && maxPoints != null && maxPoints.intValue() > 0){
        		sql.append(" and sa.points >= :minPoints and sa.points <= :maxPoints ");
        		params.put("minPoints", minPoints);
    			params.put("maxPoints", maxPoints);
        	}else{
        		if(minPoints != null && minPoints.intValue() > 0 && (maxPoints == null || maxPoints.intValue() == 0)){
        			sql.append(" and (sa.points >= :minPoints) ");
        			params.put("minPoints", minPoints);
        		}else{
        			sql.append(" and (sa.points <= :maxPoints or sa.points is null) ");
        			params.put("maxPoints", maxPoints);
        		}
        	}
        }else{
        	// When neither bound is positive, a filter is added only if max is exactly 0; that
        	// keeps students with zero points or no account row. With both bounds null, no points
        	// filter is added.
        	if (maxPoints != null && maxPoints.intValue() == 0){
	            sql.append(" and (sa.points is null or sa.points = 0)");
	        }
        }
        int pageIndex = (page.getPageNum() - 1) * page.getPageSize();
        // orderType 1 sorts by the account's update_time ascending, any other non-null value sorts
        // descending, and null sorts by the student's create_time, newest first.
        if (orderType != null) {
            if (orderType == 1) {
                sql.append(" order by sa.update_time  ");
            } else {
                sql.append(" order by sa.update_time desc ");
            }
        } else {
        	sql.append(" order by os.create_time desc");
        }
        // As in the pinyin query, the count SQL is cut before the LIMIT so the total covers every
        // match.
        String countSql = sql.toString();
        sql.append(" limit :pageIndex,:pageSize ;");
        params.put("pageIndex", pageIndex);
        params.put("pageSize", page.getPageSize());
        log.info("getStudent SortedByPinyin sql:{},{}", sql, params);

        // select * over the join exposes the account's update_time, which becomes lastUpdateTime;
        // it reads as null for students without an account row.
        List<PointsStudentDto> result = getNamedJdbcTemplate().query(sql.toString(), params, new RowMapper<PointsStudentDto>() {
            @Override
            public PointsStudentDto mapRow(ResultSet rs, int rowNum) throws SQLException {
            	PointsStudentDto os = new PointsStudentDto();
                os.setId(rs.getLong("id"));
                os.setName(rs.getString("student_name"));
                os.setMobile(rs.getString("mobile"));
                os.setAvatar(rs.getLong("avatar"));
                os.setGender(rs.getInt("gender"));
                os.setLastUpdateTime(rs.getDate("update_time"));
                return os;
            }
        });
        // replace turns the outer "select * from (" into "select count(*) as count from (". The
        // inner select names its columns explicitly, so there is no other '*' for the replace to
        // touch.
        page.setCount(getNamedJdbcTemplate().query(countSql.replace("*", "count(*) as count"), params,
                new ResultSetExtractor<Integer>() {

                    @Override
                    public Integer extractData(ResultSet rs) throws SQLException, DataAccessException {
                        rs.next();
                        return rs.getInt("count");
                    }
                }));
        page.setCurPageCount(result.size());
        return result;
    }
    
    
    public static void main(String[] args) {
        OrgStudentDaoImpl impl = new OrgStudentDaoImpl();
        PageDto page = new PageDto();
        page.setPageNum(2);
        page.setPageSize(20);
        impl.getStudentsUserIdsSortedByPinyin(1234l, "waba", 1, page);
    }

    /**
     * A null or empty userIds returns a new empty list without querying. With no page, the ids are
     * queried chunk by chunk through the batch template, and each chunk's rows are ordered by name
     * within that chunk's query. Because userIds is non-empty when the paged overload is reached,
     * that overload always applies its userId IN filter.
     */
    @Override
    public List<OrgStudent> getStudents(final Long orgId, Collection<Long> userIds, final Integer delStatus,
            final PageDto page, final String... queryProps) {
        if (CollectionUtils.isEmpty(userIds)) {
            return Lists.newArrayList();
        }
        // A page is cut from all the students at once, not from each batch.
        if (page != null) {
            return getStudents(orgId, Lists.newArrayList(userIds), null, delStatus, page, queryProps);
        }

        BatchQueryTemplate<Long, List<OrgStudent>> batchQueryTemplate = new ListBatchQueryTemplate<Long, OrgStudent>();
        return batchQueryTemplate.batchQuery(userIds, new BatchQueryCallback<Long, List<OrgStudent>>() {
            @Override
            public List<OrgStudent> doQuery(Collection<Long> querySet) {
                SingleSqlBuilder<OrgStudent> builder = createSqlBuilder(queryProps);
                builder.eq("orgId", orgId);
                if (delStatus != null) {
                    builder.eq("delStatus", delStatus);
                }
                builder.in("userId", querySet);
                builder.asc("name", true);
                return queryList(builder);
            }
        });
    }

    /**
     * Returns students of every org created strictly after createTime, newest first, with the page
     * window applied. A null delStatus matches any status.
     */
    @Override
    public List<OrgStudent> getStudents(Date createTime, Integer delStatus, PageDto page, String... queryProps) {
        SingleSqlBuilder<OrgStudent> builder = createSqlBuilder(queryProps);
        builder.gt("createTime", createTime);
        builder.setPage(page);
        if (delStatus != null) {
            builder.eq("delStatus", delStatus);
        }
        builder.desc("createTime");
        return queryList(builder);
    }

    /**
     * A null or empty mobile collection returns an empty list without querying. Otherwise each
     * batch of mobiles is matched exactly within the org, and the per-batch lists are merged by
     * the template.
     */
    @Override
    public List<OrgStudent> getStudents(final Long orgId, Collection<String> mobiles, Integer delStatus,
            final String... queryProps) {
        if (CollectionUtils.isEmpty(mobiles)) {
            return Lists.newArrayList();
        }
        BatchQueryTemplate<String, List<OrgStudent>> batchQueryTemplate =
                new ListBatchQueryTemplate<String, OrgStudent>();
        return batchQueryTemplate.batchQuery(mobiles, new BatchQueryCallback<String, List<OrgStudent>>() {
            @Override
            public List<OrgStudent> doQuery(Collection<String> querySet) {
                SingleSqlBuilder<OrgStudent> builder = createSqlBuilder(queryProps);
                builder.eq("orgId", orgId);
                if (delStatus != null) {
                    builder.eq("delStatus", delStatus);
                }
                builder.in("mobile", querySet);
                return queryList(builder);
            }
        });
    }

    /**
     * Both preconditions throw IllegalArgumentException: orgId must be positive and mobile
     * non-blank. Among the normal rows with that mobile, the newest by createTime is returned, via
     * the descending order plus a one-row cap.
     */
    @Override
    public OrgStudent getStudentByMobileAndOrgId(Long orgId, String mobile, String... queryProps) {
        Preconditions.checkArgument(orgId != null && orgId > 0, "orgId is illegal");
        Preconditions.checkArgument(StringUtils.isNoneBlank(mobile), "mobile can not be empty!");
        SingleSqlBuilder<OrgStudent> builder = createSqlBuilder(queryProps);
        builder.eq("mobile", mobile);
        builder.eq("orgId", orgId);
        builder.desc("createTime");
        builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
        builder.setMaxSize(1);
        return this.uniqueResult(builder);
    }

    /**
     * Same criteria as the single-row version. A null or non-positive maxSize sets no row cap, so
     * every matching normal row is returned, newest first.
     */
    @Override
    public List<OrgStudent> getStudentByMobileAndOrgId(Long orgId, String mobile, Integer maxSize,
            String... queryProps) {
        Preconditions.checkArgument(orgId != null && orgId > 0, "orgId is illegal");
        Preconditions.checkArgument(StringUtils.isNoneBlank(mobile), "mobile can not be empty!");
        SingleSqlBuilder<OrgStudent> builder = createSqlBuilder(queryProps);
        builder.eq("mobile", mobile);
        builder.eq("orgId", orgId);
        builder.desc("createTime");
        builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
        if (maxSize != null && maxSize > 0) {
            builder.setMaxSize(maxSize);
        }
        return this.queryList(builder);
    }

    /**
     * Returns every row of the org, deleted ones included, with all columns.
     */
    @Override
    public List<OrgStudent> getAllByOrgId(Long orgId) {
    	SingleSqlBuilder<OrgStudent> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        return this.queryList(builder);
    }

    /**
     * Matches the WeChat openid stored in the weixin column; newest normal rows come first. An org
     * can have several students bound to one openid, hence the list.
     */
    @Override
    public List<OrgStudent> getStudentByOpenIdAndOrgId(Long orgId, String weixinOpenId, String... queryProps) {
        SingleSqlBuilder<OrgStudent> builder = createSqlBuilder(queryProps);
        builder.eq("weixin", weixinOpenId);
        builder.eq("orgId", orgId);
        builder.desc("createTime");
        builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
        return this.queryList(builder);
    }

    /**
     * A row qualifies when its own mobile equals the number, or when its mobile differs and its
     * parentMobile equals the number. The newest such row by createTime is returned, with no
     * delete-status filter.
     */
    @Override
    public OrgStudent getLastStudentByMobileOrParentMobile(Long orgId, String mobile, String... queryProps) {
        Preconditions.checkArgument(orgId != null && orgId > 0, "orgId is illegal");
        Preconditions.checkArgument(StringUtils.isNoneBlank(mobile), "mobile can not be empty!");
        SingleSqlBuilder<OrgStudent> builder = createSqlBuilder(queryProps);
        Expression expression = Expressions.or(Expressions.eq("mobile", mobile),
                Expressions.and(Expressions.ne("mobile", mobile), Expressions.eq("parentMobile", mobile)));
        
        builder.add(expression);
        builder.eq("orgId", orgId);
        builder.desc("createTime");
        builder.setMaxSize(1);
        return this.uniqueResult(builder);
    }

    /**
     * studentIds must be non-null because isEmpty is called on it directly; an empty collection
     * logs a warning and returns an empty list. Rows are matched by primary id within the org, in
     * any delete status.
     */
    @Override
    public List<OrgStudent> getStudentByIds(final Long orgId, Collection<Long> studentIds, final String... propes) {
        if (studentIds.isEmpty()) {
            log.warn("student ids is empty.");
            return Lists.newArrayList();
        }

        BatchQueryTemplate<Long, List<OrgStudent>> queryTemplate = new ListBatchQueryTemplate<Long, OrgStudent>();
        List<OrgStudent> students = queryTemplate.batchQuery(studentIds, new BatchQueryCallback<Long, List<OrgStudent>>() {

            @Override
            public List<OrgStudent> doQuery(Collection<Long> querySet) {
                SingleSqlBuilder<OrgStudent> builder = createSqlBuilder(propes);
                builder.in("id", querySet);
                builder.eq("orgId", orgId);
                return queryList(builder);
            }
        });
        return students;
    }

    /**
     * Like getStudentByIds but keyed by userId and restricted to normal rows. A null collection is
     * treated as empty here because CollectionUtils.isEmpty is used.
     */
    @Override
    public List<OrgStudent> getStudentByUserIds(final Long orgId, Collection<Long> userIds, final String... propes) {
        if (CollectionUtils.isEmpty(userIds)) {
            log.warn("user ids is empty.");
            return Lists.newArrayList();
        }
        BatchQueryTemplate<Long, List<OrgStudent>> queryTemplate = new ListBatchQueryTemplate<Long, OrgStudent>();
        List<OrgStudent> students = queryTemplate.batchQuery(userIds, new BatchQueryCallback<Long, List<OrgStudent>>() {
            @Override
            public List<OrgStudent> doQuery(Collection<Long> querySet) {
                SingleSqlBuilder<OrgStudent> builder = createSqlBuilder(propes);
                builder.in("userId", querySet);
                builder.eq("orgId", orgId);
                builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
                return queryList(builder);
            }
        });
        return students;
    }

    /**
     * userIds must be non-null. A null delStatus drops the status filter, so deleted and normal
     * rows are both returned.
     */
    @Override
    public List<OrgStudent> getStudentByUserIdsAndDelStatus(final Long orgId, Collection<Long> userIds,
            final Integer delStatus, final String... propes) {
        if (userIds.isEmpty()) {
            log.warn("user ids is empty.");
            return Lists.newArrayList();
        }
        BatchQueryTemplate<Long, List<OrgStudent>> queryTemplate = new ListBatchQueryTemplate<Long, OrgStudent>();
        List<OrgStudent> students = queryTemplate.batchQuery(userIds, new BatchQueryCallback<Long, List<OrgStudent>>() {
            @Override
            public List<OrgStudent> doQuery(Collection<Long> querySet) {
                SingleSqlBuilder<OrgStudent> builder = createSqlBuilder(propes);
                builder.in("userId", querySet);
                builder.eq("orgId", orgId);
                if (null != delStatus) {
                    builder.eq("delStatus", delStatus);
                }
                return queryList(builder);
            }
        });
        return students;
    }

    /**
     * Both userIds and inStudentIds must be non-null because isEmpty is called on each. A
     * non-empty inStudentIds further restricts every batch to those primary ids, and each batch
     * query receives the same pageDto.
     */
    @Override
    public List<OrgStudent> getPageStudentByUserIds(final Long orgId, Collection<Long> userIds,
            final Collection<Long> inStudentIds, final PageDto pageDto) {
        if (userIds.isEmpty()) {
            log.warn("user ids is empty.");
            return Lists.newArrayList();
        }
        BatchQueryTemplate<Long, List<OrgStudent>> queryTemplate = new ListBatchQueryTemplate<Long, OrgStudent>();
        List<OrgStudent> students = queryTemplate.batchQuery(userIds, new BatchQueryCallback<Long, List<OrgStudent>>() {
            @Override
            public List<OrgStudent> doQuery(Collection<Long> querySet) {
                SingleSqlBuilder<OrgStudent> builder = createSqlBuilder();
                builder.in("userId", querySet);
                if (!inStudentIds.isEmpty()) {
                    builder.in("id", inStudentIds);
                }
                builder.eq("orgId", orgId);
                builder.setPage(pageDto);
                return queryList(builder);
            }
        });
        return students;
    }

    /**
     * Projects the single userId column of the row with this primary id and returns it as a Long
     * through queryForObject.
     */
    @Override
    public Long getUserId(Long studentId) {
        SingleSqlBuilder<OrgStudent> builder = createSqlBuilder("userId");
        builder.eq("id", studentId);
        return this.queryForObject(builder, Long.class);
    }

    /**
     * The reverse of getUserId: projects the primary id for a user id. No org or delete-status
     * filter is applied.
     */
    @Override
    public Long getStudentId(Long userId) {
        SingleSqlBuilder<OrgStudent> builder = createSqlBuilder("id");
        builder.eq("userId", userId);
        return this.queryForObject(builder, Long.class);
    }

    /**
     * Builds a map from student id to user id across batches, with no org or delete-status filter.
     * The handler reads the columns by property labels ("id", "userId"), so it expects the
     * builder's SQL to label columns that way.
     */
    @Override
    public Map<Long, Long> getStudentIdUserIdMap(final Collection<Long> studentIds) {
        if (CollectionUtils.isEmpty(studentIds)) {
            return Collections.emptyMap();
        }
        return new MapBatchQueryTemplate<Long, Long>().batchQuery(studentIds,
                new BatchQueryCallback<Long, Map<Long, Long>>() {
                    @Override
                    public Map<Long, Long> doQuery(Collection<Long> studentIds) {
                        SingleSqlBuilder<OrgStudent> builder = createSqlBuilder();
                        builder.in("id", studentIds);
                        final Map<Long, Long> result = Maps.newHashMap();
                        getNamedJdbcTemplate().query(builder.toSql(), builder.collectConditionValue(),
                                new RowCallbackHandler() {
                                    @Override
                                    public void processRow(ResultSet rs) throws SQLException {
                                        result.put(rs.getLong("id"), rs.getLong("userId"));
                                    }
                                });
                        return result;
                    }
                });
    }

    /**
     * The reverse map, from user id to student id, restricted to normal rows. If two normal rows
     * share a user id, the row processed last overwrites the earlier entry in the HashMap.
     */
    @Override
    public Map<Long, Long> getStudentUserIdAndIdMap(final Collection<Long> studentIds) {
        if (CollectionUtils.isEmpty(studentIds)) {
            return Collections.emptyMap();
        }
        return new MapBatchQueryTemplate<Long, Long>().batchQuery(studentIds,
                new BatchQueryCallback<Long, Map<Long, Long>>() {
                    @Override
                    public Map<Long, Long> doQuery(Collection<Long> studentIds) {
                        SingleSqlBuilder<OrgStudent> builder = createSqlBuilder();
                        builder.in("id", studentIds);
                        builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
                        final Map<Long, Long> result = Maps.newHashMap();
                        getNamedJdbcTemplate().query(builder.toSql(), builder.collectConditionValue(),
                                new RowCallbackHandler() {
                                    @Override
                                    public void processRow(ResultSet rs) throws SQLException {
                                        result.put(rs.getLong("userId"), rs.getLong("id"));
                                    }
                                });
                        return result;
                    }
                });
    }

    /**
     * The two-argument form passes false, so deleted rows are included in the user-id to
     * student-id map.
     */
    @Override
    public Map<Long, Long> getUserIdStudentIdMap(final Collection<Long> userIds, final Long orgId) {
        return this.getUserIdStudentIdMapWithFilter(userIds, orgId, false);
    }

    @Override
    public Map<Long, Long> getUserIdStudentIdMap(final Collection<Long> userIds, final Long orgId,
            boolean needFilterDel) {
        return this.getUserIdStudentIdMapWithFilter(userIds, orgId, needFilterDel);
    }

    /**
     * Shared by both public overloads. An empty or null userIds returns an immutable empty map.
     * When needFilterDel is true, only normal rows are read; otherwise a deleted row for the same
     * user can overwrite a live one, depending on row order.
     */
    private Map<Long, Long> getUserIdStudentIdMapWithFilter(Collection<Long> userIds, final Long orgId,
            final Boolean needFilterDel) {
        if (CollectionUtils.isEmpty(userIds)) {
            return Collections.emptyMap();
        }
        return new MapBatchQueryTemplate<Long, Long>().batchQuery(userIds,
                new BatchQueryCallback<Long, Map<Long, Long>>() {
                    @Override
                    public Map<Long, Long> doQuery(Collection<Long> userIds) {
                        SingleSqlBuilder<OrgStudent> builder = createSqlBuilder();
                        builder.in("userId", userIds);
                        builder.eq("orgId", orgId);
                        if (needFilterDel) {
                            builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
                        }
                        final Map<Long, Long> result = Maps.newHashMap();
                        getNamedJdbcTemplate().query(builder.toSql(), builder.collectConditionValue(),
                                new RowCallbackHandler() {
                                    @Override
                                    public void processRow(ResultSet rs) throws SQLException {
                                        result.put(rs.getLong("userId"), rs.getLong("id"));
                                    }
                                });
                        return result;
                    }
                });
    }

    /**
     * Builds a display name per student id. The name is used when it is not blank; otherwise
     * nickName if that is not blank; otherwise the mobile passed through MaskUtil.maskMobile. For
     * example, a row with a blank name and nickName "Bo" maps to "Bo".
     */
    @Override
    public Map<Long, String> getStudentNameMap(Collection<Long> studentIds) {
        if (CollectionUtils.isEmpty(studentIds)) {
            return Collections.emptyMap();
        }
        return new MapBatchQueryTemplate<Long, String>().batchQuery(studentIds,
                new BatchQueryCallback<Long, Map<Long, String>>() {
                    @Override
                    public Map<Long, String> doQuery(Collection<Long> studentIds) {
                        // Times each batch so the debug log shows the cost in milliseconds per
                        // chunk.
                        long current = System.currentTimeMillis();
                        SingleSqlBuilder<OrgStudent> builder = createSqlBuilder("id", "name", "nickName", "mobile");
                        builder.in("id", studentIds);
                        final Map<Long, String> result = Maps.newHashMap();
                        getNamedJdbcTemplate().query(builder.toSql(), builder.collectConditionValue(),
                                new RowCallbackHandler() {
                                    @Override
                                    public void processRow(ResultSet rs) throws SQLException {
                                        if (StringUtils.isBlank(rs.getString("name"))) {
                                            if (StringUtils.isNotBlank(rs.getString("nickName"))) {
                                                result.put(rs.getLong("id"), rs.getString("nickName"));
                                            } else {
                                                result.put(rs.getLong("id"),
                                                        MaskUtil.maskMobile(rs.getString("mobile")));
                                            }
                                        } else {
                                            result.put(rs.getLong("id"), rs.getString("name"));
                                        }
                                    }
                                });
                        log.debug("cost:{}ms", System.currentTimeMillis() - current);
                        return result;
                    }
                });
    }

    /**
     * userIds must be non-null; an empty collection returns an empty mutable map. A null orgId
     * searches every org. The merged list is turned into a map keyed by userId through
     * CollectorUtil.collectMap.
     */
    @Override
    public Map<Long, OrgStudent> getStudentMap(Collection<Long> userIds, final Long orgId, final String... propes) {
        if (userIds.isEmpty()) {
            log.warn("user ids is empty.");
            return Maps.newHashMap();
        }
        BatchQueryTemplate<Long, List<OrgStudent>> queryTemplate = new ListBatchQueryTemplate<Long, OrgStudent>();
        List<OrgStudent> students = queryTemplate.batchQuery(userIds, new BatchQueryCallback<Long, List<OrgStudent>>() {
            @Override
            public List<OrgStudent> doQuery(Collection<Long> querySet) {
                SingleSqlBuilder<OrgStudent> builder = createSqlBuilder(propes);
                if (orgId != null) {
                    builder.eq("orgId", orgId);
                }
                builder.in("userId", querySet);
                return queryList(builder);
            }
        });
        return CollectorUtil.collectMap(students, new Function<OrgStudent, Long>() {
            @Override
            public Long apply(OrgStudent orgStudent) {
                return orgStudent.getUserId();
            }
        });
    }

    /**
     * Selects the students whose nextRemindTime lies strictly between startTime and the current
     * moment, reading only id, orgId, userId, name and nickName. No org or delete-status filter is
     * applied.
     */
    @Override
    public List<OrgStudent> getUserByRemindTime(Date startTime) {
        SingleSqlBuilder<OrgStudent> builder = createSqlBuilder("id", "orgId", "userId", "name","nickName");
        builder.lt("nextRemindTime", new Date());
        builder.gt("nextRemindTime", startTime);
        return this.queryList(builder);
    }

    /**
     * Same projection with a half-open window: nextRemindTime >= startTime and < endTime.
     */
    @Override
    public List<OrgStudent> getUserByRemindTime(Date startTime, Date endTime) {
        SingleSqlBuilder<OrgStudent> builder = createSqlBuilder("id", "orgId", "userId", "name","nickName");
        builder.lt("nextRemindTime", endTime);
        builder.ge("nextRemindTime", startTime);
        return this.queryList(builder);
    }

    /**
     * Normal rows with a non-empty mobile whose birthday passes builder.dateformat with the
     * caller's format and value. Grouping by mobile yields one row per mobile number, reading only
     * name, nickName and orgId, paged by pageDto.
     */
    @Override
    public List<OrgStudent> searchHasMobileConsulter(PageDto pageDto, String format, String value) {
        SingleSqlBuilder<OrgStudent> builder = createSqlBuilder();
        builder.select("name", "nickName", "orgId");
        builder.ne("mobile", "");
        builder.dateformat("birthday", format, value);
        builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
        builder.group("mobile");
        builder.setPage(pageDto);
        return this.queryList(builder);
    }

    /**
     * Lists normal students of the org who have a mobile but an empty weixin value, reading just
     * mobile and id, paged by pageDto.
     */
    @Override
    public List<OrgStudent> searchHasMobileAndNeedBindWithOpenId(Long orgId, PageDto pageDto) {
        SingleSqlBuilder<OrgStudent> builder = createSqlBuilder();
        builder.select("mobile", "id");
        builder.ne("mobile", "");
        builder.eq("orgId", orgId);
        builder.eq("weixin", "");
        builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
        builder.setPage(pageDto);
        return this.queryList(builder);
    }

    /**
     * Returns an empty list if either collection is null or empty. Batches are cut from userIds
     * only; the full orgIds set goes into every batch's IN clause.
     */
    @Override
    public List<OrgStudent> getStudentsByUserIdsAndOrgIds(final Collection<Long> orgIds, Collection<Long> userIds) {
        if (CollectionUtils.isEmpty(userIds) || CollectionUtils.isEmpty(orgIds)) {
            return Lists.newArrayList();
        }

        BatchQueryTemplate<Long, List<OrgStudent>> queryTemplate = new ListBatchQueryTemplate<Long, OrgStudent>();
        return queryTemplate.batchQuery(userIds, new BatchQueryCallback<Long, List<OrgStudent>>() {

            @Override
            public List<OrgStudent> doQuery(Collection<Long> querySet) {
                SingleSqlBuilder<OrgStudent> builder = createSqlBuilder();
                builder.in("orgId", orgIds);
                builder.in("userId", querySet);
                return queryList(builder);
            }
        });
    }

    /**
     * Returns the newest normal student in the org whose name and mobile both match exactly, or
     * null through uniqueResult when none does.
     */
    @Override
    public OrgStudent getStudentByMobileAndName(Long orgId, String mobile, String studentName) {
        SingleSqlBuilder<OrgStudent> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.eq("name", studentName);
        builder.eq("mobile", mobile);
        builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
        builder.desc("createTime");
        builder.setMaxSize(1);
        return this.uniqueResult(builder);
    }

    /**
     * Same exact name and mobile match as the single-row form, but returns every normal match,
     * newest first.
     */
    @Override
    public List<OrgStudent> getStudentsByMobileAndName(Long orgId, String mobile, String studentName) {
        SingleSqlBuilder<OrgStudent> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.eq("name", studentName);
        builder.eq("mobile", mobile);
        builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
        builder.desc("createTime");
        return this.queryList(builder);
    }

    /**
     * A null orgId throws NullPointerException before any query. An empty mobile or studentName
     * drops that substring condition, so passing both empty lists every normal student of the org.
     */
    @Override
    public List<OrgStudent> getStudentsLikeMobileAndName(@NonNull Long orgId, String mobile, String studentName,
            String... props) {
        if (orgId == null) {
            throw new NullPointerException("orgId");
        }

        SingleSqlBuilder<OrgStudent> builder = createSqlBuilder(props);
        builder.eq("orgId", orgId);
        if (StringUtils.isNotEmpty(mobile)) {
            builder.like("mobile", mobile, MatchMode.ANYWHERE);
        }
        if (StringUtils.isNotEmpty(studentName)) {
            builder.like("name", studentName, MatchMode.ANYWHERE);
        }
        builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
        return this.queryList(builder);
    }

    /**
     * Finds normal students with this exact mobile across the given orgs, keeping only those with
     * a non-empty weixin value, newest first.
     */
    @Override
    public List<OrgStudent> getStudentsByMobileAndOrgIds(Collection<Long> orgIds, String mobile, String... queryProps) {
        SingleSqlBuilder<OrgStudent> builder = createSqlBuilder(queryProps);
        builder.in("orgId", orgIds);
        builder.eq("mobile", mobile);
        builder.ne("weixin", "");
        builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
        builder.desc("createTime");
        return this.queryList(builder);
    }

    /**
     * Always restricted to the org and to normal rows. With a null request, results are ordered by
     * id descending; otherwise AutoMatchUtils.wrap adds the request's conditions to the builder.
     * inStudentIds must be non-null, since isEmpty is called on it; empty means no id restriction.
     * A null pageDto returns every match.
     */
    @Override
    public List<OrgStudent> searchStudentByCustomParam(long orgId, AutoMatchQueryRequest params,
            Collection<Long> inStudentIds, PageDto pageDto) {
        SingleSqlBuilder<OrgStudent> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
        log.debug("AutoMatchQueryRequest student={}", params);
        if (params != null) {
            AutoMatchUtils.wrap(builder, params);
        } else {
            builder.desc("id");
        }
        if (!inStudentIds.isEmpty()) {
            builder.in("id", inStudentIds);
        }
        if (pageDto != null) {
            builder.setPage(pageDto);
        }
        log.debug("builder sql={},params={}", builder.toSql(), builder.collectConditionValue());
        return this.queryList(builder);
    }

    /**
     * Counts normal students per org, optionally limited to create_time between the two dates
     * inclusive; both dates must be present for the range to apply. The org ids are split by
     * GenericsUtils.splitList into groups of size 50 and queried one group at a time. The
     * parameter map is reused, and each round overwrites orgIds. Results are merged with putAll,
     * and orgs with no students are absent from the map.
     */
    @Override
    public Map<Long, Integer> getStudentTotal(Date startDate, Date endDate, List<Long> TianxiaoOrgIds) {
        Map<String, Object> param = new HashMap<>();
        String sql = "select org_id, count(id) count from yunying.org_students where org_id in (:orgIds) and del_status = 0";
        if (startDate != null && endDate != null) {
            sql += " and create_time between :startDate and :endDate";
            param.put("endDate", endDate);
            param.put("startDate", startDate);
        }
        sql += " group by org_id";
        List<List<Long>> splitList = GenericsUtils.splitList(TianxiaoOrgIds, 50);
        Map<Long, Integer> retMap = Maps.newHashMap();
        for (List<Long> orgIds : splitList) {
            param.put("orgIds", orgIds);
            Map<Long, Integer> query = getNamedJdbcTemplate().query(sql, param, new ResultSetExtractor<Map<Long, Integer>>() {

                @Override
                public Map<Long, Integer> extractData(ResultSet rs) throws SQLException, DataAccessException {
                    Map<Long, Integer> map = new HashMap<>();
                    while (rs.next()) {
                        Long orgId = rs.getLong("org_id");
                        Integer count = rs.getInt("count");
                        map.put(orgId, count);
                    }
                    return map;
                }
            });
            if (GenericsUtils.notNullAndEmpty(query)) {
                retMap.putAll(query);
            }
        }
        return retMap;
    }

    /**
     * Counts normal students per org in a single query. A non-null lessonStatus adds an exact
     * lesson-status match; orgs with no matching rows do not appear in the map.
     */
    @Override
    public Map<Long, Integer> getStudentTotalByStatus(List<Long> TianxiaoOrgIds, Integer lessonStatus) {
        Map<String, Object> param = new HashMap<>();
        param.put("orgIds", TianxiaoOrgIds);
        String sql = "select org_id, count(id) count from yunying.org_students where org_id in (:orgIds) and del_status = 0 ";
        if (lessonStatus != null) {
            param.put("lessonStatus", lessonStatus);
            sql += " and lesson_status = :lessonStatus ";
        }
        sql += " group by org_id";
        return getNamedJdbcTemplate().query(sql, param, new ResultSetExtractor<Map<Long, Integer>>() {

            @Override
            public Map<Long, Integer> extractData(ResultSet rs) throws SQLException, DataAccessException {
                Map<Long, Integer> map = new HashMap<>();
                while (rs.next()) {
                    Long orgId = rs.getLong("org_id");
                    Integer count = rs.getInt("count");
                    map.put(orgId, count);
                }
                return map;
            }
        });
    }

    /**
     * Counts, per org, the normal students whose weixin value is non-empty.
     */
    @Override
    public Map<Long, Integer> getOrgWechatAuthorizerOfStudentTotal(List<Long> TianxiaoOrgIds) {
        Map<String, Object> param = new HashMap<>();
        param.put("orgIds", TianxiaoOrgIds);
        String sql = "select org_id, count(id) count from yunying.org_students where org_id in (:orgIds) and weixin != '' and del_status = 0 group by org_id";
        return getNamedJdbcTemplate().query(sql, param, new ResultSetExtractor<Map<Long, Integer>>() {

            @Override
            public Map<Long, Integer> extractData(ResultSet rs) throws SQLException, DataAccessException {
                Map<Long, Integer> map = new HashMap<>();
                while (rs.next()) {
                    Long orgId = rs.getLong("org_id");
                    Integer count = rs.getInt("count");
                    map.put(orgId, count);
                }
                return map;
            }
        });
    }

    /**
     * Sets del_status to 1 on every student of the org whose id is greater than the given id; rows
     * with id equal to or below it are left alone.
     */
    @Override
    public void refreshOrgStudent(Long orgId, Long id) {
        StringBuilder sb =
                new StringBuilder("update yunying.org_students set del_status =1 where id > :id and  org_id = :orgId");
        Map<String, Object> param = Maps.newHashMap();
        param.put("orgId", orgId);
        param.put("id", id);
        getNamedJdbcTemplate().update(sb.toString(), param);
    }

    /**
     * userIds must be non-null. No org or delete-status filter is applied, so the map, keyed by
     * userId through CollectorUtil, may draw on rows from any org.
     */
    @Override
    public Map<Long, OrgStudent> getOrgStudentMapByUserIds(Collection<Long> userIds) {
        if (userIds.isEmpty()) {
            log.warn("user ids is empty.");
            return Maps.newHashMap();
        }
        BatchQueryTemplate<Long, List<OrgStudent>> queryTemplate = new ListBatchQueryTemplate<Long, OrgStudent>();
        List<OrgStudent> students = queryTemplate.batchQuery(userIds, new BatchQueryCallback<Long, List<OrgStudent>>() {
            @Override
            public List<OrgStudent> doQuery(Collection<Long> querySet) {
                SingleSqlBuilder<OrgStudent> builder = createSqlBuilder();
                builder.in("userId", querySet);
                return queryList(builder);
            }
        });
        return CollectorUtil.collectMap(students, new Function<OrgStudent, Long>() {
            @Override
            public Long apply(OrgStudent orgStudent) {
                return orgStudent.getUserId();
            }
        });
    }

    /**
     * Counts normal students per creation day across the given orgs. The key is DATE_FORMAT with
     * '%y', a two-digit year, while grouping uses year, month and day, so each group yields one
     * key. Each row is also logged at info level.
     */
    @Override
    public Map<String, Integer> getStudentTotalMap(Date startDate, Date endDate, List<Long> TianxiaoOrgIds) {
        Map<String, Object> param = new HashMap<>();
        param.put("orgIds", TianxiaoOrgIds);
        String sql =
                "select count(id) count, DATE_FORMAT(create_time,'%y-%m-%d') createTime from yunying.org_students where org_id in (:orgIds) and del_status = 0";
        if (startDate != null && endDate != null) {
            sql += " and create_time between :startDate and :endDate";
            param.put("endDate", endDate);
            param.put("startDate", startDate);
        }
        sql += " group by YEAR(create_time), MONTH(create_time), DAY(create_time)";

        return getNamedJdbcTemplate().query(sql, param, new ResultSetExtractor<Map<String, Integer>>() {

            @Override
            public Map<String, Integer> extractData(ResultSet rs) throws SQLException, DataAccessException {
                Map<String, Integer> map = new HashMap<>();
                while (rs.next()) {
                    String createTime = rs.getString("createTime");
                    Integer count = rs.getInt("count");
                    map.put(createTime, count);
                    log.info("createTime===========" + rs.getString("createTime") + "count==========" + count);
                }
                return map;
            }
        });
    }

    /**
     * Counts the normal students of one org with a COUNT(id) projection, returned through
     * queryForObject.
     */
    @Override
    public Integer getStudentSum(Integer orgId) {
        SingleSqlBuilder<OrgStudent> builder = this.createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
        builder.count("id");
        return queryForObject(builder, Integer.class);
    }

    /**
     * Same count summed across several orgs through an orgId IN filter, giving one total rather
     * than a per-org map.
     */
    @Override
    public Integer getStudentSum(List<Long> orgIds) {
        SingleSqlBuilder<OrgStudent> builder = this.createSqlBuilder();
        builder.in("orgId", orgIds);
        builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
        builder.count("id");
        return queryForObject(builder, Integer.class);
    }

    /**
     * Returns a user's student rows in every org. A null delStatus returns deleted and normal rows
     * alike.
     */
    @Override
    public List<OrgStudent> getStudentByUserId(Long userId, Integer delStatus) {
        SingleSqlBuilder<OrgStudent> builder = this.createSqlBuilder();
        builder.eq("userId", userId);
        if (delStatus != null) {
            builder.eq("delStatus", delStatus);
        }
        return this.queryList(builder);
    }

    /**
     * Counts normal students of the org created within the inclusive range from startTime to
     * endTime; both bounds are always applied.
     */
    @Override
    public Integer getStudentCountByTime(Date startTime, Date endTime, Long orgId) {
        SingleSqlBuilder<OrgStudent> builder = this.createSqlBuilder();
        builder.count("id");
        builder.eq("orgId", orgId);
        builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
        builder.le("createTime", endTime);
        builder.ge("createTime", startTime);
        return queryForObject(builder, Integer.class);
    }

    /**
     * Groups the user ids of normal students by org id. Each org's list is created the first time
     * that org appears in the rows, and user ids are appended in row order.
     */
    @Override
    public Map<Long, List<Long>> getUserIdMapByOrgIds(List<Long> TianxiaoOrgIds) {
        Map<String, Object> param = new HashMap<>();
        param.put("orgIds", TianxiaoOrgIds);
        String sql = "select * from yunying.org_students where org_id in (:orgIds) and del_status = 0 ";
        return getNamedJdbcTemplate().query(sql, param, new ResultSetExtractor<Map<Long, List<Long>>>() {

            @Override
            public Map<Long, List<Long>> extractData(ResultSet rs) throws SQLException, DataAccessException {
                Map<Long, List<Long>> map = new HashMap<>();
                while (rs.next()) {
                    Long userId = rs.getLong("user_id");
                    Long orgId = rs.getLong("org_id");
                    List<Long> userIds = map.get(orgId);
                    if (GenericsUtils.isNullOrEmpty(userIds)) {
                        userIds = new ArrayList<Long>();
                        map.put(orgId, userIds);
                    }
                    userIds.add(userId);
                }
                return map;
            }
        });
    }

    /**
     * With isAll true, the org's normal students are returned minus the given ids, or all of them
     * when the set is null or empty. With isAll false, only the given ids are returned, and a null
     * or empty set returns an empty list without querying. A null pageDto returns every match.
     */
    @Override
    public List<OrgStudent> searchStudent(Long orgId, Collection<? extends Long> studentIds, boolean isAll,
            PageDto pageDto) {
        SingleSqlBuilder<OrgStudent> builder =
                createSqlBuilder("id", "name", "nickName", "mobile", "showMobile");
        builder.eq("orgId", orgId);
        builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
        if (isAll) {
            if (GenericsUtils.notNullAndEmpty(studentIds)) {
                builder.notin("id", studentIds);
            }
        } else {
            if (GenericsUtils.isNullOrEmpty(studentIds)) {
                return Collections.emptyList();
            }
            builder.in("id", studentIds);
        }
        if (pageDto != null) {
            builder.setPage(pageDto);
        }
        // The SQL is rendered once for the info log; queryList then runs the same builder.
        String sql = builder.toSql();
        log.info("sql is : {} ", sql);
        return this.queryList(builder);
    }

    /**
     * 批量更新学生在读状态
     */
    @Override
    public void batchUpdateStudentStatus(long orgId, Collection<Long> userIds, int status) {
        // The lesson_status != :status guard leaves rows that already have the target status
        // untouched, so their update_time does not change. Rows are matched by user_id within the
        // org.
        String sql = "update yunying.org_students set lesson_status=:status,update_time=:updateTime where org_id=:orgId AND user_id in (:ids) and lesson_status!=:status";
        Map<String, Object> map = new HashMap<>();
        map.put("status", status);
        map.put("orgId", orgId);
        map.put("updateTime", new Date());
        map.put("ids", userIds);
        log.info("sql={},param={}",sql,map);
        getNamedJdbcTemplate().update(sql, map);
    }
    
    /**
     * 批量更新学生在读状态
     */
    @Override
    public void batchUpdateStudentToStudying(long orgId, Collection<Long> userIds) {
        // Sets lesson_status to 1 for the listed users with no guard on the current value, so
        // update_time is refreshed even on rows that already hold 1.
        String sql = "update yunying.org_students set lesson_status=1,update_time=:updateTime where org_id=:orgId AND user_id in (:ids)";
        Map<String, Object> map = new HashMap<>();
        map.put("orgId", orgId);
        map.put("updateTime", new Date());
        map.put("ids", userIds);
        log.info("sql={},param={}",sql,map);
        getNamedJdbcTemplate().update(sql, map);
    }
    
    

    /**
     * Counts normal students per org, with the count aliased as "num". The handler reads the orgId
     * and num labels into an Integer-keyed map; orgs without rows are absent.
     */
    @Override
    public Map<Integer, Integer> getStudentCountMap(List<Integer> orgIds) {
        final Map<Integer, Integer> data= Maps.newHashMap();
        SingleSqlBuilder<OrgStudent> builder=createSqlBuilder();
        builder.count("id", "num");
        builder.in("orgId", orgIds);
        builder.group("orgId");
        builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
        getNamedJdbcTemplate().query(builder.toSql(), builder.collectConditionValue(), new RowCallbackHandler() {
            @Override
            public void processRow(ResultSet rs) throws SQLException {
                data.put(rs.getInt("orgId"), rs.getInt("num"));
            }
        });
        return data;
    }

	/**
	 * Same per-org count, optionally limited to the given lesson statuses; a null or empty list
	 * counts every status.
	 */
	@Override
	public Map<Integer, Integer> getStudentCountMapByStatus(List<Integer> orgIds, List<Integer> lessonStatus) {
		final Map<Integer, Integer> data= Maps.newHashMap();
        SingleSqlBuilder<OrgStudent> builder=createSqlBuilder();
        builder.count("id", "num");
        builder.in("orgId", orgIds);
        builder.group("orgId");
        if (GenericsUtils.notNullAndEmpty(lessonStatus)) {
        		builder.in("lessonStatus", lessonStatus);
		}
        builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
        getNamedJdbcTemplate().query(builder.toSql(), builder.collectConditionValue(), new RowCallbackHandler() {
            @Override
            public void processRow(ResultSet rs) throws SQLException {
                data.put(rs.getInt("orgId"), rs.getInt("num"));
            }
        });
        return data;
	}

    /**
     * Counts the org's normal students per lesson status, optionally limited to the given primary
     * ids. The RowMapper is used only for its side effect of filling ret, so the list it returns
     * is ignored.
     */
    @Override
    public Map<Integer, Integer> getStatisticsByLessonStatus(int orgId,Collection<Long> studentIds) {
         String sql = "select count(1) as c,lesson_status from yunying.org_students where org_id=:orgId and del_status=0";
         Map<String,Object> param = new HashMap<>();
         param.put("orgId",orgId);
         if (studentIds!=null&&studentIds.size()>0) {
             sql+=" and id in (:studentIds)";
             param.put("studentIds",studentIds);
         }
         sql+=" group by lesson_status";
        final Map<Integer,Integer> ret = new HashMap<>();
        log.info("[Statistics] sql={},param={}",sql,param);
        getNamedJdbcTemplate().query(sql, param,new RowMapper<Object>() {
            @Override
            public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                ret.put(rs.getInt("lesson_status"),rs.getInt("c"));
                return null;
            }
        });
        return ret;
    }

    /**
     * Moves every student of the org to the given lesson status, skipping rows already in that
     * status, and logs the number of rows changed.
     */
    @Override
    public void updateStudentStatusByOrgId(Long orgId, int status) {
        String sql = "update yunying.org_students set lesson_status=:status,update_time=:updateTime where org_id=:orgId and lesson_status!=:status";
        Map<String,Object> map = new HashMap<>();
        map.put("status",status);
        map.put("updateTime",new Date());
        map.put("orgId",orgId);
        int num = getNamedJdbcTemplate().update(sql,map);
        log.info("[UpdateStudentStatus] param={},number={}",map,num);
    }

    /**
     * orgId must be positive or IllegalArgumentException is thrown. A null or empty mobile list
     * returns a new empty list without querying; otherwise the org's normal rows with those
     * mobiles are returned, newest first.
     */
    @Override
    public List<OrgStudent> getOrgStudents(Long orgId, List<String> mobiles) {
        Preconditions.checkArgument(orgId != null && orgId > 0, "orgId is illegal");
        if (CollectionUtils.isEmpty(mobiles)) {
            return new ArrayList<>();
        }
        SingleSqlBuilder<OrgStudent> builder = createSqlBuilder();
        builder.in("mobile", mobiles);
        builder.eq("orgId", orgId);
        builder.desc("createTime");
        builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
        return this.queryList(builder);
    }

    /**
     * Requires an exact match on org, user id, mobile and normal status together; uniqueResult
     * returns the result or null when nothing matches.
     */
    @Override
    public OrgStudent getStudent(Long orgId, String mobile, Long userId) {
        SingleSqlBuilder<OrgStudent> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.eq("userId", userId);
        builder.eq("mobile", mobile);
        builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
        return this.uniqueResult(builder);
    }

	/**
	 * Collects the user ids of the org's normal students whose addCascadeId equals the given id.
	 * The ids are extracted from the userId-only projection through ListUtil.toKeyList.
	 */
	@Override
	public List<Long> getStudentIdsByAdder(int cascadeId, long orgId) {
		SingleSqlBuilder<OrgStudent> builder = createSqlBuilder("userId");
        builder.eq("orgId", orgId);
        builder.eq("addCascadeId", cascadeId);
        builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
        List<OrgStudent> students = this.queryList(builder);
        if (students != null) {
            return ListUtil.toKeyList(students, "userId", OrgStudent.class);
        }
        return Collections.emptyList();
	}

    /**
     * Pages through rows whose pinyin is the empty string by id: the caller passes the last id
     * seen as maxId and receives at most size rows after it. Only id and name are set on each
     * returned object.
     */
    @Override
    public List<OrgStudent> listPinYinNull(Long maxId, Integer size) {
        final  List<OrgStudent> list = new ArrayList<>();
        String sql = "select * from yunying.org_students where pinyin='' and id>:maxId limit :size";
        Map<String,Object> params = new HashMap<>();
        params.put("maxId",maxId);
        params.put("size",size);
        getNamedJdbcTemplate().query(sql, params, new ResultSetExtractor<Object>() {
            @Override
            public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
                OrgStudent student = null;
                while(rs.next()){
                    student = new OrgStudent();
                    student.setId(rs.getLong("id"));
                    student.setName(rs.getString("student_name"));
                    list.add(student);
                }
                return null;
            }
        });
        return list;
    }

    /**
     * Rewrites every row in the table whose avatar equals oldUrl, in any org, to newUrl.
     */
    @Override
    public void replacePortrait(String oldUrl, String newUrl) {
        StringBuilder sb =
                new StringBuilder("UPDATE yunying.org_students SET avatar =:newUrl WHERE avatar =:oldUrl");
        Map<String, String> param = new HashMap<>();
        param.put("oldUrl",oldUrl);
        param.put("newUrl",newUrl);
        getNamedJdbcTemplate().update(sb.toString(), param);
    }

	/**
	 * Counts, per org, the normal students with exactly the given lesson status. The mapper only
	 * fills ret, and its null return values are discarded.
	 */
	@Override
	public Map<Integer, Integer> getStatisticsDayByLessonStatus(int lessonStatus, List<Integer> orgIds) {
		String sql = "select count(1) as c,org_id from yunying.org_students where org_id in (:orgIds) AND  lesson_status=:lessonStatus and del_status=0 ";
		Map<String,Object> param = new HashMap<>();
		param.put("lessonStatus",lessonStatus);
		param.put("orgIds",orgIds);
		sql+=" group by org_id";
		final Map<Integer,Integer> ret = new HashMap<>();
		getNamedJdbcTemplate().query(sql, param,new RowMapper<Object>() {
			@Override
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				ret.put(rs.getInt("org_id"),rs.getInt("c"));
				return null;
			}
		});
		return ret;
	}

    /**
     * Returns all rows, from every org and in any delete status, with a non-empty weixin value and
     * id greater than minId.
     */
    @Override
    public List<OrgStudent> listOpenIdNotNull(Long minId) {
        SingleSqlBuilder<OrgStudent> builder = createSqlBuilder();
        builder.ne("weixin", "");
        builder.gt("id",minId);
        return queryList(builder);
    }
    
    /**
     * A blank param adds no text filter. Otherwise the key must appear in name or mobile. A null
     * page returns every match. Only normal rows are returned, sorted by name.
     */
    @Override
    public List<OrgStudent> fuzzySearchStudents(Long orgId, String param, PageDto page, String... queryProps) {
        SingleSqlBuilder<OrgStudent> builder = this.createSqlBuilder(queryProps);
        builder.eq("orgId", orgId);
        
        if (StringUtils.isNotBlank(param)) {
            builder.add(Expressions.or(Expressions.like("name", param, MatchMode.ANYWHERE),
                    Expressions.like("mobile", param, MatchMode.ANYWHERE)));
        }
        
        if (page != null) {
            builder.setPage(page);
        }
        builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
        builder.asc("name", true);

        return this.queryList(builder);
    }

    /**
     * Sets next_remind_time to 0 on the single row with this primary id.
     */
    @Override
    public void updateNextRemindTime(Long studentId) {
        Map<String, Object> param = new HashMap<>();
        param.put("studentId", studentId);
        String sql = "update yunying.org_students set next_remind_time = 0 where id = :studentId";
        getNamedJdbcTemplate().update(sql, param);
    }

	/**
	 * Stamps last_remind_time with the database's now() on the user's normal student row in this
	 * org.
	 */
	@Override
	public void updateLastRemindTime(Long orgId, Long userId) {
		Map<String, Object> param = new HashMap<>();
        param.put("userId", userId);
        param.put("orgId", orgId);
        String sql = "update yunying.org_students set last_remind_time = now() where user_id = :userId and org_id=:orgId and del_status=0";
        getNamedJdbcTemplate().update(sql, param);
	}

	/**
	 * Counts the org's normal students; each time bound is inclusive and is applied only when
	 * non-null, so with both null the count covers the whole org.
	 */
	@Override
	public Integer countStudentsByTime(Long orgId, Date startTime, Date endTime) {
		SingleSqlBuilder<OrgStudent> builder = this.createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
        builder.count("id");
        if (startTime != null) {
            builder.ge("createTime", startTime);
        }
        if (endTime != null) {
            builder.le("createTime", endTime);
        }
        return this.queryForObject(builder, Integer.class);
	}

	/**
	 * Counts students per lesson status. When needDataAuthority is true, the add_cascade_id filter
	 * is always added, with cascadeId bound even if null; a non-empty studentIds list adds a
	 * user_id IN filter as well. When needDataAuthority is false, the whole org is counted.
	 */
	@Override
	public Map<Integer, Integer> getStatisticsByLessonStatus(int orgId, boolean needDataAuthority,
			List<Long> studentIds, Integer cascadeId) {
		 String sql = "select count(1) as c,lesson_status from yunying.org_students where org_id=:orgId and del_status = 0 ";
         Map<String,Object> param = new HashMap<>();
         param.put("orgId",orgId);
         if (needDataAuthority) {
        		 
        		 if (GenericsUtils.notNullAndEmpty(studentIds)) {
        			 sql += " and user_id in(:userIds) ";
        			 param.put("userIds", studentIds);
				}
        		 sql += " and add_cascade_id = :addCascadeId ";
        		 param.put("addCascadeId", cascadeId);
		}
    	 
         sql+=" group by lesson_status ";
        final Map<Integer,Integer> ret = new HashMap<>();
        log.info("[Statistics] sql={},param={}",sql,param);
        getNamedJdbcTemplate().query(sql, param,new RowMapper<Object>() {
            @Override
            public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                ret.put(rs.getInt("lesson_status"),rs.getInt("c"));
                return null;
            }
        });
        return ret;
	}

	/**
	 * Maps the openid in weixin to a normal student of the org. When several rows share an openid,
	 * the row put last replaces the earlier ones.
	 */
	@Override
	public Map<String, OrgStudent> getStudentByOpenIdAndOrgIdMap(Integer orgId, List<String> weixinOpenId) {
		final Map<String, OrgStudent> data = Maps.newHashMap();
		SingleSqlBuilder<OrgStudent> builder = createSqlBuilder();
		builder.in("weixin", weixinOpenId);
		builder.eq("orgId", orgId);
		builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
		List<OrgStudent> list = this.queryList(builder);
		if (CollectionUtils.isNotEmpty(list)) {
			for (OrgStudent student : list) {
				data.put(student.getWeixin(), student);
			}
		}
		return data;
	}

	/**
	 * Like the previous map, but only rows with a non-null, non-empty mobile count. The list is
	 * ordered newest first and later puts overwrite earlier ones, so for a shared openid the
	 * oldest such row is the one kept.
	 */
	@Override
	public Map<String, OrgStudent> getStudentHadMobileByOpenIdAndOrgIdMap(Integer orgId, List<String> weixinOpenId) {
		final Map<String, OrgStudent> data = Maps.newHashMap();
		SingleSqlBuilder<OrgStudent> builder = createSqlBuilder();
		builder.in("weixin", weixinOpenId);
		builder.eq("orgId", orgId);
		builder.desc("createTime");
		builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
		builder.isNotNull("mobile");
		builder.ne("mobile", "");
		List<OrgStudent> list = this.queryList(builder);
		if (CollectionUtils.isNotEmpty(list)) {
			for (OrgStudent student : list) {
				data.put(student.getWeixin(), student);
			}
		}
		return data;
	}

	/**
	 * Counts the rows that the previous method would read, before any per-openid de-duplication,
	 * so the count can exceed the map's size.
	 */
	@Override
	public int getStudentHadMobileByOpenIdAndOrgIdCount(Integer orgId, List<String> weixinOpenId) {
		SingleSqlBuilder<OrgStudent> builder = createSqlBuilder();
		builder.in("weixin", weixinOpenId);
		builder.eq("orgId", orgId);
		builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
		builder.isNotNull("mobile");
		builder.ne("mobile", "");
		builder.count("id");
		return this.queryForObject(builder, Integer.class);
	}

	/**
	 * Counts every normal row in the org bound to any of the given openids.
	 */
	@Override
	public int getStudentByOpenIdAndOrgIdMapCount(Integer orgId, List<String> weixinOpenId) {
		SingleSqlBuilder<OrgStudent> builder = createSqlBuilder();
		builder.in("weixin", weixinOpenId);
		builder.eq("orgId", orgId);
		builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
		builder.count("id");
		return this.queryForObject(builder, Integer.class);
	}

    /**
     * A null or empty org list returns GenericsUtils.emptyList() without querying. Otherwise the
     * normal rows bound to this openid in any of the orgs are returned.
     */
    @Override
    public List<OrgStudent> findStudentWithOrgAndOpenId(List<Integer> orgIds, String openId, String... queryProps) {
        if (GenericsUtils.isNullOrEmpty(orgIds)) {
            return GenericsUtils.emptyList();
        }
        SingleSqlBuilder<OrgStudent> builder = createSqlBuilder(queryProps);
        builder.in("orgId", orgIds);
        builder.eq("weixin", openId);
        builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
        return this.queryList(builder);
    }

	/**
	 * Counts the org's normal students with this source id; a null result from queryForObject is
	 * reported as 0.
	 */
	@Override
	public int countBySource(Long orgId, Long sourceId) {
		SingleSqlBuilder<OrgStudent> builder = createSqlBuilder();
		builder.eq("orgId", orgId);
		builder.eq("source", sourceId);
		builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
		builder.count("id");
		Integer count = this.queryForObject(builder, Integer.class);
		return count == null ? 0 : count;
	}

    /**
     * Maps primary id to student_name in any org and any delete status. The RowMapper fills the
     * map as a side effect, and its 0L return values are discarded.
     */
    @Override
    public Map<Long, String> mapIdVsName(Collection<Long> ids) {
        final Map<Long, String> map = new HashMap<>();
        NamedParameterJdbcTemplate template = getNamedJdbcTemplate();
        String sql =  "SELECT id,student_name FROM yunying.org_students WHERE id IN (:ids)";

        Map<String,Object> params = new HashMap<>();
        params.put("ids",ids);
        template.query(sql, params, new RowMapper<Long>() {
            @Override
            public Long mapRow(ResultSet rs, int rowNum) throws SQLException {
                map.put(rs.getLong("id"),rs.getString("student_name"));
                return 0L;
            }
        });
        return map;
    }

	/**
	 * Maps userId to the org's normal students, optionally limited to names containing keyword. A
	 * later row with the same userId replaces the earlier one.
	 */
	@Override
	public Map<Long, OrgStudent> mapKeyUserId(Long orgId,String keyword) {
		Map<Long, OrgStudent> map = new HashMap<>();
		SingleSqlBuilder<OrgStudent> builder = createSqlBuilder();
		builder.eq("orgId", orgId);
		if (StringUtils.isNotBlank(keyword)) {
			builder.like("name", keyword, MatchMode.ANYWHERE);
		}
		builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
		List<OrgStudent> list = queryList(builder);
		if (CollectionUtils.isNotEmpty(list)) {
			for (OrgStudent os : list) {
				map.put(os.getUserId(), os);
			}
		}
		return map;
	}

    /**
     * Lists the user ids of every student in the org, in any delete status. The keyword parameter
     * is always bound, but the LIKE clause that uses it is added only for a non-blank keyword.
     */
    @Override
    public List<Long> listUserId(Long orgId, String keyword) {
        final List<Long> result = new ArrayList<>();
        NamedParameterJdbcTemplate template = getNamedJdbcTemplate();
        Map<String,Object> params = new HashMap<>();
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT user_id FROM yunying.org_students WHERE 1=1");
        builder.append(" AND org_id=:orgId");
        if (StringUtils.isNotBlank(keyword)) {
            builder.append(" AND student_name like :keyword");
        }
        params.put("orgId",orgId);
        params.put("keyword","%"+keyword+"%");
        template.query(builder.toString(), params, new RowMapper<Integer>() {
            @Override
            public Integer mapRow(ResultSet rs, int rowNum) throws SQLException {
                result.add(rs.getLong("user_id"));
                return 1;
            }
        });

        return result;
    }

	/**
	 * For a non-blank keyword, matches it as a substring of nick_name, pinyin or mobile;
	 * student_name is not searched here. Rows in any delete status are returned.
	 */
	@Override
	public List<Long> listUserIdByNameOrMobile(Long orgId, String keyword) {
		final List<Long> result = new ArrayList<>();
        NamedParameterJdbcTemplate template = getNamedJdbcTemplate();
        Map<String,Object> params = new HashMap<>();
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT user_id FROM yunying.org_students WHERE 1=1");
        builder.append(" AND org_id=:orgId");
        if (StringUtils.isNotBlank(keyword)) {
            builder.append(" and ( ");
            builder.append(" nick_name like :keyword");
            builder.append(" or pinyin like :keyword");
            builder.append(" or mobile like :keyword) ");
        }
        params.put("orgId",orgId);
        params.put("keyword","%"+keyword+"%");
        template.query(builder.toString(), params, new RowMapper<Integer>() {
            @Override
            public Integer mapRow(ResultSet rs, int rowNum) throws SQLException {
                result.add(rs.getLong("user_id"));
                return 1;
            }
        });

        return result;
	}

	/**
	 * Maps mobile to a normal student of the org; when several rows share a mobile, the last one
	 * put is kept.
	 */
	@Override
	public Map<String, OrgStudent> getStudentByMobilesAndOrgIdMap(Integer orgId, List<String> mobiles) {
		final Map<String, OrgStudent> data = Maps.newHashMap();
		SingleSqlBuilder<OrgStudent> builder = createSqlBuilder();
		builder.in("mobile", mobiles);
		builder.eq("orgId", orgId);
		builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
		List<OrgStudent> list = this.queryList(builder);
		if (CollectionUtils.isNotEmpty(list)) {
			for (OrgStudent student : list) {
				data.put(student.getMobile(), student);
			}
		}
		return data;
	}

	/**
	 * Lists the user ids of the org's rows marked DeleteStatus.DELETED. Lists.transform returns a
	 * lazy view, so getUserId runs each time an element is read.
	 */
	@Override
	public List<Long> getDelUserIds(Long orgId) {
		SingleSqlBuilder<OrgStudent> builder = createSqlBuilder("userId");
        builder.eq("orgId", orgId);
        builder.eq("delStatus", DeleteStatus.DELETED.getValue());
        return Lists.transform(queryList(builder), new Function<OrgStudent, Long>() {
            
            @Override
            public Long apply(OrgStudent input) {
                return input.getUserId();
            }
        });
	}

	/**
	 * Returns the given users' rows from any org and in any delete status, ordered by name, with
	 * the pageDto window applied.
	 */
	@Override
	public List<OrgStudent> listStudentsOrderByName(Collection<Long> userIds, PageDto pageDto) {
		SingleSqlBuilder<OrgStudent> builder = createSqlBuilder();
		builder.in("userId", userIds);
		builder.asc("name");
		builder.setPage(pageDto);
		return queryList(builder);
	}

	/**
	 * orgId must be positive or IllegalArgumentException is thrown. Only normal rows of the org
	 * are returned. Each non-null or non-empty argument adds its filter: the key as a substring of
	 * name, nickName or mobile; user ids; enable status; lesson statuses; and a half-open
	 * createTime window, start inclusive and end exclusive.
	 */
	@Override
	public List<OrgStudent> getWxListByParam(Long orgId, String key, Collection<Long> userIds, Integer enableStatus, Collection<Integer> lessonStatus,
         Date start, Date end, PageDto pageDto) {
		Preconditions.checkArgument(orgId != null && orgId > 0, "orgId is illegal");
		SingleSqlBuilder<OrgStudent> builder = createSqlBuilder();
		builder.eq("orgId", orgId);
		builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
		if (StringUtils.isNotBlank(key)) {
		    builder.add(Expressions.or(
                    Expressions.like("name", key, MatchMode.ANYWHERE),
                    Expressions.like("nickName", key, MatchMode.ANYWHERE),
                    Expressions.like("mobile", key, MatchMode.ANYWHERE)));
        }
		if (CollectionUtils.isNotEmpty(userIds)) {
		    builder.in("userId", userIds);
        }
        if (enableStatus != null) {
            builder.eq("enableStatus", enableStatus);
        }
        if (CollectionUtils.isNotEmpty(lessonStatus)) {
		    builder.in("lessonStatus", lessonStatus);
        }
		if (start != null) {
		    builder.ge("createTime", start);
        }
		if (end != null) {
		    builder.lt("createTime", end);
        }
		// 分页, 返回结果
        builder.setPage(pageDto);
		// The name ordering is added first, so it is the primary key; createTime descending breaks
		// ties between equal names.
		builder.addOrder(Order.asc(true, "name"));
		builder.addOrder(Order.desc("createTime"));
		return queryList(builder);
	}

	/**
	 * Counts the org's normal students per creation day, keyed by a four-digit-year '%Y-%m-%d'
	 * string and grouped by that same formatted alias. The date range, inclusive at both ends,
	 * applies only when both start and end are given.
	 */
	@Override
	public Map<String, Integer> getStudentCount(Long orgId, Date start, Date end) {
		Map<String, Object> param = new HashMap<>();
		param.put("orgId", orgId);
		String sql = "select count(id) count, DATE_FORMAT(create_time,'%Y-%m-%d') createTime from yunying.org_students where org_id = (:orgId) and del_status = 0";
		if (start != null && end != null) {
			sql += " and create_time between :startDate and :endDate";
			param.put("endDate", end);
			param.put("startDate", start);
		}
		sql += " group by createTime";
		return getNamedJdbcTemplate().query(sql, param, new ResultSetExtractor<Map<String, Integer>>() {
			@Override
			public Map<String, Integer> extractData(ResultSet rs) throws SQLException, DataAccessException {
				Map<String, Integer> map = new HashMap<>();
				while (rs.next()) {
					map.put(rs.getString("createTime"), rs.getInt("count"));
				}
				return map;
			}
		});
	}

	/**
	 * Counts, per org, the normal students with a non-empty weixin value, reading the orgId and
	 * num labels.
	 */
	@Override
	public Map<Integer, Integer> getBindStudentCenterCount(List<Integer> orgIds) {
		final Map<Integer, Integer> data = Maps.newHashMap();
		SingleSqlBuilder<OrgStudent> builder = createSqlBuilder();
		builder.count("id", "num");
		builder.in("orgId", orgIds);
		builder.ne("weixin", "");
		builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
		builder.group("orgId");
		getNamedJdbcTemplate().query(builder.toSql(), builder.collectConditionValue(), new RowCallbackHandler() {
			@Override
			public void processRow(ResultSet rs) throws SQLException {
				data.put(rs.getInt("orgId"), rs.getInt("num"));
			}
		});
		return data;
	}

	/**
	 * Clears the weixin value on every row bound to this openid, across all orgs and in any delete
	 * status.
	 */
	@Override
	public void unbindStudentWechat(String weixin) {
        StringBuilder sb =
                new StringBuilder("UPDATE yunying.org_students SET weixin = '' WHERE weixin = :weixin");
        Map<String, String> param = new HashMap<>();
        param.put("weixin",weixin);
        getNamedJdbcTemplate().update(sb.toString(), param);
	}

    /**
     * Returns an empty list when the org list is null or empty or the mobile is blank. Otherwise
     * the normal rows with that mobile and a non-empty weixin are returned, newest first.
     */
    @Override
    public List<OrgStudent> getBindWeixinStudentsByMobileAndOrgIds(List<Long> orgIds, String mobile, String... queryProps) {
        if (CollectionUtils.isEmpty(orgIds) || StringUtils.isBlank(mobile)) {
            return Lists.newArrayList();
        }
        SingleSqlBuilder<OrgStudent> builder = createSqlBuilder(queryProps);
        builder.in("orgId", orgIds);
        builder.eq("mobile", mobile);
        builder.ne("weixin", "");
        builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
        builder.desc("createTime");
        return this.queryList(builder);
    }

    /**
     * A null or empty id list returns an empty list without querying. When orderField is given,
     * the rows are sorted by that property in descending order; otherwise no ordering is added.
     */
    @Override
    public List<OrgStudent> getByIdsAndOrderByParam(List<Long> ids, String orderField, String... queryProps) {
        if (CollectionUtils.isEmpty(ids)) {
            return Lists.newArrayList();
        }
        SingleSqlBuilder<OrgStudent> builder = createSqlBuilder(queryProps);
        builder.in("id", ids);
        if (StringUtils.isNotBlank(orderField)) {
            builder.desc(orderField);
        }
        return this.queryList(builder);
    }

}
