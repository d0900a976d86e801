package com.ixtavan.tianxiao.dal.org.dao;

import com.ixtavan.tianxiao.dal.org.po.WxLessonAccessRecord;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.List;

/**
 * Access-record queries are scoped by orgId and a course or lesson id; studentId narrows the first and
 * third to one student.
 */
public interface WxLessonAccessRecordDao extends CommonDao<WxLessonAccessRecord> {

	public List<WxLessonAccessRecord> queryStudentLastAccessLesson(Long orgId, Long studentId, Long courseId);
	
	public List<WxLessonAccessRecord> queryLessonLastAccess(Long orgId, Long lessonId);
	
	public List<WxLessonAccessRecord> queryStudentLesson(Long orgId, Long studentId, Long courseId);
}
