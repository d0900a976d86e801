package com.ixtavan.tianxiao.sal.comment.service;

import com.ixtavan.tianxiao.sal.comment.dto.AddCommentReponse;
import com.ixtavan.tianxiao.sal.comment.dto.CommentInfoDto;
import com.ixtavan.tianxiao.sal.comment.dto.request.CommentAddRequestDto;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface LessonCommentService {

    List<CommentInfoDto> getLessonComments(Long lessonId, Long userId, Integer userRole);

    List<CommentInfoDto> getLessonCommentsWithLessonInfo(Long orgId, Long lessonId, Integer commentType, PageDto page);

    /**
     * Argument order differs between overloads: here the first Long is lessonId, while the
     * three-argument form takes commentId first.
     */
    CommentInfoDto getCommentDetail(Long lessonId, Long commentId);

        /**
         * 获取学生点评列表
     * @param userRole
     * @param orgId
     * @param studentId
     * @param teacherIds
     * @param page
     * @return
     */
    List<CommentInfoDto> getStudentComments(Integer userRole, Long orgId, Long studentId, Collection<Long> teacherIds, PageDto page);

    /**
     * teacherId and commentTags are passed beside the request object, not read from it.
     */
    AddCommentReponse addComment(CommentAddRequestDto commentRequestDto,Long teacherId, String commentTags);

    /**
     * 学生课程是否点评过
     * @param studentId
     * @param lessonIds
     * @return
     */
    Map<Long, Boolean> getStudentLessonCommentMap(Long studentId, Collection<Long> lessonIds);

    /**
     * Same arity of Longs as the lessonId-first overload; passing a lessonId here in place of
     * commentId still compiles.
     */
    CommentInfoDto getCommentDetail(Long commentId, Long orgId, Integer role);

    CommentInfoDto getCommentDetail(Long lessonId, Long studentId, Long teacherId, Integer role);

    List<CommentInfoDto> queryComments(Long orgId, Collection<Long> studentIds, Collection<Long> teacherIds, Integer userRole, Boolean includeAuto, Integer setComment, PageDto page);

    /**
     * 添加默认点评
     */
    void addLessonDefaultComment();
}
