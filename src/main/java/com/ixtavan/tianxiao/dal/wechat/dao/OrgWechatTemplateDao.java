/*
 * Declares CommonDao access to OrgWechatTemplate records, with get and delete keyed by an app id
 * plus an original template id.
 */
package com.ixtavan.tianxiao.dal.wechat.dao;

import com.ixtavan.tianxiao.dal.wechat.po.OrgWechatTemplate;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

public interface OrgWechatTemplateDao extends CommonDao<OrgWechatTemplate>{

	OrgWechatTemplate getByAppIdAndOriginalTemplateId(String appId, String tid);

	void delByAppIdAndOriginalTemplateId(String appId, String originalTemplateId);

}
