/*
 * Organization photos by org id and category: a list and a count, the count taking the org id as
 * long rather than int.
 */
package com.ixtavan.tianxiao.dal.org.dao;

import com.ixtavan.tianxiao.dal.org.po.OrgPhoto;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.List;

public interface OrgPhotoDao extends CommonDao<OrgPhoto>{
	public List<OrgPhoto> getByOrgIdAndCategory(int orgId,int category);
	public int countOrgIdAndCategory(long orgId, int category);
}
