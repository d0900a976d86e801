/*
 * Collects an organization's cascade account ids and drops those that a permission lookup marks as
 * denied for the given code, querying the permission DAO once with all ids.
 */
package com.ixtavan.tianxiao.sal.common.impl;

import com.ixtavan.tianxiao.dal.org.dao.TXCascadeAccountDao;
import com.ixtavan.tianxiao.dal.org.po.TXCascadeAccount;
import com.ixtavan.tianxiao.dal.pcAuthority.dao.TxAccountPermissionDao;
import com.ixtavan.tianxiao.dal.pcAuthority.po.TxAccountPermission;
import com.ixtavan.tianxiao.sal.common.api.TxAccountService;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("txCommonAccountService")
public class TxAccountServiceImpl implements TxAccountService {

	private static final Logger log = LoggerFactory.getLogger(TxAccountServiceImpl.class);
	
	@Autowired
	private TXCascadeAccountDao cascadeAccountDao;
	
	@Autowired
	private TxAccountPermissionDao permissionDao;
	
	@Override
	public List<Integer> getCascadeIdsByCode(long orgId, long permissionCode) {
		// Returned unchanged when the org has no cascade accounts, so callers get an empty list,
		// not null.
		List<Integer> ids = new ArrayList<>();
		
		List<TXCascadeAccount> cascadeAccounts = cascadeAccountDao.getTXCascadeAccountListByOrgId(orgId);
		if(cascadeAccounts != null && cascadeAccounts.size() > 0) {
			for (TXCascadeAccount account : cascadeAccounts) {
				ids.add(account.getId());
			}
			// Runs only when at least one id exists; the same list is then pruned in place and
			// returned.
			List<TxAccountPermission> permissions = permissionDao.selectPermission(ids, permissionCode);
			log.info("[Switch] permissions cascadeIds=" + permissions);
			// A null result keeps every cascade id.
			if(permissions != null ) {
				for (TxAccountPermission tp : permissions) {
					// pType 1 marks the permission as denied for this cascade account
					if(tp.getPType() == 1) {
						log.info("[Switch] No permission,cascadeId=" + tp.getUId());
						ids.remove(tp.getUId());
					}
				}
			}
			
		}
		return ids;
	}

}
