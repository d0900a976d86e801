/*
 * Checks the online school's news service, the daily video-flow sync and the course extras against
 * the database and a cloud HTTP API. org() saves an org with a contact name, which later shows up
 * as the news operator. source and flow seed cloud flow records for a given day through the
 * /_data/flow path. News is traced through save, detail, the filtered lists, unpublishing and
 * delete, with a length limit on content. The flow test checks per-video and per-org sums and that
 * syncing the same day twice does not double them.
 */
package com.ixtavan.tianxiao.sal.wx.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ixtavan.tianxiao.constant.PublishStatus;
import com.ixtavan.tianxiao.constants.CategoryType;
import com.ixtavan.tianxiao.dal.org.dao.OrgInfoDao;
import com.ixtavan.tianxiao.dal.org.dao.WxCategoryDao;
import com.ixtavan.tianxiao.dal.org.dao.WxCloudSourceDao;
import com.ixtavan.tianxiao.dal.org.po.OrgCourseExtra;
import com.ixtavan.tianxiao.dal.org.po.OrgInfo;
import com.ixtavan.tianxiao.dal.org.po.WxCategory;
import com.ixtavan.tianxiao.dal.org.po.WxCloudSource;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.wx.api.OrgCourseExtraService;
import com.ixtavan.tianxiao.sal.wx.api.WxFlowRecordService;
import com.ixtavan.tianxiao.sal.wx.api.WxNewsService;
import com.ixtavan.tianxiao.sal.wx.model.WxNewsBaseDto;
import com.ixtavan.tianxiao.sal.wx.model.WxNewsDto;
import com.ixtavan.tianxiao.sal.wx.model.WxNewsReqDto;
import com.ixtavan.tianxiao.util.httpclient.HttpClientUtils;
import com.ixtavan.tianxiao.util.properties.PropertiesReader;

import java.time.LocalDate;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.apache.commons.lang3.StringUtils;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * The online school's news, the daily video-flow sync from the cloud stand-in, and the course extras.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class WxSiteServicesTest {

    @Autowired
    private WxNewsService wxNewsService;
    @Autowired
    private WxFlowRecordService wxFlowRecordService;
    @Autowired
    private OrgCourseExtraService orgCourseExtraService;
    @Autowired
    private OrgInfoDao orgInfoDao;
    @Autowired
    private WxCategoryDao wxCategoryDao;
    @Autowired
    private WxCloudSourceDao wxCloudSourceDao;

    private static long id() {
        // This range stays below Integer.MAX_VALUE, so the (int) cast of the org id in org() keeps
        // the value.
        return ThreadLocalRandom.current().nextLong(100_000_000L, 2_000_000_000L);
    }

    private long org() {
        long orgId = id();
        OrgInfo info = new OrgInfo();
        info.setOrgId((int) orgId);
        // This contact name is expected back as the news detail's operator name.
        info.setContacts("张老师");
        orgInfoDao.save(info);
        return orgId;
    }

    private static WxNewsDto news(Long categoryId, String title, int status) {
        WxNewsDto dto = new WxNewsDto();
        dto.setCategoryId(categoryId);
        dto.setTitle(title);
        // The rich content is just the title wrapped in a paragraph tag.
        dto.setRichContent("<p>" + title + "</p>");
        dto.setStatus(status);
        return dto;
    }

    @Test
    void publishedNewsIsListedWithItsCategoryAndOperator() {
        long orgId = org();
        WxCategory category = new WxCategory();
        category.setOrgId(orgId);
        category.setType(CategoryType.NEWS.getCode());
        category.setName("校园新闻");
        category.setIsDel(0);
        wxCategoryDao.save(category);

        // save returns the new news id, which the detail, list, status and delete calls below use.
        Long id = wxNewsService.save(orgId, news(category.getId(), "开学典礼", PublishStatus.PUBLISH.getCode()), 0);
        // An unpublished item with no category, so it must be absent from the category-filtered
        // list but present in the unfiltered one.
        wxNewsService.save(orgId, news(null, "草稿", PublishStatus.UN_PUBLISH.getCode()), 0);
        WxNewsDto detail = wxNewsService.getDetail(orgId, id);
        assertEquals("校园新闻", detail.getCategoryName());
        assertEquals("张老师", detail.getOperatorName());
        assertNotNull(detail.getPublishTime());

        WxNewsReqDto req = new WxNewsReqDto();
        req.setCategoryId(category.getId());
        // With the third argument true and the category filter set, only the published item comes
        // back. With false and an empty request, both of the org's items do.
        List<WxNewsBaseDto> list = wxNewsService.getBaseList(orgId, req, true, null);
        assertEquals(1, list.size());
        assertEquals("开学典礼", list.get(0).getTitle());
        assertEquals(2, wxNewsService.getBaseList(orgId, new WxNewsReqDto(), false, null).size());

        wxNewsService.switchStatus(orgId, Collections.singleton(id), PublishStatus.UN_PUBLISH.getCode());
        // Once unpublished, the item is no longer returned by id, though getDetail still reads it
        // with the new status.
        assertEquals(0, wxNewsService.getBaseListByIds(orgId, Collections.singleton(id)).size());
        assertEquals(PublishStatus.UN_PUBLISH.getCode(), wxNewsService.getDetail(orgId, id).getStatus().intValue());
        wxNewsService.delete(orgId, id);
        // After delete, reading the detail throws a business exception instead of returning null.
        assertThrows(BussinessException.class, () -> wxNewsService.getDetail(orgId, id));
    }

    @Test
    void newsTooLongIsRefused() {
        WxNewsDto dto = news(null, "长文", PublishStatus.UN_PUBLISH.getCode());
        // 30,001 characters of content are refused on save.
        dto.setRichContent(StringUtils.repeat('字', 30001));
        assertThrows(BussinessException.class, () -> wxNewsService.save(org(), dto, 0));
    }

    @Test
    void aDaysVideoFlowIsSyncedPerVideoAndPerOrgOnce() {
        long orgId = id();
        // A random day within 10,000 days of a fixed base, so each run syncs its own day.
        String day = LocalDate.of(2000, 1, 1).plusDays(ThreadLocalRandom.current().nextInt(10_000)).toString();
        WxCloudSource a = source(orgId, day, 100, 3);
        WxCloudSource b = source(orgId, day, 50, 2);
        // Flow for a video no local source points at; its 999 must not reach the org's sums.
        flow(id(), day, 999, 9);
        wxFlowRecordService.synDailyVideoFlow(day, day);
        // Syncing the same day a second time, with a null end day, must not add the flow again:
        // the sums stay 100 and 50.
        wxFlowRecordService.synDailyVideoFlow(day, null);
        assertEquals(100L, wxFlowRecordService.sumByOrgSourceAndDate(orgId, a.getId(), 1, day).longValue());
        assertEquals(50L, wxFlowRecordService.sumByOrgSourceAndDate(orgId, b.getId(), 1, day).longValue());
        // Type 2 with the org id in the source slot gives the org total: 100 + 50 = 150.
        assertEquals(150L, wxFlowRecordService.sumByOrgSourceAndDate(orgId, orgId, 2, day).longValue());
    }

    @Test
    void courseExtrasAreFoundByCourse() {
        long courseId = id();
        OrgCourseExtra extra = new OrgCourseExtra();
        extra.setOrgId(id());
        extra.setCourseId(courseId);
        extra.setEffectDays(30);
        orgCourseExtraService.save(extra);
        Map<Long, OrgCourseExtra> map = orgCourseExtraService.queryMapByCourseIds(Collections.singleton(courseId));
        assertEquals(30, map.get(courseId).getEffectDays().intValue());
        // A course with no saved extra has no entry in the map.
        assertNull(orgCourseExtraService.queryMapByCourseIds(Collections.singleton(id())).get(courseId));
    }

    /** A cloud source of the org with the day's flow on the cloud stand-in. */
    private WxCloudSource source(long orgId, String day, long flow, long plays) {
        WxCloudSource source = new WxCloudSource();
        source.setOrgId(orgId);
        source.setCloudId(id());
        source.setIsDel(0);
        wxCloudSourceDao.save(source);
        // The flow is seeded under the source's cloud id, which links the cloud record to this
        // local source.
        flow(source.getCloudId(), day, flow, plays);
        return source;
    }

    private static void flow(long videoId, String day, long flow, long plays) {
        Map<String, Object> p = new HashMap<>();
        p.put("video_id", videoId);
        p.put("date", day);
        p.put("flow", flow);
        p.put("play_count", plays);
        // Complete count and play length are fixed, since only flow is summed in these tests.
        p.put("complete_count", 1);
        p.put("play_length", 60);
        HttpClientUtils.doPost(PropertiesReader.getValue("config", "baijiacloud.api.url") + "/_data/flow", p);
    }
}
