package com.ixtavan.tianxiao.sal.common.api;

import java.util.List;

/**
 * Accounts that have no permission record for the code are kept, not dropped.
 */
public interface TxAccountService {

	/**
	 * @param orgId
	 * @param permissionCode
	 * @return ids of the org's cascade accounts, minus those denied the given permission
	 */
	public List<Integer> getCascadeIdsByCode(long orgId, long permissionCode);

}
