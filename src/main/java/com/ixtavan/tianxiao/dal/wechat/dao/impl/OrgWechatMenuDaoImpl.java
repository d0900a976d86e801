/*
 * Reads and hard-deletes an org's WeChat menu buttons, and derives two views from them: the ids of
 * orgs that have any buttons, and a button name to URL map built on getByOrgId.
 */
package com.ixtavan.tianxiao.dal.wechat.dao.impl;

import com.ixtavan.tianxiao.dal.wechat.dao.OrgWechatMenuDao;
import com.ixtavan.tianxiao.dal.wechat.po.OrgWechatMenu;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository
public class OrgWechatMenuDaoImpl extends JdbcTemplateDaoSupport<OrgWechatMenu> implements OrgWechatMenuDao {

    /** The org's buttons, by level and then in the order they were added. */
    @Override
    public List<OrgWechatMenu> getByOrgId(Integer orgId) {
        SingleSqlBuilder<OrgWechatMenu> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        // Ordering by level first keeps the buttons of one level together; id then keeps them in
        // the order they were stored.
        builder.asc("level", "id");
        return queryList(builder);
    }

    @Override
    public void deleteByOrgId(Integer orgId) {
        SingleSqlBuilder<OrgWechatMenu> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        delete(builder);
    }

    @Override
    public List<Integer> distinctOrgId() {
        SingleSqlBuilder<OrgWechatMenu> builder = createSqlBuilder("orgId");
        // Grouping on orgId gives one value per org, sorted ascending.
        builder.group("orgId");
        builder.asc("orgId");
        return queryForList(builder, Integer.class);
    }

    @Override
    public Map<String, String> mapKeyNameValueUrl(Integer orgId) {
        Map<String, String> result = new HashMap<>();
        for (OrgWechatMenu menu : getByOrgId(orgId)) {
            // Buttons sharing a name collapse to one entry; since getByOrgId lists by level then
            // id, the last such button in that order wins.
            result.put(menu.getName(), menu.getUrl());
        }
        return result;
    }
}
