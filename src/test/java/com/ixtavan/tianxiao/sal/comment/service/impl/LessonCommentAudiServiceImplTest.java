/*
 * Comments are inserted straight into tts.org_lesson_comment as student comments, each on a random
 * lesson. The audits are read back through LessonCommentAudiService. The first test reads live
 * per-teacher and per-org counts. The second must call syncUpdateOrgCommentAudit before the stored
 * org audit exists, because reading it earlier throws COMMENT_RANK_NULL.
 */
package com.ixtavan.tianxiao.sal.comment.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ixtavan.tianxiao.consants.UserRole;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.comment.constant.CommentErrorCode;
import com.ixtavan.tianxiao.sal.comment.dto.CommentAuditDto;
import com.ixtavan.tianxiao.sal.comment.dto.OrgCommentAuditDto;
import com.ixtavan.tianxiao.sal.comment.dto.OrgStudentCommentAuditDto;
import com.ixtavan.tianxiao.sal.comment.service.LessonCommentAudiService;
import com.ixtavan.tianxiao.util.date.DateUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Comment audits of teachers and orgs: counts and averages with and without the system comments,
 * the score levels, and the org audit rows with their rank.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class LessonCommentAudiServiceImplTest {

    @Autowired
    private LessonCommentAudiService audiService;
    @Autowired
    private JdbcTemplate jdbc;

    private static long id() {
        return ThreadLocalRandom.current().nextLong(100_000_000L, 2_000_000_000L);
    }

    /**
     * The role is always STUDENT, whatever the ids. A non-null storageIds is what counts as a
     * comment with a picture.
     */
    private void comment(long orgId, long fromId, long toId, int score, String storageIds, boolean system) {
        jdbc.update("insert into tts.org_lesson_comment (org_id, course_id, lesson_id, from_id, to_id, user_role, score, storage_ids,"
                + " is_system) values (?, 1, ?, ?, ?, ?, ?, ?, ?)", orgId, id(), fromId, toId, UserRole.STUDENT.getRole(), score,
                storageIds, system);
    }

    @Test
    void teacherAndOrgAuditsCountPeoplesCommentsAndOptionallyTheSystemOnes() {
        long orgId = id();
        long teacher = id();
        long other = id();
        long studentA = id();
        // Scores of 250 and 500 from people plus a system 500 give averages that differ depending
        // on whether system comments are counted.
        comment(orgId, studentA, teacher, 250, "7", false);
        comment(orgId, id(), teacher, 500, null, false);
        comment(orgId, id(), teacher, 500, null, true);
        int student = UserRole.STUDENT.getRole();

        List<CommentAuditDto> audits = audiService.getTeacherAuditList(orgId, Arrays.asList(teacher, other), student, false);
        assertEquals(2, audits.get(0).getCommentCount().intValue());
        // (250 + 500) / 2 = 375 hundredths, shown as 3.8 with one decimal.
        assertEquals(3.8, audits.get(0).getScore());
        // A teacher without comments still gets an entry with count 0, in request order.
        assertEquals(0, audits.get(1).getCommentCount().intValue());
        CommentAuditDto withAuto = audiService.getTeacherAuditList(orgId, Collections.singletonList(teacher), student, true).get(0);
        assertEquals(3, withAuto.getCommentCount().intValue());
        // (250 + 500 + 500) / 3 ≈ 416.7, shown as 4.2.
        assertEquals(4.2, withAuto.getScore());

        OrgStudentCommentAuditDto counts = audiService.getOrgCommentAudit(orgId, null, null, false, student);
        // All 2, low 1 (the 250), with picture 1 (storage "7"), high 1 (the 500). The system
        // comment is excluded.
        assertEquals(Arrays.asList(2, 1, 1, 1),
                Arrays.asList(counts.getAll(), counts.getLowScore(), counts.getWithPic(), counts.getHighScore()));
        // Restricting to studentA leaves only that student's comment.
        assertEquals(1, audiService.getOrgCommentAudit(orgId, Collections.singletonList(studentA), null, false, student).getAll()
                .intValue());
        assertEquals(3, audiService.getOrgCommentAudit(orgId, null, null, true, student).getAll().intValue());
    }

    @Test
    void theOrgAuditIsRecomputedAndRankedInItsArea() {
        long orgId = id();
        // A random area id makes this org the only one in its area, so its rank is 1.
        jdbc.update("insert into yunying.org_info (org_id, name, shortname, area_id) values (?, '一中', '一中', ?)", orgId, id());
        // Before any sync there is no stored audit, and the call fails with COMMENT_RANK_NULL.
        assertEquals(CommentErrorCode.COMMENT_RANK_NULL,
                assertThrows(BussinessException.class, () -> audiService.getOrgCommentAudit(orgId, false)).getErrorCode());
        comment(orgId, id(), id(), 250, null, false);
        comment(orgId, id(), id(), 500, null, false);
        comment(orgId, id(), id(), 500, null, true);

        audiService.syncUpdateOrgCommentAudit();

        OrgCommentAuditDto real = audiService.getOrgCommentAudit(orgId, false);
        // Without system comments: 375 hundredths shown as 3.8, labelled "一般". The low rate is 1
        // of 2, which is 50.0.
        assertEquals(3.8, real.getOrgScore());
        assertEquals("一般", real.getOrgDesc());
        assertEquals(1, real.getRank().intValue());
        // The audit is stamped with today's date string.
        assertEquals(DateUtil.getStrByDate(new Date()), real.getDate());
        assertEquals(2, real.getStudentCommentCount().intValue());
        assertEquals(50.0, real.getStudentLowRate());
        OrgCommentAuditDto all = audiService.getOrgCommentAudit(orgId, true);
        // With the system comment included: about 416.7 hundredths shown as 4.2, labelled "满意",
        // over 3 comments.
        assertEquals(4.2, all.getOrgScore());
        assertEquals("满意", all.getOrgDesc());
        assertEquals(3, all.getStudentCommentCount().intValue());
    }
}
