/*
 * Organization branches: a total count with start and size paging over all branches, and listings
 * by one or several org ids.
 */
package com.ixtavan.tianxiao.dal.org.dao;

import com.ixtavan.tianxiao.dal.org.po.OrgBranchs;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.List;
import java.util.Set;

public interface OrgBranchsDao extends CommonDao<OrgBranchs> {
	
	public Integer countAllBranchs();
	
	public List<OrgBranchs> listAllBranchs(int start, int size);
	
	public List<OrgBranchs> listBranchsByOrgId(int orgId);
	
	public List<OrgBranchs> listBranchsByOrgIds(Set<Integer> orgIds);
	
}
