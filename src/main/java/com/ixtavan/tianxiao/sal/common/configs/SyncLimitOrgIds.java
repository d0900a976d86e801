/*
 * Holds a process-wide set of organisation ids, which resetOrgIds replaces with the numbers parsed
 * from a string.
 */
package com.ixtavan.tianxiao.sal.common.configs;

import com.ixtavan.tianxiao.util.GenericsUtils;
import com.google.common.collect.Sets;

import java.util.Set;

public class SyncLimitOrgIds {
    
	public static final Set<Long> limitOrgIds = Sets.newHashSet();
	
	public static void resetOrgIds(String orgIds) {
		// The set is cleared first, so a null or empty string leaves it empty and no old ids
		// remain.
		limitOrgIds.clear();
		if(GenericsUtils.notNullAndEmpty(orgIds)) {
			limitOrgIds.addAll(GenericsUtils.stringToNumber(orgIds, Long.class));
		}
	}
	
}
