package com.ixtavan.tianxiao.sal.organization.org.dto;

import lombok.Data;

/**
 * A widget (block) of a custom home-page template.
 */
@Data
public class CustomTemplateWidgets {
    private String type;
    private String title;
}
