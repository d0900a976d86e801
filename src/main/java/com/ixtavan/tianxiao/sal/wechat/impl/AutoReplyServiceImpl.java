/*
 * Creates or updates a keyword reply for an org's bound account within one transaction. The org
 * must have a bound account and the media type must be known. The keyword argument is a JSON array
 * of objects, and each object's keyword field is checked; text replies also have their content
 * checked. An existing reply is reused only when it belongs to the same account. The stored body
 * is whatever ReplyContent.store builds for the type.
 */
package com.ixtavan.tianxiao.sal.wechat.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.ixtavan.tianxiao.dal.wechat.dao.AuthorizerInfoDao;
import com.ixtavan.tianxiao.dal.wechat.dao.OrgWechatReplyForKeywordDao;
import com.ixtavan.tianxiao.dal.wechat.po.AuthorizerInfo;
import com.ixtavan.tianxiao.dal.wechat.po.OrgWechatReplyForKeyword;
import com.ixtavan.tianxiao.enums.SalWechatErrorCode;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.exception.ParameterException;
import com.ixtavan.tianxiao.sal.wechat.api.AutoReplyService;
import com.ixtavan.tianxiao.sal.wechat.constant.MediaType;
import com.ixtavan.tianxiao.sal.wechat.helper.autoreply.ReplyContent;
import com.ixtavan.tianxiao.sal.wechat.validator.AutoReplyValidator;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The keyword replies of the orgs' accounts (each keyword at most 30 characters, a text reply at most 300).
 */
@Service
public class AutoReplyServiceImpl implements AutoReplyService {

    @Autowired
    private AuthorizerInfoDao authorizerInfoDao;
    @Autowired
    private OrgWechatReplyForKeywordDao replyForKeywordDao;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public OrgWechatReplyForKeyword saveOrUpdateKeywordReply(Integer orgId, Long id, String keyword, Integer mediaType,
            String content, String url, String mediaId, String note) {
        AuthorizerInfo authorizerInfo = authorizerInfoDao.getByOrgId(orgId);
        if (authorizerInfo == null) {
            throw new BussinessException(SalWechatErrorCode.ORG_NUBIND_WECHATAPP);
        }
        // An unknown value comes back as null here and is rejected below.
        MediaType type = MediaType.getByVaule(mediaType);
        if (type == null) {
            throw new ParameterException("未知的回复类型:" + mediaType);
        }
        // The argument must be a JSON array such as [{"keyword":"a"},{"keyword":"b"}]; each
        // element's keyword is validated, and the raw string is what gets stored.
        JSONArray keywords = JSON.parseArray(keyword);
        if (keywords == null || keywords.isEmpty()) {
            throw new ParameterException("关键词不能为空");
        }
        for (int i = 0; i < keywords.size(); i++) {
            AutoReplyValidator._4Keyword(keywords.getJSONObject(i).getString("keyword"));
        }
        if (type == MediaType.CONTENT) {
            AutoReplyValidator._4Content(content);
        }
        // A null id, or an id with no row, leads to a new reply.
        OrgWechatReplyForKeyword reply = id == null ? null : replyForKeywordDao.getById(id);
        // A reply belonging to another account is reported as not existing, so an id alone cannot
        // change another account's reply.
        if (reply != null && !authorizerInfo.getAuthorizerAppId().equals(reply.getAuthorizerAppId())) {
            throw new ParameterException("自动回复不存在:" + id);
        }
        Date now = new Date();
        // Account and create time are set only on new replies, so updates keep the original ones.
        if (reply == null) {
            reply = new OrgWechatReplyForKeyword();
            reply.setAuthorizerAppId(authorizerInfo.getAuthorizerAppId());
            reply.setCreateTime(now);
        }
        reply.setKeyword(keyword);
        reply.setMediaType(type.getValue());
        reply.setContent(ReplyContent.store(type, content, url, mediaId, note));
        reply.setUpdateTime(now);
        // Rollback on any exception comes from the annotation on this method.
        replyForKeywordDao.saveOrUpdate(reply);
        return reply;
    }
}
