package com.ixtavan.tianxiao.dal.comment.dao;

import com.ixtavan.tianxiao.dal.comment.po.CommentAudit;
import com.ixtavan.tianxiao.dal.comment.po.OrgCommentAudit;
import com.ixtavan.tianxiao.dal.comment.po.OrgLessonComment;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;
import com.ixtavan.tianxiao.util.TwoTuple;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Boolean and Integer filters are boxed, so callers may pass null; what null means is left to the
 * implementation.
 */
public interface OrgLessonCommentDao extends CommonDao<OrgLessonComment> {
    List<OrgLessonComment> getLessonStudentComments(Long studentId, Boolean isMobile, String... props);
    List<OrgLessonComment> getLessonTeacherComments(Long teacherId, Boolean isMobile, String... props);
    List<OrgLessonComment> getLessonComments(Long orgId, Boolean isMobile, Integer source, String... props);
    OrgLessonComment getLessonCommentDetail(Long orgId, Long studentId, Integer userSource, Boolean isFinish, String... props);
    /**
     * Overload with source, deleted, publish and teacher filters. The other overload filters only
     * by isMobile.
     */
    List<OrgLessonComment> getStudentComments(Long orgId, Long studentId, Integer userSource, Boolean deleted, Boolean publish, Collection<Long> teacherIds,
    		PageDto pageDto, String... props);
    List<OrgLessonComment> getStudentComments(Long orgId, Long studentId, Boolean isMobile, PageDto pageDto, String... props);
    List<OrgLessonComment> getTeacherCommentsOfStudent(Long studentId, Long teacherId, Boolean isMobile, PageDto pageDto, String... props);
    CommentAudit getLessonCommentAudit(Long orgId, Long lessonId, Boolean isMobile);
    CommentAudit getCommentAudit(Collection<Long> lessonIds, Long studentId, Boolean isMobile);
    Map<Long, CommentAudit> getTeacherCommentCountMap(Long orgId, Collection<Long> teacherIds, Integer source, Date endTime, Boolean isMobile);
    Map<Long, Integer> getLessonCommentCountMap(Collection<Long> lessonIds, Long teacherId, Long studentId, Long orgId, Integer source, Boolean isMobile);
    
    Map<Long, List<Long>> getLessonCommentStudentMap(Collection<Long> lessonIds, Boolean isMobile, Integer source);
    List<CommentAudit> getLessonsCommentAudit(Collection<Long> lessonIds, Long orgId, Integer source, Boolean isMobile);
    List<Long> getCommentLessonIdsOfStudent(Long studentId);
    Integer getStudentLessonCommentCount(Long studentId, Long orgId, Boolean isMobile);
    
    Map<Integer, Integer> getCommentCountOfOrg(Long orgId, Boolean isMobile, Integer userSource);
    List<OrgCommentAudit> getOrgCommentAudit(Date startTime, Date endTime, Boolean isMobile);
    
    Integer getCommentCount(Long orgId, Collection<Long> teacherIds, Integer userSource, Integer commentStatus, Boolean isPublic, Integer star, Boolean isMobile);

    /**
     * Unlike getComment, this takes its time bounds as strings, not Date.
     */
    public Integer getPeriodComment(Long orgId, Collection<Long> teacherIds,Integer userSource, Integer commentStatus, Boolean isPublic, Integer star, Boolean isMobile,String startTime,String exceTime);
    
    /**
     * orgId is a primitive int here, while every other method takes Long.
     */
    Map<Long, Integer> getComment(int orgId, Date startTime, Date exceTime, List<Long> orgs);

    List<OrgLessonComment> getComments(Long orgId, Collection<Long> orgIds, Integer userSource, Integer commentStatus, Boolean isPublic, Integer star, PageDto pageDto, Boolean isMobile, String... queryProps);

    Map<String, Integer> getOrgCommentMap(Date startTime, Date endTime, List<Long> orgIds, Integer commentStatus);
    
    public Long getSumCommentByTeacher(Long teacherId, String... queryProps);
    
    public Long getCountCommentByTeacher(Long teacherId, String... queryProps);
    
    public Map<Long,Long> getAveCommentByTeacherIds(Collection<Long> teacherIds, String... queryProps);

    Map<Long, TwoTuple<Long, Long>> getCommentStatisticGroupByLessonId(Long orgId, Collection<Long> lessonIds, Integer userRole);
}
