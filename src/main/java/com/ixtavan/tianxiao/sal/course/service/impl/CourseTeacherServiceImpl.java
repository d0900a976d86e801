/*
 * Reads and writes the links between teachers and courses and between teachers and lessons,
 * through the course-teacher and teacher-lesson DAOs. Most reads turn a set of user ids into
 * response DTOs in two steps: orgTeachers keeps only the teachers of the org, then toDtos adds
 * avatar urls and user numbers using batched lookups. Writes insert only the links that are
 * missing, so repeating a call adds no duplicate rows. resetLessonTeacher combines the lesson
 * delete and add methods, and it runs, like the other multi-row adds, in a transaction that rolls
 * back on any exception.
 */
package com.ixtavan.tianxiao.sal.course.service.impl;

import com.google.common.collect.ImmutableMap;
import com.ixtavan.tianxiao.consants.DataStatus;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseTeacherDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgTeacherLessonDao;
import com.ixtavan.tianxiao.dal.org.po.OrgCourseTeacher;
import com.ixtavan.tianxiao.dal.org.po.OrgTeacherLesson;
import com.ixtavan.tianxiao.dal.storage.dao.StorageDao;
import com.ixtavan.tianxiao.dal.storage.po.Storage;
import com.ixtavan.tianxiao.dal.user.dao.TeacherDao;
import com.ixtavan.tianxiao.dal.user.dao.UserDao;
import com.ixtavan.tianxiao.dal.user.po.Teacher;
import com.ixtavan.tianxiao.dal.user.po.User;
import com.ixtavan.tianxiao.sal.course.dto.response.AppTeacherResponseDto;
import com.ixtavan.tianxiao.sal.course.dto.response.TeacherDto;
import com.ixtavan.tianxiao.sal.course.dto.response.TeacherRespDto;
import com.ixtavan.tianxiao.sal.course.dto.response.TeacherResponseDto;
import com.ixtavan.tianxiao.sal.course.service.CourseTeacherService;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.util.storage.StorageUtil;
import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The teachers (user ids) of courses (cdb.org_course_teacher) and of lessons
 * (tts.org_teacher_lesson). The argument order follows the callers: (orgId, courseId, teacherIds)
 * for courses, (orgId, courseId, lessonId, teacherIds) for adding to a lesson, (orgId, lessonId)
 * for reading a lesson, (teacherId, orgId) for getTeacher.
 */
@Service
public class CourseTeacherServiceImpl implements CourseTeacherService {

    @Autowired
    private OrgCourseTeacherDao orgCourseTeacherDao;
    @Autowired
    private OrgTeacherLessonDao orgTeacherLessonDao;
    @Autowired
    private TeacherDao teacherDao;
    @Autowired
    private UserDao userDao;
    @Autowired
    private StorageDao storageDao;

    /** The org's teachers by name, or the teachers of the course when courseId is given. */
    @Override
    public List<TeacherResponseDto> listOrgTeacher(String username, Long orgId, Long userId, Long courseId,
            PageDto pageDto) {
        // userIds stays null unless a positive courseId is given. A course with no linked teachers
        // returns an empty list straight away instead of passing an empty id set to listTeacher.
        Collection<Long> userIds = null;
        if (courseId != null && courseId > 0) {
            userIds = orgCourseTeacherDao.getTeacherIdsByCourseId(courseId);
            if (userIds.isEmpty()) {
                return new ArrayList<>();
            }
        }
        return toDtos(teacherDao.listTeacher(orgId, userIds, null, pageDto));
    }

    @Override
    public Map<Long, List<Teacher>> listCourseTeacher(Long orgId, Collection<Long> courseIdList) {
        // Maps each course id to the user ids of its teachers.
        Map<Long, List<Long>> teacherMap = orgCourseTeacherDao.getTeacherMap(courseIdList);
        // The union of every course's teacher ids lets a single orgTeachers call cover all the
        // courses.
        Set<Long> userIds = new HashSet<>();
        for (List<Long> ids : teacherMap.values()) {
            userIds.addAll(ids);
        }
        Map<Long, Teacher> teachers = new HashMap<>();
        for (Teacher teacher : orgTeachers(orgId, userIds)) {
            teachers.put(teacher.getUserId(), teacher);
        }
        Map<Long, List<Teacher>> result = new LinkedHashMap<>();
        // result follows the iteration order of teacherMap because it is a LinkedHashMap.
        for (Map.Entry<Long, List<Long>> entry : teacherMap.entrySet()) {
            List<Teacher> list = new ArrayList<>();
            for (Long id : entry.getValue()) {
                // Ids whose teacher is not in the org are skipped, so a course can map to an empty
                // list. For example, course 7 linked to users 1 and 2, with user 2 in another org,
                // maps to the teacher of user 1 only.
                if (teachers.containsKey(id)) {
                    list.add(teachers.get(id));
                }
            }
            result.put(entry.getKey(), list);
        }
        return result;
    }

    @Override
    public List<AppTeacherResponseDto> listOrgTeacherWithCourse(String username, Long orgId, Long courseId) {
        throw new UnsupportedOperationException("CourseTeacherService.listOrgTeacherWithCourse has no caller in the project");
    }

    /** The teachers of the course (called as listCourseTeacher(orgId, courseId)). */
    @Override
    public List<TeacherResponseDto> listCourseTeacher(Long orgId, Long courseId) {
        return getTeachers(orgCourseTeacherDao.getTeacherIdsByCourseId(courseId), orgId);
    }

    @Override
    public List<TeacherResponseDto> listCourseTeacher(Long orgId, Collection<Long> courseIdList, String searchText,
            PageDto pageDto) {
        // The LinkedHashSet keeps a teacher linked to several courses only once, at its first
        // position.
        Set<Long> userIds = new LinkedHashSet<>();
        for (OrgCourseTeacher courseTeacher : orgCourseTeacherDao.getOrgCourseTeacher(courseIdList)) {
            userIds.add(courseTeacher.getUserId());
        }
        if (userIds.isEmpty()) {
            return new ArrayList<>();
        }
        return toDtos(teacherDao.listTeacher(orgId, userIds, searchText, pageDto));
    }

    /** Links the teachers not yet linked to the course. */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addTeacherToCourse(Long orgId, Long courseId, Collection<Long> teacherIds) {
        if (CollectionUtils.isEmpty(teacherIds)) {
            return;
        }
        // Copying the input removes duplicates and keeps their order; removeAll then drops the
        // teachers already linked. Input [3, 5, 3] with 5 already linked inserts one row, for 3.
        Set<Long> toAdd = new LinkedHashSet<>(teacherIds);
        toAdd.removeAll(orgCourseTeacherDao.getTeacherIdsByCourseId(courseId));
        // Every row inserted by this call shares one timestamp for both create and update time.
        Date now = new Date();
        for (Long teacherId : toAdd) {
            OrgCourseTeacher courseTeacher = new OrgCourseTeacher();
            courseTeacher.setOrgId(orgId);
            courseTeacher.setOrgCourseId(courseId);
            courseTeacher.setUserId(teacherId);
            courseTeacher.setStatus(DataStatus.NORMAL.getValue());
            courseTeacher.setCreateTime(now);
            courseTeacher.setUpdateTime(now);
            orgCourseTeacherDao.save(courseTeacher);
        }
    }

    /** Unlinks the teachers from the course; returns how many links were removed. */
    @Override
    public int delTeacherFromCourse(Long orgId, Long courseId, Collection<Long> teacherIds) {
        if (CollectionUtils.isEmpty(teacherIds)) {
            return 0;
        }
        // The teacher ids go into the condition as a collection value. The empty check above
        // returns 0 before any condition is built.
        return orgCourseTeacherDao.delByCondition(ImmutableMap.<String, Object>of("orgId", orgId, "orgCourseId", courseId,
                "userId", teacherIds));
    }

    /**
     * Unlinks the teachers from the course only when none of them teaches a lesson of it; returns 0
     * (and unlinks nothing) when one does.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public int delTeacherFromCourseForLessonCheck(Long orgId, Long courseId, Collection<Long> teacherIds) {
        if (CollectionUtils.isEmpty(teacherIds)) {
            return 0;
        }
        // Counts lesson rows of this course, with delStatus NORMAL, whose teacher is any of the
        // given ids.
        int lessons = orgTeacherLessonDao.countByCondition(ImmutableMap.<String, Object>of("orgId", orgId,
                "courseId", courseId, "teacherId", teacherIds, "delStatus", DataStatus.NORMAL.getValue()), "id", false);
        // A single teacher with a lesson blocks the unlink for every teacher in the call.
        if (lessons > 0) {
            return 0;
        }
        // The unlink runs inside this method's transaction.
        return delTeacherFromCourse(orgId, courseId, teacherIds);
    }

    /** The org's teachers among the user ids, with avatar url and user number. */
    @Override
    public List<TeacherResponseDto> getTeachers(Collection<Long> userIds, Long orgId) {
        if (CollectionUtils.isEmpty(userIds)) {
            return new ArrayList<>();
        }
        // Ids of users who are not teachers of the org are dropped, so the result can be shorter
        // than userIds.
        return toDtos(orgTeachers(orgId, userIds));
    }

    /** One teacher of the org (called as getTeacher(teacherId, orgId)); null when not a teacher of the org. */
    @Override
    public TeacherResponseDto getTeacher(Long teacherId, Long orgId) {
        // getTeachers applies the org filter, so an empty list here means the user is not a
        // teacher of this org, and null is returned.
        List<TeacherResponseDto> teachers = getTeachers(Collections.singletonList(teacherId), orgId);
        return teachers.isEmpty() ? null : teachers.get(0);
    }

    @Override
    public List<TeacherResponseDto> getLessonTeacher(Long orgId, Long lessonId) {
        // lessonTeacherIds may contain an id twice; orgTeachers decides which teachers come back.
        return getTeachers(lessonTeacherIds(orgId, lessonId), orgId);
    }

    /** Removes the teachers (all when teacherIds is null) from the lesson; returns how many were removed. */
    @Override
    public int delTeacherFromLesson(Long orgId, Long lessonId, Collection<Long> teacherIds) {
        Map<String, Object> condition = new HashMap<>();
        condition.put("orgId", orgId);
        condition.put("lessonId", lessonId);
        // A null teacherIds leaves teacherId out of the condition, so every teacher row of the
        // lesson is deleted. An empty collection returns 0 and deletes nothing.
        if (teacherIds != null) {
            if (teacherIds.isEmpty()) {
                return 0;
            }
            condition.put("teacherId", teacherIds);
        }
        return orgTeacherLessonDao.delByCondition(condition);
    }

    /** Adds the teachers not yet in the lesson. */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addTeacherToLesson(Long orgId, Long courseId, Long lessonId, Collection<Long> teacherIds) {
        if (CollectionUtils.isEmpty(teacherIds)) {
            return;
        }
        // This uses the same diff as addTeacherToCourse, this time against the lesson's current
        // teacher rows.
        Set<Long> toAdd = new LinkedHashSet<>(teacherIds);
        toAdd.removeAll(lessonTeacherIds(orgId, lessonId));
        // Returning here avoids a name lookup when every teacher is already on the lesson.
        if (toAdd.isEmpty()) {
            return;
        }
        // Names are fetched in one call and stored on each new row. A teacher missing from the map
        // gets a null teacherName.
        Map<Long, String> names = teacherDao.getTeacherRealNameMap(toAdd);
        Date now = new Date();
        for (Long teacherId : toAdd) {
            OrgTeacherLesson teacherLesson = new OrgTeacherLesson();
            teacherLesson.setOrgId(orgId);
            teacherLesson.setCourseId(courseId);
            teacherLesson.setLessonId(lessonId);
            teacherLesson.setTeacherId(teacherId);
            teacherLesson.setTeacherName(names.get(teacherId));
            teacherLesson.setDelStatus(DataStatus.NORMAL.getValue());
            teacherLesson.setCreateTime(now);
            teacherLesson.setUpdateTime(now);
            orgTeacherLessonDao.save(teacherLesson);
        }
    }

    /** Makes the given teachers the lesson's teachers: others are removed, missing ones added. */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void resetLessonTeacher(Long orgId, Long courseId, Long lessonId, Collection<Long> teacherIds) {
        // A null teacherIds counts as empty, so every teacher is removed from the lesson and none
        // is added.
        Set<Long> keep = teacherIds == null ? new HashSet<Long>() : new HashSet<>(teacherIds);
        // Current teachers minus those to keep gives the rows to delete. With current [1, 2] and
        // given [2, 3], teacher 1 is deleted and addTeacherToLesson then adds only 3, because 2 is
        // already there.
        List<Long> toDel = new ArrayList<>(lessonTeacherIds(orgId, lessonId));
        toDel.removeAll(keep);
        if (!toDel.isEmpty()) {
            delTeacherFromLesson(orgId, lessonId, toDel);
        }
        // Runs after the delete. addTeacherToLesson re-reads the lesson's teachers itself and
        // returns early when keep is empty.
        addTeacherToLesson(orgId, courseId, lessonId, keep);
    }

    @Override
    public List<TeacherRespDto> listPcOrgTeacher(Long orgId, String searchText, Long courseId, PageDto page) {
        throw new UnsupportedOperationException("CourseTeacherService.listPcOrgTeacher has no caller in the project");
    }

    @Override
    public List<TeacherDto> selectTeacher(Long orgId, List<Long> paramDto, List<Long> hostClassLessonId, Integer status) {
        throw new UnsupportedOperationException("CourseTeacherService.selectTeacher has no caller in the project");
    }

    /**
     * The condition holds only orgId and lessonId. The ids are returned in row order and repeats
     * are kept.
     */
    private List<Long> lessonTeacherIds(Long orgId, Long lessonId) {
        List<Long> ids = new ArrayList<>();
        for (OrgTeacherLesson teacherLesson : orgTeacherLessonDao.queryByCondition(
                ImmutableMap.<String, Object>of("orgId", orgId, "lessonId", lessonId), null, "teacherId")) {
            ids.add(teacherLesson.getTeacherId());
        }
        return ids;
    }

    /**
     * A null orgId turns the org filter off. Otherwise teachers with a null orgId, or an orgId
     * different from the given one, are dropped.
     */
    private List<Teacher> orgTeachers(Long orgId, Collection<Long> userIds) {
        List<Teacher> result = new ArrayList<>();
        if (CollectionUtils.isEmpty(userIds)) {
            return result;
        }
        for (Teacher teacher : teacherDao.getByUserIds(userIds)) {
            if (orgId == null || (teacher.getOrgId() != null && teacher.getOrgId().longValue() == orgId)) {
                result.add(teacher);
            }
        }
        return result;
    }

    /**
     * Collects avatar ids and user ids first, then makes one storage lookup and one user lookup
     * for the whole list, and fills one DTO per teacher in input order.
     */
    private List<TeacherResponseDto> toDtos(List<Teacher> teachers) {
        List<TeacherResponseDto> result = new ArrayList<>();
        if (teachers.isEmpty()) {
            return result;
        }
        Set<Long> avatarIds = new HashSet<>();
        List<Long> userIds = new ArrayList<>();
        for (Teacher teacher : teachers) {
            // Only positive avatar ids are looked up; any other avatar value finds nothing in the
            // map below and leaves avatar unset.
            if (teacher.getAvatar() != null && teacher.getAvatar() > 0) {
                avatarIds.add(teacher.getAvatar());
            }
            userIds.add(teacher.getUserId());
        }
        // The storage call is skipped when no teacher has an avatar.
        Map<Long, Storage> storages = avatarIds.isEmpty() ? new HashMap<Long, Storage>() : storageDao.getStorageMapByIds(avatarIds);
        Map<Long, User> users = userDao.getMapByIds(userIds);
        for (Teacher teacher : teachers) {
            TeacherResponseDto dto = new TeacherResponseDto();
            dto.setTeacherId(teacher.getUserId());
            dto.setTeacherName(teacher.getRealName());
            dto.setMobile(teacher.getMobile());
            dto.setBranchId(teacher.getBranchId());
            dto.setSchoolAge(teacher.getSchoolAge());
            // The null check comes first because a null avatar id is not used as a map key. A
            // missing storage row leaves the avatar url unset.
            Storage storage = teacher.getAvatar() == null ? null : storages.get(teacher.getAvatar());
            if (storage != null) {
                dto.setAvatar(StorageUtil.constructUrl(storage.getFid(), storage.getMimetype(), storage.getSn()));
            }
            // A teacher with no user row gets no teacherNumber.
            User user = users.get(teacher.getUserId());
            if (user != null) {
                dto.setTeacherNumber(user.getNumber());
            }
            result.add(dto);
        }
        return result;
    }
}
