/*
 * Walks one pair of rooms through the recycle bin and a logical delete, checking after each step
 * which rooms the list and name queries return. The steps build on each other: a is recycled and
 * restored, then b is deleted logically. Each assertion therefore depends on the state left by the
 * calls above it, and the random org id scopes every query to this run.
 */
package com.ixtavan.tianxiao.dal.org.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.org.dao.OrgClassRoomDao;
import com.ixtavan.tianxiao.dal.org.po.OrgClassRoom;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class OrgClassRoomDaoImplTest {

    @Autowired
    private OrgClassRoomDao dao;

    private final long orgId = ThreadLocalRandom.current().nextLong(1_000_000_000L, 2_000_000_000L);

    private OrgClassRoom room(String name) {
        OrgClassRoom room = new OrgClassRoom();
        room.setOrgId(orgId);
        room.setBranchId(0L);
        room.setRoomName(name);
        room.setRoomSize(20);
        dao.save(room);
        return room;
    }

    @Test
    void recycleBinAndLogicalDelete() {
        OrgClassRoom a = room("Room A");
        OrgClassRoom b = room("Room B");
        // Recycling sets the recycle status to DELETED and records a recycle time. Both are read
        // back below.
        dao.moveToRecycleBin(a.getId());
        OrgClassRoom recycled = dao.getById(a.getId());
        assertEquals(DeleteStatus.DELETED.getValue(), recycled.getRecycleStatus().intValue());
        assertNotNull(recycled.getRecycleTime());
        // Of the two ids given, only the recycled one is reported.
        assertEquals(Arrays.asList(a.getId()), dao.getRecycleRoomId(orgId, Arrays.asList(a.getId(), b.getId())));
        assertEquals(Arrays.asList(a.getId()), ids(dao.getOrgClassRoomsList(orgId, null,
                DeleteStatus.DELETED.getValue(), null, null, null)));
        // The lowercase key "room" is expected to find "Room B". The recycled room a is left out.
        assertEquals(Arrays.asList(b.getId()), ids(dao.queryListByParam(orgId, "room", null, null)));

        dao.removeFromRecycleBin(a.getId());
        // Restoring clears the recycle time.
        assertNull(dao.getById(a.getId()).getRecycleTime());
        // With both rooms back in normal status, the name "Room" matches 2.
        assertEquals(2, dao.getClassRoom(orgId, "Room", null, false, DeleteStatus.NORMAL.getValue(), null).size());

        dao.delLogicallyById(b.getId());
        // After b's logical delete, the name lookup returns only a.
        assertEquals(Arrays.asList(a.getId()), ids(dao.getOrgClassRoomByNameAndIds(orgId, null, "Room")));
        // The room-name map still returns b's name after the logical delete.
        assertEquals(Collections.singletonMap(b.getId(), "Room B"), dao.getRoomName(orgId, Arrays.asList(b.getId())));
    }

    private static java.util.List<Long> ids(java.util.List<OrgClassRoom> rooms) {
        java.util.List<Long> ids = new java.util.ArrayList<>();
        for (OrgClassRoom room : rooms) {
            ids.add(room.getId());
        }
        return ids;
    }
}
