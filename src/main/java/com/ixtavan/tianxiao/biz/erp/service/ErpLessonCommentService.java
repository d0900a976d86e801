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
     * @param lessonIds
     * @param studentIds
     * @param grade
     * @param isParent
     * @param appraiseStatus
     * @param pageDto
     */
    List<CommentInfoDto> queryComments(Long orgId, Collection<Long> lessonIds, Collection<Long> studentIds, Integer grade, Boolean isParent,
            Integer appraiseStatus, PageDto pageDto);

    /**
     * textStatus and teacherVisible filter the audit list; results are paged by pageDto.
     */
    List<CommentAuditDto> getTeacherAuditList(Long orgId, Integer textStatus, Boolean teacherVisible, PageDto pageDto);
}
