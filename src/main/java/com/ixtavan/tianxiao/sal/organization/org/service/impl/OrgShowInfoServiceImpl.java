/*
 * Reads and stores one content row per org and show type. A save first looks up the existing row,
 * so repeated saves update that row instead of adding more. Only the content and update time
 * change on an existing row, and its create time is kept.
 */
package com.ixtavan.tianxiao.sal.organization.org.service.impl;

import com.ixtavan.tianxiao.dal.show.dao.OrgShowInfoDao;
import com.ixtavan.tianxiao.dal.show.po.OrgShowInfo;
import com.ixtavan.tianxiao.sal.organization.org.service.OrgShowInfoService;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OrgShowInfoServiceImpl implements OrgShowInfoService {

    @Autowired
    private OrgShowInfoDao orgShowInfoDao;

    @Override
    public OrgShowInfo getOrgShowInfo(long orgId, int type) {
        return orgShowInfoDao.getShowInfo(orgId, type);
    }

    /** Stores the org's content of the type (a new row, or the content of the row it has). */
    @Override
    public void saveOrgShowInfo(long orgId, int type, String content) {
        Date now = new Date();
        // On a new row, orgId, type and create time are set once; later saves leave them
        // unchanged.
        OrgShowInfo info = orgShowInfoDao.getShowInfo(orgId, type);
        if (info == null) {
            info = new OrgShowInfo();
            info.setOrgId(orgId);
            info.setShowType(type);
            info.setCreateTime(now);
        }
        info.setContent(content);
        info.setUpdateTime(now);
        orgShowInfoDao.saveOrUpdate(info);
    }
}
