/*
 * Pages through an account's keyword auto-replies.
 */
package com.ixtavan.tianxiao.dal.wechat.dao.impl;

import com.ixtavan.tianxiao.dal.wechat.dao.OrgWechatReplyForKeywordDao;
import com.ixtavan.tianxiao.dal.wechat.po.OrgWechatReplyForKeyword;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class OrgWechatReplyForKeywordDaoImpl extends JdbcTemplateDaoSupport<OrgWechatReplyForKeyword>
        implements OrgWechatReplyForKeywordDao {

    @Override
    public List<OrgWechatReplyForKeyword> search(String authorizerAppId, PageDto pageDto) {
        SingleSqlBuilder<OrgWechatReplyForKeyword> builder = createSqlBuilder();
        builder.eq("authorizerAppId", authorizerAppId);
        // The app id is the only condition, so all keyword replies of the account are paged,
        // newest first by id; pageDto picks which slice is returned.
        builder.desc("id");
        builder.setPage(pageDto);
        return queryList(builder);
    }
}
