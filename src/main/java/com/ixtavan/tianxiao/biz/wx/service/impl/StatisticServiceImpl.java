/*
 * Builds per-day chart data for one organisation over a window that ends today. A StatisticType
 * code sets the window length: getStudentReport returns daily student counts, and getOrderReport
 * returns daily paid-order amounts with course counts. Both methods validate the org id and type
 * the same way and compute the same start/end window. Each then keys its DAO results by a day
 * string and walks every day of the window, so days with no data still appear with zero values.
 * Each response also carries the window bounds and the largest daily value, for scaling a chart.
 */
package com.ixtavan.tianxiao.biz.wx.service.impl;

import com.ixtavan.tianxiao.biz.wx.constant.StatisticType;
import com.ixtavan.tianxiao.biz.wx.dto.response.OrderStatisticRespDto;
import com.ixtavan.tianxiao.biz.wx.dto.response.OrderStatisticRespDto.OrderStatistic;
import com.ixtavan.tianxiao.biz.wx.dto.response.StuStatisticRespDto;
import com.ixtavan.tianxiao.biz.wx.dto.response.StuStatisticRespDto.StudentStatistic;
import com.ixtavan.tianxiao.biz.wx.service.StatisticService;
import com.ixtavan.tianxiao.constants.signup.PayResult;
import com.ixtavan.tianxiao.constants.signup.PayType;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentDao;
import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupCourseDao;
import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupInfoDao;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupCourse;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupInfo;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.util.date.DateUtil;
import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class StatisticServiceImpl implements StatisticService {
    private static final Logger log = LoggerFactory.getLogger(StatisticServiceImpl.class);

    @Autowired
    private OrgStudentDao orgStudentDao;
    @Autowired
    private OrgSignupInfoDao orgSignupInfoDao;
    @Autowired
    private OrgSignupCourseDao orgSignupCourseDao;

    @Override
    public StuStatisticRespDto getStudentReport(Long orgId, Integer type) {
        // A null or non-positive orgId makes Preconditions throw IllegalArgumentException. A type
        // code that StatisticType does not recognise raises a parameter-error business exception
        // instead.
        Preconditions.checkArgument(orgId != null && orgId > 0, "机构id错误");
        StatisticType statisticType = StatisticType.getByCode(type);
        if (statisticType == null) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "时间维度参数错误");
        }

        // end is the last moment of today, and start is the first moment of the day (days − 1)
        // before it, so the window covers exactly getDays() calendar days including today. For
        // example, days = 7 with today the 10th gives the 4th 00:00 to the 10th end of day.
        Date end = DateUtil.getEndOfDay(new Date());
        Date start = DateUtil.getStartOfDay(DateUtil.getDiffDateTime(end, -1 * statisticType.getDays() + 1));
        //key 为日期字符串
        Map<String, Integer> map = orgStudentDao.getStudentCount(orgId, start, end);
        List<StudentStatistic> list = new ArrayList<>();
        int max = 0;
        // Produces one entry per day, starting at start. A day finds its count only if the DAO map
        // keys use the same format as getStrByDate.
        for (int index = 0; index < statisticType.getDays(); index++) {
            StudentStatistic dto = new StudentStatistic();
            Date day = DateUtil.getDiffDateTime(start, index);
            String dayStr = DateUtil.getStrByDate(day);
            dto.setDay(day);
            // A null map is treated the same as a missing day, giving a count of 0.
            if (map != null && map.containsKey(dayStr)) {
                dto.setCount(map.get(dayStr));
            } else {
                dto.setCount(0);
            }
            list.add(dto);
            // max ends as the highest daily count, or 0 when every day is empty.
            if (dto.getCount() > max) {
                max = dto.getCount();
            }
        }

        StuStatisticRespDto data = new StuStatisticRespDto();
        data.setList(list);
        data.setStart(start);
        data.setEnd(end);
        data.setMax(max);

        return data;
    }

    @Override
    public OrderStatisticRespDto getOrderReport(Long orgId, Integer type) {
        // Uses the same validation and the same start/end window as getStudentReport.
        Preconditions.checkArgument(orgId != null && orgId > 0, "机构id错误");
        StatisticType statisticType = StatisticType.getByCode(type);
        if (statisticType == null) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "时间维度参数错误");
        }

        //计算时间
        Date end = DateUtil.getEndOfDay(new Date());
        Date start = DateUtil.getStartOfDay(DateUtil.getDiffDateTime(end, -1 * statisticType.getDays() + 1));

        //获取成功的订单
        List<OrgSignupInfo> signupInfoList = orgSignupInfoDao.getOrgSignupInfo(null, null, orgId, null,
                Sets.newHashSet(PayResult.SUCCESS.getCode()), null,
                PayType.getAllCode(), null, start, end, null, null, null, null, null, "payTime", "signupPurchaseId", "totalPrices");

        //组装订单数据
        //key 为日期字符串
        Map<String, OrderStatistic> orderMap = new HashMap<>();
        // max is the largest single-day total, using amounts after totalPrices is divided by
        // 100.0. It stays 0 when there are no orders.
        double max = 0;
        // With no successful orders, orderMap stays empty and every day is zero-filled below.
        if (CollectionUtils.isNotEmpty(signupInfoList)) {
            // Collects purchase ids across all days, so the course rows can be loaded in one batch
            // query afterwards.
            Set<Long> purchaseIds = new HashSet<>();
            for (OrgSignupInfo signupInfo : signupInfoList) {
                purchaseIds.add(signupInfo.getSignupPurchaseId());

                // Orders are grouped by the start of the day of their payTime, so each calendar
                // day gets one OrderStatistic.
                Date day = DateUtil.getStartOfDay(signupInfo.getPayTime());
                String dayStr = DateUtil.getStrByDate(day);
                OrderStatistic dto = orderMap.get(dayStr);
                if (dto == null) {
                    dto = new OrderStatistic();
                    orderMap.put(dayStr, dto);
                }

                // Each day keeps its own set of purchase ids, which is what lets course rows be
                // attributed to that day later. A null or empty set is replaced with a new one on
                // the day's first order.
                Set<Long> subPurchaseIds = dto.getPurchaseIds();
                if (CollectionUtils.isEmpty(subPurchaseIds)) {
                    subPurchaseIds = new HashSet<>();
                    dto.setPurchaseIds(subPurchaseIds);
                }

                subPurchaseIds.add(signupInfo.getSignupPurchaseId());
                dto.setDay(day);
                double amount = dto.getAmount();
                // Amounts accumulate per day. For example, two orders with totalPrices 2500 and
                // 1000 on one day give 25.0 + 10.0 = 35.0.
                dto.setAmount(amount + signupInfo.getTotalPrices() / 100.0);

                // Comparing the running day total after each order leaves max at the highest final
                // day total.
                if (dto.getAmount() > max) {
                    max = dto.getAmount();
                }
            }

            //统计每天订单包含的课程数
            if (CollectionUtils.isNotEmpty(purchaseIds)) {
                // Loads only the orgCourseId and signupPurchaseId columns for all collected
                // purchases.
                List<OrgSignupCourse> signupCourses = orgSignupCourseDao.loadByPurchaseIds(purchaseIds, "orgCourseId", "signupPurchaseId");
                if (CollectionUtils.isNotEmpty(signupCourses)) {
                    // For each day, counts the course rows whose purchase id is in that day's set,
                    // so a purchase with three courses adds 3. If no course rows come back,
                    // courseCount is left unset on the day objects.
                    for (String day : orderMap.keySet()) {
                        OrderStatistic dto = orderMap.get(day);
                        Set<Long> subPurchaseIds = dto.getPurchaseIds();
                        int courseCount = 0;
                        for (OrgSignupCourse signupCourse : signupCourses) {
                            if (subPurchaseIds.contains(signupCourse.getSignupPurchaseId())) {
                                courseCount ++;
                            }
                        }

                        dto.setCourseCount(courseCount);
                    }
                }
            }
        }

        //按天返回数据，缺省的补齐
        List<OrderStatistic> list = new ArrayList<>();
        // Days present in orderMap reuse the aggregated object, with its purchaseIds still
        // attached. Other days get a fresh object with zero amount and course count.
        for (int index = 0; index < statisticType.getDays(); index++) {
            Date day = DateUtil.getDiffDateTime(start, index);
            String dayStr = DateUtil.getStrByDate(day);
            OrderStatistic dto = orderMap.get(dayStr);
            if (dto == null) {
                dto = new OrderStatistic();
                dto.setCourseCount(0);
                dto.setAmount(0.0);
                dto.setDay(day);
            }

            list.add(dto);
        }

        OrderStatisticRespDto data = new OrderStatisticRespDto();
        data.setStart(start);
        data.setEnd(end);
        data.setMax(max);
        data.setList(list);

        return data;
    }
}
