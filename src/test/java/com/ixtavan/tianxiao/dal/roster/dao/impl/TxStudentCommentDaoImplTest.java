/*
 * Checks the student comment DAO: search with owner, growth, follow-type and key filters, moving a
 * clue's comments to a student, the last follow time per clue, and per-org comment totals.
 * Comments are saved under random org and owner ids with create times set some minutes in the
 * past, so the test itself fixes every newest-first order and time window. A student owns a
 * comment through userId and a clue through consultUserId, with 0 in the other field.
 */
package com.ixtavan.tianxiao.dal.roster.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ixtavan.tianxiao.dal.org.constant.StudentType;
import com.ixtavan.tianxiao.dal.roster.CommentSearchDto;
import com.ixtavan.tianxiao.dal.roster.UserLastFollowTime;
import com.ixtavan.tianxiao.dal.roster.dao.TxStudentCommentDao;
import com.ixtavan.tianxiao.dal.roster.po.TxStudentComment;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class TxStudentCommentDaoImplTest {

    @Autowired
    private TxStudentCommentDao dao;

    private static long randomId() {
        return ThreadLocalRandom.current().nextLong(1_000_000_000L, 9_000_000_000L);
    }

    /**
     * creator is cast to int for the creator cascade id, and minutesAgo moves the create time back
     * by that many minutes so the order by time is known.
     */
    private TxStudentComment comment(long orgId, Long userId, Long consultUserId, String content, int growth,
            int followType, long creator, long minutesAgo) {
        TxStudentComment c = new TxStudentComment();
        c.setOrgId(orgId);
        c.setUserId(userId);
        c.setConsultUserId(consultUserId);
        c.setContent(content);
        c.setGrowthComments(growth);
        c.setFollowType(followType);
        c.setCreatorCascadeId((int) creator);
        c.setCreateTime(new Date(System.currentTimeMillis() - minutesAgo * 60_000));
        dao.save(c);
        return c;
    }

    private static List<String> contents(List<TxStudentComment> comments) {
        return comments.stream().map(TxStudentComment::getContent).collect(Collectors.toList());
    }

    @Test
    void searchFiltersOwnerGrowthFollowTypeAndKey() {
        long orgId = randomId();
        long userId = randomId();
        long clueId = randomId();
        comment(orgId, userId, 0L, "call back", 0, 0, 7L, 3);
        comment(orgId, userId, 0L, "growth day", 1, 0, 8L, 2);
        comment(orgId, userId, 0L, "signed up", 0, 1, 8L, 1);
        comment(orgId, 0L, clueId, "clue note", 0, 0, 7L, 1);
        // This comment is made newest and then soft-deleted by writing only isdel, so it must drop
        // out of every search below.
        TxStudentComment deleted = comment(orgId, userId, 0L, "deleted", 0, 0, 7L, 0);
        deleted.setIsdel(1);
        dao.update(deleted, "isdel");

        CommentSearchDto dto = new CommentSearchDto();
        dto.setUserId(userId);
        dto.setType(StudentType.ORG_STUDENTS.getCode());
        // The student's three live comments come back newest first; the clue's note has another
        // owner and stays out.
        assertEquals(Arrays.asList("signed up", "growth day", "call back"), contents(dao.searchComments(orgId, dto, null, null)));
        // The set argument drops "signed up", the only comment with follow type 1.
        assertEquals(Arrays.asList("growth day", "call back"),
                contents(dao.searchComments(orgId, dto, null, Collections.singleton(1))));

        dto.setIsGrowth(1);
        assertEquals(Arrays.asList("growth day"), contents(dao.searchComments(orgId, dto, null, null)));

        dto.setIsGrowth(null);
        // Key "back" matches only "call back" (creator 7), while the other two match creator
        // cascade 8. All three come back, so the key and the cascade list widen the result rather
        // than narrow it.
        dto.setSearchKey("back");
        dto.setUnionCascadeIds(Arrays.asList(8L));
        assertEquals(Arrays.asList("signed up", "growth day", "call back"), contents(dao.searchComments(orgId, dto, null, null)));

        dto = new CommentSearchDto();
        dto.setUserId(clueId);
        // The same search with the clue type reads by consult user id.
        dto.setType(StudentType.CONSULT_USER.getCode());
        assertEquals(Arrays.asList("clue note"), contents(dao.searchComments(orgId, dto, null, null)));
    }

    @Test
    void clueCommentsFollowTheStudentAfterConversion() {
        long orgId = randomId();
        long clueId = randomId();
        long userId = randomId();
        assertNull(dao.getRecentComment(orgId, clueId, StudentType.CONSULT_USER.getCode()));
        // "first" is a growth comment five minutes old and "second" a plain one a minute old.
        comment(orgId, 0L, clueId, "first", 1, 0, 1L, 5);
        comment(orgId, 0L, clueId, "second", 0, 0, 1L, 1);
        assertEquals("second", dao.getRecentComment(orgId, clueId, StudentType.CONSULT_USER.getCode()).getContent());

        // Moves the clue's comments onto the student id, so the student queries below find both.
        dao.updateComment(clueId, userId);
        PageDto page = new PageDto();
        page.setPageNum(1);
        page.setPageSize(1);
        // Growth filter 1 on page 1 of size 1 leaves "first", and the page count of 1 reports one
        // match in total.
        List<TxStudentComment> growth = dao.getCommentList(userId, orgId, StudentType.ORG_STUDENTS.getCode(), null, 1,
                true, page);
        assertEquals(Arrays.asList("first"), contents(growth));
        assertEquals(1, page.getCount());
        assertEquals(2, dao.getCommentList(userId, orgId, StudentType.ORG_STUDENTS.getCode(), null, null, null).size());
    }

    @Test
    void lastFollowTimeIsPerClueAndIgnoresSystemComments() {
        long orgId = randomId();
        long clueId = randomId();
        TxStudentComment byHand = comment(orgId, 0L, clueId, "by hand", 0, 0, 1L, 10);
        // The system comment is newer than the manual one; only the isSystem column is written.
        TxStudentComment system = comment(orgId, 0L, clueId, "by system", 0, 0, 1L, 1);
        system.setIsSystem(1);
        dao.update(system, "isSystem");

        PageDto page = new PageDto();
        page.setPageNum(1);
        // A page size of a million keeps this clue's entry on the first page despite rows from
        // other orgs.
        page.setPageSize(1_000_000);
        UserLastFollowTime mine = dao.getLastFollowComment(page, StudentType.CONSULT_USER.getCode()).stream()
                .filter(t -> t.getId() == clueId).findFirst().get();
        assertEquals(orgId, mine.getOrgId().longValue());
        // The last follow time matches the manual comment's within one second, so the newer system
        // comment is skipped; the entry's id is the clue id.
        assertEquals(byHand.getCreateTime().getTime(), mine.getLastFollowTime().getTime(), 1000.0);
    }

    @Test
    void commentTotalCountsPerOrg() {
        long orgA = randomId();
        long orgB = randomId();
        long user = randomId();
        comment(orgA, user, 0L, "a1", 1, 0, 1L, 1);
        comment(orgA, user, 0L, "a2", 1, 0, 1L, 1);
        comment(orgA, user, 0L, "a3", 0, 0, 1L, 1);
        comment(orgB, user, 0L, "b1", 1, 0, 1L, 1);
        // The window runs from an hour back to a minute ahead, which covers comments made a minute
        // ago.
        Date start = new Date(System.currentTimeMillis() - 3_600_000);
        Date end = new Date(System.currentTimeMillis() + 60_000);

        // With growth 1 and follow type 0, orgA counts a1 and a2 and orgB counts b1; a3 is not a
        // growth comment.
        Map<Long, Integer> growth = dao.getCommentTotal(start, end, Arrays.asList(orgA, orgB), 1, 0, false);
        assertEquals(Integer.valueOf(2), growth.get(orgA));
        assertEquals(Integer.valueOf(1), growth.get(orgB));
        // The true flag counts users, and all three orgA comments share one user, giving 1.
        Map<Long, Integer> users = dao.getCommentTotal(start, end, Arrays.asList(orgA), null, null, true);
        assertEquals(Integer.valueOf(1), users.get(orgA));
    }
}
