/*
 * Integration tests that start the full Spring Boot context on a random port and drive
 * ClassRoomService against its real DAOs. Each test draws fresh org and course ids from id(),
 * creates rooms through the service with room(), and writes lessons straight through the lesson
 * DAO with lesson(). It then checks how linking, the recycle bin and lesson use change what the
 * service lists and what it refuses. Within a test the steps must run in order: rooms exist before
 * they are linked, and lessons exist before deletion is attempted.
 */
package com.ixtavan.tianxiao.sal.room.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixtavan.tianxiao.dal.org.dao.OrgClassLessonDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgClassRoomDao;
import com.ixtavan.tianxiao.dal.org.po.OrgClassLesson;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.room.dto.ClassRoomDto;
import com.ixtavan.tianxiao.sal.room.dto.RoomCountDto;
import com.ixtavan.tianxiao.sal.room.service.ClassRoomService;
import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * Class rooms of an org: create, link to a course, recycle bin, and the class-record rule.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ClassRoomServiceImplTest {

    @Autowired
    private ClassRoomService classRoomService;
    @Autowired
    private OrgClassRoomDao orgClassRoomDao;
    @Autowired
    private OrgClassLessonDao orgClassLessonDao;

    /**
     * Returns a ten-digit id in [1000000000, 9000000000), with the upper bound excluded. Nothing
     * checks uniqueness, so keeping tests apart rests on the size of the range.
     */
    private static long id() {
        return ThreadLocalRandom.current().nextLong(1_000_000_000L, 9_000_000_000L);
    }

    /**
     * Saves a room of size 20 with only a name set and returns the room id the service reports.
     * Every later link, delete and lookup uses that id.
     */
    private Long room(long orgId, String name) {
        ClassRoomDto dto = new ClassRoomDto();
        dto.setRoomName(name);
        dto.setRoomSize(20);
        return classRoomService.saveOrUpdateClassRoom(orgId, dto).getRoomId();
    }

    /**
     * Writes a live lesson (delete status 0) of exactly one hour, 3600000 ms, through the DAO
     * rather than the service. The start chosen by the caller, whether past, now or future, is
     * what the tests use to make a room count as used.
     */
    private void lesson(long orgId, long courseId, long roomId, Date start) {
        OrgClassLesson lesson = new OrgClassLesson();
        lesson.setOrgId(orgId);
        lesson.setCourseId(courseId);
        lesson.setRoomId(roomId);
        lesson.setNumber(1);
        lesson.setStartTime(start);
        lesson.setEndTime(new Date(start.getTime() + 3600_000L));
        lesson.setDelStatus(0);
        orgClassLessonDao.save(lesson);
    }

    @Test
    void roomsOfACourse() {
        long orgId = id();
        long courseId = id();
        Long a = room(orgId, "A101");
        Long b = room(orgId, "B202");
        ClassRoomDto info = classRoomService.info(orgId, a);
        assertEquals("A101", info.getRoomName());
        // A new room starts outside the recycle bin and with no class record, both reported as 0.
        assertEquals(0, info.getRecycleStatus().intValue());
        assertEquals(0, info.getClassRecord().intValue());

        // Rooms are linked in the order a, b; the default-room check below depends on a coming
        // first.
        classRoomService.addClassRoomCourse(orgId, courseId, Lists.newArrayList(a, b));
        List<ClassRoomDto> rooms = classRoomService.listOrgCourseRooms(orgId, courseId);
        assertEquals(2, rooms.size());
        // the first room added becomes the course's default room
        assertEquals(1, rooms.stream().filter(r -> r.getIsDefault() == 1).count());
        assertEquals(a, rooms.stream().filter(r -> r.getIsDefault() == 1).findFirst().get().getRoomId());
        // rooms already linked are left out of the course's room choice
        assertTrue(classRoomService.listOrgClassRooms(orgId, null, courseId, null).isEmpty());

        // saveCourseRooms replaces the whole set, so passing only b drops a and leaves one room.
        classRoomService.saveCourseRooms(orgId, courseId, Lists.newArrayList(b));
        assertEquals(1, classRoomService.listOrgCourseRooms(orgId, courseId).size());

        // a room in the recycle bin no longer shows for the course, and comes back when reused
        classRoomService.deleteClassRoom(orgId, b);
        assertTrue(classRoomService.listOrgCourseRooms(orgId, courseId).isEmpty());
        // The recycle lookup for the course returns exactly [b], the one linked room now in the
        // bin.
        assertEquals(Lists.newArrayList(b), classRoomService.getRecycleRoomIdsByCourseId(orgId, courseId));
        classRoomService.reuseClassRoom(orgId, b);
        assertEquals(1, classRoomService.listOrgCourseRooms(orgId, courseId).size());
    }

    @Test
    void theRoomsOfACoursesLessonsAreFoundWithoutAConflictType() {
        long orgId = id();
        long courseId = id();
        Long room = room(orgId, "C303");
        lesson(orgId, courseId, room, new Date());
        assertEquals("C303", classRoomService.selectClassRoom(orgId, null, Lists.newArrayList(courseId), null).get(0).getName());
    }

    @Test
    void takingARoomOffACourseClearsItFromThatRoomsComingLessonsOnly() {
        long orgId = id();
        long courseId = id();
        Long a = room(orgId, "A");
        Long b = room(orgId, "B");
        classRoomService.addClassRoomCourse(orgId, courseId, Lists.newArrayList(a, b));
        Date tomorrow = new Date(System.currentTimeMillis() + 86400_000L);
        lesson(orgId, courseId, a, tomorrow);
        lesson(orgId, courseId, b, tomorrow);

        // Both lessons start a day ahead; taking a off the course sets the room of a's lesson to 0
        // and leaves b's lesson untouched.
        classRoomService.delClassRoomFromCourse(orgId, courseId, Lists.newArrayList(a));
        List<Long> rooms = Lists.newArrayList();
        orgClassLessonDao.queryLessons(orgId, Lists.newArrayList(courseId), null, null, null, null, null, null)
                .forEach(l -> rooms.add(l.getRoomId()));
        // Natural order puts the cleared 0 ahead of b's id, which the expected list [0, b]
        // assumes.
        rooms.sort(null);
        assertEquals(Lists.newArrayList(0L, b), rooms);
    }

    @Test
    void roomsWithClassRecordsStay() {
        long orgId = id();
        long courseId = id();
        Long used = room(orgId, "used");
        Long free = room(orgId, "free");
        // The lesson began a day ago, which gives the used room its class record; the free room
        // gets no lesson.
        lesson(orgId, courseId, used, new Date(System.currentTimeMillis() - 86400_000L));

        // delClassRoom refuses a room with a class record, and the room's info still reports the
        // record as 1.
        assertThrows(BussinessException.class, () -> classRoomService.delClassRoom(orgId, used));
        assertEquals(1, classRoomService.info(orgId, used).getClassRecord().intValue());
        // a room used by a lesson may not be taken off the course
        classRoomService.addClassRoomCourse(orgId, courseId, Lists.newArrayList(used));
        // An empty list would take the used room off the course, so the call is refused.
        assertThrows(BussinessException.class,
                () -> classRoomService.saveCourseRooms(orgId, courseId, Lists.<Long> newArrayList()));

        classRoomService.deleteClassRoom(orgId, used);
        classRoomService.deleteClassRoom(orgId, free);
        // With both rooms in the bin, the count for the org reports 2 deleted rooms, of which 1
        // has a class record.
        RoomCountDto count = classRoomService.getClassRecordCount(orgId, null);
        assertEquals(2, count.getAllDeletedCount().intValue());
        assertEquals(1, count.getClassRecordCount().intValue());

        // clearing the bin deletes only the room without class records
        classRoomService.clearAllClassRoom(orgId, null);
        // Only the room without a record gets its delete flag set; the used room stays in the bin
        // with the flag false.
        assertTrue(orgClassRoomDao.getById(free).isDelStatus());
        assertFalse(orgClassRoomDao.getById(used).isDelStatus());
    }
}
