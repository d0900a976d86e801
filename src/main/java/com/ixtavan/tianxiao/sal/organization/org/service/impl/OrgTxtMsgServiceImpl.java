package com.ixtavan.tianxiao.sal.organization.org.service.impl;

import com.ixtavan.tianxiao.dal.org.dao.OrgTxtMsgDao;
import com.ixtavan.tianxiao.dal.org.po.OrgTxtMsg;
import com.ixtavan.tianxiao.sal.organization.org.service.OrgTxtMsgService;

import java.util.Date;

import org.apache.commons.lang3.math.NumberUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OrgTxtMsgServiceImpl implements OrgTxtMsgService {

    @Autowired
    private OrgTxtMsgDao orgTxtMsgDao;

    @Override
    public OrgTxtMsg getOrgTxtByIdAndType(int orgId, int type) {
        return orgTxtMsgDao.getOrgTxtByIdAndType(orgId, type);
    }

    /** As getOrgTxtByIdAndType, with the type as text (null when it is no number). */
    @Override
    public OrgTxtMsg queryOrgTxtByType(int orgId, String type) {
        return NumberUtils.isDigits(type) ? getOrgTxtByIdAndType(orgId, Integer.parseInt(type)) : null;
    }

    /** Stores the org's text of the type (a new row, or the text of the row it has). */
    @Override
    public void saveOrUpdateTxtByType(int orgId, int type, String msgTemplate) {
        Date now = new Date();
        OrgTxtMsg msg = orgTxtMsgDao.getOrgTxtByIdAndType(orgId, type);
        if (msg == null) {
            msg = new OrgTxtMsg();
            msg.setOrgId(orgId);
            msg.setType(type);
            msg.setCreateTime(now);
        }
        msg.setValue(msgTemplate);
        msg.setUpdateTime(now);
        orgTxtMsgDao.saveOrUpdate(msg);
    }
}
