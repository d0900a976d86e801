package com.ixtavan.tianxiao.sal.organization.org.dto;

import lombok.Data;

/**
 * A home-page template as the template list shows it.
 */
@Data
public class OrgHomepageTemplateListDto {
    private Integer id;
    private String name;
    private String headImg;
}
