/*
 * Typed CommonDao for WxTemplateConfig with no methods of its own.
 */
package com.ixtavan.tianxiao.dal.org.dao;

import com.ixtavan.tianxiao.dal.org.po.WxTemplateConfig;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

public interface WxTemplateConfigDao extends CommonDao<WxTemplateConfig>{

}
