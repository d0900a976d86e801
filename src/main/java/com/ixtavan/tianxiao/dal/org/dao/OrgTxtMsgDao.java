package com.ixtavan.tianxiao.dal.org.dao;

import com.ixtavan.tianxiao.dal.org.po.OrgTxtMsg;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

/**
 * The texts of the orgs by type.
 */
public interface OrgTxtMsgDao extends CommonDao<OrgTxtMsg> {

    /** The text row of this id, or null. */
    OrgTxtMsg getOrgTxtById(int id);

    /** The org's text of this type (the newest), or null. */
    OrgTxtMsg getOrgTxtByIdAndType(Integer orgId, Integer type);
}
