package com.ixtavan.tianxiao.biz.erp.service;

import com.ixtavan.tianxiao.sal.comment.dto.CommentAuditDto;
import com.ixtavan.tianxiao.sal.comment.dto.CommentInfoDto;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.Collection;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * Lesson comment operations: SMS to a lesson's students, comment queries and the teacher audit
 * list.
 */
@Service
public interface ErpLessonCommentService {
    /**
     * 批量发送短信
     *
     * @param orgId
     * @param lessonId
     */
    void sendStudentSms(Long orgId, Long lessonId);

    /**
     * @param orgId
     * @param courseIds
     * @param teacherIds
     * @param commentReqType
     * @param isSystem
     * @param userRole
     * @param pageDto
     */
    List<CommentInfoDto> queryComments(Long orgId, Collection<Long> courseIds, Collection<Long> teacherIds, Integer commentReqType, Boolean isSystem,
            Integer userRole, PageDto pageDto);

    /**
     * userRole and isSystem filter the audit list; results are paged by pageDto.
     */
    List<CommentAuditDto> getTeacherAuditList(Long orgId, Integer userRole, Boolean isSystem, PageDto pageDto);
}
