/*
 * Declares the lesson comment operations: listing comments for a lesson, for a student with
 * paging, or by course and teacher filters; fetching one comment's detail; adding a comment;
 * flagging which lessons a user has commented on; and adding default comments.
 */
package com.ixtavan.tianxiao.sal.comment.service;

import com.ixtavan.tianxiao.sal.comment.dto.AddCommentReponse;
import com.ixtavan.tianxiao.sal.comment.dto.CommentInfoDto;
import com.ixtavan.tianxiao.sal.comment.dto.request.CommentAddRequestDto;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface LessonCommentService {

    List<CommentInfoDto> getLessonComments(Long lessonId, Long orgId, Integer userRole);

    List<CommentInfoDto> getLessonCommentsWithLessonInfo(Long orgId, Long studentId, Integer userRole, PageDto pageDto);

    /**
     * The two- and three-argument lookups by commentId differ only in userRole, so the caller
     * picks the overload by whether it has a role.
     */
    CommentInfoDto getCommentDetail(Long commentId, Long orgId);

        /**
         * 获取学生点评列表
     * @param userRole
     * @param userId
     * @param orgId
     * @param lessonIds
     * @param pageDto
     * @return
     */
    List<CommentInfoDto> getStudentComments(Integer userRole, Long userId, Long orgId, Collection<Long> lessonIds, PageDto pageDto);

    /**
     * orgId and studentCommentDetailUrl are passed beside the request object, not read from it.
     */
    AddCommentReponse addComment(CommentAddRequestDto dto,Long orgId, String studentCommentDetailUrl);

    /**
     * 学生课程是否点评过
     * @param userId
     * @param lessonIds
     * @return
     */
    Map<Long, Boolean> getStudentLessonCommentMap(Long userId, Collection<Long> lessonIds);

    CommentInfoDto getCommentDetail(Long commentId, Long orgId, Integer userRole);

    /**
     * This overload finds the comment by lessonId and userId rather than commentId, and all its
     * ids are Long, so swapped arguments still compile.
     */
    CommentInfoDto getCommentDetail(Long lessonId, Long userId, Long orgId, Integer userRole);

    List<CommentInfoDto> queryComments(Long orgId, Collection<Long> courseIds, Collection<Long> teacherIds, Integer commentReqType, Boolean isSystem, Integer userRole, PageDto pageDto);

    /**
     * 添加默认点评
     */
    void addLessonDefaultComment();
}
