/*
 * Copies application menu DTOs into auth config rows and saves them in one batch, and loads config
 * rows by id. Both methods return early on a null or empty list without touching the DAO. The
 * lookup gives back the persistence objects themselves, not DTOs.
 */
package com.ixtavan.tianxiao.sal.organization.org.service.impl;

import com.ixtavan.tianxiao.dal.pcAuthority.dao.ApplicationAuthConfigDao;
import com.ixtavan.tianxiao.dal.pcAuthority.po.ApplicationAuthConfig;
import com.ixtavan.tianxiao.sal.organization.org.dto.pcAuthority.ApplicationAuthConfigDto;
import com.ixtavan.tianxiao.sal.organization.org.service.TXAuthApplicationMenuService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The menus of the applications (application_auth_config).
 */
@Service
public class TXAuthApplicationMenuServiceImpl implements TXAuthApplicationMenuService {

    @Autowired
    private ApplicationAuthConfigDao applicationAuthConfigDao;

    @Override
    public void saveApplicationMenus(List<ApplicationAuthConfigDto> menus) {
        // A null or empty list is a no-op, so saveAll is never called with an empty batch.
        if (CollectionUtils.isEmpty(menus)) {
            return;
        }
        // One timestamp for the whole batch, so every saved row gets the same create and update
        // time.
        Date now = new Date();
        List<ApplicationAuthConfig> configs = new ArrayList<>();
        for (ApplicationAuthConfigDto menu : menus) {
            ApplicationAuthConfig config = new ApplicationAuthConfig();
            config.setFunctionId(menu.getFunctionId());
            config.setApplicationType(menu.getApplicationType());
            config.setModuleCode(menu.getModuleCode());
            config.setModuleName(menu.getModuleName());
            config.setCreateTime(now);
            config.setUpdateTime(now);
            configs.add(config);
        }
        applicationAuthConfigDao.saveAll(configs);
    }

    @Override
    public List<ApplicationAuthConfig> findApplicationMenus(List<Long> ids) {
        // Null or empty ids give a new empty list instead of a query. Ids with no row simply
        // produce fewer results.
        return CollectionUtils.isEmpty(ids) ? new ArrayList<>() : applicationAuthConfigDao.getByIds(ids);
    }
}
