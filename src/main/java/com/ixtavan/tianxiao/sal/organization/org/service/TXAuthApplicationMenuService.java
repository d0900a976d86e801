/*
 * Declares a save of application menu DTOs and a lookup of menu configs by ids.
 */
package com.ixtavan.tianxiao.sal.organization.org.service;

import com.ixtavan.tianxiao.dal.pcAuthority.po.ApplicationAuthConfig;
import com.ixtavan.tianxiao.sal.organization.org.dto.pcAuthority.ApplicationAuthConfigDto;

import java.util.List;

public interface TXAuthApplicationMenuService {

    void saveApplicationMenus(List<ApplicationAuthConfigDto> menus);



    /**
     * Saves take DTOs, but lookups return ApplicationAuthConfig records.
     */
    List<ApplicationAuthConfig> findApplicationMenus(List<Long> ids);



}
