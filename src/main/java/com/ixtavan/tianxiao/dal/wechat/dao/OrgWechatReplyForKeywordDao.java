package com.ixtavan.tianxiao.dal.wechat.dao;

import com.ixtavan.tianxiao.dal.wechat.po.OrgWechatReplyForKeyword;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.List;

public interface OrgWechatReplyForKeywordDao extends CommonDao<OrgWechatReplyForKeyword> {

    /**
     * The keyword replies of an official account, newest first; a null pageDto gives all.
     */
    List<OrgWechatReplyForKeyword> search(String authorizerAppId, PageDto pageDto);
}
