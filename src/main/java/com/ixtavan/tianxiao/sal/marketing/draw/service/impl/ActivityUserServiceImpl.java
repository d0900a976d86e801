/*
 * Records who took part in an activity and reports a draw's participants per day. addActivityUser
 * fills in missing times and the day string before the insert. Both statistics methods read the
 * per-day counts that the DAO gives for the draw category. One first checks that the draw belongs
 * to the org; the other cuts the counts to a date range and a page in memory.
 */
package com.ixtavan.tianxiao.sal.marketing.draw.service.impl;

import com.ixtavan.tianxiao.dal.activity.dao.draw.ActivityUserDao;
import com.ixtavan.tianxiao.dal.activity.dao.draw.DrawActivityDao;
import com.ixtavan.tianxiao.dal.activity.po.DairyCountStatistics;
import com.ixtavan.tianxiao.dal.activity.po.draw.ActivityUser;
import com.ixtavan.tianxiao.sal.marketing.commons.enums.TemplateTypeCategory;
import com.ixtavan.tianxiao.sal.marketing.draw.service.ActivityUserService;
import com.ixtavan.tianxiao.util.date.DateUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The users of the activities: a draw's daily participants, a vote's votes.
 */
@Service
public class ActivityUserServiceImpl implements ActivityUserService {

    /** Days per page of getActivityUserStatistics(activityId, page, begin, end). */
    static final int PAGE_SIZE = 20;

    @Autowired
    private ActivityUserDao activityUserDao;

    @Autowired
    private DrawActivityDao drawActivityDao;

    @Override
    public void addActivityUser(ActivityUser activityUser) {
        // One timestamp feeds all three defaults, so create time, update time and day agree.
        // Fields the caller already set are kept.
        Date now = new Date();
        if (activityUser.getCreateTime() == null) {
            activityUser.setCreateTime(now);
        }
        if (activityUser.getUpdateTime() == null) {
            activityUser.setUpdateTime(now);
        }
        if (activityUser.getDoneDate() == null) {
            activityUser.setDoneDate(DateUtil.getStrByDate(now));
        }
        activityUserDao.insertActivityUser(activityUser);
    }

    /** Participants per day of the org's draw; empty when the draw is not the org's. */
    @Override
    public List<DairyCountStatistics> getActivityUserStatistics(long activityId, long orgId) {
        // The lookup by activity and org acts as the ownership check before any counts are read.
        if (drawActivityDao.getDrawInfoDetail(activityId, orgId) == null) {
            return Collections.emptyList();
        }
        return activityUserDao.selectDairyCountStatistics(activityId, TemplateTypeCategory.DRAW_TYPE.getType());
    }

    /** Participants per day of the draw between the two days (inclusive), PAGE_SIZE days a page from page 1. */
    @Override
    public List<DairyCountStatistics> getActivityUserStatistics(long activityId, int page, Date begin, Date end) {
        String from = DateUtil.getStrByDate(begin);
        String to = DateUtil.getStrByDate(end);
        List<DairyCountStatistics> days = new ArrayList<>();
        for (DairyCountStatistics day : activityUserDao.selectDairyCountStatistics(activityId,
                TemplateTypeCategory.DRAW_TYPE.getType())) {
            // Days are compared as strings, so the bounds must come out of DateUtil in the same
            // format as the stored day. A null bound leaves that side open.
            if ((from == null || day.getDate().compareTo(from) >= 0) && (to == null || day.getDate().compareTo(to) <= 0)) {
                days.add(day);
            }
        }
        // Pages below 1 count as page 1. Page 3 starts at index 40, so with 45 matching days it
        // returns days 40 to 44. Page 4 starts at 60, past the end, and gets an empty list.
        int start = (Math.max(page, 1) - 1) * PAGE_SIZE;
        if (start >= days.size()) {
            return Collections.emptyList();
        }
        return days.subList(start, Math.min(start + PAGE_SIZE, days.size()));
    }
}
