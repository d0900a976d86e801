/*
 * Counts saved comments on one teacher through the teacher-comment DAO, with and without a
 * face-type filter. The teacher id is random so only this run's rows are counted.
 */
package com.ixtavan.tianxiao.dal.comment.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ixtavan.tianxiao.dal.comment.dao.OrgTeacherCommentDao;
import com.ixtavan.tianxiao.dal.comment.po.OrgTeacherComment;

import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class OrgTeacherCommentDaoImplTest {

    @Autowired
    private OrgTeacherCommentDao dao;

    @Test
    void countsTeacherCommentsOptionallyOfOneFaceType() {
        long teacher = ThreadLocalRandom.current().nextLong(1_000_000_000L, 2_000_000_000L);
        save(teacher, 1);
        save(teacher, 1);
        save(teacher, 2);
        // A comment on the next teacher id must not enter any count for teacher.
        save(teacher + 1, 1);

        // A null face type applies no filter, counting all three comments on teacher.
        assertEquals(3, dao.getCommentCount(teacher, null));
        assertEquals(2, dao.getCommentCount(teacher, 1));
        // A face type nobody used gives 0.
        assertEquals(0, dao.getCommentCount(teacher, 3));
    }

    private void save(long teacher, int faceType) {
        OrgTeacherComment c = new OrgTeacherComment();
        c.setTeacher_user_id(teacher);
        c.setFace_type(faceType);
        c.setInfo("good");
        dao.save(c);
    }
}
