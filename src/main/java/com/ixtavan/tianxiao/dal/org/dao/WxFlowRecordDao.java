package com.ixtavan.tianxiao.dal.org.dao;

import com.ixtavan.tianxiao.dal.org.po.WxFlowRecord;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Map;

public interface WxFlowRecordDao extends CommonDao<WxFlowRecord> {
    /**
     * Dates are passed as strings; the Prefix variants take a date prefix rather than a full date.
     */
    public Long sumByOrgSourceAndDate(Long orgId, Long source, Integer orderType, String orderDate);

    public Long sumByOrgSourceAndDatePrefix(Long orgId, Long source, Integer orderType, String orderDatePrefix);

    /**
     * Grouped sums come back as a Long-to-Long map over a start and end date string.
     */
    public Map<Long, Long> groupsumByOrgSourceAndDate(Long orgId, Long source, Integer orderType, String startDate, String endDate);

    public Map<Long, Long> groupsumByOrgSourceAndDatePrefix(Long orgId, Long source, Integer orderType, String startDate, String endDate);
}
