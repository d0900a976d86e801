/*
 * Exercises four draw-activity DAOs on rows keyed by random ids. They cover participant rows with
 * per-day counts, vote tallies and filled-in user info, and prize win counting capped by a limit.
 * They also cover listing an org's undeleted draws below a cursor id, and winner counts per grade
 * within a time window. Each test builds its own rows, so the tests share no data.
 */
package com.ixtavan.tianxiao.dal.activity.dao.draw.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ixtavan.tianxiao.dal.activity.dao.draw.ActivityUserDao;
import com.ixtavan.tianxiao.dal.activity.dao.draw.DrawActivityDao;
import com.ixtavan.tianxiao.dal.activity.dao.draw.PrizeInfoDao;
import com.ixtavan.tianxiao.dal.activity.dao.draw.WinnerDao;
import com.ixtavan.tianxiao.dal.activity.po.DairyCountStatistics;
import com.ixtavan.tianxiao.dal.activity.po.draw.ActivityUser;
import com.ixtavan.tianxiao.dal.activity.po.draw.DrawInfo;
import com.ixtavan.tianxiao.dal.activity.po.draw.PrizeInfo;
import com.ixtavan.tianxiao.dal.activity.po.draw.Winner;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class DrawDaoImplTest {

    /**
     * The category written on every participant row and passed to each query, which filters on it.
     */
    private static final int VOTE = 2;

    @Autowired
    private ActivityUserDao activityUserDao;
    @Autowired
    private PrizeInfoDao prizeInfoDao;
    @Autowired
    private DrawActivityDao drawActivityDao;
    @Autowired
    private WinnerDao winnerDao;

    private static long randomId() {
        return ThreadLocalRandom.current().nextLong(1_000_000_000L, 9_000_000_000L);
    }

    /**
     * Inserts one participant row with done count 1 for the given user, day and chosen option; the
     * info may be null or empty.
     */
    private void user(long activityId, String openId, String day, long optionId, String info) {
        ActivityUser user = new ActivityUser();
        user.setActivityId(activityId);
        user.setCategory(VOTE);
        user.setWechatOpenId(openId);
        user.setDoneDate(day);
        user.setDoneCount(1);
        user.setOptionsId(optionId);
        user.setUserInfo(info);
        activityUserDao.insertActivityUser(user);
    }

    @Test
    void participantsAreCountedPerUserDayAndOption() {
        long activityId = randomId();
        user(activityId, "a", "2020-01-01", 1, "{\"name\":\"A\"}");
        user(activityId, "a", "2020-01-02", 2, "");
        user(activityId, "b", "2020-01-02", 2, null);

        // User a has rows on two days, and asking for 2020-01-02 picks the row with option 2.
        assertEquals(Long.valueOf(2), activityUserDao.selectActivityUser("a", "2020-01-02", activityId, VOTE).getOptionsId());
        assertNull(activityUserDao.selectActivityUser("a", "2020-01-03", activityId, VOTE));
        // A null day returns all of user a's rows, two here.
        assertEquals(2, activityUserDao.selectActivityUsers("a", null, activityId, VOTE).size());

        // Days come back in date order: index 0 is 2020-01-01 with one row, and index 1 is
        // 2020-01-02 with users a and b, count 2.
        List<DairyCountStatistics> days = activityUserDao.selectDairyCountStatisticsWithSingle(activityId, VOTE);
        assertEquals("2020-01-02", days.get(1).getDate());
        assertEquals(Integer.valueOf(2), days.get(1).getCount());
        // The total for three rows is 2, so this total is not a plain row count.
        assertEquals(Integer.valueOf(2), activityUserDao.selectTotalByActivityIdAndCategory(Arrays.asList(activityId), VOTE).get(activityId));

        // The result maps activity id to a map from option id to vote count. Option 1 has a's
        // first vote, and option 2 has a's second vote and b's.
        Map<Long, Integer> votes = activityUserDao.statisticalVotes(Arrays.asList(activityId), VOTE).get(activityId);
        assertEquals(Integer.valueOf(1), votes.get(1L));
        assertEquals(Integer.valueOf(2), votes.get(2L));
        // the latest non-empty info of the user
        assertEquals("{\"name\":\"A\"}", activityUserDao.searchFillUserInfo("a", activityId, VOTE));
        // b's only info is null, so no info is found for b.
        assertNull(activityUserDao.searchFillUserInfo("b", activityId, VOTE));
    }

    @Test
    void prizeWinsStopAtCountLimit() {
        PrizeInfo prize = new PrizeInfo();
        prize.setActivityId(randomId());
        prize.setGrade(1);
        // Limit 1 with zero wins, so only one increment can succeed.
        prize.setCountLimit(1);
        prize.setWinNum(0);
        prizeInfoDao.save(prize);

        // updateWinNum returns the number of rows changed: 1 for the first win, and 0 once winNum
        // has reached countLimit.
        assertEquals(1, prizeInfoDao.updateWinNum(prize.getId()));
        assertEquals(0, prizeInfoDao.updateWinNum(prize.getId()));
        assertEquals(Integer.valueOf(1), prizeInfoDao.getPrizeByCondition(prize.getActivityId(), 1).getWinNum());
    }

    @Test
    void drawListKeepsTheOrgsLiveDrawsBelowLastId() {
        long orgId = randomId();
        Long first = draw(orgId, 0);
        Long second = draw(orgId, 0);
        // A deleted draw (delStatus 1) in the same org must stay out of the listing.
        draw(orgId, 1);

        // With no cursor, both live draws are returned, newest id first.
        assertEquals(Arrays.asList(second, first), ids(drawActivityDao.listDrawActivity(null, null, orgId, new PageDto())));
        // Passing second as the cursor keeps only the ids below it.
        assertEquals(Arrays.asList(first), ids(drawActivityDao.listDrawActivity(null, second, orgId, new PageDto())));
        assertEquals(second, drawActivityDao.getDrawInfoDetail(second, orgId).getActivityId());
        // The detail lookup also matches the org, so the same activity under another org id gives
        // null.
        assertNull(drawActivityDao.getDrawInfoDetail(second, orgId + 1));
    }

    @Test
    void winnersAreCountedPerGradeWithinTheDay() {
        long activityId = randomId();
        // Two winners for grade 1 and one for grade 2, all stamped now.
        for (int grade : new int[] {1, 1, 2}) {
            Winner winner = new Winner();
            winner.setActivityId(activityId);
            winner.setGrade(grade);
            winner.setCreateTime(new Date());
            winnerDao.insertWinner(winner);
        }
        // A window of one minute either side of now covers the inserts just made.
        Map<Integer, Integer> byGrade = winnerDao.selectPrizesByDate(activityId,
                new Date(System.currentTimeMillis() - 60_000), new Date(System.currentTimeMillis() + 60_000));
        assertEquals(Integer.valueOf(2), byGrade.get(1));
        assertEquals(Integer.valueOf(1), byGrade.get(2));
    }

    /**
     * Returns the activity id that addDrawActivity gives back.
     */
    private Long draw(long orgId, int delStatus) {
        DrawInfo info = new DrawInfo();
        info.setOrgId(orgId);
        info.setDelStatus(delStatus);
        return drawActivityDao.addDrawActivity(info);
    }

    private static List<Long> ids(List<DrawInfo> draws) {
        return draws.stream().map(DrawInfo::getActivityId).collect(java.util.stream.Collectors.toList());
    }
}
