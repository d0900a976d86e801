/*
 * Sums flow-record values for an org and a source id and type, either for one date string or for a
 * date prefix. Each form also has a grouped variant keyed by groupField.
 */
package com.ixtavan.tianxiao.dal.org.dao;

import com.ixtavan.tianxiao.dal.org.po.WxFlowRecord;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Map;

public interface WxFlowRecordDao extends CommonDao<WxFlowRecord> {
    public Long sumByOrgSourceAndDate(Long orgId, Long sourceId, Integer sourceType, String date);

    public Long sumByOrgSourceAndDatePrefix(Long orgId, Long sourceId, Integer sourceType, String datePrefix);

    /**
     * Grouped sums come back as a Long-to-Long map, one entry per value of groupField.
     */
    public Map<Long, Long> groupsumByOrgSourceAndDate(Long orgId, Long sourceId, Integer sourceType, String date, String groupField);

    public Map<Long, Long> groupsumByOrgSourceAndDatePrefix(Long orgId, Long sourceId, Integer sourceType, String datePrefix, String groupField);
}
