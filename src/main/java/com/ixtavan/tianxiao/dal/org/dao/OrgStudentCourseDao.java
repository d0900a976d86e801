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

/**
 * Several overloads below share a name and differ only in parameter types, which decides which one
 * a call binds to.
 */
public interface OrgStudentCourseDao extends CommonDao<OrgStudentCourse> {

	/**
	 * This two-argument form and the three-argument form with Integer type are separate methods.
	 */
	List<Long> getStudents(Long orgId, Long realCourseId);

	List<Long> getStudents(Long orgId, Long courseId, Integer type);

	List<OrgStudentCourse> getStudentListByStudentId(Long studentId, String... cols);

	/**
	 * An int literal as the second argument binds to the overload below. Strings after the
	 * collection bind here.
	 */
	Map<Long, List<OrgStudentCourse>> getStudentMapBycourseIds(Collection<Long> courseIds, String... cols);

	Map<Long, List<OrgStudentCourse>> getStudentMapBycourseIds(Collection<Long> courseIds, int type, String... fields);

	Map<Long, List<OrgStudentCourse>> getStudentMapToRealCourseIds(Collection<Long> courseIds, int type, String... fields);

	/**
	 * The other two getOrgCourseIds overloads return OrgStudentCourse rows. This one returns Long
	 * ids and takes a boolean flag.
	 */
	List<Long> getOrgCourseIds(Long orgId, List<Long> classIds, boolean realCourse, PageDto pageDto);

	Map<Long, List<Long>> getStudentIdMapBycourseIds(Collection<Long> courseIds, Long orgId);

	Map<Long, List<Long>> getCourseIdMapByStuIds(Collection<Long> stuIds, Long orgId);

	Map<Long, Integer> getCurStudentCntByCourseIds(Long orgId, Collection<Long> courseIds, String... cols);

	void updateStudentName(Long studentId, String newName);

	List<OrgStudentCourse> getStudentListByCourseId(Long orgId, Long courseId, String... cols);

	List<OrgStudentCourse> getStudentListByCourseId(Long orgId, Long courseId, PageDto pageDto);

	void deleteOrgCourseStudent(Long orgId, Long realCourseId, Long studentId, Integer status);

	void batchDeleteOrgCourseStudent(Long orgId, Long realCourseId, Collection<Long> studentIds, Integer status);

	Map<Long, Integer> getStudentCount(Long lessonId, Collection<Long> userIds);
	
	Map<Long, Integer> getStudentCount(Long orgId, Collection<Long> realCourseIds, Boolean flag);

	Map<Long, Integer> getStudentCountNoStatus(Long orgId, Collection<Long> realCourseIds, Boolean flag);
	
	List<OrgStudentCourse> getOrgCourseIds(Long orgId, Long userId, PageDto pageDto);

	List<OrgStudentCourse> getOrgCourseByOrgId(Long orgId, Collection<Long> classIds, PageDto pageDto);

	List<OrgStudentCourse> getOrgCourseIds(Long orgId, Long userId, Integer type, PageDto pageDto);

	Integer getStudentCourseCount(Long orgId, Long userId, Integer type);
	
	Integer getStudentSignupCourseCount(Long orgId, Long userId, Integer type);
	
	List<Long> getStudentCourseIds(Long orgId, Long userId, Integer type);
	
	List<Long> getStudentCourseIdsByStatus(Long orgId, Long userId, List<Integer> statusList);
	
	List<Long> getStudentIdsByCourseIds(Long lessonId, Collection<Long> userIds);
	
	List<Long> getStudentIdsByCourseIdsWithStatus(Long orgId, Collection<Long> courseIds, Integer status);
	
	void refreshOrgStudentCourse(Long userId, Long orgId);
	
	List<OrgStudentCourse> getOrgStudentCourseByUserIds(Long orgId, Collection<Long> userIds, String... fields);

	List<Long> getEnrollClassUserIdByUserIds(Long orgId, Collection<Long> userIds);
	
	/**
	 * Keys and values are Integer here, while most maps in this interface use Long keys.
	 */
	Map<Integer, Integer> allCourseOrgIdMap();

	/**
	 * Both parameters are Integer, unlike the Long ids used elsewhere.
	 */
	void deleteByOrgCourseId(Integer id, Integer realCourseId);

	List<OrgStudentCourse> searchStudentWithCourseIds(Long userId, Set<Long> ids, List<Long> orgIdList, boolean ascending);
	
	Map<Long, List<Long>> getStudentIdMapBycourseIdsNoStatus(Collection<Long> courseIds, Long orgId);
	
	List<OrgStudentCourse> getOrgStudentCourseByOrgIds(Collection<Long> orgIds, PageDto pageDto);

	/**
	 * orgId is a primitive long, so passing a null Long throws NullPointerException on unboxing.
	 */
	Map<Long, List<Long>> getOrgCourseIdMap(long orgId, Set<Long> stuIds);

	/**
	 * Primitive int result, so an implementation cannot report null.
	 */
	int sumOneToOneClassHours(Collection<Long> stuIdList);

	List<OrgStudentCourse> getOrgCourseByOrgIdAndIds(Long orgId, Collection<Long> ids);

	List<StudentClassHourStatusDocument> searchStudentClassHourStatus(Set<Long> kxStuIds, Long orgId);

	List<OrgStudentCourse> getPageByCourseIdAndMaxId(Long orgId, Long courseId, Integer status, Long maxId);

	OrgStudentCourse getByStudentAndClassId(Long orgId, Long classId, Collection<Long> studentIds);

	List<OrgStudentCourse> getByCourseIdsStudentId(Long orgId, Collection<Long> courseIds, Long studentId);

	/**
	 * This overload takes a Collection of student ids plus type and status. The one above takes a
	 * single Long studentId.
	 */
	List<OrgStudentCourse> getByCourseIdsStudentId(Long orgId, Collection<Long> courseIds, Collection<Long> studentIds,
			Integer type, Integer status);

	List<OrgStudentCourse> getStudentCourseByStuNameAndMobile(Long orgId, String studentName, String mobileLike,
			String... fields);

	/**
	 * startId and endId are Integer while the org ids are Long. page and pageSize come before the
	 * varargs fields.
	 */
	List<OrgStudentCourse> getBetweenId(Integer startId, Integer endId, List<Long> orgIdList,
			Integer page,  Integer pageSize, String...fields);
	
	List<OrgStudentCourse> listByCourseId(Long orgId, Long courseId, Integer start, Integer limit);

	List<OrgStudentCourse> listByUserId(Long orgId, Long userId, Collection<Long> status, Integer start);

	List<OrgStudentCourse> listByOrgId(Long orgId, Integer start);

	Integer countStudents(Long orgId, Long classId, Integer start);

	List<Long> listReClassId(Long orgId, Long classId, Integer start);

	/**
	 * Returns a List for (orgId, classId). The overload taking a status list and an Integer status
	 * returns a Set.
	 */
	List<Long> listStudentUserIdsByCourseIds(Long orgId, Long classId);

	OrgStudentCourse listByCourseIdAndUserId(Long orgId, Long classId, Long userId);

	/**
	 * start is a primitive long, so a null Long fails on unboxing. stuIds may be omitted entirely.
	 */
	List<OrgStudentCourse> listAllNeedSyncRecord(long start, Integer type, Long... stuIds);
	
	Map<Long, Integer> userMapByStatus(Long orgId, Long courseId, Collection<Long> userIds, Collection<Integer> status);

	List<OrgStudentCourse> listByStatus(Long orgId, Long courseId, Collection<Long> userIds, Collection<Integer> status, String... fields);

	List<Long> selectOneToOneClassId(Long orgId);

	List<OrgStudentCourse> getNoRealCourseIdData();

	Map<Long, Integer> mapStudentCount(Collection<Long> classIds);

	Map<Long, List<Long>> mapCourseIdStuList(Collection<Long> stuIds);

	List<OrgStudentCourse> listAllNeedSyncRecordWithRange(long start, long end);

	/**
	 * Primitive int result, never null.
	 */
	int selectMaxId();

	List<OrgStudentCourse> listByCourseIdsAndUserIds(Set<Long> classIds, Set<Long> stuIds, Set<Long> orgIds);

	List<OrgStudentCourse> listOrderByName(Long orgId, Collection<Long> classIds, PageDto dto);

	/**通过class_id获取完整学生列表
	 * @param classId
	 * @param studentStatus
	 */
	Set<Long> listStudentUserIdsByCourseIds(Long classId,List<Long> studentStatus,Integer status);

	/**
	 * Same name as the Kexiao record DAO's listByUserIds, but the parameters here are course ids
	 * and an Integer status.
	 */
	List<OrgStudentCourse> listByUserIds(Long orgId, Collection<Long> courseIds, Integer status);

	List<String> listMultiClass();

	OrgStudentCourse getStudentCourse(Long orgId, Long courseId, Long userId);

	OrgStudentCourse getStudentCourseByRealCourseId(Long orgId, Long realCourseId, Long userId);

	List<OrgStudentCourse> listByTimeRange(Long orgId, Long courseId, Date startTime, Date endTime, String... props);
}
