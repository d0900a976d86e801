/*
 * Spring repository that sets one status on many charging-history rows with a single SQL update,
 * binding named parameters through the support base's named JdbcTemplate.
 */
package com.ixtavan.tianxiao.dal.club.dao.impl;

import com.ixtavan.tianxiao.dal.club.dao.OrgVipChargingHistoryDao;
import com.ixtavan.tianxiao.dal.club.po.OrgVipChargingHistory;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.namedparam.SqlParameterSourceUtils;
import org.springframework.stereotype.Repository;

@Repository
public class OrgVipChargingHistoryDaoImpl extends JdbcTemplateDaoSupport<OrgVipChargingHistory> implements OrgVipChargingHistoryDao {

    public OrgVipChargingHistoryDaoImpl() {
        super(OrgVipChargingHistory.class);
    }

    @Override
    public void batchUpdateStatus(List<Integer> historys, Integer status) {
        Map<String, Object> params = Maps.newHashMap();
        params.put("status", status);
        // The named-parameter template expands a List bound to :ids into one placeholder per
        // element, so ids [4, 9] become id in (?, ?).
        params.put("ids", historys);
        StringBuilder sql = new StringBuilder();
        // The table name is qualified with the yunying schema, so the statement hits that schema
        // whatever the connection's default is.
        sql.append("update yunying.org_vip_charging_history set ")
                .append("status=:status ")
                .append("where id in (:ids)");
        getNamedJdbcTemplate().update(sql.toString(), params);
    }
}
