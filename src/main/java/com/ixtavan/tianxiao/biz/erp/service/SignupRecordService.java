/*
 * Declares signup record operations for an org: period statistics, a detail view for one signup
 * within a course, refunds, enrichment of signup lists and a summary export. The statistics
 * methods step down one unit of time: a month request yields per-day entries and a year request
 * yields per-month entries. The org id is an int in the statistics methods, a Long in refund and
 * an Integer in the export.
 */
package com.ixtavan.tianxiao.biz.erp.service;

import com.ixtavan.tianxiao.biz.erp.dto.response.SignupDetailResponse;
import com.ixtavan.tianxiao.sal.organization.finance.dto.SignupDateRequest;
import com.ixtavan.tianxiao.sal.organization.finance.dto.SignupRefundRequest;
import com.ixtavan.tianxiao.sal.organization.finance.dto.StatisticsByDayResponse;
import com.ixtavan.tianxiao.sal.organization.finance.dto.StatisticsByMonthResponse;
import com.ixtavan.tianxiao.sal.signup.dto.request.SingupListRequestDto;
import com.ixtavan.tianxiao.sal.signup.dto.response.OrgSingupInfoDto;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

public interface SignupRecordService {

    /**
     * 用于数据汇总页面，根据月份获取报名数据
     */
    public List<StatisticsByDayResponse> getListByMonth(int orgId, SignupDateRequest monthRequest);

    /**
     * 用于获取首页数据，根据月份获取报名数据
     */
    public List<StatisticsByMonthResponse> getListByYear(int orgId, SignupDateRequest yearRequest);

    /**
     * 添加课程名称，课程类型，布班信息
     */
    public SignupDetailResponse buildDetailList(OrgSingupInfoDto item, long courseId);

    /**
     * 退费
     */
    public void refund(Long orgId, SignupRefundRequest request);

    public List<OrgSingupInfoDto> addInfo(List<OrgSingupInfoDto> list);

    /**
     * Returns nothing; the export goes to the HttpServletResponse. It takes the already-fetched
     * signup list res together with both request objects.
     */
    public void summaryExport(Integer orgId, SignupDateRequest request, HttpServletResponse response, List<OrgSingupInfoDto> res, SingupListRequestDto requestDto);
}
