/*
 * Checks that releaseAccount marks the visitors created in a time window and returns each one only
 * once. It then checks that changeSendMail takes a visitor out of the unmailed list from
 * listBeforeTime. Both rows sit in a random hour, and assertions filter by that hour's start so
 * that rows from other runs are ignored.
 */
package com.ixtavan.tianxiao.dal.index.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ixtavan.tianxiao.dal.index.dao.TxVisitorDao;
import com.ixtavan.tianxiao.dal.index.po.TxVisitor;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class TxVisitorDaoImplTest {

    @Autowired
    private TxVisitorDao visitorDao;

    @Test
    void releasedAndMailedVisitorsAreMarked() {
        // a random hour of 1990, which no other row uses
        long from = new Date(90, 0, 1).getTime() + ThreadLocalRandom.current().nextLong(8000) * 3_600_000L;
        TxVisitor a = visitor(from + 1000);
        TxVisitor b = visitor(from + 2000);
        Date min = new Date(from);
        Date max = new Date(from + 3_600_000L);

        // The first release returns both visitors in the hour.
        assertEquals(2, visitorDao.releaseAccount(min, max).size());
        // Released rows are not returned again, so a second call over the same window returns
        // nothing.
        assertEquals(0, visitorDao.releaseAccount(min, max).size());
        // Release sets status 2 on the stored row, replacing the 0 that the visitor helper saved.
        assertEquals(Integer.valueOf(2), visitorDao.listByTime(min, max).get(0).getStatus());

        visitorDao.changeSendMail(Arrays.asList(a.getId()));
        List<TxVisitor> unmailed = visitorDao.listBeforeTime(max);
        // Rows are filtered by create time >= from because listBeforeTime(max) also returns older
        // rows left by other runs. Only b should remain once a is marked as mailed.
        assertEquals(1, unmailed.stream().filter(v -> v.getCreateTime().getTime() >= from).count());
        assertEquals(b.getId(), unmailed.stream().filter(v -> v.getCreateTime().getTime() >= from).findFirst().get().getId());
    }

    private TxVisitor visitor(long createTime) {
        TxVisitor visitor = new TxVisitor();
        // Building the mobile from the create time gives each visitor its own number.
        visitor.setMobile("1" + createTime);
        visitor.setStatus(0);
        visitor.setCreateTime(new Date(createTime));
        visitorDao.save(visitor);
        return visitor;
    }
}
