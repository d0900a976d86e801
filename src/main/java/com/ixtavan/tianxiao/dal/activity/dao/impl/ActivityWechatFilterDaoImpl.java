/*
 * Tells whether a WeChat id appears in the filter table by counting its matching rows.
 */
package com.ixtavan.tianxiao.dal.activity.dao.impl;

import com.ixtavan.tianxiao.dal.activity.dao.ActivityWechatFilterDao;
import com.ixtavan.tianxiao.dal.activity.po.ActivityWechatFilter;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Repository;

/**
 * WeChat ids listed in yunying.tx_activity_wechat_filter are filtered.
 */
@Repository
public class ActivityWechatFilterDaoImpl extends JdbcTemplateDaoSupport<ActivityWechatFilter>
        implements ActivityWechatFilterDao {

    @Override
    public boolean needFilter(String weixin) {
        // A blank id is never filtered and skips the query.
        if (StringUtils.isBlank(weixin)) {
            return false;
        }
        SingleSqlBuilder<ActivityWechatFilter> builder = createSqlBuilder();
        builder.count("id", "num");
        builder.eq("weixin", weixin);
        Integer count = queryForObject(builder, Integer.class);
        // A null count is treated as no match, and any count of one or more means the id is
        // filtered.
        return count != null && count > 0;
    }
}
