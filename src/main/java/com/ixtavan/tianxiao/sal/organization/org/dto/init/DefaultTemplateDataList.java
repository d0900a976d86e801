package com.ixtavan.tianxiao.sal.organization.org.dto.init;

import lombok.Data;

/**
 * An entry of the grid of the default home-page template.
 */
@Data
public class DefaultTemplateDataList {
    private String title;
    private String img;
    private String url;
}
