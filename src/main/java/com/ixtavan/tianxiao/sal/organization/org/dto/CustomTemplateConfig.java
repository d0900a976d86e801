/*
 * Holds a theme name and an array of widget definitions for a custom template.
 */
package com.ixtavan.tianxiao.sal.organization.org.dto;

import com.ixtavan.tianxiao.dto.BaseDto;

public class CustomTemplateConfig extends BaseDto {

    private static final long serialVersionUID = 744034297379151840L;

    private String theme;

    private CustomTemplateWidgets[] widgets;

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    /**
     * Returns the stored array itself, so changes a caller makes to its elements change this
     * config.
     */
    public CustomTemplateWidgets[] getWidgets() {
        return widgets;
    }

    public void setWidgets(CustomTemplateWidgets[] widgets) {
        this.widgets = widgets;
    }


}
