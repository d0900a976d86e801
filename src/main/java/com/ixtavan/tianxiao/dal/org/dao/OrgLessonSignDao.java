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
	 * @param courseId,
	 *            课程ID
	 * @param lessonId,
	 *            课时ID
	 * @param userId,
	 *            用户ID
	 * @param beginTime,
	 *            窗口开始时间
	 * @param endTime,
	 *            窗口结束时间
	 * @param props,
	 *            需求字段
	 * @return
	 */
	List<OrgLessonSign> getLessonSignList(Long orgId, Long courseId, Long lessonId, Long userId, Integer userRole,
			Integer status, boolean withUnsign, Date beginTime, Date endTime, String... props);

	/**
	 * 根据课程 lesson 和用户来查找签到信息
	 * 
	 * @param orgId,
	 *            机构id
	 * @param userIds,
	 *            用户id
	 * @param courseId,
	 *            课程id
	 * @return
	 */
	List<OrgLessonSign> getUserLessonSignList(Long orgId, Collection<Long> userIds, Long courseId, Integer userRole,
			Integer status, String... props);
	
	/**
     * 根据课程 lesson 和用户来查找签到信息
     * 
     * @param orgId,  机构id
     * @param userIds,  用户id
     * @param lessonIds, 课程id
     * @return
     */
    List<OrgLessonSign> getUserLessonSignList(Long orgId, Long courseId, Collection<Long> lessonIds, Collection<Long> userIds, Integer userRole,
            Integer source);

	Map<Long, Integer> getOrgSignCount(Collection<Long> orgIds, Long userId, Integer userRole);

	Map<Long, Integer> getOrgCourseSignCount(Collection<Long> courseIds, Long userId, Integer userRole);

	Map<Long, Integer> getOrgLessonSignCount(Collection<Long> lessonIds, Integer userRole);

	/**
	 * The two overloads differ in the second parameter (Long lessonId against Collection
	 * lessonIds); cascadeId is Long while status is Integer.
	 */
	void orgLessonSignBatchEdit(Long orgId, Long lessonId, Collection<Long> userIds, Integer status,
			Long cascadeId, Integer source);

	void orgLessonSignBatchEdit(Long orgId, Collection<Long> lessonIds, Collection<Long> userIds, Integer status,
			Long cascadeId, Integer source);

	/**
	 * userId is Long but userRole is Integer, so the two take different argument
	 * types.
	 */
	OrgLessonSign getStudentLessonSign(Long orgId, Long courseId, Long lessonId, Long userId, Integer userRole);

	/**
	 * Three Long arguments bind here, since fixed-arity overloads are chosen before the varargs
	 * ones below.
	 */
	List<OrgLessonSign> getStudentLessonSign(Long orgId, Long courseId, Long userId);

	/**
	 * public is implicit for interface methods; dropping it changes nothing.
	 */
	public Map<Long, Integer> querySignedLessonStudentCountMap(Long orgId, Collection<Long> lessonIdList);

	Map<Long, Integer> querySignLessonStudentCountMap(Long orgId, Collection<Long> lessonIdList);

	List<OrgLessonSign> getStudentLessonSign(Long orgId, Long courseId, Collection<Long> lessonIds,
			String... queryProps);

	/**
	 * getStudentLessonSign(orgId, lessonId) with no columns binds here; a bare null third argument
	 * matches both this and the three-Long overload and fails to compile.
	 */
	List<OrgLessonSign> getStudentLessonSign(Long orgId, Long lessonId, String... queryProps);

	/**
	 * status is a primitive int here; a null Integer argument throws
	 * on unboxing.
	 */
	List<OrgLessonSign> getStudentLessonByStatus(Long orgId, Long lessonId, int status, String... queryProps);

	List<OrgLessonSign> getStudentSign(Long orgId, Long userId, Integer userRole, Collection<Long> lessonIds,
			String... queryProps);

	List<OrgLessonSign> getLessonStudentIds(Long orgId, Long lessonId, Collection<Long> userIds, Integer sign,
			String... queryProps);

	boolean isStudentSignInLesson(Long orgId, Long lessonId, Long userId);
	
	public Map<Long, Integer> getCourseSignCountMap(Long orgId, Collection<Long> courseIds);

	public Map<Long, Integer> getOrgCourseStudentSignCount(Long orgId, Collection<Long> userIds,
			Long courseId);

	Map<Long, List<Integer>> getOrgCourseStudentSignMap(Collection<Long> userIds,
			Long courseId);

	public Map<Long, Integer> getStudentSignCountMap(Long orgId, Collection<Long> userIds);

	Map<Long, LessonSignAudit> queryLessonSignAudit(Long orgId, Collection<Long> lessonIds);

    /**
     * Takes List, not Collection, so a Set of org codes must be copied into a List.
     */
    Map<Long, Integer> getOrgSignLessonTotal(Date startTime, Date endTime, List<Long> TianxiaoOrgIds);
    Map<Long, Integer> getOrgSignStudentTotal(Date startTime, Date endTime, List<Long> TianxiaoOrgIds);

    List<OrgLessonSign> getOrgClassLesson(List<Long> TianxiaoOrgIds);

    Map<String,Integer> getOrgSignMap(Date startTime, Date endTime, List<Long> TianxiaoOrgIds, Integer userRole);
    Map<String,List<Long>> getOrgSignLessonIdsMap(Date startTime, Date endTime, List<Long> TianxiaoOrgIds);

	List<OrgLessonSign> getCourseLessonSignIn(Long orgId, List<Long> courseIds);
	
	/**
	 * ruleValue is a primitive int here, so a null Integer argument throws on unboxing.
	 */
	int getVipLessonSignCount(Long orgId, Long courseId, int ruleValue);

	List<OrgLessonSign> getByCourseIdsAndUserIdsAndStatus(Long orgId, Collection<Long> courseIds, Collection<Long> userIds, Integer status, String... props);

    List<OrgLessonSign> getByOrgIdCourseIdLessonIdsStudentIds(Long orgId, Long courseId, Collection<Long> lessonIds, Collection<Long> userIds, String... props);

    List<OrgLessonSign> getByStudentLessonIds(Collection<Long> stuLessonIds, String... props);

    Map<Long, Integer> mapKeyLessonIdValueStatus(Long orgId, Long userId);

	Map<Integer, Integer> mapKeyStatusValueCount(Collection<Long> lessonIds, Long userId);

	Map<Long, Integer> mapKeyLessonIdValueCount(Collection<Long> lessonIds);

	Map<Long, Map<Long, Map<Integer, Integer>>> mapStudentSignStatus(Collection<Long> lessonIds);

    List<OrgLessonSign> listByPage(Date start, Date end, PageDto pageDto);
    
    /**
     * 学生请假列表
     * @param orgId
     * @param userId
     * @param courseId
     * @param time
     * @return
     */
    public List<OrgLessonSign> listByUserClass(Long orgId, Long userId, Long courseId, Date time);
    
    public List<OrgLessonSign> listByStatus(Long orgId, Collection<Integer> status, Date start, Date end, PageDto pageDto);

    public List<OrgLessonSign> listByUserAndStatus(Long orgId, Long userId, Collection<Integer> statuses, PageDto pageDto,
            String... props);
}
