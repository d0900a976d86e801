/*
 * Checks the student tag DAO: tags owned by a student or a clue, moving a clue's tags to a
 * student, deleting by owner, and finding the most used tag texts. Each test saves tags under
 * random ids, so the lists hold only its own rows.
 */
package com.ixtavan.tianxiao.dal.roster.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ixtavan.tianxiao.dal.org.constant.StudentType;
import com.ixtavan.tianxiao.dal.roster.dao.TxStudentTagDao;
import com.ixtavan.tianxiao.dal.roster.po.TxStudentTag;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class TxStudentTagDaoImplTest {

    /**
     * Type codes for the two kinds of owner, passed to the lookups so they know which kind of id
     * they get.
     */
    private static final int STUDENT = StudentType.ORG_STUDENTS.getCode();
    private static final int CLUE = StudentType.CONSULT_USER.getCode();

    @Autowired
    private TxStudentTagDao dao;

    private static long randomId() {
        return ThreadLocalRandom.current().nextLong(1_000_000_000L, 9_000_000_000L);
    }

    /**
     * A tag carries userId for a student or consultUserId for a clue, with 0 in the other field.
     */
    private TxStudentTag tag(long orgId, Long userId, Long consultUserId, String content) {
        TxStudentTag tag = new TxStudentTag();
        tag.setOrgId(orgId);
        tag.setUserId(userId);
        tag.setConsultUserId(consultUserId);
        tag.setContent(content);
        dao.save(tag);
        return tag;
    }

    private static List<String> contents(List<TxStudentTag> tags) {
        return tags.stream().map(TxStudentTag::getContent).collect(Collectors.toList());
    }

    @Test
    void tagsBelongToAStudentOrAClue() {
        long orgId = randomId();
        long userId = randomId();
        long clueId = randomId();
        TxStudentTag piano = tag(orgId, userId, 0L, "piano");
        tag(orgId, 0L, clueId, "math");

        assertEquals(Arrays.asList("piano"), contents(dao.getTags(userId, orgId, STUDENT)));
        assertEquals(Arrays.asList("math"), contents(dao.getTags(clueId, orgId, CLUE)));
        // The cast passes a null array to the varargs parameter instead of an array holding one
        // null element; the org argument is null too.
        assertEquals(Arrays.asList("math"), contents(dao.getTags(Arrays.asList(clueId), null, CLUE, (String[]) null)));
        assertNotNull(dao.getUniqueTag(piano.getId(), orgId, STUDENT, userId));
        // The same id, asked for as a clue's tag, finds nothing.
        assertNull(dao.getUniqueTag(piano.getId(), orgId, CLUE, userId));

        // Moves the clue's tags to the student, who then lists both piano and math.
        dao.updateTag(clueId, userId);
        assertEquals(Arrays.asList("piano", "math"), contents(dao.getTags(userId, orgId, STUDENT)));
        // Deleting by clue id still removes math after the move, so the moved tag stays reachable
        // by the clue id.
        dao.delTagsByConsulterId(clueId, orgId);
        assertEquals(Arrays.asList("piano"), contents(dao.getTags(userId, orgId, STUDENT)));
        dao.delTags(userId, orgId);
        assertEquals(0, dao.getTags(userId, orgId, STUDENT).size());
    }

    @Test
    void hotTagsAreTheMostUsedContents() {
        long orgId = randomId();
        // The texts are used once, twice and three times, each time by a different random user.
        for (String content : Arrays.asList("a", "b", "b", "c", "c", "c")) {
            tag(orgId, randomId(), 0L, content);
        }
        // Most used first: c then b with a last argument of 2; with both numbers 1, only c.
        assertEquals(Arrays.asList("c", "b"), contents(dao.getHotTags(orgId, 10, 2)));
        assertEquals(Arrays.asList("c"), contents(dao.getHotTags(orgId, 1, 1)));
    }
}
