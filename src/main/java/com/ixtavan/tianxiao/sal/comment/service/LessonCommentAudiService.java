package com.ixtavan.tianxiao.sal.comment.service;

import com.ixtavan.tianxiao.sal.comment.dto.CommentAuditDto;
import com.ixtavan.tianxiao.sal.comment.dto.OrgCommentAuditDto;
import com.ixtavan.tianxiao.sal.comment.dto.OrgStudentCommentAuditDto;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.Collection;
import java.util.List;

/**
 * 课堂点评统计服务
 *
 */
public interface LessonCommentAudiService {

    /**
     * 获取单一课堂点评统计数据
     *
     * @param orgId
     * @param lessonId
     * @return
     */
    CommentAuditDto getLessonCommentAudit(Long orgId, Long lessonId);

    /**
     * 获取老师已点评课堂统计数据
     *
     * @param orgId
     * @param teacherId
     * @return
     */
    CommentAuditDto getTeacherCommentAudit(Long orgId, Long teacherId);

    /**
     * 获取老师点评课堂统计数据列表
     *
     * @param orgId
     * @return
     */
    List<CommentAuditDto> getTeacherAuditList(Long orgId, Collection<Long> teacherIds, Integer setType, Boolean includeAuto);

    /**
     * 获取老师点评明细
     * @param orgId
     * @param teacherId
     * @param includeAuto
     * @param setType
     * @param page
     * @return
     */
    List<CommentAuditDto> getTeacherCourseCommentAudit(Long orgId, Long teacherId, Boolean includeAuto, Integer setType, PageDto page);


    /**
     * Overloaded by arity: this two-argument form returns OrgCommentAuditDto, while the
     * five-argument form returns OrgStudentCommentAuditDto.
     */
    OrgCommentAuditDto getOrgCommentAudit(Long orgId, Boolean includeAuto);


    /**
     * Adds student and lesson id collections plus setType to the org-level overload; it returns a
     * different DTO type.
     */
    OrgStudentCommentAuditDto getOrgCommentAudit(Long orgId, Collection<Long> studentIds, Collection<Long> lessonIds, Boolean includeAuto, Integer setType);

    /**
     * 生成机构点评统计数据
     */
    void syncUpdateOrgCommentAudit();

}
