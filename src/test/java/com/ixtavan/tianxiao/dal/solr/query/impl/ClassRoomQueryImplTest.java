/*
 * Tests ClassRoomQuery, which inserts classroom rows into a search index and queries them by org,
 * recycle status and name, with sorting and paging. Rows are added as maps of column name to
 * string value. Newly added rows are not visible right away, so the first query waits through
 * Await.equal before the other assertions run.
 */
package com.ixtavan.tianxiao.dal.solr.query.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ixtavan.tianxiao.Await;
import com.ixtavan.tianxiao.dal.solr.dto.ClassRoomQueryParam;
import com.ixtavan.tianxiao.dal.solr.dto.ClassRoomSolrDto;
import com.ixtavan.tianxiao.dal.solr.query.ClassRoomQuery;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ClassRoomQueryImplTest {

    @Autowired
    private ClassRoomQuery classRoomQuery;

    /**
     * Builds a row keyed by column name, with every value as a string, as insertNewRow expects.
     */
    private void addRoom(long orgId, long id, String name, int minutes, int recycle) throws Exception {
        Map<String, String> row = new HashMap<>();
        row.put("ID", String.valueOf(id));
        row.put("ORG_ID", String.valueOf(orgId));
        row.put("ROOM_NAME", name);
        row.put("ROOM_SIZE", "30");
        row.put("DEL_STATUS", "0");
        row.put("RECYCLE_STATUS", String.valueOf(recycle));
        // The id is orgId * 10 + k, so id % 10 is k. Rooms 1 to 4 are created on days 1 to 4, and
        // room 1 is the oldest.
        row.put("CREATE_TIME", "2020-01-0" + (id % 10) + " 08:00:00");
        row.put("ARRANGED_COUNT", "2");
        row.put("ARRANGED_MINUTES", String.valueOf(minutes));
        classRoomQuery.insertNewRow(row);
    }

    /**
     * Returns the room ids in the order the query returned them.
     */
    private List<Long> roomIds(ClassRoomQueryParam param, PageDto page) throws Exception {
        return classRoomQuery.queryClassRoom(param, page).stream().map(ClassRoomSolrDto::getRoomId)
                .collect(Collectors.toList());
    }

    @Test
    void roomsOfTheMonthFilteredSortedAndPaged() throws Exception {
        // The org id has seven digits, and room ids are orgId * 10 + 1..4, so each run uses its
        // own range.
        long orgId = ThreadLocalRandom.current().nextLong(1_000_000, 9_000_000);
        long id = orgId * 10;
        addRoom(orgId, id + 1, "一号教室", 90, 0);
        addRoom(orgId, id + 2, "二号教室", 300, 0);
        addRoom(orgId, id + 3, "三号琴房", 60, 0);
        // This room has recycle status 1 and so drops out of the in-use queries.
        addRoom(orgId, id + 4, "旧教室", 10, 1);

        ClassRoomQueryParam inUse = new ClassRoomQueryParam();
        inUse.setOrgId(orgId);
        inUse.setRecycleStatus(0);
        // Order 3 sorts by arranged minutes.
        inUse.setOrder(3);
        PageDto page = new PageDto();
        page.setPageSize(2);
        // The wait is for all three in-use rooms to appear. roomIds throws a checked exception, so
        // the lambda wraps it in an unchecked one.
        assertEquals(3, (int) Await.equal(() -> {
            try {
                return roomIds(inUse, new PageDto()).size();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, 3, 15));
        // most arranged minutes first, two to a page
        assertEquals(List.of(id + 2, id + 1), roomIds(inUse, page));
        // The count is the total of 3 matches, even though the page holds only 2. The query sets
        // it on the PageDto passed in.
        assertEquals(3, page.getCount());
        // Order 2 is expected to put room 1 first, since it has the earliest create time.
        inUse.setOrder(2);
        List<ClassRoomSolrDto> oldestFirst = classRoomQuery.queryClassRoom(inUse, null);
        assertEquals(id + 1, oldestFirst.get(0).getRoomId());
        assertEquals("一号教室", oldestFirst.get(0).getRoomName());
        // ROOM_SIZE was stored as the string "30" and is read back as the number 30.
        assertEquals(30, oldestFirst.get(0).getRoomSize());

        // No recycle status is set here, so the recycled room can match.
        ClassRoomQueryParam byName = new ClassRoomQueryParam();
        byName.setOrgId(orgId);
        byName.setRoomName("教室");
        // "教室" matches 一号教室, 二号教室 and 旧教室, but not 三号琴房, which gives 3.
        assertEquals(3, roomIds(byName, null).size());
    }
}
