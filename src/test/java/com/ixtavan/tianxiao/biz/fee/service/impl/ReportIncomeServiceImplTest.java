/*
 * Integration tests for the income reports. Each test seeds orgs and daily income rows, or a full
 * online sign-up, with JdbcTemplate, then calls summaryList, rankList or detailList for March
 * 2020. It checks names, amounts and formatted strings, plus the total count that the service
 * writes back into the PageDto. The helpers build master and campus trees and per-day income rows,
 * fix the reporting window on any request type, and assemble the summary query that two tests
 * share. Random org ids keep each test's rows apart in the shared tables.
 */
package com.ixtavan.tianxiao.biz.fee.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ixtavan.tianxiao.biz.fee.contants.RankType;
import com.ixtavan.tianxiao.biz.fee.dto.request.IncomeDetailRequest;
import com.ixtavan.tianxiao.biz.fee.dto.request.IncomeRankRequest;
import com.ixtavan.tianxiao.biz.fee.dto.request.IncomeSummaryRequest;
import com.ixtavan.tianxiao.biz.fee.dto.response.IncomeDetailDto;
import com.ixtavan.tianxiao.biz.fee.dto.response.IncomeRankDto;
import com.ixtavan.tianxiao.biz.fee.dto.response.IncomeSummaryDto;
import com.ixtavan.tianxiao.biz.fee.service.ReportIncomeService;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.util.date.DateUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Part 025: the income summary, ranking and detail reports over daily income rows and sign-ups made here.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ReportIncomeServiceImplTest {

    @Autowired
    private ReportIncomeService reportIncomeService;
    @Autowired
    private JdbcTemplate jdbc;

    private static int id() {
        // Random int from 100,000,000 to 1,999,999,999, used for org, purchase and course ids
        // alike.
        return ThreadLocalRandom.current().nextInt(100_000_000, 2_000_000_000);
    }

    /** An org (campus) with its short name; pid 0 makes it a master, else a campus of pid; null: no campus row. */
    private void org(int orgId, String shortName, Integer pid) {
        // contacts is 校长 followed by the org id; the detail report shows this as the charge user
        // name.
        jdbc.update("insert into yunying.org_info (org_id, shortname, contacts) values (?, ?, ?)", orgId, shortName,
                "校长" + orgId);
        if (pid != null) {
            jdbc.update("insert into yunying.org_sub_account (org_id, pid, isdel) values (?, ?, 0)", orgId, pid);
        }
    }

    private void income(int orgId, String group, long amount, long discount, long refund, String day) {
        // amount fills both signup_income and signup_amount, so the two columns always match in
        // seeded rows.
        jdbc.update("insert into yunying.tx_fee_income_day (org_id, course_group_name, signup_income, signup_amount,"
                + " signup_preferential, signup_refund, pay_day) values (?, ?, ?, ?, ?, ?, ?)", orgId, group, amount,
                amount, discount, refund, day);
    }

    private static <R extends com.ixtavan.tianxiao.biz.fee.dto.request.IncomeBaseRequest> R march(R request,
            int orgId) {
        // Sets the org and the window from 2020-03-01 to 2020-03-31, then returns the same object,
        // which is why the ranking test can retarget its request by calling it again.
        request.setOrgId((long) orgId);
        request.setStartTime(DateUtil.getDateByStr("2020-03-01"));
        request.setEndTime(DateUtil.getDateByStr("2020-03-31"));
        return request;
    }

    /** March's summary of the master's campuses, course group "A" chosen, the highest income first. */
    private static IncomeSummaryRequest campusesByIncomeWithGroupA(int master) {
        IncomeSummaryRequest request = march(new IncomeSummaryRequest(), master);
        request.setRankType(RankType.CAMPUS.getType());
        request.setCourseTypeNames(Collections.singletonList("A"));
        request.setOrderKey("incomeAmount");
        request.setOrderType(1);
        return request;
    }

    @Test
    void summaryOfACampusGroupSumsThePeriodAndRatesTheChosenCourseGroups() {
        int master = id();
        int campus = id();
        org(master, "总校", 0);
        org(campus, "分校", master);
        // For the master in March, 1000 + 3000 = 4000, of which group A is 1000, the discount is
        // 50 and the refund is 20.
        income(master, "A", 1000, 0, 0, "2020-03-05");
        income(master, "B", 3000, 50, 20, "2020-03-20");
        // The campus's 500 falls on the window's last day and is counted; the master's 9999 on 1
        // April is left out.
        income(campus, "A", 500, 0, 0, "2020-03-31");
        income(master, "A", 9999, 0, 0, "2020-04-01");

        IncomeSummaryRequest request = campusesByIncomeWithGroupA(master);
        PageDto page = new PageDto();
        List<IncomeSummaryDto> rows = reportIncomeService.summaryList(request, page);

        // The master and its campus each form a row, giving a count of 2.
        assertEquals(2, page.getCount().intValue());
        assertEquals(Arrays.asList("总校", "分校"), rows.stream().map(IncomeSummaryDto::getName).collect(Collectors.toList()));
        IncomeSummaryDto top = rows.get(0);
        assertEquals(4000L, top.getIncomeAmount());
        assertEquals(1000L, top.getSelectedAmount());
        // The selected rate is 1000 / 4000 = 25%, shown with one decimal place.
        assertEquals("25.0%", top.getSelectAmountrateStr());
        assertEquals(50L, top.getDiscountAmount());
        // The refund of 20 is shown divided by 100 with a currency sign, giving ￥0.2.
        assertEquals("￥0.2", top.getRefundAmountStr());
        assertEquals(500L, rows.get(1).getSelectedAmount());
        // All of the campus's 500 is group A, so its rate is 100.0; its index is its 1-based
        // position in the list.
        assertEquals(100.0, rows.get(1).getSelectAmountrate());
        assertEquals(2, rows.get(1).getIndex().intValue());
    }

    @Test
    void aPagedSummaryRatesEachCampusByItsOwnChosenCourseGroups() {
        int master = id();
        int campus = id();
        org(master, "总校", 0);
        org(campus, "分校", master);
        income(master, "A", 1000, 0, 0, "2020-03-05");
        income(master, "B", 3000, 0, 0, "2020-03-05");
        income(campus, "A", 2000, 0, 0, "2020-03-05");

        IncomeSummaryRequest request = campusesByIncomeWithGroupA(master);
        PageDto page = new PageDto();
        // With one row per page, only the master comes back, and its rate must still come from its
        // own figures, 1000 of 4000, not the campus's 2000.
        page.setPageSize(1);
        IncomeSummaryDto top = reportIncomeService.summaryList(request, page).get(0);
        assertEquals("总校", top.getName());
        assertEquals(1000L, top.getSelectedAmount());
        assertEquals("25.0%", top.getSelectAmountrateStr());
    }

    @Test
    void rankingShowsACampusOnlyItsOwnAndTheNeighbouringAmounts() {
        int master = id();
        int[] campuses = {id(), id(), id()};
        org(master, "总校", 0);
        income(master, "A", 400, 0, 0, "2020-03-10");
        for (int i = 0; i < campuses.length; i++) {
            org(campuses[i], "分校" + i, master);
            // The campuses get 300, 200 and 100 in turn and the master 400, so the ranking reads
            // master, 分校0, 分校1, 分校2.
            income(campuses[i], "A", 300 - 100 * i, 0, 0, "2020-03-10");
        }

        // The ranking is requested by the lowest campus, 分校2.
        IncomeRankRequest request = march(new IncomeRankRequest(), campuses[2]);
        request.setRankType(RankType.CAMPUS.getType());
        request.setIsTopRank(1);
        PageDto page = new PageDto();
        List<IncomeRankDto> rows = reportIncomeService.rankList(request, page);
        assertEquals(4, page.getCount().intValue());
        assertEquals(Arrays.asList("总校", "分校0", "分校1", "分校2"),
                rows.stream().map(IncomeRankDto::getName).collect(Collectors.toList()));
        // This viewer sees its own 100 and the 200 of 分校1 just above it; the amounts of the master
        // and 分校0 come back as -1.
        assertEquals(Arrays.asList(-1L, -1L, 200L, 100L),
                rows.stream().map(IncomeRankDto::getAmount).collect(Collectors.toList()));
        assertEquals(4, rows.get(3).getIndex().intValue());

        // The same request is retargeted to the master with no PageDto, and the master sees every
        // amount.
        List<IncomeRankDto> masterRows = reportIncomeService.rankList(march(request, master), null);
        assertEquals(Arrays.asList(400L, 300L, 200L, 100L),
                masterRows.stream().map(IncomeRankDto::getAmount).collect(Collectors.toList()));
    }

    @Test
    void detailOfAnOnlineSignupWithADiscountInACourseGroup() {
        int org = id();
        long purchaseId = id();
        long courseId = id();
        // A null pid writes no sub-account row for this school.
        org(org, "一校", null);
        jdbc.update("insert into cdb.org_course (id, name, begin_time, end_time) values (?, '钢琴一班',"
                + " '2020-03-01 09:00:00', '2020-06-30 18:00:00')", courseId);
        jdbc.update("insert into yunying.org_course_group (org_id, name, is_deleted) values (?, '器乐', 0)", org);
        Integer groupId = jdbc.queryForObject("select max(id) from yunying.org_course_group where org_id = ?",
                Integer.class, org);
        jdbc.update("insert into yunying.org_course_group_relate (course_group_id, course_id, is_deleted)"
                + " values (?, ?, 0)", groupId, courseId);
        // A 9000 sign-up with pay_type 5, which the report must show as online payment.
        jdbc.update("insert into yunying.org_signup_info (org_id, signup_purchase_id, student_name, mobile, total_prices,"
                + " pay_type, pay_time, purchase_status, is_del, cascade_id, order_type, update_time) values"
                + " (?, ?, '小明', '13800000000', 9000, 5, '2020-03-10 10:00:00', 1, 0, 0, 0, '2020-03-10 10:00:00')",
                org, purchaseId);
        // Price 10000, preferential 1000, paid 9000; the report keeps 10000 as the normal amount.
        jdbc.update("insert into yunying.org_signup_course (org_id, signup_purchase_id, org_course_id, origin_price,"
                + " preferential, real_discount, pay_price, status, is_del, count) values"
                + " (?, ?, ?, 10000, 1000, 90, 9000, 0, 0, 1)", org, purchaseId, courseId);
        // poundage 0.54 becomes a fee of 54, so the real cash is 9000 - 54 = 8946.
        jdbc.update("insert into yunying.course_purchase (purchase_id, course_id, org_id, poundage) values (?, ?, ?, 0.54)",
                purchaseId, courseId, org);

        IncomeDetailRequest request = march(new IncomeDetailRequest(), org);
        request.setCourseTypeNames(Collections.singletonList("器乐"));
        PageDto page = new PageDto();
        List<IncomeDetailDto> rows = reportIncomeService.detailList(request, page);

        assertEquals(1, page.getCount().intValue());
        IncomeDetailDto row = rows.get(0);
        assertEquals(String.valueOf(purchaseId), row.getSerialNumber());
        assertEquals("一校", row.getSchoolName());
        assertEquals(10000L, row.getNormalAmount());
        assertEquals("折扣", row.getDiscountTypeStr());
        assertEquals(54L, row.getFee());
        assertEquals(8946L, row.getRealCashAmount());
        assertEquals("钢琴一班", row.getClassName());
        assertEquals("器乐", row.getCourseTypeStr());
        assertEquals("在线支付", row.getChargeTypeStr());
        assertEquals("校长" + org, row.getChargeUsername());
        assertEquals("报名", row.getSignupTypeStr());

        // A group name linked to no course filters the sign-up out, and a null PageDto is
        // accepted.
        request.setCourseTypeNames(Collections.singletonList("声乐"));
        assertEquals(0, reportIncomeService.detailList(request, null).size());
    }
}
