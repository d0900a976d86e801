/*
 * Extends the base template scheme with a config object and a DefaultTemplateData payload, both
 * plain references set and read through accessors.
 */
package com.ixtavan.tianxiao.sal.organization.org.dto.init;

import com.ixtavan.tianxiao.sal.organization.org.dto.BaseTemplateScheme;
import com.ixtavan.tianxiao.sal.organization.org.dto.CustomTemplateConfig;

public class DefaultTemplateScheme extends BaseTemplateScheme {

    private static final long serialVersionUID = -7014966239526795200L;

    private CustomTemplateConfig config;

    /**
     * Declared as DefaultTemplateData, so a K12TemplateData subclass instance can also be stored
     * here.
     */
    private DefaultTemplateData data;

    public CustomTemplateConfig getConfig() {
        return config;
    }

    public void setConfig(CustomTemplateConfig config) {
        this.config = config;
    }

    public DefaultTemplateData getData() {
        return data;
    }

    public void setData(DefaultTemplateData data) {
        this.data = data;
    }
}
