/*
 * Declares the log of students entering lessons. Records are written directly, built from ids with
 * an enter type, or through asyncCreate. They are then queried by org conditions, per student and
 * course, or per lesson, and converted to view objects.
 */
package com.ixtavan.tianxiao.sal.wx.api;

import com.ixtavan.tianxiao.dal.org.dto.WxLessonAccessRecordVo;
import com.ixtavan.tianxiao.dal.org.po.WxLessonAccessRecord;

import java.util.List;
import java.util.Map;

public interface WxLessonAccessRecordService {
	public void create(WxLessonAccessRecord wxLessonAccessRecord);

	/**
	 * Builds the record from ids; enterType is a Long code.
	 */
	public void create(Long orgId, Long studentId, Long lessonId, Long enterType);
	
	public void asyncCreate(Long orgId, Long studentId, Long lessonId, Long enterType);
	
	public List<WxLessonAccessRecord> queryByOrgCondition(WxLessonAccessRecord queryEntity);

	/**
	 * 查询某一时间段内,各个课时的上课学生数量
	 * 
	 * @param queryEntity
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	public Map<Long, Integer> queryCountByConditon(WxLessonAccessRecord queryEntity, String startTime,
			String endTime);

	public List<WxLessonAccessRecord> queryStudentLastAccessLesson(Long orgId, Long studentId, Long courseId);

	public List<WxLessonAccessRecord> queryLessonLastAccess(Long orgId, Long lessonId);
	
	public List<WxLessonAccessRecord> queryStudentLesson(Long orgId, Long studentId, Long courseId);
	
	public List<WxLessonAccessRecordVo> converPoList2VoList(Long orgId, List<WxLessonAccessRecord> poList);


}
