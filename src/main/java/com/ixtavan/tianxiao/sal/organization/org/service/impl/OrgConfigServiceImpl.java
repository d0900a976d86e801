/*
 * Reads and writes per-org on/off flags kept by config key, recording where each write came from.
 */
package com.ixtavan.tianxiao.sal.organization.org.service.impl;

import com.ixtavan.tianxiao.dal.org.dao.OrgConfigDao;
import com.ixtavan.tianxiao.dal.org.po.OrgConfig;
import com.ixtavan.tianxiao.sal.organization.org.service.OrgConfigService;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OrgConfigServiceImpl implements OrgConfigService {

    @Autowired
    private OrgConfigDao orgConfigDao;

    @Override
    public OrgConfig getOrgConfig(int orgId, String configKey) {
        return orgConfigDao.getOrgConfig(orgId, configKey);
    }

    /** Sets the key on (1) or off (0); a key the org already has changes only when force is set. */
    @Override
    public void setOrgConfig(int orgId, String configKey, boolean configStatus, String fromWhere, boolean force) {
        Date now = new Date();
        OrgConfig config = orgConfigDao.getOrgConfig(orgId, configKey);
        // Without force, an existing key is left untouched even when its status differs: an
        // existing 0 stays 0 when asked to set 1, unless force is true.
        if (config != null && !force) {
            return;
        }
        // A new row gets orgId, key and createTime, while an existing row keeps its createTime.
        if (config == null) {
            config = new OrgConfig();
            config.setOrgId(orgId);
            config.setConfigKey(configKey);
            config.setCreateTime(now);
        }
        config.setConfigStatus(configStatus ? 1 : 0);
        config.setFromWhere(fromWhere);
        config.setUpdateTime(now);
        orgConfigDao.saveOrUpdate(config);
    }
}
