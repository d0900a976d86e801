/*
 * Declares one lookup of a help center template by Integer id.
 */
package com.ixtavan.tianxiao.sal.organization.org.service;

import com.ixtavan.tianxiao.dal.helpcenter.po.TxHelpCenterTemplate;

public interface TxHelpCenterTemplateService {
    TxHelpCenterTemplate getById(Integer id);
}
