/*
 * Data access for organization accounts. Single-record lookups go by org number, id or mobile, and
 * each has a batch counterpart over a collection; several methods return maps that translate
 * between org numbers and org ids in either direction, and others list accounts for sets of org
 * ids or narrow ids by org and mobile.
 */
package com.ixtavan.tianxiao.dal.org.dao;

import com.ixtavan.tianxiao.dal.org.po.OrgAccount;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface OrgAccountDao extends CommonDao<OrgAccount> {
	
	public OrgAccount getAccountByNumber(Integer orgNumber, String... fields);
	
	public List<OrgAccount> getAccountByNumbers(Collection<Integer> orgNumbers, String... fields);
	
	public OrgAccount getAccountById(int orgId, String... fields);
	
	public OrgAccount getAccountByMobile(String mobile);
	
	public List<OrgAccount> getAccountByMobiles(List<String> mobiles);

    /**
	 * 获取机构numbers对应的机构id
	 * @param orgNumbers
	 * @return
	 */
	public Map<Long,Long> getOrgIdsByOrgNumbers(List<Long> orgNumbers);

    /**
     * 获取机构id对应的机构number
     * @param orgIds
     * @return
     */
    Map<Long,Integer> getorgNumbersByOrgIds(Collection<Long> orgIds);
    /**
     * Unlike getOrgIdsByOrgNumbers, which takes and keys by Long, this takes Integer org numbers
     * and returns a map keyed by Integer.
     */
    Map<Integer, Long> batchSearchOrgIds(List<Integer> orgNumbers);
    
    List<OrgAccount> getOrgAccountByOrgIds(Collection<Integer> orgIds);
    
    Map<Integer, OrgAccount> listAllOrgAccountByIds(Collection<Integer> ids);
    
    List<Integer> getIdsByOrgIdsAndMobile(List<Integer> orgIds, String mobile);
}
