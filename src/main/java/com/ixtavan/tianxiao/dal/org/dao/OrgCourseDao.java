package com.ixtavan.tianxiao.dal.org.dao;

import com.ixtavan.tianxiao.dal.org.po.OrgCourse;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * The courses and classes of the orgs (cdb.org_course), found by org number. Filter arguments that are null
 * are no filter: isCourse / isClass (1 yes, 0 no), courseType, status (0 on sale, 1 off sale), isDel (0
 * normal, 1 deleted), key (part of the name). Unless a method says otherwise, deleted rows are left out.
 */
public interface OrgCourseDao extends CommonDao<OrgCourse> {

    /** Ordering and filters of the course list of the org's PC side. */
    @Data
    class OrgCourseListParam {
        private PageDto page;
        private Integer status;
        private Integer isCourse;
        private Integer isClass;
        private Integer chargeType;
        /** A property name. */
        private String orderField;
        /** ASC or DESC. */
        private String orderType;
    }

    /** The course of this id, deleted or not, or null. */
    OrgCourse getByCourseId(Long courseId, String... props);

    /** The course of this course number, or null. */
    OrgCourse getByCourseNumber(Long courseNumber, String... props);

    /** The course of this course number within the org, or null. */
    OrgCourse getCourseByCourseNumberAndOrgNumber(Long orgNumber, Long courseNumber, String... props);

    /** The course of this course number within the org, or null. */
    OrgCourse getOrgCourse(Integer orgNumber, Long courseNumber);

    /** The courses of the ids (deleted or not), keyed by id. */
    Map<Long, OrgCourse> getOrgCourseMap(Collection<Long> courseIds, String... props);

    /** The names of the courses of the ids (deleted or not), keyed by id. */
    Map<Long, String> getCourseNameMap(Collection<Long> courseIds);

    String getCourseNameById(Long courseId);

    /** The undeleted courses of the ids. */
    List<OrgCourse> getNormalCourseList(Collection<Long> courseIds, String... props);

    /** The undeleted courses of the ids, in the order of the ids, at most size of them. */
    List<OrgCourse> getByIdsOrderByIn(List<Long> courseIds, Integer size);

    /** The undeleted courses of the ids whose name contains key. */
    List<OrgCourse> searchByNameAndIds(Collection<Long> courseIds, String key);

    /** Ids of the undeleted classes under a course. */
    List<Long> getClassIdsByParentId(Long parentId);

    /** The undeleted classes of the org under the courses. */
    List<OrgCourse> getCoursesByParentIds(Long orgNumber, Collection<Long> parentIds);

    /** The classes under the courses, deleted or not (orgNumber null: any org). */
    List<OrgCourse> getCoursesByParentIdsIgnoreDel(Long orgNumber, Collection<Long> parentIds, String... props);

    /** Courses of the ids within the org (orgNumber null: any org). */
    List<OrgCourse> getCourseList(Collection<Long> courseIds, Long orgNumber, Integer isCourse, Integer isClass,
            Integer courseType, Integer status, String... props);

    /** The org's courses (courseIds null: all of them), by id, paged. */
    List<OrgCourse> getCourseList(Long orgNumber, Collection<Long> courseIds, String key, Integer status,
            Double lowPrice, Double highPrice, Integer isCourse, Integer isClass, Integer courseType, PageDto pageDto,
            String... props);

    /** Ids of the org's courses (courseIds null: all of them), newest first. */
    List<Long> getCourseList(Long orgNumber, Collection<Long> courseIds, Double lowPrice, Double highPrice,
            Integer isDel, String key, Integer status, Integer isCourse, Integer isClass, Integer courseType,
            Integer chargeType);

    /** The org's courses of the ids (null: all of them), filtered, ordered and paged as the param says. */
    List<OrgCourse> getCourseList(Long orgNumber, Collection<Long> courseIds, OrgCourseListParam param);

    /** The org's courses with this delete status (null: any). */
    List<OrgCourse> getCoursesByOrgNumber(Number orgNumber, Integer isDel, String... props);

    List<OrgCourse> getCoursesByOrgNumber(Long orgNumber, String key, Integer status, PageDto pageDto);

    List<OrgCourse> getCoursesByOrgNumber(Long orgNumber, String key, Integer status, Integer isCourse,
            Integer isClass, Integer courseType, Integer chargeUnit, Integer arrangeLesson, PageDto pageDto,
            String... props);

    List<OrgCourse> getCoursesByOrgNumberAndName(Long orgNumber, String key, Integer status, Integer isCourse,
            Integer isClass, Integer courseType, PageDto pageDto);

    /** The org's courses whose name is one of names. */
    List<OrgCourse> getCoursesByOrgNumberAndNames(Long orgNumber, Collection<String> names, Integer status,
            Integer isCourse, Integer isClass, Integer courseType, PageDto pageDto, String... props);

    /** The courses of the orgs. */
    List<OrgCourse> getOrgCourseList(Collection<Integer> orgNumbers, Integer isCourse, Integer isClass,
            Integer courseType);

    /** The org's courses headed by the cascade accounts (cascade_id). */
    List<OrgCourse> getCourseByCasCadeIds(Integer orgNumber, Collection<Integer> cascadeIds, Integer isCourse,
            Integer isClass, Integer courseType, String... props);

    /** The org's courses headed by the cascade accounts (cascadeIds null: all of them), by id. */
    List<OrgCourse> getCoursesByCascadeIds(Long orgNumber, Collection<Long> cascadeIds, String key, Integer status,
            Integer isCourse, Integer isClass, Integer courseType);

    /** Ids of the courses headed by the cascade account. */
    List<Long> getCourseIdsByCascadeId(Integer cascadeId, Integer isCourse, Integer isClass, Integer courseType);

    List<Long> getCourseIds(Long orgNumber, String key, Integer isCourse, Integer isClass, Integer courseType);

    /** Ids of the org's courses whose name contains name, with this delete status (null: any). */
    List<Long> getCourseIdsByOrgNumberAndCourseName(Long orgNumber, String name, Integer isDel);

    List<Long> getCourseIdsByOrgNumberAndCourseName(Long orgNumber, String name, Integer isDel, Integer isCourse,
            Integer isClass, Integer courseType);

    /** Ids of the org's courses of these types, charge type and charge unit, whose name contains keyword. */
    List<Long> listCourseId(Long orgNumber, String keyword, Collection<Integer> courseTypes, Integer chargeType,
            Integer chargeUnit);

    /** Ids of the org's courses that are deleted or finished (is_finish 1). */
    List<Long> getDeletedOrFinishedCourseIdsByOrgNumber(Long orgNumber);

    /** Course numbers of the org's courses. */
    List<Long> getCourseNumberByOrg(Long orgNumber, Integer isCourse, Integer isClass, Integer courseType);

    /** Number of the org's courses. */
    int getAllCourseCountByOrg(Long orgNumber);

    /** Number of the classes of the orgs. */
    Integer getClassCount(List<Integer> orgNumbers);

    /** Max students of the org's courses that have one, keyed by course id. */
    Map<Long, Integer> groupMaxstudentByCourse(Long orgNumber);

    /** Names containing query (courseIds empty or null: any course of the org), by id, paged. */
    List<OrgCourse> fuzzyQuery(Integer orgNumber, String query, Collection<Long> courseIds, PageDto pageDto);

    List<OrgCourse> fuzzyQueryByCourseType(Integer orgNumber, String courseName, Collection<Long> courseIds,
            Integer courseType, PageDto pageDto);

    List<OrgCourse> getAndFilterOrgCourse(Integer orgNumber, String key, Integer isCourse, Integer isClass,
            Integer courseType, PageDto pageDto);

    /** The org's courses (allCourse false: only those of courseIds), by id, paged. */
    List<OrgCourse> searchCourses(Long orgNumber, Collection<Long> courseIds, boolean allCourse, Integer isCourse,
            Integer isClass, Integer courseType, PageDto pageDto);

    /** Sets setProps (non-null values of po) on the rows matching the condition (a collection value: IN). */
    int update(Map<String, Object> condition, OrgCourse po, String... setProps);

    void changeCourseColor(Integer orgNumber, Long courseId, String color);

    /** Writes the color of each course. */
    void changeCourseColor(List<OrgCourse> courses);

    /** Moves the org's courses headed by cascadeId to newCascadeId. */
    int batchUpdateHeadTeacher(Integer orgNumber, Integer cascadeId, Integer newCascadeId);

    /** Sets is_finish. */
    int updateFinish(Long courseId, Integer isFinish);

    /** Sets finish_status. */
    int updateFinishStatus(Collection<Long> courseIds, Integer finishStatus);

    /** Marks the courses unfinished (finish_status 0). */
    int batchUpdateFinishStatus(Collection<Long> courseIds);

    /** Takes the courses off sale (status 1). */
    int batchUpdateStatus(Collection<Long> courseIds);

    /** Sets full_status (1 full, 0 not full). */
    int updateOnlyFullOrgCourse(Collection<Long> courseIds, Integer fullStatus);

    /** Marks the courses full and sets their status. */
    int updateFullAndStatusOrgCourse(Collection<Long> courseIds, Integer status);

    /** Gives the courses without a course number (null or 0) their id as number; returns how many. */
    int repairNumber();
}
