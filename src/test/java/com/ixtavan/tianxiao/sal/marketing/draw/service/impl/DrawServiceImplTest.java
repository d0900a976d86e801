/*
 * Runs the draw service against a draw built by draw(). modifyActivity must rename the draw and
 * change its count limit and prize list, carrying those changes into the returned detail, the
 * Redis cache and the common list row. It must return null for a request from another org.
 * getActivityList must show browse counts from the access log, and modifyStatus must close the
 * draw in both cache and list row. The last test deletes the list row first and expects the status
 * change to report false and leave the draw's own status at 1.
 */
package com.ixtavan.tianxiao.sal.marketing.draw.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixtavan.tianxiao.Rows;
import com.ixtavan.tianxiao.dal.activity.dao.ActivityAccessLogDao;
import com.ixtavan.tianxiao.dal.activity.dao.TxActivityCommonDao;
import com.ixtavan.tianxiao.dal.activity.dao.draw.DrawActivityDao;
import com.ixtavan.tianxiao.dal.activity.po.ActivityAccessLog;
import com.ixtavan.tianxiao.dal.activity.po.TxActivityCommon;
import com.ixtavan.tianxiao.dal.activity.po.draw.DrawInfo;
import com.ixtavan.tianxiao.dal.activity.po.draw.PrizeInfo;
import com.ixtavan.tianxiao.sal.marketing.commons.enums.TemplateTypeCategory;
import com.ixtavan.tianxiao.sal.marketing.commons.service.RedisService;
import com.ixtavan.tianxiao.sal.marketing.commons.service.TxActivityCommonService;
import com.ixtavan.tianxiao.sal.marketing.draw.dto.DrawActivityBase;
import com.ixtavan.tianxiao.sal.marketing.draw.dto.DrawActivityDetail;
import com.ixtavan.tianxiao.sal.marketing.draw.dto.DrawActivityRequest;
import com.ixtavan.tianxiao.sal.marketing.draw.dto.DrawCacheDto;
import com.ixtavan.tianxiao.sal.marketing.draw.dto.PrizeInfoDto;
import com.ixtavan.tianxiao.sal.marketing.draw.service.DrawPrizesService;
import com.ixtavan.tianxiao.sal.marketing.draw.service.DrawService;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The marketing draw service: edit a draw and its prizes (list row and Redis cache follow), list with counts, close.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class DrawServiceImplTest {

    /**
     * Milliseconds in a day; the draw window runs from a day ago to a day ahead.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    @Autowired
    private DrawService drawService;
    @Autowired
    private DrawPrizesService drawPrizesService;
    @Autowired
    private DrawActivityDao drawActivityDao;
    @Autowired
    private TxActivityCommonService txActivityCommonService;
    @Autowired
    private TxActivityCommonDao txActivityCommonDao;
    @Autowired
    private ActivityAccessLogDao accessLogDao;
    @Autowired
    private RedisService redisService;
    @Autowired
    private JdbcTemplate jdbc;

    /** A running draw of the org with one prize, made as the program's creating callers make it, cached in Redis. */
    private DrawInfo draw(long orgId) {
        // A fresh template row per draw; its generated id is cast to int for the draw's template
        // id.
        long templateId = Rows.insert(jdbc, "insert into yunying.tx_activity_template (type_id, name, url, status)"
                + " values (99, 'draw', '/draw.html?templateId=1&', 1)");
        DrawInfo di = new DrawInfo();
        di.setOrgId(orgId);
        di.setName("旧名");
        di.setTemplateId((int) templateId);
        di.setTemplateTypeId(TemplateTypeCategory.DRAW_TYPE.getTypeId());
        di.setStartTime(new Date(System.currentTimeMillis() - DAY));
        di.setEndTime(new Date(System.currentTimeMillis() + DAY));
        di.setCountLimit(1);
        di.setStatus(1);
        di.setDelStatus(0);
        drawActivityDao.addDrawActivity(di);
        PrizeInfo prize = new PrizeInfo();
        // The prize needs the activity id that addDrawActivity set on di, so the draw must be
        // saved first.
        prize.setActivityId(di.getActivityId());
        prize.setGrade(1);
        prize.setName("书包");
        prize.setNumber(5);
        prize.setCountLimit(5);
        prize.setProbability(10);
        drawPrizesService.addPrizeInfo(Arrays.asList(prize));
        // List row and cache are written last, once draw and prize exist, because the cache entry
        // is built by reading the draw back from the database by activity id.
        txActivityCommonService.saveOrUpdateTxActivityCommon(new TxActivityCommon(), TemplateTypeCategory.DRAW_TYPE, di, null);
        redisService.setDrawActivityBase(di.getActivityId(), drawService.getDrawCacheDtoFromDbById(di.getActivityId()));
        return di;
    }

    @Test
    void editingADrawUpdatesItsPrizesListRowAndCache() {
        // Org ids run from 1,000,000,000 to 9,000,000,000 and can exceed the int range, so they
        // are kept as long.
        long orgId = ThreadLocalRandom.current().nextLong(1_000_000_000L, 9_000_000_000L);
        DrawInfo di = draw(orgId);
        long activityId = di.getActivityId();
        // The stored prize is read back and renamed so the request holds it alongside a new
        // grade-2 prize; the detail is expected to list them in that order.
        PrizeInfoDto kept = drawPrizesService.getPrizeInfoDtosByActivityId(activityId).get(0);
        kept.setName("水杯");
        PrizeInfoDto added = new PrizeInfoDto();
        added.setGrade(2);
        added.setName("贴纸");
        added.setNumber(10);
        added.setCountLimit(10);
        added.setProbability(30);
        DrawActivityRequest request = new DrawActivityRequest();
        request.setActivityId(activityId);
        request.setOrgId(orgId);
        request.setName("新名");
        request.setCountLimit(3);
        request.setPrizeList(Arrays.asList(kept, added));

        // The edit must reach three places: the returned detail, the Redis cache (limit 3, two
        // prizes) and the common list row's title.
        DrawActivityDetail detail = drawService.modifyActivity(request);
        assertEquals("新名", detail.getName());
        assertEquals(Integer.valueOf(3), detail.getCountLimit());
        assertEquals(Arrays.asList("水杯", "贴纸"), Arrays.asList(detail.getPrizeList().get(0).getName(), detail.getPrizeList().get(1).getName()));
        // The detail url is expected to carry this draw's activity id.
        assertTrue(detail.getUrl().contains("activityId=" + activityId));
        DrawCacheDto cache = redisService.getDrawActivityBase(activityId);
        assertEquals(3, cache.getLimitCount());
        assertEquals(2, cache.getPrizes().length);
        assertEquals("新名", txActivityCommonDao.getTxActivityCommon(orgId, TemplateTypeCategory.DRAW_TYPE.getTypeId(), activityId).getTitle());

        // The same request sent with another org id must return null.
        request.setOrgId(orgId + 1);
        assertEquals(null, drawService.modifyActivity(request));
    }

    @Test
    void listCountsVisitsAndClosingReachesCacheAndListRow() {
        long orgId = ThreadLocalRandom.current().nextLong(1_000_000_000L, 9_000_000_000L);
        long activityId = draw(orgId).getActivityId();
        // One access-log row with count 7 is what the list's browse count is expected to show. No
        // winners exist, so winner count is 0.
        ActivityAccessLog log = new ActivityAccessLog();
        log.setActivityId(activityId);
        log.setCategory(TemplateTypeCategory.DRAW_TYPE.getType());
        log.setDaySpan(1L);
        log.setCount(7);
        accessLogDao.insertActivityAccessLog(log);
        DrawActivityRequest request = new DrawActivityRequest();
        request.setOrgId(orgId);
        request.setPageDto(new PageDto());
        List<DrawActivityBase> list = drawService.getActivityList(request);
        assertEquals(1, list.size());
        assertEquals(Integer.valueOf(7), list.get(0).getBrowseCount());
        assertEquals(Integer.valueOf(0), list.get(0).getWinnerCount());

        // The list request is reused with the activity id and status 0 to close the draw; cache
        // and list row must then both read 0.
        request.setActivityId(activityId);
        request.setStatus(0);
        assertTrue(drawService.modifyStatus(request));
        assertEquals(Integer.valueOf(0), redisService.getDrawActivityBase(activityId).getStatus());
        assertEquals(Integer.valueOf(0),
                txActivityCommonDao.getTxActivityCommon(orgId, TemplateTypeCategory.DRAW_TYPE.getTypeId(), activityId).getStatus());
    }

    @Test
    void aFailedStatusChangeLeavesTheDrawAsItWas() {
        long orgId = ThreadLocalRandom.current().nextLong(1_000_000_000L, 9_000_000_000L);
        long activityId = draw(orgId).getActivityId();
        // The list row is removed first. The test then expects modifyStatus to return false and
        // the draw row to keep status 1.
        jdbc.update("delete from yunying.tx_activity_common where activity_id = ?", activityId);
        DrawActivityRequest request = new DrawActivityRequest();
        request.setOrgId(orgId);
        request.setActivityId(activityId);
        request.setStatus(0);
        assertEquals(false, drawService.modifyStatus(request));
        assertEquals(Integer.valueOf(1), drawActivityDao.getDrawInfoDetail(activityId, orgId).getStatus());
    }
}
