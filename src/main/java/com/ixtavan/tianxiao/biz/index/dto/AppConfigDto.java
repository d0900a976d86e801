/*
 * Copies the id, name and permission code of an AppConfig into the DTO shown on the index page,
 * reading each field from the given config in getInstance.
 */
package com.ixtavan.tianxiao.biz.index.dto;

import com.ixtavan.tianxiao.dal.index.po.AppConfig;

import lombok.Data;

/**
 * One app entry of the index page.
 */
@Data
public class AppConfigDto {

    private Long id;

    private String name;

    private Long permissionCode;

    public static AppConfigDto getInstance(AppConfig config) {
        AppConfigDto dto = new AppConfigDto();
        dto.setId(config.getId());
        dto.setName(config.getName());
        dto.setPermissionCode(config.getPermissionCode());
        return dto;
    }
}
