/*
 * Declares how lesson conflicts are found, counted, saved and updated. A teacher or a room is
 * checked against a start and end time, with a lessonId passed along with each check. The result
 * is a list of OrgLessonConflict records or a LessonConflictEnum flag.
 */
package com.ixtavan.tianxiao.sal.course.service;

import com.ixtavan.tianxiao.dal.org.po.OrgLessonConflict;
import com.ixtavan.tianxiao.sal.course.dto.request.LessonConflictCheckDto;
import com.ixtavan.tianxiao.sal.course.enums.LessonConflictEnum;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.Date;
import java.util.List;

public interface OrgLessonConflictService {

    /**
     * Takes the same arguments as queryTeacherConflictNum, plus a PageDto, and returns the
     * matching records instead of a count.
     */
    List<OrgLessonConflict> checkTeacherConflict(Long orgId, Long teacherId, Date startTime, Date endTime, Long lessonId, PageDto pageDto);

    List<OrgLessonConflict> checkRoomConflict(Long orgId, Long roomId, Date startTime, Date endTime, Long lessonId, PageDto pageDto);

    void saveOrgLessonConflicts(List<OrgLessonConflict> conflicts);

    int queryTeacherConflictNum(Long orgId, Long teacherId, Date startTime, Date endTime, Long lessonId);

    int queryRoomConflictNum(Long orgId, Long roomId, Date startTime, Date endTime, Long lessonId);

    void updateOrgLessonConflictForTeacherChange(OrgLessonConflict conflict);

    /**
     * The list overload takes several conflicts at once, in place of the single-conflict form
     * above.
     */
    void updateOrgLessonConflictForTeacherChange(List<OrgLessonConflict> conflictBeforeSaveList);

    void updateOrgLessonConflictForRoomOrTimeChange(OrgLessonConflict conflict);

    /**
     * Returns one of NO_CONFLICT, TEACHER, ROOM or TEACHER_AND_ROOM.
     */
    LessonConflictEnum lessonConflictFlagCheck(Long orgId, LessonConflictCheckDto checkDto);

    void delByLessonIds(Long orgId, List<Long> lessonIds);
    
    void updateOrgLessonConflictsForce(OrgLessonConflict conflict);
}
