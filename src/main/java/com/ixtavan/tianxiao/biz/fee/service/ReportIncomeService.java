/*
 * Declares the three income report queries: a ranking, a summary and a per-purchase detail list.
 * Each is built from a request's filters and can be paged through a PageDto.
 */
package com.ixtavan.tianxiao.biz.fee.service;

import com.ixtavan.tianxiao.biz.fee.dto.request.IncomeDetailRequest;
import com.ixtavan.tianxiao.biz.fee.dto.request.IncomeRankRequest;
import com.ixtavan.tianxiao.biz.fee.dto.request.IncomeSummaryRequest;
import com.ixtavan.tianxiao.biz.fee.dto.response.IncomeDetailDto;
import com.ixtavan.tianxiao.biz.fee.dto.response.IncomeRankDto;
import com.ixtavan.tianxiao.biz.fee.dto.response.IncomeSummaryDto;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.List;

public interface ReportIncomeService {
    /**
     * The PageDto may be null; the implementation then skips counting and returns unpaged rows.
     */
    List<IncomeRankDto> rankList(IncomeRankRequest rankRequest, PageDto pageDto);

    List<IncomeSummaryDto> summaryList(IncomeSummaryRequest summaryRequest, PageDto pageDto);

    List<IncomeDetailDto> detailList(IncomeDetailRequest incomeDetailRequest, PageDto pageDto);
}
