/*
 * Unlike DefaultTemplateScheme, extends OrgBaseInfoModel rather than the base template scheme, and
 * carries a config plus a K12TemplateData payload.
 */
package com.ixtavan.tianxiao.sal.organization.org.dto.k12;

import com.ixtavan.tianxiao.sal.organization.org.dto.CustomTemplateConfig;
import com.ixtavan.tianxiao.sal.organization.org.dto.OrgBaseInfoModel;

public class K12TemplateScheme extends OrgBaseInfoModel {

    private static final long serialVersionUID = 3166968182485988802L;

    private CustomTemplateConfig config;

    /**
     * Narrower than DefaultTemplateData: the setter accepts only the K12 subtype, so the grid,
     * course and classified lists come together.
     */
    private K12TemplateData data;

    public CustomTemplateConfig getConfig() {
        return config;
    }

    public void setConfig(CustomTemplateConfig config) {
        this.config = config;
    }

    public K12TemplateData getData() {
        return data;
    }

    public void setData(K12TemplateData data) {
        this.data = data;
    }
}
