/*
 * Typed CommonDao for WxTemplate with no methods of its own.
 */
package com.ixtavan.tianxiao.dal.org.dao;

import com.ixtavan.tianxiao.dal.org.po.WxTemplate;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

public interface WxTemplateDao extends CommonDao<WxTemplate>{

}
