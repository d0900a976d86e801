/*
 * Declares per-org template configs, found by template code, with separate update, create and save
 * calls; of these, only updateTemplateConfig reports success as a boolean.
 */
package com.ixtavan.tianxiao.sal.wx.api;

import com.ixtavan.tianxiao.dal.org.po.WxTemplate;
import com.ixtavan.tianxiao.dal.org.po.WxTemplateConfig;

import java.util.List;

public interface WxTemplateConfigService {
    public WxTemplateConfig getTemplateConfigByTemplateCode(Long orgId, String templateCode);

    public boolean updateTemplateConfig(WxTemplateConfig wxTemplateConfig);

    public void createTemplateConfig(WxTemplateConfig wxTemplateConfig);

    public void saveTemplateConfig(WxTemplateConfig wxTemplateConfig);

    public List<WxTemplate> listTemplateConfig(Long orgId);
}
