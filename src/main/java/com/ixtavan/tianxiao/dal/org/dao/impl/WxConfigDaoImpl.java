package com.ixtavan.tianxiao.dal.org.dao.impl;

import com.ixtavan.tianxiao.dal.org.dao.WxConfigDao;
import com.ixtavan.tianxiao.dal.org.po.WxConfig;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.Date;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * JDBC dao of the micro-school settings of orgs: one row per org and key.
 */
@Repository
public class WxConfigDaoImpl extends JdbcTemplateDaoSupport<WxConfig> implements WxConfigDao {

    public WxConfigDaoImpl() {
        super(WxConfig.class);
    }

    /**
     * Sets each key to its value for the org: an existing row is updated, a missing one inserted.
     */
    @Override
    public void save(Long orgId, Map<String, String> configMaps) {
        if (configMaps == null) {
            return;
        }
        Date now = new Date();
        for (Map.Entry<String, String> entry : configMaps.entrySet()) {
            SingleSqlBuilder<WxConfig> builder = createSqlBuilder();
            builder.eq("orgId", orgId);
            builder.eq("configKey", entry.getKey());
            builder.setMaxSize(1);
            WxConfig config = uniqueResult(builder);
            if (config == null) {
                config = new WxConfig();
                config.setOrgId(orgId);
                config.setConfigKey(entry.getKey());
                config.setCreateTime(now);
            }
            config.setConfigValue(entry.getValue());
            config.setUpdateTime(now);
            saveOrUpdateWithDefaultVal(config);
        }
    }
}
