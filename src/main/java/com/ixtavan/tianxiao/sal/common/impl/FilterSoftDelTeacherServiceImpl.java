/*
 * Removes teachers whose org teacher record is terminated from lists and id collections, and
 * reports for each org teacher whether they have lessons in an org. The three filter methods
 * collect user ids and ask deletedTeachers once for the terminated ones. They then remove matching
 * entries in place, so callers must pass mutable collections. hasClassRecord goes from org teacher
 * ids to user ids and loads those teachers' undeleted lessons. It can keep only started lessons,
 * and it keys the answers back by org teacher id.
 */
package com.ixtavan.tianxiao.sal.common.impl;

import com.ixtavan.tianxiao.constant.OrgTeacherStatus;
import com.ixtavan.tianxiao.dal.org.dao.OrgClassLessonDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgTeacherDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgTeacherLessonDao;
import com.ixtavan.tianxiao.dal.org.po.OrgClassLesson;
import com.ixtavan.tianxiao.dal.org.po.OrgCourseTeacher;
import com.ixtavan.tianxiao.dal.org.po.OrgTeacher;
import com.ixtavan.tianxiao.dal.org.po.OrgTeacherLesson;
import com.ixtavan.tianxiao.dal.user.po.Teacher;
import com.ixtavan.tianxiao.sal.common.api.FilterSoftDelTeacherService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Leaves out the teachers an org has let go (org teacher status terminated: soft deleted), and tells whether
 * teachers have lessons in an org.
 */
@Service
public class FilterSoftDelTeacherServiceImpl implements FilterSoftDelTeacherService {

    @Autowired
    private OrgTeacherDao orgTeacherDao;
    @Autowired
    private OrgTeacherLessonDao orgTeacherLessonDao;
    @Autowired
    private OrgClassLessonDao orgClassLessonDao;

    @Override
    public void filterOrgCourseTeacher(Long orgId, List<OrgCourseTeacher> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // The set drops duplicate user ids so each is sent to the DAO once.
        Set<Long> userIds = new HashSet<>();
        for (OrgCourseTeacher teacher : list) {
            userIds.add(teacher.getUserId());
        }
        Set<Long> deleted = deletedTeachers(orgId, userIds);
        // Removal is in place, and every entry whose user id is terminated goes, duplicates
        // included.
        list.removeIf(teacher -> deleted.contains(teacher.getUserId()));
    }

    @Override
    public void filterTeachers(Long orgId, List<Teacher> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        Set<Long> userIds = new HashSet<>();
        for (Teacher teacher : list) {
            userIds.add(teacher.getUserId());
        }
        Set<Long> deleted = deletedTeachers(orgId, userIds);
        list.removeIf(teacher -> deleted.contains(teacher.getUserId()));
    }

    /** Removes the soft deleted teachers' user ids from the collection (or from the map it is a view of). */
    @Override
    public void filterOrgCourseTeacherWithUserIds(Long orgId, Collection<Long> userIds) {
        if (userIds == null || userIds.isEmpty()) {
            return;
        }
        // The ids are copied into a set so duplicates are queried once, and then the caller's
        // collection itself is pruned.
        Set<Long> deleted = deletedTeachers(orgId, new HashSet<>(userIds));
        // Removal goes through the iterator so entries can be dropped during the walk; every copy
        // of a terminated id is removed.
        for (Iterator<Long> it = userIds.iterator(); it.hasNext();) {
            if (deleted.contains(it.next())) {
                it.remove();
            }
        }
    }

    /**
     * Only rows in the terminated status are asked for and only userId is read; an empty set
     * removes nothing.
     */
    private Set<Long> deletedTeachers(Long orgId, Collection<Long> userIds) {
        Set<Long> deleted = new HashSet<>();
        for (OrgTeacher teacher : orgTeacherDao.getTeacherByUserIdsAndOrgId(orgId, userIds,
            OrgTeacherStatus.TERMINATED.getCode(), null, "userId")) {
            deleted.add(teacher.getUserId());
        }
        return deleted;
    }

    /**
     * Whether each org teacher (org_teachers id; its lessons are by its user id) has a lesson in the org (callers
     * pass the org id as the first argument); timeSplitFlag true: only lessons that have started count.
     */
    @Override
    public Map<Long, Boolean> hasClassRecord(Integer orgId, Collection<Long> userIds, Boolean... timeSplitFlag) {
        Map<Long, Boolean> result = new HashMap<>();
        if (userIds == null || userIds.isEmpty()) {
            return result;
        }
        // Every requested id starts as false, so ids with no org teacher row or no lesson still
        // appear in the result.
        for (Long userId : userIds) {
            result.put(userId, false);
        }
        // This maps user id to org teacher id and is used to turn each lesson's teacherId back
        // into the result key.
        Map<Long, Long> idOfUser = new HashMap<>();
        for (OrgTeacher teacher : orgTeacherDao.getByIds(userIds, "id", "userId")) {
            idOfUser.put(teacher.getUserId(), teacher.getId());
        }
        if (idOfUser.isEmpty()) {
            return result;
        }
        List<OrgTeacherLesson> lessons = new ArrayList<>();
        for (OrgTeacherLesson lesson : orgTeacherLessonDao.queryTeacherLessons(orgId.longValue(), idOfUser.keySet(),
            "teacherId", "lessonId", "delStatus")) {
            // A null or 0 delStatus counts as not deleted; any other value drops the lesson.
            if (lesson.getDelStatus() == null || lesson.getDelStatus() == 0) {
                lessons.add(lesson);
            }
        }
        // Only the first flag is read; no flag, a null flag or false means every undeleted lesson
        // counts.
        boolean startedOnly = timeSplitFlag != null && timeSplitFlag.length > 0 && Boolean.TRUE.equals(timeSplitFlag[0]);
        Set<Long> started = new HashSet<>();
        if (startedOnly && !lessons.isEmpty()) {
            Set<Long> lessonIds = new HashSet<>();
            for (OrgTeacherLesson lesson : lessons) {
                lessonIds.add(lesson.getLessonId());
            }
            // One instant is taken, so every start time is compared against the same now.
            Date now = new Date();
            for (OrgClassLesson classLesson : orgClassLessonDao.getByIds(lessonIds, "id", "startTime")) {
                // A lesson with no start time, or one starting exactly now or later, does not
                // count as started.
                if (classLesson.getStartTime() != null && classLesson.getStartTime().before(now)) {
                    started.add(classLesson.getId());
                }
            }
        }
        for (OrgTeacherLesson lesson : lessons) {
            if (!startedOnly || started.contains(lesson.getLessonId())) {
                // Example: org teacher 40 with user 900 and a started lesson 77 gives 40 → true;
                // with the flag set, a teacher who has only future lessons stays false.
                result.put(idOfUser.get(lesson.getTeacherId()), true);
            }
        }
        return result;
    }
}
