package com.ixtavan.tianxiao.sal.wechat.api;

import com.ixtavan.tianxiao.dal.wechat.po.OrgWechatReplyForKeyword;

/**
 * The automatic replies of an org's official account.
 */
public interface AutoReplyService {

    /**
     * Saves the keyword reply of the org's account (a new one when id is null): keyword is the JSON list
     * [{'keyword':..,'isExactMatch':0|1}], the reply is of mediaType (constant.MediaType) with its content, url,
     * material mediaId and note.
     */
    OrgWechatReplyForKeyword saveOrUpdateKeywordReply(Integer orgId, Long id, String keyword, Integer mediaType,
            String content, String url, String mediaId, String note);
}
