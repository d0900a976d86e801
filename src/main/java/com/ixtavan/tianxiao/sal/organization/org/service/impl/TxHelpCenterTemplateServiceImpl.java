/*
 * Spring service that loads a help-center template by id.
 */
package com.ixtavan.tianxiao.sal.organization.org.service.impl;

import com.ixtavan.tianxiao.dal.helpcenter.dao.TxHelpCenterTemplateDao;
import com.ixtavan.tianxiao.dal.helpcenter.po.TxHelpCenterTemplate;
import com.ixtavan.tianxiao.sal.organization.org.service.TxHelpCenterTemplateService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TxHelpCenterTemplateServiceImpl implements TxHelpCenterTemplateService {

    @Autowired
    private TxHelpCenterTemplateDao txHelpCenterTemplateDao;

    /**
     * Delegates to getNormalTemplateById, so the DAO decides which templates count as normal and
     * what is returned when nothing matches.
     */
    @Override
    public TxHelpCenterTemplate getById(Integer id) {
        TxHelpCenterTemplate data = txHelpCenterTemplateDao.getNormalTemplateById(id);
        return data;
    }

}
