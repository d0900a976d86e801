package com.ixtavan.tianxiao.biz.erp.service;

/**
 * By its own javadoc, re-ordering is not offered, so finished courses stay unchanged.
 */
public interface OrgClassLessonService {

    /**
     * 根据课程id查询课程id重排课 （不提供此功能，避免结课后操作数据）
     * @param lessonId
     */
    void reOrderClassLesson(Long lessonId);

}
