/*
 * Exercises activity DAOs on rows under random ids. The tests cover daily access-log counts and
 * their totals per category, and the org's activity list filtered by time state and deletion and
 * sorted by access count. They also cover template use counting together with TemplateConstant's
 * url lookup.
 */
package com.ixtavan.tianxiao.dal.activity.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ixtavan.tianxiao.dal.activity.constants.TemplateConstant;
import com.ixtavan.tianxiao.dal.activity.dao.ActivityAccessLogDao;
import com.ixtavan.tianxiao.dal.activity.dao.TemplateDao;
import com.ixtavan.tianxiao.dal.activity.dao.TxActivityCommonDao;
import com.ixtavan.tianxiao.dal.activity.po.ActivityAccessLog;
import com.ixtavan.tianxiao.dal.activity.po.Template;
import com.ixtavan.tianxiao.dal.activity.po.TxActivityCommon;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ActivityDaoImplTest {

    /**
     * One day in milliseconds, used to place start and end times around now.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    @Autowired
    private ActivityAccessLogDao accessLogDao;
    @Autowired
    private TxActivityCommonDao txActivityCommonDao;
    @Autowired
    private TemplateDao templateDao;

    private static long randomId() {
        return ThreadLocalRandom.current().nextLong(1_000_000_000L, 9_000_000_000L);
    }

    @Test
    void accessLogCountsViewsPerDayAndCategory() {
        long activityId = randomId();
        // Two log rows with count 1, on day spans 100 and 101.
        for (long day : new long[] {100, 101}) {
            ActivityAccessLog log = new ActivityAccessLog();
            log.setActivityId(activityId);
            log.setCategory(3);
            log.setDaySpan(day);
            log.setCount(1);
            accessLogDao.insertActivityAccessLog(log);
        }
        // Increments the day-101 row, so the rows hold 1 and 2 and the total becomes 3.
        accessLogDao.updateActivityAccessLog(101L, String.valueOf(activityId));

        assertEquals(Integer.valueOf(3), accessLogDao.selectTotalByActivityId(Arrays.asList(activityId), 3).get(activityId));
        assertEquals(Integer.valueOf(3), accessLogDao.getActivityAccessLogTotal(Arrays.asList(activityId), 3));
        // A category with no rows gives null, not zero.
        assertNull(accessLogDao.getActivityAccessLogTotal(Arrays.asList(activityId), 99));
        // The lookup for day 101 sees the incremented count of 2.
        assertEquals(Integer.valueOf(2),
                accessLogDao.selectActivityAccessLogByDate(Arrays.asList(String.valueOf(activityId)), 3L, 101).get(0).getCount());
    }

    @Test
    void activityListFiltersByStateAndSortsByPopularity() {
        long orgId = randomId();
        long now = System.currentTimeMillis();
        // Five activities are saved: one ended, two running with access counts 40 and 5, one not
        // yet started, and a deleted running one with the highest count.
        Long ended = common(orgId, now - 3 * DAY, now - DAY, 50, 0);
        Long runningPopular = common(orgId, now - DAY, now + DAY, 40, 0);
        Long runningQuiet = common(orgId, now - DAY, now + DAY, 5, 0);
        Long notStarted = common(orgId, now + DAY, now + 2 * DAY, 1, 0);
        common(orgId, now - DAY, now + DAY, 100, 1);
        // All activities use template type 99, and the list is filtered by this type list.
        List<Integer> types = Arrays.asList(99);

        // State 2 returns the running activities, most accessed first, and the deleted one with
        // 100 accesses is excluded.
        assertEquals(Arrays.asList(runningPopular, runningQuiet),
                activityIds(txActivityCommonDao.getTxActivityList(orgId, types, new PageDto(), 1, 2)));
        // State 3 selects the ended activity, and state 1 on the next line the one not yet
        // started.
        assertEquals(Arrays.asList(ended), activityIds(txActivityCommonDao.getTxActivityList(orgId, types, new PageDto(), 1, 3)));
        assertEquals(Arrays.asList(notStarted), activityIds(txActivityCommonDao.getTxActivityList(orgId, types, new PageDto(), 1, 1)));
        // The total counts the four undeleted activities.
        assertEquals(Integer.valueOf(4), txActivityCommonDao.getActivityTotal(orgId));
        assertEquals(ended, txActivityCommonDao.getTxActivityCommon(orgId, 99, ended).getActivityId());
    }

    @Test
    @SuppressWarnings("unchecked")
    void templateUseCountAndUrl() {
        Template template = new Template();
        template.setTypeId(99);
        template.setUrl("/draw/index.html?templateId=7&");
        // TemplateDao has no insert; its implementation is a CommonDao
        ((CommonDao<Template>) templateDao).save(template);

        // Two calls bring the new template's use count to 2.
        templateDao.updateTemplateUseCount(template.getTemplateId().longValue());
        templateDao.updateTemplateUseCount(template.getTemplateId().longValue());

        assertEquals(Integer.valueOf(2), templateDao.selectTemplateById(template.getTemplateId()).getUseCount());
        // TemplateConstant returns the url just saved for this template id, and -1 has no url, so
        // it gives null.
        assertEquals("/draw/index.html?templateId=7&", TemplateConstant.getTemplateUrl(template.getTemplateId()));
        assertNull(TemplateConstant.getTemplateUrl(-1));
    }

    /**
     * Saves an activity with a random activity id and template type 99, and returns that activity
     * id.
     */
    private Long common(long orgId, long start, long end, int accessCount, int delStatus) {
        TxActivityCommon conf = new TxActivityCommon();
        conf.setOrgId(orgId);
        conf.setActivityId(randomId());
        conf.setTemplateTypeId(99);
        conf.setStartTime(new Date(start));
        conf.setEndTime(new Date(end));
        conf.setAccessCount(accessCount);
        conf.setDelStatus(delStatus);
        txActivityCommonDao.save(conf);
        return conf.getActivityId();
    }

    private static List<Long> activityIds(List<TxActivityCommon> list) {
        return list.stream().map(TxActivityCommon::getActivityId).collect(Collectors.toList());
    }
}
