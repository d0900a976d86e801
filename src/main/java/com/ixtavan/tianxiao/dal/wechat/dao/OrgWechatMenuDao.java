package com.ixtavan.tianxiao.dal.wechat.dao;

import com.ixtavan.tianxiao.dal.wechat.po.OrgWechatMenu;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.List;
import java.util.Map;

public interface OrgWechatMenuDao extends CommonDao<OrgWechatMenu> {

    List<OrgWechatMenu> getByOrgId(Integer orgId);

    void deleteByOrgId(Integer orgId);

    /**
     * The orgs that have menu rows.
     */
    List<Integer> distinctOrgId();

    /**
     * Button name to url, over the org's buttons.
     */
    Map<String, String> mapKeyNameValueUrl(Integer orgId);
}
