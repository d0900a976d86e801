/*
 * Looks up a replace mapping from either side of an organisation pair: by the origin org id or by
 * the replacement org id.
 */
package com.ixtavan.tianxiao.dal.activity.dao;

import com.ixtavan.tianxiao.dal.activity.po.ActivityWechatReplace;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

public interface ActivityWechatReplaceDao extends CommonDao<ActivityWechatReplace> {

    ActivityWechatReplace findByOriginOrgId(Integer originOrgId);

    ActivityWechatReplace findByOReplaceOrgId(Integer replaceOrgId);
}
