/*
 * Declares the query contract for lesson comments, adding lesson-, student-, teacher- and
 * org-scoped lookups, counts and grouped maps to the generic operations inherited from CommonDao
 * for OrgLessonComment. Each method is a standalone lookup: the interface declares no shared state
 * and no required call order. Most methods take a Boolean isSystem filter alongside their scope
 * keys.
 */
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
    /**
     * The props varargs may be left out entirely, so callers can pass only lessonId and isSystem.
     */
    List<OrgLessonComment> getLessonStudentComments(Long lessonId, Boolean isSystem, String... props);
    List<OrgLessonComment> getLessonTeacherComments(Long lessonId, Boolean isSystem, String... props);
    /**
     * Takes the same lessonId and isSystem as the two methods above, plus an explicit Integer
     * userRole.
     */
    List<OrgLessonComment> getLessonComments(Long lessonId, Boolean isSystem, Integer userRole, String... props);
    /**
     * Returns one OrgLessonComment rather than a list, identified by lesson, user and role.
     */
    OrgLessonComment getLessonCommentDetail(Long lessonId, Long userId, Integer userRole, Boolean isSystem, String... props);
    /**
     * Overload with userRole, fromStudent, isSystem and lesson filters. The other overload filters only
     * by isSystem.
     */
    List<OrgLessonComment> getStudentComments(Long orgId, Long userId, Integer userRole, Boolean fromStudent, Boolean isSystem, Collection<Long> lessonIds,
    		PageDto pageDto, String... props);
    List<OrgLessonComment> getStudentComments(Long orgId, Long userId, Boolean isSystem, PageDto pageDto, String... props);
    List<OrgLessonComment> getTeacherCommentsOfStudent(Long orgId, Long userId, Boolean isSystem, PageDto pageDto, String... props);
    CommentAudit getLessonCommentAudit(Long orgId, Long lessonId, Boolean isSystem);
    CommentAudit getCommentAudit(Collection<Long> lessonIds, Long studentId, Boolean isSystem);
    Map<Long, CommentAudit> getTeacherCommentCountMap(Long orgId, Collection<Long> teacherIds, Integer userRole, Date endTime, Boolean isSystem);
    /**
     * Returns one Integer per Long key. The orgId, userId and teacherId arguments narrow the same
     * lesson collection.
     */
    Map<Long, Integer> getLessonCommentCountMap(Collection<Long> lessonIds, Long orgId, Long userId, Long teacherId, Integer userRole, Boolean isSystem);
    
    /**
     * Unlike the count maps, each Long key here maps to a List of Long ids.
     */
    Map<Long, List<Long>> getLessonCommentStudentMap(Collection<Long> lessonIds, Boolean isSystem, Integer userRole);
    List<CommentAudit> getLessonsCommentAudit(Collection<Long> lessonIds, Long orgId, Integer userRole, Boolean isSystem);
    List<Long> getCommentLessonIdsOfStudent(Long studentId);
    Integer getStudentLessonCommentCount(Long orgId, Long userId, Boolean isSystem);
    
    /**
     * Both the keys and the values of the returned map are Integer.
     */
    Map<Integer, Integer> getCommentCountOfOrg(Long orgId, Boolean isSystem, Integer userRole);
    List<OrgCommentAudit> getOrgCommentAudit(Date startTime, Date endTime, Boolean isSystem);
    
    /**
     * Takes the same score, picture and lesson filters as getComments, but returns a single
     * Integer instead of a list of entities.
     */
    Integer getCommentCount(Long orgId, Collection<Long> lessonIds, Integer userRole, Integer lowScore, Boolean hasPic, Integer highScore, Boolean isSystem);

    /**
     * Unlike getComment, this takes its time bounds as strings, not Date.
     */
    public Integer getPeriodComment(Long orgId, Collection<Long> lessonIds,Integer userRole, Integer lowScore, Boolean hasPic, Integer highScore, Boolean isSystem,String startTime,String endTime);
    
    /**
     * userRole is a primitive int here, while the other methods take an Integer userRole.
     */
    Map<Long, Integer> getComment(int userRole, Date startTime, Date endTime, List<Long> orgIds);

    /**
     * Pairs the getCommentCount filters with a PageDto, and places isSystem after pageDto.
     */
    List<OrgLessonComment> getComments(Long orgId, Collection<Long> lessonIds, Integer userRole, Integer lowScore, Boolean hasPic, Integer highScore, PageDto pageDto, Boolean isSystem, String... queryProps);

    /**
     * The returned map is keyed by String, unlike the other maps here, which use Long or Integer
     * keys.
     */
    Map<String, Integer> getOrgCommentMap(Date startTime, Date endTime, List<Long> orgIds, Integer lowScore);
    
    public Long getSumCommentByTeacher(Long teacherId, String... queryProps);
    
    public Long getCountCommentByTeacher(Long teacherId, String... queryProps);
    
    /**
     * Covers a collection of teachers at once, returning one Long per teacher key, where the two
     * methods above each take a single teacherId.
     */
    public Map<Long,Long> getAveCommentByTeacherIds(Collection<Long> teacherIds, String... queryProps);

    /**
     * Each key maps to a TwoTuple holding two Long values.
     */
    Map<Long, TwoTuple<Long, Long>> getCommentStatisticGroupByLessonId(Long orgId, Collection<Long> lessonIds, Integer userRole);
}
