package com.ixtavan.tianxiao.dal.org.dao;

import com.ixtavan.tianxiao.dal.org.po.OrgStorage;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface OrgStorageDao extends CommonDao<OrgStorage> {
	public void save(OrgStorage storage);
	
	/**
	 * id is a primitive int, unlike the Long keys used by getOrgStorageMapByIds.
	 */
	public OrgStorage getById(int id);
	
	public Map<Long, OrgStorage> getOrgStorageMapByIds(Collection<Long> ids);
	
	/**
	 * fid and sn are passed as Strings, and mimeType is an Integer wrapper that may be null.
	 */
	public List<OrgStorage> list(String fid, String sn, Integer mimeType);
}
