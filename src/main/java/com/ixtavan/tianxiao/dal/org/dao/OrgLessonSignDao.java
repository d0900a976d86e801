package com.ixtavan.tianxiao.dal.org.dao;

import com.ixtavan.tianxiao.dal.org.po.LessonSignAudit;
import com.ixtavan.tianxiao.dal.org.po.OrgLessonSign;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

public interface OrgLessonSignDao extends CommonDao<OrgLessonSign> {

	List<OrgLessonSign> getSignByOrgId(Long orgId);

	/**
	 * 按时间区间查询
	 * 
	 * @param orgId,
	 *            机构ID
	 * @param classId,
	 *            课程ID
	 * @param lessonId,
	 *            课时ID
	 * @param ownerId,
	 *            用户ID
	 * @param winStartTime,
	 *            窗口开始时间
	 * @param winEndTime,
	 *            窗口结束时间
	 * @param columns,
	 *            需求字段
	 * @return
	 */
	List<OrgLessonSign> getLessonSignList(Long orgId, Long classId, Long lessonId, Long ownerId, Integer classHourType,
			Integer type, boolean isBatch, Date winStartTime, Date winEndTime, String... columns);

	/**
	 * 根据课程 lesson 和用户来查找签到信息
	 * 
	 * @param orgId,
	 *            机构id
	 * @param userIds,
	 *            用户id
	 * @param lessonId,
	 *            课程id
	 * @return
	 */
	List<OrgLessonSign> getUserLessonSignList(Long orgId, Collection<Long> userIds, Long lessonId, Integer status,
			Integer winHourType, String... columns);
	
	/**
     * 根据课程 lesson 和用户来查找签到信息
     * 
     * @param orgId,  机构id
     * @param userIds,  用户id
     * @param lessonId, 课程id
     * @return
     */
    List<OrgLessonSign> getUserLessonSignList(Long orgId, Long courseId, Collection<Long> lessonId, Collection<Long> userIds, Integer status,
            Integer winHourType);

	Map<Long, Integer> getOrgSignCount(Collection<Long> userIds, Long courseId, Integer winHourType);

	Map<Long, Integer> getOrgCourseSignCount(Collection<Long> courseIds, Long userId, Integer classHourType);

	Map<Long, Integer> getOrgLessonSignCount(Collection<Long> lessonIds, Integer signStatus);

	/**
	 * The two overloads differ in the second and third parameters (Long classId against Collection
	 * lessonIds); targetStatus is Long while oriStatus is Integer.
	 */
	void orgLessonSignBatchEdit(Long orgId, Long classId, Collection<Long> userIds, Integer oriStatus,
			Long targetStatus, Integer courseHourType);

	void orgLessonSignBatchEdit(Long orgId, Collection<Long> lessonIds, Collection<Long> referenceId, Integer oriStatus,
			Long targetStatus, Integer courseHourType);

	/**
	 * winStartTime is Long but winEndTime is Integer, so the window bounds take different argument
	 * types.
	 */
	OrgLessonSign getStudentLessonSign(Long orgId, Long lessonId, Long referenceId, Long winStartTime, Integer winEndTime);

	/**
	 * Three Long arguments bind here, since fixed-arity overloads are chosen before the varargs
	 * ones below.
	 */
	List<OrgLessonSign> getStudentLessonSign(Long orgId, Long courseId, Long lessonId);

	/**
	 * public is implicit for interface methods; dropping it changes nothing.
	 */
	public Map<Long, Integer> querySignedLessonStudentCountMap(Long orgId, Collection<Long> lessonIdList);

	Map<Long, Integer> querySignLessonStudentCountMap(Long orgId, Collection<Long> lessonIdList);

	List<OrgLessonSign> getStudentLessonSign(Long orgId, Long lessonId, Collection<Long> courseIdLongs,
			String... param);

	/**
	 * getStudentLessonSign(orgId, lessonId) with no columns binds here; a bare null third argument
	 * matches both this and the three-Long overload and fails to compile.
	 */
	List<OrgLessonSign> getStudentLessonSign(Long orgId, Long lessonId, String... param);

	/**
	 * status is a primitive int here but Integer in getStudentSign; a null Integer argument throws
	 * on unboxing.
	 */
	List<OrgLessonSign> getStudentLessonByStatus(Long orgId, Long lessonId, int status, String... param);

	List<OrgLessonSign> getStudentSign(Long orgId, Long lessonId, Integer status, Collection<Long> refrIds,
			String... param);

	List<OrgLessonSign> getLessonStudentIds(Long orgId, Long lessonId, Collection<Long> referenceIds, Integer status,
			String... params);

	boolean isStudentSignInLesson(Long orgId, Long lessonId, Long studentId);
	
	public Map<Long, Integer> getCourseSignCountMap(Long orgId, Collection<Long> lessonIds);

	public Map<Long, Integer> getOrgCourseStudentSignCount(Long orgId, Collection<Long> mainCourseIds,
			Long courseId);

	Map<Long, List<Integer>> getOrgCourseStudentSignMap(Collection<Long> mainCourseIds,
			Long courseId);

	public Map<Long, Integer> getStudentSignCountMap(Long orgId, Collection<Long> studentIds);

	Map<Long, LessonSignAudit> queryLessonSignAudit(Long orgId, Collection<Long> lessonIds);

    /**
     * Takes List, not Collection, so a Set of org codes must be copied into a List.
     */
    Map<Long, Integer> getOrgSignLessonTotal(Date startTime, Date endTime, List<Long> orgCodes);
    Map<Long, Integer> getOrgSignStudentTotal(Date startTime, Date endTime, List<Long> orgCodes);

    List<OrgLessonSign> getOrgClassLesson(List<Long> userSignTotal);

    Map<String,Integer> getOrgSignMap(Date startDate, Date endDate, List<Long> orgIds, Integer claseHourType);
    Map<String,List<Long>> getOrgSignLessonIdsMap(Date startDate, Date endDate, List<Long> orgIds);

	List<OrgLessonSign> getCourseLessonSignIn(Long orgId, List<Long> mainCourseIds);
	
	/**
	 * winHourType is a primitive int here, so a null Integer argument throws on unboxing.
	 */
	int getVipLessonSignCount(Long orgId, Long ownerId, int winHourType);

	List<OrgLessonSign> getByCourseIdsAndUserIdsAndStatus(Long orgId, Collection<Long> courseId, Collection<Long> userId, Integer status, String... columns);

    List<OrgLessonSign> getByOrgIdCourseIdLessonIdsStudentIds(Long orgId, Long courseId, Collection<Long> lessonIds, Collection<Long> studentIds, String... columns);

    List<OrgLessonSign> getByStudentLessonIds(Collection<Long> lessonIds, String... columns);

    Map<Long, Integer> mapKeyLessonIdValueStatus(Long orgId, Long studentId);

	Map<Integer, Integer> mapKeyStatusValueCount(Collection<Long> lessonIds, Long studentId);

	Map<Long, Integer> mapKeyLessonIdValueCount(Collection<Long> lessonIds);

	Map<Long, Map<Long, Map<Integer, Integer>>> mapStudentSignStatus(Collection<Long> lessonIds);

    List<OrgLessonSign> listByPage(Date start, Date end, PageDto pageDto);
    
    /**
     * 学生请假列表
     * @param orgId
     * @param studentId
     * @param courseId
     * @param startTime
     * @return
     */
    public List<OrgLessonSign> listByUserClass(Long orgId, Long studentId, Long courseId, Date startTime);
    
    public List<OrgLessonSign> listByStatus(Long orgId, Collection<Integer> status, Date start, Date end, PageDto pageDto);

    public List<OrgLessonSign> listByUserAndStatus(Long orgId, Long userId, Collection<Integer> statuses, PageDto pageDto,
            String... props);
}
