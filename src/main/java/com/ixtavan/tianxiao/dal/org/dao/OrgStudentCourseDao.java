/*
 * Declares data access for OrgStudentCourse records: the inherited CommonDao operations typed to
 * that class, plus lookups, counts, grouping maps, deletes and updates keyed by org, course or
 * class, and user ids. Most methods take the org id first, but some put it last
 * (refreshOrgStudentCourse, getStudentIdMapBycourseIds) or omit it. Since nearly every id is a
 * Long, a swapped argument still compiles. Many names are overloaded, so the argument types at a
 * call site, including a bare null, decide which declaration is bound.
 */
package com.ixtavan.tianxiao.dal.org.dao;

import com.ixtavan.tianxiao.dal.org.dto.StudentClassHourStatusDocument;
import com.ixtavan.tianxiao.dal.org.po.OrgStudentCourse;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface OrgStudentCourseDao extends CommonDao<OrgStudentCourse> {

	/**
	 * This two-argument form and the three-argument form with Integer status are separate methods.
	 */
	List<Long> getStudents(Long orgId, Long realCourseId);

	/**
	 * A three-argument call binds here even when status is null, because the two-argument form
	 * takes no third argument. The second Long is named courseId here but realCourseId in that
	 * form.
	 */
	List<Long> getStudents(Long orgId, Long courseId, Integer status);

	/**
	 * Takes no org id. A call with only a user id passes an empty cols array.
	 */
	List<OrgStudentCourse> getStudentListByStudentId(Long userId, String... cols);

	/**
	 * An int or Integer second argument selects the status overload below, because int cannot bind
	 * to String. With only strings, or none, this form is chosen. A lone null second argument
	 * binds here as a null cols array.
	 */
	Map<Long, List<OrgStudentCourse>> getStudentMapBycourseIds(Collection<Long> courseIds, String... cols);

	/**
	 * status is a primitive int, so passing a null Integer throws NullPointerException while
	 * unboxing, before the call is made.
	 */
	Map<Long, List<OrgStudentCourse>> getStudentMapBycourseIds(Collection<Long> courseIds, int status, String... fields);

	/**
	 * Has the same parameter list as the int-status getStudentMapBycourseIds, so calling the wrong
	 * one of the two names still compiles.
	 */
	Map<Long, List<OrgStudentCourse>> getStudentMapToRealCourseIds(Collection<Long> courseIds, int status, String... fields);

	/**
	 * The boolean third argument separates this from the four-argument userId/status form, which
	 * returns OrgStudentCourse rows rather than Long ids. realCourse is primitive, so a null
	 * Boolean throws on unboxing.
	 */
	List<Long> getOrgCourseIds(Long orgId, List<Long> classIds, boolean realCourse, PageDto pageDto);

	/**
	 * orgId comes after the collection here, unlike most methods in this interface.
	 */
	Map<Long, List<Long>> getStudentIdMapBycourseIds(Collection<Long> courseIds, Long orgId);

	Map<Long, List<Long>> getCourseIdMapByStuIds(Collection<Long> stuIds, Long orgId);

	Map<Long, Integer> getCurStudentCntByCourseIds(Long orgId, Collection<Long> courseIds, String... cols);

	void updateStudentName(Long userId, String newName);

	/**
	 * A PageDto third argument selects the overload below. A literal null third argument fits both
	 * String[] and PageDto, so it is ambiguous and does not compile without a cast.
	 */
	List<OrgStudentCourse> getStudentListByCourseId(Long orgId, Long courseId, String... cols);

	List<OrgStudentCourse> getStudentListByCourseId(Long orgId, Long courseId, PageDto pageDto);

	void deleteOrgCourseStudent(Long orgId, Long courseId, Long userId, Integer status);

	void batchDeleteOrgCourseStudent(Long orgId, Long courseId, Collection<Long> userIds, Integer status);

	/**
	 * The first Long is a course id here, while the three-argument overload below takes an org id
	 * first. Both return Integer values keyed by Long.
	 */
	Map<Long, Integer> getStudentCount(Long courseId, Collection<Long> userIds);
	
	/**
	 * Has the same parameter types as getStudentCountNoStatus, so only the method name tells the
	 * two apart.
	 */
	Map<Long, Integer> getStudentCount(Long orgId, Collection<Long> courseIds, Boolean flag);

	Map<Long, Integer> getStudentCountNoStatus(Long orgId, Collection<Long> courseIds, Boolean flag);
	
	List<OrgStudentCourse> getOrgCourseIds(Long orgId, Long userId, PageDto pageDto);

	List<OrgStudentCourse> getOrgCourseByOrgId(Long orgId, Collection<Long> classIds, PageDto pageDto);

	/**
	 * A four-argument call with an Integer or null third argument binds here, not to the boolean
	 * class-id form, since null cannot convert to boolean.
	 */
	List<OrgStudentCourse> getOrgCourseIds(Long orgId, Long userId, Integer status, PageDto pageDto);

	/**
	 * Returns a boxed Integer, so assigning it to an int throws if the result is null.
	 */
	Integer getStudentCourseCount(Long orgId, Long userId, Integer status);
	
	Integer getStudentSignupCourseCount(Long orgId, Long userId, Integer status);
	
	List<Long> getStudentCourseIds(Long orgId, Long userId, Integer status);
	
	/**
	 * Takes a list of statuses, whereas getStudentCourseIds above takes a single Integer.
	 */
	List<Long> getStudentCourseIdsByStatus(Long orgId, Long userId, List<Integer> statusList);
	
	List<Long> getStudentIdsByCourseIds(Long orgId, Collection<Long> courseIds);
	
	List<Long> getStudentIdsByCourseIdsWithStatus(Long orgId, Collection<Long> courseIds, Integer status);
	
	/**
	 * userId comes before orgId, the reverse of most methods here. Both are Long, so a swapped
	 * call compiles.
	 */
	void refreshOrgStudentCourse(Long userId, Long orgId);
	
	List<OrgStudentCourse> getOrgStudentCourseByUserIds(Long orgId, Collection<Long> userIds, String... fields);

	List<Long> getEnrollClassUserIdByUserIds(Long orgId, Collection<Long> userIds);
	
	/**
	 * Keys and values are Integer. Looking up with a Long argument finds nothing, because
	 * Long.equals never matches an Integer.
	 */
	Map<Integer, Integer> allCourseOrgIdMap();

	/**
	 * Both ids are Integer, so passing Long values needs an explicit conversion.
	 */
	void deleteByOrgCourseId(Integer id, Integer realCourseId);

	/**
	 * allCourse is a primitive boolean, and courseIds must be a Set while allowedCourseIds is a
	 * List.
	 */
	List<OrgStudentCourse> searchStudentWithCourseIds(Long orgId, Set<Long> courseIds, List<Long> allowedCourseIds, boolean allCourse);
	
	Map<Long, List<Long>> getStudentIdMapBycourseIdsNoStatus(Collection<Long> courseIds, Long orgId);
	
	List<OrgStudentCourse> getOrgStudentCourseByOrgIds(Collection<Long> orgIds, PageDto pageDto);

	/**
	 * orgId is a primitive long, so a null Long argument throws NullPointerException on unboxing.
	 */
	Map<Long, List<Long>> getOrgCourseIdMap(long orgId, Set<Long> stuIds);

	/**
	 * Returns a primitive int, so there is no null result.
	 */
	int sumOneToOneClassHours(Collection<Long> stuIdList);

	List<OrgStudentCourse> getOrgCourseByOrgIdAndIds(Long orgId, Collection<Long> ids);

	List<StudentClassHourStatusDocument> searchStudentClassHourStatus(Set<Long> userIds, Long orgId);

	List<OrgStudentCourse> getPageByCourseIdAndMaxId(Long orgId, Long courseId, Integer status, Long maxId);

	/**
	 * Returns a single OrgStudentCourse even though it takes a collection of student ids.
	 */
	OrgStudentCourse getByStudentAndClassId(Long orgId, Long classId, Collection<Long> studentIds);

	List<OrgStudentCourse> getByCourseIdsStudentId(Long orgId, Collection<Long> courseIds, Long userId);

	/**
	 * This overload takes a Collection of user ids plus status and delStatus. The one above takes a
	 * single Long userId.
	 */
	List<OrgStudentCourse> getByCourseIdsStudentId(Long orgId, Collection<Long> courseIds, Collection<Long> userIds,
			Integer status, Integer delStatus);

	List<OrgStudentCourse> getStudentCourseByStuNameAndMobile(Long orgId, String studentName, String mobileLike,
			String... fields);

	/**
	 * startId and endId are Integer while the org ids are Long. status and delStatus come before the
	 * varargs fields.
	 */
	List<OrgStudentCourse> getBetweenId(Integer startId, Integer endId, List<Long> orgIds,
			Integer status,  Integer delStatus, String...fields);
	
	/**
	 * status and delStatus are adjacent Integers, so swapping them compiles.
	 */
	List<OrgStudentCourse> listByCourseId(Long orgId, Long courseId, Integer status, Integer delStatus);

	/**
	 * statuses is a Collection of Long, so a Collection of Integer is rejected at compile time.
	 */
	List<OrgStudentCourse> listByUserId(Long orgId, Long userId, Collection<Long> statuses, Integer delStatus);

	List<OrgStudentCourse> listByOrgId(Long orgId, Integer status);

	Integer countStudents(Long orgId, Long classId, Integer status);

	List<Long> listReClassId(Long orgId, Long classId, Integer status);

	/**
	 * Returns a List for (orgId, classId). The overload taking a class id list and an Integer status
	 * returns a Set.
	 */
	List<Long> listStudentUserIdsByCourseIds(Long orgId, Long classId);

	/**
	 * Despite the list prefix, it returns one row.
	 */
	OrgStudentCourse listByCourseIdAndUserId(Long orgId, Long classId, Long userId);

	/**
	 * start is a primitive long. Calling with no ids passes an empty stuIds array.
	 */
	List<OrgStudentCourse> listAllNeedSyncRecord(long start, Integer type, Long... stuIds);
	
	Map<Long, Integer> userMapByStatus(Long orgId, Long courseId, Collection<Long> userIds, Collection<Integer> status);

	List<OrgStudentCourse> listByStatus(Long orgId, Long courseId, Collection<Long> userIds, Collection<Integer> status, String... fields);

	List<Long> selectOneToOneClassId(Long orgId);

	List<OrgStudentCourse> getNoRealCourseIdData();

	Map<Long, Integer> mapStudentCount(Collection<Long> classIds);

	Map<Long, List<Long>> mapCourseIdStuList(Collection<Long> courseIds);

	/**
	 * Both bounds are primitive longs, so neither can be null.
	 */
	List<OrgStudentCourse> listAllNeedSyncRecordWithRange(long start, long end);

	/**
	 * Returns a primitive int.
	 */
	int selectMaxId();

	List<OrgStudentCourse> listByCourseIdsAndUserIds(Set<Long> classIds, Set<Long> stuIds, Set<Long> orgIds);

	List<OrgStudentCourse> listOrderByName(Long classId, Collection<Long> userIds, PageDto pageDto);

	/**通过class_id获取完整学生列表
	 * @param orgId
	 * @param classIds
	 */
	Set<Long> listStudentUserIdsByCourseIds(Long orgId,List<Long> classIds,Integer status);

	/**
	 * Same name as the Kexiao record DAO's listByUserIds, but the parameters here are user ids
	 * and an Integer status.
	 */
	List<OrgStudentCourse> listByUserIds(Long orgId, Collection<Long> userIds, Integer status);

	List<String> listMultiClass();

	/**
	 * Has the same parameter types as getStudentCourseByRealCourseId, so only the name decides
	 * which id column the third argument is matched against.
	 */
	OrgStudentCourse getStudentCourse(Long orgId, Long courseId, Long userId);

	OrgStudentCourse getStudentCourseByRealCourseId(Long orgId, Long realCourseId, Long userId);

	List<OrgStudentCourse> listByTimeRange(Long orgId, Long courseId, Date startTime, Date endTime, String... props);
}
