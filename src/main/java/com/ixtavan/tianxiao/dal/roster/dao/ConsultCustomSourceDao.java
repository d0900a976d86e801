/*
 * Declares queries for an org's custom consult sources on top of CommonDao: lookup by label, a map
 * keyed by Long, a list filtered by a pause flag, and the top sort value.
 */
package com.ixtavan.tianxiao.dal.roster.dao;

import com.ixtavan.tianxiao.dal.roster.po.ConsultCustomSource;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.List;
import java.util.Map;

public interface ConsultCustomSourceDao extends CommonDao<ConsultCustomSource> {

    public ConsultCustomSource getBy(Long orgId, String label);
    
    public Map<Long, ConsultCustomSource> map(Long orgId);

    public List<ConsultCustomSource> list(Long orgId, Integer isPaused);

    /**
     * The highest sort of the org's sources, 0 when it has none.
     */
    int getMaxSort(Long orgId);
}
