/*
 * Keeps one conflict row per lesson, holding its teacher, room and time, and answers conflict
 * questions from those rows. The check and count methods pass their arguments straight to the DAO.
 * Each update method builds a column map and calls updateLessonConflictByCondition with the org_id
 * and lesson_id condition from lessonCondition. lessonConflictFlagCheck combines a teacher count
 * and a room count into one LessonConflictEnum. updateOrgLessonConflictsForce inserts the row when
 * its update reports false.
 */
package com.ixtavan.tianxiao.sal.course.service.impl;

import com.ixtavan.tianxiao.consants.DataStatus;
import com.ixtavan.tianxiao.dal.org.dao.OrgLessonConflictDao;
import com.ixtavan.tianxiao.dal.org.po.OrgLessonConflict;
import com.ixtavan.tianxiao.sal.course.dto.request.LessonConflictCheckDto;
import com.ixtavan.tianxiao.sal.course.enums.LessonConflictEnum;
import com.ixtavan.tianxiao.sal.course.service.OrgLessonConflictService;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Teacher and room conflicts of lessons (a missing teacher or room is stored as 0). tts.org_lesson_conflict holds one row per lesson with its
 * teacher, room and time; two lessons conflict when their rows share a teacher (or a room) and
 * their times overlap. The row of a lesson follows the lesson's changes.
 */
@Service
public class OrgLessonConflictServiceImpl implements OrgLessonConflictService {

    @Autowired
    private OrgLessonConflictDao orgLessonConflictDao;

    @Override
    public List<OrgLessonConflict> checkTeacherConflict(Long orgId, Long teacherId, Date startTime, Date endTime,
            Long lessonId, PageDto pageDto) {
        return orgLessonConflictDao.queryTeacherLessonConflict(orgId, teacherId, startTime, endTime, lessonId, pageDto);
    }

    @Override
    public List<OrgLessonConflict> checkRoomConflict(Long orgId, Long roomId, Date startTime, Date endTime,
            Long lessonId, PageDto pageDto) {
        return orgLessonConflictDao.queryRoomLessonConflict(orgId, roomId, startTime, endTime, lessonId, pageDto);
    }

    @Override
    public void saveOrgLessonConflicts(List<OrgLessonConflict> conflicts) {
        orgLessonConflictDao.saveOrgLessonConflicts(conflicts);
    }

    @Override
    public int queryTeacherConflictNum(Long orgId, Long teacherId, Date startTime, Date endTime, Long lessonId) {
        return orgLessonConflictDao.queryTeacherConflictNum(orgId, teacherId, startTime, endTime, lessonId);
    }

    @Override
    public int queryRoomConflictNum(Long orgId, Long roomId, Date startTime, Date endTime, Long lessonId) {
        return orgLessonConflictDao.queryRoomConflictNum(orgId, roomId, startTime, endTime, lessonId);
    }

    /** Sets the lesson's teacher in its row. */
    @Override
    public void updateOrgLessonConflictForTeacherChange(OrgLessonConflict conflict) {
        Map<String, Object> fields = new LinkedHashMap<>();
        // A null teacher is written as 0, so the row's old teacher is cleared rather than kept;
        // the room and time update below does the opposite and leaves null fields untouched.
        fields.put("teacher_id", conflict.getTeacherId() == null ? 0L : conflict.getTeacherId());
        orgLessonConflictDao.updateLessonConflictByCondition(conflict.getOrgId(), fields, lessonCondition(conflict));
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updateOrgLessonConflictForTeacherChange(List<OrgLessonConflict> conflictBeforeSaveList) {
        if (conflictBeforeSaveList != null) {
            for (OrgLessonConflict conflict : conflictBeforeSaveList) {
                updateOrgLessonConflictForTeacherChange(conflict);
            }
        }
    }

    /** Sets those of room, start and end time that the conflict carries (not null) in the lesson's row. */
    @Override
    public void updateOrgLessonConflictForRoomOrTimeChange(OrgLessonConflict conflict) {
        Map<String, Object> fields = new LinkedHashMap<>();
        // Null means keep the stored value here, so this method cannot set a room back to 0.
        if (conflict.getRoomId() != null) {
            fields.put("room_id", conflict.getRoomId());
        }
        if (conflict.getStartTime() != null) {
            fields.put("start_time", conflict.getStartTime());
        }
        if (conflict.getEndTime() != null) {
            fields.put("end_time", conflict.getEndTime());
        }
        // With no non-null field there is nothing to set, so no update is issued.
        if (fields.isEmpty()) {
            return;
        }
        orgLessonConflictDao.updateLessonConflictByCondition(conflict.getOrgId(), fields, lessonCondition(conflict));
    }

    /**
     * Checks a planned lesson time (the Date fields of checkDto): whether its teacher, its room or both
     * already have another lesson then.
     */
    @Override
    public LessonConflictEnum lessonConflictFlagCheck(Long orgId, LessonConflictCheckDto checkDto) {
        Date start = checkDto.getStartTimeDate();
        Date end = checkDto.getEndTimeDate();
        // A null or non-positive id (0 stands for no teacher or room) skips its query entirely.
        // For example, with teacher count 2 and room 0 the result is TEACHER, and with both counts
        // above 0 it is TEACHER_AND_ROOM.
        boolean teacher = checkDto.getTeacherId() != null && checkDto.getTeacherId() > 0
                && queryTeacherConflictNum(orgId, checkDto.getTeacherId(), start, end, checkDto.getLessonId()) > 0;
        boolean room = checkDto.getRoomId() != null && checkDto.getRoomId() > 0
                && queryRoomConflictNum(orgId, checkDto.getRoomId(), start, end, checkDto.getLessonId()) > 0;
        if (teacher && room) {
            return LessonConflictEnum.TEACHER_AND_ROOM;
        }
        if (teacher) {
            return LessonConflictEnum.TEACHER;
        }
        return room ? LessonConflictEnum.ROOM : LessonConflictEnum.NO_CONFLICT;
    }

    /** The rows of the deleted lessons stop counting (del_status DELETE). */
    @Override
    public void delByLessonIds(Long orgId, List<Long> lessonIds) {
        if (CollectionUtils.isEmpty(lessonIds)) {
            return;
        }
        // Copying into a set collapses duplicate lesson ids before the status update.
        Set<Object> ids = new HashSet<Object>(lessonIds);
        orgLessonConflictDao.updateDelStatus(ids);
    }

    /** Writes all of teacher, room, times and status into the lesson's row, or adds the row. */
    @Override
    public void updateOrgLessonConflictsForce(OrgLessonConflict conflict) {
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("teacher_id", conflict.getTeacherId() == null ? 0L : conflict.getTeacherId());
        fields.put("room_id", conflict.getRoomId() == null ? 0L : conflict.getRoomId());
        fields.put("start_time", conflict.getStartTime());
        fields.put("end_time", conflict.getEndTime());
        // The status defaults to NORMAL, so a forced write of a row marked DELETE makes it count
        // again unless the conflict carries its own status.
        fields.put("del_status", conflict.getDelStatus() == null ? DataStatus.NORMAL.getValue() : conflict.getDelStatus());
        // A false result is taken to mean no row matched this org and lesson, so the row is
        // inserted instead. The default status is also set on the caller's object, so the inserted
        // row gets NORMAL as well.
        if (!orgLessonConflictDao.updateLessonConflictByCondition(conflict.getOrgId(), fields, lessonCondition(conflict))) {
            if (conflict.getDelStatus() == null) {
                conflict.setDelStatus(DataStatus.NORMAL.getValue());
            }
            orgLessonConflictDao.saveOrgLessonConflicts(Collections.singletonList(conflict));
        }
    }

    /**
     * Org and lesson together pick out the single row of a lesson; every update in this class goes
     * through this condition.
     */
    private Map<String, Object> lessonCondition(OrgLessonConflict conflict) {
        Map<String, Object> condition = new LinkedHashMap<>();
        condition.put("org_id", conflict.getOrgId());
        condition.put("lesson_id", conflict.getLessonId());
        return condition;
    }
}
