/*
 * Reads and writes organisation course rows, mostly through the sql builder of
 * JdbcTemplateDaoSupport and in a few places through hand-written SQL against cdb.org_course. Most
 * reads filter on the course's org number and on isDel being DeleteStatus.NORMAL. They then add
 * optional filters through the private helpers eqIfSet, nameLike, types and price, each of which
 * adds nothing for a null or blank argument. Id collections are handled differently by different
 * methods: in some an empty collection returns an empty list while null drops the id filter. Most
 * writes also set updateTime, and inIdOrder puts query results back into the caller's id order.
 */
package com.ixtavan.tianxiao.dal.org.dao.impl;

import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseDao;
import com.ixtavan.tianxiao.dal.org.po.OrgCourse;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.bean.impl.MatchMode;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Repository;

@Repository
public class OrgCourseDaoImpl extends JdbcTemplateDaoSupport<OrgCourse> implements OrgCourseDao {

    /** status of a course that is off sale. */
    private static final int OFF_SALE = 1;
    /**
     * FULL is what updateFullAndStatusOrgCourse writes to fullStatus, UNFINISHED what
     * batchUpdateFinishStatus writes to finishStatus, and FINISHED is compared with is_finish in
     * getDeletedOrFinishedCourseIdsByOrgNumber.
     */
    private static final int FULL = 1;
    private static final int UNFINISHED = 0;
    private static final int FINISHED = 1;

    public OrgCourseDaoImpl() {
        super(OrgCourse.class);
    }

    /**
     * A null id returns null without querying; props, when given, chooses the selected columns.
     */
    @Override
    public OrgCourse getByCourseId(Long courseId, String... props) {
        if (courseId == null) {
            return null;
        }
        return getById(courseId, props);
    }

    @Override
    public OrgCourse getByCourseNumber(Long courseNumber, String... props) {
        if (courseNumber == null) {
            return null;
        }
        SingleSqlBuilder<OrgCourse> builder = createSqlBuilder(props);
        builder.eq("number", courseNumber);
        // number is not made unique here: when several rows share it, ordering by id and keeping
        // one row returns the lowest id.
        builder.asc("id");
        builder.setMaxSize(1);
        return uniqueResult(builder);
    }

    @Override
    public OrgCourse getCourseByCourseNumberAndOrgNumber(Long orgNumber, Long courseNumber, String... props) {
        // Either number null returns null; otherwise both must match, and the lowest id wins, so
        // rows 5 and 9 with the same numbers give 5.
        if (orgNumber == null || courseNumber == null) {
            return null;
        }
        SingleSqlBuilder<OrgCourse> builder = createSqlBuilder(props);
        builder.eq("orgNumber", orgNumber);
        builder.eq("number", courseNumber);
        builder.asc("id");
        builder.setMaxSize(1);
        return uniqueResult(builder);
    }

    @Override
    public OrgCourse getOrgCourse(Integer orgNumber, Long courseNumber) {
        // Widens the Integer org number to Long and selects every column; a null course number
        // also ends in null through the delegate.
        return orgNumber == null ? null : getCourseByCourseNumberAndOrgNumber(orgNumber.longValue(), courseNumber);
    }

    @Override
    public Map<Long, OrgCourse> getOrgCourseMap(Collection<Long> courseIds, String... props) {
        // LinkedHashMap keeps the order in which getByIds returns the rows.
        Map<Long, OrgCourse> map = new LinkedHashMap<>();
        if (CollectionUtils.isEmpty(courseIds)) {
            return map;
        }
        // The key comes from getId, so withId adds id to the selected props, e.g. {"name"} becomes
        // {"id", "name"}.
        for (OrgCourse course : getByIds(courseIds, withId(props))) {
            map.put(course.getId(), course);
        }
        return map;
    }

    @Override
    public Map<Long, String> getCourseNameMap(Collection<Long> courseIds) {
        Map<Long, String> map = new LinkedHashMap<>();
        // Selects only id and name; a null or empty id collection gives an empty map through
        // getOrgCourseMap.
        for (OrgCourse course : getOrgCourseMap(courseIds, "id", "name").values()) {
            map.put(course.getId(), course.getName());
        }
        return map;
    }

    @Override
    public String getCourseNameById(Long courseId) {
        // Null when the id is null or no row is found.
        OrgCourse course = getByCourseId(courseId, "name");
        return course == null ? null : course.getName();
    }

    @Override
    public List<OrgCourse> getNormalCourseList(Collection<Long> courseIds, String... props) {
        if (CollectionUtils.isEmpty(courseIds)) {
            return new ArrayList<>();
        }
        SingleSqlBuilder<OrgCourse> builder = createSqlBuilder(props);
        builder.in("id", courseIds);
        // Only rows not deleted; no order is set, so callers needing the input order go through
        // inIdOrder.
        builder.eq("isDel", DeleteStatus.NORMAL.getValue());
        return queryList(builder);
    }

    @Override
    public List<OrgCourse> getByIdsOrderByIn(List<Long> courseIds, Integer size) {
        if (CollectionUtils.isEmpty(courseIds)) {
            return new ArrayList<>();
        }
        // The result follows the list order. Ids [7, 3, 7, 9] with rows for 3 and 7 give [7, 3],
        // and size 1 gives [7]. Id 9 has no row, and the second 7 was already taken.
        return inIdOrder(courseIds, getNormalCourseList(courseIds), size);
    }

    @Override
    public List<OrgCourse> searchByNameAndIds(Collection<Long> courseIds, String key) {
        if (CollectionUtils.isEmpty(courseIds)) {
            return new ArrayList<>();
        }
        SingleSqlBuilder<OrgCourse> builder = createSqlBuilder();
        builder.in("id", courseIds);
        builder.eq("isDel", DeleteStatus.NORMAL.getValue());
        // key is trimmed and matched anywhere in the name; a blank key matches every name.
        nameLike(builder, key);
        return queryList(builder);
    }

    @Override
    public List<Long> getClassIdsByParentId(Long parentId) {
        SingleSqlBuilder<OrgCourse> builder = createSqlBuilder("id");
        builder.eq("parentId", parentId);
        // Only rows flagged isClass 1 under the parent are returned, as ids.
        builder.eq("isClass", 1);
        builder.eq("isDel", DeleteStatus.NORMAL.getValue());
        return queryForList(builder, Long.class);
    }

    @Override
    public List<OrgCourse> getCoursesByParentIds(Long orgNumber, Collection<Long> parentIds) {
        if (CollectionUtils.isEmpty(parentIds)) {
            return new ArrayList<>();
        }
        SingleSqlBuilder<OrgCourse> builder = createSqlBuilder();
        // orgNumber is optional here: null searches the parents across all orgs.
        eqIfSet(builder, "orgNumber", orgNumber);
        builder.in("parentId", parentIds);
        builder.eq("isDel", DeleteStatus.NORMAL.getValue());
        return queryList(builder);
    }

    @Override
    public List<OrgCourse> getCoursesByParentIdsIgnoreDel(Long orgNumber, Collection<Long> parentIds,
            String... props) {
        if (CollectionUtils.isEmpty(parentIds)) {
            return new ArrayList<>();
        }
        // Unlike getCoursesByParentIds, there is no isDel condition, so deleted children are
        // returned too.
        SingleSqlBuilder<OrgCourse> builder = createSqlBuilder(props);
        eqIfSet(builder, "orgNumber", orgNumber);
        builder.in("parentId", parentIds);
        return queryList(builder);
    }

    @Override
    public List<OrgCourse> getCourseList(Collection<Long> courseIds, Long orgNumber, Integer isCourse, Integer isClass,
            Integer courseType, Integer status, String... props) {
        if (CollectionUtils.isEmpty(courseIds)) {
            return new ArrayList<>();
        }
        // Every filter after the ids is skipped when its argument is null; no order is set.
        SingleSqlBuilder<OrgCourse> builder = createSqlBuilder(props);
        builder.in("id", courseIds);
        eqIfSet(builder, "orgNumber", orgNumber);
        builder.eq("isDel", DeleteStatus.NORMAL.getValue());
        types(builder, isCourse, isClass, courseType);
        eqIfSet(builder, "status", status);
        return queryList(builder);
    }

    @Override
    public List<OrgCourse> getCourseList(Long orgNumber, Collection<Long> courseIds, String key, Integer status,
            Double lowPrice, Double highPrice, Integer isCourse, Integer isClass, Integer courseType, PageDto pageDto,
            String... props) {
        // courseIds null means no id filter, while an empty collection means no course can match,
        // so an empty list is returned without querying.
        if (courseIds != null && courseIds.isEmpty()) {
            return new ArrayList<>();
        }
        SingleSqlBuilder<OrgCourse> builder = createSqlBuilder(props);
        builder.eq("orgNumber", orgNumber);
        if (courseIds != null) {
            builder.in("id", courseIds);
        }
        builder.eq("isDel", DeleteStatus.NORMAL.getValue());
        nameLike(builder, key);
        eqIfSet(builder, "status", status);
        price(builder, lowPrice, highPrice);
        types(builder, isCourse, isClass, courseType);
        builder.asc("id");
        builder.setPage(pageDto);
        return queryList(builder);
    }

    @Override
    public List<Long> getCourseList(Long orgNumber, Collection<Long> courseIds, Double lowPrice, Double highPrice,
            Integer isDel, String key, Integer status, Integer isCourse, Integer isClass, Integer courseType,
            Integer chargeType) {
        if (courseIds != null && courseIds.isEmpty()) {
            return new ArrayList<>();
        }
        // Selects ids only; newest first by createTime, then by id for equal times.
        SingleSqlBuilder<OrgCourse> builder = createSqlBuilder("id");
        builder.eq("orgNumber", orgNumber);
        if (courseIds != null) {
            builder.in("id", courseIds);
        }
        // A null isDel defaults to rows not deleted; any other value is matched as given, so a
        // caller can ask for deleted rows.
        builder.eq("isDel", isDel == null ? DeleteStatus.NORMAL.getValue() : isDel);
        nameLike(builder, key);
        eqIfSet(builder, "status", status);
        price(builder, lowPrice, highPrice);
        types(builder, isCourse, isClass, courseType);
        eqIfSet(builder, "chargeType", chargeType);
        builder.desc("createTime", "id");
        return queryForList(builder, Long.class);
    }

    @Override
    public List<OrgCourse> getCourseList(Long orgNumber, Collection<Long> courseIds, OrgCourseListParam param) {
        if (courseIds != null && courseIds.isEmpty()) {
            return new ArrayList<>();
        }
        SingleSqlBuilder<OrgCourse> builder = createSqlBuilder();
        builder.eq("orgNumber", orgNumber);
        if (courseIds != null) {
            builder.in("id", courseIds);
        }
        builder.eq("isDel", DeleteStatus.NORMAL.getValue());
        // A null param leaves only the org, id and isDel filters, with no order and no page.
        if (param != null) {
            eqIfSet(builder, "status", param.getStatus());
            // courseType is not filtered here; only isCourse and isClass are taken from param.
            types(builder, param.getIsCourse(), param.getIsClass(), null);
            eqIfSet(builder, "chargeType", param.getChargeType());
            if (StringUtils.isNotBlank(param.getOrderField())) {
                // orderField is passed to the builder as a property name. orderType ASC, in any
                // case, sorts ascending; anything else, null included, sorts descending.
                if ("ASC".equalsIgnoreCase(param.getOrderType())) {
                    builder.asc(param.getOrderField());
                } else {
                    builder.desc(param.getOrderField());
                }
            }
            builder.setPage(param.getPage());
        }
        List<OrgCourse> courses = queryList(builder);
        // Only a List carries an order to restore; for a Set the query order is kept.
        if (param != null && param.getPage() == null && courseIds instanceof List) {
            // Without a page the ids come in a chosen order (e.g. by student count): keep it.
            return inIdOrder(courseIds, courses, null);
        }
        return courses;
    }

    @Override
    public List<OrgCourse> getCoursesByOrgNumber(Number orgNumber, Integer isDel, String... props) {
        if (orgNumber == null) {
            return new ArrayList<>();
        }
        SingleSqlBuilder<OrgCourse> builder = createSqlBuilder(props);
        // Accepts any Number and converts it with longValue; a null isDel returns deleted and kept
        // rows alike.
        builder.eq("orgNumber", orgNumber.longValue());
        eqIfSet(builder, "isDel", isDel);
        return queryList(builder);
    }

    @Override
    public List<OrgCourse> getCoursesByOrgNumber(Long orgNumber, String key, Integer status, PageDto pageDto) {
        // Leaves the type, charge and arrange filters null and selects every column.
        return getCoursesByOrgNumber(orgNumber, key, status, null, null, null, null, null, pageDto);
    }

    @Override
    public List<OrgCourse> getCoursesByOrgNumber(Long orgNumber, String key, Integer status, Integer isCourse,
            Integer isClass, Integer courseType, Integer chargeUnit, Integer arrangeLesson, PageDto pageDto,
            String... props) {
        SingleSqlBuilder<OrgCourse> builder = createSqlBuilder(props);
        builder.eq("orgNumber", orgNumber);
        builder.eq("isDel", DeleteStatus.NORMAL.getValue());
        nameLike(builder, key);
        eqIfSet(builder, "status", status);
        types(builder, isCourse, isClass, courseType);
        eqIfSet(builder, "chargeUnit", chargeUnit);
        eqIfSet(builder, "arrangeLesson", arrangeLesson);
        // Newest ids first; each optional filter is dropped when null, and the key when blank.
        builder.desc("id");
        builder.setPage(pageDto);
        return queryList(builder);
    }

    @Override
    public List<OrgCourse> getCoursesByOrgNumberAndName(Long orgNumber, String key, Integer status, Integer isCourse,
            Integer isClass, Integer courseType, PageDto pageDto) {
        // Delegates without chargeUnit or arrangeLesson filters and selects every column.
        return getCoursesByOrgNumber(orgNumber, key, status, isCourse, isClass, courseType, null, null, pageDto);
    }

    @Override
    public List<OrgCourse> getCoursesByOrgNumberAndNames(Long orgNumber, Collection<String> names, Integer status,
            Integer isCourse, Integer isClass, Integer courseType, PageDto pageDto, String... props) {
        if (CollectionUtils.isEmpty(names)) {
            return new ArrayList<>();
        }
        SingleSqlBuilder<OrgCourse> builder = createSqlBuilder(props);
        builder.eq("orgNumber", orgNumber);
        // Exact name match through IN, unlike the substring match of nameLike; a null or empty
        // names collection returns an empty list.
        builder.in("name", names);
        builder.eq("isDel", DeleteStatus.NORMAL.getValue());
        eqIfSet(builder, "status", status);
        types(builder, isCourse, isClass, courseType);
        builder.asc("id");
        builder.setPage(pageDto);
        return queryList(builder);
    }

    @Override
    public List<OrgCourse> getOrgCourseList(Collection<Integer> orgNumbers, Integer isCourse, Integer isClass,
            Integer courseType) {
        if (CollectionUtils.isEmpty(orgNumbers)) {
            return new ArrayList<>();
        }
        SingleSqlBuilder<OrgCourse> builder = createSqlBuilder();
        // Spans several orgs, ordered by id; null or empty org numbers return an empty list.
        builder.in("orgNumber", orgNumbers);
        builder.eq("isDel", DeleteStatus.NORMAL.getValue());
        types(builder, isCourse, isClass, courseType);
        builder.asc("id");
        return queryList(builder);
    }

    @Override
    public List<OrgCourse> getCourseByCasCadeIds(Integer orgNumber, Collection<Integer> cascadeIds, Integer isCourse,
            Integer isClass, Integer courseType, String... props) {
        if (CollectionUtils.isEmpty(cascadeIds)) {
            return new ArrayList<>();
        }
        SingleSqlBuilder<OrgCourse> builder = createSqlBuilder(props);
        // orgNumber is optional; a null one searches the cascade ids across all orgs.
        eqIfSet(builder, "orgNumber", orgNumber);
        builder.in("cascadeId", cascadeIds);
        builder.eq("isDel", DeleteStatus.NORMAL.getValue());
        types(builder, isCourse, isClass, courseType);
        return queryList(builder);
    }

    @Override
    public List<OrgCourse> getCoursesByCascadeIds(Long orgNumber, Collection<Long> cascadeIds, String key,
            Integer status, Integer isCourse, Integer isClass, Integer courseType) {
        // Null cascadeIds drops the cascade filter, while an empty collection returns an empty
        // list.
        if (cascadeIds != null && cascadeIds.isEmpty()) {
            return new ArrayList<>();
        }
        SingleSqlBuilder<OrgCourse> builder = createSqlBuilder();
        builder.eq("orgNumber", orgNumber);
        if (cascadeIds != null) {
            builder.in("cascadeId", cascadeIds);
        }
        builder.eq("isDel", DeleteStatus.NORMAL.getValue());
        nameLike(builder, key);
        eqIfSet(builder, "status", status);
        types(builder, isCourse, isClass, courseType);
        builder.asc("id");
        return queryList(builder);
    }

    @Override
    public List<Long> getCourseIdsByCascadeId(Integer cascadeId, Integer isCourse, Integer isClass,
            Integer courseType) {
        // A null cascadeId returns an empty list without querying.
        if (cascadeId == null) {
            return new ArrayList<>();
        }
        SingleSqlBuilder<OrgCourse> builder = createSqlBuilder("id");
        builder.eq("cascadeId", cascadeId);
        builder.eq("isDel", DeleteStatus.NORMAL.getValue());
        types(builder, isCourse, isClass, courseType);
        return queryForList(builder, Long.class);
    }

    @Override
    public List<Long> getCourseIds(Long orgNumber, String key, Integer isCourse, Integer isClass, Integer courseType) {
        // Ids of the org's courses not deleted, with no order set.
        SingleSqlBuilder<OrgCourse> builder = createSqlBuilder("id");
        builder.eq("orgNumber", orgNumber);
        builder.eq("isDel", DeleteStatus.NORMAL.getValue());
        nameLike(builder, key);
        types(builder, isCourse, isClass, courseType);
        return queryForList(builder, Long.class);
    }

    @Override
    public List<Long> getCourseIdsByOrgNumberAndCourseName(Long orgNumber, String name, Integer isDel) {
        // Delegates with no type filters.
        return getCourseIdsByOrgNumberAndCourseName(orgNumber, name, isDel, null, null, null);
    }

    @Override
    public List<Long> getCourseIdsByOrgNumberAndCourseName(Long orgNumber, String name, Integer isDel,
            Integer isCourse, Integer isClass, Integer courseType) {
        SingleSqlBuilder<OrgCourse> builder = createSqlBuilder("id");
        builder.eq("orgNumber", orgNumber);
        nameLike(builder, name);
        // Unlike most methods here, a null isDel adds no delete filter, so deleted courses match
        // too.
        eqIfSet(builder, "isDel", isDel);
        types(builder, isCourse, isClass, courseType);
        return queryForList(builder, Long.class);
    }

    @Override
    public List<Long> listCourseId(Long orgNumber, String keyword, Collection<Integer> courseTypes, Integer chargeType,
            Integer chargeUnit) {
        // An empty courseTypes is treated as null, which drops the type filter rather than
        // matching nothing. For example, an empty set with keyword "art" lists every course whose
        // name contains art.
        if (courseTypes != null && courseTypes.isEmpty()) {
            courseTypes = null;
        }
        SingleSqlBuilder<OrgCourse> builder = createSqlBuilder("id");
        builder.eq("orgNumber", orgNumber);
        builder.eq("isDel", DeleteStatus.NORMAL.getValue());
        nameLike(builder, keyword);
        if (courseTypes != null) {
            builder.in("courseType", courseTypes);
        }
        eqIfSet(builder, "chargeType", chargeType);
        eqIfSet(builder, "chargeUnit", chargeUnit);
        return queryForList(builder, Long.class);
    }

    @Override
    public List<Long> getDeletedOrFinishedCourseIdsByOrgNumber(Long orgNumber) {
        Map<String, Object> params = new HashMap<>();
        params.put("orgNumber", orgNumber);
        params.put("deleted", DeleteStatus.DELETED.getValue());
        params.put("finished", FINISHED);
        // Hand-written SQL so the two conditions join with OR: a row matches when it is deleted or
        // finished, either alone being enough.
        return getNamedJdbcTemplate().queryForList("select id from cdb.org_course where org_number = :orgNumber"
                + " and (isdel = :deleted or is_finish = :finished)", params, Long.class);
    }

    @Override
    public List<Long> getCourseNumberByOrg(Long orgNumber, Integer isCourse, Integer isClass, Integer courseType) {
        // Selects the number column, not id, of the org's courses not deleted.
        SingleSqlBuilder<OrgCourse> builder = createSqlBuilder("number");
        builder.eq("orgNumber", orgNumber);
        builder.eq("isDel", DeleteStatus.NORMAL.getValue());
        types(builder, isCourse, isClass, courseType);
        return queryForList(builder, Long.class);
    }

    @Override
    public int getAllCourseCountByOrg(Long orgNumber) {
        Map<String, Object> condition = new HashMap<>();
        condition.put("orgNumber", orgNumber);
        condition.put("isDel", DeleteStatus.NORMAL.getValue());
        // Condition keys are property names; counts the org's courses not deleted.
        return countByCondition(condition, "id", false);
    }

    @Override
    public Integer getClassCount(List<Integer> orgNumbers) {
        if (CollectionUtils.isEmpty(orgNumbers)) {
            return 0;
        }
        Map<String, Object> condition = new HashMap<>();
        // The list itself is placed under orgNumber; a null or empty list returns 0 without
        // counting.
        condition.put("orgNumber", orgNumbers);
        condition.put("isClass", 1);
        condition.put("isDel", DeleteStatus.NORMAL.getValue());
        return countByCondition(condition, "id", false);
    }

    @Override
    public Map<Long, Integer> groupMaxstudentByCourse(Long orgNumber) {
        SingleSqlBuilder<OrgCourse> builder = createSqlBuilder("id", "maxStudent");
        builder.eq("orgNumber", orgNumber);
        builder.eq("isDel", DeleteStatus.NORMAL.getValue());
        // Rows with a null maxStudent are left out of the map rather than mapped to null.
        builder.isNotNull("maxStudent");
        Map<Long, Integer> map = new LinkedHashMap<>();
        for (OrgCourse course : queryList(builder)) {
            map.put(course.getId(), course.getMaxStudent());
        }
        return map;
    }

    @Override
    public List<OrgCourse> fuzzyQuery(Integer orgNumber, String query, Collection<Long> courseIds, PageDto pageDto) {
        // Delegates with no course type filter.
        return fuzzyQueryByCourseType(orgNumber, query, courseIds, null, pageDto);
    }

    @Override
    public List<OrgCourse> fuzzyQueryByCourseType(Integer orgNumber, String courseName, Collection<Long> courseIds,
            Integer courseType, PageDto pageDto) {
        SingleSqlBuilder<OrgCourse> builder = createSqlBuilder();
        builder.eq("orgNumber", orgNumber);
        // Here a null or empty courseIds only drops the id filter, unlike the list methods that
        // return an empty list.
        if (CollectionUtils.isNotEmpty(courseIds)) {
            builder.in("id", courseIds);
        }
        builder.eq("isDel", DeleteStatus.NORMAL.getValue());
        nameLike(builder, courseName);
        eqIfSet(builder, "courseType", courseType);
        builder.asc("id");
        builder.setPage(pageDto);
        return queryList(builder);
    }

    @Override
    public List<OrgCourse> getAndFilterOrgCourse(Integer orgNumber, String key, Integer isCourse, Integer isClass,
            Integer courseType, PageDto pageDto) {
        SingleSqlBuilder<OrgCourse> builder = createSqlBuilder();
        builder.eq("orgNumber", orgNumber);
        builder.eq("isDel", DeleteStatus.NORMAL.getValue());
        nameLike(builder, key);
        types(builder, isCourse, isClass, courseType);
        // Newest ids first, paged by pageDto.
        builder.desc("id");
        builder.setPage(pageDto);
        return queryList(builder);
    }

    @Override
    public List<OrgCourse> searchCourses(Long orgNumber, Collection<Long> courseIds, boolean allCourse,
            Integer isCourse, Integer isClass, Integer courseType, PageDto pageDto) {
        // allCourse true ignores courseIds and lists the whole org; false with no ids returns an
        // empty list without querying.
        if (!allCourse && CollectionUtils.isEmpty(courseIds)) {
            return new ArrayList<>();
        }
        SingleSqlBuilder<OrgCourse> builder = createSqlBuilder();
        builder.eq("orgNumber", orgNumber);
        if (!allCourse) {
            builder.in("id", courseIds);
        }
        builder.eq("isDel", DeleteStatus.NORMAL.getValue());
        types(builder, isCourse, isClass, courseType);
        builder.asc("id");
        builder.setPage(pageDto);
        return queryList(builder);
    }

    @Override
    public int update(Map<String, Object> condition, OrgCourse po, String... setProps) {
        // Passes straight to the inherited update.
        return super.update(condition, po, setProps);
    }

    @Override
    public void changeCourseColor(Integer orgNumber, Long courseId, String color) {
        Map<String, Object> params = new HashMap<>();
        // id and orgNumber are passed alongside the new color, and only color is named as the
        // property to set.
        params.put("id", courseId);
        params.put("orgNumber", orgNumber);
        params.put("color", color);
        update(params, "color");
    }

    @Override
    public void changeCourseColor(List<OrgCourse> courses) {
        // A null list does nothing; otherwise one update statement runs per course.
        if (courses == null) {
            return;
        }
        for (OrgCourse course : courses) {
            updateColumnValueById(course.getId(), "color", course.getColor());
        }
    }

    @Override
    public int batchUpdateHeadTeacher(Integer orgNumber, Integer cascadeId, Integer newCascadeId) {
        Map<String, Object> params = new HashMap<>();
        params.put("orgNumber", orgNumber);
        params.put("cascadeId", cascadeId);
        params.put("newCascadeId", newCascadeId);
        params.put("updateTime", new Date());
        // Moves every course of the org from cascadeId to newCascadeId in one statement and
        // returns the affected row count.
        return getNamedJdbcTemplate().update("update cdb.org_course set cascade_id = :newCascadeId,"
                + " update_time = :updateTime where org_number = :orgNumber and cascade_id = :cascadeId", params);
    }

    @Override
    public int updateFinish(Long courseId, Integer isFinish) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", courseId);
        params.put("isFinish", isFinish);
        params.put("updateTime", new Date());
        // isFinish and updateTime are named as the properties to set, with id passed alongside
        // them.
        return update(params, "isFinish", "updateTime");
    }

    @Override
    public int updateFinishStatus(Collection<Long> courseIds, Integer finishStatus) {
        // Writes whatever finish status the caller gives, whereas batchUpdateFinishStatus always
        // writes UNFINISHED.
        return setByIds(courseIds, "finishStatus", finishStatus);
    }

    @Override
    public int batchUpdateFinishStatus(Collection<Long> courseIds) {
        return setByIds(courseIds, "finishStatus", UNFINISHED);
    }

    @Override
    public int batchUpdateStatus(Collection<Long> courseIds) {
        // Writes OFF_SALE to status for each given course.
        return setByIds(courseIds, "status", OFF_SALE);
    }

    @Override
    public int updateOnlyFullOrgCourse(Collection<Long> courseIds, Integer fullStatus) {
        // Writes the given fullStatus; an empty or null id collection returns 0.
        return setByIds(courseIds, "fullStatus", fullStatus);
    }

    @Override
    public int updateFullAndStatusOrgCourse(Collection<Long> courseIds, Integer status) {
        if (CollectionUtils.isEmpty(courseIds)) {
            return 0;
        }
        Map<String, Object> params = new HashMap<>();
        // The id collection itself is passed under id, with fullStatus FULL and the caller's
        // status set together in one update.
        params.put("id", courseIds);
        params.put("fullStatus", FULL);
        params.put("status", status);
        params.put("updateTime", new Date());
        return update(params, "fullStatus", "status", "updateTime");
    }

    @Override
    public int repairNumber() {
        Map<String, Object> params = new HashMap<>();
        params.put("updateTime", new Date());
        // Covers every org: each row whose number is null or 0 gets its own id as number, e.g. id
        // 42 with number 0 gets 42. Returns the count changed.
        return getNamedJdbcTemplate().update("update cdb.org_course set number = id, update_time = :updateTime"
                + " where number is null or number = 0", params);
    }

    private int setByIds(Collection<Long> courseIds, String property, Object value) {
        // A null or empty collection returns 0 without issuing a statement.
        if (CollectionUtils.isEmpty(courseIds)) {
            return 0;
        }
        Map<String, Object> params = new HashMap<>();
        // The whole collection goes under id, and property plus updateTime are named as the ones
        // to set.
        params.put("id", courseIds);
        params.put(property, value);
        params.put("updateTime", new Date());
        return update(params, property, "updateTime");
    }

    /**
     * The courses in the order of ids (each id once; ids without a course left out), at most size of them when
     * size is set.
     */
    private static List<OrgCourse> inIdOrder(Collection<Long> ids, List<OrgCourse> courses, Integer size) {
        Map<Long, OrgCourse> map = new HashMap<>();
        for (OrgCourse course : courses) {
            map.put(course.getId(), course);
        }
        List<OrgCourse> ordered = new ArrayList<>();
        for (Long id : ids) {
            // remove rather than get, so a repeated id adds its course only once; the size check
            // stops additions once the list is full.
            OrgCourse course = map.remove(id);
            if (course != null && (size == null || ordered.size() < size)) {
                ordered.add(course);
            }
        }
        return ordered;
    }

    private static String[] withId(String... props) {
        // Null or empty props is returned unchanged, as is any array already holding id.
        if (props == null || props.length == 0) {
            return props;
        }
        for (String p : props) {
            if ("id".equals(p)) {
                return props;
            }
        }
        // Otherwise id is put first and the rest copied after it.
        String[] withId = new String[props.length + 1];
        withId[0] = "id";
        System.arraycopy(props, 0, withId, 1, props.length);
        return withId;
    }

    private static void eqIfSet(SingleSqlBuilder<OrgCourse> builder, String property, Object value) {
        // A null value adds no condition, so this helper can't filter for a null column.
        if (value != null) {
            builder.eq(property, value);
        }
    }

    private static void nameLike(SingleSqlBuilder<OrgCourse> builder, String key) {
        // Blank keys add nothing; the key is trimmed first, so " math " matches any name
        // containing math.
        if (StringUtils.isNotBlank(key)) {
            builder.like("name", key.trim(), MatchMode.ANYWHERE);
        }
    }

    private static void types(SingleSqlBuilder<OrgCourse> builder, Integer isCourse, Integer isClass,
            Integer courseType) {
        // Each of the three filters is independent and skipped when null.
        eqIfSet(builder, "isCourse", isCourse);
        eqIfSet(builder, "isClass", isClass);
        eqIfSet(builder, "courseType", courseType);
    }

    private static void price(SingleSqlBuilder<OrgCourse> builder, Double lowPrice, Double highPrice) {
        // Both bounds are inclusive and optional: low 100 with high null keeps prices of 100 and
        // up.
        if (lowPrice != null) {
            builder.ge("price", lowPrice);
        }
        if (highPrice != null) {
            builder.le("price", highPrice);
        }
    }
}
