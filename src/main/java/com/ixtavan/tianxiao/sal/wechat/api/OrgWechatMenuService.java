/*
 * Declares the stored-menu operations per organization: delete by id or organization, create
 * defaults, list, and tempConvert.
 */
package com.ixtavan.tianxiao.sal.wechat.api;

import com.ixtavan.tianxiao.dal.wechat.po.OrgWechatMenu;

import java.util.List;

public interface OrgWechatMenuService {

	void delete(Integer id);

	void deleteByOrgId(Integer orgId);

	void createDefaultMenu(Integer orgId);
	
	List<OrgWechatMenu> getByOrgId(Integer orgId);

	void tempConvert(Integer orgId);
}
