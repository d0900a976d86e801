/*
 * Wraps one group of app configs in a DTO that carries the group's name and id and one
 * AppConfigDto per config, kept in input order.
 */
package com.ixtavan.tianxiao.biz.index.dto;

import com.ixtavan.tianxiao.dal.index.po.AppConfig;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class AppConfigListDto {
    
    private String groupName;
    private int groupId;
    private List<AppConfigDto> apps = new ArrayList<AppConfigDto>();
    
    public static AppConfigListDto getInstance(List<AppConfig> configs) {
        AppConfigListDto dto = new AppConfigListDto();
        // Null or empty input gives a null group name, group id 0 and an empty apps list;
        // otherwise the first config supplies the group fields.
        if (configs != null && configs.size() > 0) {
            dto.setGroupName(configs.get(0).getGroupName());
            dto.setGroupId(configs.get(0).getGroupId());
            for (AppConfig config : configs) {
                dto.getApps().add(AppConfigDto.getInstance(config));
            }
        }
        return dto;
    }

}
