/*
 * Looks up an account's custom menu by app id, and lists the orgs that have a menu through a plain
 * SQL join against the authorizer table.
 */
package com.ixtavan.tianxiao.dal.wechat.dao.impl;

import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.wechat.dao.OrgWechatCustomMenuDao;
import com.ixtavan.tianxiao.dal.wechat.po.OrgWechatCustomMenu;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository
public class OrgWechatCustomMenuDaoImpl extends JdbcTemplateDaoSupport<OrgWechatCustomMenu>
        implements OrgWechatCustomMenuDao {

    @Override
    public OrgWechatCustomMenu getByAuthorizerAppId(String authorizerAppId) {
        SingleSqlBuilder<OrgWechatCustomMenu> builder = createSqlBuilder();
        builder.eq("authorizerAppId", authorizerAppId);
        // No deleted flag is checked and no order or limit is set, so one menu row per app id is
        // expected.
        return uniqueResult(builder);
    }

    /** The orgs whose (not deleted) official account has a custom menu. */
    @Override
    public List<String> OrgIdsHasWechatMenu() {
        Map<String, Object> params = new HashMap<>();
        params.put("isDel", DeleteStatus.NORMAL.getValue());
        // The join goes through authorizer_app_id, so a menu whose account row is missing or
        // marked deleted drops out; distinct collapses an org with several menus to one id, and
        // the ids come back as strings in org_id order.
        return getNamedJdbcTemplate().queryForList("select distinct a.org_id from yunying.org_wechat_custom_menu m"
                + " join yunying.org_wechat_authorizer_info a on a.authorizer_app_id = m.authorizer_app_id"
                + " where a.is_del = :isDel order by a.org_id", params, String.class);
    }
}
